/*
 * Tests startup and quitting: the main window's title, its three menus, the default collection in
 * the combo and its films in the list, and then the Quitter menu with its confirmation.
 */
package be.calroto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;

import java.util.List;

import org.assertj.swing.fixture.JInternalFrameFixture;
import org.assertj.swing.security.ExitCallHook;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1 and 5: the start and the quit.
 */
public class StartTest extends ProgramTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	@Test
	public void mainWindowShowsMenusAndTheDefaultCollectionsFilms() throws Exception {
		window.requireVisible();
		assertEquals("FilmZ By Moviefan", FilmzMain.main.getTitle());
		javax.swing.JMenuBar bar = FilmzMain.main.getJMenuBar();
		assertEquals(3, bar.getMenuCount());
		assertEquals("Films", bar.getMenu(0).getText());
		assertEquals("Fenêtres", bar.getMenu(1).getText());
		assertEquals("Aide", bar.getMenu(2).getText());

		assertEquals("Films", collections().getItemAt(1));

		final JInternalFrameFixture list = window.internalFrame("liste_films");
		// The list's order is not asserted, so the titles from column 1 of its 3 rows are sorted
		// and compared with the database ordered by title.
		List<String> titles = column(rows(list, 3), 1);
		titles.sort(null);
		assertEquals(column("SELECT titre FROM films ORDER BY titre"), titles);
		assertTrue(list.target().getTitle().contains("Films"));
	}

	@Test
	public void quitAsksThenExits() {
		// Starts at -1 so that a recorded code shows an exit was called. It is a one-element array
		// so the inner-class hook can write to it.
		final int[] status = { -1 };
		// The installed manager turns System.exit into a call to the hook, so the test JVM keeps
		// running after the program quits.
		NoExitSecurityManagerInstaller installer = NoExitSecurityManagerInstaller
				.installNoExitSecurityManager(new ExitCallHook() {
					public void exitCalled(int s) {
						status[0] = s;
					}
				});
		try {
			window.menuItemWithPath("Films", "Quitter").click();
			optionPane().requireTitle("Quitter").noButton().click();
			// Answering No must leave the program running with no exit called.
			assertEquals(-1, status[0]);
			window.menuItemWithPath("Films", "Quitter").click();
			optionPane().yesButton().click();
			waitFor("exit", () -> status[0] == 0);
		} finally {
			// The normal security manager is restored even when an assertion fails.
			installer.uninstall();
		}
	}
}
