package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.gui.FilmzMain;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Collection {
    /**
     * Taken from FilmzMain.db when the class loads; liste reassigns it.
     */
    private static Database db = FilmzMain.db;
    private int id;
    private String nom, table;
    private boolean prive = false;
    
    static Logger logger = Logger.getLogger(Collection.class.getName());
    
    /**
     * Suffixes appended to table: "" is the collection's own table, the others its junction
     * tables. createTables expects the SQL script to create them in this order, and delete drops
     * them in reverse.
     */
    private String[] names = { "", "acteurs", "genres", "origines", "realisateurs" };
    public final static String PK = "id_collection";
    public final static String TABLE = "collections";
    public static final String LIST_QUERY = "SELECT * FROM " + TABLE;
    
    private String sqlMessage;
    private int sqlError = 0;
    private int affectedRows;
    
    public Collection () {
        
    }
    
    /**
     * Loads the values from an id key
     * 
     * @param id identifiant de la collection
     */
    public Collection (Integer id) {
        PropertyConfigurator.configure (ClassLoader.getSystemResource("be/calroto/films/log4j.properties"));
        
        String requete = "SELECT * FROM " + TABLE + 
                        " WHERE " + PK + "=" + id;
        try {
            ResultSet rs = db.execQuery(requete);
            rs.first();
            // id is set before the row is read, so if no row matches the object keeps the
            // requested id with null nom and table.
            this.id  = id;
            nom      = rs.getString("nom");
            table    = rs.getString("table");
            prive    = rs.getBoolean("prive");
        } catch (SQLException e) {
            logger.fatal("SQLException loading collection by id " + e.getMessage() + " (code" + e.getErrorCode() + ")");
            sqlMessage = e.getMessage();
            sqlError   = e.getErrorCode();
            e.printStackTrace();
        }
    }
    
    /**
     * Changes the collection values from another name
     * 
     * @param name nom de la collection
     */
    public void changeTo (String name) {
        String requete = "SELECT * FROM " + TABLE + " WHERE nom=?";
        // A scrollable result set is needed for first(); a forward-only one would throw. If no row
        // matches, getInt throws and no field changes.
        try (PreparedStatement ps = db.getConnection().prepareStatement(requete,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            rs.first();
            this.id  = rs.getInt(PK);
            this.nom = rs.getString("nom");
            this.table = rs.getString("table");
            this.prive = rs.getBoolean("prive");
        } catch (SQLException e) {
            logger.fatal("SQLException loading collection by name " + e.getMessage() + " (code" + e.getErrorCode() + ")");
            sqlMessage = e.getMessage();
            sqlError   = e.getErrorCode();
            e.printStackTrace();
        }
    }
    
    /**
     * List the collections's names. 
     * 
     * @param withprive affichera les collections protégées si true
     * @return Une ArrayList de tous les noms de collection, sauf celle dont 
     * private est sur true
     */
    public static ArrayList<String> liste (boolean withprive) {
        db = FilmzMain.db;
        ArrayList<String> list = new ArrayList<String> (10);
        String requete = "SELECT nom FROM " + TABLE;
        // Private collections are listed only when parental control is active and withprive is
        // true.
        requete += (FilmzMain.isParentalActive() && withprive) ?
                "" : " WHERE prive=false";
        try {
            ResultSet rs = db.execQuery(requete);
            while (rs.next()) {
                list.add(rs.getString("nom"));
            }
        } catch (SQLException e) {
            logger.fatal("SQLException listing collection " + e.getMessage() + " (code" + e.getErrorCode() + ")");
            e.printStackTrace();
        }
        // On error the list keeps the names read before it, possibly none.
        list.trimToSize();
        return list;
    }
    
    /**
     * Crée ou édite une collection. Création des tables correspondantes si elle est nouvelle.
     * 
     * @param nouveau true si la collection est nouvellement créée
     * @return -10 si création des tables échouée<br>
     * Nombre de lignes affectées sinon (0 si la requête a échoué)
     */
    public int enregistrer(boolean nouveau) {
        int result=0;
        boolean tablesOk = true;
        Connection c = db.getConnection();
        Statement stmt = null;
        StringBuilder requete = new StringBuilder();
        // * * * C R É A T I O N   D E   L A   P R I N C I P A L E    * * * *
        requete.append((nouveau) ? 
                "INSERT INTO " + TABLE + " SET " : 
                "UPDATE " + TABLE + " SET ");
        requete.append("`nom`=?, ");
        requete.append("`table`=?, ");
        requete.append("`prive`=?");
        // Only the update binds a fourth parameter, the id.
        requete.append(nouveau ? "" : " WHERE " + PK + "=?");
        System.err.println(requete.toString());
        
        // * * * C O M M I T   O R   R O L L B A C K   * * * *
        try {
            // Manual commit, so the new row can be rolled back if its tables cannot be created.
            c.setAutoCommit(false);
            PreparedStatement pstmt = c.prepareStatement(requete.toString());
            stmt = pstmt;
            pstmt.setString(1, nom);
            pstmt.setString(2, table);
            pstmt.setBoolean(3, prive);
            if(!nouveau) pstmt.setInt(4, id);
            result = pstmt.executeUpdate();
            affectedRows = result;
            // C R E A T I O N   D E S   T A B L E S    * * * *
            if(nouveau) tablesOk = createTables(table, prive);
            // Si tables pas correctement crées : la ligne n'est pas gardée
            if(!tablesOk) {
                c.rollback();
                affectedRows = 0;
                // The finally block still closes the statement and restores auto-commit after this
                // return.
                return -10;
            }
            c.commit();
        } catch(SQLException e) {
            try {
                c.rollback();
            } catch (SQLException e1) {e1.printStackTrace();}
            logger.fatal("SQLException storing collection (new=" + nouveau + ") " + e.getMessage() + " (code was " + e.getErrorCode() + ")");
            sqlMessage = e.getMessage();
            sqlError   = e.getErrorCode();
            e.printStackTrace();
        } finally {
            try {
                if(stmt != null) stmt.close();
                c.setAutoCommit(true);
            } catch (SQLException e) {e.printStackTrace();}
        }

        return result;
    }
    
    /**
     * Supprime la collection : sa ligne et les tables créées pour elle par createTables
     * (les tables de jonction d'abord, puis la table des films).
     * 
     * @return Nombre de lignes supprimées (0 si la suppression a échoué)
     */
    public int delete() {
        int result = 0;
        Connection c = db.getConnection();
        try {
            PreparedStatement pstmt = c.prepareStatement("DELETE FROM " + TABLE + " WHERE " + PK + "=?");
            pstmt.setInt(1, id);
            result = pstmt.executeUpdate();
            pstmt.close();
            affectedRows = result;
            // Les tables ne sont supprimées que si la ligne l'a été
            if (result > 0) {
                // names[0], the bare table, is dropped last; missing tables are skipped.
                for (int i = names.length - 1; i >= 0; i--) {
                    if (tableExists(c, table + names[i])) {
                        db.execUpdate("DROP TABLE " + quoteIdentifier(c, table + names[i]));
                    }
                }
            }
        } catch (SQLException e) {
            logger.fatal("SQLException deleting collection " + e.getMessage() + " (code was " + e.getErrorCode() + ")");
            sqlMessage = e.getMessage();
            sqlError   = e.getErrorCode();
            e.printStackTrace();
            // Also 0 when the row was deleted but a DROP failed.
            result = 0;
        }
        return result;
    }
    
    /**
     * Crée les tables nécessaires à une collection. Ne crée rien si au moins une des tables existe déjà !
     * 
     * @param table Nom des tables
     * @return true si création réussie
     */
    private boolean createTables (String table, boolean prive) {
        Connection c = db.getConnection();
        Statement stmt = null;
        StringBuilder sb = new StringBuilder();
        try {
            for(String n : names) {
                // All five names are checked before anything is created, so one existing table
                // leaves the database untouched.
                if(tableExists(c, table + n)) {
                    logger.warn("Table " + table + n + " already exists !");
                    sqlMessage = "Table " + table + n + " already exists !";
                    return false;
                }
            }
            stmt = c.createStatement();
            // The path is relative to the working directory; a missing file ends in the
            // IOException branch, returning false with no sqlMessage set.
            try (BufferedReader in = new BufferedReader(new FileReader(".config/create_collection.sql"))) {
                String str;
                while ((str = in.readLine()) != null) {
                    // replaceAll reads table as a replacement pattern, so the name must not
                    // contain '$' or '\'.
                    str = str.replaceAll("\\{TABLE_NAME\\}", table);
                    str = str.replaceAll("\\{ISRESTRICT\\}", prive ? "r_" : "");
                    // Each line starting with CREATE TABLE closes the previous statement, so each
                    // batch entry holds one CREATE TABLE and the lines after it. Lines are joined
                    // with no separator, so the script needs a space at a line end or start where
                    // tokens meet.
                    if(str.startsWith("CREATE TABLE") && sb.length() > 0) {
                        stmt.addBatch(sb.toString());
                        sb = new StringBuilder();
                    }
                    if(!str.startsWith("--")) sb.append(str);
                    sb.trimToSize();
                }
                if(sb.length() > 0) stmt.addBatch(sb.toString());
            }
            stmt.executeBatch();
            return true;
        } catch (BatchUpdateException be1) {
            logger.fatal("SQLException while creating collection " + be1.getMessage() + " (code was " + be1.getErrorCode() + ")");
            sqlMessage = be1.getMessage();
            sqlError   = be1.getErrorCode();
            be1.printStackTrace();
            // Supprimons les tables crées en cas d'erreur
            int[] results = be1.getUpdateCounts();
            logger.debug("Application will now try to delete newly created tables since MySQL innoDB doesn't support rollback on create table");
            for(int i=0; i<results.length; i++) {
                if(results[i] == 0) {
                    try {
                        String qry = "DROP TABLE " + quoteIdentifier(c, table + names[i]);
                        db.execUpdate(qry);
                    } catch (SQLException e) {
                        logger.warn("Error while deleting table " + table + names[i] + " after collections tables crate failed");
                        e.printStackTrace();
                    }
                }
            }
            return false;
        } catch (SQLException e1) {
            try {
                c.rollback();
            } catch (SQLException e) {e.printStackTrace();}
            logger.fatal("SQLException while apptemting to create collection " + e1.getMessage() + " (code was " + e1.getErrorCode() + ")");
            sqlMessage = e1.getMessage();
            sqlError   = e1.getErrorCode();
            e1.printStackTrace();
            return false;
        } catch(IOException e) {
            return false;
        } finally {
            try {
                if(stmt != null) stmt.close();
            } catch (SQLException e) {e.printStackTrace();}
        }
    }
    
    /**
     * Vérifie si une table existe dans la base de donnée
     * 
     * @param c
     * @param nomTable la table à vérifier
     * @return true si la table existe ou false
     * @throws SQLException
     */
    private static String quoteIdentifier(Connection c, String name) throws SQLException {
        String q = c.getMetaData().getIdentifierQuoteString();
        if (q == null || q.trim().length() == 0) return name;
        // Doubles any quote inside the name: with backticks, a`b becomes `a``b`. A blank quote
        // string means the driver has no quoting, and the name goes through as is.
        return q + name.replace(q, q + q) + q;
    }

    private boolean tableExists(Connection c, String nomTable) throws SQLException {
         DatabaseMetaData dmd = c.getMetaData();
         // The name is a LIKE pattern, so '_' and '%' in it match any characters.
         ResultSet tables = dmd.getTables(c.getCatalog(), null, nomTable, null);
         boolean existe = tables.next();
         tables.close();
         return existe;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
    
    /**
     * @return true si la collection est privée, false sinon
     */
    public boolean isPrive() {
        return prive;
    }
    
    public void setPrive (boolean prive) {
        this.prive = prive;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getSqlMessage() {
        return sqlMessage;
    }

    public void setSqlMessage(String sqlMessage) {
        this.sqlMessage = sqlMessage;
    }

    public int getSqlError() {
        return sqlError;
    }
    
    public int getAffectedRows() { return affectedRows; }
}
