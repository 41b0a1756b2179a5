package be.calroto.gui;

import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Acteur;
import be.calroto.films.Film;
import be.calroto.films.Genre;
import be.calroto.films.Origine;
import be.calroto.films.Realisateur;
import be.calroto.films.gui.Messages;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.beans.PropertyVetoException;
import java.text.MessageFormat;

/**
 * Fenêtre des statistiques : nombre de films de la collection courante et
 * nombre d'acteurs, de réalisateurs, de genres et d'origines.
 * 
 * @category GUI
 */
public class Statistics extends EscapeInternalFrame {

	private static final long serialVersionUID = 2381946018437412214L;

	/**
	 * Nom de la fenêtre, celui que Menus vérifie.
	 */
	public static final String NAME = "statistics";

	public Statistics() {
		super.setFrameIcon(Menus.STATS_IMAGE);

		setName(NAME);
		setTitle(Messages.getString("window.statistics.title"));

		FormPanel pane = new FormPanel("be/calroto/gui/descriptions/statistics.jfrm");

		Object[] args = { FilmzMain.collection.getNom() };
		TitledSeparator title = (TitledSeparator) pane.getComponentByName("title");
		// The collection name fills argument {0} of the message.
		title.setText(MessageFormat.format(Messages.getString("window.statistics.collection"), args));

		// countFilms lit la table statique de Film : un Film construit d'abord la pointe sur la
		// collection courante.
		new Film();
		count(pane, "films", Film.countFilms());
		count(pane, "actors", new Acteur().getCount());
		count(pane, "directors", new Realisateur().getCount());
		count(pane, "types", new Genre().getCount());
		count(pane, "origins", new Origine().getCount());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setClosable(true);
		setMaximizable(false);
		setIconifiable(false);
		add(pane);
		pack();
		setVisible(true);
		// Set after pack, once the window has its size.
		setLocation(MainGui.centerOnDesktop(getSize()));
		MainGui.desktop.add(this);
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}

	/**
	 * Remplit le libellé "nom_label" et la valeur "nom" du formulaire.
	 */
	private void count(FormPanel pane, String name, Integer value) {
		// Each name needs labels "name_label" and "name" in statistics.jfrm, and a message key
		// window.statistics.labels.name.
		pane.getLabel(name + "_label").setText(Messages.getString("window.statistics.labels." + name));
		// A null count shows as the text "null".
		pane.getLabel(name).setText(String.valueOf(value));
	}
}
