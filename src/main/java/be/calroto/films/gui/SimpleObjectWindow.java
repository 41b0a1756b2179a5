/*
 * Manages a lookup record that has a single text value, through a searchable list window and a
 * one-field detail form. Subclasses load the record into object with initObject, build the search
 * SQL with constructQuery and handle a join pick with ajout. The getList variants set select,
 * fromJoin, objet and af before building a Liste, because the Liste constructor and its mouse
 * handler read them. nouveau and modifier load object and set mode before building a DetailWindow,
 * whose constructor reads both. A save or delete then reloads the open list, and toSelect carries
 * the saved value so that row gets selected.
 */
package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.db.ResultSetTableModel;
import be.calroto.commons.db.ResultSetTableModelFactory;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.TableSorter;
import be.calroto.films.JoinClass;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

public abstract class SimpleObjectWindow {
	/**
	 * Window name of the list; verifUnicite checks it, and queries() uses it to find list frames
	 * on the desktop.
	 */
	private String fenListName;
	/** Nom de la fenêtre contenant le formulaire d'ajout. */
	private String fenNewName;
	/** Nom de la fenêtre permettant de modifier un enregistrement. */
	private String fenModifName;
	/**
	 * Inserted in every resource key as "window.<type>...", so each subclass's type needs its own
	 * set of message keys.
	 */
	private String typeObject;

	/**
	 * Query shown when a Liste is first built, before any search term is typed.
	 */
	private String listQuery;

	/**
	 * True in the two selection getList variants; it enables double-click picking, puts the list
	 * on POPUP_LAYER and puts detail windows on DRAG_LAYER.
	 */
	protected boolean select = false;

	/**
	 * Record being shown, saved or deleted; initObject sets it before each use.
	 */
	protected JoinClass object;

	/** JTextField contenant le terme de recherche. */
	protected JTextField textfield;
	/** Tableau contenant les résultats de la recherche. */
	protected JTable table;
	/** Factory utilisée pour obtenir le ResultSetTableModel. */
	private ResultSetTableModelFactory factory;
	/** Enregistrement à sélectionner dans le JTable. */
	protected String toSelect = "";

	/** Fenêtre déclenchant un appel *modal* à cette fenêtre. */
	protected JoinWindow af;

	/** Utilisé si on appelle getList() depuis ajout() pour "imiter" une Form. */
	protected Object[] objet;
	/** Si la liste a été appelée depuis le JoinWindow de la table d'associaton. */
	protected boolean fromJoin = true;

	/**
	 * Last list built by getList; supprimer reloads this one after a delete.
	 */
	protected Liste liste;

	protected GuiCommons commons = new GuiCommons(Messages.getBundle());

	/**
	 * Variable servant à déterminer si on crée un nouvel enregistrement ou si on
	 * modifie un ancien. 'n' indique qu'il s'agit d'un enregistrement à créer, 'm'
	 * indique que l'enregistrement existe déjà et doit être modifié.
	 */
	protected char mode;

	private ImageIcon icon;

	/**
	 * Only stores the names and queries; no window exists until getList, nouveau or modifier is
	 * called.
	 */
	protected SimpleObjectWindow(String type, ImageIcon icon, String listname, String modifname, String newname,
			String listQuery) {
		typeObject = type;
		this.icon = icon;
		fenListName = listname;
		fenModifName = modifname;
		fenNewName = newname;
		this.listQuery = listQuery;
	}

	public void getList() {
		liste = new Liste();
	}

	/**
	 * A double-click writes the chosen row's column 1 text into obj[2], so the caller's array
	 * needs at least three slots.
	 */
	public void getList(Object[] obj) {
		fromJoin = false;
		objet = obj;
		select = true;
		liste = new Liste();
	}

	/**
	 * fromJoin keeps its default of true, so a double-click calls ajout with the row id and then
	 * redraws the caller's list.
	 */
	public void getList(JoinWindow af) {
		this.af = af;
		select = true;
		liste = new Liste();
	}

