/*
 * Shows the actor list, built from the private or public actor query according to the current
 * collection. initObject creates a blank actor for a null id or loads one by id. ajout attaches
 * the chosen actor to a film. constructQuery builds the search SELECT.
 */
package be.calroto.films.gui;

import be.calroto.commons.db.Database;
import be.calroto.films.Acteur;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

/**
 * Fenêtre contenant la liste des acteurs
 */
public class Acteurs  extends SimpleObjectWindow {

	public static final String LIST_NAME="liste_acteurs";
	public static final String NEW_NAME="nouvel_acteur";
	public static final String MODIF_NAME="modifie_acteur_";
	public Acteurs() {
		super("actors",Menus.ACTORS_IMAGE,LIST_NAME,MODIF_NAME,NEW_NAME,FilmzMain.collection.isPrive() ? Acteur.RLIST_QUERY : Acteur.LIST_QUERY);
	}
	
	protected void initObject(Integer id) {
		if (id==null) {
			object=new Acteur();
		} else {
			object=new Acteur(id);
	}
	}

	protected void ajout(Integer id) {
		af.film.ajouteActeur(new Acteur(id));
	}

	public String constructQuery() {
        String table = FilmzMain.collection.isPrive() ? Acteur.RTABLE : Acteur.TABLE;
        StringBuffer sb = new StringBuffer("SELECT "+Acteur.PK+", "+Acteur.VALUE+" FROM "+table);
		// Blank or whitespace-only text lists every actor. Other text is escaped (backslashes
		// first, then quotes) and matched anywhere in the name.
		if (!textfield.getText().trim().equals("")) {
			String recherche = Database.replace(Database.replace(textfield.getText(), "\\", "\\\\"), "\'", "\\\'");
			sb.append(" WHERE "+Acteur.VALUE+" LIKE '%"+recherche+"%'");				
		}
		return sb.toString();
	}
}
