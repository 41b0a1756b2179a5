/*
 * Gives a form for searching the films of the current collection and lists the matches in a
 * sortable table. The constructor fills the genre and origin combos, links Search to
 * displayResults and Reset to clearing the form, and opens the frame on the desktop. Search is the
 * default button, so Enter in a field runs it. displayResults builds one SQL string from Film's
 * static queries and a list of bind values that grows alongside it, then replaces the table model.
 * It reads FilmzMain.collection each time it runs. A double-click hands column 0 of the row to
 * Films.modifieFilm.
 */
package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.db.ResultSetTableModel;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.TableSorter;
import be.calroto.films.Acteur;
import be.calroto.films.Film;
import be.calroto.films.Genre;
import be.calroto.films.Origine;
import be.calroto.films.Realisateur;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;
import com.toedter.components.JSpinField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Recherche avancée des films de la collection courante : titre ou sous-titre,
 * réalisateur, acteur, genre, origine et année, dans n'importe quelle
 * combinaison. Les résultats sont listés comme dans la liste des films, et un
 * double-clic ouvre la fiche du film.
 * 
 * @category GUI
 */
public class AdvancedSearch extends EscapeInternalFrame {

	private static final long serialVersionUID = -6107263338395873621L;

	/**
	 * Nom de la fenêtre, celui que Menus vérifie.
	 */
	public static final String NAME = "recherche_avancee";

	/**
	 * Used only to fill the two combos from the Genre and Origine listings.
	 */
	private GuiCommons commons = new GuiCommons(Messages.getBundle());

	/**
	 * displayResults reads these fields each time Search is pressed, and the reset listener
	 * restores them to the values it treats as empty.
	 */
	private JTextField titre, realisateur, acteur;
	private JComboBox genre, origine;
	private JSpinField annee;
	private JButton search, reinit;
	private JTable table;

