/*
 * Opens each window of the program the way a user would and scans every text it shows for an
 * unresolved message key, such as !about.title!. All failures are collected, so one run reports
 * every window. The table of windows is walked in order. For each row, the internal frames are
 * closed except the one that row opens from, its Step runs if it has one, and the test waits for
 * the window by name prefix or frame title, then reads its texts on the event thread. Rows depend
 * on earlier rows, because a window opens from the one the previous rows left showing.
 * Event-thread exceptions gathered in errors are reported per window and cleared.
 */
package be.calroto.gui;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.Assert.assertEquals;

import be.calroto.ProgramTestCase;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.MySqlGui;

import com.jeta.forms.components.border.TitledBorderLabel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 3: every window opens once, the way a user opens it, with every component its code looks
 * up (no exception on the event thread) and no "!key!" text.
 */
public class WindowsTest extends ProgramTestCase {

	/**
	 * A user action that may throw checked exceptions, which Runnable's run cannot.
	 */
	interface Step {
		void run() throws Exception;
	}

	@BeforeClass
	public static void start() throws Exception {
		// Installed first, so exceptions thrown while the program starts are caught too.
		catchErrors();
		startSites();
		startProgram();
	}

	@Test
	public void everyWindowOpensWithItsTexts() throws Exception {
		// the window (internal frame name, or frame title), the window it opens from (the others are
		// closed first; null: all), and how a user opens it
		Object[][] windows = {
				{ "FilmZ By Moviefan", "liste_films", null },
				{ "liste_films", null, toolbar("Afficher les films de la collection courante") },
				{ "nouveau_film", null, keys(KeyEvent.VK_N) },
				{ "film_", "liste_films", (Step) () -> {
					// Checked before the double-click, because opening the film window is what
					// offers to create the missing folder; No declines it.
					boolean noCovers = !Files.isDirectory(Paths.get("covers"));
					table("liste_films").cell(row(0).column(1)).doubleClick();
					if (noCovers) { // the covers folder of the seed preferences is offered for creation
						optionPane().noButton().click();
					}
				} },
				{ "liste_realisateurs_", "film_", button("film_", "sel_realisateur") },
				{ "liste_genres_", "film_", button("film_", "sel_genre") },
				{ "liste_origines_", "film_", button("film_", "sel_origine") },
				{ "liste_acteurs_", "film_", button("film_", "acteurs") },
				{ "liste_colections", null, menu("Films", "Collections", "Liste des collections") },
				{ "modification_collection_", "liste_colections", (Step) () -> table("liste_colections").cell(row(0).column(1)).doubleClick() },
				{ "nouvelle_collection", "liste_colections", menu("Films", "Collections", "Nouvelle collection") },
				{ "liste_acteurs", null, menu("Films", "Acteurs", "Liste des acteurs") },
				{ "modifie_acteur_", "liste_acteurs", popup("liste_acteurs") },
				{ "nouvel_acteur", "liste_acteurs", menu("Films", "Acteurs", "Nouvel acteur") },
				{ "liste_realisateurs", null, menu("Films", "Réalisateurs", "Liste des réalisateurs") },
				{ "modifie_realisateur_", "liste_realisateurs", popup("liste_realisateurs") },
				{ "nouveau_realisateur", "liste_realisateurs", menu("Films", "Réalisateurs", "Nouveau réalisateur") },
				{ "liste_origines", null, menu("Films", "Origines", "Liste des origines") },
				{ "modifie_origine_", "liste_origines", popup("liste_origines") },
				{ "nouvelle_origine", "liste_origines", menu("Films", "Origines", "Nouvelle origine") },
				{ "liste_genres", null, menu("Films", "Genres", "Liste des genres") },
				{ "modifie_genre_", "liste_genres", popup("liste_genres") },
				{ "nouveau_genre", "liste_genres", menu("Films", "Genres", "Nouveau genre") },
				{ "options", null, keys(KeyEvent.VK_T) },
				{ "options", "options", (Step) () -> frame("options").tabbedPane("tbd").selectTab(1) },
				{ "nouvel_utilisateur", "options", button("options", "add_user") },
				{ "login_window", null, menu("Films", "Contrôle parental", "Actif") },
				{ "preferences", null, keys(KeyEvent.VK_E) },
				{ "cryptowindow", "preferences", button("preferences", "simple_crypto_gui") },
				{ "impressions", null, keys(KeyEvent.VK_P) },
				{ "statistics", null, toolbar("Statistiques de la collection") },
				{ "recherche_avancee", null, keys(KeyEvent.VK_F) },
				{ "aide", null, (Step) () -> window.pressAndReleaseKeys(KeyEvent.VK_F1) },
				{ "about", null, menu("Aide", "À propos de FilmZ") },
				{ "nouvelle_recherche_web", null, toolbar("Rechercher un film sur le web") },
				{ "liste_recherche_web", "nouvelle_recherche_web", (Step) () -> {
					frame("nouvelle_recherche_web").textBox("textfield").enterText("Chihiro");
					frame("nouvelle_recherche_web").button("okay").click();
				} },
				{ "nouveau_film", "liste_recherche_web", (Step) () -> {
					// A row count alone is not enough: the first cell of row 0 must also be
					// non-empty before that row is double-clicked.
					waitFor("the results", () -> table("liste_recherche_web").target().getRowCount() > 0
							&& !"".equals(table("liste_recherche_web").target().getValueAt(0, 0)));
					table("liste_recherche_web").cell(row(0).column(1)).doubleClick();
				} },
				{ "nouveau_film", "nouveau_film", (Step) () -> frame("nouveau_film").tabbedPane("tabbedPane").selectTab(1) },
				{ "Bases de données", null, (Step) () -> GuiActionRunner.execute(() -> {
					String args = "?scrollTolerantForwardOnly=true";
					new MySqlGui(new JTextField(), new String[] { "localhost", "3306", "filmz", "filmz",
							"com.mysql.cj.jdbc.Driver", "mysql", "jdbc:mysql://localhost:3306/" + args, args });
				}) },
		};
		List<String> problems = new ArrayList<String>();
		for (Object[] w : windows) {
			final String name = (String) w[0];
			try {
				// A null opener becomes "\0", which the table's note says closes all frames.
				closeFrames(w[1] == null ? "\0" : (String) w[1]);
				if (w[2] != null) {
					((Step) w[2]).run();
				}
				waitFor(name + " shown", () -> find(name) != null);
				// Waiting for idle lets pending events settle before the texts are read.
				robot.waitForIdle();
				final List<String> bad = new ArrayList<String>();
				// The components are read on the event thread, since Swing components are not
				// meant to be read from other threads.
				GuiActionRunner.execute(() -> texts(find(name), bad));
				if (!bad.isEmpty()) {
					problems.add(name + " shows " + bad);
				}
			} catch (Throwable e) {
				// Throwable is caught, so a failed lookup or assertion for one window doesn't stop
				// the check of the others.
				problems.add(name + ": " + e);
			}
			if (!errors.isEmpty()) {
				problems.add(name + " threw " + errors);
				errors.clear();
			}
		}
		// Comparing with "" puts every problem, one per line, into the failure message.
		assertEquals("", String.join("\n", problems));
	}

