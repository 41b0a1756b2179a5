package be.calroto.films.gui;

import be.calroto.commons.AbstractMessages;

import java.util.ResourceBundle;

/**
 * 
 * Internationalization class.
 *
 */
public class Messages extends AbstractMessages {
	/**
	 * Base name of the resource bundle that every key in this package is looked up in.
	 */
	private static final String BUNDLE_NAME = "be.calroto.gui.messages"; //$NON-NLS-1$

	/**
	 * Retrieves the wanted key from the file passed as an argument.
	 * 
	 * @param key
	 *            The key to retrieve.
	 * 
	 * @return The value associated with the key.
	 */
	public static String getString(String key) {
		// Looks the key up in this package's bundle rather than the commons one.
		return AbstractMessages.getString(key, BUNDLE_NAME);
	}

	/**
	 * Loads the resource bundle.
	 * 
	 * @return The loaded bundle.
	 */
	public static ResourceBundle getBundle() {
		return AbstractMessages.getBundle(BUNDLE_NAME);
	}
}
