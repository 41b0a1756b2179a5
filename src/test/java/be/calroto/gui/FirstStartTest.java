package be.calroto.gui;

import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;

import java.awt.EventQueue;
import java.nio.file.Files;

import javax.swing.JInternalFrame;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.junit.Test;

/**
 * Job 2: a first start with no settings file writes it from config-orig.xml, then opens the
 * preferences.
 */
public class FirstStartTest extends ProgramTestCase {

	@Test
	public void firstStartWritesTheSettingsThenOpensPreferences() throws Exception {
		// A fresh database and no settings file put the program on its first-start path.
		resetDatabase(DB);
		Files.deleteIfExists(CONFIG);
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		// on the event thread: a message shown from another thread and closed before that thread
		// waits on it leaves the thread waiting for ever
		EventQueue.invokeLater(() -> FilmzMain.main(new String[0]));
		// Accepting the first message writes the settings file, and the second message confirms
		// it.
		optionPane().requireTitle("Configuration absente").yesButton().click();
		optionPane().requireTitle("Configuration créée").okButton().click();
		final GenericTypeMatcher<JInternalFrame> preferences = new GenericTypeMatcher<JInternalFrame>(JInternalFrame.class) {
			protected boolean isMatching(JInternalFrame f) {
				return "preferences".equals(f.getName());
			}
		};
		// The preferences frame appears only after both messages are closed.
		waitFor("the preferences shown", () -> !robot.finder().findAll(preferences).isEmpty());
		String written = new String(Files.readAllBytes(CONFIG), "UTF-8");
		assertTrue(written.contains("<sql_db>filmz</sql_db>"));
		assertTrue(written.contains("name=\"mysql\""));
		// no encryption is ticked yet: the passwords are saved with the simple one
		JInternalFrameFixture prefs = new JInternalFrameFixture(robot, "preferences");
		prefs.textBox("serveur").enterText("localhost");
		// The database name is the test's own, so the saved settings point the program at it.
		prefs.textBox("base").enterText(DB);
		prefs.textBox("base_user").enterText("filmz");
		prefs.textBox("base_passe").enterText("filmz");
		prefs.button("appliquer").click();
		optionPane().requireTitle("Configuration enregistrée").okButton().click();
		written = new String(Files.readAllBytes(CONFIG), "UTF-8");
		assertTrue(written.contains("<sql_password>xrUHZ</sql_password>"));
	}
}
