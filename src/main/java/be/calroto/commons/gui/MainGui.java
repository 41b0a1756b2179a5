package be.calroto.commons.gui;

import be.calroto.commons.Config;
import be.calroto.commons.MDIDesktopPane;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.Splash;
import be.calroto.commons.WindowMenu;
import be.calroto.commons.db.Database;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Class to extends. Must be the main gui of the program and contain the whole program.<br /><br />
 * This class is the main class. Used to define a JFrame containing all available modules<br/>
 * It manages the database and the window loader-unload.
 */
public abstract class MainGui extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Main application icon
	 */
	public static Image icon;
	public static ImageIcon imgIcon;
	/**
	 * Main application close icon.<br /><br />
	 * Path : be/calroto/icons/close.png
	 */
	public static ImageIcon closeImage = new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/close.png"));
	/**
	 * MDIDesktopPane instance used in MDI mode.
	 */
	public static MDIDesktopPane desktop;
	private Dimension appliSize = new Dimension(800,600);
	private static JScrollPane scrollPane;
	/**
	 * Shared database instance, used when already connected.
	 */
	public static Database db;
	/**
	 * Configuration instance to have access to all configuration.
	 * 
	 * @see Config
	 */
	public static Config conf;
	/**
	 * Splash screen instance shown while loading.
	 */
	public static Splash splash = new Splash();
	/**
	 * Default bottom status bar
	 */
	public static JLabel statusBar;
	private Image fond;
	private boolean fondEnabled;
	private static WaitFrame glassPane;
	
	/**
	 * Instantiate mainwindow with specific size of applications.
	 * 
	 * 
	 * @param title String
	 * @param icon ImageIcon
	 * @param rootMenuBar JMenuBar
	 * @param toolBar JToolBar can be null
	 * 
	 * @see #MainGui(String, ImageIcon, JMenuBar, JToolBar, String, Image, ResourceBundle)
	 * @see #appliSize
	 * @see #fond
	 */
	public MainGui(String title, ImageIcon icon, JMenuBar rootMenuBar, JToolBar toolBar, String config, 
			Dimension dim, ResourceBundle bundle){
		super(title);
		this.appliSize = dim;
		initWindow(icon, rootMenuBar, toolBar, config, bundle);
	}
	
	/**
	 * Instantiate mainwindow with default size of applications.
	 * @param title String
	 * @param icon ImageIcon
	 * @param rootMenuBar JMenuBar
	 * @param toolBar JToolBar can be null
	 * 
	 * @see #MainGui(String, ImageIcon, JMenuBar, JToolBar, String, Dimension, ResourceBundle)<br />
	 * @see #MainGui(String, ImageIcon, JMenuBar, JToolBar, String, Image, ResourceBundle)<br />
	 * @see #appliSize
	 * @see #fond
	 */
	public MainGui(String title, ImageIcon icon, JMenuBar rootMenuBar, JToolBar toolBar, String config,
			ResourceBundle bundle){
		super(title);
		initWindow(icon, rootMenuBar, toolBar, config, bundle);
	}
	
	/**
	 * Instantiate mainwindow with default size of applications and MDI background.
	 * @param title String
	 * @param icon ImageIcon
	 * @param rootMenuBar JMenuBar
	 * @param toolBar JToolBar can be null
	 * 
	 * @see #MainGui(String, ImageIcon, JMenuBar, JToolBar, String, Dimension, ResourceBundle)<br />
	 * @see #MainGui(String, ImageIcon, JMenuBar, JToolBar, String, ResourceBundle)<br />
	 * @see #appliSize
	 * @see #fond
	 */
	public MainGui(String title, ImageIcon icon, JMenuBar rootMenuBar, JToolBar toolBar, String config, Image fond,
			ResourceBundle bundle){
		super(title);
		this.fondEnabled = true;
		this.fond = fond;
		initWindow(icon, rootMenuBar, toolBar, config, bundle);
	}
	
	/**
	 * Order matters. The static desktop, icon and conf are set up here before subclasses or other
	 * windows use them. Configuration loading and the splash are waited for before the window is
	 * shown.
	 */
	private void initWindow(ImageIcon icon, JMenuBar rootMenuBar, JToolBar toolBar, String config, ResourceBundle bundle){
		// Replaces the default Splash created in the static initializer.
		splash = new Splash(10, bundle);
		glassPane = new WaitFrame(MessagesCommons.getString("window.messages.loading"));
		splash.start();
		this.setSize(appliSize);
		this.setLocationRelativeTo(getParent());
		// Closing is handled by the listener below, which asks for confirmation first.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		desktop = (this.fondEnabled ? new MDIDesktopPane(this.fond) : new MDIDesktopPane());
		scrollPane = new JScrollPane();
		imgIcon = icon;
        // Static fields are overwritten by each MainGui built, so only one instance is expected.
        MainGui.icon = icon.getImage();
        
		//add listener
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				int response = JOptionPane.showConfirmDialog(desktop, 
						MessagesCommons.getString("window.messages.quit"), 
						MessagesCommons.getString("window.messages.quit.title"), 
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if(response == JOptionPane.YES_OPTION){
					try{
						// Disconnects through a new Database instance. Any failure is ignored so
						// that the exit always happens.
						new Database().disconnect();
					} catch(Exception ex){}
					System.exit(0);
				}
			}
		});
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		int menuPosition = 0;
		// The window menu goes just before the last existing menu. With 3 menus it is inserted at
		// index 2; with an empty bar, at index 0.
		if(rootMenuBar.getComponentCount() != 0){
			menuPosition = rootMenuBar.getComponentCount()-1;
		}
		rootMenuBar.add(new WindowMenu(desktop), menuPosition);
		setJMenuBar(rootMenuBar);
		// set the right icon
		this.setIconImage(icon.getImage());
		if(toolBar != null){
			contentPane.add(toolBar,"North");
		}
		scrollPane.getViewport().add(desktop);
		contentPane.add(scrollPane,"Center");
		contentPane.add(status(),"South");
		desktop.getRootPane().setGlassPane(glassPane);
		
		conf = new Config(config);
		
		//load configuration
		conf.loadConfig(false);
		
		//IS CONFIGURATION LOADED ?
		Object c=new Object();
		// Polls every 500 ms until the configuration reports it is loaded, printing a dot each
		// time. splash.end() is called on every pass.
		while(! conf.loaded){
			try{
				splash.end();
			    synchronized(c){c.wait(500);}
			    System.out.print(".");
			    }catch (InterruptedException ex){}
		}
		
		//IS SPLASH ENDED ?
		Object o=new Object();
		System.out.print(MessagesCommons.getString("window.messages.loading"));
		// Blocks the constructing thread until the splash reports it has ended. There is no
		// timeout.
		while(! splash.ended){
			try{
			    synchronized(o){o.wait(500);}
			    System.out.print(".");
			}catch (InterruptedException ex){}
		}
		System.out.println(".");
		o=null;
		
		//only show main window when all is loaded
		this.setVisible(true);
		// Called on a freshly built desktop. Its boolean result is ignored here.
		verifUnicite("preferences", null);
	   	
		// close splash after main window displayed
		splash.end();
		try {
			// loadDb runs after the window is visible. Any exception it throws is shown.
			loadDb();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private JLabel status(){
		statusBar = new JLabel();
		statusBar.setPreferredSize(new Dimension(200,20));
		return statusBar;
	}
	
	/**
	 * Used to load database or paramaters.<br />
	 * Use {@link MainGui#db} to get the database.<br/>
	 * Use {@link MainGui#conf} to get parameters.
	 * 
	 * @throws Exception
	 */
	public abstract void loadDb() throws Exception;
	
	/**
	 * Allow the uniqueness of one window.
	 * Look for the window name in the MDIDesktopPane.
	 * @return true if not present, false if already loaded
	 */
	public static boolean verifUnicite(String name, Point defaultLoc){
		// Every internal frame needs a non-null name, otherwise getName().equals throws.
		JInternalFrame[] frames = desktop.getAllFrames();
		boolean load = true;
		for ( int i = 0; i < frames.length; i++ ){
			// All frames with a matching name are brought to the front and selected, not just the
			// first.
			if ( frames[i].getName().equals(name)){
				System.out.println("name matches : "+name);
				load = false;
				// put focus on specific window
				frames[i].toFront();
				if(defaultLoc!=null)
					frames[i].setLocation(defaultLoc);
				try {
					frames[i].setSelected(true);
				} catch (PropertyVetoException e) {}
			}
		}
		return load;
	}
	
	/**
	 * Center on visible desktop part
	 */
	public static Point centerOnDesktop(Dimension dim){
		// Half the free space on each axis. A 1000x700 desktop and a 400x300 window give
		// (300,200). An oversize window falls back to 20.
		double w = ((desktop.getWidth() - dim.getWidth()) / 2);
		double h = ((desktop.getHeight() - dim.getHeight()) / 2);
		if( w < 0 ) w = 20;
		if( h < 0 ) h = 20;
		
		return new Point((int) w , (int) h);
	}
	
	/**
	 * Set wait mode for all the application through the glass pane.
	 * @param start true = displayStart waiting state, false = displayStop waiting state
	 */
	public static void attente(boolean start){
		attente(start, "-1");
	}
	
	/**
	 * Set wait mode for all the application through the glass pane, with a message.
	 * @param start true = displayStart waiting state, false = displayStop waiting state
	 * @param msg message to displayStart in glasspane, "-1" keeps the current one
	 */
	public static void attente(boolean start, String msg){
		// "-1" is the sentinel for keeping the current text. A null msg throws here.
		if(!msg.equals("-1")){
			glassPane.setText(msg);
		}
		
		// Relies on glassPane, which is set only after a MainGui has been created.
		if(start){
			glassPane.start();
		}
		if(!start){
			glassPane.stop();
		}
	}
}
