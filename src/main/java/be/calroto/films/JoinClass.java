/*
 * Holds one id and value pair from a lookup table and runs its SQL: loading by id or by value,
 * inserting or updating, deleting, listing all values, listing titles of linked films, and
 * rewriting a film's junction rows. Subclasses pass their logger, lookup table, junction table,
 * key and value column to the constructor. Failures are logged and stored in the static sqlMessage
 * and sqlError instead of being thrown.
 */
package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.films.gui.Messages;
import be.calroto.gui.FilmzMain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Base for lookup entities joined to films. Table, key, value column and junction table are static
 * and shared by all subclasses: each instance method first sets them back to its own entity's,
 * while the static jonctionFilm uses whichever subclass was constructed or configured last.
 */
public abstract class JoinClass {

	/**
	 * Set from FilmzMain.db on every construction and again in jonctionFilm, so the static method
	 * has a database even before any instance exists.
	 */
	protected static Database database;

	protected Integer id;
	protected String valeur;

	protected static String sqlMessage;
	protected static int sqlError = 0;
	/**
	 * Update count of the last statement enregistrer ran on this instance.
	 */
	private int affectedRows;

	protected static Logger logger;
	protected static String table;
	protected static String pk;
	protected static String value;
	protected static String junction_table;
	/** This entity's table, junction table, key and value column, as given to the constructor. */
	private final String own_table, own_junction_table, own_pk, own_value;

	/**
	 * Writes the shared settings as well as the own_ copies, so building any subclass changes what
	 * jonctionFilm, getPk, getTable and getValue see.
	 */
	public JoinClass(Logger log, String tbl, String jonction, String primary, String field) {
		database = FilmzMain.db;
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
		logger = log;
		table = tbl;
		pk = primary;
		value = field;
		junction_table = jonction;
		own_table = tbl;
		own_junction_table = jonction;
		own_pk = primary;
		own_value = field;
	}

	/** Sets the shared table, junction table, key and value column back to this entity's. */
	private void own() {
		table = own_table;
		junction_table = own_junction_table;
		pk = own_pk;
		value = own_value;
	}

