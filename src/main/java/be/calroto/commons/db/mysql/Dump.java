package be.calroto.commons.db.mysql;

	/**
	 * Holds connection details for a mysql dump.
	 * 
	 * @TODO : See what to do with it
	 */
	public class Dump {

		String host;
		String user;
		String pw;

		/**
		 * Package-private constructor, so instances can only be created inside this package.
		 */
		Dump(){}
	}
