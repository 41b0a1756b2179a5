/*
 * Turns HSQLDB error codes into dialogs on top of the shared SqlErrors codes. A second running
 * instance gets a message and the program exits. An unknown database or denied access asks a
 * yes/no question built from the Config settings: yes opens the configuration window, and no shows
 * a fatal message and exits.
 */
package be.calroto.commons.db.hsql;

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
public class HsqldbErrors extends SqlErrors {
	/**
	 * Each code is also appended to a message key, so UNKNOWN_DATABASE reads
	 * "database.hsqldb.errors.-94" and its title "database.hsqldb.errors.-94.title".
	 */
	public static final int UNKNOWN_DATABASE = -94;
	public static final int ACCESS_DENIED = -37;
	public static final int LAUNCHED_ONCE = -1;
	public static final int DUPLICATE = -104;
	public static final int FK_FAILS = -8;
	public static final int TABLE_EXISTS = -27;
	
	
	public HsqldbErrors() {
		// Passes 0 in the first slot, where MysqlErrors passes its unknown-host code; the other
		// six arguments keep the same order.
		super(0, UNKNOWN_DATABASE, ACCESS_DENIED, LAUNCHED_ONCE, DUPLICATE, FK_FAILS, TABLE_EXISTS);
	}
	
	public static void showError(int error, MainGui par, Config conf){
		// Kept in the static field so cannotContinue, which takes no arguments, can own its
		// dialog.
		parent = par;
		
		// The codes are tested in separate ifs; a code that matches none of them returns without
		// showing anything.
		if(error == LAUNCHED_ONCE){
			JOptionPane.showMessageDialog(MainGui.desktop,
					MessagesCommons.getString("appli.isloaded"), 
					MessagesCommons.getString("appli.isloaded.title"),
					JOptionPane.ERROR_MESSAGE);
			// Ends the JVM with status 0 right after the dialog, so none of the later checks run.
			System.exit(0);
		}
		
		//UNKNOWN DATABASE
		if(error == UNKNOWN_DATABASE){
				// The database name fills {0} and the server name fills {1} in the formatted
				// message.
				Object[] args = {conf.getSql_db(),conf.getServer_name()};
				int response = JOptionPane.showConfirmDialog(parent, 
						MessageFormat.format(MessagesCommons.getString("database.hsqldb.errors."+ HsqldbErrors.UNKNOWN_DATABASE), args), 
						MessagesCommons.getString("database.hsqldb.errors."+ HsqldbErrors.UNKNOWN_DATABASE +".title"),
						JOptionPane.YES_NO_OPTION);
				if(response == JOptionPane.YES_OPTION){
					// Creates Config's inner ConfigWindow bound to conf, with the main window
					// passed in.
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
					MessageFormat.format(MessagesCommons.getString("database.hsqldb.errors."+ HsqldbErrors.ACCESS_DENIED), args), 
					MessagesCommons.getString("database.hsqldb.errors."+ HsqldbErrors.ACCESS_DENIED +".title"),
					JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION){
				conf.new ConfigWindow(par);
			}
			else{
				cannotContinue();
			}
		}
	}
	
	/**
	 * Shared by every "no" answer: shows the fatal message, then stops the JVM with status 0.
	 */
	private static void cannotContinue(){
		JOptionPane.showMessageDialog(parent, MessagesCommons.getString("appli.fatal"), MessagesCommons.getString("appli.fatal.title"),
				JOptionPane.ERROR_MESSAGE);
		System.exit(0);
	}
}
