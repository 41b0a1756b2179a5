package be.calroto.commons.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.Point;
import java.beans.PropertyVetoException;
import java.util.ResourceBundle;

import javax.swing.JLayeredPane;

/**
 * Boîte « À propos » : l'en-tête de l'application (logo, nom et version,
 * copyright, adresse) lu dans les clés appli.* du bundle.
 */
public class AboutBox extends EscapeInternalFrame {

	private static final long serialVersionUID = 7126502264930385114L;

	/**
	 * Nom de la fenêtre.
	 */
	public static final String NAME = "about";

	/**
	 * Position de la boîte, centrée sur le bureau à l'ouverture ; verifUnicite
	 * y ramène la boîte déjà ouverte.
	 */
	public static Point location;

	public AboutBox(ResourceBundle bundle) {
		super.setFrameIcon(MainGui.imgIcon);
		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		setName(NAME);
		setTitle(MessagesCommons.getString("window.about.title"));

		FormPanel pane = new FormPanel("be/calroto/commons/gui/descriptions/about.jfrm");
		GuiCommons.createHeader(pane, "logo", bundle);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setClosable(true);
		setMaximizable(false);
		setIconifiable(false);
		setResizable(false);
		add(pane);
		pack();
		location = MainGui.centerOnDesktop(getSize());
		setLocation(location);
		setVisible(true);
		MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}
}
