/*
 * Sets up the shared list window for film genres, choosing the private or public genre query and
 * table according to whether the current collection is private. initObject makes a new Genre or
 * loads one by id, ajout adds the chosen genre to the film, and constructQuery builds the filtered
 * listing.
 */
package be.calroto.films.gui;

import be.calroto.films.Genre;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

/**
 * Fenêtre de gestion des types de film.
 * 
 * @category GUI
 */
public class Genres extends SimpleObjectWindow {

	public static final String LIST_NAME = "liste_genres";
	public static final String NEW_NAME = "nouveau_genre";
	public static final String MODIF_NAME = "modifie_genre_";

	public Genres() {
		super("types", Menus.TYPES_IMAGE, LIST_NAME, MODIF_NAME, NEW_NAME, FilmzMain.collection.isPrive() ? Genre.RLIST_QUERY : Genre.LIST_QUERY);
	}

	@Override
	protected void initObject(Integer id) {
		if (id == null)
			object = new Genre();
		else
			object = new Genre(id);		
	}

	@Override
	protected void ajout(Integer id) {
		af.film.ajouteGenre(new Genre(id));
	}
	
	public String constructQuery() {
		String table = FilmzMain.collection.isPrive() ? Genre.RTABLE : Genre.TABLE;  
		
		StringBuffer sb = new StringBuffer("SELECT "+ Genre.PK +", "+ Genre.VALUE +" FROM " + table);
		// Blank text gives the full list. Otherwise the search matches any substring, and single
		// quotes are doubled so that O'Brien becomes O''Brien inside the SQL literal.
		if (!textfield.getText().trim().equals("")) {
			 sb.append(" WHERE " + Genre.VALUE + " LIKE '%" + textfield.getText().replace("'", "''") + "%'");
		}
		return sb.toString();
	}

}
