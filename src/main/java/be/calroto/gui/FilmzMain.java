package be.calroto.gui;

import be.calroto.commons.ShowGnu;
import be.calroto.commons.db.Database;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Collection;
import be.calroto.films.Preferences;
import be.calroto.films.gui.Films;
import be.calroto.films.gui.Messages;
import be.calroto.films.plugins.Plugins;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

/**
 * Main entry of the programm. Inststanciates the main gui. 
 *
 */
public class FilmzMain extends MainGui {

	private static final long serialVersionUID = 3193445179837396375L;

	/**
	 * Menu definition.
	 */
	public static Menus menus = new Menus();
	
	/**
	 * Db interface.
	 */
	public static Database db;
	
	/**
	 * True if parental is 'on'.
	 */
	private static boolean parental_state = false;
	
	/**
	 * Main stuff
	 */
	public static FilmzMain main;
	
	/**
	 * Current collection.
	 */
	public static Collection collection;
	
	/**
	 * Preferences (db, proxy, ...).
	 */
	public static Preferences prefs;
	
	/**
	 * Post-process plugins.
	 */
	public static Plugins plugins;

	/**
	 * Main entry.
	 */
	public static void main(String[] args) {
        System.out.println("***** "+Messages.getString("appli.name")+" - "+Messages.getString("appli.author")+" - Gnu GPL - V"+Messages.getString("appli.version")
        		+" "+Messages.getString("appli.date")+" *****");
        new ShowGnu(Messages.getString("appli.name")+" "+Messages.getString("appli.version"), Messages.getString("appli.date"), Messages.getString("appli.author"));
        // The main field is set only after the constructor returns, so code run during
        // construction sees it as null.
        main=new FilmzMain();
        Films films=new Films();
        films.getList();
	}
	
	/**
	 * Main startup stuff.
	 */
	public FilmzMain() {
		super(
				"FilmZ By Moviefan",
				new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/filmz.png")),
				menus.menus(),
				menus.toolbar(),
				"filmz-config.xml",
				new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/x-tnd.png")).getImage(),
				Messages.getBundle());
		// Plugins are created before the collection because loading the default collection may
		// depend on them.
		plugins = new Plugins();
		menus.populateCollections();
		prefs = new Preferences();
		collection = new Collection(prefs.getDefault_collection());
	}
	
	/**
	 * @return True if parental is 'on'.
	 */
	public static boolean isParentalActive() {
		return parental_state;
	}

	/**
	 * Activates/Disables parental.
	 */
	public static void setParentalActive(boolean b) {
		parental_state = b;	
	}
	
    @Override
    protected void finalize() {
        // Throws if db was never assigned, since loadDb is the only place that sets it.
        db.disconnect();
    }
    
    /* (non-Javadoc)
     * @see be.calroto.commons.gui.MainGui#loadDb()
     */
    @Override
    public void loadDb() {
    	// A null db means this is the first load, so only a later call refreshes menus, collection
    	// and open frames.
    	boolean reload = db != null;

    	// The old instance is replaced without being disconnected here; finalize only disconnects
    	// whichever instance db holds then.
    	db = new Database(true);
    	
        if (reload) {
        	/*
        	 * On rafraichi.
        	 */
        	menus.populateCollections();
        	// The preferences are read again from the new base, then a fresh Collection resolves
        	// the default collection's name before switching to it.
        	prefs = new Preferences();
        	String default_collection = new Collection(prefs.getDefault_collection()).getNom();
        	collection.changeTo(default_collection);
			// Every internal frame is closed, and the film list frame alone is rebuilt so it reads
			// from the new database.
			JInternalFrame[] frames = desktop.getAllFrames();
			for(int i=0;i<frames.length;i++){
                    String name = frames[i].getName();
                    frames[i].dispose();
                    // getName may return null for a frame never given a name, which would throw
                    // here.
                    if (name.equals("liste_films")) {
                    	Films films=new Films();
                    	films.getList();
                    }
			}
        }
    }
}
