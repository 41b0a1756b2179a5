package be.calroto.commons.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane of the main window: while started it shows a message over the window, a wait
 * cursor, and takes the mouse events.
 */
public class WaitFrame extends JComponent {

	private static final long serialVersionUID = 2217648870145432511L;

	private String text;

	public WaitFrame(String text) {
		this.text = text;
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseAdapter() {});
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void start() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setVisible(true);
	}

	public void stop() {
		setVisible(false);
		setCursor(Cursor.getDefaultCursor());
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(new Color(255, 255, 255, 128));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.BLACK);
		g.setFont(new Font("Dialog", Font.BOLD, 16));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() / 2);
	}
}
