package be.calroto.commons.gui;

import be.calroto.commons.MessagesCommons;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

public class PrintPreview extends JasperViewer {
	private static final long serialVersionUID = 5145216530724932384L;

	/** Creates a new instance of PrintPreview */
	public PrintPreview(JasperPrint jasperPrint) throws JRException {
		// The second argument false keeps the application running when the viewer is closed.
		super(jasperPrint, false); // Ne quitte pas l'application à la fermeture
		super.setTitle(MessagesCommons.getString("window.print.title"));
		// MainGui.icon must be loaded before a preview is opened.
		super.setIconImage(MainGui.icon);
		super.setVisible(true);
	}
}
