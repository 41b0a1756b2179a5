package be.calroto.gui;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;
import be.calroto.commons.gui.MainGui;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JTable;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 4, 17, 23, 25 and 26: window menu, advanced search, statistics, help and about.
 */
public class OtherWindowsTest extends ProgramTestCase {

	@BeforeClass
	public static void start() throws Exception {
		// The covers folder of the seed preferences (else the film window offers to create it)
		Files.createDirectories(Paths.get("covers"));
		startProgram();
		// Two films (Amélie, Chihiro) and three actors (Tautou, Kassovitz, Hiiragi)
		execute("USE " + DB, "DELETE FROM films WHERE id_film=3", "DELETE FROM filmsacteurs WHERE id_acteur>3",
				"DELETE FROM acteurs WHERE id_acteur>3");
	}

	@Test
	public void statisticsShowsTheCounts() throws Exception {
		window.menuItemWithPath("Films", "Statistiques").click();
		JInternalFrameFixture stats = window.internalFrame("statistics");
		// After the deletes, 2 films and 3 actors remain. The other counts are read from the
		// database.
		stats.label("films").requireText("2");
		stats.label("actors").requireText("3");
		stats.label("directors").requireText(column("SELECT count(*) FROM realisateurs").get(0));
		stats.label("types").requireText(column("SELECT count(*) FROM genres").get(0));
		stats.label("origins").requireText(column("SELECT count(*) FROM origines").get(0));
		stats.close();
	}

	@Test
	public void advancedSearchFindsByActorAndYearThenOpensTheFilm() {
		window.menuItemWithPath("Films", "Films", "Recherche avancée").click();
		JInternalFrameFixture search = window.internalFrame("recherche_avancee");
		search.textBox("acteur").enterText("Tautou");
		search.button("search_button").click();
		// looked up once filled: Abeille reports a zero-height table as not showing
		final JTable table = search.table("liste").target();
		assertEquals(1, table.getRowCount());
		assertEquals("1", table.getValueAt(0, 0).toString());

		// typed: the film list's right-click menu makes AssertJ's pop-up lookup ambiguous
		search.comboBox("genre").pressAndReleaseKeys(KeyEvent.VK_H).requireSelection("Horreur");
		search.button("search_button").click();
		// No film has both Tautou and the genre Horreur.
		assertEquals(0, table.getRowCount());

		// Reset clears the actor and the genre, so the year 2001 alone finds both films.
		search.button("reinit_button").click();
		spin(search, "annee", 2001);
		search.button("search_button").click();
		assertEquals(2, table.getRowCount());

		search.textBox("acteur").enterText("Tautou");
		search.button("search_button").click();
		assertEquals(1, table.getRowCount());
		search.table("liste").cell(row(0).column(1)).doubleClick();
		// A double-click on the row opens that film's window.
		window.internalFrame("film_1").requireVisible();
	}

	@Test
	public void helpAboutAndTheWindowMenuShowTheirContent() throws Exception {
		// Only the film list left (a film window stays above it, in the modal layer)
		closeFrames("liste_films");
		window.menuItemWithPath("Aide", "À propos de FilmZ").click();
		JInternalFrameFixture about = window.internalFrame("about");
		about.label("title").requireText("FilmZ v1.0");
		about.label("license").requireText("Copyright (C) 2026 Moviefan - Licence GNU GPL");
		about.label("url").requireText("http://localhost/filmz");
		assertNotNull(about.label("image").target().getIcon());
		about.close();

		window.pressAndReleaseKeys(KeyEvent.VK_F1);
		final JInternalFrame help = window.internalFrame("aide").target();
		final JEditorPane page = robot.finder().findByType(help, JEditorPane.class);
		// The document is read on the event thread.
		String text = GuiActionRunner.execute(() -> page.getDocument().getText(0, page.getDocument().getLength()));
		assertTrue(text, text.contains("Aide de FilmZ") && text.contains("Recherche avancée"));

		// The film list, behind the help, brought to the front by the window menu
		final JInternalFrame list = window.internalFrame("liste_films").target();
		// The help, opened last, is the selected frame.
		assertTrue(help.isSelected());
		// its items are built when it opens
		window.menuItemWithPath("Fenêtres").click();
		window.menuItemWithPath("Fenêtres", list.getTitle()).click();
		robot.waitForIdle();
		assertTrue(list.isSelected());
		// On the desktop, a lower z-order index is nearer the front, so the list now lies above
		// the help.
		assertTrue(GuiActionRunner.execute(() -> MainGui.desktop.getComponentZOrder(list) < MainGui.desktop
				.getComponentZOrder(help)));
	}
}
