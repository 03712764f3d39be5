/*
 * Plays MIDI clips held in memory through the MIDP media API. loadTracks reads each named
 * resource, with a .mid suffix, into a byte array. playTrack closes any current player, builds a
 * new Player from the chosen bytes, realizes it, applies the stored volume and starts it. Only one
 * player is held at a time, and stop, resume, close and the volume setting all act on that one.
 * Media errors are caught and ignored, so a failed call leaves playback silent instead of
 * throwing.
 */
package app.audio;

import app.storage.Util;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer {
    private int volumeLevel;
    private static final String EXTENSION = ".mid";
    private byte[][] tracks;
    private boolean enabled;
    private Player player;

    public MidiPlayer() {
        // -1 means no level has been chosen, so applyVolume leaves the player's own volume
        // untouched.
        volumeLevel = -1;
        enabled = true;
        tracks = new byte[0][];
    }

    public void loadTracks(String[] files) {
        tracks = new byte[files.length][];

        for (int i = 0; i < files.length; i++)
            tracks[i] = Util
                    .readResource((files[i] + EXTENSION));
    }

    public int getVolume() {
        return volumeLevel;
    }

    public boolean isOn() {
        return enabled;
    }

    public boolean isPlaying() {
        if (player != null && player.getState() == Player.STARTED)
            return true;

        return false;
    }

    public void stop() {
        try {
            if (player != null)
                player.stop();
        } catch (Exception ex) {
        }
    }

    public void play(int track) {
        playTrack(track, 1, true);
    }

    public void playTrack(int track, int loopCount, boolean interruptPrevious) {
        // tracks stays empty until loadTracks runs, so until then every call returns here.
        if (!isOn() || track < 0 || track >= tracks.length)
            return;

        // Releases the previous player before the new one replaces it.
        close();

        try {
            player = Manager.createPlayer(new ByteArrayInputStream(tracks[track]),
                    "audio/midi");

            player.realize();
            applyVolume();
            // Zero or negative counts become -1, which the Player API treats as looping forever;
            // play passes 1 for a single pass.
            if (loopCount <= 0)
                loopCount = -1;
            player.setLoopCount(loopCount);
            player.start();

        } catch (Exception ex) {
        }
    }

    public void resume() {
        try {
            if (player != null)
                player.start();
        } catch (Exception ex) {
        }

    }

    public void setOn(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled)
            close();
    }

    public void setVolume(int level) {
        // Out-of-range levels reset to -1. For example, 150 becomes -1, and applyVolume then
        // leaves the current player's level as it was.
        if (level < 0 || level > 100)
            level = -1;
        volumeLevel = level;
        applyVolume();
    }

    public void setChannelMask(int[] channelMask) {
    }

    public void close() {
        try {
            if (player != null) {
                player.stop();
                player.close();
            }
        } catch (Exception ex) {
        }
    }

    private void applyVolume() {
        if (player == null)
            return;

        try {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");

            if (vc != null && volumeLevel != -1)
                vc.setLevel(volumeLevel);

        } catch (Exception ex) {
        }
    }
}
