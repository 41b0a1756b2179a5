package be.calroto.commons;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public abstract class AbstractMessages {
    static Logger logger = Logger.getLogger(AbstractMessages.class.getName());

    /**
     * reads the value of key in bundle
     * @param key the key
     * @param bundle the bundle name
     * @return the value, or the key surrounded by '!' when missing
     */
    protected static String getString(String key, String bundle) {
        // Log4j is configured again on every lookup, so a missing key is logged with the settings
        // from this properties file.
        PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
        try {
            return getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            logger.warn("missing key : " + key + " - in file : " + bundle);
            // A missing key never throws; it comes back marked, e.g. "title" gives "!title!", so
            // the gap shows up in the interface.
            return '!' + key + '!';
        }
    }

    /**
     * gets the bundle
     * @return the bundle
     */
    protected static ResourceBundle getBundle(String name) {
        // Each call goes through ResourceBundle.getBundle, which takes its locale from the JVM
        // default.
        return ResourceBundle.getBundle(name);
    }
}