	/** The showing internal frame whose name starts with the given name, or the frame so titled. */
	private static Container find(String name) {
		// Internal frames match by prefix, so a name carrying an id, such as film_2, matches
		// film_. Frames must match the whole title. Windows that aren't showing are skipped.
		for (JInternalFrame f : MainGui.desktop.getAllFrames()) {
			if (f.getName().startsWith(name) && f.isShowing()) {
				return f;
			}
		}
		for (Frame f : Frame.getFrames()) {
			if (name.equals(f.getTitle()) && f.isShowing()) {
				return f;
			}
		}
		return null;
	}

	/** Adds to bad each text of c and of its children that shows a key in place of its text. */
	private static void texts(Component c, List<String> bad) {
		List<String> t = new ArrayList<String>();
		if (c instanceof JLabel) t.add(((JLabel) c).getText());
		if (c instanceof AbstractButton) t.add(((AbstractButton) c).getText());
		if (c instanceof TitledSeparator) t.add(((TitledSeparator) c).getText());
		if (c instanceof TitledBorderLabel) t.add(((TitledBorderLabel) c).getText());
		// Every JComponent's tooltip is checked too; a null tooltip is dropped by the test below.
		if (c instanceof JComponent) t.add(((JComponent) c).getToolTipText());
		if (c instanceof JInternalFrame) t.add(((JInternalFrame) c).getTitle());
		if (c instanceof Frame) t.add(((Frame) c).getTitle());
		if (c instanceof JComboBox) {
			for (int i = 0; i < ((JComboBox<?>) c).getItemCount(); i++) t.add(String.valueOf(((JComboBox<?>) c).getItemAt(i)));
		}
		if (c instanceof JTabbedPane) {
			for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) t.add(((JTabbedPane) c).getTitleAt(i));
		}
		for (String s : t) {
			// (?s) lets the dot cross line breaks. A key is an exclamation mark, a lowercase
			// letter, then word characters, dots or hyphens, then another exclamation mark:
			// "!about.title!" matches, "Attention !" does not.
			if (s != null && s.matches("(?s).*![a-z][\\w.-]*!.*")) bad.add(s);
		}
		// A menu's items are not among its child components, so they are walked separately.
		if (c instanceof JMenu) {
			for (Component m : ((JMenu) c).getMenuComponents()) texts(m, bad);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) texts(child, bad);
		}
	}

	private static JInternalFrameFixture frame(String name) {
		// Wraps the frame found by prefix, where AssertJ's own lookup would need the exact name.
		return new JInternalFrameFixture(robot, (JInternalFrame) find(name));
	}

	private static JTableFixture table(String frame) {
		// The table of each list window is named liste.
		return frame(frame).table("liste");
	}

	private static Step keys(int key) {
		return () -> ctrl(key);
	}

	private static Step menu(String... path) {
		return () -> window.menuItemWithPath(path).click();
	}

	private static Step button(String frame, String button) {
		return () -> frame(frame).button(button).click();
	}

	/** Right-click on the first row of a list, then Modifier. */
	private static Step popup(String frame) {
		return () -> {
			// The right-click needs a row, so the test first waits for the list to fill.
			waitFor(frame + " filled", () -> table(frame).target().getRowCount() > 0);
			popup(table(frame), 0, "Modifier");
		};
	}

	private static Step toolbar(String tooltip) {
		return () -> toolbarButton(tooltip).click();
	}
}
