package be.calroto.films.gui;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.TableSorter;
import be.calroto.films.Film;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Base for windows listing the objects tied to one film. Subclasses supply the rows through
 * buildArray and the close action through setCloseListener. The table columns are always id, value
 * and index, in that order.
 */
public abstract class JoinWindow extends EscapeInternalFrame {

	private static final long serialVersionUID = 3193480689837396375L;
	/**
	 * The title separator.
	 */
	private TitledSeparator titre;
	/**
	 * Main panel's components.
	 */
	protected JButton ajouter;
	protected JButton supprimer;
	protected JButton fermer;
	/**
	 * Id of associated object.
	 */
	protected Integer id_selected;
	/**
	 * State.<br />
	 */
	protected char mode;
	private ActionListener addListener;
	private ActionListener delListener;
	/**
	 * The table containing the list of items.
	 */
	public JTable table;
	/**
	 * The film.
	 */
	public Film film;
	/**
	 * The object itself.
	 */
	protected JoinWindow qf;
	/**
	 * Name of the association window embeded in main window's components list.
	 */
	private String fenName;
	/**
	 * Type of the associated objects.
	 */
	private String fenType;
	/**
	 * Column name.
	 */
	private String colName;
	/**
	 * Label which is modified. For example in the film window.
	 */
	protected JLabel label;

	/**
	 * Builds a JoinWindow.
	 * 
	 * @param f
	 *            The film
	 * @param icon
	 *            The window's icon
	 * @param fenType
	 *            The type of the associated objects
	 * @param fenName
	 *            The component's name
	 * @param colName
	 *            The value column's name
	 * @param mode
	 *            The state
	 * @param label
	 *            The label to update
	 */
	public JoinWindow(Film f, ImageIcon icon, String fenType, String fenName, String colName, char mode, JLabel label) {
		/* Define the JInternalFrame's look and feel */
		super.setFrameIcon(icon);
		/* Attach the data */
		film = f;
		this.fenName = fenName;
		this.colName = colName;
		this.fenType = fenType;
		this.mode = mode;
		this.label = label;
		// Inner listeners use qf to hand this window to other windows, as the subclasses do when
		// calling getList(qf).
		qf = this;
		/* Define the JInternalFrame behavior */
		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		/***********************/
		/* CONSTRUCTS THE GUI */
		/*********************/
		FormPanel pane = new FormPanel("be/calroto/gui/descriptions/table_association.jfrm");
		titre = (TitledSeparator) pane.getComponentByName("title");
		Object[] args = { f.getTitre() };
		// The key is "window.movies.titles." followed by fenType, and the film title fills
		// argument {0}.
		titre.setText(MessageFormat.format(Messages.getString("window.movies.titles." + fenType), args));

		/* Buttons */
		ajouter = (JButton) pane.getButton("ajouter");
		ajouter.setText(Messages.getString("window.buttons.add"));
		supprimer = (JButton) pane.getButton("supprimer");
		supprimer.setText(Messages.getString("window.buttons.delete"));

		fermer = (JButton) pane.getButton("fermer");
		fermer.setText(Messages.getString("window.buttons.close"));
		// This runs before the subclass constructor body, so an override may only use fields
		// assigned above, such as fermer, mode, film and label.
		setCloseListener();
		// Pressing Enter triggers the close button.
		getRootPane().setDefaultButton(fermer);

		/* Table filled with query result set. */
		table = pane.getTable("liste");
		// Columns are read by position (0 for the id, 2 for the index), so they must not be
		// reordered.
		table.getTableHeader().setReorderingAllowed(false);
		// The table is filled later on the event thread, after this constructor has returned.
		displayQueryResults();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setClosable(true);
		setIconifiable(true);
		add(pane);

		pack();
		setVisible(true);
		// Gives "fenName" plus the film id, or plus "new" for an unsaved film. For example,
		// "liste_origines_" with id 12 gives "liste_origines_12". The same expression is used in
		// displayQueryResults and must stay identical.
		setName(f.getId() == null ? fenName + "new" : fenName + f.getId());
		setLocation(MainGui.centerOnDesktop(getSize()));
		// The popup layer keeps this window above ordinary internal frames.
		MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
		try {
			// If the selection is vetoed, the window is simply left unselected.
			setSelected(true);
		} catch (PropertyVetoException ex) {
		}
	}

