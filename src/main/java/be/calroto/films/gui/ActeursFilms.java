/*
 * Lets the user edit a film's actors. Adding opens the actor list, and deleting removes the
 * selected actors from the in-memory Film before refreshing the table. Closing in mode 'm' writes
 * the film's actor links before the window is disposed. buildArray feeds the table from
 * film.getActeurs().
 */
package be.calroto.films.gui;

import be.calroto.films.Acteur;
import be.calroto.films.Film;
import be.calroto.gui.Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Fenêtre de gestion des acteurs d'un film
 */
public class ActeursFilms extends JoinWindow {

	private static final long serialVersionUID = 3193480689837396375L;

	public static final String FOR_FILM_NAME="liste_acteurs_";
	private ArrayList<Acteur> actors;




	public ActeursFilms(Film f, char mode, JLabel label) {
		super(f,Menus.ACTORS_IMAGE,"actors",FOR_FILM_NAME,"Acteur",mode,label);
		super.setAddListener(new AddListener());
		super.setDelListener(new DelListener());
	}


	private class AddListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The actor list window is opened with this window as its caller, so a chosen actor
			// comes back here.
			new Acteurs().getList(qf);
		}
	}


	private class DelListener implements ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			int[] rows = table.getSelectedRows();
			for(int i=0;i<rows.length;i++) {
				// Column 0 holds the actor id as text, as written by buildArray.
				id_selected=new Integer(table.getValueAt(rows[i],0).toString());
				// Removal only changes the Film object; the database is touched when the window
				// closes in mode 'm'.
				film.supprimeActeur(id_selected);
			}
			displayQueryResults();
		}
	}

	protected void setCloseListener() {
		fermer.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Only mode 'm' persists the added and removed actors; in other modes closing just
				// disposes the window.
				if (mode=='m') {
					new Acteur().enregistrerActeurs(film);
				}
				dispose();
			}
		});
	}


	protected Object[][] buildArray() {
		actors = film.getActeurs();	
		Object[][] obj = new Object[actors.size()][];
		System.out.println("nombre acteurs : "+actors.size());
		for (int i=0;i<actors.size();i++) {
			// Each row is the actor id, its name and its position in the film's list, all as
			// strings.
			String[] tmp = {actors.get(i).getId().toString(),actors.get(i).getValeur(),String.valueOf(i)};
			obj[i]=tmp;	
		}
		return obj;
	}

}
