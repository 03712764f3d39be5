import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The data file places each digit of a counter apart, and gives the words a player must read. */
public class NumbersAndLabelsTest {
	private static GameScreen s;

	/** The text rows that the records of one child draw when the game draws them (frame skip left out). */
	private static String words(int seq, int layer, int child, int skip) {
		SpriteSheet sp = s.sprites;
		int c = sp.rangeStart[sp.rangeStart[seq] + layer] + child;
		StringBuilder b = new StringBuilder();
		for (int i = sp.rangeStart[c]; i <= sp.rangeEnd[c]; i++) {
			short[] r = sp.subSprites[i];
			if (i - sp.rangeStart[c] != skip && r[0] == 4)
				for (int row = r[4]; row < r[4] + r[5]; row++)
					b.append(sp.groupNames[r[1]][row]).append('|');
		}
		return b.toString();
	}

	/** Digits (about 8 x 14 px) at the given places, inside 240x320, none on another one. */
	private static void apart(String what, int[][] at) {
		for (int i = 0; i < at.length; i++) {
			assertTrue(what + " digit " + i + " on screen", at[i][0] >= 0 && at[i][0] <= 232 && at[i][1] >= 0 && at[i][1] <= 306);
			for (int j = 0; j < i; j++)
				assertTrue(what + " digits " + j + " and " + i + " apart",
						Math.abs(at[i][0] - at[j][0]) >= 9 || Math.abs(at[i][1] - at[j][1]) >= 14);
		}
	}

	@Test
	public void countersReadAsNumbersAndScreensHaveWords() {
		s = ((GameMidlet) Emulator.boot("GameMidlet")).screen;
		Emulator.waitFor("main menu", 20000, () -> s.m_menuMode == 1 && s.menuItems != null);
		SpriteData l = s.layout;
		// board: score, best and the level marker; the stage screen adds the stage number
		int[][] board = new int[12][], catchLevel = new int[10][];
		for (int i = 0; i < 5; i++) {
			board[i] = new int[] { l.scoreDigits[0][i][0], l.scoreDigits[0][i][1] };
			board[5 + i] = new int[] { l.scoreDigits[1][i][0], l.scoreDigits[1][i][1] };
			catchLevel[i] = l.counterDigits[0][i];
			catchLevel[5 + i] = l.counterDigits[1][i];
		}
		board[10] = l.markerPos[2];
		board[11] = l.markerPos[1];
		apart("board", board);
		apart("catch level", catchLevel);

		String retry = words(8, 0, 0, 3), quit = words(8, 0, 1, 3);
		assertTrue(retry, retry.split("\\|").length >= 3); // question and both choices
		assertEquals(retry.split("\\|").length, quit.split("\\|").length);
		assertNotEquals("left/right changes the retry choice", retry, quit);
		assertFalse("pause panel", words(11, 0, 1, -1).isEmpty());
		assertFalse("level clear", words(7, 0, 0, 3).isEmpty());
		Set<String> pictures = new HashSet<String>();
		for (int c = 0; c < 6; c++)
			assertTrue("gallery picture " + c, pictures.add(words(13, 0, c, 7)) && !words(13, 0, c, 7).isEmpty());
		assertTrue(Emulator.errors.toString(), Emulator.errors.isEmpty());
	}
}
