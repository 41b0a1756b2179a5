package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.gui.FilmzMain;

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
	private static Database db = FilmzMain.db;
    static Logger logger = Logger.getLogger(Users.class.getName()); 
    public static final String TABLE="users";
    
    private String login;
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
     * log4j is reconfigured from the classpath each time a user object is created.
     */
    public Users() {
        PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/films/log4j.properties"));    		
    }
    
    public Users(String id) {
    	this();
    	// A null id becomes the text null inside the quotes, so it matches a login literally named
    	// null rather than nothing.
    	String login = id == null ? null
    			: Database.replace(Database.replace(id, "\\", "\\\\"), "\'", "\\\'");
    	String requete="SELECT * FROM "+TABLE+" WHERE login='"+login+"'";
    	try {
            ResultSet rs = db.execQuery(requete);
            // Reads only the first matching row; with no match, the getters throw and every field
            // keeps its default value.
            rs.first();
            this.login=rs.getString("login");
            // The email is stored in the mail column.
            this.email=rs.getString("mail");
            this.admin=rs.getBoolean("admin");
            this.auth=rs.getBoolean("auth");
            // The date column holds the moment the user was added.
            this.stored=rs.getTimestamp("date");
            this.last_connect=rs.getTimestamp("last_connect");
          

        } catch (SQLException e) {
            logger.fatal("SQLException loading user "+e.getMessage()+" ("+e.getErrorCode()+")");
            e.printStackTrace();
        }
    }
    
    public static String[] tableHeaders() {
    	// Column titles for the user table; their order must match the array built in list().
    	String[] s = {"login","email","adm.","aut."};
		return s;
	}
    /**
     * renvoit la liste des utilisateurs
     * @return un tableau d'objet
     */
    public static ArrayList<Object[]> list() {
    	// Each entry holds login, email, admin flag and auth flag, in that order.
    	ArrayList<Object[]> ar = new ArrayList<Object[]>(10);
    	
    	String requete ="SELECT * FROM "+TABLE;
    	try {
            ResultSet rs = db.execQuery(requete);
             // Moves the cursor back before the first row in case the result set was already
             // positioned.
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
    
    
}