	public void nouveau() {
		// The record must be loaded and mode set before the constructor runs, because DetailWindow
		// picks its title and window name from them.
		initObject(null);
		mode = 'n';
		new DetailWindow();
	}

	public void modifier(Integer id) {
		// In 'm' mode the window name is fenModifName plus object.getId(), so each record gets its
		// own edit window.
		initObject(id);
		mode = 'm';
		new DetailWindow();
	}

	public void supprimer(Integer id) {
		// The record is loaded first so that its value can fill the {0} placeholder of the
		// confirmation and result messages.
		initObject(id);
		Object[] args = new Object[] { object.getValeur() };
		int result = 0;
		int response = JOptionPane.showConfirmDialog(MainGui.desktop,
				MessageFormat.format(Messages.getString("window." + typeObject + ".messages.deleted.confirm"), args),
				Messages.getString("window." + typeObject + ".messages.deleted.title"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (response == JOptionPane.YES_OPTION) {
			// delete reports its outcome as a number: above 0 means deleted, -2 is handled as
			// still referenced, and any other value counts as failed.
			result = object.delete(id);

			String strMessage = new String();
			int typeMessage = 0;
			String titreMessage = new String();

			if (result > 0) {
				strMessage = MessageFormat.format(Messages.getString("window." + typeObject + ".messages.deleted"),
						args);
				titreMessage = Messages.getString("window." + typeObject + ".messages.deleted.title");
				typeMessage = JOptionPane.INFORMATION_MESSAGE;
			} else if (result == -2) { // Clé étrangère : enregistrement encore référencé
				// fkTitre fills the second placeholder of the ".messages.fk" text.
				Object[] argsList = new Object[] { object.getValeur(), object.fkTitre() };
				strMessage = MessageFormat.format(Messages.getString("window." + typeObject + ".messages.fk"),
						argsList);
				titreMessage = MessagesCommons.getString("window.messages.error");
				typeMessage = JOptionPane.ERROR_MESSAGE;
			} else {
				strMessage = MessageFormat.format(Messages.getString("window." + typeObject + ".messages.notdeleted"),
						args);
				titreMessage = MessagesCommons.getString("window.messages.error");
				typeMessage = JOptionPane.ERROR_MESSAGE;
			}

			JOptionPane.showMessageDialog(MainGui.desktop, strMessage, titreMessage, typeMessage);

			try {
				// The stored liste is reloaded with the current search only when verifUnicite
				// returns false for the list's window name.
				if (!MainGui.verifUnicite(fenListName, null)) {
					liste.displayQueryResults(constructQuery());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract void initObject(Integer id);

	protected abstract void ajout(Integer id);

	protected abstract String constructQuery();

	/**
	 * <p>
	 * Classe affichant la liste des enregistrements concernés.<br />
	 * </p>
	 * <p>
	 * <i>Constructeurs : </i>
	 * </p>
	 * <ul>
	 * <li><b>Liste() :</b> position centrée sur le bureau ;</li>
	 * <li><b>Liste(Point position) :</b> permet d'indiquer une position pour la
	 * fenêtre ;</li>
	 * <li><b>Liste(ResultSetTableModelFactory fact, Point position) :</b> Pour
	 * utilisations particulières.</li>
	 * </ul>
	 */
	protected class Liste extends EscapeInternalFrame {
		private static final long serialVersionUID = -4247479573467139344L;
		/** id sélectionné par l'utilisateur. */
		private Integer id_selected;
		/** JPopupMenu du clic droit. */
		private JPopupMenu popup;
		/** JLabel "Rechercher". */
		private TitledSeparator chercher_label;
		/** JButton activant une nouvelle recherche. */
		private JButton search;
		/** JLabel "Rechercher :". */
		private JLabel search_label;

		public Liste() {
			this(new ResultSetTableModelFactory(FilmzMain.db), null);
		}

		public Liste(Point position) {
			this(new ResultSetTableModelFactory(FilmzMain.db), position);
		}

		public Liste(ResultSetTableModelFactory f, Point position) {
			// textfield and table are stored in the outer fields below, so constructQuery can read
			// the search term and the other methods reach the same table.
			this.setFrameIcon(icon);

			FormPanel pane = new FormPanel("be/calroto/gui/descriptions/simple_list.jfrm");
			getContentPane().add(pane);

			chercher_label = (TitledSeparator) pane.getComponentByName("title_label");
			chercher_label.setText(Messages.getString("window.search.title"));

			search_label = pane.getLabel("search_label");
			search_label.setText(Messages.getString("window." + typeObject + ".labels.search"));

			textfield = pane.getTextField("search");

			// Clicking the button, or pressing Enter through the default button, runs
			// constructQuery and reloads the table.
			search = (JButton) pane.getButton("search_button");
			search.setText(Messages.getString("window.search.button"));

			search.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						displayQueryResults(constructQuery());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});

			// factory must be assigned before the displayQueryResults call below, because its
			// deferred task calls factory.getResultSetTableModel.
			factory = f;
			table = pane.getTable("liste");

			getRootPane().setDefaultButton(search);

			table.getTableHeader().setReorderingAllowed(false);

			table.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int nModifier = e.getModifiers();
					// On a right-click the id comes from column 0, which is hidden but still in
					// the model. The row is then selected, and the popup opens at the click point.
					if ((nModifier & MouseEvent.BUTTON3_MASK) != 0) {
						id_selected = new Integer(table.getValueAt(table.rowAtPoint(e.getPoint()), 0).toString());
						table.changeSelection(table.rowAtPoint(e.getPoint()), 0, false, false);
						popup.show((Component) e.getSource(), e.getX(), e.getY());
					}
					// A double-click picks a row only in selection mode; the join case adds by id,
					// the other case copies the displayed text.
					if (select && e.getClickCount() == 2) {
						id_selected = new Integer(table.getValueAt(table.rowAtPoint(e.getPoint()), 0).toString());
						if (fromJoin) {
							ajout(id_selected);
							af.displayQueryResults();
						} else { // Si on appelle getList à partir d'un nouveau
									// film
							objet[2] = table.getValueAt(table.rowAtPoint(e.getPoint()), 1).toString();
						}
						// The list closes after every pick in selection mode.
						dispose();
					}
				}
			});

			displayQueryResults(listQuery);

			// The popup is built after the listener is added; the listener only uses it on later
			// clicks. Each entry's third argument is the command string that popupActions tests.
			popup = new JPopupMenu();
			popupEntries(popup, Messages.getString("window.table_popup.new"), "new", Menus.NEW_IMAGE);
			popupEntries(popup, Messages.getString("window.table_popup.modif"), "detailled", Menus.FILMZ_ICON);
			popup.addSeparator();
			popupEntries(popup, Messages.getString("window.table_popup.del"), "del", Menus.DELETE_IMAGE);
			table.add(popup);
			setIconifiable(false);
			setClosable(true);
			setResizable(true);
			setMaximizable(true);
			setName(fenListName);
			setFrameIcon(icon);
			setSize(400, 300);
			// With no position given, the window is centred on the desktop at its 400x300 size.
			if (position == null) {
				position = MainGui.centerOnDesktop(getSize());
			}
			setLocation(position);
			setVisible(true);
			if (select) { // Liste de sélection : au-dessus des fenêtres normales
				MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
			} else {
				MainGui.desktop.add(this);
			}
			try {
				// A vetoed focus change is ignored; the frame stays open without focus.
				setSelected(true);
			} catch (PropertyVetoException e) {
			}
		}

		public void displayQueryResults(final String q) {
			// The database work is queued with invokeLater, so the status text shows first and
			// table, title and toSelect are read when the task runs.
			MainGui.statusBar.setText("Contacting database...");
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						ResultSetTableModel mod = factory.getResultSetTableModel(q);
						table.setModel(mod);

						// The raw model is wrapped in a new TableSorter, and clicking a header
						// sorts it; the new sorter starts unsorted, so view rows match model rows
						// at the selection step below.
						TableSorter sorter = new TableSorter(table.getModel());
						table.setModel(sorter);
						sorter.setTableHeader(table.getTableHeader());
						table.getTableHeader().setToolTipText(MessagesCommons.getString("window.messages.tri"));

						// La colonne 0 (id) est masquée
						TableColumnModel columnModel = table.getColumnModel();
						// Setting all three widths to 0 hides column 0 while keeping the id
						// readable through getValueAt.
						columnModel.getColumn(0).setPreferredWidth(0);
						columnModel.getColumn(0).setMinWidth(0);
						columnModel.getColumn(0).setMaxWidth(0);

						if (!toSelect.equals("")) {
							// Selects the matching row in column 1 by subtracting one from
							// findString's result; a result of 3 selects view row 2.
							table.changeSelection(mod.findString(toSelect, 1) - 1, 1, false, false);
						}

						// The title shows the row count, for example "(12)" for twelve rows.
						Liste.this.setTitle(
								Messages.getString("window." + typeObject + ".titles.list") + " (" + table.getRowCount() + ")");
						MainGui.statusBar.setText("");
						// The result of this call is not used.
						MainGui.verifUnicite(fenListName, null);
					} catch (SQLException ex) {
						MainGui.statusBar.setText("Error contacting database !");
						JOptionPane.showMessageDialog(Liste.this,
								new String[] { ex.getClass().getName() + ": ", ex.getMessage() });
						MainGui.statusBar.setText("");
					}
				}
			});
		}

		/** Relance la recherche de la liste, avec le terme de son propre champ. */
		void refresh() {
			displayQueryResults(constructQuery());
		}

		protected void popupActions(ActionEvent event) {
			String command = event.getActionCommand();
			if (command.equals("new")) {
				// A new form opens only when verifUnicite returns true for the new-window name.
				if (MainGui.verifUnicite(fenNewName, null)) {
					nouveau();
				}
			} else if (command.equals("del")) {
				// supprimer may already have reloaded the stored liste; this call reloads this
				// particular window with its own search term.
				supprimer(id_selected);
				try {
					displayQueryResults(constructQuery());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (command.equals("detailled")) {
				// The window name includes the id, so several records can each be edited in their
				// own window.
				if (MainGui.verifUnicite(fenModifName + id_selected, null)) {
					modifier(id_selected);
				}
			}
		}
	}

	private class DetailWindow extends EscapeInternalFrame {
		private static final long serialVersionUID = 3225615238459711945L;
		private JTextField valeur;
		private JLabel valeur_label;

		DetailWindow() {
			// Title and name depend on mode and object, which nouveau or modifier set before
			// construction.
			super.setFrameIcon(Menus.ACTORS_IMAGE);
			if (mode == 'n') {
				super.setTitle(Messages.getString("window." + typeObject + ".titles.new"));
				super.setName(fenNewName);
			} else { // mode == 'm'
				Object[] args = new Object[] { object.getValeur() };
				String titre = MessageFormat.format(Messages.getString("window." + typeObject + ".titles.modif"), args);
				super.setTitle(titre);
				super.setName(fenModifName + object.getId());
			} // end if mode

			fenetreChamps();
		}

		void fenetreChamps() {
			FormPanel pane = new FormPanel("be/calroto/gui/descriptions/simple.jfrm");
			initLabels(pane);

			valeur = pane.getTextField("textfield");
			valeur.setText(object.getValeur());

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setClosable(true);
			setIconifiable(true);
			add(pane);
			// The OK button is wired to an OkayEvent, which validates the field before saving.
			commons.createButtonBar(this, new OkayEvent());
			pack();
			setVisible(true);
			setLocation(MainGui.centerOnDesktop(getSize()));
			// In selection mode the form goes on DRAG_LAYER, above the list on POPUP_LAYER;
			// otherwise it uses MODAL_LAYER.
			if (select) {
				MainGui.desktop.add(this, JLayeredPane.DRAG_LAYER);
			} else {
				MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
			}
			try {
				setSelected(true);
			} catch (PropertyVetoException e) {
			}
		}

		/**
		 * Exécute les requêtes effectuées
		 */
		private void queries() {
			boolean nouveau = false;
			String titre = new String();
			int boite = 0;
			String message = new String();
			object.setValeur(valeur.getText());

			if (mode == 'n') {
				titre = Messages.getString("window." + typeObject + ".messages.added.title");
				nouveau = true;
			} else {
				titre = Messages.getString("window." + typeObject + ".messages.modified.title");
				nouveau = false;
			}

			object.enregistrer(nouveau);

			Object[] args = new Object[] { object.getValeur() };

			if (object.getAffectedRows() > 0) { // Ajout/modification réussie
				boite = JOptionPane.INFORMATION_MESSAGE;
				if (mode == 'n') {
					message = MessageFormat.format(Messages.getString("window." + typeObject + ".messages.added"), args);
				} else if (mode == 'm') {
					message = MessageFormat.format(Messages.getString("window." + typeObject + ".messages.modified"), args);
				}
				// The form closes only on success; after a failure it stays open so the user can
				// correct the value.
				dispose();
				try {
					if (!MainGui.verifUnicite(fenListName, null)) {
						// La liste ouverte peut être celle d'une autre instance (menu Nouvel acteur) :
						// on la cherche parmi les fenêtres du bureau.
						for (JInternalFrame f : MainGui.desktop.getAllFrames()) {
							// Every desktop frame named fenListName is cast to Liste and
							// refreshed.
							if (f.getName().equals(fenListName)) {
								((Liste) f).refresh();
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Assigned after refresh() is called, yet it is still used, because the queued
				// display task reads toSelect only when it runs.
				toSelect = object.getValeur();
			} else { // Ajout ou modification ratée
				boite = JOptionPane.ERROR_MESSAGE;
				// An empty SQL message is replaced by a generic text, so the parenthesised detail
				// is never blank.
				if (object.getSqlMessage().equals("")) {
					object.setSqlMessage(MessagesCommons.getString("window.messages.noerror"));
				}
				if (mode == 'n') {
					message = MessageFormat.format(Messages.getString("window." + typeObject + ".messages.notadded"), args);
				} else if (mode == 'm') {
					message = MessageFormat
							.format(Messages.getString("window." + typeObject + ".messages.notmodified"), args);
				}
				// The database message goes on its own line, in parentheses, after the localised
				// failure text.
				message += "\n(" + object.getSqlMessage() + ")";
			}
			JOptionPane.showMessageDialog(MainGui.desktop, message, titre, boite);
		}

		private void initLabels(FormPanel pane) {
			valeur_label = pane.getLabel("label");
			// The label key repeats the type, as in "window.<type>.labels.<type>".
			valeur_label.setText(Messages.getString("window." + typeObject + ".labels." + typeObject));
		}

		private boolean verifEntrees() {
			boolean valid = true;
			StringBuffer sb = new StringBuffer();
			sb.append(MessagesCommons.getString("window.messages.required"));

			// Text made only of spaces fails the check, because it is trimmed first; the required
			// prefix and the field's own message are shown together.
			if (valeur.getText().trim().equals("")) {
				sb.append(Messages.getString("window." + typeObject + ".required." + typeObject));
				if (valid) {
					valeur.requestFocus();
				}
				valid = false;
			}

			if (!valid) {
				JOptionPane.showMessageDialog(MainGui.desktop, sb.toString(),
						MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
			}
			return (valid);
		}

		class OkayEvent implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// queries runs only after validation passes; an empty field leaves the form open
				// with focus in it.
				if (verifEntrees()) {
					queries();
				}
			}
		}
	}
}
