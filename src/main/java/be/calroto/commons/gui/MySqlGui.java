package be.calroto.commons.gui;

import static be.calroto.commons.MessagesCommons.getString;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.db.Database;
import be.calroto.commons.db.mysql.Mysql2Sql;
import be.calroto.commons.utils.SQLFilter;
import be.calroto.commons.utils.UtilsChooser;
import be.calroto.commons.utils.XMLFilter;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * MySqlGui.java<br />
 * Cette classe permet de gèrer tout ce qui est en relation avec les bases de données Mysql :
 * <ul>
 * 	<li>Permet d'effectuer une connection sur un serveur Mysql</li>
 * 	<li>Permet de lister les bases de données disponibles derrière la connection</li>
 * 	<li>Permet de créer une base de données</li>
 * 	<li>Permet d'exporter une base de données en XML ou en SQL</li>
 * </ul>
 */
public class MySqlGui {
	private Databases databases; // Contient la fenêtre de dialogue Databases
	//Variables de la connexion, contient les paramètres passés
	private String host_value;
	private String port_value;
	private String user_value;
	private String passe_value;
	//Variables de la bdd
	private String provider_name;
	private String sql_provider;
	private String sql_server;
	private String args_value;
	private String db_name;
	//Item de formulaire de la classe Databases
	private JTextField host;
	private JTextField port;
	private JTextField user;
	private JTextField args;
	private JTextField create;
	private JTextField component;
	private JTextField create_user;
	private JPasswordField passe, create_password;
	private JButton connect, select, quit, create_btn, export;
	private JCheckBox enable_user;
	private JTree tree;
	private Database db;

	static Logger logger = Logger.getLogger(MySqlGui.class.getName());

	public MySqlGui() {
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
	}

	public MySqlGui(JTextField component) {
		this();
		this.component = component;
	}

