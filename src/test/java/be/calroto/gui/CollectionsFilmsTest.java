/*
 * Drives the program's collection, film and lookup-list windows through the GUI and checks each
 * step both in the Swing tables and with SQL on the database. NAME_ASCENDING runs the tests from
 * a_ to f_, and later tests rely on earlier ones. Collections are made in a_ and used in b_. Film
 * 4 is added in c_, then modified and deleted in d_. After each test, cleanUp brings the program
 * back to the film list of the "Films" collection. pick and remove work the association windows of
 * a film, and lookup takes one lookup list through adding, searching, modifying and deleting.
 */
package be.calroto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;
import be.calroto.commons.gui.MainGui;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6 to 16: collections, films and the four lookup lists, run from the menus and right-click
 * menus, checked in the lists and in the database.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollectionsFilmsTest extends ProgramTestCase {

	/**
	 * The program is started once for the whole class, so every test shares one main window, one
	 * robot and one database state.
	 */
	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	/** Closes what a failed test left open, back to the film list of the first collection. */
	@After
	public void cleanUp() {
		// Dialogs left by a failed assertion, such as an unanswered option pane, are disposed
		// through GuiActionRunner so the change happens on the event thread.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				GuiActionRunner.execute(() -> w.dispose());
			}
		}
		closeFrames("liste_films");
		// A test that failed after switching collection would leave the next test without the
		// three seeded films of "Films", so the collection is switched back.
		if (!FilmzMain.collection.getNom().equals("Films")) {
			select(collections(), "Films");
		}
		// Each test then starts with keyboard focus in the film list's title field.
		window.internalFrame("liste_films").textBox("titre").click();
	}

	/**
	 * If the folder is missing, the loop runs over an empty array. A folder must be empty before
	 * File.delete can remove it, which is why d_ calls this before deleting "covers".
	 */
	static void emptyCovers(File covers) {
		for (File f : covers.exists() ? covers.listFiles() : new File[0]) {
			f.delete();
		}
	}

	/** Adds a value to a film through its association window and the lookup list. */
	static void pick(String join, String lookup, String... values) {
		for (String v : values) {
			window.internalFrame(join).button("ajouter").click();
			JInternalFrameFixture l = window.internalFrame(lookup);
			// The lookup table can show before its rows are loaded, so the cell search waits for
			// at least one row.
			waitFor("lookup list", () -> l.table("liste").target().getRowCount() > 0);
			l.table("liste").cell(v).doubleClick();
			// Waiting for the event queue lets the association window take the chosen value before
			// the next add button click.
			robot.waitForIdle();
		}
	}

	/**
	 * Each value is selected, then deleted, with a wait in between so the next cell lookup sees
	 * the updated table.
	 */
	static void remove(String join, String... values) {
		JInternalFrameFixture j = window.internalFrame(join);
		for (String v : values) {
			j.table("liste").cell(v).click();
			j.button("supprimer").click();
			robot.waitForIdle();
		}
	}

	@Test
	public void a_collectionsNewModifyAndSwitch() throws Exception {
		window.menuItemWithPath("Films", "Collections", "Liste des collections").click();
		JInternalFrameFixture list = window.internalFrame("liste_colections");
		// At the start only "Films" exists, so the collection list shows one row.
		rows(list, 1);
		// a private collection, from the list (hidden there): its tables link to r_acteurs, r_genres, r_realisateurs
		popup(list.table("liste"), 0, "Nouveau");
		JInternalFrameFixture d = window.internalFrame("nouvelle_collection");
		type(d, "nom", "Privée");
		d.button("okay").click();
		// The first OK has no table name, so the program refuses it and keeps the window open for
		// the same fields to be completed.
		optionPane().requireMessage("Ces champs sont obligatoires :\n- Nom de la table").okButton().click();
		type(d, "table", "prives");
		d.checkBox("prive").check();
		d.button("okay").click();
		optionPane().requireMessage("La collection « Privée » a été créée.").okButton().click();
		window.menuItemWithPath("Films", "Collections", "Nouvelle collection").click();
		d = window.internalFrame("nouvelle_collection");
		type(d, "nom", "Séries");
		type(d, "table", "series");
		d.button("okay").click();
		optionPane().okButton().click();
		// Two rows, Films and Séries, because Privée is hidden from the list.
		rows(list, 2);
		// Each foreign key of the tables matching the pattern is returned as "table>referenced
		// table", sorted, so the whole link structure can be compared as one list.
		String fk = "SELECT CONCAT(TABLE_NAME, '>', REFERENCED_TABLE_NAME) FROM information_schema.KEY_COLUMN_USAGE"
				+ " WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME LIKE ? AND REFERENCED_TABLE_NAME IS NOT NULL ORDER BY 1";
		// In a public collection, each of the four join tables references the collection's own
		// table and the shared acteurs, genres, origines and realisateurs tables.
		assertEquals(Arrays.asList("seriesacteurs>acteurs", "seriesacteurs>series", "seriesgenres>genres",
				"seriesgenres>series", "seriesorigines>origines", "seriesorigines>series",
				"seriesrealisateurs>realisateurs", "seriesrealisateurs>series"), column(fk, "series%"));
		// In the private collection, actors, genres and directors point at the r_ tables, while
		// origines stays shared.
		assertEquals(Arrays.asList("privesacteurs>prives", "privesacteurs>r_acteurs", "privesgenres>prives",
				"privesgenres>r_genres", "privesorigines>origines", "privesorigines>prives",
				"privesrealisateurs>prives", "privesrealisateurs>r_realisateurs"), column(fk, "prives%"));
		// tables that can't be made: no row kept
		window.menuItemWithPath("Films", "Collections", "Nouvelle collection").click();
		d = window.internalFrame("nouvelle_collection");
		type(d, "nom", "Mauvaise");
		// "acteurs" already names the shared actor table, so creating it fails with an error, and
		// the check that follows shows that no collection row was kept.
		type(d, "table", "acteurs");
		d.button("okay").click();
		optionPane().requireErrorMessage().okButton().click();
		d.close();
		// Ordered by id, the collections are Films 1, Privée 2 and Séries 3, which is why the
		// modify window of Séries is named modification_collection_3.
		assertEquals(Arrays.asList("Films", "Privée", "Séries"), column("SELECT nom FROM collections ORDER BY id_collection"));
		JTable t = rows(list, 2);
		// Row 1 of the visible list is Séries, since Privée is not shown.
		popup(list.table("liste"), 1, "Modifier");
		d = window.internalFrame("modification_collection_3");
		type(d, "nom", "Séries TV");
		// a new collection begun from the same list, then closed, leaves this window saving its own
		d.iconify();
		popup(list.table("liste"), 0, "Nouveau");
		window.internalFrame("nouvelle_collection").close();
		d.deiconify();
		d.button("okay").click();
		optionPane().okButton().click();
		// The list is refreshed after the save, so the new name is polled for instead of read at
		// once.
		waitFor("renamed", () -> "Séries TV".equals(t.getValueAt(1, 1)));

		select(collections(), "Séries TV");
		waitFor("the list of the new collection",
				() -> "Films de la collection « Séries TV » (0)".equals(window.internalFrame("liste_films").target().getTitle()));
		// Switching collection must also have closed the collection list.
		assertTrue(Arrays.stream(MainGui.desktop.getAllFrames()).noneMatch(f -> f.getName().equals("liste_colections")));
		select(collections(), "Films");
		rows(window.internalFrame("liste_films"), 3);
	}

	@Test
	public void b_privateCollectionListsItsOwnGenres() throws Exception {
		// Parental control is switched on and admin logs in before Privée is selected. The end of
		// the test switches it off and returns to Films.
		window.menuItemWithPath("Films", "Contrôle parental", "Actif").click();
		login("admin", "admin");
		select(collections(), "Privée");
		ctrl(KeyEvent.VK_N);
		JInternalFrameFixture d = window.internalFrame("nouveau_film");
		type(d, "titre", "Secret");
		d.button("sel_genre").click();
		remove("liste_genres_new", "Inconnu");
		// a genre of r_genres only, made in the lookup list, then chosen there
		window.internalFrame("liste_genres_new").button("ajouter").click();
		JInternalFrameFixture g = window.internalFrame("liste_genres");
		// The lookup list here shows r_genres, 13 rows, and one more once Zarzuela is made.
		rows(g, 13);
		popup(g.table("liste"), 0, "Nouveau");
		type(window.internalFrame("nouveau_genre"), "textfield", "Zarzuela");
		window.internalFrame("nouveau_genre").button("okay").click();
		optionPane().okButton().click();
		rows(g, 14);
		g.table("liste").cell("Zarzuela").doubleClick();
		window.internalFrame("liste_genres_new").button("fermer").click();
		d.button("okay").click();
		optionPane().okButton().click();
		JTable t = rows(window.internalFrame("liste_films"), 1);
		assertEquals(Arrays.asList("Zarzuela"), column(t, 3));
		// Zarzuela is absent from the shared genres table, which shows that the private
		// collection's genre went to r_genres.
		assertEquals(Arrays.asList(), column("SELECT id_genre FROM genres WHERE genre='Zarzuela'"));
		window.menuItemWithPath("Films", "Contrôle parental", "Inactif").click();
		select(collections(), "Films");
		rows(window.internalFrame("liste_films"), 3);
	}

	@Test
	public void c_newFilmWithItsLinks() throws Exception {
		ctrl(KeyEvent.VK_N);
		JInternalFrameFixture d = window.internalFrame("nouveau_film");
		// An empty title is refused with the list of required fields.
		d.button("okay").click();
		optionPane().requireMessage("Ces champs sont obligatoires :\n- Titre").okButton().click();
		type(d, "titre", "Brazil");
		type(d, "sous_titre", "1984 ½");
		spin(d, "annee", 1985);
		spin(d, "duree", 142);
		spin(d, "cd", 2);
		type(d, "resume", "Un fonctionnaire rêve.");
		d.button("sel_realisateur").click();
		// Directors and origins drop the default "Inconnu", while genres keep it, which gives
		// "Inconnu, Drame, Comédie" below.
		remove("liste_realisateurs_new", "Inconnu");
		pick("liste_realisateurs_new", "liste_realisateurs", "Ridley Scott", "Hayao Miyazaki");
		window.internalFrame("liste_realisateurs_new").button("fermer").click();
		d.button("sel_genre").click();
		pick("liste_genres_new", "liste_genres", "Drame", "Comédie");
		window.internalFrame("liste_genres_new").button("fermer").click();
		d.button("sel_origine").click();
		remove("liste_origines_new", "Inconnu");
		pick("liste_origines_new", "liste_origines", "Royaume-Uni");
		window.internalFrame("liste_origines_new").button("fermer").click();
		d.button("acteurs").click();
		pick("liste_acteurs_new", "liste_acteurs", "Tom Skerritt", "Audrey Tautou");
		window.internalFrame("liste_acteurs_new").button("fermer").click();
		// The labels join the names with ", " in the order they were added.
		assertEquals("Ridley Scott, Hayao Miyazaki", d.label("realisateur").text());
		assertEquals("Inconnu, Drame, Comédie", d.label("genre").text());
		d.button("okay").click();
		optionPane().okButton().click();
		JInternalFrameFixture list = window.internalFrame("liste_films");
		rows(list, 4);
		// the new film's number is searched at once
		list.textBox("titre").click();
		// After the three seeded films, the new film is number 4, so searching number 4 must find
		// only Brazil.
		spin(list, "numero", 4);
		list.button("search_button").click();
		assertEquals(Arrays.asList("Brazil"), column(rows(list, 1), 1));
		list.button("reinit_button").click();
		assertEquals(Arrays.asList("4|Brazil|1984 ½|1985|Un fonctionnaire rêve.|142|2"),
				column("SELECT CONCAT_WS('|', id_film, titre, sous_titre, annee, resume, duree, cd) FROM films WHERE titre='Brazil'"));
		assertEquals(Arrays.asList("3", "4"), column("SELECT id_realisateur FROM filmsrealisateurs WHERE id_film=4"));
		// Genre 1 is the kept default, and 5 and 7 are the two genres picked.
		assertEquals(Arrays.asList("1", "5", "7"), column("SELECT id_genre FROM filmsgenres WHERE id_film=4"));
		assertEquals(Arrays.asList("4"), column("SELECT id_origine FROM filmsorigines WHERE id_film=4"));
		assertEquals(Arrays.asList("1", "6"), column("SELECT id_acteur FROM filmsacteurs WHERE id_film=4"));
	}

	@Test
	public void d_modifyFilmCoversThenDelete() throws Exception {
		// The folder is emptied and removed so that opening a film has to ask whether to create
		// it.
		File covers = new File("covers");
		emptyCovers(covers);
		covers.delete();
		JInternalFrameFixture list = window.internalFrame("liste_films");
		final JTable t = rows(list, 4);
		list.table("liste").cell("Brazil").doubleClick();
		optionPane().requireMessage("Le dossier covers n'existe pas.\nVoulez-vous le créer ?").yesButton().click();
		assertTrue(covers.isDirectory());
		// The film window is named after the film id.
		JInternalFrameFixture m = window.internalFrame("film_4");
		// in a modified film the links are saved when the association window closes
		m.button("sel_genre").click();
		remove("liste_genres_4", "Inconnu", "Comédie");
		pick("liste_genres_4", "liste_genres", "Science-fiction");
		window.internalFrame("liste_genres_4").button("fermer").click();
		// Removing Inconnu and Comédie drops 1 and 5, and adding Science-fiction brings 11,
		// leaving 7 and 11, already saved before the film's OK.
		assertEquals(Arrays.asList("7", "11"), column("SELECT id_genre FROM filmsgenres WHERE id_film=4"));
		m.button("acteurs").click();
		remove("liste_acteurs_4", "Audrey Tautou");
		window.internalFrame("liste_acteurs_4").button("fermer").click();
		assertEquals(Arrays.asList("6"), column("SELECT id_acteur FROM filmsacteurs WHERE id_film=4"));
		type(m, "titre", "Brazil!");
		// a delete asked for another film, then refused, leaves this window saving its own film
		m.iconify();
		// The row of Alien is found from the title column because its position depends on the
		// current sort.
		popup(list.table("liste"), column(t, 1).indexOf("Alien"), "Supprimer");
		optionPane().noButton().click();
		m.deiconify();
		m.button("okay").click();
		optionPane().okButton().click();
		waitFor("renamed", () -> column(t, 1).contains("Brazil!"));
		// Alien, id 3, keeps its title, and Brazil, id 4, gets the new one.
		assertEquals(Arrays.asList("Alien", "Brazil!"), column("SELECT titre FROM films WHERE id_film IN (3, 4) ORDER BY id_film"));
		assertEquals(Arrays.asList("7", "11"), column("SELECT id_genre FROM filmsgenres WHERE id_film=4"));

		// Two covers start with "4_" and belong to film 4. The file "40_-c.png" must not be
		// counted, so the counter reads "1/2", not "1/3".
		for (String n : new String[] { "4_-a.png", "4_-b.png", "40_-c.png" }) {
			ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", new File(covers, n));
		}
		list.table("liste").cell("Brazil!").doubleClick();
		m = window.internalFrame("film_4");
		assertEquals("1/2", m.label("detail_cover").text());
		// Forward goes from 1/2 to 2/2 and wraps back to 1/2. Back wraps from 1/2 to 2/2.
		m.button("forward").click();
		assertEquals("2/2", m.label("detail_cover").text());
		m.button("forward").click();
		assertEquals("1/2", m.label("detail_cover").text());
		m.button("back").click();
		assertEquals("2/2", m.label("detail_cover").text());
		m.button("cancel").click();

		popup(list.table("liste"), column(t, 1).indexOf("Brazil!"), "Supprimer");
		optionPane().requireMessage("Voulez-vous vraiment supprimer le film « Brazil! » ?").yesButton().click();
		optionPane().okButton().click();
		rows(list, 3);
		// Deleting the film also removed its genre links.
		assertEquals(Arrays.asList("0"), column("SELECT COUNT(*) FROM filmsgenres WHERE id_film=4"));
		emptyCovers(covers);
	}

	@Test
	public void e_filmListSearchAndHeaderSort() throws Exception {
		JInternalFrameFixture list = window.internalFrame("liste_films");
		JTable t = rows(list, 3);
		// With no column sort, the rows follow the titles: Alien (3), Le Fabuleux Destin (1), Le
		// Voyage de Chihiro (2).
		List<String> byTitle = Arrays.asList("3", "1", "2");
		assertEquals(byTitle, column(t, 0));
		// The first header click sorts ascending, and the second sorts descending.
		list.table("liste").tableHeader().clickColumn(0);
		assertEquals(Arrays.asList("1", "2", "3"), column(t, 0));
		list.table("liste").tableHeader().clickColumn(0);
		assertEquals(Arrays.asList("3", "2", "1"), column(t, 0));
		assertEquals("Le Voyage de Chihiro", t.getValueAt(1, 1));
		// the row shown is the film opened
		list.table("liste").cell(TableCell.row(1).column(1)).doubleClick();
		window.internalFrame("film_2").button("cancel").click();
		// the sort is kept across searches
		type(list, "titre", "de");
		list.button("search_button").click();
		rows(list, 2);
		// Both films matching "de" stay in the descending number order chosen before the search.
		assertEquals(Arrays.asList("2", "1"), column(t, 0));
		type(list, "titre", "kamikakushi");
		list.button("search_button").click();
		assertEquals(Arrays.asList("2"), column(rows(list, 1), 0));
		list.button("reinit_button").click();
		select(list.comboBox("genre").target(), "Science-fiction");
		list.button("search_button").click();
		assertEquals(Arrays.asList("Alien"), column(rows(list, 1), 1));
		list.button("reinit_button").click();
		spin(list, "numero", 1);
		list.button("search_button").click();
		assertEquals(Arrays.asList("1"), column(rows(list, 1), 0));
		list.button("reinit_button").click();
		rows(list, 3);
		assertEquals(byTitle, column(t, 0));
		// Three clicks go ascending, descending, then back to no sort, which brings back the title
		// order.
		list.table("liste").tableHeader().clickColumn(0);
		list.table("liste").tableHeader().clickColumn(0);
		list.table("liste").tableHeader().clickColumn(0);
		assertEquals(byTitle, column(t, 0));
	}

	/**
	 * One lookup list: two new values (one refused while empty, made from the Films menu while the
	 * list is open), search, modify, delete, a refused delete.
	 */
	static void lookup(String menu, String item, String list, String name, String a, String b, String used, String film)
			throws Exception {
		// The list item is built from the menu name, for example "Acteurs" gives "Liste des
		// acteurs".
		window.menuItemWithPath("Films", menu, "Liste des " + menu.toLowerCase()).click();
		JInternalFrameFixture l = window.internalFrame("liste_" + list);
		// n starts at the table's row count in the database, and the list must first show that
		// many rows.
		int n = rows(l, Integer.parseInt(column("SELECT COUNT(*) FROM " + list).get(0))).getRowCount();
		for (String v : new String[] { a, b }) {
			// The first value comes from the Films menu item and the second from the list's
			// right-click menu. Both paths must add a row to the open list.
			if (v == a) {
				window.menuItemWithPath("Films", menu, item).click();
			} else {
				popup(l.table("liste"), 0, "Nouveau");
			}
			// The new-value window has a different name in each list (nouvel_acteur, nouveau_genre
			// and so on), so it is found by its "nouv" prefix.
			JInternalFrameFixture d = window.internalFrame(robot.finder().find(new GenericTypeMatcher<JInternalFrame>(JInternalFrame.class) {
				protected boolean isMatching(JInternalFrame f) {
					return f.getName().startsWith("nouv");
				}
			}).getName());
			// Only the first value tries an empty OK, which must be refused with an error.
			if (v == a) {
				d.button("okay").click();
				optionPane().requireErrorMessage().okButton().click();
			}
			type(d, "textfield", v);
			d.button("okay").click();
			optionPane().okButton().click();
			// Each saved value must add exactly one row to the open list.
			rows(l, ++n);
		}
		JTable t = rows(l, n);
		// After the second save, the newly added value b is the selected row.
		assertEquals(b, t.getValueAt(t.getSelectedRow(), 1));
		// The first five letters of a, for example "Zazie" for "Zazie Beetz", must match a single
		// row.
		type(l, "search", a.substring(0, 5));
		l.button("search_button").click();
		rows(l, 1);
		popup(l.table("liste"), 0, "Modifier");
		JInternalFrameFixture d = window.internalFrame("modifie_" + name + "_" + t.getValueAt(0, 0));
		type(d, "textfield", a + " bis");
		d.button("okay").click();
		optionPane().okButton().click();
		waitFor("modified", () -> column(t, 1).equals(Arrays.asList(a + " bis")));
		popup(l.table("liste"), 0, "Supprimer");
		optionPane().yesButton().click();
		optionPane().okButton().click();
		waitFor("deleted", () -> t.getRowCount() == 0);
		// Of a, "a bis" and b, only b remains in the table.
		assertEquals(Arrays.asList(b), column("SELECT " + name + " FROM " + list + " WHERE " + name + " IN (?, ?, ?)", a, a + " bis", b));
		// used is linked to the film passed in, so deleting it is refused with an error naming
		// that film.
		type(l, "search", used);
		l.button("search_button").click();
		rows(l, 1);
		popup(l.table("liste"), 0, "Supprimer");
		optionPane().yesButton().click();
		assertTrue(optionPane(JOptionPane.ERROR_MESSAGE).target().getMessage().toString().endsWith(" :\n- " + film));
		optionPane().okButton().click();
		assertEquals(Arrays.asList(used), column("SELECT " + name + " FROM " + list + " WHERE " + name + "=?", used));
		l.close();
	}

	@Test
	public void f_lookupLists() throws Exception {
		lookup("Acteurs", "Nouvel acteur", "acteurs", "acteur", "Zazie Beetz", "Terry Jones", "Sigourney Weaver", "Alien");
		lookup("Réalisateurs", "Nouveau réalisateur", "realisateurs", "realisateur", "Terry Gilliam", "Agnès Varda", "Hayao Miyazaki", "Le Voyage de Chihiro");
		lookup("Origines", "Nouvelle origine", "origines", "origine", "Suède", "Norvège", "Japon", "Le Voyage de Chihiro");
		lookup("Genres", "Nouveau genre", "genres", "genre", "Musical", "Péplum", "Comédie", "Le Fabuleux Destin d'Amélie Poulain");
		// a genre's window left open while an actor's is opened saves the genre, not the actor of its id
		window.menuItemWithPath("Films", "Genres", "Liste des genres").click();
		JInternalFrameFixture l = window.internalFrame("liste_genres");
		// The id in the first row gives the expected name of the genre's modify window,
		// "modifie_genre_" followed by that id.
		Object id = rows(l, Integer.parseInt(column("SELECT COUNT(*) FROM genres").get(0))).getValueAt(0, 0);
		// The actors are read before the edit so that the check afterwards can show that none of
		// them was changed.
		List<String> acteurs = column("SELECT acteur FROM acteurs ORDER BY id_acteur");
		popup(l.table("liste"), 0, "Modifier");
		JInternalFrameFixture d = window.internalFrame("modifie_genre_" + id);
		window.menuItemWithPath("Films", "Acteurs", "Nouvel acteur").click();
		window.internalFrame("nouvel_acteur").close();
		type(d, "textfield", "Film noir");
		d.button("okay").click();
		optionPane().okButton().click();
		assertEquals(Arrays.asList("Film noir"), column("SELECT genre FROM genres WHERE id_genre=?", id));
		assertEquals(acteurs, column("SELECT acteur FROM acteurs ORDER BY id_acteur"));
	}
}
