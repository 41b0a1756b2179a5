/*
 * Builds the options window from a form description, fills its fields from the shared preferences
 * object and writes them back on OK or Apply. The constructor wires every control: two folder
 * buttons fill the path text fields through chooseDirectory, two combo boxes list collections and
 * plugins, and a users table filled by fillUsers opens, adds or deletes users. enregistrer copies
 * the fields into the preferences and saves them; OK also closes the window, but only when the
 * save succeeds, while Apply leaves it open. After a delete, fillUsers runs again so the table
 * shows the new list from the database.
 */
package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Collection;
import be.calroto.films.Preferences;
import be.calroto.films.Users;
import be.calroto.films.plugins.Plugins;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * @category GUI
 */
public class FilmzOptions extends EscapeInternalFrame {

	private static final long serialVersionUID = -1029596119916146958L;

	/**
	 * Component name given to this frame through setName.
	 */
	public static final String NAME = "options";

	private JTabbedPane tbd;
	private TitledSeparator title;
	private JLabel covers_path_label, default_collection_label, default_web_label, plugins_path_label;
	private JTextField covers_path;
	private JTextField plugins_path;
	private JComboBox default_collection, default_web;
	private JButton ok, apply, cancel, add_user, del_user, choose_path, choose_plugins_path;
	private JTable users;

	/**
	 * Same object as FilmzMain.prefs, so the setters called in enregistrer change the shared
	 * preferences even when the save then fails.
	 */
	private Preferences prefs = FilmzMain.prefs;
	/**
	 * Uses this package's message bundle; used here to fill the combo boxes through buildCombo.
	 */
	private GuiCommons commons = new GuiCommons(Messages.getBundle());

	@SuppressWarnings("serial")
	public FilmzOptions() {
		super.setFrameIcon(Menus.OPTIONS_IMAGE);
		// mode palette plus compact
		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);

		setName(NAME);
		setTitle(Messages.getString("window.options.title"));

		// Every control below is looked up by its name in this form, so the names in the code must
		// match the ones in the form description.
		FormPanel pane = new FormPanel("be/calroto/gui/descriptions/options.jfrm");

		title = (TitledSeparator) pane.getComponentByName("title");
		title.setText(Messages.getString("window.options.title"));

		// Tab 0 is taken as the general tab and tab 1 as the users tab, so the form must keep them
		// in that order.
		tbd = pane.getTabbedPane("tbd");
		tbd.setTitleAt(0, Messages.getString("window.options.tabs.general"));
		tbd.setToolTipTextAt(0, Messages.getString("window.options.tabs.general.tooltip"));
		tbd.setTitleAt(1, Messages.getString("window.options.tabs.users"));
		tbd.setToolTipTextAt(1, Messages.getString("window.options.tabs.users.tooltip"));

		covers_path_label = pane.getLabel("covers_path_label");
		covers_path_label.setText(Messages.getString("window.options.covers_path_label"));
		covers_path = pane.getTextField("covers_path");
		covers_path.setText(prefs.getCovers_path());