	public AdvancedSearch() {
		super.setFrameIcon(Menus.SEARCH_IMAGE);
		setName(NAME);
		// Film pointe ses constantes (TABLE, BASE_LIST_QUERY...) sur la collection courante
		new Film();
		// The title shows only the collection name until a search adds the number of results;
		// Reset puts this same title back.
		Object[] args = { FilmzMain.collection.getNom() };
		setTitle(MessageFormat.format(Messages.getString("window.advanced_search.title"), args));

		FormPanel pane = new FormPanel("be/calroto/gui/descriptions/advanced_search.jfrm");
		TitledSeparator title = (TitledSeparator) pane.getComponentByName("title_label");
		title.setText(Messages.getString("window.search.title"));
		pane.getLabel("titre_label").setText(Messages.getString("window.advanced_search.labels.title"));
		pane.getLabel("realisateur_label").setText(Messages.getString("window.advanced_search.labels.director"));
		pane.getLabel("acteur_label").setText(Messages.getString("window.advanced_search.labels.actor"));
		pane.getLabel("genre_label").setText(Messages.getString("window.advanced_search.labels.type"));
		pane.getLabel("origine_label").setText(Messages.getString("window.advanced_search.labels.origin"));
		pane.getLabel("annee_label").setText(Messages.getString("window.advanced_search.labels.year"));
		titre = pane.getTextField("titre");
		realisateur = pane.getTextField("realisateur");
		acteur = pane.getTextField("acteur");
		genre = pane.getComboBox("genre");
		// displayResults treats index 0 of each combo as "no criterion", so the item at index 0 is
		// never used as a filter.
		commons.buildCombo(genre, new Genre().listing());
		origine = pane.getComboBox("origine");
		commons.buildCombo(origine, new Origine().listing());
		// 0 : pas de critère d'année
		annee = (JSpinField) pane.getComponentByName("annee");
		// The range is 0 to 9999, and 0 is the value that displayResults ignores.
		annee.setMinimum(0);
		annee.setMaximum(9999);
		annee.setValue(0);

		search = (JButton) pane.getButton("search_button");
		search.setText(Messages.getString("window.search.button"));
		search.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayResults();
			}
		});
		reinit = (JButton) pane.getButton("reinit_button");
		reinit.setText(Messages.getString("window.search.reinit"));
		reinit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// These are exactly the empty values displayResults skips: blank text, index 0 and
				// year 0. A search right after Reset therefore lists the whole collection.
				titre.setText("");
				realisateur.setText("");
				acteur.setText("");
				genre.setSelectedIndex(0);
				origine.setSelectedIndex(0);
				annee.setValue(0);
				table.setModel(new DefaultTableModel());
				// la table vide n'a plus de hauteur et ne se repeint pas seule : la fenêtre efface les lignes
				AdvancedSearch.this.repaint();
				Object[] args = { FilmzMain.collection.getNom() };
				setTitle(MessageFormat.format(Messages.getString("window.advanced_search.title"), args));
			}
		});
		getRootPane().setDefaultButton(search);

		// The reset listener above reads this field only when clicked, so assigning it after the
		// listener is created still works.
		table = pane.getTable("liste");
		// vide jusqu'à la première recherche
		table.setModel(new DefaultTableModel());
		// Reordering is disabled because getValueAt(row, 0) in the double-click handler and the
		// width settings use view column indexes, so a moved column would break the film id and
		// the widths.
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Double-clic : même chemin que la liste des films
				if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) >= 0) {
					// The id is read as text from column 0 of the clicked row and parsed. For
					// example, a row whose first cell is 12 gives id 12 and the window name
					// "film_12".
					Integer id = Integer.valueOf(table.getValueAt(table.rowAtPoint(e.getPoint()), 0).toString());
					if (MainGui.verifUnicite("film_" + id, null)) {
						new Films().modifieFilm(id);
					}
				}
			}
		});

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		setIconifiable(false);
		add(pane);
		// largeur du formulaire (libellés, listes des genres et origines), hauteur pour la liste
		pack();
		// pack sets the width to fit the form, then the height is forced to 450 so the result list
		// has room.
		setSize(getWidth(), 450);
		// This is centred after setSize, so the centring uses the final size.
		setLocation(MainGui.centerOnDesktop(getSize()));
		setVisible(true);
		MainGui.desktop.add(this);
		try {
			// If the selection is vetoed, the frame stays open without being selected.
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}

	/**
	 * Exécute la recherche et affiche les films trouvés.
	 */
	public void displayResults() {
		// Repeated at every search so that Film.TABLE and the queries follow FilmzMain.collection
		// as it is now, not as it was when the window opened.
		new Film();
		// Holds the bind values in the same order as their ? markers. Each branch below appends
		// its SQL and its values together, which keeps the two aligned.
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder(Film.BASE_LIST_QUERY);
		// Chaque critère ajoute sa condition (AND) et sa valeur
		sb.append(" WHERE 1=1");
		// A field that is blank or holds only spaces adds nothing. The title is matched against
		// both titre and sous_titre, so the same pattern is bound twice: "alien" gives "%alien%"
		// and "%alien%".
		if (!titre.getText().trim().equals("")) {
			sb.append(" AND (" + Film.TABLE + ".titre LIKE ? OR " + Film.TABLE + ".sous_titre LIKE ?)");
			params.add("%" + titre.getText().trim() + "%");
			params.add("%" + titre.getText().trim() + "%");
		}
		// Private collections use the RTABLE of directors, actors and genres. Origins always use
		// Origine.TABLE.
		boolean prive = FilmzMain.collection.isPrive();
		if (!realisateur.getText().trim().equals("")) {
			sb.append(linkedTo("realisateurs", prive ? Realisateur.RTABLE : Realisateur.TABLE, Realisateur.PK,
					Realisateur.VALUE + " LIKE ?"));
			params.add("%" + realisateur.getText().trim() + "%");
		}
		if (!acteur.getText().trim().equals("")) {
			sb.append(linkedTo("acteurs", prive ? Acteur.RTABLE : Acteur.TABLE, Acteur.PK, Acteur.VALUE + " LIKE ?"));
			params.add("%" + acteur.getText().trim() + "%");
		}
		// The genre and origin are compared with "=" against the selected item's text, not with a
		// LIKE pattern.
		if (genre.getSelectedIndex() > 0) {
			sb.append(linkedTo("genres", prive ? Genre.RTABLE : Genre.TABLE, Genre.PK, Genre.VALUE + "=?"));
			params.add(String.valueOf(genre.getSelectedItem()));
		}
		if (origine.getSelectedIndex() > 0) {
			sb.append(linkedTo("origines", Origine.TABLE, Origine.PK, Origine.VALUE + "=?"));
			params.add(String.valueOf(origine.getSelectedItem()));
		}
		if (annee.getValue() > 0) {
			sb.append(" AND " + Film.TABLE + ".annee=?");
			params.add(Integer.valueOf(annee.getValue()));
		}
		sb.append(Film.GROUP_BY);
		sb.append(Film.ORDER_BY);
		try {
			// The result set is scroll-insensitive and read-only, so it can be moved in both
			// directions but not updated.
			PreparedStatement ps = FilmzMain.db.getConnection().prepareStatement(sb.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameters are numbered from 1, so value i goes to marker i + 1.
				ps.setObject(i + 1, params.get(i));
			}
			TableSorter sorter = new TableSorter(new ResultSetTableModel(ps.executeQuery()));
			table.setModel(sorter);
			sorter.setTableHeader(table.getTableHeader());
			table.getTableHeader().setToolTipText(MessagesCommons.getString("window.messages.tri"));
			// Mêmes largeurs que la liste des films : numéro, genre et CD
			TableColumnModel columnModel = table.getColumnModel();
			// Columns 0, 3 and 4 get equal preferred, minimum and maximum widths, which fixes
			// them. The other columns share the remaining width.
			columnModel.getColumn(0).setPreferredWidth(40);
			columnModel.getColumn(0).setMinWidth(40);
			columnModel.getColumn(0).setMaxWidth(40);
			columnModel.getColumn(3).setPreferredWidth(120);
			columnModel.getColumn(3).setMinWidth(120);
			columnModel.getColumn(3).setMaxWidth(120);
			columnModel.getColumn(4).setPreferredWidth(20);
			columnModel.getColumn(4).setMinWidth(20);
			columnModel.getColumn(4).setMaxWidth(20);
			// The row count is taken after the new model is set, so it is the number of films
			// found.
			Object[] args = { FilmzMain.collection.getNom(), table.getRowCount() };
			setTitle(MessageFormat.format(Messages.getString("window.advanced_search.titles.results"), args));
		} catch (SQLException ex) {
			// On an SQL error the table keeps the model of the previous search and only the title
			// is left unchanged.
			JOptionPane.showMessageDialog(this, new String[] { ex.getClass().getName() + ": ", ex.getMessage() });
		}
	}

	/**
	 * Condition "le film est lié à une valeur de la table" par la table de
	 * jonction de la collection (ex. films + "acteurs").
	 */
	private String linkedTo(String junction, String table, String pk, String condition) {
		// Example: with junction "acteurs", the result is " AND <Film.TABLE>.<Film.PK> IN (SELECT
		// j.<Film.PK> FROM j INNER JOIN <table> ON(j.<pk>=<table>.<pk>) WHERE
		// <table>.<condition>)", where j = <Film.TABLE>acteurs. The IN subquery keeps a film once
		// even when several linked rows match. The condition carries exactly one ?, so the caller
		// adds exactly one value.
		String j = Film.TABLE + junction;
		return " AND " + Film.TABLE + "." + Film.PK + " IN (SELECT " + j + "." + Film.PK + " FROM " + j
				+ " INNER JOIN " + table + " ON(" + j + "." + pk + "=" + table + "." + pk + ") WHERE "
				+ table + "." + condition + ")";
	}
}
