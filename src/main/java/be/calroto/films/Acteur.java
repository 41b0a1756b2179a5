package be.calroto.films;

import be.calroto.gui.FilmzMain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Acteur est une classe utilisée pour interagir avec les acteur des films
 *
 */
public class Acteur extends JoinClass {
    public static String TABLE = "acteurs";
    public static String RTABLE = "r_acteurs";
    public static String PK = "id_acteur";
    public static String VALUE = "acteur";
    public static String LIST_QUERY = "SELECT * FROM " + TABLE + " ORDER BY " + VALUE + " ASC";
    public static String RLIST_QUERY = "SELECT * FROM " + RTABLE + " ORDER BY " + VALUE + " ASC";
   
    
    /**
     * Private collections read RTABLE, others TABLE. The junction table is the collection table
     * name plus "acteurs", one of the names Collection.createTables builds.
     */
    public Acteur () {
        // On spécifie la table qui sera utilisée par Jointclass pour les requêtes SQL
        super (
                Logger.getLogger(Acteur.class.getName()), 
                (FilmzMain.collection.isPrive() ? RTABLE : TABLE),
                (FilmzMain.collection.getTable() + "acteurs" ),
                PK, VALUE);
    }
    
    /**
     * Charge un acteur en fonction de sa clé primaire
     * 
     * @param id
     */
    public Acteur (Integer id) {
        this();
        loadFromId(id);
    }
    
    /**
     * Charge un acteur en fonction de sa valeur (son nom)
     * 
     * @param nom
     */
    public Acteur (String nom) {
        this();
        loadFromValue(nom);
    }

    /**
     * Charge les acteurs d'un film
     * 
     * @param film
     * @return tous les acteurs du film
     */
    public static ArrayList<Acteur> acteursFilm (Integer film) {
        // We have to redefine since we are in a static method
        logger = Logger.getLogger(Acteur.class.getName());
        // These are static fields shared by every JoinClass subclass, so they are set here, before
        // jonctionFilm, in case another subclass left its own values.
        table = (FilmzMain.collection.isPrive() ? RTABLE : TABLE);
        pk = PK;
        value = VALUE;
        junction_table = FilmzMain.collection.getTable() + "acteurs";
        // First fetch the ids listed in the junction table
        ArrayList<Acteur> array = new ArrayList<Acteur>(5);
        ArrayList<Integer> refs = jonctionFilm(film);
        // We need to instance them by Id
        for (int i=0; i<refs.size(); i++) {
            // Each id from the junction table becomes a full Acteur through the id constructor.
            array.add(new Acteur (refs.get(i)));
        }
        array.trimToSize();
        return array;
    }
    
    /**
     * Enregistre tous les acteurs d'un film
     */
    public int enregistrerActeurs (Film f) {
        return enregistrerRefs (
                f.getId(), 
                FilmzMain.collection.getTable() + "acteurs", 
                f.getDeletedActors(), 
                f.getActeurs());
    }
    
    /**
     * Overrides JoinClass.getCount()
     * @return le nombre d'acteurs dans la base de données, -1 en cas d'erreur
     */
    public Integer getCount () {
        // Stays -1 if the query fails; sqlMessage and sqlError then hold the cause.
        int count = -1;
        try {
            String table = FilmzMain.collection.isPrive() ? RTABLE : TABLE;
            String query = "SELECT count(" + PK + ") as compte FROM " + table;
            ResultSet rs = database.execQuery(query);
            // A count query returns one row, which first() selects.
            rs.first();
            count = rs.getInt("compte");
        } catch (SQLException e) {
            logger.fatal("SQLException counting actors : " + e.getMessage() + " (code " + e.getErrorCode() + ")" );
            sqlMessage = "Message was : " + e.getMessage();
            sqlError = e.getErrorCode();
        }
        
        return count;
    }
    
    /**
     * @return l'acteur 
     */
    public String getActeur () {
        return getValeur();
    }
    
    public void setActeur (String acteur) {
        this.setValeur(acteur);
    }
}
