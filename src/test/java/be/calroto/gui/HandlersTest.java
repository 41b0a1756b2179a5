/*
 * Starts the program once, then works the collection list, the film list's right-click menu, the
 * options window and user deletion through the GUI. Each test creates what it needs, such as a
 * collection through an inherited helper or a user through the Users model. Each result is checked
 * in the windows, in the database and, for preferences, in FilmzMain.prefs. The tests set no
 * method order.
 */
package be.calroto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;
import be.calroto.films.Users;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: delete a collection, sort and filter the film list from its popup, the options' OK,
 * Apply and path buttons, delete a user.
 */
public class HandlersTest extends ProgramTestCase {

	/**
	 * One program start serves all tests of the class, which share its window and database.
	 */
	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	@Test
	public void deleteCollectionAsTheUserAnswers() throws Exception {
		newCollection("Séries", "series", false);
		window.menuItemWithPath("Films", "Collections", "Liste des collections").click();
		final JTableFixture list = window.internalFrame("liste_colections").table("liste");
		// The collection list fills after its frame opens, so the test polls for the new row
		// before looking up its index.
		waitFor("Séries listed", () -> column(list.target(), 1).contains("Séries"));
		int row = column(list.target(), 1).indexOf("Séries");
		popup(list, row, "Supprimer");
		// Answering no to the warning must keep the collection row.
		optionPane().requireWarningMessage().noButton().click();
		assertEquals(Arrays.asList("Séries"), column("SELECT nom FROM collections WHERE `table`='series'"));

		popup(list, row, "Supprimer");
		optionPane().yesButton().click();
		optionPane().requireInformationMessage().okButton().click();
		assertTrue(column("SELECT nom FROM collections WHERE `table`='series'").isEmpty());
		// Deleting the collection also drops its table and every table whose name starts with
		// "series", its join tables among them.
		assertTrue(column("SHOW TABLES LIKE 'series%'").isEmpty());
		waitFor("list refreshed", () -> !column(list.target(), 1).contains("Séries"));
		assertTrue(column(list.target(), 1).contains("Films"));
		// The collection selector no longer offers the deleted collection either.
		assertFalse(comboItems().contains("Séries"));
		window.internalFrame("liste_colections").close();
	}

	@Test
	public void filmListPopupSortsAndFilters() throws Exception {
		final JTableFixture table = window.internalFrame("liste_films").table("liste");
		waitFor("films listed", () -> table.target().getRowCount() == 3);
		popup(table, 0, "Trier par", "Numéro");
		assertEquals(Arrays.asList("1", "2", "3"), column(table.target(), 0));
		// Each pair holds a sort menu item and the column it sorts, 1 for the title and 3 for the
		// genre. The shown order is compared with a case-insensitive sort of the same values, so
		// the check does not depend on the data.
		for (String[] by : new String[][] { { "Titre", "1" }, { "Genre", "3" } }) {
			popup(table, 0, "Trier par", by[0]);
			List<String> shown = column(table.target(), Integer.parseInt(by[1]));
			List<String> sorted = new ArrayList<String>(shown);
			sorted.sort(String.CASE_INSENSITIVE_ORDER);
			assertEquals(sorted, shown);
		}

		// Film 2's row is looked up by number, because its position depends on the current sort.
		int row = column(table.target(), 0).indexOf("2");
		final String genre = table.target().getValueAt(row, 3).toString();
		popup(table, row, "Filtrer par", "Genre");
		// The expected titles come from every film linked to that genre in the database.
		final List<String> expected = column("SELECT titre FROM films JOIN filmsgenres USING(id_film)"
				+ " JOIN genres USING(id_genre) WHERE genre=?", genre);
		waitFor("filtered on " + genre, () -> column(table.target(), 1).equals(expected));
		window.internalFrame("liste_films").button("reinit_button").click();
		waitFor("reset", () -> table.target().getRowCount() == 3);
	}

	@Test
	public void optionsApplyAndOkStoreThePreferences() throws Exception {
		newCollection("Documentaires", "docs", false);
		window.menuItemWithPath("Films", "Options").click();
		JInternalFrameFixture options = window.internalFrame("options");
		File covers = new File("target/covers-choisies").getAbsoluteFile();
		covers.mkdirs();
		options.button("choose_path").click();
		JFileChooserFixture chooser = JFileChooserFinder.findFileChooser().using(robot);
		// The chooser opens in the parent folder so the target folder can be selected and
		// approved.
		chooser.setCurrentDirectory(covers.getParentFile()).selectFile(covers).approve();
		options.textBox("covers_path").requireText(covers.getPath());
		select(options.comboBox("default_web").target(), "DVDFR");
		options.button("apply").click();
		optionPane().requireInformationMessage().okButton().click();
		// Apply saves the preferences and leaves the options window open, while OK further down
		// saves and closes it.
		options.requireVisible();
		assertEquals(Arrays.asList(covers.getPath()), column("SELECT covers_path FROM preferences"));
		assertEquals(Arrays.asList("DVDFR"), column("SELECT web_default FROM preferences"));
		// Besides the database row, the preferences held by the program are updated at once.
		assertEquals("DVDFR", FilmzMain.prefs.getWeb_default());

		File plugins = new File("target").getAbsoluteFile();
		options.button("choose_plugins_path").click();
		JFileChooserFinder.findFileChooser().using(robot).selectFile(plugins).approve();
		options.textBox("plugins_path").requireText(plugins.getPath());
		select(options.comboBox("default_collection").target(), "Documentaires");
		options.button("ok").click();
		optionPane().requireInformationMessage().okButton().click();
		options.requireNotVisible();
		// The default collection is stored as the collection's id, not its name.
		assertEquals(column("SELECT id_collection FROM collections WHERE nom='Documentaires'"),
				column("SELECT default_collection FROM preferences"));
		assertEquals(Arrays.asList(plugins.getPath()), column("SELECT plugins_path FROM preferences"));
		assertEquals(plugins.getPath(), FilmzMain.prefs.getPlugins_path());
	}

	@Test
	public void deleteUserAfterConfirmation() throws Exception {
		Users u = new Users();
		u.setLogin("bob");
		u.setEmail("");
		u.setPassword("bob");
		// The new user is saved directly through the model, and the save must return 1.
		assertEquals(1, u.enregistrer(null));
		window.menuItemWithPath("Films", "Options").click();
		JInternalFrameFixture options = window.internalFrame("options");
		// The second tab holds the users table.
		options.tabbedPane("tbd").selectTab(1);
		JTableFixture users = options.table("users");
		users.cell("bob").click();
		options.button("del_user").click();
		optionPane().requireWarningMessage().yesButton().click();
		optionPane().requireInformationMessage().okButton().click();
		assertTrue(column("SELECT login FROM users WHERE login='bob'").isEmpty());
		// After the deletion, admin is the only user listed.
		assertEquals(Arrays.asList("admin"), column(users.target(), 0));
		options.button("cancel").click();
	}
}
