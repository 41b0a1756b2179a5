/*
 * Tests the web film search against the sites started by startSites before the program: results
 * per site, importing a result as a new film, updating an existing film from a search, casting
 * pages and missing dates, and a site that can't be reached. Searches start from the toolbar
 * button through search(). rows() switches the result list to one site, waits for the table's
 * model to be replaced, and only then reads the titles. catchErrors is installed before the
 * program starts, so event-thread exceptions land in errors, and rows() fails as soon as any
 * appear. Film links are checked directly in the database through links().
 */
package be.calroto.gui;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.assertj.swing.fixture.JInternalFrameFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 18: the web search, through the stand-in of the four film sites (stubs/FilmSitesStub.java).
 */
public class WebSearchTest extends ProgramTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startSites();
		// exceptions on the event thread (painting the results, for one)
		catchErrors();
		startProgram();
	}

	@Test
	public void eachSiteListsTheMatchingFilmsOrNoResults() throws Exception {
		JInternalFrameFixture ask = search("");
		ask.requireVisible(); // an empty title is refused
		ask.textBox("textfield").enterText("Le");
		ask.button("okay").click();
		JInternalFrameFixture list = window.internalFrame("liste_recherche_web");
		// The site preselected in the combo is the web_default read from preferences.
		assertEquals(column("SELECT web_default FROM preferences").get(0), list.comboBox("site").selectedItem());
		for (String site : Arrays.asList("Allociné", "DVDFR", "CinemAsie", "Cinéfil")) {
			List<String> rows = rows(list, site);
			// The site and its rows go into each message, so a failure shows which site differs.
			// Every site must give exactly 3 rows, one per expected film.
			assertEquals(site + rows, 3, rows.size());
			for (String film : Arrays.asList("Amélie Poulain", "Chihiro", "Le Tombeau des lucioles")) {
				assertTrue(site + rows, rows.stream().anyMatch(r -> r.contains(film)));
			}
		}
		list.close();
		search("Xyzzy").button("okay").click();
		list = window.internalFrame("liste_recherche_web");
		for (String site : Arrays.asList("Allociné", "DVDFR", "CinemAsie", "Cinéfil")) {
			// With no match, the table holds a single row whose message quotes the search.
			assertEquals(site, Arrays.asList("Aucun résultat pour « Xyzzy »"), rows(list, site));
		}
		list.close();
	}

	@Test
	public void importingAResultCreatesTheFilmWithItsLinks() throws Exception {
		search("Mood").button("okay").click();
		JInternalFrameFixture list = window.internalFrame("liste_recherche_web");
		assertEquals(Arrays.asList("In the Mood for Love Fa yeung nin wa"), rows(list, "Allociné"));
		// Column 1 of row 0 is the title cell; double-clicking it opens the new-film window filled
		// from that result.
		list.table("liste").cell(row(0).column(1)).doubleClick();
		JInternalFrameFixture detail = window.internalFrame("nouveau_film");
		detail.textBox("titre_rech").requireText("In the Mood for Love");
		detail.checkBox("check_all").requireSelected(); // the new film has none of the values
		detail.button("okay").click();
		optionPane().okButton().click();
		// The saved film is found by its title. Its subtitle, year and duration are joined with
		// '|' into one string, so a wrong field shows where it sits.
		String id = column("SELECT id_film FROM films WHERE titre='In the Mood for Love'").get(0);
		assertEquals(Arrays.asList("Fa yeung nin wa|2000|98"),
				column("SELECT CONCAT_WS('|', sous_titre, annee, duree) FROM films WHERE id_film=?", id));
		assertEquals(Arrays.asList("Wong Kar-wai"), links("realisateur", id));
		assertEquals(Arrays.asList("Drame", "Romance"), links("genre", id));
		// Allociné's "hongkongais , français", through weborigins
		assertEquals(Arrays.asList("France", "Hong Kong"), links("origine", id));
		// links() sorts names alphabetically, so the expected lists are in that order.
		assertEquals(Arrays.asList("Maggie Cheung", "Rebecca Pan", "Tony Leung Chiu-wai"), links("acteur", id));
	}

	@Test
	public void aSearchFromAFilmUpdatesThatFilm() throws Exception {
		// The count is kept to prove that the search updated film 2 instead of adding a film.
		int films = column("SELECT id_film FROM films").size();
		JTableFixture filmList = window.internalFrame("liste_films").table("liste");
		popup(filmList, filmList.cell("Le Voyage de Chihiro").row(), "Rechercher sur le web");
		JInternalFrameFixture list = window.internalFrame("liste_recherche_web");
		assertEquals(1, rows(list, "Cinéfil").size());
		list.table("liste").cell(row(0).column(1)).doubleClick();
		// The detail window's name carries the film's id, 2.
		JInternalFrameFixture detail = window.internalFrame("web_film_2");
		detail.textBox("titre").requireText("Le Voyage de Chihiro");
		// check_all is clicked so that the actors, too, are taken from the result, as the
		// assertions below show.
		detail.checkBox("en_actors").requireNotSelected(); // the film has actors
		detail.checkBox("check_all").click();
		detail.button("okay").click();
		optionPane().okButton().click();
		assertEquals(films, column("SELECT id_film FROM films").size());
		assertTrue(column("SELECT resume FROM films WHERE id_film=2").get(0).startsWith("En route vers leur nouvelle maison"));
		assertEquals(Arrays.asList("Mari Natsuki", "Miyu Irino", "Rumi Hiiragi"), links("acteur", "2"));
		// Cinéfil gives one genre ("Une animation de ...") and the countries beside their flags
		assertEquals(Arrays.asList("Animation"), links("genre", "2"));
		assertEquals(Arrays.asList("Japon"), links("origine", "2"));
		assertEquals(Arrays.asList("Hayao Miyazaki"), links("realisateur", "2"));
	}

	@Test
	public void theDetailsTakeEveryCastingPageAndBearEmptyDates() throws Exception {
		search("Poulain").button("okay").click();
		JInternalFrameFixture list = window.internalFrame("liste_recherche_web");
		assertEquals(1, rows(list, "Allociné").size());
		list.table("liste").cell(row(0).column(1)).doubleClick();
		// the casting under its "Acteur(s)" header, on two pages of Allociné (the table is on the second tab)
		JInternalFrameFixture detail = window.internalFrame("nouveau_film");
		assertEquals(Arrays.asList("Audrey Tautou", "Mathieu Kassovitz", "Rufus", "Yolande Moreau"),
				column(robot.finder().findByName(detail.target(), "acteurs_rech", JTable.class, false), 0));
		detail.button("cancel").click();
		list.close();
		search("Nosferatu").button("okay").click();
		list = window.internalFrame("liste_recherche_web");
		assertEquals(Arrays.asList("Nosferatu (Nosferatu, eine Symphonie des Grauens)"), rows(list, "DVDFR"));
		list.table("liste").cell(row(0).column(1)).doubleClick();
		// DVDFR gives no production year and no release date
		detail = window.internalFrame("nouveau_film");
		// A missing production year shows as 0.
		detail.textBox("annee_rech").requireText("0");
		detail.textBox("duree_rech").requireText("94");
		detail.button("cancel").click();
		list.close();
		// Fails if building or painting these details threw on the event thread.
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void aSiteOutOfReachSaysSo() throws Exception {
		search("Mood").button("okay").click();
		JInternalFrameFixture list = window.internalFrame("liste_recherche_web");
		// The proxy port is pointed at a port that was just freed by closing a ServerSocket bound
		// to port 0, so requests through the proxy are refused. The old value is put back in
		// finally.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			// Switching site makes the new request, which fails and leaves the message as the only
			// row.
			assertEquals(Arrays.asList("Connexion au site impossible"), rows(list, "DVDFR"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		list.close();
	}

	/** The toolbar's web button, then the title asked. */
	private static JInternalFrameFixture search(String title) {
		// The button is found by its tooltip.
		toolbarButton("Rechercher un film sur le web").click();
		JInternalFrameFixture ask = window.internalFrame("nouvelle_recherche_web");
		ask.textBox("textfield").enterText(title);
		return ask;
	}

	/** The titles listed after "change site" to the given site. */
	private static List<String> rows(JInternalFrameFixture list, String site) {
		final JTable table = list.table("liste").target();
		// Keeping the current model lets the wait end only when changing site installs a new model
		// object.
		final TableModel before = table.getModel();
		select(list.comboBox("site").target(), site);
		list.button("change_site").click();
		waitFor("results from " + site, () -> table.getModel() != before);
		List<String> rows = new ArrayList<String>();
		for (String r : column(table, 1)) {
			// Titles are trimmed before comparison, so padding in the cells doesn't count.
			rows.add(r.trim());
		}
		// Fails at once if showing the results threw on the event thread.
		assertTrue(errors.toString(), errors.isEmpty());
		return rows;
	}

	/** The names linked to a film in one of its junction tables (acteur, genre, origine, realisateur). */
	private static List<String> links(String what, String film) throws Exception {
		// The table names are built from what: for genre this joins filmsgenres to genres on
		// id_genre. The query returns the film's names sorted by the first column, with the film
		// id bound as a parameter.
		return column("SELECT x." + what + " FROM films" + what + "s j JOIN " + what + "s x USING (id_" + what
				+ ") WHERE j.id_film=? ORDER BY 1", film);
	}
}
