/*
 * Builds a source base whose rows hold hard values: a title with an apostrophe, a backslash,
 * double quotes and a newline, a decimal, a blob, and a row that is mostly NULL. It then drives
 * the MySqlGui dialog and the Mysql2Sql command against that base. The first test covers a refused
 * password, choosing a base into the caller's field, and creating a base with and without granting
 * a user. The second exports SQL and XML, reloads the SQL into a new base to compare rows, and
 * checks that Mysql2Sql prints the same SQL. It uses ProgramTestCase's connection and option-pane
 * helpers but never starts the program.
 */
package be.calroto.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.calroto.ProgramTestCase;
import be.calroto.commons.db.mysql.Mysql2Sql;
import be.calroto.commons.gui.MySqlGui;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 27 and 28: the MySqlGui dialog (connect, list, select, create, export) and the Mysql2Sql
 * command, on a base of two tables whose foreign key points at the table dumped after it.
 */
public class DumpTest extends ProgramTestCase {
	/**
	 * Every name is derived from DB, so running with -Dfilmz.db=x moves these bases and the user
	 * as well.
	 */
	static final String SRC = DB + "_dump", RELOAD = DB + "_reload", NEW = DB + "_new", PLAIN = DB + "_plain", USER = DB + "_u";
	static final String ROOT = "filmz@localhost:3306";
	/**
	 * HEX turns the blob into text, so the source and the reload can be compared as strings.
	 */
	static final String FILMS = "SELECT id, titre, note, vu, HEX(image), id_genre FROM %s.a_films ORDER BY id";
	static final String GENRES = "SELECT id, nom FROM %s.b_genres ORDER BY id";
	/**
	 * Lists the bases on which the user holds rights at the database level.
	 */
	static final String GRANTS = "SELECT db FROM mysql.db WHERE user='%s'";

	@BeforeClass
	public static void createBase() throws Exception {
		// No program is started here, so the robot that optionPane and the finders use is created
		// directly.
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		// Run before creating the base as well, so leftovers from an earlier interrupted run do
		// not make CREATE DATABASE fail.
		dropAll();
		try (Connection c = connect()) {
			c.createStatement().execute("CREATE DATABASE " + SRC + " CHARACTER SET utf8mb4");
			c.createStatement().execute("USE " + SRC);
			c.createStatement().execute("CREATE TABLE b_genres (id INT PRIMARY KEY, nom VARCHAR(30))");
			c.createStatement().execute("CREATE TABLE a_films (id INT PRIMARY KEY, titre VARCHAR(60), note DECIMAL(4,1), "
					+ "vu TINYINT(1), image BLOB, id_genre INT, FOREIGN KEY (id_genre) REFERENCES b_genres (id))");
			PreparedStatement g = c.prepareStatement("INSERT INTO b_genres VALUES (?, ?)");
			g.setInt(1, 1);
			g.setString(2, "Comédie");
			g.execute();
			g.setInt(1, 2);
			g.setString(2, "Film d'horreur");
			g.execute();
			PreparedStatement f = c.prepareStatement("INSERT INTO a_films VALUES (?, ?, ?, ?, ?, ?)");
			f.setObject(1, 1);
			// The title mixes quotes, a backslash and a newline, which the SQL and XML exports
			// must escape and reload unchanged.
			f.setObject(2, "L'été \\ \"x\"\nfin");
			f.setObject(3, new java.math.BigDecimal("7.5"));
			f.setObject(4, 1);
			f.setObject(5, new byte[] { 0, 'A', (byte)0xFF });
			f.setObject(6, 1);
			f.execute();
			// Row 2 is NULL in titre, note and image, so it checks how NULLs are written. rows()
			// shows it as "2|null|null|0|null|2".
			c.createStatement().execute("INSERT INTO a_films VALUES (2, NULL, NULL, 0, NULL, 2)");
		}
	}

	@AfterClass
	public static void dropAll() throws Exception {
		execute("DROP DATABASE IF EXISTS " + SRC, "DROP DATABASE IF EXISTS " + RELOAD, "DROP DATABASE IF EXISTS " + NEW, "DROP DATABASE IF EXISTS " + PLAIN,
				"DROP USER IF EXISTS '" + USER + "'@'localhost'");
	}

