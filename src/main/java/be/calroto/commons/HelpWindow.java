package be.calroto.commons;

import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Fenêtre d'aide : affiche la page HTML dont le chemin (classpath) est la clé
 * "appli.help" du bundle de l'application.
 */
public class HelpWindow extends EscapeInternalFrame {

	private static final long serialVersionUID = -2465098911302874151L;

	/**
	 * Nom de la fenêtre.
	 */
	public static final String NAME = "aide";

	public HelpWindow(ResourceBundle bundle) {
		super.setFrameIcon(new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/help.png")));
		setName(NAME);
		setTitle(MessagesCommons.getString("window.help.title"));

		JEditorPane page = new JEditorPane();
		page.setEditable(false);
		page.setContentType("text/html");
		// La page est lue d'un bloc pour être affichée tout de suite (setPage charge en tâche de
		// fond) ; déjà décodée, sa balise meta charset est ignorée
		page.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		try {
			InputStream in = ClassLoader.getSystemResourceAsStream(bundle.getString("appli.help"));
			page.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		page.setCaretPosition(0);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		setIconifiable(true);
		add(new JScrollPane(page));
		setSize(500, 450);
		setLocation(MainGui.centerOnDesktop(getSize()));
		setVisible(true);
		MainGui.desktop.add(this);
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}
}
