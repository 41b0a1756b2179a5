/*
 * Names the search sources on offer and loads a plugin class from an outside location. liste
 * returns a fixed list of four names in display order. loadExternalPlugins opens a class loader on
 * the given path, then loads, initializes and instantiates a class named DVDFR through it. It
 * reports each checked failure by printing its stack trace.
 */
package be.calroto.films.plugins;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Plugins {
	static Logger logger = Logger.getLogger(Plugins.class.getName());
	
	public Plugins() {
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/films/log4j.properties"));
	}

	public static ArrayList<String> liste() {
		ArrayList<String> ar = new ArrayList<String>(3);
		ar.add("Allociné");
		ar.add("DVDFR");
		ar.add("CinemAsie");
		ar.add("Cinéfil");
		return ar;
	}
	
	public void loadExternalPlugins(String path) {
	    try {
	      File p = new File(path);
	      URL[] urlList = { p.toURI().toURL() };
	      // The loader is closed once done with, as the instance is not kept.
	      try (URLClassLoader loader = new URLClassLoader(urlList)) {
	        String className = "DVDFR";
	        // The class name is fixed and the path only sets where it is looked up; newInstance
	        // needs an accessible no-argument constructor.
	        RecupWeb r = (RecupWeb) Class.forName(className, true, loader).newInstance();
	      }
	    }
	    catch (MalformedURLException e) {
	      e.printStackTrace();
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	    }
	    catch (InstantiationException e) {
	      e.printStackTrace();
	    }
	    catch (IllegalAccessException e) {
	      e.printStackTrace();
	    }
	    catch (ClassNotFoundException e) {
	      e.printStackTrace();
	    }
	}
}
