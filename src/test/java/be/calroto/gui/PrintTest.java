package be.calroto.gui;

import static org.junit.Assert.assertEquals;

import be.calroto.ProgramTestCase;
import be.calroto.commons.gui.PrintPreview;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.assertj.swing.core.KeyPressInfo;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JInternalFrameFixture;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 24: Print (Films > Imprimer or Ctrl+P) opens the criteria window; OK fills
 * .config/filmz.jrxml and opens the preview.
 */
public class PrintTest extends ProgramTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
		// two more films, so that both sort keys and the direction show in the rows' order
		execute("USE " + DB, "INSERT INTO films (id_film, titre, resume) VALUES (4, 'Brazil', ''), (5, 'The Thing', '')",
				"INSERT INTO filmsgenres (id_film, id_genre) VALUES (4, 5), (5, 9)");
	}

	@Test
	public void genresAndTwoSortKeysFillThoseFilmsInThatOrder() throws Exception {
		window.menuItemWithPath("Films", "Imprimer").click();
		JInternalFrameFixture criteria = window.internalFrame("impressions");
		// Only the films of these two genres may be printed.
		criteria.list("genres").selectItems("Comédie", "Horreur");
		// keys typed, not the drop-down: the film list's popup menu also counts as showing
		criteria.comboBox("tri_1").focus().pressAndReleaseKeys(KeyEvent.VK_G).requireSelection("Genre");
		criteria.comboBox("tri_2").focus().pressAndReleaseKeys(KeyEvent.VK_T).requireSelection("Titre");
		// "Ordre croissant" unticked: the last key (title) descends, the genre keeps ascending
		assertEquals(Arrays.asList("Le Fabuleux Destin d'Amélie Poulain", "Brazil", "The Thing", "Alien"),
				printedTitles(criteria, null));
	}

	@Test
	public void noCriterionFillsAllFilmsAndThePdf() throws Exception {
		// Ctrl+P on the film table, the other way of opening the criteria.
		window.internalFrame("liste_films").table("liste").pressAndReleaseKey(KeyPressInfo.keyCode(KeyEvent.VK_P).modifiers(InputEvent.CTRL_MASK));
		JInternalFrameFixture criteria = window.internalFrame("impressions");
		criteria.checkBox("pdf").check();
		File pdf = new File("target", "films.pdf").getAbsoluteFile();
		// Deleted first, so the "%PDF" check reads the file written by this test.
		pdf.delete();
		// With no criterion every film is printed, by title ascending.
		assertEquals(column("SELECT titre FROM films ORDER BY titre"), printedTitles(criteria, pdf));
		// Every PDF file starts with these four bytes.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
	}

	/**
	 * Clicks OK, names the PDF file in the save dialog if one is given, reads the film titles of
	 * the report shown in the preview, closes both windows.
	 */
	private static List<String> printedTitles(JInternalFrameFixture criteria, File pdf) throws Exception {
		criteria.button("okay").click();
		// The save dialog comes only when a PDF file was asked for.
		if (pdf != null) {
			JFileChooserFixture chooser = JFileChooserFinder.findFileChooser().withTimeout(60000).using(robot);
			chooser.setCurrentDirectory(pdf.getParentFile());
			chooser.fileNameTextBox().enterText(pdf.getName());
			chooser.approve();
		}
		FrameFixture preview = WindowFinder.findFrame(PrintPreview.class).withTimeout(60000).using(robot);
		preview.requireVisible().requireTitle("Aperçu avant impression");
		JRViewer viewer = robot.finder().findByType(preview.target(), JRViewer.class);
		// The report is reached through JRViewer's private viewerContext field; this breaks if
		// JasperReports renames that field.
		Field context = JRViewer.class.getDeclaredField("viewerContext");
		context.setAccessible(true);
		JasperPrint print = ((JRViewerController) context.get(viewer)).getJasperPrint();
		List<String> films = column("SELECT titre FROM films");
		List<String> titles = new ArrayList<String>();
		for (JRPrintPage page : print.getPages()) {
			for (JRPrintElement e : page.getElements()) {
				// Only texts equal to a film title are kept, so headers and genre labels drop out.
				// The page and element order gives the printed order, and a title printed twice
				// counts twice.
				if (e instanceof JRPrintText && films.contains(((JRPrintText) e).getFullText())) {
					titles.add(((JRPrintText) e).getFullText());
				}
			}
		}
		// Both closed, so the next test opens new windows.
		preview.close();
		criteria.close();
		return titles;
	}
}
