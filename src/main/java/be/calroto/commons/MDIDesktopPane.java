package be.calroto.commons;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JDesktopPane;

/**
 * The program's desktop, holding its internal frames; with an image, it paints it as background.
 */
public class MDIDesktopPane extends JDesktopPane {

	private static final long serialVersionUID = -2553094713914545946L;

	private Image background;

	public MDIDesktopPane() {
	}

	/**
	 * @param background the image painted over the whole desktop
	 */
	public MDIDesktopPane(Image background) {
		this.background = background;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (background != null) {
			g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
