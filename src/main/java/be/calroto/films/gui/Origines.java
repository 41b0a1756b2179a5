package be.calroto.films.gui;

import be.calroto.films.Origine;
import be.calroto.gui.Menus;

/**
 * List window for origins; the three names identify its list, creation and edit windows.
 */
public class Origines extends SimpleObjectWindow {

	public static final String LIST_NAME = "liste_origines";
	public static final String NEW_NAME = "nouvelle_origine";
	public static final String MODIF_NAME = "modifie_origine_";

	/**
	 * Builds a new Origines window object.
	 */
	public Origines() {
		/*
		 * Constructs the principal list using Superclass equivalent constructor
		 */
		super("origins", Menus.ORIGINS_IMAGE, LIST_NAME, MODIF_NAME, NEW_NAME, Origine.LIST_QUERY);
	}

	/**
	 * Init the object.
	 */
	@Override
	protected void initObject(Integer id) {
		// A null id gives a new, empty Origine; otherwise the one with that id is loaded.
		if (id == null)
			object = new Origine();
		else
			object = new Origine(id);
	}

	/**
	 * Associate the object with a film.
	 * 
	 * @param id
	 *            The new object's id.
	 */
	protected void ajout(Integer id) {
		af.film.ajouteOrigine(new Origine(id));
	}

	/**
	 * Builds the query string.
	 * 
	 * @return The assembled query string.
	 */
	@Override
	public String constructQuery() {
		StringBuffer sb = new StringBuffer("SELECT " + Origine.PK + ", " + Origine.VALUE + " FROM " + Origine.TABLE);
		// The filter applies only when the field is not blank, but the text is inserted untrimmed.
		// Single quotes are doubled to stay inside the literal: "l'Inde" becomes LIKE '%l''Inde%'.
		if (!textfield.getText().trim().equals(""))
			sb.append(" WHERE " + Origine.VALUE + " LIKE '%" + textfield.getText().replace("'", "''") + "%'");
		return sb.toString();
	}
}
