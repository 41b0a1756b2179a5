/*
 * Builds the application's menu bar and toolbar as static Swing components and connects each entry
 * to an inner ActionListener that opens a window for collections, films, actors, directors,
 * origins, genres, options, statistics, printing, help or about. Callers get the bar from menus()
 * and the toolbar from toolbar(). Both append to static fields, so each is meant to run once, and
 * toolbar() must run before populateCollections(), setInactive() or the parental listeners, which
 * use the combo and toggle it creates. Most actions open a window only when MainGui.verifUnicite
 * returns true for that window's name. The parental-control radio items in the menu and the toggle
 * button on the toolbar are kept in step by the listeners at the end.
 */
package be.calroto.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.HelpWindow;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.AboutBox;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.gui.Acteurs;
import be.calroto.films.gui.AdvancedSearch;
import be.calroto.films.gui.Collections;
import be.calroto.films.gui.Films;
import be.calroto.films.gui.FilmzOptions;
import be.calroto.films.gui.Genres;
import be.calroto.films.gui.Impressions;
import be.calroto.films.gui.Login;
import be.calroto.films.gui.Messages;
import be.calroto.films.gui.Origines;
import be.calroto.films.gui.Realisateurs;
import be.calroto.films.plugins.RechercheWeb;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class Menus
{
    /**
     * Helper built on this module's message bundle. Every menu entry, toolbar button and the combo
     * below are built through it from a key such as "menus.movies.list".
     */
    private GuiCommons commons = new GuiCommons(Messages.getBundle());
    /**
     * 
     * Menu de l'application
     */
    private static JMenuBar rootMenuBar = new JMenuBar();
    /**
     * 
     * Barre d'outils de l'application
     */
    private static JToolBar toolBar = new JToolBar();
    
    /* Icones */
    public static final Image APPLI_ICON =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/filmz.png")).getImage();
    /**
     * Same resource as APPLI_ICON, but kept as an ImageIcon for menu entries and buttons, while
     * APPLI_ICON is the bare Image. All these icons load once, when the class loads, through the
     * system class loader.
     */
    public static final ImageIcon FILMZ_ICON =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/filmz.png"));
    public static final ImageIcon OPTIONS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/options.png"));
    public static final ImageIcon COLLECTIONS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/collections.png"));
    public static final ImageIcon USERS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/users.png"));
    public static final ImageIcon ACTORS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/acteurs.png"));
    public static final ImageIcon DIRECTORS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/directors.png"));
    public static final ImageIcon ORIGINS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/origins.png"));
    public static final ImageIcon TYPES_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/genres.png"));
    public static final ImageIcon QUIT_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/quit.png"));
    public static final ImageIcon NEW_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/new.png"));
    public static final ImageIcon MODIF_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/open.png"));
    public static final ImageIcon DELETE_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/delete.png"));
    public static final ImageIcon SEARCH_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/search.png"));
    public static final ImageIcon LIST_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/list.png"));
    public static final ImageIcon PRINT_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/print.png"));
    public static final ImageIcon PREFS_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/prefs.png"));
    public static final ImageIcon HELP_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/help.png"));
    public static final ImageIcon CLOSE_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/close.png"));
    public static final ImageIcon WEB_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/website.png"));
    public static final ImageIcon STATS_IMAGE = 
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/statistiques.png"));
    public static final ImageIcon SECURE_IMAGE =
        new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/secure.png"));
    
    /**
     * Static so setInactive() and the listeners can reach them. fileMenu() replaces these first
     * instances with the ones it actually puts in the menu, so until then setInactive() acts on
     * items that are not shown.
     */
    private static JRadioButtonMenuItem active = new JRadioButtonMenuItem();
    private static JRadioButtonMenuItem inactive = new JRadioButtonMenuItem();
    /**
     * Stays null until menuBar() runs. setInactive() and every parental listener dereference it,
     * so menuBar() must run first.
     */
    private static JToggleButton secure;
    /**
     * Instance field, unlike the bars: populateCollections() only works on the same Menus object
     * whose menuBar() created it, which is why the listeners go through FilmzMain.menus.
     */
    private JComboBox collections;

    /**
     * Ajoute le menu fichier
     */
    public JMenuBar menus()
    {
        // fileMenu() appends to the static bar, so a second call would add a second copy of every
        // menu.
        fileMenu();
        return rootMenuBar;
    }
    
    /**
     * Ajoute les boutons raccourcis.
     */
    public JToolBar toolbar()
    {
        // Like menus(): each call appends another full set of buttons to the shared static
        // toolbar.
        menuBar();
        return toolBar;
    }
     
    /* Menu File */
    private void fileMenu()
    {
        // These client properties only take effect under the JGoodies Looks look-and-feel: a
        // header style and a separator border under the menu bar.
        rootMenuBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
        rootMenuBar.putClientProperty(
            "Plastic.borderStyle",
            BorderStyle.SEPARATOR);

    	/* Elements du menu Fichier */
    	JMenu filmzMenu   = new JMenu();
    	// Local JMenu that hides the combo field of the same name inside this method only.
    	JMenu collections = new JMenu();
    	JMenuItem listCollections = new JMenuItem();
    	JMenuItem newCollection = new JMenuItem();
    	JMenu filmz  = new JMenu();
    	JMenuItem listFilmz = new JMenuItem();
    	JMenuItem newFilmz = new JMenuItem();
    	JMenuItem searchFilmz = new JMenuItem();
    	JMenu actors = new JMenu();
    	JMenuItem listActors = new JMenuItem();
    	JMenuItem newActor = new JMenuItem();
    	JMenu directors = new JMenu();
    	JMenuItem listDirectors = new JMenuItem();
    	JMenuItem newDirector = new JMenuItem();
    	JMenu origins = new JMenu();
    	JMenuItem listOrigins = new JMenuItem();
    	JMenuItem newOrigin = new JMenuItem();
    	JMenu  types  = new JMenu();
    	JMenuItem listTypes = new JMenuItem();
    	JMenuItem newType = new JMenuItem();
    	JMenu parental = new JMenu();
    	// Reassigning the static fields makes setInactive() and the listeners act on the radio
    	// items actually added to the parental menu below.
    	active = new JRadioButtonMenuItem();
    	inactive = new JRadioButtonMenuItem();
    	JMenuItem statsMenuItem = new JMenuItem();
    	JMenuItem optionsMenuItem = new JMenuItem();
    	JMenuItem prefsMenuItem = new JMenuItem();
    	JMenuItem printMenuItem = new JMenuItem();
    	JMenuItem quitMenuItem = new JMenuItem();
    	JMenu helpMenu = new JMenu();
    	JMenuItem helpMenuItem = new JMenuItem();
    	JMenuItem aboutMenuItem = new JMenuItem();

    	/* Racourcis claviers des items du menu */
    	KeyStroke keystrokeExit = KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK);
    	// All shortcuts use Ctrl except help, which is the bare F1 key. Ctrl+S opens statistics,
    	// and Ctrl+T opens options.
    	KeyStroke keystrokeNew = KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK);
    	KeyStroke keystrokeSearch = KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK);
    	KeyStroke keystrokeHelp = KeyStroke.getKeyStroke("F1");
    	KeyStroke keystrokePrint = KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK);
    	KeyStroke keystrokeOptions = KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK);
    	KeyStroke keystrokePrefs = KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK);
    	KeyStroke keystrokeStats = KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK);


        /* Menu Films   */
        rootMenuBar.add(commons.menuEntry(filmzMenu, "menus.movies", null));

        // Liste de Collections
        collections.add(commons.submenuEntry(listCollections, LIST_IMAGE, "menus.collections.list", null));
        // The listener is added after the item went through submenuEntry. This works because the
        // same object is configured, added, and then given its listener.
        listCollections.addActionListener(new CollectionsList());
        // Ajouter une collection
        collections.add(commons.submenuEntry(newCollection, NEW_IMAGE, "menus.collections.new", null));
        newCollection.addActionListener(new CollectionAdd());
        // Menu Collections
        filmzMenu.add(commons.menuEntry(collections, "menus.collections", COLLECTIONS_IMAGE));

        // Liste de Films
        filmz.add(commons.submenuEntry(listFilmz, LIST_IMAGE, "menus.movies.list", null));
        listFilmz.addActionListener(new FilmzList());
        // Ajouter un film
        filmz.add(commons.submenuEntry(newFilmz, NEW_IMAGE, "menus.movies.new", keystrokeNew));
        newFilmz.addActionListener(new AddFilmz());
        // Rechercher un film
        filmz.add(commons.submenuEntry(searchFilmz, SEARCH_IMAGE, "menus.movies.search", keystrokeSearch));
        searchFilmz.addActionListener(new SearchFilmz());
        //Menu Films
        filmzMenu.add(commons.menuEntry(filmz, "menus.movies", FILMZ_ICON));

        // Liste des acteurs
        actors.add(commons.submenuEntry(listActors, LIST_IMAGE, "menus.actors.list", null));
        listActors.addActionListener(new ActorsList());
        // Ajouter un acteur
        actors.add(commons.submenuEntry(newActor, NEW_IMAGE, "menus.actors.new", null));
        newActor.addActionListener(new AddActor());
        // Menu Acteurs
        filmzMenu.add(commons.submenuEntry(actors, ACTORS_IMAGE, "menus.actors"));

        // Liste des Realisateurs
        directors.add(commons.submenuEntry(listDirectors, LIST_IMAGE, "menus.directors.list", null));
        listDirectors.addActionListener(new DirectorsList());
        // Ajouter un realisateur
        directors.add(commons.submenuEntry(newDirector, NEW_IMAGE, "menus.directors.new", null));
        newDirector.addActionListener(new AddDirector());
        // Menu Directors
        filmzMenu.add(commons.submenuEntry(directors, DIRECTORS_IMAGE, "menus.directors"));

        // Liste des Origines
        origins.add(commons.submenuEntry(listOrigins, LIST_IMAGE, "menus.origins.list", null));
        listOrigins.addActionListener(new OriginsList());
        // Ajouter une origine
        origins.add(commons.submenuEntry(newOrigin, NEW_IMAGE, "menus.origins.new", null));
        newOrigin.addActionListener(new AddOrigin());
        // Menu Origines
        filmzMenu.add(commons.submenuEntry(origins, ORIGINS_IMAGE, "menus.origins"));

        // Liste des genres
        types.add(commons.submenuEntry(listTypes, LIST_IMAGE, "menus.types.list", null));
        listTypes.addActionListener(new TypesList());
        // Ajouter un genre
        types.add(commons.submenuEntry(newType, NEW_IMAGE, "menus.types.new", null));
        newType.addActionListener(new AddType());
        // Menu Genres
        filmzMenu.add(commons.submenuEntry(types, TYPES_IMAGE, "menus.types"));

        // Separators group the data menus, parental control, settings, printing and quit.
        filmzMenu.addSeparator();

        // Statut du controle parental
        ButtonGroup group = new ButtonGroup();
        // Actif
        parental.add(commons.submenuEntry(active, null, "menus.parental.active", null));
        // The ButtonGroup lets at most one of active and inactive be selected. The menu starts
        // with inactive selected, matching the toolbar toggle, which also starts released.
        active.setSelected(false);
        group.add(active);
        active.addActionListener(new ActiveListener());
        // Inactif
        parental.add(commons.submenuEntry(inactive, null, "menus.parental.inactive", null));
        // Selecting inactive here goes through setSelected, which fires no ActionEvent, so
        // InactiveListener does not run while the menu is built.
        inactive.setSelected(true);
        group.add(inactive);
        inactive.addActionListener(new InactiveListener());

        // The parental submenu holds only the two radio items; it has no action of its own.
        filmzMenu.add(commons.submenuEntry(parental, SECURE_IMAGE, "menus.parental"));

        filmzMenu.addSeparator();

        // Options
        filmzMenu.add(commons.submenuEntry(optionsMenuItem, OPTIONS_IMAGE, "menus.options", keystrokeOptions));
        // Options, statistics and preferences each open one window, guarded by verifUnicite inside
        // their listeners.
        optionsMenuItem.addActionListener(new OptionsListener());
        // Statistiques
        filmzMenu.add(commons.submenuEntry(statsMenuItem, STATS_IMAGE, "menus.statistics", keystrokeStats));
        statsMenuItem.addActionListener(new StatsAction());
        // Preferences
        filmzMenu.add(commons.submenuEntry(prefsMenuItem, PREFS_IMAGE, "menus.preferences", keystrokePrefs));
        prefsMenuItem.addActionListener(new PrefsAction());


        filmzMenu.addSeparator();

        // Impression
        filmzMenu.add(commons.submenuEntry(printMenuItem, PRINT_IMAGE, "menus.print", keystrokePrint));
        // PrintAction has no uniqueness check, so every use opens another Impressions window.
        printMenuItem.addActionListener(new PrintAction());

        filmzMenu.addSeparator();

        // Quitter l'appli
        filmzMenu.add(commons.submenuEntry(quitMenuItem, QUIT_IMAGE, "menus.quit",  keystrokeExit));
        // Quit asks for confirmation before ending the process; see QuitAction.
        quitMenuItem.addActionListener(new QuitAction());

        // Menu Help
        // Aide
        helpMenu.add(commons.submenuEntry(helpMenuItem, HELP_IMAGE, "menus.help.contents", keystrokeHelp));
        // Help gets F1 and shares HelpAction with the toolbar's help button.
        helpMenuItem.addActionListener(new HelpAction());

        helpMenu.addSeparator();

        // A propos
        helpMenu.add(commons.submenuEntry(aboutMenuItem, null, "menus.help.about", null));
        // About is the only item whose uniqueness check passes a location, AboutBox.location.
        aboutMenuItem.addActionListener(new AboutAction());
        // Menu Aide
        rootMenuBar.add(commons.menuEntry(helpMenu, "menus.help", HELP_IMAGE));
    }
    
    /* Menu Bar */
    public void menuBar()
    {
        // Same JGoodies header style as the menu bar, but with an empty border instead of a
        // separator.
        toolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
        toolBar.putClientProperty(
            "Plastic.borderStyle",
            BorderStyle.EMPTY);

        // Rollover makes the buttons show their borders only while the pointer is over them.
        toolBar.setRollover(true);
        /* Autres Boutons */
        JButton listFilmz = new JButton();
        JButton listActors = new JButton();
        JButton helpButton = new JButton();
        JButton quitButton = new JButton();
        JButton webSearch  = new JButton();
        JButton stats = new JButton();
        // Reassigned each time this method runs. Everything that touches secure afterwards works
        // on this button.
        secure = new JToggleButton();

    
        /* Ajout des items dans le menu */
        // Liste des films
        toolBar.add(commons.buildBarButton(listFilmz, "menus.movies.list", FILMZ_ICON));
        // A separate FilmzList instance from the menu's. Both check the name "liste_films", so the
        // button and the menu item cannot open two film lists.
        listFilmz.addActionListener(new FilmzList());
        // Liste des Acteurs
        toolBar.add(commons.buildBarButton(listActors, "menus.actors.list", ACTORS_IMAGE));
        listActors.addActionListener(new ActorsList());

        toolBar.addSeparator();
        // Aide
        toolBar.add(commons.buildBarButton(helpButton, "menus.help.contents", HELP_IMAGE));
        helpButton.addActionListener(new HelpAction());

        toolBar.addSeparator();
        // Quitter
        toolBar.add(commons.buildBarButton(quitButton, "menus.quit", QUIT_IMAGE));
        quitButton.addActionListener(new QuitAction());
        
        toolBar.addSeparator();
        // Recherche sur le web
        toolBar.add(commons.buildBarButton(webSearch, "menus.web", WEB_IMAGE));
        // The web search button has no menu counterpart; RechercheWeb opens only when no window
        // named "nouvelle_recherche_web" exists.
        webSearch.addActionListener(new SearchOnWeb());
        
        toolBar.addSeparator();
        // Statistiques
        toolBar.add(commons.buildBarButton(stats, "menus.statistics", STATS_IMAGE));
        stats.addActionListener(new StatsAction());
        
        toolBar.addSeparator();
        // Combo Collections
        collections = new JComboBox();
        // Swing reports a selection change as DESELECTED for the old item, then SELECTED for the
        // new one. Only SELECTED changes anything here; DESELECTED is just logged.
        collections.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                JComboBox cb = (JComboBox)evt.getSource();
                Object item = evt.getItem();

                // Index 0 is skipped. If filling the combo selects its first entry, this test
                // keeps that from switching the collection; choosing the first entry by hand does
                // nothing either.
                if (evt.getStateChange() == ItemEvent.SELECTED && cb.getSelectedIndex() != 0) {
                    System.err.println("Item " + item + " was just selected");
                    // Switches the current collection by the item's string form, so the combo's
                    // items must print as the name changeTo expects.
                    FilmzMain.collection.changeTo(item.toString());
                    // Every internal frame is closed, whatever it shows, so no window keeps
                    // displaying data from the previous collection. The name is read before
                    // dispose() so the film list can be recognised and reopened.
                    JInternalFrame[] frames = FilmzMain.desktop.getAllFrames();
                    for (int i = 0; i < frames.length; i++) {
                        String name = frames[i].getName();
                        frames[i].dispose();
                        if (name.equals ("liste_films")) { // la liste des films affichee est rouverte pour la nouvelle collection
                            Films films = new Films();
                            // getList() on a fresh Films opens the list again, now built for the
                            // collection just chosen. "liste_films" is the same name FilmzList
                            // checks.
                            films.getList();
                        }
                    }
                } else if(evt.getStateChange() == ItemEvent.DESELECTED) {
                    System.err.println("Item " + item + " is no longer selected");
                }
            }

        });
        // The combo starts empty; populateCollections() fills it.
        toolBar.add(collections);
        
        // A JGoodies property asking for a narrow button; the toggle shows only the icon and a
        // tooltip.
        secure.putClientProperty("jgoodies.isNarrow", Boolean.TRUE);
        secure.setIcon(SECURE_IMAGE);
        secure.setToolTipText(Messages.getString("menus.parental.tooltip"));
        // Only the first character of the mnemonic string is used, so that bundle entry must not
        // be empty or charAt(0) throws.
        secure.setMnemonic(Messages.getString("menus.parental.mnemonic").charAt(0));
        // SecureListener keeps the menu's radio items in step with this toggle.
        secure.addActionListener(new SecureListener());
        toolBar.add(secure);
        // Not floatable, so the toolbar cannot be dragged off the window.
        toolBar.setFloatable(false);
    }
    
    public void populateCollections()
    {
        // Clearing first keeps old entries from piling up, since buildCombo adds to the combo.
        // Throws if menuBar() has not created the combo yet.
        collections.removeAllItems();
        commons.buildCombo(collections, be.calroto.films.Collection.liste(true));
    }
    
    /**
     * Remet le contrôle parental à l'état inactif et relâche le bouton
     * de sécurité de la barre d'outils.
     */
    public static void setInactive()
    {
        // Only the visual state changes; the parental flag in FilmzMain is left as it is.
        // setSelected fires no ActionEvent, so none of the parental listeners run and no login
        // window opens.
        active.setSelected(false);
        inactive.setSelected(true);
        secure.setSelected(false);
    }

    /**
     * Rouvre la liste des collections si elle est ouverte, pour qu'elle montre ou cache
     * les collections privées selon le contrôle parental.
     */
    public static void reloadCollectionsList()
    {
        // Loops over a snapshot of the frames, so the list opened by getList() is not visited
        // again in the same loop. Frames are matched by Collections.LIST_NAME.
        JInternalFrame[] frames = FilmzMain.desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].getName().equals(Collections.LIST_NAME)) {
                frames[i].dispose();
                new Collections().getList();
            }
        }
    }

    /* Actions des boutons et menus */
    /* Quitter l'application */
    class QuitAction implements ActionListener
    {
        /**
         * JOptionPane.showConfirmDialog returns YES_OPTION, NO_OPTION or CLOSED_OPTION. Only YES
         * ends the JVM with status 0; No or closing the dialog returns and leaves the application
         * running.
         */
        public void actionPerformed(ActionEvent e)
        {
            /* Confirmation de quitter */
            int response =
                JOptionPane.showConfirmDialog(MainGui.desktop,
                        MessagesCommons.getString("window.messages.quit"),
                        MessagesCommons.getString("window.messages.quit.title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);

            if(response == JOptionPane.YES_OPTION) //Pressed yes
            {
                System.out.println("Bye, bye !");
                System.exit(0);
            }
            
        }
    }
   
    /* Help */
    class HelpAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The name given to verifUnicite keys the window. The window opens only when the call
            // returns true, and each action below uses its own name.
            if(MainGui.verifUnicite("aide", null)) {
                new HelpWindow(Messages.getBundle());
            }
        }
    }
    
    /* Options Gestion des parametres */
    class OptionsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("options", null)) {
                new FilmzOptions();
            }
        }
    }
    
    /* Preferences */
    class PrefsAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("preferences", null)) {
                try {
                    // ConfigWindow is an inner class of the MainGui.conf instance, so it is
                    // created through that object. Any exception is printed and swallowed, and no
                    // window appears.
                    MainGui.conf.new ConfigWindow(FilmzMain.main);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    
    /* Statistiques */
    class StatsAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Statistics opens from the menu, Ctrl+S or the toolbar button. All three share the
            // name "statistics", so only one window can be open.
            if(MainGui.verifUnicite("statistics", null))
                new Statistics();
        }
    }
    
    /* Impressions */
    class PrintAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            new Impressions();
        }
    }
    
    //___________________________________________________________________________
    // Collections
    /* Liste des collections */
    class CollectionsList implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // This name is spelled "liste_colections", which differs from Collections.LIST_NAME as
            // used in reloadCollectionsList; both checks go by the exact string.
            if(MainGui.verifUnicite("liste_colections", null))
            {
                Collections c = new Collections();
                c.getList();
            }
        }
    }
    
    /* Ajouter une collection */
    class CollectionAdd implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("nouvelle_collection", null)) {
                Collections c = new Collections();
                c.nouveau();
            }
        }
    }
    //
    //____________________________________________________________________________
    // Films
    /* Liste des films */
    class FilmzList implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("liste_films", null)) {
                Films f = new Films();
                f.getList();
            }
        }
    }
    
    /* Ajouter un film */
    class AddFilmz implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The new film is added through the film list frame if one is open, so it shows in
            // that list. Otherwise a Liste is made from a fresh Films without calling getList().
            if(MainGui.verifUnicite("nouveau_film", null)) {
            	Films.Liste l = null;
            	JInternalFrame[] frames = MainGui.desktop.getAllFrames();
            	for(int i=0;i<frames.length;i++) {
                    // The match must be a Films.Liste, or the cast throws. If several frames carry
                    // this name, the last one in the array is used.
                    if(frames[i].getName().equals("liste_films")) {
                        System.out.println("name matches : " + "liste_films");
                    	l = (Films.Liste)frames[i];
                    }
                }
                if(l==null) {
                	Films f = new Films();
                	l = f.new Liste();
                }
            	// Both paths reach here with l set, either the open list or the one just made.
            	l.ajoute();
            }
        }
    }
    
    /* Rechercher un film */
    class SearchFilmz implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("recherche_avancee", null)) {
                new AdvancedSearch();
            }
        }
    }
    //____________________________________________________________________________
    // Acteurs
    /* Liste des acteurs */
    class ActorsList implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Same flow as the other lists: a check by name, then a fresh object whose getList()
            // opens the window.
            if(MainGui.verifUnicite("liste_acteurs", null)) {
                Acteurs a = new Acteurs();
                a.getList();
            }
        }
    }
    
    /* Ajouter un acteur */
    class AddActor implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("nouvel_acteur", null))
            {
                Acteurs a = new Acteurs();
                // Add actions create a fresh Acteurs and call nouveau(), guarded by their own
                // window name and independent of any open list.
                a.nouveau();
            }
        }
    }
    
    //____________________________________________________________________________
    // Directors
    /* Liste des realisateurs */
    class DirectorsList implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("liste_realisateurs", null))
            {
                Realisateurs r = new Realisateurs();
                r.getList();
            }
        }
    }
    
    /* Ajouter un realisateur */
    class AddDirector implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("nouveau_realisateur", null))
            {
                Realisateurs r = new Realisateurs();
                r.nouveau();
            }
        }
    }

    //____________________________________________________________________________
    // Film Origins
    /* Liste des origines */
    class OriginsList implements ActionListener 
    {
        public void actionPerformed(ActionEvent e)
        {
            // Uses the Origines.LIST_NAME constant, where most other actions pass a string
            // literal.
            if(MainGui.verifUnicite(Origines.LIST_NAME, null)) {
                Origines o = new Origines();
                o.getList();
            }
        }
    }
    
    /* Ajouter une origine */
    class AddOrigin implements ActionListener 
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("nouvelle_origine", null))
            {
                Origines o = new Origines();
                o.nouveau();
            }
        }
    }
    //____________________________________________________________________________
    // Film Types
    /* Liste des genres */
    class TypesList implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("liste_genres", null)) {
                Genres g = new Genres();
                g.getList();
            }
        }
    }
    
    /* Ajouter un genre */
    class AddType implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("nouveau_genre", null)) {
                Genres g = new Genres();
                g.nouveau();
            }
        }
    }

    
    //____________________________________________________________________________
    // Other
    /* About */
    class AboutAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Unlike the other actions, this one passes AboutBox.location as the second argument
            // of verifUnicite instead of null.
            if(MainGui.verifUnicite("about", AboutBox.location))
            {
                new AboutBox(Messages.getBundle());
            }
        }
    }

    
    /* Recherche sur le web */
    class SearchOnWeb implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(MainGui.verifUnicite("nouvelle_recherche_web", null))
            {
                new RechercheWeb();
            }
        }
    }

    /* Controle parental - listeners des modes actifs et inactifs */
    class ActiveListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Login opens only if no login window is open and parental control is off. Turning it
            // on is left to Login: this listener only opens it, and it presses the toolbar toggle
            // even when no login window was opened.
            if(MainGui.verifUnicite("login_window", null) && !FilmzMain.isParentalActive())
                new Login();
            secure.setSelected(true);
        }
    }
    /**
     * Turns parental control off at once, without asking for a login.
     */
    class InactiveListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The flag is cleared first so that the combo and the collections list rebuilt next
            // are filled in the inactive state. Then the status bar icon is cleared and the toggle
            // released.
            FilmzMain.setParentalActive(false);
            FilmzMain.menus.populateCollections();
            reloadCollectionsList();
            FilmzMain.statusBar.setIcon(null);
            secure.setSelected(false);
        }
    }
    /**
     * Does the same work from the toolbar side: a pressed toggle mirrors ActiveListener, a
     * released one mirrors InactiveListener, and the radio items are set to match.
     */
    class SecureListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The button has already changed state when this runs, so isSelected() gives the state
            // the user just chose.
            if(secure.isSelected())
            {
                if(MainGui.verifUnicite("login_window", null) && !FilmzMain.isParentalActive())
                    new Login();
                active.setSelected(true);
                inactive.setSelected(false);
            }
            else {
                // Same order as InactiveListener: clear the flag before repopulating the combo and
                // reloading the list, so both are built with parental control off.
                FilmzMain.setParentalActive(false);
                FilmzMain.menus.populateCollections();
                reloadCollectionsList();
                FilmzMain.statusBar.setIcon(null);
                active.setSelected(false);
                inactive.setSelected(true);
            }
        }
    }
}
