/*
 * Loads and saves film origins from the "origines" table, linked to films through a junction table
 * named by the current collection's table prefix plus "origines". An origin can be loaded by id or
 * by name. A name lookup that finds nothing falls back to the "weborigins" table, which maps
 * labels fetched from the web to stored origin ids. originesFilm sets the inherited static table
 * settings before calling jonctionFilm, because those statics are shared with other JoinClass
 * subclasses such as Realisateur.
 */
package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.gui.FilmzMain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Origine extends JoinClass {

    // Informations sur la table normale
    public static String TABLE = "origines";
    public static String PK = "id_origine";
    public static String VALUE = "origine";

    public static String LIST_QUERY = "SELECT * FROM " + TABLE + " ORDER BY " + VALUE + " ASC";
    public static final String WEB_RELATION = "weborigins";


    public static final Integer UNKNOWN = 1;
    // <constructeurs>
    public Origine() {
        // The junction table name is built at construction time, so a collection whose getTable()
        // returns "c1_" gives "c1_origines".
        super(Logger.getLogger(Acteur.class.getName()), TABLE, FilmzMain.collection.getTable() + "origines", PK, VALUE);
    }

    public Origine(Integer id) {
        this();
        loadFromId(id);
    }

    public Origine(String nom) {
        this();
        this.loadFromValue(nom);
        // When the name is not a stored origin, the id stays null and the web label mapping is
        // tried next, so a label scraped from a site can still resolve to an existing origin.
        if(this.id == null) {
            this.loadWebRelation(nom);
        }
    }
    // </constructeurs>

    public static ArrayList<Origine> originesFilm(Integer film) {
        // These assignments must come before jonctionFilm, which reads the shared statics.
        // Realisateur.realisateursFilm writes the same fields with its own tables, so skipping
        // this would query the last class's tables.
        logger = Logger.getLogger(Origine.class.getName());
        table = TABLE;
        pk = PK;
        value = VALUE;
        junction_table = FilmzMain.collection.getTable()+"origines";

        ArrayList<Origine> array = new ArrayList<Origine>(5);
        ArrayList<Integer> refs = jonctionFilm(film);

        for( int i=0; i<refs.size();i++) {
            // Each reference is loaded through the id constructor, so there is one lookup query
            // per origin linked to the film.
            array.add(new Origine(refs.get(i)));
        }
        array.trimToSize();
        return array;
    }

    public int enregistrerOrigines(Film f) {
        return enregistrerRefs(f.getId(),FilmzMain.collection.getTable()+"origines",f.getDeletedOrigins(),f.getOrigines());
    }


    
    public void loadWebRelation(String valeur) {
        this.valeur = valeur;
        try {
            // Backslashes are doubled before quotes are escaped, so the backslash added before a
            // quote is not doubled again. With several matching rows, the loop keeps the last
            // row's id, and with none, id is left unchanged.
            ResultSet rs= database.execQuery("SELECT * FROM "+WEB_RELATION+" WHERE web='"+Database.replace(Database.replace(valeur, "\\", "\\\\"), "\'", "\\\'")+"'");
            while(rs.next()) {
                this.id=rs.getInt(pk);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            logger.fatal("SQLException searching web relation : "+e.getMessage()+" (code "+e.getErrorCode()+")");
            sqlMessage = "Message was : "+e.getMessage(); sqlError=e.getErrorCode();
    } 
    }
    /**
     * Crée la relation web pour cette origine, les informations ont été chargées de l'interneet, l'objet courant doit déjà être initialisé
     */
    public Origine createRelation(String s) {
        // Resolves the given name by value or web label first. The inserted row then pairs this
        // object's label with that resolved id, and the resolved origin is returned rather than
        // this one.
        Origine existing = new Origine(s);
        String origine = this.getOrigine() == null ? null
                : Database.replace(Database.replace(this.getOrigine(), "\\", "\\\\"), "\'", "\\\'");
        String query = "INSERT INTO "+WEB_RELATION+" VALUES ('"+origine+"',"+existing.getId()+")";
        try {
            database.execUpdate(query);
        } catch (SQLException e) {
            e.printStackTrace();
            logger.fatal("SQLException initializing "+value+" by id : "+e.getMessage()+" (code "+e.getErrorCode()+")");
            sqlMessage = "Message was : "+e.getMessage(); sqlError=e.getErrorCode();

        }
        return existing;
    }

    public Integer getCount() {
        // Stays -1 when the count query fails.
        int count = -1;
        try {
            String query = "SELECT count(" + PK + ") as compte FROM " + TABLE;
            ResultSet rs = database.execQuery(query);
            rs.first();
            count = rs.getInt("compte");

        } catch (SQLException e) {
            logger.fatal("SQLException counting origins : " + e.getMessage() + " (code " + e.getErrorCode() + ")");
            sqlMessage = "Message was : " + e.getMessage();
            sqlError = e.getErrorCode();
        }
        return count;
    }

    public String getOrigine() {
        return getValeur();
    }

    public void setOrigine(String origine) {
        this.setValeur(origine);
    }

}
