/*
 * Turns MySQL error codes into dialogs on top of the shared SqlErrors codes. An unknown host,
 * unknown database or denied access each shows a yes/no question formatted from the connection
 * settings in Config. Yes opens the configuration window and showError then returns; no shows a
 * fatal message and exits. Any other code returns without a dialog.
 */
package be.calroto.commons.db.mysql;

import be.calroto.commons.Config;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.db.SqlErrors;
import be.calroto.commons.gui.MainGui;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Specific codes to interpret and throw up back errors messages.
 * Codes extends {@link SqlErrors} global codes.
 */
public class MysqlErrors extends SqlErrors {
	/**
	 * Each value is appended to the key prefix, so ACCESS_DENIED reads
	 * "database.mysql.errors.1045" and its title "database.mysql.errors.1045.title".
	 */
	public static final int UNKNOWN_HOST = -10;
	public static final int UNKNOWN_DATABASE = 1049;
	public static final int ACCESS_DENIED = 1045;
	public static final int DUPLICATE = 1062;
	public static final int FK_FAILS = 1451;
	public static final int TABLE_EXISTS = 1050;
	
	public MysqlErrors() {
		// 0 fills the fourth slot, where HsqldbErrors passes its launched-once code.
		super(UNKNOWN_HOST, UNKNOWN_DATABASE, ACCESS_DENIED, 0, DUPLICATE, FK_FAILS, TABLE_EXISTS);
	}
	
	public static void showError(int error, MainGui par, Config conf){
		// Kept in the static field so cannotContinue, which takes no arguments, can own its
		// dialog.
		parent = par;
		
		//UNKNOWN HOST
		if(error == UNKNOWN_HOST){
			// Only the server name is formatted, into {0}.
			Object[] args = {conf.getServer_name()};
			int response = JOptionPane.showConfirmDialog(parent, 
					MessageFormat.format(MessagesCommons.getString("database.mysql.errors."+ MysqlErrors.UNKNOWN_HOST), args), 
					MessagesCommons.getString("database.mysql.errors."+ MysqlErrors.UNKNOWN_HOST +".title"),
					JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION){
				// Creates Config's inner ConfigWindow bound to conf; the later ifs cannot match
				// this code, so showError returns.
				conf.new ConfigWindow(par);
			}
			else{
				cannotContinue();
			}
		}
		
		//UNKNOWN DATABASE
		if(error == UNKNOWN_DATABASE){
				// The database name fills {0} and the server name fills {1}.
				Object[] args = {conf.getSql_db(),conf.getServer_name()};
				int response = JOptionPane.showConfirmDialog(parent, 
						MessageFormat.format(MessagesCommons.getString("database.mysql.errors."+ MysqlErrors.UNKNOWN_DATABASE), args), 
						MessagesCommons.getString("database.mysql.errors."+ MysqlErrors.UNKNOWN_DATABASE +".title"),
						JOptionPane.YES_NO_OPTION);
				if(response == JOptionPane.YES_OPTION){
					conf.new ConfigWindow(par);
				}
				else{
					cannotContinue();
				}
		}
		
		//ACCESS DENIED
		if(error == ACCESS_DENIED){
			// Here the server name, database and user fill {0} to {2}.
			Object[] args = {conf.getServer_name(),conf.getSql_db(),conf.getSql_user()};
			int response = JOptionPane.showConfirmDialog(parent, 
					MessageFormat.format(MessagesCommons.getString("database.mysql.errors."+ MysqlErrors.ACCESS_DENIED), args), 
					MessagesCommons.getString("database.mysql.errors."+ MysqlErrors.ACCESS_DENIED +".title"),
					JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION){
				conf.new ConfigWindow(par);
			}
			else{
				cannotContinue();
			}
		}
	}
	
	private static void cannotContinue(){
		JOptionPane.showMessageDialog(parent, MessagesCommons.getString("appli.fatal"), MessagesCommons.getString("appli.fatal.title"),
				JOptionPane.ERROR_MESSAGE);
		// Stops the JVM with status 0 once the fatal dialog is closed.
		System.exit(0);
	}
}