	/** Each row as its columns joined by "|". */
	static List<String> rows(String sql, String db) throws Exception {
		List<String> list = new ArrayList<String>();
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(String.format(sql, db))) {
			while (rs.next()) {
				String row = "";
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Concatenating a null getString result gives the text "null", which is what
					// the XML comparison builds for a null attribute.
					row += (i > 1 ? "|" : "") + rs.getString(i);
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Opens the dialog with the README's arguments, on the event thread: a message shown from
	 * another thread and closed before that thread waits on it leaves the thread waiting for ever.
	 */
	static FrameFixture open(final JTextField field, final String password) {
		// Any password other than "filmz" is expected to bring up an "Accès refusé" message, which
		// is closed before the dialog is looked up.
		EventQueue.invokeLater(() -> new MySqlGui(field, new String[] { "localhost", "3306", "filmz", password, "com.mysql.cj.jdbc.Driver",
				"mysql", URL + "?scrollTolerantForwardOnly=true", "?scrollTolerantForwardOnly=true" }));
		if (!password.equals("filmz")) {
			optionPane().requireTitle("Accès refusé").okButton().click();
		}
		return WindowFinder.findFrame(new GenericTypeMatcher<JFrame>(JFrame.class) {
			protected boolean isMatching(JFrame f) {
				// isShowing leaves out Databases frames from earlier calls that have been closed.
				return f instanceof MySqlGui.Databases && f.isShowing();
			}
		}).withTimeout(20000).using(robot);
	}

	static List<String> listed(FrameFixture dialog) {
		// Only the direct children of the tree root are read, which are the bases listed under the
		// server node.
		TreeNode root = (TreeNode)dialog.tree("databases").target().getModel().getRoot();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < root.getChildCount(); i++) {
			names.add(root.getChildAt(i).toString());
		}
		return names;
	}

	@Test
	public void dialogConnectsListsSelectsAndCreates() throws Exception {
		JTextField field = new JTextField();
		FrameFixture dialog = open(field, "wrong");
		assertTrue(listed(dialog).isEmpty());
		// Fermer closes it though no connection was made
		dialog.button("quit").click();
		dialog.requireNotVisible();
		// After a refused password, typing the right one in "passe" and pressing connect must fill
		// the list.
		dialog = open(field, "wrong");
		dialog.textBox("passe").deleteText().enterText("filmz");
		dialog.button("connect").click();
		assertTrue(listed(dialog).contains(SRC));
		dialog.tree("databases").selectPath(ROOT + "/" + SRC);
		dialog.button("select").click();
		// Choosing a base writes its name into the field passed to the dialog.
		assertEquals(SRC, field.getText());

		// a base and a user without password (GRANT alone is refused there: 1133)
		dialog = open(field, "filmz");
		dialog.textBox("create").enterText(NEW);
		dialog.checkBox("enable_user").click();
		dialog.textBox("create_user").enterText(USER);
		dialog.button("create_btn").click();
		assertTrue(listed(dialog).contains(NEW));
		// The new user holds rights on NEW only.
		assertEquals("[" + NEW + "]", rows(GRANTS, USER).toString());
		// a base that exists already: the error is shown, and no right is given on it
		dialog.textBox("create").deleteText().enterText(SRC);
		dialog.button("create_btn").click();
		optionPane().requireTitle("Erreur").okButton().click();
		assertEquals("[" + NEW + "]", rows(GRANTS, USER).toString());
		// a user typed, then unticked, gets no right on the new base
		dialog.checkBox("enable_user").click();
		dialog.textBox("create").deleteText().enterText(PLAIN);
		dialog.button("create_btn").click();
		assertTrue(listed(dialog).contains(PLAIN));
		assertEquals("[" + NEW + "]", rows(GRANTS, USER).toString());
		dialog.button("quit").click();
	}

	@Test
	public void sqlExportReloadsTheSameRowsAndXmlHoldsEachRow() throws Exception {
		Path dir = Files.createTempDirectory("dump");
		FrameFixture dialog = open(new JTextField(), "filmz");
		dialog.tree("databases").selectPath(ROOT + "/" + SRC);
		dialog.checkBox("structure").click();
		dialog.checkBox("datas").click();
		// First pass: with the default SQL format, "dump.txt" must produce dump.sql, which is read
		// below. The radio click then switches to XML, so the second pass writes dump.xml from
		// "dump".
		for (String name : new String[] { "dump.txt", "dump" }) {
			dialog.button("export").click();
			JFileChooserFixture chooser = JFileChooserFinder.findFileChooser().withTimeout(20000).using(robot);
			chooser.setCurrentDirectory(dir.toFile());
			chooser.fileNameTextBox().enterText(name);
			chooser.approve();
			dialog.radioButton("xml_export").click();
		}
		dialog.button("quit").click();
		String sql = new String(Files.readAllBytes(dir.resolve("dump.sql")), "UTF-8");
		// The dump goes into an empty base. Equal rows in both tables show that the blob, NULLs
		// and the foreign key survive the reload.
		execute("CREATE DATABASE " + RELOAD + " CHARACTER SET utf8mb4", "USE " + RELOAD, sql);
		assertEquals(rows(FILMS, SRC), rows(FILMS, RELOAD));
		assertEquals(rows(GENRES, SRC), rows(GENRES, RELOAD));

		List<String> xml = new ArrayList<String>();
		for (Object table : new SAXBuilder().build(dir.resolve("dump.xml").toFile()).getRootElement().getChildren("table")) {
			for (Object row : ((Element)table).getChildren("row")) {
				String s = "";
				for (Object col : ((Element)row).getChildren("column")) {
					Element e = (Element)col;
					// A column with a "null" attribute counts as "null", matching rows(). The
					// expected list puts films before genres, so the XML must hold a_films first.
					s += (s.isEmpty() ? "" : "|") + (e.getAttribute("null") != null ? "null" : e.getText());
				}
				xml.add(s);
			}
		}
		List<String> expected = rows(FILMS, SRC);
		expected.addAll(rows(GENRES, SRC));
		assertEquals(expected, xml);

		// Mysql2Sql.main prints the same dump for the base named in its properties file
		Path props = Paths.get(DumpTest.class.getResource("DumpTest.class").toURI()).resolveSibling("dump.properties");
		// The file is written next to DumpTest.class so that it can be named by the path
		// "be/calroto/commons/dump.properties".
		Files.write(props, ("sql_server=" + URL + SRC + "\nsql_user=filmz\nsql_password=filmz\n").getBytes("UTF-8"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// a properties file that isn't there is only logged
			Mysql2Sql.main(new String[] { "be/calroto/commons/none.properties" });
			Mysql2Sql.main(new String[] { "be/calroto/commons/dump.properties" });
		} finally {
			// System.out is restored even if a call throws, so later output is not lost.
			System.setOut(out);
		}
		// Trimming both sides allows only leading and trailing whitespace to differ from dump.sql.
		assertEquals(sql.trim(), printed.toString("UTF-8").trim());
	}
}