	/**
	 * When no row matches, reading the first row throws, and the catch prints, logs and stores the
	 * error, leaving valeur unchanged.
	 */
	public void loadFromId(Integer id) {
		own();
		this.id = id;
		try {
			String query = "SELECT * FROM " + table + " WHERE " + pk
					+ "=" + id;
			ResultSet rs = database.execQuery(query);
			rs.first();
			this.valeur = rs.getString(value);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.fatal("SQLException initializing " + value + " by id : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
	}

	/**
	 * Keeps the given value even without a match. id changes only for matching rows, and with
	 * several matches it ends as the last one read.
	 */
	public void loadFromValue(String valeur) {
		own();
		this.valeur = valeur;
		try {
			ResultSet rs = database.execQuery("SELECT * FROM "
					+ table + " WHERE " + value
					+ "='" + escapeLiteral(valeur) + "'");
			while (rs.next()) {
				this.id = rs.getInt(pk);
			}
		} catch (SQLException e) {
			logger.fatal("SQLException initializing " + value + " by name : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
	}

	public int delete(Integer id) {
		own();
		int result = 0;
		try {
			result = database.execUpdate("DELETE FROM " + table + " WHERE "
					+ pk + "=" + id);
		} catch (SQLException e) {
			// Error code 1451 returns -2 at once, without logging or storing the error; any other
			// failure returns 0.
			if (e.getErrorCode() == 1451) {
				return -2;
			}
			logger.fatal("SQLException deleting " + value + " : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		return result;
	}

	/**
	 * Inserts a row with a null first column and the escaped value, or updates the value of the
	 * row with this.id.
	 */
	public void enregistrer(boolean nouveau) {
		own();
		String query = new String();
		if (nouveau) {
			query = "INSERT INTO " + table + " VALUES("
					+ "null, '" + escapeLiteral(this.valeur)+ "')";
		} else {
			query = "UPDATE " + table + " SET " + value + "='"
					+ escapeLiteral(this.valeur) + "' WHERE " + pk + "="
					+ this.id;
		}
		try {
			this.affectedRows = database.execUpdate(query);
			if (nouveau) {
				// After an insert, LAST_INSERT_ID gives the key the database generated, which
				// becomes this.id.
				ResultSet rs = database.execQuery("SELECT LAST_INSERT_ID() as id");
				while (rs.next()) {
					this.id = rs.getInt("id");
				}
			}
		} catch (SQLException e) {
			logger.fatal("SQLException saving " + value + " (new=" + nouveau + ") : "
					+ e.getMessage() + " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
	}

	private static String escapeLiteral(String text) {
		return Database.replace(text == null ? null : text.replace("\\", "\\\\"), "'", "\\'");
	}

	/**
	 * Returns the key ids linked to a film, read from the pk column of junction_table, so callers
	 * must set those shared settings first, as genresFilm does. On failure the list holds only the
	 * ids read before the error.
	 */
	public static ArrayList<Integer> jonctionFilm(Integer idFilm) {
		database = FilmzMain.db;
		ArrayList<Integer> array = new ArrayList<Integer>(5);
		String strSql = new StringBuilder()
			.append("SELECT * FROM ")
			.append(junction_table)
			.append(" WHERE ")
			.append(Film.PK)
			.append("=")
			.append(idFilm)
			.toString();
		try {
			ResultSet rs = database.execQuery(strSql);
			rs.beforeFirst();
			while(rs.next()) {
				array.add(rs.getInt(pk));
			}
			array.trimToSize();
		} catch (SQLException e) {
			logger.fatal("SQLException getting movie's " + value + " : "
					+ e.getMessage() + " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		array.trimToSize();
		return array;
	}

	/**
	 * Lists the titles of films linked to this entity, each on a line as - title. At most 15 are
	 * shown: with 18 links, the 15 lines are followed by - (3) and the moretitles message. No
	 * links, or a failure, give an empty string.
	 */
	public String fkTitre() {
		own();
		StringBuffer liste = new StringBuffer();
		try {
			String query = new StringBuilder()
			.append("SELECT titre FROM ")
			.append(Film.TABLE)
			.append(" INNER JOIN ")
			.append(junction_table)
			.append(" ON(")
			.append(Film.TABLE)
			.append(".")
			.append(Film.PK)
			.append("=")
			.append(junction_table)
			.append(".")
			.append(Film.PK)
			.append(")")
			.append(" INNER JOIN ")
			.append(table)
			.append(" ON(")
			.append(table)
			.append(".")
			.append(pk)
			.append("=")
			.append(junction_table)
			.append(".")
			.append(pk)
			.append(") WHERE ")
			.append(table)
			.append(".")
			.append(pk)
			.append("=")
			.append(this.id)
			.toString();
			ResultSet rs = database.execQuery(query);
			int i=0;
			while (rs.next()) {
				// A newline goes before each shown title except the first, so the text has no
				// trailing newline.
				if (i > 0 && i < 15) {
					liste.append(new String("\n"));
				}
				if (i < 15) {
					liste.append(new String("- " + rs.getString("titre")));
				}
				i++;
			}
			if (i > 15) {
				int more = i - 15;
				liste.append(new String("\n- (" + more + ") " + Messages.getString("window.fk.moretitles")));
			}
		} catch (SQLException e) {
			logger.fatal("SQLException getting " + value + "'s movies titles : " + e.getMessage() + " (code "
					+ e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		return liste.toString();
	}

	/**
	 * Returns every value of the lookup table in ascending order; a failure returns an empty or
	 * partial list.
	 */
	public ArrayList<String> listing() {
		own();
		ArrayList<String> list = new ArrayList<String>(5);
		String query = "SELECT " + value + " FROM "
				+ table + " ORDER BY " + value + " ASC";
		try {
			ResultSet rs = database.execQuery(query);
			rs.beforeFirst();
			while (rs.next()) {
				list.add(rs.getString(value));
			}
		} catch (SQLException e) {
			logger.fatal("SQLException listing " + value + " : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		list.trimToSize();
		return list;
	}

	/**
	 * First deletes the junction row for idFilm and each deleted id, then inserts one row per
	 * item; items must be JoinClass objects. A link that already exists is skipped without
	 * logging. Neither list is changed here. Returns the last successful statement's count, or -1
	 * if nothing ran or everything failed.
	 */
	protected int enregistrerRefs(Integer idFilm, String clauseFrom, ArrayList<Integer> deleted, ArrayList<?> array) {
		own();
		int result = -1;
		for (int i=0; i<deleted.size(); i++) {
			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM ");
			query.append(clauseFrom);
			query.append(" WHERE " + Film.PK + "=" + idFilm + " AND " + pk + "="
					+ deleted.get(i));
			try {
				result = database.execUpdate(query.toString());
			} catch (SQLException e) {
				logger.fatal("SQLException storing movie's " + value + " : "
						+ e.getMessage() + " (code " + e.getErrorCode() + ")");
				sqlMessage = "Message was : " + e.getMessage();
				sqlError = e.getErrorCode();
			}
		}
		for (int i=0; i<array.size(); i++) {
			JoinClass joined = (JoinClass) array.get(i);
			StringBuffer query = new StringBuffer();
			query.append("INSERT INTO ");
			query.append(clauseFrom);
			// The junction columns are positional: film id first, then this entity's key.
			query.append(" VALUES(" + idFilm + ", " + joined.getId() + ")");
			try {
				result = database.execUpdate(query.toString());
			} catch (SQLException e) {
				// 1062 : lien déjà présent
				if (e.getErrorCode() != 1062) {
					logger.fatal("SQLException storing movie's " + clauseFrom + " : "
							+ e.getMessage() + " (code " + e.getErrorCode() + ")");
					sqlMessage = "Message was : " + e.getMessage();
					sqlError = e.getErrorCode();
				}
			}
		}
		return result;
	}

	public abstract Integer getCount();

	public String getSqlMessage() {
		return sqlMessage;
	}

	public void setSqlMessage(String sqlMessage) {
		JoinClass.sqlMessage = sqlMessage;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getValeur() {
		return this.valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur;
	}

	public static int getSqlError() {
		return JoinClass.sqlError;
	}

	public int getAffectedRows() {
		return this.affectedRows;
	}

	/**
	 * These three return the shared settings, which belong to whichever subclass set them last,
	 * not necessarily this instance.
	 */
	public String getPk() {
		return pk;
	}

	public String getTable() {
		return table;
	}

	public String getValue() {
		return value;
	}

}
