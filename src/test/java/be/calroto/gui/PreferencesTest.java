/*
 * Tests the preferences window opened with Ctrl+E: saving passwords in each of the two encryption
 * modes and reading them back from the CONFIG file, OK switching the program to another database,
 * saving a provider name twice, and the encrypt/decrypt window. Each test opens the window through
 * preferences() and closes it, because the next one expects to open it afresh.
 * okReconnectsToTheOtherBase builds the database OTHER and leaves the file naming it. The class
 * teardown calls writeConfig and then drops OTHER.
 */
package be.calroto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;

import java.awt.event.KeyEvent;
import java.nio.file.Files;

import javax.swing.JInternalFrame;

import org.assertj.swing.fixture.JInternalFrameFixture;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: the preferences (Ctrl+E), the two ways of storing passwords, OK reconnecting to another
 * base, and the simple encryption window.
 */
public class PreferencesTest extends ProgramTestCase {
	/**
	 * Derived from DB, so a DB of filmz gives filmz_other.
	 */
	static final String OTHER = DB + "_other";

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	@AfterClass
	public static void dropOther() throws Exception {
		writeConfig();
		execute("DROP DATABASE IF EXISTS " + OTHER);
	}

	static JInternalFrameFixture preferences() {
		// The fixture is looked up by the frame's name after the shortcut.
		ctrl(KeyEvent.VK_E);
		return window.internalFrame("preferences");
	}

	@Test
	public void passwordsSavedInEachModeLoadBack() throws Exception {
		// Each row holds the radio button's name, the value expected in the cryptomode element,
		// and an application password that must never appear in clear in the file.
		String[][] modes = { { "simple_crypt", "simple", "Simple42" }, { "bouncy_crypt", "bouncy", "Pgp42x" } };
		for (String[] mode : modes) {
			JInternalFrameFixture prefs = preferences();
			prefs.radioButton(mode[0]).click();
			prefs.textBox("base_passe").deleteText().enterText("filmz");
			prefs.textBox("appli_passe").deleteText().enterText(mode[2]);
			prefs.button("appliquer").click();
			optionPane().requireTitle("Configuration enregistrée").okButton().click();
			// The dialog must be gone before the window's own annuler button is clicked.
			waitForNoOptionPane();
			prefs.button("annuler").click();
			final JInternalFrame shown = prefs.target();
			// The window is reopened just below, so the test waits for it to close first and the
			// lookup by name cannot match the old frame.
			waitFor("the preferences closed", () -> !shown.isShowing());

			// The file names the mode but holds neither password in clear: the database password
			// is checked as a whole element value, the application password anywhere.
			String xml = new String(Files.readAllBytes(CONFIG), "UTF-8");
			assertTrue(xml.contains("<cryptomode>" + mode[1] + "</cryptomode>"));
			assertFalse(xml.contains("<sql_password>filmz<"));
			assertFalse(xml.contains(mode[2]));
			// the window opened again shows what was read back from the file
			prefs = preferences();
			// The reopened window must show the mode and both passwords as decrypted from the
			// file.
			prefs.radioButton(mode[0]).requireSelected();
			assertEquals("filmz", prefs.textBox("base_passe").text());
			assertEquals(mode[2], prefs.textBox("appli_passe").text());
			prefs.button("annuler").click();
		}
	}

	@Test
	public void okReconnectsToTheOtherBase() throws Exception {
		// Film 3 is renamed. Foreign-key checks are off for that session so that the collection's
		// id can change to 2 under the rows that point to it. default_collection follows the new
		// id.
		resetDatabase(OTHER);
		// another film, and a default collection of another id and name
		execute("USE " + OTHER, "UPDATE films SET titre='Brazil' WHERE id_film=3; SET FOREIGN_KEY_CHECKS=0; "
				+ "UPDATE collections SET id_collection=2, nom='Autres'; UPDATE preferences SET default_collection=2");
		// a base that doesn't exist: the error is told
		JInternalFrameFixture prefs = preferences();
		// A base that doesn't exist: saving is confirmed twice, and only then does the connection
		// fail with an Erreur dialog. The next attempt must still work.
		prefs.textBox("base").deleteText().enterText(DB + "_none");
		prefs.button("okay").click();
		optionPane().requireTitle("Configuration modifiée").yesButton().click();
		optionPane().requireTitle("Configuration enregistrée").okButton().click();
		optionPane().requireTitle("Erreur").okButton().click();
		waitForNoOptionPane();

		prefs = preferences();
		prefs.textBox("base").deleteText().enterText(OTHER);
		prefs.button("okay").click();
		optionPane().requireTitle("Configuration modifiée").yesButton().click();
		optionPane().requireTitle("Configuration enregistrée").okButton().click();

		// Success shows in the film list's title naming the other default collection. Its 3 rows
		// then include the renamed film, and both the combo and the file's sql_db element follow.
		waitFor("the other base's list", () -> window.internalFrame("liste_films").target().getTitle().contains("Autres"));
		assertTrue(column(rows(window.internalFrame("liste_films"), 3), 1).contains("Brazil"));
		assertEquals("Autres", collections().getItemAt(1));
		assertTrue(new String(Files.readAllBytes(CONFIG), "UTF-8").contains("<sql_db>" + OTHER + "</sql_db>"));
	}

	@Test
	public void providerRenamedIsSavedAgain() throws Exception {
		JInternalFrameFixture prefs = preferences();
		// The second save must overwrite the first, so the file ends up with the second name.
		for (String name : new String[] { "mariadb", "mysql" }) {
			// clicked first: the field lost the focus to the message of the first save
			prefs.textBox("base_nom").click().deleteText().enterText(name);
			prefs.button("appliquer").click();
			optionPane().requireTitle("Configuration enregistrée").okButton().click();
			waitForNoOptionPane();
		}
		assertTrue(new String(Files.readAllBytes(CONFIG), "UTF-8").contains("name=\"mysql\""));
		prefs.button("annuler").click();
	}

	@Test
	public void cryptoWindowEncodesAndDecodes() {
		JInternalFrameFixture prefs = preferences();
		prefs.button("simple_crypto_gui").click();
		JInternalFrameFixture crypto = window.internalFrame("cryptowindow");
		crypto.textBox("param").enterText("filmz");
		crypto.button("okay").click();
		crypto.textBox("result").requireText("xrUHZ");
		crypto.radioButton("decrypt").click();
		crypto.textBox("param").deleteText().enterText("xrUHZ");
		crypto.button("okay").click();
		crypto.textBox("result").requireText("filmz");
		// two characters only
		crypto.radioButton("crypt").click();
		crypto.textBox("param").deleteText().enterText("ab");
		crypto.button("okay").click();
		String two = crypto.textBox("result").text();
		// For the two-character input only the length and the round trip are checked, not the
		// encrypted value.
		assertEquals(2, two.length());
		crypto.radioButton("decrypt").click();
		crypto.textBox("param").deleteText().enterText(two);
		crypto.button("okay").click();
		crypto.textBox("result").requireText("ab");
		crypto.button("annuler").click();
		prefs.button("annuler").click();
	}
}
