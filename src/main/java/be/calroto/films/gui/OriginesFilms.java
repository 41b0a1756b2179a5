/*
 * Lets the user review, add and remove the origins of one film inside a JoinWindow. JoinWindow's
 * constructor calls setCloseListener and schedules buildArray before this constructor installs the
 * add and delete listeners.
 */
package be.calroto.films.gui;

import be.calroto.films.Film;
import be.calroto.films.Origine;
import be.calroto.gui.Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class OriginesFilms extends JoinWindow {

	private static final long serialVersionUID = -6954202956827696188L;
	/**
	 * The window name.
	 */
	public static final String FOR_FILM_NAME = "liste_origines_";
	/**
	 * The list of origins associated with the current film.
	 */
	private ArrayList<Origine> origins;

	/**
	 * Builds the object list (associated with a film id).
	 * 
	 * @param film
	 *            The current film.
	 */
	public OriginesFilms(Film film, char mode, JLabel label) {
		super(film, Menus.ORIGINS_IMAGE, "origins", FOR_FILM_NAME, "Origine", mode, label);
		super.setAddListener(new AddListener());
		super.setDelListener(new DelListener());
	}

	private class AddListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The Origines list window is given this window, qf, through getList.
			new Origines().getList(qf);
		}
	}

	private class DelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Ids are read from hidden column 0 for every selected row before the table is
			// rebuilt, so the selected row indices stay valid during the loop.
			int rows[] = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				id_selected = new Integer(table.getValueAt(rows[i], 0).toString());
				film.supprimeOrigine(id_selected);
			}
			displayQueryResults();
		}
	}

	/**
	 * Closing Actions
	 */
	@Override
	protected void setCloseListener() {
		fermer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Storing happens only in mode 'm', but the label is rebuilt in every mode:
				// origins A and B give "A, B", and an empty list clears it.
				if (mode == 'm')
					new Origine().enregistrerOrigines(film);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < film.getOrigines().size(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(film.getOrigines().get(i).getOrigine());
				}
				label.setText(sb.toString());
				dispose();
			}
		});
	}

	@Override
	protected Object[][] buildArray() {
		origins = film.getOrigines();
		Object obj[][] = new Object[origins.size()][];
		for (int i = 0; i < origins.size(); i++) {
			// Each row holds id, value and list position as strings; only the value column stays
			// visible, the other two are hidden by JoinWindow.
			String tmp[] = { origins.get(i).getId().toString(), origins.get(i).getValeur(), String.valueOf(i) };
			obj[i] = tmp;
		}
		return obj;
	}
}
