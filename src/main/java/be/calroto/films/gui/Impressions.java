package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.Print;
import be.calroto.commons.db.Database;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Film;
import be.calroto.films.Genre;
import be.calroto.gui.Menus;

import com.jeta.forms.components.border.TitledBorderLabel;
import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;

/**
 * Affiche la fenêtre de définition des critères d'impression et lance un objet
 * de type <code>be.calroto.commons.Print</code>.
 * 
 * @category GUI
 */
public class Impressions extends EscapeInternalFrame {

	private static final long serialVersionUID = 687423873033827104L;
	private GuiCommons commons = new GuiCommons(Messages.getBundle());
	
	private JLabel titre_label, genres_label, tri_label_1, tri_label_2, tri_label_3;
	private TitledSeparator window_title;
	private JTextField titre;
	private JList genres;
	private JCheckBox pdf, sort_order;
	private DefaultListModel listModel;
	private TitledBorderLabel tri_title;
	private JComboBox tri_1, tri_2, tri_3;

	public Impressions() {
		
		super.setFrameIcon(Menus.PRINT_IMAGE);
		// mode palette plus compact
		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		
		setName(Messages.getString("window.print.name"));
		
		FormPanel pane = new FormPanel("be/calroto/gui/descriptions/impression.jfrm");
		
		window_title = (TitledSeparator)pane.getComponentByName("window_title");
		window_title.setText(Messages.getString("window.print.title"));
		titre_label = pane.getLabel("titre_label");
		titre_label.setText(Messages.getString("window.print.labels.title"));
		titre = pane.getTextField("titre");
		genres_label = pane.getLabel("genres_label");
		genres_label.setText(Messages.getString("window.print.labels.type"));
		genres = pane.getList("genres");
		listModel = new DefaultListModel();
		// The genre names shown here are also the exact values compared in the genre filter.
		ArrayList<String> al = new Genre().listing();
		for(int i=0; i<al.size(); i++) {
			listModel.addElement(al.get(i));
		}
		genres.setModel(listModel);
		pdf = pane.getCheckBox("pdf");
		pdf.setText(Messages.getString("window.print.labels.pdf"));
		sort_order = pane.getCheckBox("sort_order");
		sort_order.setText(Messages.getString("window.print.labels.sortorder"));
		
		tri_title = (TitledBorderLabel)pane.getComponentByName("tri_title");
		tri_title.setText(Messages.getString("window.print.labels.order_title"));
		tri_label_1 = pane.getLabel("tri_label_1");
		tri_label_1.setText(Messages.getString("window.print.labels.1storder"));
		tri_label_2 = pane.getLabel("tri_label_2");
		tri_label_2.setText(Messages.getString("window.print.labels.2ndorder"));
		tri_label_3 = pane.getLabel("tri_label_3");
		tri_label_3.setText(Messages.getString("window.print.labels.3rdorder"));
		ArrayList<String> valeurs_tri = new ArrayList<String>(3);
		valeurs_tri.add(Messages.getString("window.print.tri.number"));
		valeurs_tri.add(Messages.getString("window.print.tri.title"));
		valeurs_tri.add(Messages.getString("window.print.tri.type"));
		tri_1 = pane.getComboBox("tri_1");
		commons.buildCombo(tri_1, valeurs_tri);
		tri_2 = pane.getComboBox("tri_2");
		commons.buildCombo(tri_2, valeurs_tri);
		tri_3 = pane.getComboBox("tri_3");
		commons.buildCombo(tri_3, valeurs_tri);
		
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		add(pane);
		commons.createButtonBar(this, new OkayEvent());
		setMinimumSize(new Dimension(450,350));
		setPreferredSize(new Dimension(450,350));
		pack();
		setVisible(true);
		setLocation(MainGui.centerOnDesktop(getSize()));
		// Added on the modal layer so the window sits above ordinary frames.
		MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {}
	}
	
