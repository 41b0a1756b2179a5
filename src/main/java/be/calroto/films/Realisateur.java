/*
 * Loads and saves film directors, reading "r_realisateurs" when the current collection is private
 * and "realisateurs" otherwise. Directors are linked to films through the collection's prefix plus
 * "realisateurs". realisateursFilm sets the shared static table settings inherited from JoinClass
 * before calling jonctionFilm. getCount applies the same private/public choice.
 */
package be.calroto.films;

import be.calroto.gui.FilmzMain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Gère les réalisateurs de films
 */
public class Realisateur extends JoinClass {

	// Informations sur la table normale
	public static String TABLE = "realisateurs";
	// Informations sur la table d'utilisateur
	public static String RTABLE = "r_realisateurs";
	// Informations sur les champs : id et nom
	public static String PK = "id_realisateur";
	public static String VALUE = "realisateur";

	public static String LIST_QUERY = "SELECT * FROM " + TABLE
			+ " ORDER BY " + VALUE + " ASC";
	public static String RLIST_QUERY = "SELECT * FROM " + RTABLE
			+ " ORDER BY " + VALUE + " ASC";
	// id du réalisateur inconnu
	public static final Integer UNKNOWN = 1;

	// <constructeurs>
	public Realisateur() {
		// The private/public table is fixed when the object is built, so objects created before a
		// collection switch keep the old table.
		super(Logger.getLogger(Realisateur.class.getName()), 
				(FilmzMain.collection.isPrive()) ? RTABLE : TABLE, 
                (FilmzMain.collection.getTable() + "realisateurs"),
                PK, VALUE);
	}

	public Realisateur(Integer id) {
		this();
		this.loadFromId(id);
	}
	
	public Realisateur(String realisateur) {
		this();
		this.loadFromValue(realisateur);		
	}
	// </constructeurs>

    /**
     * Renvoie les réalisateurs associés à un film
     */
    public static ArrayList<Realisateur> realisateursFilm(Integer film) {
        logger = Logger.getLogger(Realisateur.class.getName());
        // Uses the same table choice as the constructor, so jonctionFilm and the Realisateur(id)
        // loads below read the same table.
        table = FilmzMain.collection.isPrive() ? RTABLE : TABLE;
        pk = PK;
        value = VALUE;
        junction_table = (FilmzMain.collection.getTable() + "realisateurs");

        ArrayList<Realisateur> array = new ArrayList<Realisateur>(5);
        ArrayList<Integer> refs = jonctionFilm(film);

        for (int i = 0; i < refs.size(); i++) {
            array.add(new Realisateur(refs.get(i)));
        }
        array.trimToSize();
        return array;
    }

	public int enregistrerRealisateurs(Film f) {
		// Passes both the directors removed from the film and its current list, so links can be
		// dropped as well as added.
		return enregistrerRefs(f.getId(),FilmzMain.collection.getTable()+"realisateurs",f.getDeletedDirectors(),f.getRealisateurs());
	}
	
	public Integer getCount() {
		// Returned as -1 when the count fails.
		int count =-1;
		try {
			// This local name hides the inherited static table field, so counting does not change
			// the shared settings used by jonctionFilm.
			String table = FilmzMain.collection.isPrive() ? RTABLE : TABLE;
			String query="SELECT count("+PK+") as compte FROM "+table;
			ResultSet rs= database.execQuery(query);
			rs.first();
			count = rs.getInt("compte");
			
		} catch (SQLException e) {
			logger.fatal("SQLException counting directors : "+e.getMessage()+" (code "+e.getErrorCode()+")");
			sqlMessage = "Message was : "+e.getMessage(); sqlError=e.getErrorCode();
		}
		return count;
	}

	// <méthodes delegue>
	public String getRealisateur() {
		return this.getValeur();
	}

	public void setRealisateur(String realisateur) {
		this.setValeur(realisateur);
	}
	
	// </méthodes delegue>
}
