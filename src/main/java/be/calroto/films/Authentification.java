package be.calroto.films;

import be.calroto.gui.FilmzMain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Checks a user's login for the parental control.
 */
public class Authentification {
	static Logger logger = Logger.getLogger(Authentification.class.getName());

	/**
	 * @param login the user's login
	 * @param password the password as typed; the table holds its SHA-256 hash
	 * @return true when a user with that login and password exists and has the 'auth' right; its
	 *         last connection is then recorded
	 */
	public static boolean connect(String login, String password) {
		try {
			Connection c = FilmzMain.db.getConnection();
			// The database hashes the typed password with SHA2(?, 256) and compares it there; a
			// user without auth=1 is refused like a wrong password.
			PreparedStatement ps = c.prepareStatement("SELECT login FROM " + Users.TABLE
					+ " WHERE login=? AND password=SHA2(?, 256) AND auth=1");
			ps.setString(1, login);
			ps.setString(2, password);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return false;
			}
			// Reached only on a match, so a failed login never records a connection.
			PreparedStatement update = c.prepareStatement("UPDATE " + Users.TABLE
					+ " SET last_connect=NOW() WHERE login=?");
			update.setString(1, login);
			update.executeUpdate();
			return true;
		} catch (SQLException e) {
			// Any SQL failure, in the check or in the update, counts as a refused login.
			logger.fatal("SQLException connecting user " + e.getMessage() + " (" + e.getErrorCode() + ")");
			return false;
		}
	}
}