	/**
	 * @category Listener
	 */
	class OkayEvent implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// construit la requête à partir d'un seul et même <code>StringBuffer</code> selon la présence ou non
			// de critères afin de ne pas alourdir les <code>if</code>, ce qui impose de se rappeler quand on insère
			// un "WHERE" ou un "AND", d'où la présence d'une variable <code>where</code> qui se souvient si l'on a correctement
			// commencé la requête par un <code>WHERE</code>, ou si l'on doit utiliser un <code>AND</code>
			// on ne tient pas compte du champ "sous titre"
			boolean where = false;
			StringBuffer query = new StringBuffer();
			query.append(Film.BASE_LIST_QUERY);
			if(!titre.getText().trim().equals("")) {
				// The title is matched with LIKE without wildcards added, so only an exact title
				// matches unless the user types % or _ in it.
				query.append((where?" AND ":" WHERE "));
				where = true;
				query.append("titre LIKE '" + titre.getText().replace("'", "''") + "'");
			}
			if(genres.getSelectedValues().length>0) {
				// When a title filter already opened a WHERE, the ORs are wrapped in brackets so
				// they do not escape the AND; with only genres no bracket is opened or closed.
				query.append((where?" AND (":" WHERE "));
				Object[] o = genres.getSelectedValues();
				for(int i=0; i<o.length; i++) {
					if(i>0) {
						query.append(" OR "); 
					}
					// Several genres combine with OR, for example genre='Drama' OR genre='Comedy'.
					query.append("genre='" + String.valueOf(o[i]).replace("'", "''") + "'");
				}
				// si l'on était déjà dans un AND on ferme la parenthèse
				if(where)
					query.append(")");
				where = true;
			}

			// GROUP BY comes after every WHERE condition and before ORDER BY, as SQL requires.
			query.append(Film.GROUP_BY);

			// Index 0 means no sort. Later keys are used only if set and different from earlier
			// ones, and a second key is needed before a third counts.
			if(tri_1.getSelectedIndex()>0) {
				where = true;
				query.append(" ORDER BY ");
				query.append(getOrderBy(tri_1.getSelectedIndex()));
				if(tri_2.getSelectedIndex()>0 && tri_1.getSelectedIndex()!=tri_2.getSelectedIndex()) {
					query.append(", ");
					query.append(getOrderBy(tri_2.getSelectedIndex()));
					if(tri_3.getSelectedIndex()>0 && tri_3.getSelectedIndex()!=tri_2.getSelectedIndex() && tri_3.getSelectedIndex()!=tri_1.getSelectedIndex()) {
						query.append(", ");
						query.append(getOrderBy(tri_3.getSelectedIndex()));
					}
				}
				// A single direction applies to the last sort key only; earlier keys keep SQL's
				// default ascending order.
				query.append((sort_order.isSelected()?" ASC":" DESC"));
			}
			// With no filter and no sort, the report runs without a result set.
			Print print = null;
			if(where) { 
				Database db = new Database(true);		
				ResultSet rs;
				try {
					rs = db.execQuery(query.toString());
					print = new Print(".config", "filmz.jrxml", rs);
				} catch (SQLException e1) {
					// On a query error no report is printed and the error is shown.
					e1.printStackTrace();
					JOptionPane.showMessageDialog(MainGui.desktop, e1.getMessage(), MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
				}			
			} else {
				print = new Print(".config", "filmz.jrxml");
			}
			// "Exporter en PDF": the filled report is also written to the file the user names.
			if(pdf.isSelected() && print != null && print.getJasperPrint() != null) {
				JFileChooser fc = new JFileChooser();
				if(fc.showSaveDialog(MainGui.desktop) == JFileChooser.APPROVE_OPTION) {
					try {
						JasperExportManager.exportReportToPdfFile(print.getJasperPrint(), fc.getSelectedFile().getPath());
					} catch (JRException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * 
		 * @param selected <code>tri_X.getSelectedIndex()</code>
		 * @return le nom du champ pour ordre à afficher
		 */
		private String getOrderBy(Integer selected) {
			// Returns an empty string for any index outside 1 to 3.
			String toReturn = "";
			
			switch(selected) {
				case 1: toReturn = "Num"; break;
				case 2: toReturn = "Titre"; break;
				case 3: toReturn = "Genre"; break;
				default: break;
			}
			
			return toReturn;
		}
		
	}
	
	

}
