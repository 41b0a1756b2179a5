package be.calroto.films.gui;

import be.calroto.films.Realisateur;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

/**
 * List window for directors; the three names identify its list, creation and edit windows.
 */
public class Realisateurs extends SimpleObjectWindow {

	public static final String LIST_NAME = "liste_realisateurs";
	public static final String NEW_NAME = "nouveau_realisateur";
	public static final String MODIF_NAME = "modifie_realisateur_";

	/**
	 * Builds a new Realisateurs window object.
	 */
	public Realisateurs() {
		/*
		 * Constructs the principal list using Superclass equivalent constructor
		 */
		super("directors", Menus.DIRECTORS_IMAGE, LIST_NAME, MODIF_NAME, NEW_NAME, FilmzMain.collection.isPrive() ? Realisateur.RLIST_QUERY : Realisateur.LIST_QUERY);
	}

	/**
	 * Init the object.
	 */
	@Override
	protected void initObject(Integer id) {
		// A null id gives a new, empty Realisateur; otherwise the one with that id is loaded.
		if (id == null)
			object = new Realisateur();
		else
			object = new Realisateur(id);
	}

	/**
	 * Associate the object with a film.
	 * 
	 * @param id
	 *            The new object's id.
	 */
	protected void ajout(Integer id) {
		af.film.ajouteRealisateur(new Realisateur(id));
	}

	/**
	 * Builds the query string.
	 * 
	 * @return The assembled query string.
	 */
	@Override
	public String constructQuery() {
		// A private collection reads from RTABLE, matching the RLIST_QUERY choice made in the
		// constructor.
		String table = FilmzMain.collection.isPrive() ? Realisateur.RTABLE : Realisateur.TABLE;
		StringBuffer sb = new StringBuffer("SELECT " + Realisateur.PK + ", " + Realisateur.VALUE + " FROM " + table);
		// The filter applies only when the field is not blank. Single quotes are doubled so
		// "O'Hara" becomes LIKE '%O''Hara%'.
		if (!textfield.getText().trim().equals(""))
			sb.append(" WHERE " + Realisateur.VALUE + " LIKE '%" + textfield.getText().replace("'", "''") + "%'");
		return sb.toString();
	}
}
