/*
 * Represents one movie of the current collection: its row in the table the collection names, plus
 * lists of directors, genres, origins and actors. One constructor fills in defaults, and the other
 * loads the row and its linked lists by id. The ajoute and supprime methods then edit those lists
 * in memory, recording each removed id in the matching deleted list. enregistrer inserts or
 * updates the row, then hands the film to each join class so it can rewrite the film's junction
 * rows from the current and deleted lists. The table name, list queries, database and last SQL
 * error are static, so every Film shares them and each constructor resets them; failures are
 * logged and stored, never thrown.
 */
package be.calroto.films;

import be.calroto.commons.db.Database;
import be.calroto.gui.FilmzMain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Film {

	/**
	 * Shared by all Films and set only by the constructors, so the static countFilms needs a Film
	 * to have been constructed first.
	 */
	private static Database database;

	private String titre;

	private String sous_titre;

	private String resume;

	private Integer id;

	private Integer annee;
	private Integer duree;
	private Integer cd;

	private ArrayList<Realisateur> realisateurs;
	/**
	 * Ids of directors removed since the film was built. The link save reads them to delete
	 * junction rows, and re-adding a director drops its id from here. The other three deleted
	 * lists work the same way for their entities.
	 */
	private ArrayList<Integer> deletedDirectors = new ArrayList<Integer>();

	private ArrayList<Acteur> acteurs;
	private ArrayList<Integer> deletedActors = new ArrayList<Integer>();

	private ArrayList<Genre> genres;
	private ArrayList<Integer> deletedTypes = new ArrayList<Integer>();

	private ArrayList<Origine> origines;
	private ArrayList<Integer> deletedOrigins = new ArrayList<Integer>();

	/**
	 * This and sqlError are static, so they report the last failure from any Film. sqlError is
	 * written only in catch blocks and keeps its value until the next failure.
	 */
	private static String sqlMessage;
	private static int sqlError = 0;
	/**
	 * Row count of the last INSERT or UPDATE that enregistrer ran on this film; a failing
	 * statement leaves the previous value.
	 */
	private int affectedRows;

	/**
	 * Reset from the current collection by each constructor; initConstants and JoinClass.fkTitre
	 * both build SQL from it.
	 */
	public static String TABLE;
	public static final String PK = "id_film";
	public static String BASE_LIST_QUERY;
	public static String GROUP_BY;
	public static final String ORDER_BY = " ORDER BY titre, genre ASC";
	public static String LIST_QUERY;

	static Logger logger = Logger.getLogger(Film.class.getName());

	/**
	 * Builds an unsaved film with empty texts, year and length 0, cd 1, one UNKNOWN director,
	 * genre and origin each, and no actors; id stays null until enregistrer(true) assigns one.
	 */
	public Film() {
		// TABLE must be set before initConstants, which builds its queries from it.
		TABLE = FilmzMain.collection.getTable();
		this.initConstants();
		PropertyConfigurator.configure(ClassLoader
				.getSystemResource("be/calroto/films/log4j.properties"));
		database = FilmzMain.db;
		this.titre = "";
		this.sous_titre = "";
		this.annee = new Integer(0);
		this.resume = "";
		this.duree = new Integer(0);
		this.cd = new Integer(1);
		this.realisateurs = new ArrayList<Realisateur>();
		this.realisateurs.add(new Realisateur(Realisateur.UNKNOWN));
		this.genres = new ArrayList<Genre>();
		this.genres.add(new Genre(Genre.UNKNOWN));
		this.origines = new ArrayList<Origine>();
		this.origines.add(new Origine(Origine.UNKNOWN));
		this.acteurs = new ArrayList<Acteur>();
	}

	/**
	 * Loads the film with this id and its four linked lists. If the query fails, or no row matches
	 * so that reading the first row throws, the error is logged and stored, and the fields not yet
	 * read stay null.
	 */
	public Film(Integer id) {
		TABLE = FilmzMain.collection.getTable();
		this.initConstants();
		PropertyConfigurator.configure(ClassLoader
				.getSystemResource("be/calroto/commons/log4j.properties"));

		this.id = id;

		String query = new StringBuilder()
			.append("SELECT * FROM ")
			.append(TABLE)
			.append(" WHERE ")
			.append(PK)
			.append("=")
			.append(id)
			.toString();

		database = FilmzMain.db;
		try {
			ResultSet rs = database.execQuery(query);
			rs.first();
			this.titre = rs.getString("titre");
			this.sous_titre = rs.getString("sous_titre");
			this.annee = new Integer(rs.getInt("annee"));
			this.resume = rs.getString("resume");
			this.duree = new Integer(rs.getInt("duree"));
			this.cd = new Integer(rs.getInt("cd"));
			// Genre.genresFilm, for one, points the shared JoinClass settings at genres, reads the
			// film's linked ids and builds one Genre per id.
			this.realisateurs = Realisateur.realisateursFilm(id);
			this.genres = Genre.genresFilm(id);
			this.origines = Origine.originesFilm(id);
			this.acteurs = Acteur.acteursFilm(id);
		} catch (SQLException e) {
			logger.fatal("SQLException initializing movie by id : "
					+ e.getMessage() + " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
	}

	/**
	 * Builds the listing query on the junction table named TABLE + "genres" and the genres table
	 * (r_genres for a private collection).
	 * A film with several genres yields several rows, so GROUP_BY keeps one row per film.
	 */
	private void initConstants() {
		String genres = FilmzMain.collection.isPrive() ? Genre.RTABLE : Genre.TABLE;
		BASE_LIST_QUERY = new StringBuilder()
			.append("SELECT ")
			.append(TABLE)
			.append(".")
			.append(PK)
			.append(" As Num, titre As Titre, sous_titre As Sous_Titre, ")
			.append(genres + ".genre As Genre, cd AS CD FROM ")
			.append(TABLE)
			.append(" INNER JOIN ")
			.append(TABLE)
			.append("genres ON(")
			.append(TABLE)
			.append(".")
			.append(PK)
			.append("=")
			.append(TABLE)
			.append("genres.")
			.append(PK)
			.append(")")
			.append(" INNER JOIN " + genres + " ON(")
			.append(TABLE)
			.append("genres.id_genre=" + genres + ".id_genre)")
			.toString();
		GROUP_BY = new StringBuilder()
			.append(" GROUP BY ")
			.append(TABLE)
			.append(".")
			.append(PK)
			.toString();
		// With TABLE films, for example: SELECT films.id_film As Num, ... FROM films INNER JOIN
		// filmsgenres ON(films.id_film=filmsgenres.id_film) INNER JOIN genres
		// ON(filmsgenres.id_genre=genres.id_genre) GROUP BY films.id_film ORDER BY titre, genre
		// ASC.
		LIST_QUERY = BASE_LIST_QUERY + GROUP_BY + ORDER_BY;
	}

	/**
	 * Returns the highest film id, which enregistrer uses to number a new film. On an empty table
	 * MAX yields SQL NULL, which getInt reads as 0, so the first film gets id 1. A failure also
	 * returns 0.
	 */
	public int getMax()
		throws NullPointerException
	{
		int max = 0;
		try {
			String query = "SELECT MAX(id_film) As max FROM " + TABLE;
			ResultSet rs = database.execQuery(query);
			rs.first();
			max = rs.getInt("max");
		} catch (SQLException e) {
			logger.fatal("SQLException searching last movie id : "
					+ e.getMessage() + " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		return max;
	}

	/**
	 * Counts the films in TABLE; -1 means the query failed, with the error kept in the static
	 * fields.
	 */
	public static Integer countFilms() {
		int count = -1;
		try {
			String query = "SELECT count(" + Film.PK + ") as compte FROM "
					+ TABLE;
			ResultSet rs = database.execQuery(query);
			rs.first();
			count = rs.getInt("compte");
		} catch (SQLException e) {
			logger.fatal("SQLException counting movies : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		return count;
	}

	/**
	 * Deletes only the film's own row and returns the update count, or 0 when the statement fails.
	 */
	public int delete(Integer id) {
		int result = 0;
		try {
			result = database.execUpdate("DELETE FROM " + TABLE + " WHERE "
					+ PK + "=" + id);
		} catch (SQLException e) {
			logger.fatal("SQLException deleting movie : " + e.getMessage()
					+ " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
		return result;
	}

	/**
	 * Inserts the film when nouveau is true, otherwise updates the row with this.id, and then
	 * saves all four link lists under that id.
	 */
	public void enregistrer(boolean nouveau) {
		String query = new String();
		if (nouveau) {
			// A new id is the current maximum plus one: with films numbered up to 41, this film
			// becomes 42.
			this.id = this.getMax()+1;
			// VALUES is positional, so the order id, titre, sous_titre, annee, resume, duree, cd
			// must match the table's column order.
			query = new StringBuilder()
				.append("INSERT INTO ")
				.append(TABLE)
				.append(" VALUES(")
				.append(this.id)
				.append(", ")
				.append("'")
				.append(escapeLiteral(this.titre))
				.append("', ")
				.append("'")
				.append(escapeLiteral(this.sous_titre))
				.append("', ")
				.append(this.annee)
				.append(", ")
				.append("'")
				.append(escapeLiteral(this.resume))
				.append("', ")
				.append(this.duree)
				.append(", ")
				.append(this.cd)
				.append(")")
				.toString();
		} else {
			query = new StringBuilder()
				.append("UPDATE ")
				.append(TABLE)
				.append(" SET ")
				.append("titre='")
				.append(escapeLiteral(this.titre))
				.append("', ")
				.append("sous_titre='")
				.append(escapeLiteral(this.sous_titre))
				.append("', ")
				.append("annee=")
				.append(this.annee)
				.append(", ")
				.append("resume='")
				.append(escapeLiteral(this.resume))
				.append("', ")
				.append("duree=")
				.append(this.duree)
				.append(", ")
				.append("cd=")
				.append(this.cd)
				.append(" WHERE ")
				.append(PK)
				.append("=")
				.append(this.id)
				.toString();
		}
		try {
			// The film row is written first because the link saves use this.id. If this statement
			// throws, the catch skips every link save. Genre's link save catches its own errors
			// and records them in JoinClass's static fields, not Film's.
			this.affectedRows = database.execUpdate(query);
			new Acteur().enregistrerActeurs(this);
			new Genre().enregistrerGenres(this);
			new Origine().enregistrerOrigines(this);
			new Realisateur().enregistrerRealisateurs(this);
		} catch (SQLException e) {
			logger.fatal("SQLException storing movie (new=" + nouveau + ") : "
					+ e.getMessage() + " (code " + e.getErrorCode() + ")");
			sqlMessage = "Message was : " + e.getMessage();
			sqlError = e.getErrorCode();
		}
	}

	/**
	 * Doubles each backslash, then hands the text to Database.replace with the quote and
	 * backslash-quote pair. Doubling first means a backslash added before a quote is not doubled
	 * again; a\b'c becomes a\\b'c before the quote step.
	 */
	private static String escapeLiteral(String text) {
		return Database.replace(text == null ? null : text.replace("\\", "\\\\"), "'", "\\'");
	}

	/**
	 * Appends the actor without checking for duplicates. If its id was waiting for deletion, the
	 * first occurrence is removed by index, so the next save keeps that link.
	 */
	public void ajouteActeur(Acteur act) {
		this.acteurs.add(act);
		if (this.deletedActors.contains(act.getId())) {
			this.deletedActors.remove(this.deletedActors.indexOf(act.getId()));
		}
	}

	public void ajouteGenre(Genre gen) {
		this.genres.add(gen);
		if (this.deletedTypes.contains(gen.getId())) {
			this.deletedTypes.remove(this.deletedTypes.indexOf(gen.getId()));
		}
	}

	public void ajouteRealisateur(Realisateur rea) {
		this.realisateurs.add(rea);
		if (this.deletedDirectors.contains(rea.getId())) {
			this.deletedDirectors.remove(this.deletedDirectors.indexOf(rea
					.getId()));
		}
	}

	public void ajouteOrigine(Origine ori) {
		this.origines.add(ori);
		if (this.deletedOrigins.contains(ori.getId())) {
			this.deletedOrigins.remove(this.deletedOrigins.indexOf(ori
					.getId()));
		}
	}

	/**
	 * Records the id as deleted even when no listed actor has it, then removes every listed actor
	 * with that id.
	 */
	public void supprimeActeur(Integer id) {
		this.deletedActors.add(id);
		Iterator<Acteur> it = this.acteurs.iterator();
		while (it.hasNext()) {
			Acteur ac = it.next();
			if (ac.getId().equals(id)) {
				it.remove();
			}
		}
	}

	/**
	 * Moves every listed actor's id into deletedActors and leaves the list empty.
	 */
	public void supprimeActeurs() {
		Iterator<Acteur> it = this.acteurs.iterator();
		while (it.hasNext()) {
			Acteur ac = it.next();
			this.deletedActors.add(ac.getId());
			it.remove();
		}
	}

	public void supprimeGenre(Integer id) {
		this.deletedTypes.add(id);
		Iterator<Genre> it = this.genres.iterator();
		while (it.hasNext()) {
			Genre ge = it.next();
			if (ge.getId().equals(id)) {
				it.remove();
			}
		}
	}

	public void supprimeGenres() {
		Iterator<Genre> it = this.genres.iterator();
		while (it.hasNext()) {
			Genre ge = it.next();
			this.deletedTypes.add(ge.getId());
			it.remove();
		}
	}

	public void supprimeRealisateur(Integer id) {
		this.deletedDirectors.add(id);
		Iterator<Realisateur> it = this.realisateurs.iterator();
		while (it.hasNext()) {
			Realisateur re = it.next();
			if (re.getId().equals(id)) {
				it.remove();
			}
		}
	}

	public void supprimeRealisateurs() {
		Iterator<Realisateur> it = this.realisateurs.iterator();
		while (it.hasNext()) {
			Realisateur re = it.next();
			this.deletedDirectors.add(re.getId());
			it.remove();
		}
	}

	public void supprimeOrigine(Integer id) {
		this.deletedOrigins.add(id);
		Iterator<Origine> it = this.origines.iterator();
		while (it.hasNext()) {
			Origine or = it.next();
			if (or.getId().equals(id)) {
				it.remove();
			}
		}
	}

	public void supprimeOrigines() {
		Iterator<Origine> it = this.origines.iterator();
		while (it.hasNext()) {
			Origine or = it.next();
			this.deletedOrigins.add(or.getId());
			it.remove();
		}
	}

	/**
	 * Trims spare capacity and returns the live list, so changes made by the caller change the
	 * film.
	 */
	public ArrayList<Acteur> getActeurs() {
		if (this.acteurs.size() > 0) {
			this.acteurs.trimToSize();
		}
		return this.acteurs;
	}

	/**
	 * Swaps in the given list as is; deletedActors is left unchanged.
	 */
	public void setActeurs(ArrayList<Acteur> acteurs) {
		this.acteurs = acteurs;
		if (this.acteurs.size() > 0) {
			this.acteurs.trimToSize();
		}
	}

	public Integer getAnnee() {
		return this.annee;
	}

	public void setAnnee(Integer annee) {
		this.annee = annee;
	}

	public Integer getCd() {
		return this.cd;
	}

	public void setCd(Integer cd) {
		this.cd = cd;
	}

	public Integer getDuree() {
		return this.duree;
	}

	public void setDuree(Integer duree) {
		this.duree = duree;
	}

	public ArrayList<Genre> getGenres() {
		return this.genres;
	}

	/**
	 * Like the other list setters, this swaps in the given list without touching deletedTypes, so
	 * genres absent from it are not marked for deletion.
	 */
	public void setGenres(ArrayList<Genre> genres) {
		this.genres = genres;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ArrayList<Origine> getOrigines() {
		return this.origines;
	}

	public void setOrigines(ArrayList<Origine> origines) {
		this.origines = origines;
	}

	public ArrayList<Realisateur> getRealisateurs() {
		return this.realisateurs;
	}

	public void setRealisateurs(ArrayList<Realisateur> realisateurs) {
		this.realisateurs = realisateurs;
	}

	public String getResume() {
		return this.resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getSous_titre() {
		return this.sous_titre;
	}

	public void setSous_titre(String sous_titre) {
		this.sous_titre = sous_titre;
	}

	public String getTitre() {
		return this.titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	/**
	 * Reads the static message, so it reports the last failure of any Film, not only this one.
	 */
	public String getSqlMessage() {
		return sqlMessage;
	}

	public void setSqlMessage(String message) {
		sqlMessage = message;
	}

	public int getAffectedRows() {
		return this.affectedRows;
	}

	public int getSqlError() {
		return sqlError;
	}

	/**
	 * These four getters return the live deleted lists, which the join classes' save methods read.
	 */
	public ArrayList<Integer> getDeletedActors() {
		return this.deletedActors;
	}

	public ArrayList<Integer> getDeletedTypes() {
		return this.deletedTypes;
	}

	public ArrayList<Integer> getDeletedDirectors() {
		return deletedDirectors;
	}

	public ArrayList<Integer> getDeletedOrigins() {
		return this.deletedOrigins;
	}

}
