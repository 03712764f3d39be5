/*
 * Starts a new game at its story intro, then has the host show a Form and then the game again. It
 * checks that the game enters menu mode 13 with its music stopped, ignores FIRE and the left soft
 * key there, and resumes in mode 5 on the right soft key. The same pause is then reached through
 * pauseApp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
	@Test
	public void hiddenGameFreezesAndTheRightSoftKeyResumesIt() {
		GameMidlet midlet = (GameMidlet) Emulator.boot("GameMidlet");
		final GameScreen screen = midlet.screen;
		Emulator.waitFor("main menu", 20000, () -> screen.m_menuMode == 1 && screen.menuItems != null);
		Emulator.pressAction(Canvas.FIRE); // new game: story intro, state 81 waits for fire
		Emulator.waitFor("story intro", 5000, () -> screen.m_menuMode == 5 && screen.state == 81);

		Emulator.waitFor("music in the game", 5000, () -> GameBase.soundManager.isPlaying());
		// The host shows another screen (hideNotify), then the game again (showNotify).
		Display display = Display.getDisplay(midlet);
		display.setCurrent(new Form("call"));
		// setCurrent is queued on the event thread, so each sync lets hideNotify and then
		// showNotify run before the next step or assertion.
		Emulator.sync();
		display.setCurrent(screen);
		Emulator.sync();
		assertEquals(13, screen.m_menuMode);
		assertFalse("the music stops", GameBase.soundManager.isPlaying());
		// While frozen, FIRE is ignored; the state still being 81 after the right soft key shows
		// that the press did not advance the intro.
		Emulator.pressAction(Canvas.FIRE); // frozen: fire would leave state 81
		Emulator.press(Emulator.SOFT_LEFT); // only the right soft key resumes
		assertEquals(13, screen.m_menuMode);
		assertEquals(81, screen.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, screen.m_menuMode);
		assertEquals(81, screen.state);
		Emulator.waitFor("the music again", 5000, () -> GameBase.soundManager.isPlaying());
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("the resumed game goes on", 2000, () -> screen.state != 81);

		// pauseApp pauses through GameMidlet.onPause as well.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		// pauseApp is called directly on the test thread, so mode 13 is asserted with no sync.
		assertEquals(13, screen.m_menuMode);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, screen.m_menuMode);
		assertTrue(Emulator.errors.toString(), Emulator.errors.isEmpty());
	}
}
