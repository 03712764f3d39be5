/*
 * Boots the game to its main menu, stores a probe preference, moves the cursor down to the entry
 * labelled groupNames[0][5] and selects it, then checks that the MIDlet called notifyDestroyed,
 * that its sound stopped and that the probe was written to the "Prefs" store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuExitTest {
	@Test
	public void exitEntrySavesThePrefsAndDestroysTheMidlet() throws Exception {
		final GameScreen s = ((GameMidlet) Emulator.boot("GameMidlet")).screen;
		Emulator.waitFor("main menu", 20000, () -> s.m_menuMode == 1 && s.menuItems != null);
		s.getSession().putInt("probe", 7); // a preference the exit must write
		while (!s.menuItems.elementAt(s.cursorIndex).equals(s.sprites.groupNames[0][5]))
			Emulator.pressAction(Canvas.DOWN);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("notifyDestroyed", 5000, Emulator::destroyed);
		assertFalse(GameBase.soundManager.isPlaying());

		RecordStore rs = Emulator.openRecordStore("Prefs");
		// Record 1 is read as an int count followed by that many UTF key and value pairs;
		// putInt(7) must appear there as the string "7".
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		Hashtable<String, String> prefs = new Hashtable<String, String>();
		for (int n = in.readInt(); n > 0; n--)
			prefs.put(in.readUTF(), in.readUTF());
		assertEquals("7", prefs.get("probe"));
	}
}
