package be.calroto;

import static org.junit.Assert.assertEquals;

import be.calroto.commons.gui.MainGui;
import be.calroto.films.Collection;
import be.calroto.gui.FilmzMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.KeyPressInfo;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.TypeMatcher;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.driver.AbstractButtonDriver;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.timing.Pause;
import org.assertj.swing.timing.Condition;
import org.junit.AfterClass;

/**
 * Base of the tests that drive the real program: a fresh database loaded from the schema, the
 * settings written from config-orig.xml, and FilmzMain.main started as a user starts it.
 * Each test class runs in a JVM of its own (see pom.xml), so the program starts once a class.
 */
public abstract class ProgramTestCase {
	public static final String URL = "jdbc:mysql://localhost:3306/";
	public static final Path CONFIG = Paths.get(".config/filmz-config.xml");
	/** The database the tests use (-Dfilmz.db=name runs them on another one). */
	public static final String DB = System.getProperty("filmz.db", "filmz");

	protected static Robot robot;
	protected static FrameFixture window;
	/** Exceptions on the event thread, once catchErrors() ran. */
	protected static final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
	private static Process sites;

	/** Drops the base of that name and loads the schema into a new one. */
	public static void resetDatabase(String db) throws Exception {
		// schema.sql is sent as one string of several statements, which needs the
		// allowMultiQueries connection of connect().
		execute("DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db + " CHARACTER SET utf8mb4", "USE " + db,
				new String(Files.readAllBytes(Paths.get("src/main/resources/be/calroto/conf/schema.sql")),
						StandardCharsets.UTF_8));
	}

	/** A connection to the server (no base chosen, several statements a call). */
	public static Connection connect() throws Exception {
		return DriverManager.getConnection(URL + "?allowMultiQueries=true", "filmz", "filmz");
	}

