/*
 * Manages user accounts stored in the "users" table. The login constructor loads one row's fields.
 * list returns every user as arrays whose column order matches tableHeaders. enregistrer inserts
 * or updates from the current fields, and delete removes an account by login. SQL failures are
 * logged and surface as empty results or a zero row count, with enregistrer also keeping the
 * message in sqlMessage.
 */
package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.gui.FilmzMain;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Gère les utilisateurs du système
 *
 */
public class Users {
	/**
	 * Read from FilmzMain.db when the class is first initialised, so that database must already be
	 * set before Users is first used.
	 */
	private static Database db = FilmzMain.db;
    static Logger logger = Logger.getLogger(Users.class.getName()); 
    public static final String TABLE="users";
    
    private String login;
    /**
     * Not loaded from the database; set only through setPassword, so a loaded user saved unchanged
     * keeps its stored password.
     */
    private String password;
    private String email;
    // droits admin ?
    private boolean admin;
    // droits auth ?
    private boolean auth;
    // date ajout de l'utilisateur
    private Timestamp stored;
    // date dernière connexion
    private Timestamp last_connect;
    
    /**
     * Empty until a failed enregistrer stores the driver's message here.
     */
    private String sqlMessage = "";
    
    public Users() {
        PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/films/log4j.properties"));    		
    }
    
    public Users(String id) {
    	this();
    	// Backslashes are escaped before quotes, so the backslash added for a quote is not
    	// doubled.
    	String login = id == null ? null
    			: Database.replace(Database.replace(id, "\\", "\\\\"), "\'", "\\\'");
    	String requete="SELECT * FROM "+TABLE+" WHERE login='"+login+"'";
    	try {
            ResultSet rs = db.execQuery(requete);
            rs.first();
            this.login=rs.getString("login");
            this.email=rs.getString("mail");
            this.admin=rs.getBoolean("admin");
            this.auth=rs.getBoolean("auth");
            this.stored=rs.getTimestamp("date");
            this.last_connect=rs.getTimestamp("last_connect");
          

        } catch (SQLException e) {
            logger.fatal("SQLException loading user "+e.getMessage()+" ("+e.getErrorCode()+")");
            e.printStackTrace();
        }
    }
    
    public static String[] tableHeaders() {
    	// Same order as the values each list() row holds: login, mail, admin, auth.
    	String[] s = {"login","email","adm.","aut."};
		return s;
	}
    /**
     * renvoit la liste des utilisateurs
     * @return un tableau d'objet
     */
    public static ArrayList<Object[]> list() {
    	ArrayList<Object[]> ar = new ArrayList<Object[]>(10);
    	
    	String requete ="SELECT * FROM "+TABLE;
    	try {
            ResultSet rs = db.execQuery(requete);
             // Puts the cursor before the first row so the while loop reads every user from the
             // start.
             rs.beforeFirst();
            while(rs.next()) {
            	Object[] o={rs.getString("login"),
            	      				rs.getString("mail"),
            	      				rs.getBoolean("admin"),
            	      				rs.getBoolean("auth")};
            	ar.add(o);
            }
        } catch (SQLException e) {
            logger.fatal("SQLException listing users "+e.getMessage()+" ("+e.getErrorCode()+")");
            e.printStackTrace();
        }
        ar.trimToSize();
        return ar;
    }
    
    /**
     * Crée ou modifie l'utilisateur. Le mot de passe n'est enregistré que s'il est donné,
     * haché par la base (SHA2(?, 256)), jamais en clair.
     * 
     * @param id login de l'utilisateur à modifier, null pour un nouvel utilisateur
     * @return Nombre de lignes affectées (0 si la requête a échoué)
     */
    public int enregistrer(String id) {
    	int result = 0;
    	// An empty or null password means "leave the stored password as is", so the password
    	// clause is left out entirely.
    	boolean passe = password != null && !password.equals("");
    	StringBuilder requete = new StringBuilder();
    	// A null id means a new user, stamped with the database's current time in the date column.
    	requete.append(id == null ?
    			"INSERT INTO " + TABLE + " SET `date`=NOW(), " :
    			"UPDATE " + TABLE + " SET ");
    	requete.append("login=?, mail=?, admin=?, auth=?");
    	requete.append(passe ? ", password=SHA2(?, 256)" : "");
    	// The WHERE uses the previous login passed in, so the login field itself can be renamed by
    	// the update.
    	requete.append(id == null ? "" : " WHERE login=?");
    	try {
    		PreparedStatement pstmt = db.getConnection().prepareStatement(requete.toString());
    		// The running index keeps the placeholders aligned with the optional clauses. An
    		// update with a password binds login=1, mail=2, admin=3, auth=4, password=5 and old
    		// login=6. An insert without a password binds only 1 to 4.
    		int i = 1;
    		pstmt.setString(i++, login);
    		pstmt.setString(i++, email);
    		pstmt.setBoolean(i++, admin);
    		pstmt.setBoolean(i++, auth);
    		if (passe) pstmt.setString(i++, password);
    		if (id != null) pstmt.setString(i++, id);
    		result = pstmt.executeUpdate();
    		pstmt.close();
    	} catch (SQLException e) {
    		logger.fatal("SQLException storing user "+e.getMessage()+" ("+e.getErrorCode()+")");
    		sqlMessage = e.getMessage();
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * Supprime un utilisateur
     * 
     * @param login login de l'utilisateur
     * @return Nombre de lignes supprimées (0 si la requête a échoué)
     */
    public static int delete(String login) {
    	// Stays 0 when no row matches the login or the delete fails.
    	int result = 0;
    	try {
    		PreparedStatement pstmt = db.getConnection().prepareStatement(
    				"DELETE FROM "+TABLE+" WHERE login=?");
    		pstmt.setString(1, login);
    		result = pstmt.executeUpdate();
    		pstmt.close();
    	} catch (SQLException e) {
    		logger.fatal("SQLException deleting user "+e.getMessage()+" ("+e.getErrorCode()+")");
    		e.printStackTrace();
    	}
    	return result;
    }
    
	public boolean isAdmin() {
		return admin;
	}
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	public boolean isAuth() {
		return auth;
	}
	public void setAuth(boolean auth) {
		this.auth = auth;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public Timestamp getLast_connect() {
		return last_connect;
	}
	public Timestamp getStored() {
		return stored;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSqlMessage() {
		return sqlMessage;
	}
    
    
}
