/*
 * Drives the main menu of one booted game by key presses: the help pages, the info page scrolling,
 * cursor clamping with list scrolling and one icon per entry, the sound toggle and volume steps,
 * and typed codes. The tests share the static screen s and run in name order. Each test starts
 * from the main menu through select(), which asserts menu mode 1, so each test must leave the menu
 * showing for the next one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu entries driven by keys (one boot: the game cannot be booted twice in one JVM). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	static GameScreen s;

	@BeforeClass
	public static void boot() {
		s = ((GameMidlet) Emulator.boot("GameMidlet")).screen;
		Emulator.waitFor("main menu", 20000, () -> s.m_menuMode == 1 && s.menuItems != null);
	}

	/** From the main menu, moves the cursor to the entry with that label prefix. */
	static void select(String label) {
		assertEquals(1, s.m_menuMode);
		// Going back to entry 0 first lets the downward search below pass over every entry,
		// whatever the earlier test left selected.
		while (s.cursorIndex > 0)
			Emulator.pressAction(Canvas.UP);
		while (!((String) s.menuItems.elementAt(s.cursorIndex)).startsWith(label))
			Emulator.pressAction(Canvas.DOWN);
	}

	/**
	 * Renders the current screen into a 240x320 offscreen image and hashes its pixels; differing
	 * hashes prove the drawn pictures differ, which is how the icon checks below compare screens.
	 */
	static int menuPicture() {
		Image img = Image.createImage(240, 320);
		s.render(img.getGraphics());
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		return Arrays.hashCode(px);
	}

	static boolean playing() {
		return GameBase.soundManager.isPlaying();
	}

	@Test
	public void helpHasEightPagesAndLeavesByFireOnTheLastOrASoftKey() {
		select(s.sprites.groupNames[0][3]);
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(2, s.m_menuMode);
		Emulator.pressAction(Canvas.UP); // no page before the first
		assertEquals(0, s.helpPage);
		Emulator.press(Canvas.KEY_NUM8);
		for (int i = 0; i < 7; i++)
			Emulator.pressAction(Canvas.FIRE);
		assertEquals(7, s.helpPage);
		Emulator.pressAction(Canvas.DOWN);
		assertEquals(7, s.helpPage);
		Emulator.waitFor("menu music in the help", 5000, MainMenuTest::playing);
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(1, s.m_menuMode);

		select(s.sprites.groupNames[0][3]);
		Emulator.pressAction(Canvas.FIRE);
		// Unlike the first visit, which leaves by FIRE on the last page, this visit leaves the
		// help at once on the pound key.
		Emulator.press(Canvas.KEY_POUND);
		assertEquals(1, s.m_menuMode);
	}

	@Test
	public void infoHasTwoPagesThatScrollBy20Pixels() {
		select(s.sprites.groupNames[0][4]);
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(3, s.m_menuMode);
		Emulator.pressAction(Canvas.UP);
		assertEquals(0, s.infoScroll);
		for (int i = 0; i < 10; i++)
			Emulator.pressAction(Canvas.DOWN);
		// page 1 is 400 px high, the clip ends at 280 (tools/jani.txt): 6 steps of 20
		assertEquals(120, s.infoScroll);
		// A single UP from the bottom of page 1 takes one 20 px step back, from 120 to 100.
		Emulator.pressAction(Canvas.UP);
		assertEquals(100, s.infoScroll);
		// FIRE moves to the next page and resets its scroll to 0; FIRE on the last page returns to
		// the menu with the page index reset.
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(1, s.infoPage);
		assertEquals(0, s.infoScroll);
		Emulator.pressAction(Canvas.DOWN); // page 2 fits the clip
		assertEquals(0, s.infoScroll);
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(1, s.m_menuMode);
		assertEquals(0, s.infoPage);
	}

	@Test
	public void navigationIsClampedScrollsAndTheIconFollows() {
		select(s.sprites.groupNames[0][0]);
		Emulator.pressAction(Canvas.UP); // nothing above the first entry
		assertEquals(0, s.cursorIndex);
		// With only 4 visible rows, the 8 entries must scroll. Eight NUM8 presses from entry 0
		// stop at entry 7 (the last press is clamped), leaving scrollOffset 7 - 4 + 1 = 4. Four
		// NUM2 presses then bring the cursor to 3, and the top row follows it to 3.
		s.visibleRows = 4; // as on a phone whose font fits only 4 rows (initMenu sets it from the font)
		Set<Integer> icons = new HashSet<Integer>();
		icons.add(menuPicture());
		for (int i = 0; i < 8; i++) {
			Emulator.press(Canvas.KEY_NUM8);
			icons.add(menuPicture());
		}
		assertEquals(7, s.cursorIndex);
		assertEquals(4, s.scrollOffset);
		// Nine pictures are taken, but the clamped last press repeats entry 7's picture, so eight
		// distinct hashes mean each entry draws its own icon.
		assertEquals("one icon per entry", 8, icons.size());
		for (int i = 0; i < 4; i++)
			Emulator.press(Canvas.KEY_NUM2);
		assertEquals(3, s.scrollOffset);
		for (int i = 0; i < 4; i++)
			Emulator.pressAction(Canvas.UP);
		assertEquals(0, s.cursorIndex);
		assertEquals(0, s.scrollOffset);
	}

	@Test
	public void soundEntryTogglesSoundStepsVolumeAndDrivesTheMenuMusic() {
		select(s.sprites.groupNames[0][1]);
		Emulator.waitFor("menu music", 5000, MainMenuTest::playing);
		int iconOn = menuPicture();
		// FIRE on the sound entry turns sound off: the label becomes toggleLabel(..., false), the
		// music stops and the icon is drawn differently.
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(s.toggleLabel(s.sprites.groupNames[0][1], false), s.menuItems.elementAt(s.cursorIndex));
		assertFalse(GameBase.soundManager.isOn());
		assertFalse(playing());
		assertTrue("the icon shows sound off", iconOn != menuPicture());
		Emulator.pressAction(Canvas.FIRE);
		assertEquals(s.toggleLabel(s.sprites.groupNames[0][1], true), s.menuItems.elementAt(s.cursorIndex));
		Emulator.waitFor("menu music again once sound is on", 5000, MainMenuTest::playing);

		Emulator.pressAction(Canvas.RIGHT);
		Emulator.pressAction(Canvas.RIGHT); // already at the top
		assertEquals(5, GameScreen.volumeIndex);
		assertEquals(100, GameBase.soundManager.getVolume());
		// Four NUM4 presses lower the volume from 100 to 5. The following LEFT reaches index 0,
		// where the sound manager is off. NUM6 from index 0 turns it back on at volume 5.
		for (int i = 0; i < 4; i++)
			Emulator.press(Canvas.KEY_NUM4);
		assertEquals(5, GameBase.soundManager.getVolume());
		Emulator.pressAction(Canvas.LEFT);
		assertEquals(0, GameScreen.volumeIndex);
		assertFalse(GameBase.soundManager.isOn());
		assertFalse(playing());
		Emulator.press(Canvas.KEY_NUM6);
		assertEquals(5, GameBase.soundManager.getVolume());
		assertTrue(GameBase.soundManager.isOn());
		Emulator.waitFor("menu music after volume up from 0", 5000, MainMenuTest::playing);
	}

	@Test
	public void typedCodesSetTheirFlagsAndKey1ThenClearsALevel() {
		select(s.sprites.groupNames[0][0]);
		// Typing 1, 4, 7, 9 on the menu sets cheatFlag2; the same code ending in 8 sets locked
		// instead.
		int[] code = {Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
		for (int k : code)
			Emulator.press(k);
		assertTrue(s.cheatFlag2);
		assertFalse(s.locked);
		code[3] = Canvas.KEY_NUM8;
		for (int k : code)
			Emulator.press(k);
		assertTrue(s.locked);

		select(s.sprites.groupNames[0][0]);
		Emulator.pressAction(Canvas.FIRE);
		// The predicate itself presses FIRE while the story intro (81) or the stage screen (115)
		// shows, so the wait passes through both to the board.
		Emulator.waitFor("the board (state 0)", 20000, () -> {
			if (s.state == 81 || s.state == 115)
				Emulator.pressAction(Canvas.FIRE);
			return s.m_menuMode == 5 && s.state == 0;
		});
		// On the board, NUM1 clears the level within 3 s.
		Emulator.press(Canvas.KEY_NUM1);
		Emulator.waitFor("level cleared (state 111)", 3000, () -> s.state == 111);
		assertTrue(Emulator.errors.isEmpty());
	}
}
