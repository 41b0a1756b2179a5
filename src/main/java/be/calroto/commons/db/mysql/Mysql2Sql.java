/*
 * Supplies the MySQL-specific steps of a dump: SHOW TABLES gives the table names and SHOW CREATE
 * TABLE gives each table's CREATE statement. SQL-mode dumps also get a line turning off foreign
 * key checks. getCreateTables walks the list that getTables fills, so it must run after it. main
 * loads connection properties from the class path and passes them to the constructor.
 */
package be.calroto.commons.db.mysql;

import be.calroto.commons.db.Database;
import be.calroto.commons.db.Db2Sql;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class Mysql2Sql extends Db2Sql
{

	public Mysql2Sql(Properties props)
	{
		super(props);
	}

	public Mysql2Sql(Database database)
	{
		super(database);
	}

	public Mysql2Sql(Database database, boolean structure, boolean data)
	{
		super(database, structure, data);
	}

	@Override
	protected void getTables()
	{
		try
		{
			// If this query throws, tables is not reassigned and keeps whatever value it held
			// before.
			ResultSet rs = db.execQuery("SHOW TABLES");
			tables = new ArrayList<String>();
			
			while (rs.next())
				tables.add(rs.getString(1));
		}
		catch (SQLException e)
		{
			logger.fatal("SHOW TABLES fails : "+e.getMessage());
		}
	}

	@Override
	protected void getCreateTables()
	{
		Iterator<String> it = tables.iterator();
		while (it.hasNext())
		{
			String table = it.next();
			try
			{
				// Column 2 of SHOW CREATE TABLE holds the full CREATE statement; a failing table
				// is logged and skipped while the rest still run.
				ResultSet t = db.execQuery("SHOW CREATE TABLE "+table);
				while (t.next())
					instructions.add(t.getString(2));
			}
			catch (SQLException e)
			{
				logger.fatal("SHOW CREATE TABLE "+table+" FAILS : "+e.getMessage());
			}
		}
	}

	/**
	 * Le dump SQL désactive d'abord les clés étrangères : les tables viennent par ordre alphabétique,
	 * pas dans l'ordre de leurs références.
	 */
	@Override
	public String dump(String mode)
	{
		String result = super.dump(mode);
		return mode.equals(SQL_MODE) ? "SET FOREIGN_KEY_CHECKS=0;\n\n" + result : result;
	}

	public static void main(String[] args)
	{
		String path;
		// With no argument, or with more than one, the default path is used.
		if (args.length != 1)
			path = "be/calroto/commons/db/mysql/mysql.properties";
		else
			path = args[0];

		props = new Properties();

		try
		{
			// The path is resolved on the class path, not the file system, and may lie in a jar.
			InputStream in = ClassLoader.getSystemResourceAsStream(path);
			if (in == null)
				throw new FileNotFoundException(path);
			try (in)
			{
				props.load(in);
			}
			new Mysql2Sql(props);
		}
		catch (IOException e)
		{
			logger.error("Properties file " + path + " cannot be loaded : " + e);
		}
	}
}
