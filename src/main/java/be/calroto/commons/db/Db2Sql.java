package be.calroto.commons.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Db2Sql.java<br />
 * Exporte une base de données en SQL (CREATE TABLE et/ou INSERT) ou en XML (chaque table avec ses lignes
 * et ses colonnes). Les sous-classes donnent la liste des tables et leurs instructions de création, propres
 * à chaque serveur.
 * <p>
 * Le fichier de propriétés lu par le constructeur <code>Db2Sql(Properties)</code> contient :
 * <ul>
 * 	<li><code>sql_server</code> : l'URL JDBC de la base, par exemple jdbc:mysql://localhost:3306/filmz</li>
 * 	<li><code>sql_user</code> et <code>sql_password</code> (vide par défaut)</li>
 * 	<li><code>provider_name</code> (mysql par défaut) et <code>sql_provider</code>, la classe du pilote
 * 	(com.mysql.cj.jdbc.Driver par défaut)</li>
 * </ul>
 */
public abstract class Db2Sql
{
	/** Mode d'export XML, aussi l'extension du fichier */
	public static final String XML_MODE = "xml";
	/** Mode d'export SQL, aussi l'extension du fichier */
	public static final String SQL_MODE = "sql";

	protected static Properties props;

	protected static Logger logger = Logger.getLogger(Db2Sql.class.getName());

	protected Database db;

	/** Les tables de la base, remplies par getTables() */
	protected ArrayList<String> tables;

	/** Les instructions de création des tables, remplies par getCreateTables() */
	protected ArrayList<String> instructions = new ArrayList<String>();

	protected boolean structure = true;
	protected boolean data = true;

	/**
	 * Se connecte avec les paramètres du fichier et affiche le dump SQL (structure et données) sur la
	 * sortie standard.
	 */
	public Db2Sql(Properties props)
	{
		this(new Database(props.getProperty("provider_name", "mysql"), props.getProperty("sql_server"), props
				.getProperty("sql_user"), props.getProperty("sql_password", ""), props.getProperty("sql_provider",
				"com.mysql.cj.jdbc.Driver")));
		Db2Sql.props = props;
		System.out.println(dump(SQL_MODE));
	}

	public Db2Sql(Database database)
	{
		this(database, true, true);
	}

	/**
	 * @param structure exporte les instructions de création des tables
	 * @param data exporte les données
	 */
	public Db2Sql(Database database, boolean structure, boolean data)
	{
		this.db = database;
		this.structure = structure;
		this.data = data;
	}

	/** Remplit <code>tables</code> avec le nom des tables de la base */
	protected abstract void getTables();

	/** Ajoute à <code>instructions</code> l'instruction de création de chaque table */
	protected abstract void getCreateTables();

	/**
	 * Exporte la base.
	 * 
	 * @param mode XML_MODE ou SQL_MODE
	 * @return le texte de l'export
	 */
	public String dump(String mode)
	{
		getTables();
		instructions = new ArrayList<String>();
		if (structure)
			getCreateTables();
		if (mode.equals(XML_MODE))
			return dumpXml();
		return dumpSql();
	}

	private String dumpSql()
	{
		StringBuffer sb = new StringBuffer();
		Iterator<String> it = instructions.iterator();
		while (it.hasNext())
			sb.append(it.next() + ";\n\n");
		if (data)
		{
			it = tables.iterator();
			while (it.hasNext())
			{
				String table = it.next();
				try
				{
					String q = db.getConnection().getMetaData().getIdentifierQuoteString();
					ResultSet rs = db.execQuery("SELECT * FROM " + q + table + q);
					ResultSetMetaData md = rs.getMetaData();
					StringBuffer columns = new StringBuffer();
					for (int i = 1; i <= md.getColumnCount(); i++)
						columns.append((i > 1 ? ", " : "") + q + md.getColumnName(i) + q);
					while (rs.next())
					{
						sb.append("INSERT INTO " + q + table + q + " (" + columns + ") VALUES (");
						for (int i = 1; i <= md.getColumnCount(); i++)
						{
							if (i > 1)
								sb.append(", ");
							sb.append(value(rs, i, md.getColumnType(i)));
						}
						sb.append(");\n");
					}
					sb.append("\n");
				}
				catch (SQLException e)
				{
					logger.fatal("SELECT on " + table + " FAILS : " + e.getMessage());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Valeur d'une colonne pour un INSERT : NULL, le nombre (ou le bit) tel quel, les binaires en
	 * hexadécimal et le reste entre apostrophes.
	 */
	private static String value(ResultSet rs, int i, int type) throws SQLException
	{
		String hex = hex(rs, i, type);
		if (hex != null)
			return "X'" + hex + "'";
		String s = rs.getString(i);
		if (s == null)
			return "NULL";
		switch (type)
		{
			case Types.BIT:
			case Types.BOOLEAN:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return s;
		}
		// Les barres obliques inverses sont doublées d'abord, puis les apostrophes ; NUL et les fins
		// de ligne sont échappés aussi.
		return "'" + s.replace("\\", "\\\\").replace("'", "''").replace("\0", "\\0").replace("\n", "\\n")
				.replace("\r", "\\r") + "'";
	}

	/**
	 * Le contenu d'une colonne binaire en hexadécimal.
	 * 
	 * @return null si la colonne est NULL ou n'est pas binaire
	 */
	private static String hex(ResultSet rs, int i, int type) throws SQLException
	{
		if (type != Types.BINARY && type != Types.VARBINARY && type != Types.LONGVARBINARY && type != Types.BLOB)
			return null;
		byte[] bytes = rs.getBytes(i);
		if (bytes == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int b = 0; b < bytes.length; b++)
			sb.append(String.format("%02X", bytes[b]));
		return sb.toString();
	}

	private String dumpXml()
	{
		Element root = new Element("database");
		try
		{
			root.setAttribute("name", db.getConnection().getCatalog());
		}
		catch (SQLException e)
		{
			logger.error("No catalog name : " + e.getMessage());
		}
		if (structure)
		{
			Element str = new Element("structure");
			Iterator<String> it = instructions.iterator();
			while (it.hasNext())
				str.addContent(new Element("instruction").setText(it.next()));
			root.addContent(str);
		}
		if (data)
		{
			Iterator<String> it = tables.iterator();
			while (it.hasNext())
			{
				String table = it.next();
				Element t = new Element("table").setAttribute("name", table);
				try
				{
					String q = db.getConnection().getMetaData().getIdentifierQuoteString();
					ResultSet rs = db.execQuery("SELECT * FROM " + q + table + q);
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next())
					{
						Element row = new Element("row");
						for (int i = 1; i <= md.getColumnCount(); i++)
						{
							Element col = new Element("column").setAttribute("name", md.getColumnName(i));
							String s = rs.getString(i);
							String hex = hex(rs, i, md.getColumnType(i));
							// Une valeur NULL est marquée par un attribut, la chaîne vide reste vide et un
							// binaire est écrit en hexadécimal.
							if (s == null)
								col.setAttribute("null", "true");
							else if (hex != null)
								col.setAttribute("encoding", "hex").setText(hex);
							else
								col.setText(s);
							row.addContent(col);
						}
						t.addContent(row);
					}
				}
				catch (SQLException e)
				{
					logger.fatal("SELECT on " + table + " FAILS : " + e.getMessage());
				}
				root.addContent(t);
			}
		}
		// Les valeurs gardent leurs espaces
		return new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.PRESERVE)).outputString(new Document(root));
	}
}
