package be.calroto;

import be.calroto.gui.FilmzMain;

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

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Pause;
import org.assertj.swing.timing.Condition;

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

	/** Drops the database and loads the schema into a new one. */
	public static void resetDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection(URL + "?allowMultiQueries=true", "filmz", "filmz");
				Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB);
			st.execute("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");
			st.execute("USE " + DB);
			st.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/be/calroto/conf/schema.sql")),
					StandardCharsets.UTF_8));
		}
	}

	/** Writes .config/filmz-config.xml from the shipped config-orig.xml. */
	public static void writeConfig() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/resources/be/calroto/conf/config-orig.xml")),
				StandardCharsets.UTF_8);
		Files.write(CONFIG, xml.replace("<sql_db>filmz</sql_db>", "<sql_db>" + DB + "</sql_db>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the program on a fresh database and waits for its main window. */
	public static void startProgram() throws Exception {
		resetDatabase();
		writeConfig();
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		robot.settings().delayBetweenEvents(20);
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
		return JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot);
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
}
