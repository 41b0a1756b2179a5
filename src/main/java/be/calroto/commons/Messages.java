/*
 * Looks up text by key in the be.calroto.gui.messages bundle, which is loaded once at class
 * initialization. A missing key logs a warning and comes back wrapped in exclamation marks, so
 * "title" gives "!title!".
 */
package be.calroto.commons;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

@Deprecated
public class Messages {
	private static final String BUNDLE_NAME = "be.calroto.gui.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	static Logger logger = Logger.getLogger(Messages.class.getName());

	public static String getString(String key) {
		// Reconfigures log4j from the classpath file on every lookup, before the bundle is read.
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			logger.warn("missing key : "+ key +" - in file "+ BUNDLE_NAME);
			return '!' + key + '!';
		}
	}
}