	/** Runs the statements in turn on one connection ("USE base" first to work in a base). */
	public static void execute(String... sql) throws Exception {
		// One connection and one statement for all, so a "USE base" holds for the statements after
		// it.
		try (Connection c = connect(); Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/** Writes .config/filmz-config.xml from the shipped config-orig.xml. */
	public static void writeConfig() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/resources/be/calroto/conf/config-orig.xml")),
				StandardCharsets.UTF_8);
		// Only the exact text <sql_db>filmz</sql_db> is replaced; any other form is written
		// unchanged.
		Files.write(CONFIG, xml.replace("<sql_db>filmz</sql_db>", "<sql_db>" + DB + "</sql_db>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the program on a fresh database and waits for its main window. */
	public static void startProgram() throws Exception {
		// The base and the settings must be ready before main reads them.
		resetDatabase(DB);
		writeConfig();
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		robot.settings().delayBetweenEvents(20);
		// Waits until main returns, or 60 s at most, so a main held by a dialog does not stop the
		// test.
		runMain().join(60000);
		window = new FrameFixture(robot, FilmzMain.main);
	}

	/** Runs FilmzMain.main in a thread of its own (it blocks while a dialog is open). */
	public static Thread runMain() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				FilmzMain.main(new String[0]);
			}
		});
		t.start();
		return t;
	}

	/** The option pane showing now. */
	public static JOptionPaneFixture optionPane() {
		return new Pane(JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot).target());
	}

	/**
	 * An option pane whose buttons are clicked again while their dialog still shows (10 s at most):
	 * under Xvfb a click on a dialog that has just opened is now and then lost, several times on a
	 * busy machine. After five seconds of lost clicks the button is pressed through doClick.
	 */
	private static class Pane extends JOptionPaneFixture {
		Pane(JOptionPane pane) {
			super(robot, pane);
		}

		private static JButtonFixture sure(JButtonFixture button) {
			button.replaceDriverWith(new AbstractButtonDriver(robot) {
				public void click(Component c) {
					super.click(c);
					// At most 20 half-second pauses (10 s): while the dialog shows, tries 0 to 9
					// click again through the robot, tries 10 to 19 call doClick on the event
					// thread.
					for (int i = 0; i < 20 && GuiActionRunner.execute(() -> c.isShowing()); i++) {
						Pause.pause(500);
						// Checked again after the pause, so a click that did work is not repeated.
						if (GuiActionRunner.execute(() -> c.isShowing())) {
							if (i < 10) {
								super.click(c);
							} else {
								GuiActionRunner.execute(() -> ((JButton) c).doClick());
							}
						}
					}
				}
			});
			return button;
		}

		public JButtonFixture okButton() {
			return sure(super.okButton());
		}

		public JButtonFixture yesButton() {
			return sure(super.yesButton());
		}

		public JButtonFixture noButton() {
			return sure(super.noButton());
		}

		public JButtonFixture cancelButton() {
			return sure(super.cancelButton());
		}
	}

	/** The option pane of that message type (JOptionPane.ERROR_MESSAGE...) showing now. */
	public static JOptionPaneFixture optionPane(final int messageType) {
		return new Pane(JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<JOptionPane>(JOptionPane.class) {
			protected boolean isMatching(JOptionPane p) {
				return p.getMessageType() == messageType;
			}
		}).withTimeout(20000).using(robot).target());
	}

	/** Waits until no option pane shows. */
	public static void waitForNoOptionPane() {
		// The second argument keeps only panes that are showing, so hidden ones left by closed
		// dialogs are not counted.
		waitFor("the message closed", () -> robot.finder().findAll(new TypeMatcher(JOptionPane.class, true)).isEmpty());
	}

	/** Waits until the condition holds (20 s at most). */
	public static void waitFor(String description, final java.util.function.BooleanSupplier test) {
		Pause.pause(new Condition(description) {
			public boolean test() {
				return test.getAsBoolean();
			}
		}, 20000);
	}

	/** The first column of each row of a query, as text. */
	public static List<String> column(String sql, Object... args) throws Exception {
		// Connects to the test base DB itself, unlike connect().
		try (Connection c = DriverManager.getConnection(URL + DB, "filmz", "filmz");
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			List<String> list = new ArrayList<String>();
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		}
	}

	/** Keeps the exceptions of the event thread (and of the other threads) in errors, and prints them. */
	public static void catchErrors() {
		// Set for every thread, so exceptions on the event thread also reach errors.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			errors.add(e);
			e.printStackTrace();
		});
	}

	/** Starts the stand-in film sites (stubs/FilmSitesStub.java) as the HTTP proxy of the program. */
	public static void startSites() throws Exception {
		String port;
		// Port 0 lets the system choose a free port; the socket is closed so the stub can bind
		// that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort();
		}
		sites = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FilmSitesStub.java", port)
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(sites.getInputStream()));
		// Blocks until the stub prints its "FilmSitesStub:" line, so it listens before the proxy
		// properties point at it; the lines before it are dropped.
		for (String line = out.readLine(); !line.startsWith("FilmSitesStub:"); line = out.readLine()) {
		}
		// The rest of its output is copied on a daemon thread, so the stub never stalls on a full
		// pipe and the JVM can still exit.
		Thread log = new Thread(() -> out.lines().forEach(System.out::println));
		log.setDaemon(true);
		log.start();
		// These properties hold for the whole JVM, so the program's HTTP requests go through the
		// stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	/** Stops the stand-in film sites, if the class started them. */
	@AfterClass
	public static void stopSites() {
		if (sites != null) {
			sites.destroy();
		}
	}

	/** Disposes of the internal frames whose name does not start with kept. */
	public static void closeFrames(String kept) {
		GuiActionRunner.execute(() -> {
			for (JInternalFrame f : MainGui.desktop.getAllFrames()) {
				if (!f.getName().startsWith(kept)) {
					f.dispose();
				}
			}
		});
	}

	/** Presses Ctrl and the key on the main window. */
	public static void ctrl(int key) {
		window.pressAndReleaseKey(KeyPressInfo.keyCode(key).modifiers(InputEvent.CTRL_MASK));
	}

	/** The toolbar button of that tooltip. */
	public static JButtonFixture toolbarButton(String tooltip) {
		return window.button(new GenericTypeMatcher<JButton>(JButton.class) {
			protected boolean isMatching(JButton b) {
				return tooltip.equals(b.getToolTipText());
			}
		});
	}

	/** The toolbar's collection combo. */
	public static JComboBox<?> collections() {
		return window.comboBox(new GenericTypeMatcher<JComboBox>(JComboBox.class) {
			protected boolean isMatching(JComboBox c) {
				return c.getParent() instanceof JToolBar;
			}
		}).target();
	}

	/** The names in the toolbar's collection combo. */
	public static List<String> comboItems() {
		JComboBox<?> box = collections();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) {
			items.add(String.valueOf(box.getItemAt(i)));
		}
		return items;
	}

	/** Selects an item of a combo on the event thread. */
	public static void select(JComboBox<?> box, Object item) {
		GuiActionRunner.execute(() -> box.setSelectedItem(item));
	}

	/** Saves a new collection through its own code. */
	public static void newCollection(String nom, String table, boolean prive) {
		Collection c = new Collection();
		c.setNom(nom);
		c.setTable(table);
		c.setPrive(prive);
		assertEquals(1, c.enregistrer(true));
	}

	/** Types into a field (clicked first: after a dialog the frame has no focus owner). */
	public static void type(JInternalFrameFixture f, String name, String text) {
		JTextComponentFixture t = f.textBox(name);
		t.click();
		t.deleteText().enterText(text);
	}

	/** Types a number into the text field of a JSpinField, then Enter. */
	public static void spin(JInternalFrameFixture f, String name, int value) {
		// The finder expects exactly one JTextField inside the named component.
		JTextField t = robot.finder().find((Container) robot.finder().findByName(f.target(), name),
				new GenericTypeMatcher<JTextField>(JTextField.class) {
					protected boolean isMatching(JTextField c) {
						return true;
					}
				});
		// The newline commits the typed value.
		new JTextComponentFixture(robot, t).deleteText().enterText(value + "\n");
	}

	/** Types the credentials in the login window and clicks Connexion. */
	public static JInternalFrameFixture login(String login, String passe) {
		JInternalFrameFixture w = window.internalFrame("login_window");
		// An empty login leaves both fields as they are and only clicks connect.
		if (!login.isEmpty()) {
			type(w, "login", login);
			type(w, "passe", passe);
		}
		w.button("connect").click();
		return w;
	}

	/**
	 * Right-clicks a row and clicks the popup entries of the path (the tables hold their hidden
	 * popups as children, which AssertJ's popup lookup can't tell apart).
	 */
	public static void popup(JTableFixture table, int row, String... path) {
		table.cell(TableCell.row(row).column(1)).rightClick();
		for (final String text : path) {
			final GenericTypeMatcher<JMenuItem> item = new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
				protected boolean isMatching(JMenuItem m) {
					// The visible-parent test keeps the items of the popup that is open.
					return text.equals(m.getText()) && m.getParent().isVisible();
				}
			};
			// Each level is waited for, since a submenu opens only after the previous click.
			waitFor(text + " shown", () -> !robot.finder().findAll(item).isEmpty());
			robot.click(robot.finder().find(item));
		}
	}

	/** The list table ("liste") of a window, once it shows that many rows. */
	public static JTable rows(JInternalFrameFixture f, final int count) {
		// The false argument finds the table even when it is not showing.
		final JTable t = robot.finder().findByName(f.target(), "liste", JTable.class, false);
		waitFor(count + " rows in " + f.target().getName(), () -> t.getRowCount() == count);
		return t;
	}

	/** The texts of a column of a table, once the event queue is idle. */
	public static List<String> column(JTable t, int c) {
		// Waits so pending updates on the event thread reach the table before it is read.
		robot.waitForIdle();
		List<String> l = new ArrayList<String>();
		for (int r = 0; r < t.getRowCount(); r++) {
			l.add(String.valueOf(t.getValueAt(r, c)));
		}
		return l;
	}
}
