import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.storage.PrefStore;

/** The story game (menu entry "new game"): board levels, the catch level, clear, retry, game end. */
public class StoryGameTest {
	private static GameScreen s;
	private static final int[] PICK_KEYS = { Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM6,
			Canvas.KEY_NUM7, Canvas.KEY_NUM9 }; // for kinds 0..5

	@BeforeClass
	public static void boot() {
		s = ((GameMidlet) Emulator.boot("GameMidlet")).screen;
	}

	/** From the main menu (left soft key out of a game or the advert screen), start a new game: intro (81). */
	@Before
	public void newGame() {
		Emulator.waitFor("main menu", 20000, () -> s.m_menuMode == 1 && s.menuItems != null);
		s.totalScore = 777; // an earlier game's points
		while (s.cursorIndex != 0)
			Emulator.pressAction(Canvas.UP);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("level 0 intro", 3000, () -> s.m_menuMode == 5 && s.state == 81);
		assertEquals(0, GameBase.stageIndex);
	}

	@After
	public void backToMenu() {
		assertTrue(Emulator.errors.toString(), Emulator.errors.isEmpty());
		if (s.m_menuMode != 1)
			Emulator.press(Emulator.SOFT_LEFT);
	}

	/** Intro (81) -> wait (82) -> stage screen (115) -> board drops in (99) -> play (0). */
	private static void playLevel() {
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("stage screen", 4000, () -> s.state == 115);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("board", 4000, () -> s.state == 0 && s.phase == 0);
	}

