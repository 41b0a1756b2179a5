package be.calroto.commons.db;

import be.calroto.commons.gui.MainGui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Thin wrapper over one shared JDBC connection and one statement; missing connection settings are
 * read from MainGui.conf when connect() runs.
 */
public class Database
{
	public static final char NEW = 'n';
	public static final char MODIF = 'm';

	/**
	 * Static, so every Database instance shares the same connection; connecting from any instance
	 * replaces it for all, and disconnect() closes it for all.
	 */
	private static Connection connection;

	/**
	 * Per-instance statement, created only by connect(); the no-argument constructor leaves it
	 * null, so execQuery, execUpdate and setQuery then throw NullPointerException until connect()
	 * has run.
	 */
	private Statement statement;

	private ResultSet rs;

	/*
	 * Constantes pour les indicateurs de capacité de mise à jour du RS
	 * java.sql.ResultSet.CONCUR_READ_ONLY pour curseurs en lecture seule
	 * java.sql.ResultSet.CONCUR_UPDATABLE pour curseurs modifiables.
	 */
	private int rsConcurrency = 0;

	/*
	 * Constantes pour les indicateurs de capacité de mouvement du RS.
	 * java.sql.ResultSet.TYPE_FORWARD_ONLY pour curseurs en défilement horizontal.
	 * java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE pour curseurs en défilement
	 * interne
	 */
	private int rsType = 0;

	private int errCode = 0;

	private String provider_name = "";
	private String sql_server = "";
	private String sql_user = "";
	private String sql_password = "";
	private String sql_provider = "";
	/**
	 * Tracks the password separately because an empty password is a valid value and must not be
	 * replaced by the configured one.
	 */
	private boolean passwordSet;

	static Logger logger = Logger.getLogger(Database.class.getName());

	/**
	 * Passes to the database as a connection option the modification capicity, updating the result and
	 * the way of run through the result by the cursors.
	 * 
	 * @param type  describes the way of running through the result by the cursors
	 * @param ro 	affects the decision of the pilot to take or not in account the modifications made to data.
	 */
	public void setConnectionParameters(int type, int ro)
	{
		rsConcurrency = ro;
		rsType = type;
	}

	public Database()
	{
		// Does not connect; call connect() or getConnection() before running queries.
		this(false);
	}

	public Database(boolean connect)
	{
		// Runs on every construction, so log4j is reconfigured each time a Database is created.
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
		if (connect)
			connect();
	}

	public Database(String provider_name, String sql_server, String sql_user, String sql_password, String sql_provider)
	{
		this(false);
		this.provider_name = provider_name;
		this.sql_server = sql_server;
		this.sql_user = sql_user;
		setSql_password(sql_password);
		this.sql_provider = sql_provider;
		this.connect();
	}

	/**
	 * returns the connection created.
	 * 
	 * @return connection
	 */
	public Connection getConnection()
	{
		// Lazily connects only when no shared connection exists yet; a closed but non-null
		// connection is returned as is.
		if (connection == null)
			connect();
		return connection;
	}

	/**
	 * Connects to the database and creates the statement (with the given ResultSet type and concurrency if both
	 * are set, otherwise with their default values). Missing parameters are taken from the configuration.
	 */
	public void connect()
	{
		// Empty strings mean "not set" here; null values would throw NullPointerException before
		// the try block is reached.
		if (provider_name.equals(""))
			provider_name = MainGui.conf.getProvider_name();

		if (sql_server.equals(""))
			sql_server = MainGui.conf.getSql_server();

		if (sql_user.equals(""))
			sql_user = MainGui.conf.getSql_user();

		// Only the password uses the passwordSet flag, so an explicitly empty password is kept.
		if (!passwordSet)
			sql_password = MainGui.conf.getSql_password();

		if (sql_provider.equals(""))
			sql_provider = MainGui.conf.getSql_provider();

		try
		{
			logger.debug("*** CONNECTION DATABASE ***");
			logger.debug("*** PROVIDER : " + provider_name);
			logger.debug("*** DATABASE : " + sql_server);
			logger.debug("*** DRIVER : " + sql_provider);

			// Loads and instantiates the driver class so it registers itself with DriverManager
			// before getConnection.
			Class.forName(sql_provider).newInstance();
			connection = DriverManager.getConnection(sql_server, sql_user, sql_password);
			// Both values must be non-zero to be used; setting only one falls back to the driver's
			// default statement type and concurrency.
			if (rsConcurrency != 0 && rsType != 0)
			{
				logger.debug("*** CONNECTION ADDITIONAL PARAMETERS type : " + rsType + ", concurrency : " + rsConcurrency);
				statement = connection.createStatement(rsType, rsConcurrency);
			}
			else
				statement = connection.createStatement();

			logger.debug("          [Ok]");
		}
		catch (SQLException E)
		{
			logger.fatal("SQLException while trying to connect database : " + E.getMessage() + " (code " + E.getErrorCode()
					+ " -- sqlstate " + E.getSQLState() + ") ");
			logger.debug("          [Failed]");
			errCode = E.getErrorCode();
			// Maps a communication-link failure (SQLSTATE 08S01) on MySQL to the special code -10;
			// a driver may give no SQL state at all.
			if ("08S01".equals(E.getSQLState()) && provider_name.equalsIgnoreCase("mysql"))
				errCode = -10;
		}
		catch (ClassNotFoundException e)
		{
			logger.fatal("ClassNotFound while trying to connect database : " + e.getMessage());
			logger.debug("          [Failed]");
		}
		catch (InstantiationException e)
		{
			logger.fatal("InstantiationException while trying to connect database : " + e.getMessage());
			logger.debug("          [Failed]");
		}
		catch (IllegalAccessException e)
		{
			logger.fatal("IllegalAccessException while trying to connect database : " + e.getMessage());
			logger.debug("          [Failed]");
		}
		catch (NullPointerException e)
		{
			logger.fatal("NullPointerException while trying to connect database : " + e.getMessage());
			logger.debug("          [Failed]");
		}
	}

