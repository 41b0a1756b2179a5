package be.calroto.commons;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Classic message loading system.
 * We use the key passed by argument to retrieve the information in the property file.
 */
public class MessagesCommons {
	private static final String BUNDLE_NAME = "be.calroto.commons.gui.messages";
	/**
	 * Resolved during class initialization, so a missing bundle fails the first call to any member
	 * of this class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
	    ResourceBundle.getBundle(BUNDLE_NAME);
	
	static Logger logger = Logger.getLogger(MessagesCommons.class.getName());
	
	/**
	 * Reads from the commons bundle, not the application bundle used by Messages. A missing key
	 * comes back as "!key!", so "foo" gives "!foo!".
	 */
	public static String getString(String key) {
		// Log4j is reconfigured from the classpath file on each call before the lookup.
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			logger.warn("missing key : "+ key +" - in file : "+ BUNDLE_NAME);
			return '!' + key + '!';
		}
	}
}
