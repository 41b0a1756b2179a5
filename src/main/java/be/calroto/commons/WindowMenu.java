/*
 * Rebuilds the menu each time it opens, through buildChildMenus, and empties it when it closes or
 * is canceled, so it always lists the desktop's frames of that moment.
 */
package be.calroto.commons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu listing the open internal frames of the desktop by title; choosing one brings it to the
 * front and selects it.
 */
public class WindowMenu extends JMenu {

	private static final long serialVersionUID = 6251498321417264960L;

	private MDIDesktopPane desktop;

	public WindowMenu(MDIDesktopPane desktop) {
		this.desktop = desktop;
		setText(MessagesCommons.getString("menus.windows"));
		// The mnemonic is the message's first character, so that message must not be empty.
		setMnemonic(MessagesCommons.getString("menus.windows.mnemonic").charAt(0));
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				buildChildMenus();
			}

			public void menuDeselected(MenuEvent e) {
				removeAll();
			}

			public void menuCanceled(MenuEvent e) {
				removeAll();
			}
		});
	}

	private void buildChildMenus() {
		// Clearing first keeps a repeated selection from listing frames twice.
		removeAll();
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			final JInternalFrame frame = frames[i];
			JMenuItem item = new JMenuItem(frame.getTitle(), frame.getFrameIcon());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// An iconified frame is restored before it is raised; a veto at any step
						// skips the remaining steps silently.
						frame.setIcon(false);
						frame.toFront();
						frame.setSelected(true);
					} catch (PropertyVetoException ex) {
					}
				}
			});
			add(item);
		}
		// With no frame open, one disabled item shows that the list is empty.
		if (frames.length == 0) {
			JMenuItem none = new JMenuItem(MessagesCommons.getString("menus.windows.none"));
			none.setEnabled(false);
			add(none);
		}
	}
}