	/**
	 * Disconnects the connection to the database.
	 * 
	 */
	public void disconnect()
	{
		logger.debug("*** DECONNECTION DATABASE ***");
		try
		{
			// Closes the static connection shared by all instances; after a refused login there is
			// none to close.
			if (connection != null)
				connection.close();
			logger.debug("          [Ok]");
		}
		catch (SQLException e)
		{
			logger.fatal("SQLException while trying to disconnect database : " + e.getMessage() + " (code " + e.getErrorCode()
					+ ")");
			logger.debug("          [Failed]");
		}
	}

	/**
	 * Returns the result of a request written in parameter.
	 * 
	 * @param strQuery
	 * 
	 * @return a resultSet containing the result of the request if this one has worked.
	 * 
	 * @throws SQLException
	 *            causes to raise an SQL exception by propagating it. The connection has previously been
	 *            open by the method <code>connect</code>.
	 */
	public ResultSet execQuery(String strQuery) throws SQLException
	{
		logger.debug("*** Execute query " + strQuery + " ***");
		return statement.executeQuery(strQuery);
	}

	/**
	 * Returns the result of a request written in parameter.
	 * 
	 * @param strQuery
	 * 
	 * @return a resultSet containing the result of the request if this one has worked.
	 * 
	 * @throws SQLException
	 *            causes to raise an SQL exception by propagating it.
	 */
	public ResultSet execQuery(String strQuery, Statement stmt) throws SQLException
	{
		logger.debug("*** Execute query " + strQuery + " ***");
		return stmt.executeQuery(strQuery);
	}

	/**
	 * Executes an update request and returns an integer.
	 * 
	 * @param strQueryUpdate
	 * 
	 * @return the result of <code>Statement.executeUpdate</code> (the number of rows affected).
	 * 
	 * @throws SQLException
	 *            causes to raise an SQL exception by propagating it. The connection has previously been
	 *            open by the method <code>connect</code>.
	 */
	public int execUpdate(String strQueryUpdate) throws SQLException
	{
		logger.debug("*** Execute update " + strQueryUpdate + " ***");
		return statement.executeUpdate(strQueryUpdate);
	}

	/**
	 * Executes the request written in parameter and keeps its result, available through <code>getResultSet</code>.
	 * 
	 * @param query
	 */
	public void setQuery(String query)
	{
		try
		{
			rs = statement.executeQuery(query);
		}
		catch (SQLException E)
		{
			rs = null; // no stale result is kept
			logger.fatal("SQLException while executing query : " + query + " : " + E.getMessage() + " (code " + E.getErrorCode()
					+ ")");
		}
	}

	public ResultSet getResultSet()
	{
		return rs;
	}

	/**
	 * @param s
	 *            String to be treated so that to replace submitted characters, to remove them otherwise if the
	 *            string replacing these characters is empty.
	 * @param f
	 *            String to be replaced in the String s.
	 * @param r
	 *            String replacing the String f.
	 * @return a String copy of the String s which replaces submitted characters.
	 */
	public static String replace(String s, String f, String r)
	{
		if (s == null)
			return s;

		if (f == null)
			return s;

		if (r == null)
			r = "";

		int index;
		for (index = s.indexOf(f); index != -1; index = s.indexOf(f, index))
		{
			s = s.substring(0, index) + r + s.substring(index + f.length());
			// Skips past the inserted text so an r containing f is not replaced again. An empty f
			// never advances, because r is inserted at the same index each time.
			index += r.length();
		}

		return s;
	}

	/**
	 * 0 until a connect() fails; then holds the driver's error code, or -10 for a lost MySQL link.
	 */
	public int getErrCode()
	{
		return errCode;
	}
	/**
	 * @return the provider_name
	 */
	public String getProvider_name()
	{
		return provider_name;
	}

	/**
	 * @param provider_name the provider_name to set
	 */
	public void setProvider_name(String provider_name)
	{
		this.provider_name = provider_name;
	}

	/**
	 * @return the sql_password
	 */
	public String getSql_password()
	{
		return sql_password;
	}

	/**
	 * @param sql_password the sql_password to set
	 */
	public void setSql_password(String sql_password)
	{
		// Any call, even with an empty or null value, stops connect() from using the configured
		// password.
		passwordSet = true;
		this.sql_password = sql_password;
	}

	/**
	 * @return the sql_provider
	 */
	public String getSql_provider()
	{
		return sql_provider;
	}

	/**
	 * @param sql_provider the sql_provider to set
	 */
	public void setSql_provider(String sql_provider)
	{
		this.sql_provider = sql_provider;
	}

	/**
	 * @return the sql_server
	 */
	public String getSql_server()
	{
		return sql_server;
	}

	/**
	 * @param sql_server the sql_server to set
	 */
	public void setSql_server(String sql_server)
	{
		this.sql_server = sql_server;
	}

	/**
	 * @return the sql_user
	 */
	public String getSql_user()
	{
		return sql_user;
	}

	/**
	 * @param sql_user the sql_user to set
	 */
	public void setSql_user(String sql_user)
	{
		this.sql_user = sql_user;
	}
}
