/*
 * Shows a login form on the main desktop and, once both fields are filled and
 * Authentification.connect accepts them, turns on parental mode and rebuilds the collection menus.
 * The constructor builds and places the frame; OkayEvent runs verifEntrees first and disposes the
 * window only after a successful connect.
 */
package be.calroto.films.gui;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Authentification;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Login extends EscapeInternalFrame {

	private static final long serialVersionUID = -4603969317192141661L;
	/**
	 * The window name.
	 */
	public static final String NAME = "login_window";
	private TitledSeparator title;
	private JLabel login_label;
	private JLabel passe_label;
	private JTextField login;
	private JPasswordField passe;
	private JButton connect;
	private JButton cancel;

	/**
	 * Builds a new Login window object. Setups the window and shows it on the
	 * screen.
	 */
	public Login() {
		/* Define the JInternalFrame's look and feel */
		super.setFrameIcon(Menus.SECURE_IMAGE);
		// Asks the look and feel to draw the frame in palette style.
		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		/* Defines its name */
		setName(NAME);
		/***********************/
		/* CONSTRUCTS THE GUI */
		/*********************/
		FormPanel pane = new FormPanel("be/calroto/gui/descriptions/login.jfrm");
		// Lookups use the component names in login.jfrm, so those names and the casts must match
		// the form.
		title = (TitledSeparator) pane.getComponentByName("title");
		title.setText(Messages.getString("window.login.title"));
		login_label = pane.getLabel("login_label");
		login_label.setText(Messages.getString("window.login.login"));
		passe_label = pane.getLabel("passe_label");
		passe_label.setText(Messages.getString("window.login.passe"));
		login = pane.getTextField("login");
		passe = (JPasswordField) pane.getComponentByName("passe");
		connect = (JButton) pane.getButton("connect");
		connect.setText(Messages.getString("window.login.connect"));
		connect.addActionListener(new OkayEvent());
		getRootPane().setDefaultButton(connect);
		cancel = (JButton) pane.getButton("cancel");
		cancel.setText(MessagesCommons.getString("window.buttons.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancelling marks the menus inactive; a successful connect never makes this call.
				Menus.setInactive();
				dispose();
			}
		});
		// Makes the window, centers it and makes it visible
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// With no frame controls, the connect and cancel buttons are the only controls shown for
		// closing it.
		setClosable(false);
		setMaximizable(false);
		setIconifiable(false);
		add(pane);
		pack();
		setVisible(true);
		// Centring needs the size computed by pack; the popup layer keeps the login above frames
		// in lower layers.
		setLocation(MainGui.centerOnDesktop(getSize()));
		MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
		try {
			// If selection is vetoed, the window stays shown but unfocused.
			setSelected(true);
		} catch (PropertyVetoException ex) {
		}
	}

	/**
	 * Checks that required fields have been filled.
	 * 
	 * @return true if all required fields are filled.
	 */
	private boolean verifEntrees() {
		// All missing fields go into one message, and focus moves to the first empty one because
		// requestFocus only runs while valid is still true; with both empty, both are listed and
		// the login field gets focus.
		boolean valid = true;
		StringBuffer sb = new StringBuffer();
		sb.append(MessagesCommons.getString("window.messages.required"));
		// A whitespace-only login counts as empty; the password is checked by length only, so
		// spaces pass.
		if (login.getText().trim().equals("")) {
			sb.append("\n- " + Messages.getString("window.login.required.login"));
			if (valid)
				login.requestFocus();
			valid = false;
		}
		if (passe.getPassword().length == 0) {
			sb.append("\n- " + Messages.getString("window.login.required.password"));
			if (valid)
				passe.requestFocus();
			valid = false;
		}
		if (!valid)
			JOptionPane.showMessageDialog(MainGui.desktop, sb.toString(), MessagesCommons.getString("window.messages.error"),
					JOptionPane.ERROR_MESSAGE);
		return valid;
	}

	/**
	 * Try to connect using the login and the password.
	 * 
	 */
	class OkayEvent implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (verifEntrees()) {
				if (Authentification.connect(login.getText(), String.copyValueOf(passe.getPassword()))) {
					// Parental mode is switched on before the collections are repopulated and
					// reloaded; on a rejected login the window stays open for another try.
					FilmzMain.setParentalActive(true);
					FilmzMain.menus.populateCollections();
					Menus.reloadCollectionsList();
					FilmzMain.statusBar.setIcon(Menus.SECURE_IMAGE);
					dispose();
				} else
					JOptionPane.showMessageDialog(MainGui.desktop, Messages.getString("window.login.messages.badlogin"),
							MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
