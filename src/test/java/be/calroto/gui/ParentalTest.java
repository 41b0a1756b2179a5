/*
 * Drives the parental control through the running program: the login window's refusals, switching
 * the control on and off from the toolbar toggle, and adding a user in the options window who can
 * then log in. Before any test runs, the class creates the collection Privée, which the tests
 * expect to see only while the control is on. Each test turns the control off again at its end and
 * closes what it opened, so the two tests can run in either order.
 */
package be.calroto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;

import java.util.Arrays;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.fixture.JToggleButtonFixture;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 6 (jobs 19, 20, 22): the parental login, parental on and off, the user window.
 */
public class ParentalTest extends ProgramTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
		newCollection("Privée", "privee", true);
	}

	/**
	 * Finds the toggle button by its parent being a JToolBar, not by name; AssertJ fails the
	 * lookup if several toggle buttons match.
	 */
	static JToggleButtonFixture secure() {
		return window.toggleButton(new GenericTypeMatcher<JToggleButton>(JToggleButton.class) {
			protected boolean isMatching(JToggleButton b) {
				return b.getParent() instanceof JToolBar;
			}
		});
	}

	/** The collection names the open collections list shows, once it shows n rows. */
	static List<String> listed(int n) {
		return column(rows(window.internalFrame("liste_colections"), n), 1);
	}

	@Test
	public void loginRefusesEmptyAndWrongCredentialsThenShowsPrivateCollections() throws Exception {
		// Choosing Actif opens the login window; cancelling must put the menu back on Inactif,
		// which is polled with waitFor rather than asserted at once.
		window.menuItemWithPath("Films", "Contrôle parental", "Actif").click();
		window.internalFrame("login_window").button("cancel").click();
		waitFor("inactive again", () -> window.menuItemWithPath("Films", "Contrôle parental", "Inactif").target()
				.isSelected());
		secure().requireEnabled().requireNotSelected();

		secure().click();
		// With both fields empty, the message puts each missing mandatory field on its own line
		// after its header.
		login("", "");
		optionPane().requireErrorMessage().requireMessage(
				"Ces champs sont obligatoires :\n- Identifiant\n- Mot de passe").okButton().click();
		login("admin", "mauvais");
		optionPane().requireErrorMessage().requireMessage("Identifiant ou mot de passe incorrect.")
				.okButton().click();
		// After both refusals nothing has changed: the control is off, Privée is missing from the
		// combo and from the list, and the admin's last_connect is still NULL, so a failed login
		// records no connection.
		assertFalse(FilmzMain.isParentalActive());
		assertFalse(comboItems().contains("Privée"));
		assertEquals(Arrays.asList((String) null), column("SELECT last_connect FROM users WHERE login='admin'"));
		window.menuItemWithPath("Films", "Collections", "Liste des collections").click();
		assertEquals(Arrays.asList("Films"), listed(1));

		// The right credentials close the window, turn the control on, set the secure icon and
		// stamp last_connect; Privée then appears, so the list waits for 2 rows.
		login("admin", "admin").requireNotVisible();
		assertTrue(FilmzMain.isParentalActive());
		assertSame(Menus.SECURE_IMAGE, FilmzMain.statusBar.getIcon());
		assertEquals(1, column("SELECT login FROM users WHERE login='admin' AND last_connect IS NOT NULL").size());
		assertTrue(comboItems().contains("Privée"));
		assertTrue(listed(2).contains("Privée"));

		// A second click on the pressed toggle turns the control off without asking for
		// credentials.
		secure().click();
		assertFalse(FilmzMain.isParentalActive());
		assertNull(FilmzMain.statusBar.getIcon());
		assertFalse(comboItems().contains("Privée"));
		assertEquals(Arrays.asList("Films"), listed(1));
		window.internalFrame("liste_colections").close();
	}

	@Test
	public void userWindowRefusesBadInputThenSavesAUserWhoCanLogIn() throws Exception {
		window.menuItemWithPath("Films", "Options").click();
		JInternalFrameFixture options = window.internalFrame("options");
		// Tab index 1, the second tab, holds the users table and its add button.
		options.tabbedPane("tbd").selectTab(1);
		options.button("add_user").click();
		JInternalFrameFixture user = window.internalFrame("nouvel_utilisateur");
		user.textBox("login").enterText("marie");
		JTextComponentFixture mail = user.textBox("mail");
		// An invalid address followed by Tab leaves the focus in the mail field; it cannot leave
		// until the text is replaced.
		mail.enterText("pas-une-adresse").pressAndReleaseKeys(java.awt.event.KeyEvent.VK_TAB);
		mail.requireFocused();
		mail.deleteText().enterText("marie@example.org");
		user.textBox("passe").enterText("secret");
		// The confirmation differs from the password in its last letter: saving is refused with
		// the mismatch listed as a mandatory field, and no row is written.
		user.textBox("passe_confirm").enterText("secreX");
		user.checkBox("auth").check();
		user.button("okay").click();
		optionPane().requireErrorMessage().requireMessage(
				"Ces champs sont obligatoires :\n- Confirmation identique au mot de passe").okButton().click();
		assertTrue(column("SELECT login FROM users WHERE login='marie'").isEmpty());

		type(user, "passe_confirm", "secret");
		user.button("okay").click();
		optionPane().requireInformationMessage().okButton().click();
		user.requireNotVisible();
		// The query matches only if the password is stored as its SHA2 256 hash and the ticked box
		// saved auth=1.
		assertEquals(Arrays.asList("marie@example.org"),
				column("SELECT mail FROM users WHERE login='marie' AND password=SHA2('secret', 256) AND auth=1"));
		assertTrue(column(options.table("users").target(), 0).contains("marie"));
		options.button("cancel").click();

		// The new user's credentials work at the login window opened by the toggle.
		secure().click();
		login("marie", "secret").requireNotVisible();
		assertTrue(FilmzMain.isParentalActive());
		secure().click();
		assertFalse(FilmzMain.isParentalActive());
	}
}
