import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GamezoneTest {
	static GameScreen screen;

	@BeforeClass
	public static void boot() {
		screen = ((GameMidlet) Emulator.boot("GameMidlet")).screen;
	}

	/** From the main menu: a new game, finished (submitScore shows the advert = the choice screen). */
	static void finishAGame() {
		Emulator.waitFor("main menu", 20000, () -> screen.m_menuMode == 1 && screen.menuItems != null);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("story intro", 5000, () -> screen.m_menuMode == 5 && screen.state == 81);
		screen.state = 112; // the retry choice (the time ran out): playing a level by keys takes minutes
		Emulator.pressAction(Canvas.RIGHT);
		Emulator.pressAction(Canvas.FIRE); // give up: finishRound -> submitScore -> showAd
		Emulator.waitFor("choice screen", 2000, () -> screen.m_menuMode == 19);
	}

	@Test
	public void theLinkPageRequestsItsUrlOnce() throws InterruptedException {
		finishAGame();
		Emulator.pressAction(Canvas.DOWN);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("the link request", 2000, () -> !Emulator.platformRequests.isEmpty());
		assertEquals(20, screen.m_menuMode);
		screen.drawListScreen(Image.createImage(240, 320).getGraphics()); // its text draws (drawScreen hides throws)
		Thread.sleep(500); // more ticks on the link page: startBackground runs on each
		assertEquals(1, Emulator.platformRequests.size());
		assertEquals(screen.linkTask.url, Emulator.platformRequests.get(0));
		assertFalse(screen.linkTask.linkFailed); // the host answered (false), nothing failed
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(1, screen.m_menuMode);
		assertTrue(Emulator.errors.toString(), Emulator.errors.isEmpty());
	}

	@Test
	public void choiceScreenLeadsToTheInfoPagesAndSoftKeysBackToTheMenu() {
		finishAGame();
		Emulator.pressAction(Canvas.DOWN);
		Emulator.pressAction(Canvas.UP);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("info pages", 2000, () -> screen.m_menuMode == 3);
		Emulator.pressAction(Canvas.DOWN);
		assertEquals(20, screen.infoScroll); // the first page scrolls as it does from the menu
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(1, screen.m_menuMode);
		finishAGame();
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(1, screen.m_menuMode);
		assertTrue(Emulator.errors.toString(), Emulator.errors.isEmpty());
	}
}
