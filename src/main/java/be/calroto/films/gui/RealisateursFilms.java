/*
 * Manages the directors of one film in a JoinWindow table: the add button opens the Realisateurs
 * list, delete removes selected directors from the film in memory, and close saves them when mode
 * is 'm' and refreshes the caller's label. setCloseListener runs inside JoinWindow's constructor,
 * before this constructor sets the add and delete listeners.
 */
package be.calroto.films.gui;

import be.calroto.films.Film;
import be.calroto.films.Realisateur;
import be.calroto.gui.Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class RealisateursFilms extends JoinWindow {
	
	private static final long serialVersionUID = 467019550920656353L;
	/**
	 * The window name.
	 */
	public static final String FOR_FILM_NAME = "liste_realisateurs_";
	/**
	 * The list of directors associated with the current film.
	 */
	private ArrayList<Realisateur> directors;

	/**
	 * Builds the object list (associated with a film id).
	 * 
	 * @param film
	 *            The current film.
	 */
	public RealisateursFilms(Film film, char mode, JLabel label) {
		super(film, Menus.DIRECTORS_IMAGE, "directors", FOR_FILM_NAME, "Réalisateur", mode, label);
		super.setAddListener(new AddListener());
		super.setDelListener(new DelListener());
	}

	private class AddListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			new Realisateurs().getList(qf);
		}
	}

	private class DelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Every selected row's id is taken from hidden column 0 and removed before
			// displayQueryResults rebuilds the model, so the indices from getSelectedRows stay
			// valid.
			int rows[] = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				id_selected = new Integer(table.getValueAt(rows[i], 0).toString());
				film.supprimeRealisateur(id_selected);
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
				if (mode == 'm')
					new Realisateur().enregistrerRealisateurs(film);
				StringBuffer sb = new StringBuffer();
				// Directors are joined with ", ": two directors X and Y give "X, Y", and an empty
				// list clears the label.
				for (int i = 0; i < film.getRealisateurs().size(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(film.getRealisateurs().get(i).getRealisateur());
				}
				label.setText(sb.toString());
				dispose();
			}
		});
	}

	@Override
	protected Object[][] buildArray() {
		directors = film.getRealisateurs();
		Object obj[][] = new Object[directors.size()][];
		for (int i = 0; i < directors.size(); i++) {
			// Row layout is id, value, list position; JoinWindow sorts on the value column by
			// default.
			String tmp[] = { directors.get(i).getId().toString(), directors.get(i).getValeur(), String.valueOf(i) };
			obj[i] = tmp;
		}
		return obj;
	}
}
