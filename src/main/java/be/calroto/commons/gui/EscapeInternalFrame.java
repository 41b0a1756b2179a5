package be.calroto.commons.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Internal frame twin of {@link EscapeJFrame}: Escape closes it.<br />
 * Includes the same popup system.
 */
public class EscapeInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = 4301568021957383364L;

	/**
	 * Every item routes to popupActions with its action command.
	 */
	protected void popupEntries(JPopupMenu popup, String text, String action, ImageIcon icon){
		popup.add(popupItem(text, action, icon));
	}

	/**
	 * Adds the item to the submenu, and the submenu to the popup.
	 */
	protected void popupEntries(JPopupMenu popup, JMenu subMenu, String text, String action, ImageIcon icon){
		subMenu.add(popupItem(text, action, icon));
		popup.add(subMenu);
	}

	private JMenuItem popupItem(String text, String action, ImageIcon icon){
		JMenuItem m = new JMenuItem(text);
		m.setActionCommand(action);
		m.setIcon(icon);
		m.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				popupActions(e);
			}
		});
		return m;
	}

	/**
	 * Does nothing by default. Subclasses dispatch on event.getActionCommand().
	 */
	protected void popupActions(ActionEvent event){}

	@Override
	protected JRootPane createRootPane(){
		ActionListener escapeListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent){
				dispose();
			}
		};
		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
}
