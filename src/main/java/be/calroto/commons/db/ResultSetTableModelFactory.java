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
	 * True for the deprecated constructor until its first query, which runs through
	 * database.connect() and execQuery(query); later queries take the other path on that connection.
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
		// Old mode connects on the first call only. The other path uses the already-open
		// connection and a new statement each time.
		if(oldMode){
			database.connect();
			oldMode = false;
			r = database.execQuery(query);
		}
		else{
			Statement stmt = database.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			r = database.execQuery(query, stmt);
		}
		
		return new ResultSetTableModel(r);
	}
}