		choose_path = (JButton) pane.getButton("choose_path");
		choose_path.setToolTipText(Messages.getString("window.options.covers_path_button"));
		choose_path.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseDirectory(covers_path, Messages.getString("window.options.covers_path_button"));
			}
		});

		default_collection_label = pane.getLabel("default_collection_label");
		default_collection_label.setText(Messages.getString("window.options.default_collection_label"));
		default_collection = pane.getComboBox("default_collection");
		// The collection id stored in the preferences is turned into its name, because the combo
		// lists names; a name not in the list leaves the combo's current selection unchanged.
		commons.buildCombo(default_collection, Collection.liste(false));
		default_collection.setSelectedItem(new Collection(prefs.getDefault_collection()).getNom());

		default_web_label = pane.getLabel("default_web_label");
		default_web_label.setText(Messages.getString("window.options.default_web_label"));
		default_web = pane.getComboBox("default_web");
		commons.buildCombo(default_web, Plugins.liste());
		System.err.println(prefs.getWeb_default());
		// A plugin name that is not among Plugins.liste() leaves the combo on its current entry.
		default_web.setSelectedItem(prefs.getWeb_default());

		plugins_path_label = pane.getLabel("plugins_path_label");
		plugins_path_label.setText(Messages.getString("window.options.plugins_path_label"));
		plugins_path = pane.getTextField("plugins_path");
		plugins_path.setText(prefs.getPlugins_path());
		choose_plugins_path = (JButton) pane.getButton("choose_plugins_path");
		choose_plugins_path.setToolTipText(Messages.getString("window.options.plugins_path_button"));
		choose_plugins_path.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseDirectory(plugins_path, Messages.getString("window.options.plugins_path_button"));
			}
		});

		users = pane.getTable("users");
		// fillUsers needs the users field, so it can only run after the table is fetched from the
		// form.
		fillUsers();

		users.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only a double click on a row opens a user; the id is read from column 0 of the
				// clicked row.
				if (e.getClickCount() == 2 && users.rowAtPoint(e.getPoint()) >= 0) {
					String id = users.getValueAt(users.rowAtPoint(e.getPoint()), 0).toString();
					// The window name is built from the id, for example id 3 gives
					// "modification_utilisateur_3"; the detail window opens only when
					// MainGui.verifUnicite accepts that name.
					if (MainGui.verifUnicite("modification_utilisateur_" + id, null)) {
						new DetailsUtilisateur(id);
					}
				}
			}
		});

		add_user = (JButton) pane.getButton("add_user");
		add_user.setToolTipText(Messages.getString("window.options.add_user_tooltip"));
		add_user.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (MainGui.verifUnicite("nouvel_utilisateur", null)) {
					new DetailsUtilisateur();
				}
			}
		});
		del_user = (JButton) pane.getButton("del_user");
		del_user.setToolTipText(Messages.getString("window.options.del_user_tooltip"));
		del_user.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// L'utilisateur sélectionné (login en colonne 0)
				int row = users.getSelectedRow();
				// With no selected row, the button does nothing.
				if (row < 0) {
					return;
				}
				// The same login is used for both the confirmation text and the call to
				// Users.delete.
				Object[] args = { users.getValueAt(row, 0).toString() };
				int response = JOptionPane.showConfirmDialog(MainGui.desktop,
						MessageFormat.format(Messages.getString("window.users.messages.deleted.confirm"), args),
						Messages.getString("window.users.messages.deleted.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					String strMessage = new String(), titreMessage = new String();
					int typeMessage = 0;
					// A count above zero counts as a deletion; zero or less shows the error dialog
					// instead.
					if (Users.delete(args[0].toString()) > 0) {
						strMessage = MessageFormat.format(Messages.getString("window.users.messages.deleted"), args);
						titreMessage = Messages.getString("window.users.messages.deleted.title");
						typeMessage = JOptionPane.INFORMATION_MESSAGE;
					} else {
						strMessage = MessageFormat.format(Messages.getString("window.users.messages.notdeleted"), args);
						titreMessage = MessagesCommons.getString("window.messages.error");
						typeMessage = JOptionPane.ERROR_MESSAGE;
					}
					JOptionPane.showMessageDialog(MainGui.desktop, strMessage, titreMessage, typeMessage);
					// Runs after either message, so the table is rebuilt from the database whether
					// or not the delete worked.
					fillUsers();
				}
			}
		});
		ok = (JButton) pane.getButton("ok");
		ok.setText(MessagesCommons.getString("window.buttons.okay"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// true makes enregistrer close the window after a successful save; Apply passes
				// false.
				enregistrer(true);
			}
		});
		apply = (JButton) pane.getButton("apply");
		apply.setText(MessagesCommons.getString("window.buttons.apply"));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enregistrer(false);
			}
		});
		cancel = (JButton) pane.getButton("cancel");
		cancel.setText(MessagesCommons.getString("window.buttons.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// triggered by enter key
		getRootPane().setDefaultButton(ok);

		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		setClosable(true);
		setMaximizable(false);
		setIconifiable(false);
		// The size is set before the window is centred, because centerOnDesktop works from
		// getSize().
		setSize(450, 250);
		add(pane);
		setVisible(true);
		setLocation(MainGui.centerOnDesktop(getSize()));
		// POPUP_LAYER keeps this window above the frames in the desktop's default layer.
		MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
		try {
			// If the selection is vetoed, the exception is ignored and the window stays shown but
			// not selected.
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}

	/**
	 * Remplit la table des utilisateurs depuis la base de données (aussi après un ajout, une
	 * modification ou une suppression).
	 */
	public void fillUsers() {
		// Builds a new table model on each call instead of changing the old one, so every row
		// reflects the current result of Users.list().
		ArrayList<Object[]> u = Users.list();
		Object[][] users_data = new Object[u.size()][];
		for (int i = 0; i < u.size(); i++) {
			users_data[i] = u.get(i);
		}

		users.setModel(new UsersTableModel(Users.tableHeaders(), users_data));
		// Columns 2 and 3 get equal preferred, minimum and maximum widths of 30 pixels, so they
		// cannot be resized; Users.tableHeaders() must therefore give at least four columns.
		int checkbox_width = 30;
		users.getColumnModel().getColumn(2).setPreferredWidth(checkbox_width);
		users.getColumnModel().getColumn(2).setMinWidth(checkbox_width);
		users.getColumnModel().getColumn(2).setMaxWidth(checkbox_width);
		users.getColumnModel().getColumn(3).setPreferredWidth(checkbox_width);
		users.getColumnModel().getColumn(3).setMinWidth(checkbox_width);
		users.getColumnModel().getColumn(3).setMaxWidth(checkbox_width);
	}

	/**
	 * Choix d'un dossier, qui remplit le champ donné.
	 * 
	 * @param field le champ du chemin
	 * @param titre titre de la boîte de dialogue
	 */
	private void chooseDirectory(JTextField field, String titre) {
		// Le chooser s'ouvre sur le dossier du champ
		JFileChooser fc = new JFileChooser(field.getText());
		// Only folders can be picked, since both fields hold directory paths.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(titre);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// If the dialog is cancelled, the field keeps its text.
			field.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Enregistre les préférences dans la base de données et dans FilmzMain.prefs.
	 * 
	 * @param close true pour fermer la fenêtre si l'enregistrement a réussi (OK)
	 */
	private void enregistrer(boolean close) {
		// Both paths are copied as typed, even when they are empty.
		prefs.setCovers_path(covers_path.getText());
		prefs.setPlugins_path(plugins_path.getText());
		// L'entrée 0 des listes déroulantes est "sélectionner" : la valeur actuelle est alors gardée
		if (default_collection.getSelectedIndex() > 0) {
			// The chosen name is turned back into an id through changeTo, because the preferences
			// store the collection id and not its name.
			Collection c = new Collection();
			c.changeTo(default_collection.getSelectedItem().toString());
			prefs.setDefault_collection(c.getId());
		}
		if (default_web.getSelectedIndex() > 0) {
			prefs.setWeb_default(default_web.getSelectedItem().toString());
		}
		// The save counts as a success only when it reports a count above zero.
		if (prefs.enregistrer() > 0) {
			JOptionPane.showMessageDialog(MainGui.desktop, Messages.getString("window.options.messages.saved"),
					Messages.getString("window.options.messages.saved.title"), JOptionPane.INFORMATION_MESSAGE);
			// Only OK closes the window; after a failed save the window stays open in both cases
			// so the user can correct the values.
			if (close) {
				dispose();
			}
		} else {
			JOptionPane.showMessageDialog(MainGui.desktop, Messages.getString("window.options.messages.notsaved"),
					MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * A read-only table model over the arrays passed to it; it keeps those arrays themselves, and
	 * fillUsers replaces the whole model on every refresh.
	 */
	private class UsersTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 3282200795160431498L;

		private String[] columnNames;
		private Object[][] data;

		UsersTableModel(String[] colNames, Object[][] rowsDatas) {
			columnNames = colNames;
			data = rowsDatas;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public Class<?> getColumnClass(int c) {
			// Reads row 0 to give a column its type, so check box columns render as check boxes;
			// with no users there is no row 0, and the column is a plain one.
			return data.length > 0 ? getValueAt(0, c).getClass() : Object.class;
		}


		public boolean isCellEditable(int row, int col) {
			// Disallow the editing of any cell
			return false;
		}

		/**
		 * Writes into the shared array and notifies the table; because isCellEditable always
		 * returns false, the table's editor never calls this method.
		 */
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

}
