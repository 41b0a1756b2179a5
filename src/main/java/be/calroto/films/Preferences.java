package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.gui.FilmzMain;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Gère les préférences utilisateur
 *
 */
public class Preferences {
	private Database db = FilmzMain.db;
	private String covers_path;
	private String plugins_path;
	private Integer default_collection;
	private String web_default;
    static Logger logger = Logger.getLogger(Preferences.class.getName()); 
	public static final String TABLE = "preferences";
	
	/**
	 * Charge les préférences dans l'objet
	 */
	public Preferences () {
        // Loads the log4j configuration from the classpath every time an instance is built.
        PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/films/log4j.properties"));
		String requete = "SELECT * FROM preferences";
		try {
			ResultSet rs = db.execQuery(requete);
			// il ne doit y avoir qu'un seul résultat
			rs.first();
			this.covers_path=rs.getString("covers_path");
			// getInt gives 0, not null, when default_collection is NULL in the database.
			this.default_collection=rs.getInt("default_collection");
			this.web_default=rs.getString("web_default");
			this.plugins_path=rs.getString("plugins_path");
		} catch (SQLException e) {
			logger.fatal("SQLException loading preferences "+e.getMessage()+" (code"+e.getErrorCode()+")");
			e.printStackTrace();
		}
	}
	
	/**
	 * Enregistre les préférences dans la base de données
	 * 
	 * @return Nombre de lignes affectées (0 si la requête a échoué)
	 */
	public int enregistrer() {
		int result = 0;
		String requete = "UPDATE " + TABLE + " SET covers_path=?, default_collection=?, web_default=?, plugins_path=?";
		try {
			PreparedStatement pstmt = db.getConnection().prepareStatement(requete);
			pstmt.setString(1, covers_path);
			pstmt.setObject(2, default_collection);
			pstmt.setString(3, web_default);
			pstmt.setString(4, plugins_path);
			result = pstmt.executeUpdate();
			pstmt.close();
		} catch (SQLException e) {
			logger.fatal("SQLException storing preferences "+e.getMessage()+" (code"+e.getErrorCode()+")");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Le chemin vers les images des jaquettes
	 */
	public String getCovers_path() {
		return covers_path;
	}
	public void setCovers_path(String covers_path) {
		this.covers_path = covers_path;
	}
	/**
	 * La collection par défaut
	 */
	public Integer getDefault_collection() {
		return default_collection;
	}
	public void setDefault_collection(Integer default_collection) {
		this.default_collection = default_collection;
	}
	/**
	 * Le site web de récupération par défaut
	 */
	public String getWeb_default() {
		return web_default;
	}
	public void setWeb_default(String web_default) {
		this.web_default = web_default;
	}
	/**
	 * Le chemin vers le dossier des plugins
	 */
	public String getPlugins_path() {
		return plugins_path;
	}
	public void setPlugins_path(String plugins_path) {
		this.plugins_path = plugins_path;
	}
	
	
}
