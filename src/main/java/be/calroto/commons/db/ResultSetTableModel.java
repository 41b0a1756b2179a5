package be.calroto.commons.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model over a scrollable <i>ResultSet</i>.<br />
 * Column names are the query's column labels; rows are read from the result set on demand.
 * 
 * @see ResultSetTableModelFactory
 */
public class ResultSetTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -2431658203466571263L;

	private ResultSet results;
	private ResultSetMetaData metadata;
	private int rows;

	/**
	 * @param results a scrollable result set (TYPE_SCROLL_INSENSITIVE)
	 * @throws SQLException
	 */
	public ResultSetTableModel(ResultSet results) throws SQLException {
		this.results = results;
		this.metadata = results.getMetaData();
		results.last();
		this.rows = results.getRow();
	}

	public int getColumnCount() {
		try {
			return metadata.getColumnCount();
		} catch (SQLException e) {
			return 0;
		}
	}

	public int getRowCount() {
		return rows;
	}

	@Override
	public String getColumnName(int column) {
		try {
			return metadata.getColumnLabel(column + 1);
		} catch (SQLException e) {
			return e.toString();
		}
	}

	public Object getValueAt(int row, int column) {
		try {
			results.absolute(row + 1);
			Object o = results.getObject(column + 1);
			return (o == null) ? "" : o;
		} catch (SQLException e) {
			return e.toString();
		}
	}

	/**
	 * Looks for a value in a column.
	 * 
	 * @param text the value looked for
	 * @param column the column (0-based)
	 * @return the row where the column holds the value, counted from 1; 0 if none does
	 */
	public int findString(String text, int column) {
		for (int i = 0; i < rows; i++) {
			if (getValueAt(i, column).toString().equals(text)) {
				return i + 1;
			}
		}
		return 0;
	}
}
