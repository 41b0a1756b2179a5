package be.calroto.commons.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Simply enhance JFrame to make it more comfortable to use in our context.<br />
 * Includes a popup system.
 */
public class EscapeJFrame extends JFrame {
	
	private static final long serialVersionUID = -6688863192387212183L;

	/**
	 * Uses the shared MainGui.icon, which is only set after a MainGui has initialized.
	 */
	public EscapeJFrame(){
		// set the right icon
		super.setIconImage(MainGui.icon);
		// always on top
		super.setAlwaysOnTop(true);
		// not resizable
		super.setResizable(false);
	}
	
	protected void popupMenu(JPopupMenu popup, String text){
		// create Menu
		JMenu menu = new JMenu(text);
		// Adds an empty submenu with the given label to the popup.
		popup.add(menu);
	}
	
	/**
	 * Every item routes to popupActions with its action command. Subclasses override popupActions
	 * to act on it.
	 */
	protected void popupEntries(JPopupMenu popup, String text, String action, ImageIcon icon){
		// create MenuItem
		JMenuItem m;
		m = new JMenuItem(text);
		m.setActionCommand(action);
		// set Icon
		m.setIcon(icon);
		//add listener
		m.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				popupActions(e);
			}
		});
		// add to menu
		popup.add(m);
	}
	
	/**
	 * The submenu is added to the popup again on each call. Swing moves a component that is
	 * already in the same parent, so it is not duplicated.
	 */
	protected void popupEntries(JPopupMenu popup, JMenu subMenu, String text, String action, ImageIcon icon){
		// create MenuItem
		JMenuItem m;
		m = new JMenuItem(text);
		m.setActionCommand(action);
		// set Icon
		m.setIcon(icon);
		//add listener
		m.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				popupActions(e);
			}
		});
		// add to submenu
		subMenu.add(m);
		// add to menu
		popup.add(subMenu);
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
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
		rootPane.registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
}
