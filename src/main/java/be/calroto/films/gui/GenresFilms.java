/*
 * Shows a film's genres in a join window whose add and delete listeners are set on the parent
 * class after construction. Add opens the Genres list on qf; delete removes the genre of each
 * selected row from the film and then refreshes the table. Closing the window saves the genres to
 * the database only in mode 'm', writes their names to the given label and disposes the window.
 */
package be.calroto.films.gui;

import be.calroto.films.Film;
import be.calroto.films.Genre;
import be.calroto.gui.Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Fenêtre de gestion (ajout/suppression) des genres d'un film.
 * 
 * @category GUI
 */
public class GenresFilms extends JoinWindow {
	
	private static final long serialVersionUID = 7847319497647893247L;
	public static final String FOR_FILM_NAME = "liste_genres_";
	private ArrayList<Genre> genre;
	
	public GenresFilms(Film f, char mode, JLabel label) {
		
		super(f, Menus.TYPES_IMAGE,"types", FOR_FILM_NAME, "Genre", mode, label);
		super.setAddListener(new AddListener());
		super.setDelListener(new DelListener());
	}
	
	/**
	 * @category Listener
	 */
	private class AddListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			new Genres().getList(qf);
		}
	}
	
	/**
	 * @category Listener
	 */
	private class DelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int[] rows = table.getSelectedRows();
			for(int i=0; i<rows.length; i++) {
				// The genre id is read from column 0 of each selected row, and the table is
				// refreshed only once, after the loop.
				id_selected = new Integer(table.getValueAt(rows[i], 0).toString());
				film.supprimeGenre(id_selected);
			}
			displayQueryResults();
		}
	}
	
	@Override	
	protected void setCloseListener() {
		fermer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// en modif : enregistre BDD
				if(mode=='m') {
					// In any other mode the changes stay on the film object only.
					new Genre().enregistrerGenres(film);
				}
				// modif dans label de fenêtre
				StringBuffer sb = new StringBuffer();
				// Joins the names with ", "; for example, two genres A and B give "A, B", and no
				// genres give an empty label.
				for(int i=0; i<film.getGenres().size(); i++) {
					if(i>0) {
						sb.append(", ");
					}
					sb.append(film.getGenres().get(i).getGenre());
				}
				label.setText(sb.toString());
				
				dispose();
			}
		});
	}

	protected Object[][] buildArray() {
		genre = film.getGenres();
		Object[][] obj = new Object[genre.size()][];
		for(int i=0; i<genre.size(); i++) {
			// Each row holds the id, the genre value and the row's own position, written as text.
			String[] tmp = {genre.get(i).getId().toString(), genre.get(i).getValeur(), String.valueOf(i)};
			obj[i] = tmp;
		}
		return obj;
	}
	
}
