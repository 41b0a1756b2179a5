package be.calroto.commons.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Get an instance of a <i>ResultTableModel</i>
 */
public class ResultSetTableModelFactory {
	Database database;
	/**
	 * True only for the deprecated constructor. It switches the query path to database.connect()
	 * and execQuery(query).
	 */
	boolean oldMode = false;
	
	/**
	 * Use a basic <i>connectionParameters</i> inside the <i>database</i> instance.
	 * @deprecated Use constructor {@link #ResultSetTableModelFactory(Database)} to manage your own paramaters
	 */
	@Deprecated
	public ResultSetTableModelFactory(){
		database = new Database();
		// Scrollable, read-only result sets, the same kind the non-deprecated path creates
		// explicitly.
		database.setConnectionParameters(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		oldMode = true;
	}
	
	public ResultSetTableModelFactory(Database db){
		database = db;
	}
	
	/**
	 * Get the <i>ResultSetTableModel</i> for a specific query
	 * 
	 * @param query String
	 * @return ResultSetTableModel
	 * @throws SQLException
	 */
	public ResultSetTableModel getResultSetTableModel(String query) throws SQLException {
		ResultSet r = null;
		// Old mode connects on every call. The other path uses the caller's already-open
		// connection and a new statement each time.
		if(oldMode){
			database.connect();
			r = database.execQuery(query);
		}
		else{
			Statement stmt = database.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = database.execQuery(query, stmt);
		}
		
		return new ResultSetTableModel(r);
	}
}
