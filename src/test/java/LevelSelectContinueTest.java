import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.GameCanvasBase;
import app.storage.PrefStore;

/** Level select (free play and its records), Continue, the rank records and the gallery. */
public class LevelSelectContinueTest {
	private GameScreen s;

	@Before
	public void freshRecords() throws Exception {
		Emulator.clearRecordStores();
		s = start();
	}

	@After
	public void noErrors() {
		assertTrue(Emulator.errors.toString(), Emulator.errors.isEmpty());
	}

	@Test
	public void freePlayLevelRecordIsSavedAndReadBackAfterARestart() throws Exception {
		menu(2); // level select
		assertEquals(71, s.state);
		Emulator.pressAction(Canvas.UP); // clamped at level 0
		Emulator.pressAction(Canvas.DOWN);
		Emulator.pressAction(Canvas.FIRE); // level 1, goal: score >= 5000
		playUntilCleared(5000);
		short time = s.bestTimes[1];
		assertTrue("seconds played: " + time, time >= 2 && time < 30);
		assertEquals("kept in the record of level 1 only", 0, s.bestTimes[0]);
		s = start();
		assertEquals(time, s.bestTimes[1]);
	}

	@Test
	public void continueAfterASoftKeyResumesTheSameGameUntilItIsOver() {
		menu(2);
		Emulator.pressAction(Canvas.FIRE); // free play level 0 (goal: score >= 3000)
		Emulator.waitFor("board", 5000, () -> s.state == 0);
		Object board = s.cells;
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(1, s.m_menuMode);
		menu(1); // Continue
		assertEquals(5, s.m_menuMode);
		assertSame(board, s.cells);
		playUntilCleared(3000);
		menu(1); // a finished game is not resumed
		assertEquals(1, s.m_menuMode);
	}

	@Test
	public void continueAfterARestartResumesTheSavedStage() throws Exception {
		menu(0); // new story game, stage 0
		clearStoryStage();
		clearStoryStage(); // stage 1 gives item 1
		assertEquals(2, GameBase.stageIndex);
		s = start();
		menu(1);
		assertEquals(5, s.m_menuMode);
		assertEquals(81, s.state); // story picture of the stage after the saved one
		assertEquals(2, GameBase.stageIndex);
		assertEquals("stage 1's item", 1, s.selectedItems[0]);
		s.prefStore.writeRecord("Stagepoint", new byte[] { 8, 1, 2, 3, 0, 0 }); // precondition: the last stage cleared
		s = start();
		menu(1);
		assertEquals("a finished story is not resumed", 1, s.m_menuMode);
	}

	@Test
	public void finishedGameIsRankedAndTheRanksReadBackAfterARestart() throws Exception {
		menu(0);
		Emulator.waitFor("story picture", 5000, () -> s.state == 81);
		s.totalScore = 1234; // precondition: the game's points and its time run out (retry choice)
		s.state = 112;
		Emulator.pressAction(Canvas.RIGHT); // give up: the game ends
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("game end", 5000, () -> s.m_menuMode != 5);
		s = start();
		assertEquals(1234, s.ranking[0]);
	}

	@Test
	public void galleryIsRefusedWhileLockedAndOpensOnceStageOneIsCleared() {
		menu(3);
		assertEquals("locked", 1, s.m_menuMode);
		menu(-3); // up to the new story game
		clearStoryStage(); // stage 0
		clearStoryStage(); // stage 1: unlocks the first picture
		Emulator.press(Emulator.SOFT_LEFT);
		menu(3);
		assertEquals(31, s.m_menuMode);
		Emulator.pressAction(Canvas.LEFT);
		assertEquals(1, s.selectMode);
		Emulator.pressAction(Canvas.RIGHT);
		assertEquals(2, s.selectMode);
		Emulator.pressAction(Canvas.DOWN);
		assertEquals(20, s.scrollX);
		Emulator.pressAction(Canvas.FIRE); // the only unlocked picture stays on
		assertEquals(0, s.orderIndex);
		assertEquals(0, s.scrollX);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(1, s.m_menuMode);
	}

	/** From the main menu: moves the cursor down n entries (up if n < 0) and selects. */
	private void menu(int n) {
		Emulator.waitFor("main menu", 10000, () -> s.m_menuMode == 1);
		for (int i = 0; i < Math.abs(n); i++)
			Emulator.pressAction(n > 0 ? Canvas.DOWN : Canvas.UP);
		Emulator.pressAction(Canvas.FIRE);
	}

	/** Free-play board: the goal is met, then fire on the cleared screen (after its 2.2 s) returns to the menu. */
	private void playUntilCleared(int points) {
		Emulator.waitFor("board", 5000, () -> s.state == 0);
		// Precondition (minutes of matches): a match worth the goal's points, as BoardGenerator.addEffect
		// records it; the score popup banks it.
		PlayerState e = s.board.effects[0];
		e.scoreTick = 1;
		e.points = points;
		e.ticks = 10;
		s.board.effectIndex = 1;
		StoryGameTest.leaveClearScreen(s);
	}

	/** Story stage from its picture (81) to cleared (111) and on to the next stage's picture. */
	private void clearStoryStage() {
		Emulator.waitFor("story picture", 5000, () -> s.state == 81);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("stage title", 5000, () -> s.state == 115);
		Emulator.pressAction(Canvas.FIRE);
		// Precondition (minutes of play): the stage goal is met (the game's own skip flag).
		Emulator.waitFor("stage cleared", 5000, () -> {
			s.forceAdvance = s.state == 0;
			return s.state == 111;
		});
		s.forceAdvance = false;
		StoryGameTest.leaveClearScreen(s);
		while (s.state == 93) // the stage's new item (after stages 1, 2, 4, 5, 7)
			Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("next story picture", 5000, () -> s.state == 81);
	}

	/**
	 * Starts the program. A phone runs each start in a new VM; here the JVM is kept, so what a new VM
	 * would start afresh is reset by reflection first: the old game loop is ended, the framework's
	 * start flags (GameCanvasBase: onInit runs only once per VM) and the PrefStore singleton (so the
	 * preferences are read again from the record store), and the game statics Continue reads.
	 */
	private static GameScreen start() throws Exception {
		if (Emulator.midlet() != null) {
			set(GameCanvasBase.class, "m_alive", false);
			Emulator.waitFor("the old game loop to end", 5000, () -> !(Boolean) get(GameCanvasBase.class, "m_looping"));
		}
		set(GameCanvasBase.class, "m_started", false);
		set(GameCanvasBase.class, "m_appStore", null);
		set(PrefStore.class, "instance", null);
		GameBase.stageIndex = 0;
		GameBase.stateOverride = 0;
		GameBase.gameOver = false;
		GameBase.score = 0;
		final GameScreen screen = ((GameMidlet) Emulator.boot("GameMidlet")).screen;
		Emulator.waitFor("main menu", 20000, () -> screen.m_menuMode == 1);
		return screen;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