	/**
	 * Displays the query's results in the table.
	 */
	public void displayQueryResults() {
		/*
		 * Shows a message in the status bar
		 */
		MainGui.statusBar.setText("Building " + fenType + "'s list.");
		/*
		 * Executes this in EDT
		 */
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				String columnTitle[] = { "id", colName, "index" };
				// buildArray runs on every refresh, so rows follow the film's current lists, for
				// instance after a deletion.
				Object obj[][] = buildArray();
				/*
				 * Creates the new table render with resulting data and sorting
				 */
				table.setModel(new MyTableModel(columnTitle, obj));
				// The raw model is wrapped in a sorter. From here on, table.getValueAt reads rows
				// in sorted view order.
				TableSorter sorter = new TableSorter(table.getModel());
				table.setModel(sorter);
				sorter.setTableHeader(table.getTableHeader());
				/*
				 * Sorts the table on the value column by default
				 */
				sorter.setSortingStatus(1, TableSorter.ASCENDING);
				table.getTableHeader().setToolTipText(MessagesCommons.getString("window.messages.tri"));
				/*
				 * Hides the first and third columns width
				 */
				TableColumnModel columnModel = table.getColumnModel();
				// Setting all three widths to 0 hides the column while its values stay readable
				// through getValueAt.
				columnModel.getColumn(0).setPreferredWidth(0);
				columnModel.getColumn(0).setMinWidth(0);
				columnModel.getColumn(0).setMaxWidth(0);
				columnModel.getColumn(2).setPreferredWidth(0);
				columnModel.getColumn(2).setMinWidth(0);
				columnModel.getColumn(2).setMaxWidth(0);
				/*
				 * Clears the status bar
				 */
				MainGui.statusBar.setText("");
				// This must use the same name as the one given in the constructor.
				MainGui.verifUnicite(film.getId() == null ? fenName + "new" : fenName + film.getId(), null);
			}
		});
	}

	/**
	 * Builds the data array for the table.
	 * 
	 * @return The data array used by the table model.
	 */
	protected abstract Object[][] buildArray();

	/**
	 * Class defining the table model locally.
	 */
	public class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 3282200795160431498L;
		/* Stores the column names of the table */
		private String[] columnNames;
		/* Stores the data of the table */
		private Object[][] data;

		/**
		 * Constructs a MyTableModel using specified column names and rows.
		 * 
		 * @param colNames
		 *            The column names.
		 * @param rowsDatas
		 *            The rows.
		 */
		MyTableModel(String colNames[], Object[][] rowsDatas) {
			// The arrays are kept as passed, so setValueAt writes into the caller's array.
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

		/**
		 * row and col are model coordinates, not sorted view positions.
		 */
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public Class<?> getColumnClass(int c) {
			// The type comes from the first row. The subclasses shown fill every cell with a
			// String.
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// Cells are read-only, so setValueAt is reached only from code.
			return false;
		}

		/**
		 * setValueAt.
		 * 
		 * @param value
		 *            Object
		 * @param row
		 *            int
		 * @param col
		 *            int
		 */
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * @param addListener
	 *            the addListener to set
	 */
	protected void setAddListener(ActionListener addListener) {
		// The previous listener is removed first, so a second call replaces it instead of adding
		// another.
		ajouter.removeActionListener(this.addListener);
		this.addListener = addListener;
		ajouter.addActionListener(this.addListener);
	}

	/**
	 * @param delListener
	 *            the delListener to set
	 */
	protected void setDelListener(ActionListener delListener) {
		// Replaces the previous delete listener rather than stacking a second one.
		supprimer.removeActionListener(this.delListener);
		this.delListener = delListener;
		supprimer.addActionListener(this.delListener);
	}

	/**
	 * Closing Actions
	 */
	protected abstract void setCloseListener();
}
