/*
 * Boots the game and checks that the main menu shows eight entries, the first labelled
 * groupNames[0][0], with no emulator errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void bootReachesTheMainMenuWithEightEntries() {
		GameMidlet midlet = (GameMidlet) Emulator.boot("GameMidlet");
		final GameScreen screen = midlet.screen;
		Emulator.waitFor("main menu", 20000, () -> screen.m_menuMode == 1 && screen.menuItems != null);
		assertEquals(8, screen.menuItems.size());
		assertEquals(screen.sprites.groupNames[0][0], screen.menuItems.elementAt(0));
		assertTrue(Emulator.errors.isEmpty());
	}
}
