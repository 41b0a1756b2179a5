package be.calroto.commons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Splash window shown while the program loads.<br />
 * It closes by itself after the given time, or at {@link #end()}; {@link #ended} is then true.
 */
public class Splash {

	/**
	 * True once the splash is closed.
	 */
	public volatile boolean ended = false;
	private JWindow window;
	private Timer timer;

	/**
	 * A splash with nothing to show, ended at once.
	 */
	public Splash() {
		ended = true;
	}

	/**
	 * @param seconds how long the splash stays at most
	 * @param bundle the program's bundle (appli.name, appli.version, appli.logo)
	 */
	public Splash(int seconds, ResourceBundle bundle) {
		window = new JWindow();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		JLabel label = new JLabel(bundle.getString("appli.name") + " v" + bundle.getString("appli.version"),
				new ImageIcon(ClassLoader.getSystemResource(bundle.getString("appli.logo"))), SwingConstants.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		panel.add(label, BorderLayout.CENTER);
		panel.add(new JLabel(MessagesCommons.getString("window.messages.loading"), SwingConstants.CENTER),
				BorderLayout.SOUTH);
		window.getContentPane().add(panel);
		window.pack();
		window.setLocationRelativeTo(null);
		timer = new Timer(seconds * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				end();
			}
		});
		timer.setRepeats(false);
	}

	/**
	 * Shows the splash and starts its count.
	 */
	public void start() {
		if (window != null && !ended) {
			window.setVisible(true);
			timer.start();
		}
	}

	/**
	 * Closes the splash.
	 */
	public void end() {
		if (timer != null) {
			timer.stop();
		}
		if (window != null) {
			window.dispose();
		}
		ended = true;
	}
}
