/*
 * Ties genres to films through JoinClass: the constructors load one genre by id or by name,
 * genresFilm builds a film's genre list, and enregistrerGenres writes a film's genre links.
 */
package be.calroto.films;

import be.calroto.gui.FilmzMain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Genre
	extends JoinClass
{

	public static String TABLE = "genres";
	public static String RTABLE = "r_genres";
	public static String PK = "id_genre";
	public static String VALUE = "genre";
	public static String LIST_QUERY = "SELECT * FROM " + TABLE + " ORDER BY "
			+ VALUE + " ASC";
	public static String RLIST_QUERY = "SELECT * FROM " + RTABLE + " ORDER BY "
		+ VALUE + " ASC";
	/**
	 * The default Film constructor gives a new film this genre.
	 */
	public static final Integer UNKNOWN = 1;	// genre pour les données inconnues

	public Genre() {
		super(Logger.getLogger(Acteur.class.getName()), (FilmzMain.collection.isPrive()?RTABLE:TABLE), FilmzMain.collection.getTable()+"genres", PK, VALUE);
	}

	public Genre(Integer id) {
		this();
		this.loadFromId(id);
	}

	public Genre(String genre) {
		this();
		this.loadFromValue(genre);
	}

	/**
	 * Sets the shared JoinClass settings to genres before calling jonctionFilm, which reads
	 * whichever settings are current; each new Genre(id) then reconfigures them the same way.
	 */
	public static ArrayList<Genre> genresFilm(Integer film) {
		logger = Logger.getLogger(Genre.class.getName());
		table = (FilmzMain.collection.isPrive()?RTABLE:TABLE);
		pk = PK;
		value = VALUE;
		junction_table = FilmzMain.collection.getTable()+"genres";
		ArrayList<Genre> array = new ArrayList<Genre>(5);
		ArrayList<Integer> refs = jonctionFilm(film);
		for (int i=0; i<refs.size(); i++) {
			array.add(new Genre(refs.get(i)));
		}
		array.trimToSize();
		return array;
	}

	/**
	 * Deletes the film's links for its deleted genre ids, then inserts one link per listed genre.
	 * Returns the last statement's result, or -1 when both lists are empty.
	 */
	public int enregistrerGenres(Film f) {
		return this.enregistrerRefs(f.getId(), FilmzMain.collection.getTable()+"genres", f.getDeletedTypes(), f.getGenres());
	}

	/**
	 * -1 means the count query failed.
	 */
	public Integer getCount() {
		int count = -1;
		try {
			String table = (FilmzMain.collection.isPrive()?RTABLE:TABLE);
			String query = "SELECT count(" + PK
					+ ") as compte FROM " + table;
			ResultSet rs = database.execQuery(query);
			rs.first();
			count = rs.getInt("compte");
		} catch (SQLException e) {
			logger.fatal("SQLException counting types : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		return count;
	}

	public String getGenre() {
		return this.getValeur();
	}

	public void setGenre(String genre) {
		this.setValeur(genre);
	}

}