	private static byte[][] board() {
		byte[][] t = new byte[6][6];
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 6; c++)
				t[r][c] = s.cells[r][c].blockType;
		return t;
	}

	private static boolean hasRun(byte[][] t) {
		for (int a = 0; a < 6; a++)
			for (int b = 0; b < 4; b++)
				if (t[a][b] == t[a][b + 1] && t[a][b] == t[a][b + 2] || t[b][a] == t[b + 1][a] && t[b][a] == t[b + 2][a])
					return true;
		return false;
	}

	/** Board after shifting line k (row for LEFT, column for UP) by n steps. */
	private static byte[][] shifted(int k, boolean row, int n) {
		byte[][] t = board(), o = board();
		for (int i = 0; i < 6; i++)
			if (row)
				t[k][i] = o[k][(i + n) % 6];
			else
				t[i][k] = o[(i + n) % 6][k];
		return t;
	}

	/** Looks at the board like a player: {line, isRow 0/1, steps} of a shift that does (or does not) match. */
	private static int[] findShift(boolean match) {
		for (int n = 1; n < 6; n++)
			for (int k = 0; k < 6; k++)
				for (int row = 0; row < 2; row++)
					if (hasRun(shifted(k, row == 1, n)) == match)
						return new int[] { k, row, n };
		throw new AssertionError("no such shift on this board");
	}

	/** Moves the cursor to the line, grabs it (fire), shifts it step by step (95) and releases it (fire). */
	private static void shift(int[] m) {
		int r = m[1] == 1 ? m[0] : 0, c = m[1] == 1 ? 0 : m[0];
		while (s.cursorX != r)
			Emulator.pressAction(s.cursorX < r ? Canvas.DOWN : Canvas.UP);
		while (s.cursorY != c)
			Emulator.pressAction(s.cursorY < c ? Canvas.RIGHT : Canvas.LEFT);
		Emulator.pressAction(Canvas.FIRE);
		for (int i = 0; i < m[2]; i++) {
			Emulator.pressAction(m[1] == 1 ? Canvas.LEFT : Canvas.UP);
			Emulator.waitFor("line shifted", 3000, () -> s.state == 0);
		}
		Emulator.pressAction(Canvas.FIRE);
	}

	/** The level-clear screen (111) takes fire only 2.2 s after stateStart; fire leaves it (free play: for the menu). */
	static void leaveClearScreen(GameScreen screen) {
		Emulator.waitFor("level clear", 5000, () -> screen.state == 111);
		Emulator.waitFor("clear message", 5000, () -> System.currentTimeMillis() - screen.stateStart > 2300);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("leaving the clear screen", 5000, () -> screen.m_menuMode == 1 || screen.state != 111);
	}

	private static void waitSettled() {
		Emulator.waitFor("board settled", 10000, () -> s.state != 0 || s.phase == 0 && GameBase.score > 0);
	}

	@Test
	public void aMatchScoresClearsAndRefills() {
		playLevel();
		int[] m = findShift(true);
		shift(m);
		waitSettled();
		assertTrue(s.board.lines > 0);
		assertTrue(GameBase.score > 0); // the level's points, read by the level-3 goal
		assertEquals("a new game's total", GameBase.score, s.totalScore);
		assertTrue("popup rose", s.board.effects[0].offsetY < 0);
		byte[][] t = board();
		assertFalse("matches cleared, cascades done", hasRun(t));
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 6; c++)
				assertTrue("refilled", s.cells[r][c].live && t[r][c] >= 0 && t[r][c] < 24);
	}

	@Test
	public void theBoardIsBuiltWithoutRunsAndKeepsACellThatFormsNone() {
		playLevel();
		assertFalse(hasRun(board()));
		s.cells[2][3].blockType = 5; // a kind no other cell of level 0 holds
		s.board.resolveCell(3, 2);
		assertEquals(5, s.cells[2][3].blockType);
		s.board.effectIndex = 39; // precondition: a long cascade has filled 39 of the 40 popups
		for (int c = 0; c < 3; c++)
			s.cells[5][c].blockType = 4;
		s.board.checkAllCells();
		assertTrue(s.board.changed);
		assertEquals(39, s.board.effectIndex);
	}

	@Test
	public void aShiftWithoutMatchSlidesBack() {
		playLevel();
		byte[][] before = board();
		shift(findShift(false));
		Emulator.waitFor("slide back", 3000, () -> s.state == 95);
		Emulator.waitFor("slid back", 3000, () -> s.state == 0);
		assertArrayEquals(before, board());
		assertEquals(0, s.board.lines);
		assertEquals(0, GameBase.score);
	}

	@Test
	public void levelGoalClearsTheLevelAndSavesProgress() {
		playLevel();
		s.board.lines = 11; // precondition: eleven of level 0's twelve matches made
		shift(findShift(true));
		leaveClearScreen(s);
		Emulator.waitFor("next level's intro", 3000, () -> s.state == 81);
		assertEquals(1, GameBase.stageIndex);
		assertEquals(0, PrefStore.readRecord("Stagepoint")[0]);
		playLevel(); // level 1: a fresh board with its own timer
		assertEquals(0, s.board.lines);
		s.goalReached = true; // precondition: level 1's goal met
		s.specialsPlaced = 2; // and its two specials placed
		leaveClearScreen(s);
		assertEquals("the new item of stage 1", 93, s.state);
		assertEquals(1, s.resultRank);
		Emulator.waitFor("item panel", 10000, () -> s.resultDelays[1] == 0);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("stage 2 intro", 4000, () -> s.state == 81);
		assertEquals(2, GameBase.stageIndex);
		playLevel();
		s.board.itemCounter = 20; // precondition: twenty cells of stage 2 matched
		shift(findShift(true));
		waitSettled();
		int specials = 0;
		for (byte[] row : board())
			for (byte t : row)
				specials += t == 13 ? 1 : 0;
		assertEquals("the board's special and a placed one", 2, specials);
	}

	@Test
	public void fullTimeBarLeadsToRetryOrEnd() {
		playLevel();
		s.timeBar[0] = s.layout.timeBarRect[6] - 1; // precondition: the level's time nearly used up
		Emulator.waitFor("retry choice", 5000, () -> s.state == 112);
		Emulator.pressAction(Canvas.FIRE); // retry (left choice)
		Emulator.waitFor("level restarted", 4000, () -> s.state == 0);
		assertEquals(0, GameBase.stageIndex);
		assertEquals(0, s.timeBar[0]);
		s.timeBar[0] = s.layout.timeBarRect[6] - 1;
		Emulator.waitFor("retry choice", 5000, () -> s.state == 112);
		Emulator.pressAction(Canvas.RIGHT);
		Emulator.pressAction(Canvas.FIRE); // end the game: ranked, then the Gamezone screen
		Emulator.waitFor("Gamezone screen", 3000, () -> s.m_menuMode == 19);
	}

	/** Level 6 up to the running items (90); stageIndex set in the intro stands for levels 0..5 played. */
	private static void startCatchLevel() {
		GameBase.stageIndex = 6;
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("ready", 4000, () -> s.state == 92);
		Emulator.waitFor("items run", 4000, () -> s.state == 90);
	}

	/** Waits until the item is in the catch zone (the one before it gone: picked or missed) and presses the kind's key. */
	private static void pick(final int item, int kind) {
		Emulator.waitFor("item in the catch zone", 10000, () -> !s.entities[item - 1].active && s.entities[item].x <= 70);
		int score = GameBase.score, missed = s.doneCount;
		Emulator.press(PICK_KEYS[kind]);
		Emulator.waitFor("pick taken", 1000, () -> !s.entities[item].active);
		boolean right = kind == s.entities[item].kind;
		assertEquals("scored", score + (right ? 1 : 0), GameBase.score);
		assertEquals("logged as wrong", missed + (right ? 0 : 1), s.doneCount);
	}

	@Test
	public void catchLevelRightAndWrongPick() {
		startCatchLevel();
		pick(1, s.entities[1].kind);
		pick(2, (s.entities[2].kind + 1) % 6);
	}

	@Test
	public void catchResultStarsGoOnOrRetry() {
		startCatchLevel();
		int[] stars = { 2, 0, 3 }; // under three retry, three go on
		for (int k = 0; k < stars.length; k++) {
			if (k > 0) {
				Emulator.pressAction(Canvas.FIRE);
				Emulator.waitFor("retry choice", 3000, () -> s.state == 112);
				Emulator.pressAction(Canvas.FIRE);
				Emulator.waitFor("round restarted", 3000, () -> s.state == 90);
			}
			GameBase.score = stars[k] * s.scorePerStar; // precondition: right picks for that many stars
			for (int i = 0; i < s.entities.length; i++)
				s.entities[i].active = false; // precondition: the queue has passed
			Emulator.waitFor("result", 3000, () -> s.state == 91);
			Emulator.waitFor("stars shown", 5000, () -> s.starsShown == s.starTarget);
			assertEquals(stars[k], s.starTarget);
		}
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("level 7 intro", 3000, () -> s.state == 81);
		assertEquals(7, GameBase.stageIndex);
	}

	@Test
	public void gameEndsAfterLevel8AndSavesRecords() {
		GameBase.stageIndex = 8; // precondition: levels 0..7 played
		playLevel();
		s.totalScore = 4321; // precondition: the game's points
		s.goalReached = true; // precondition: level 8's special piece cleared
		leaveClearScreen(s);
		assertEquals("the last item and the game-complete panels", 93, s.state);
		assertEquals(6, s.resultRank);
		Emulator.waitFor("first panel", 10000, () -> s.resultDelays[1] == 0);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("second panel", 2000, () -> s.countdownStage == 2);
		Emulator.pressAction(Canvas.FIRE);
		Emulator.waitFor("total ranked, Gamezone screen", 3000, () -> s.m_menuMode == 19);
		assertEquals(9, PrefStore.readRecord("gamerank")[5]);
		assertEquals(4321, s.ranking[0]);
	}
}