	/**
	 * options must hold at least eight entries, in this order: host, port, user, password,
	 * provider class, provider name, server URL, extra arguments; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MySqlGui(JTextField component, String[] options) {
		this(component);
		host_value = options[0];
		port_value = options[1];
		user_value = options[2];
		passe_value = options[3];
		sql_provider = options[4];
		provider_name = options[5];
		sql_server = options[6];
		args_value = options[7];
		// Connecting runs before the window exists, so databases is still null here and any error
		// dialog from connect() opens without a parent frame.
		connect();
		// The Databases constructor calls initTree, which reads db, so db must already be assigned
		// by the connect() call above.
		databases = new Databases();
	}

	/**
	 * Connexion sur le serveur
	 */
	private void connect() {
		if (db != null) db.disconnect();
		db = new Database(provider_name, sql_server, user_value, passe_value, sql_provider);
		// Only error codes 1045 and -10 get a dialog; any other failure is silent here, and the
		// window still opens with whatever the tree query returns.
		if (db.getErrCode() == 1045) {
			// The third argument only says whether a password was given ("sans" or "avec"); the
			// password itself never reaches the message.
			Object[] obj = {db.getSql_server(), db.getSql_user(), db.getSql_password().equals("") ? "sans" : "avec"};
			JOptionPane.showMessageDialog(databases, MessageFormat.format(MessagesCommons.getString("database.mysql.errors.1045.nocorrection"), obj), MessagesCommons.getString("database.mysql.errors.1045.title"),
					JOptionPane.ERROR_MESSAGE);
		}
		if (db.getErrCode() == -10) {
			Object[] obj = {host_value};
			JOptionPane.showMessageDialog(databases, MessageFormat.format(MessagesCommons.getString("database.mysql.errors.-10.nocorrection"), obj), MessagesCommons.getString("database.mysql.errors.-10.title"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Fenêtre de sélection des bases de données */
	public class Databases extends EscapeJFrame {
		private static final long	serialVersionUID	= -3692770075432977552L;
		private TitledSeparator title, db_title, export_title;
		private JLabel host_label, port_label, user_label, passe_label, args_label, create_label, create_user_label, create_password_label;
		private JRadioButton xml_export, sql_export;
		private ButtonGroup btn_group;
		private JCheckBox structure, datas;

		public Databases() {
			super();
			// This call runs before pack(), so the frame has no size yet; the second call near the
			// end centres it once the height is known.
			super.setLocationRelativeTo(getParent());
			org.apache.log4j.PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/db_updater/log4j.properties"));
			FormPanel pane = new FormPanel("be/calroto/commons/gui/descriptions/sql_databases.jfrm");
			// Titre
			title = (TitledSeparator)pane.getComponentByName("title");
			title.setText(getString("window.sql_database.title"));
			// Intitulé connection
			db_title = (TitledSeparator)pane.getComponentByName("db_title");
			db_title.setText(getString("window.sql_database.db_title"));
			// Host
			host_label = pane.getLabel("host_label");
			host_label.setText(getString("window.sql_database.host"));
			host = pane.getTextField("host");
			host.setText(host_value);
			// Port
			port_label = pane.getLabel("port_label");
			port_label.setText(getString("window.sql_database.port"));
			port = pane.getTextField("port");
			port.setText(port_value);
			// Utilisateur
			user_label = pane.getLabel("user_label");
			user_label.setText(getString("window.sql_database.user"));
			user = pane.getTextField("user");
			user.setText(user_value);
			// Mot de passe
			passe_label = pane.getLabel("passe_label");
			passe_label.setText(getString("window.sql_database.pass"));
			passe = (JPasswordField)pane.getComponentByName("passe");
			passe.setText(passe_value);
			// Arguments
			args_label = pane.getLabel("args_label");
			args_label.setText(getString("window.sql_database.args"));
			args = pane.getTextField("args");
			args.setText(args_value);
			// Bouton de connexion
			connect = (JButton)pane.getButton("connect");
			connect.setText(getString("window.sql_database.buttons.connect"));
			connect.setToolTipText(getString("window.sql_database.buttons.connect.tooltip"));
			connect.setMnemonic(getString("window.sql_database.buttons.connect.mnemonic").charAt(0));
			connect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					host_value = host.getText();
					port_value = port.getText();
					user_value = user.getText();
					passe_value = new String(passe.getPassword());
					args_value = args.getText();
					// The URL is rebuilt from the edited fields; if a base was exported earlier,
					// db_name is still set and is appended to the URL.
					sql_server = buildSqlServer();
					connect();
					// initTree reads the user, host and port fields for the root label, so the
					// fields must be filled before it runs, as they are above.
					initTree(tree);
				}
			});
			// Bouton de sélection de la base de données
			select = (JButton)pane.getButton("select");
			select.setText(getString("window.sql_database.buttons.select"));
			select.setToolTipText(getString("window.sql_database.buttons.select.tooltip"));
			select.setMnemonic(getString("window.sql_database.buttons.select.mnemonic").charAt(0));
			select.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TreePath[] paths = tree.getSelectionPaths(); //Récupère les éléments sélectionnés
					if (paths != null && paths.length != 0) {
						// Only the first selected path is used; with single selection mode set in
						// initTree there is at most one anyway.
						component.setText(paths[0].getLastPathComponent().toString());
						dispose();
					}
				}
			});
			// Bouton Fermer
			quit = (JButton)pane.getButton("quit");
			quit.setText(getString("window.sql_database.buttons.quit"));
			quit.setToolTipText(getString("window.sql_database.buttons.quit.tooltip"));
			quit.setMnemonic(getString("window.sql_database.buttons.quit.mnemonic").charAt(0));
			quit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// dispose ferme aussi la connexion (voir windowClosed plus bas)
					dispose();
				}
			});
			// Panel avec arbre
			tree = pane.getTree("databases");
			initTree(tree);
			// Création de base de données
			create_label = pane.getLabel("create_label");
			create_label.setText(getString("window.sql_database.create"));
			create = pane.getTextField("create");
			create_user_label = pane.getLabel("create_user_label");
			create_user_label.setText(getString("window.sql_database.user"));
			create_user_label.setEnabled(false);
			create_user = pane.getTextField("create_user");
			create_user.setEnabled(false);
			create_password_label = pane.getLabel("create_password_label");
			create_password_label.setText(getString("window.sql_database.pass"));
			create_password_label.setEnabled(false);
			create_password = (JPasswordField)pane.getComponentByName("create_password");
			create_password.setEnabled(false);
			enable_user = pane.getCheckBox("enable_user");
			enable_user.setText(getString("window.sql_database.enable_user"));
			enable_user.setToolTipText(getString("window.sql_database.enable_user.tootltip"));
			enable_user.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					create_user_label.setEnabled(enable_user.isSelected());
					create_user.setEnabled(enable_user.isSelected());
					create_password_label.setEnabled(enable_user.isSelected());
					create_password.setEnabled(enable_user.isSelected());
				}
			});
			create_btn = (JButton)pane.getComponentByName("create_btn");
			create_btn.setText(getString("window.sql_database.create_btn"));
			create_btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (verifEntrees()) {
						// A fresh connection is opened before creating, so the queries use the
						// values last accepted by the connect button, not unsaved edits in the
						// fields.
						connect();
						ArrayList<String> createQueries = createDatabase();
						//Exécution des requêtes
						for (Iterator<String> i = createQueries.iterator(); i.hasNext();) {
							String qry = i.next();
							// Le mot de passe n'apparaît pas dans les traces
							String shown = qry.replaceAll(" IDENTIFIED BY '.*'", " IDENTIFIED BY '***'");
							try {
								logger.debug("Query : " + shown);
								System.out.println("req. : " + shown);
								db.execUpdate(qry);
							} catch (SQLException e1) {
								logger.fatal("SQLException while create database : " + e1.getMessage() + " (code " + e1.getErrorCode() + ")");
								logger.debug("Message was : " + e1.getMessage());
								logger.debug("Error Code : " + e1.getErrorCode());
								e1.printStackTrace();
								// L'erreur est montrée, et les requêtes suivantes (utilisateur, droits) ne sont pas exécutées
								JOptionPane.showMessageDialog(MySqlGui.this.databases, e1.getMessage(), getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
								break;
							}
						}
						initTree(tree); //Rafraîchit l'arbre
						// The row named exactly as the created base is selected; if none is, the
						// selection is cleared.
						int startRow = 0; //Permet de sélectionner l'élement créé
						String prefix = create.getText();
						TreePath path = null;
						for (int row = startRow; row < tree.getRowCount(); row++)
							if (tree.getPathForRow(row).getLastPathComponent().toString().equals(prefix)) path = tree.getPathForRow(row);
						tree.setSelectionPath(path);
					}
				}
			});
			// Options pour Export
			export_title = (TitledSeparator)pane.getComponentByName("export_title");
			export_title.setText(getString("export"));
			xml_export = pane.getRadioButton("xml_export");
			xml_export.setText(getString("export.xml"));
			sql_export = pane.getRadioButton("sql_export");
			sql_export.setText(getString("export.sql"));
			sql_export.setSelected(true);
			btn_group = new ButtonGroup();
			btn_group.add(xml_export);
			btn_group.add(sql_export);
			structure = pane.getCheckBox("structure");
			structure.setText(getString("export.structure"));
			datas = pane.getCheckBox("datas");
			datas.setText(getString("export.datas"));
			export = (JButton)pane.getButton("export");
			export.setText(getString("export.button"));
			export.addActionListener(new ActionListener() {
				@SuppressWarnings("static-access")
				public void actionPerformed(ActionEvent e) {
					TreePath[] paths = tree.getSelectionPaths(); // Récupère les éléments sélectionnés
					if (paths != null && paths.length != 0) {
						db_name = paths[0].getLastPathComponent().toString();
						// The export opens its own connection, whose URL includes the selected
						// base through db_name, and leaves the shared db untouched.
						Mysql2Sql msql = new Mysql2Sql(new Database(provider_name, buildSqlServer(), user_value, passe_value, sql_provider), structure.isSelected(), datas.isSelected());
						String export_result = msql.dump((xml_export.isSelected()) ? msql.XML_MODE : msql.SQL_MODE);
						// Demande du nom de la sauvegarde
						JFileChooser fc = new JFileChooser();
						File f = null;
						try {
							// The chooser starts in the process working directory; if resolving it
							// fails, f stays null and the chooser falls back to its default
							// directory.
							f = new File(new File(System.getProperty("user.dir")).getCanonicalPath());
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						fc.setCurrentDirectory(f);
						fc.addChoosableFileFilter((xml_export.isSelected()) ? new XMLFilter() : new SQLFilter());
						int returnVal = fc.showOpenDialog(MySqlGui.this.databases);
						if (returnVal == JFileChooser.APPROVE_OPTION) { // Si le nom de fichier est bon => sauvegarde
							StringBuffer path = new StringBuffer();
							// The folder comes from the chooser's current directory, and any
							// extension typed by the user is dropped and replaced by the mode,
							// e.g. "backup.txt" becomes "backup.sql".
							path.append(fc.getCurrentDirectory());
							path.append(System.getProperty("file.separator"));
							path.append(UtilsChooser.removeExtension(fc.getSelectedFile()));
							path.append(".");
							path.append((xml_export.isSelected()) ? Mysql2Sql.XML_MODE : Mysql2Sql.SQL_MODE);
							try (BufferedWriter out = new BufferedWriter(new FileWriter(path.toString(), java.nio.charset.StandardCharsets.UTF_8))) {
								out.write(export_result);
								logger.info("File " + path.toString() + " successfully writed");
							} catch (IOException e2) {
								logger.error("IOException writting file " + e2);
								e2.printStackTrace();
							}
						}
					} else {
						JOptionPane.showMessageDialog(MainGui.desktop, MessagesCommons.getString("window.messages.error.no_db_selected"), MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
						logger.debug("No selection done for export");
					}
				}
			});
			// Affichage de la fenêtre
			getContentPane().add(pane);
			pack();
			setTitle(MessagesCommons.getString("window.sql_database.title"));
			// The width is fixed at 550 pixels while the height packed from the form is kept.
			setSize(new Dimension(550, getHeight()));
			setLocationRelativeTo(getParent());
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// La connexion est aussi fermée quand la fenêtre l'est par la barre de titre ou Échap
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					db.disconnect();
				}
			});
			setVisible(true);
		}
	}

	/**
	 * Génère une chaîne de caractère compatible pour la connexion
	 */
	private String buildSqlServer() {
		StringBuffer sb = new StringBuffer("jdbc:" + provider_name + ":");
		sb.append("//");
		if (host_value.length() > 0) {
			sb.append(host_value);
			if (port_value.length() > 0) sb.append(":" + port_value);
			sb.append("/");
		}
		if (db_name != null) sb.append(db_name);
		// Arguments are appended as typed, so they must carry their own leading "?" when needed.
		if (args_value.length() > 0) sb.append(args_value);
		return sb.toString();
	}

	/**
	 * Vérifie la validité des entrées du formulaire de création de base de données
	 * 
	 * @return TRUE si tout est ok et FALSE si il y a une erreur
	 */
	private boolean verifEntrees() {
		boolean valid = true;
		StringBuffer sb = new StringBuffer();
		sb.append(getString("window.messages.required"));
		if (create.getText().trim().equals("")) {
			sb.append("\n- " + getString("window.sql_database.required.db_name"));
			// Focus goes to the first missing field only; valid is still true just for the first
			// failure found.
			if (valid) create.requestFocus();
			valid = false;
		}
		// The user name is required only when the checkbox is ticked.
		if (enable_user.isSelected() && create_user.getText().trim().equals("")) {
			sb.append("\n- " + getString("window.sql_database.required.user_name"));
			if (valid) create_user.requestFocus();
			valid = false;
		}
		if (!valid) {
			JOptionPane.showMessageDialog(MainGui.desktop, sb.toString(), getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
		}
		return valid;
	}

	/**
	 * Initialisation de l'arbre (récupération des bases de données)
	 * 
	 * @param tree Objet de type JTree que l'on veut remplir
	 */
	public void initTree(JTree tree) {
		// The root label comes from the form fields, not from the current connection, so it may
		// differ from the server really listed.
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(user.getText() + "@" + host.getText() + ":" + port.getText());
		createNodes(top);
		ImageIcon openIcon, closedIcon, leafIcon;
		openIcon = closedIcon = new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/server.png"));
		leafIcon = new ImageIcon(ClassLoader.getSystemResource("be/calroto/icons/database.png"));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		model.setRoot(top);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// new ImageIcon never returns null; a missing resource gives an empty icon instead.
		if (openIcon != null) {
			renderer.setOpenIcon(openIcon);
			renderer.setClosedIcon(closedIcon);
		}
		if (leafIcon != null) {
			renderer.setLeafIcon(leafIcon);
		}
		tree.setCellRenderer(renderer);
		// A row height of 0 lets each row take the height of its renderer, so the icons decide the
		// row size.
		tree.setRowHeight(0);
	}

	/**
	 * Permet de connaitre les composantes de l'arbre et de les remplirs
	 * 
	 * @param top
	 */
	private void createNodes(DefaultMutableTreeNode top) {
		DefaultMutableTreeNode databases = null;
		ResultSet rs;
		try {
			rs = db.execQuery("SHOW DATABASES");
			// Rewinding needs a scrollable result set; a forward-only one throws here and the tree
			// stays with the root only.
			rs.beforeFirst();
			while (rs.next()) {
				databases = new DefaultMutableTreeNode(new DbInfo(rs.getString("Database")));
				top.add(databases);
			}
		} catch (SQLException e) {
			logger.error("SQLException showing databases " + e.getMessage() + "(code " + e.getErrorCode() + ")");
		} catch (NullPointerException e) {
			// Connexion refusée : pas d'instruction, l'arbre garde la racine seule
			logger.error("No connection showing databases");
		}
	}

	/**
	 * Création d'une base de données
	 * 
	 * @return Un tableau contenant les requêtes à exécuter
	 */
	private ArrayList<String> createDatabase() {
		ArrayList<String> list = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		list.add("CREATE DATABASE " + quoteIdentifier(create.getText()));
		// L'utilisateur n'est créé que si la case est cochée
		if (enable_user.isSelected() && !create_user.getText().trim().equals("")) {
			// MariaDB (NO_AUTO_CREATE_USER) refuse qu'un GRANT sans mot de passe crée l'utilisateur (1133)
			list.add("CREATE USER IF NOT EXISTS '" + escapeLiteral(create_user.getText()) + "'@'" + escapeLiteral(host.getText()) + "'");
			sb.append("GRANT ALL ON " + quoteIdentifier(create.getText()) + ".* TO '" + escapeLiteral(create_user.getText()) + "'@'" + escapeLiteral(host.getText()) + "'");
			// Without a password the GRANT has no IDENTIFIED BY clause.
			if (create_password.getPassword().length > 0) {
				sb.append(" IDENTIFIED BY '" + escapeLiteral(new String(create_password.getPassword())) + "'");
			}
			list.add(sb.toString());
		}
		return list;
	}

	/**
	 * Entoure un identifiant Mysql de guillemets obliques
	 */
	private static String quoteIdentifier(String name) {
		// A backquote inside the name is doubled, e.g. a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Échappe le contenu d'une chaîne littérale Mysql
	 */
	private static String escapeLiteral(String value) {
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// a quote becomes two quotes, e.g. O'Neil gives O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Classe de récupération du nom de la base de données
	 */
	private class DbInfo {
		public String dbName;

		public DbInfo(String dbname) {
			dbName = dbname;
		}

		public String toString() {
			return dbName;
		}
	}
}
