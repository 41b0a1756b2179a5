/*
 * Loads and saves an application configuration kept in an XML file, and provides an internal
 * window to edit it. loadConfig parses the file into a JDOM document. From it, it builds a JDBC
 * URL, the language label and the decrypted passwords for the default SQL provider, and it offers
 * to create the file from a classpath template when it is missing. ConfigWindow reads those same
 * outer fields to fill its widgets, so loadConfig must run before the window is built. saveConfig
 * writes the widget values back into the same document, rewrites the file, then reloads it. The
 * outer `modified` flag is shared by all listeners and decides whether OK or Apply trigger a save.
 */
package be.calroto.commons;

import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.security.Cryptographie;
import be.calroto.commons.security.EncryptionClass;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/*
 * classe de configuration, stockée dans un fichier XML.
 */

@SuppressWarnings("unchecked")
public class Config {

	// interface graphique
	private String xmlPath;
	/**
	 * Widgets of the general panel; they stay null until a ConfigWindow is built, and saveConfig
	 * reads them directly.
	 */
	private JTextField mysqlServer, mysqlUser, mysqlDb;
	/**
	 * Parallel arrays indexed like the tabs of tabbedPane: element y of each array belongs to tab
	 * y, and saveConfig relies on that alignment.
	 */
	private JTextField provider[], providerName[], providerPort[],
			providerAttributes[];

	private JComboBox providerMode[];

	private JRadioButton providerDefault[];

	/**
	 * Both password fields show the decrypted values and are re-encrypted on save according to the
	 * selected crypto radio button.
	 */
	private JPasswordField mysqlPassword, softRootPassword;

	/**
	 * Used as the internal frame name; loadConfig checks uniqueness with the same literal before
	 * opening a window.
	 */
	public static final String name = "preferences";

	// variables de manipulation
	private String sql_provider, sql_server, sql_db, sql_user, sql_password,
			arguments;

	/**
	 * Empty until a non-default load reads the mode attribute of the default provider ("server" or
	 * anything else).
	 */
	private String mode = "";

	/**
	 * Only crypto_mode has an initial value; while it is "nomode" neither crypto radio button
	 * starts selected, and the passwords are not decrypted.
	 */
	private String root_soft_password,

	lang, server_name, port, provider_name,

	crypto_mode = "nomode";

	/**
	 * Child elements of sql_providers; buildTabs makes one tab per element, so it must be loaded
	 * before a ConfigWindow is created.
	 */
	private List providers;

	/**
	 * Set by any keystroke or button action in the window; cleared by OK, by Apply, or by a
	 * successful closing save.
	 */
	private boolean modified = false;

	/**
	 * Set to true only when a load reaches its end; a load that fails leaves it unchanged.
	 */
	public boolean loaded = false;

	// variable d'interface XML
	private Document document;

	/**
	 * Root element of document; saveConfig edits its children in place, so it must come from a
	 * prior successful load.
	 */
	private Element racine;

	// variable pour le cryptage
	private static final char[] encryptPassPhrase = "CHANGE_ME".toCharArray();

	/**
	 * Preferred size applied to every field passed through configFields.
	 */
	private Dimension fieldsSize = new Dimension(150, 20);

	/**
	 * Assigned in buildTabs; its tab titles are used by saveConfig as the name keys for the
	 * sql_provider elements.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * When bouncy_crypt is not selected, saveConfig always uses the simple scheme.
	 */
	private JRadioButton bouncy_crypt, simple_crypt;

	static Logger logger = Logger.getLogger(Config.class.getName());

	/* constructeur du fichier de préférences. détermine le chemin relatif */
	public Config(String xmlPath) {
		// Reconfigures log4j from a classpath properties file each time a Config is built.
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));

		// The path is relative to the working directory, e.g. "app.xml" becomes ".config/app.xml".
		this.xmlPath = ".config/" + xmlPath;
	}

	/**
	 * charge la configuration. Le défaut permet de charger la configuration par
	 * défault si la configuration utilisateur n'a pas pu être trouvée.
	 */
	public void loadConfig(boolean defaultConf) {
		logger.debug("*** LOADING PREFERENCES ***");
		// ajout du provider cryptographique BouncyCastle
		Security.addProvider(new BouncyCastleProvider());
		// Security.addProvider returns -1 without adding when the provider is already installed,
		// so repeated loads do not register it twice.
		try {
			SAXBuilder sxb = new SAXBuilder();
			// A missing file surfaces here as FileNotFoundException, which triggers the creation
			// path below.
			document = sxb.build(new File(xmlPath));

			// The providers list is always refreshed, even on a default load, so the window can
			// build its tabs.
			racine = document.getRootElement();

			// on charge les différentes cible possibles
			providers = racine.getChild("sql_providers").getChildren();

			// on charge la langue
			XPath langPath = XPath.newInstance("//lang[@default='yes']");
			// Takes the first lang element with default="yes"; e.g. text "English" with file="en"
			// gives "English, file en.jar".
			Element langs = (Element) langPath.selectSingleNode(document);
			lang = langs.getText() + ", file " + langs.getAttributeValue("file")
					+ ".jar";
			// A default load (true) stops after providers and language, leaving URL, user and
			// passwords as they were.
			if (defaultConf == false) {
				// on cherche l'élément par défaut
				XPath providerPath = XPath
						.newInstance("//sql_provider[@default='yes']");
				Element node = (Element) providerPath.selectSingleNode(document);
				provider_name = node.getAttributeValue("name");
				sql_provider = node.getText();
				port = node.getAttributeValue("port");
				server_name = racine.getChild("sql_server").getText();
				sql_db = racine.getChild("sql_db").getText();
				// The URL starts from the provider's name attribute; the element text is kept
				// separately in sql_provider.
				sql_server = "jdbc:" + provider_name + ":";
				// Si on est en server il faut compléter
				mode = node.getAttributeValue("mode");
				if (mode.equalsIgnoreCase("server")) {
					sql_server += "//";
					if (server_name.length() > 0) {
						sql_server += server_name;
						if (port.length() > 0) {
							sql_server += ":" + port;
						}
						sql_server += "/";
					} else {
						// An empty server name closes the splash and asks whether to fall back to
						// the default configuration.
						MainGui.splash.end();
						logger.debug("          [Failed]");
						int response = JOptionPane
								.showConfirmDialog(
										MainGui.desktop,
										MessagesCommons
												.getString("window.config.messages.noserver"),
										MessagesCommons
												.getString("window.config.messages.noserver.title"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.INFORMATION_MESSAGE);
						// Yes reloads with the defaults and opens the editor only if no
						// preferences window already exists; the return skips the rest of this
						// load, but the nested load has already set loaded.
						if (response == JOptionPane.YES_OPTION) {
							this.loadConfig(true); // on active la configuration
													// par défaut
							if (MainGui.verifUnicite("preferences", null)) {
								new ConfigWindow(null);
							}
							return;
						}
					}
				}
				sql_server += sql_db;
				// on ajoute les arguments si besoin
				arguments = node.getAttributeValue("arguments");
				// Arguments are appended verbatim, so they must carry their own separator, e.g.
				// "?useSSL=false".
				if (arguments.length() > 0) {
					sql_server += arguments;
				}
				sql_user = racine.getChild("sql_user").getText();
				crypto_mode = racine.getChild("cryptomode").getText();
				// Bouncy mode decrypts the element text bytes with EncryptionClass and the shared
				// passphrase, in the same way saveConfig encrypts them.
				if (crypto_mode.equalsIgnoreCase("bouncy")) {
					// Décryptage SQL
					byte[] pass_sql = racine.getChild("sql_password").getText()
							.getBytes();
					sql_password = new String(EncryptionClass.decrypt(pass_sql,
							encryptPassPhrase));
					// Décryptage application
					byte[] pass_appli = racine.getChild("root_soft_password")
							.getText().getBytes();
					root_soft_password = new String(EncryptionClass.decrypt(
							pass_appli, encryptPassPhrase));
				} else if (crypto_mode.equalsIgnoreCase("simple")) {
					// Simple mode passes the stored text through Cryptographie.decrypte; any other
					// mode value leaves both passwords untouched.
					sql_password = Cryptographie.decrypte(racine.getChild(
							"sql_password").getText());
					root_soft_password = Cryptographie.decrypte(racine.getChild(
							"root_soft_password").getText());
				}
			}
			loaded = true;
			logger.debug("          [Ok]");
		} catch (FileNotFoundException e) {
			// This catch sits ahead of IOException because FileNotFoundException is its subclass
			// and would otherwise be unreachable.
			MainGui.splash.end();
			logger.debug("          [Failed]");
			logger.warn("FileNotFoundException while loading configuration from "
					+ xmlPath);
			Object[] args = { xmlPath };
			int response = JOptionPane
					.showConfirmDialog(MainGui.desktop, MessageFormat.format(
							MessagesCommons
									.getString("window.config.messages.noexist"),
							args), MessagesCommons
							.getString("window.config.messages.noexist.title"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
			// Yes writes the template file and opens the editor; No explains the situation and
			// ends the JVM.
			if (response == JOptionPane.YES_OPTION) {
				this.makeConfig();
			} else {
				JOptionPane
						.showMessageDialog(
								MainGui.desktop,
								MessagesCommons
										.getString("window.config.messages.nofile"),
								MessagesCommons
										.getString("window.config.messages.nofile.title"),
								JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		} catch (JDOMException e) {
			// The remaining errors are only logged, so the caller continues with whatever values
			// were loaded before the failure.
			logger.debug("          [Failed]");
			logger.fatal("JDomException while loading configuration : "
					+ e.getMessage());
		} catch (NoSuchProviderException e) {
			logger.debug("          [Failed]");
			logger.fatal("NoSuchProviderException while loading configuration : "
					+ e.getMessage());
		} catch (IOException e) {
			logger.debug("          [Failed]");
			logger.fatal("IOException while loading configuration : "
					+ e.getMessage());
		} catch (PGPException e) {
			logger.debug("          [Failed]");
			logger.fatal("PGPException while loading configuration : "
					+ e.getMessage());
		}
	}

	/*
	 * méthode qui permet de créer le fichier de configuration à partir du
	 * modèle par défaut. Quitte l'application en cas de problème.
	 */
	private void makeConfig() {
		// Copies the bundled template to xmlPath. FileOutputStream cannot create the .config
		// directory, so a missing directory ends in the FileNotFoundException exit below.
		try {
			SAXBuilder sxb = new SAXBuilder();
			Document documentOrig = sxb.build(ClassLoader
					.getSystemResource("be/calroto/conf/config-orig.xml"));
			XMLOutputter sortie = new XMLOutputter();
			// try-with-resources closes the stream even if output fails, before the exception
			// reaches the outer catches.
			try (FileOutputStream out = new FileOutputStream(xmlPath)) {
				sortie.output(documentOrig, out);
			}
			JOptionPane.showMessageDialog(MainGui.desktop, MessagesCommons
					.getString("window.config.messages.default"),
					MessagesCommons
							.getString("window.config.messages.default.title"),
					JOptionPane.INFORMATION_MESSAGE);
			try {
				// A default load leaves URL and passwords unset, so the window opens with only
				// providers and language from the template. Failures here are logged without
				// exiting.
				this.loadConfig(true);
				new ConfigWindow(null);
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
		} catch (JDOMException e) {
			// Every failure while creating the file ends the application, since no configuration
			// can exist without it.
			logger.fatal("JDOMException while making config : " + e.getMessage()
					+ " - EXITING");
			System.exit(0);
		} catch (FileNotFoundException e) {
			logger.fatal("FileNotFoundException while making config : "
					+ e.getMessage() + " - EXITING");
			System.exit(0);
		} catch (IOException e) {
			logger.fatal("IOException while making config : " + e.getMessage()
					+ " - EXITING");
			System.exit(0);
		}
	}

	/**
	 * Sauvegarde de la configuration. "Close" permet de réinitialiser l'état
	 * modifié si la sauvegarde a réussi
	 */
	private void saveConfig(boolean close) {
		// saveConfig collects the message, title and dialog type for a single dialog shown after
		// the try block, whatever the outcome.
		String dialog_message = new String();
		String dialog_titre = new String();
		String dialog_error = new String();
		String sqlPass = null;
		String softPass = null;
		// Cleared by any caught exception; it selects the success or failure dialog and whether
		// modified may be reset.
		boolean result = true; // permet de savoir si la sauvegarde s'est bien
								// déroulée

		int dialog_type = JOptionPane.ERROR_MESSAGE; // pour l'afficher plus
														// loin
		try {
			// on change les valeurs des boites textes
			racine.getChild("sql_server").setText(mysqlServer.getText());
			// The general fields are written into the in-memory document before anything is
			// encrypted, so a later failure leaves the document changed but the file not
			// rewritten.
			racine.getChild("sql_db").setText(mysqlDb.getText());
			racine.getChild("sql_user").setText(mysqlUser.getText());

			// Ici on procéde au cryptage des passes

			if (bouncy_crypt.isSelected()) {
				// Bouncy mode encrypts the password bytes with AES-256 under the shared
				// passphrase; the result is stored as a String so loadConfig can decode it with
				// getBytes.
				sqlPass = new String(EncryptionClass.encrypt(String
						.copyValueOf(mysqlPassword.getPassword()).getBytes(),
						encryptPassPhrase, null, //
						SymmetricKeyAlgorithmTags.AES_256, true));
				softPass = new String(EncryptionClass.encrypt(String
						.copyValueOf(softRootPassword.getPassword()).getBytes(),
						encryptPassPhrase, null, //
						SymmetricKeyAlgorithmTags.AES_256, true));
			} else { // simple, aussi quand aucun mode n'est encore choisi
				// Used for "simple" and also when neither radio button was ever selected.
				sqlPass = Cryptographie.crypte(new String(mysqlPassword
						.getPassword()));
				softPass = Cryptographie.crypte(new String(softRootPassword
						.getPassword()));
			}
			racine.getChild("sql_password").setText(sqlPass);

			racine.getChild("root_soft_password").setText(softPass);

			// The stored mode always matches the scheme used just above, so the next load decrypts
			// with the same one.
			String crypto = bouncy_crypt.isSelected() ? "bouncy" : "simple";
			racine.getChild("cryptomode").setText(crypto);
			// on met à jour les valeurs des tabs
			for (int y = 0; y < tabbedPane.getTabCount(); y++) {
				try {
					// The node is found by the tab title, which still holds the previous name at
					// this point; the title is renamed right after, so the next save finds the
					// node under its new name.
					XPath providerPath = XPath
							.newInstance("//sql_provider[@name='"
									+ tabbedPane.getTitleAt(y) + "']");
					Element node = (Element) providerPath
							.selectSingleNode(document);
					// on met à jour les différentes valeurs
					node.getAttribute("name").setValue(
							providerName[y].getText());
					// If the title were updated before the lookup, a renamed provider would not be
					// found on this pass.
					tabbedPane.setTitleAt(y, providerName[y].getText());
					node.getAttribute("port").setValue(
							providerPort[y].getText());
					node.getAttribute("mode").setValue(
							providerMode[y].getSelectedItem().toString());
					// on traite les arguments
					node.getAttribute("arguments").setValue(
							providerAttributes[y].getText());
					// provider par défaut ou non
					String strdefault = new String("no");
					// The ButtonGroup from buildTabs allows at most one "yes", which keeps the
					// XPath lookup of the default provider in loadConfig unambiguous.
					if (providerDefault[y].isSelected()) {
						strdefault = "yes";
					}
					node.getAttribute("default").setValue(strdefault);
					// et le provider en dernier.
					node.setText(provider[y].getText());
				} catch (JDOMException e2) {
					e2.printStackTrace();
				}

			}
			// on écrit les données dans le fichier.
			XMLOutputter sortie = new XMLOutputter();
			// The whole document is rewritten, including every change made above.
			try (FileOutputStream out = new FileOutputStream(xmlPath)) {
				sortie.output(document, out);
			}
		} catch (FileNotFoundException e) {
			logger.warn("FileNotFoundException saving config : "
					+ e.getMessage() + " - USER ADVICED");
			dialog_error = ("erreur : " + e.getMessage());
			// Each failure records its message for the dialog and marks the save as failed.
			result = false;
		} catch (IOException e) {
			logger.warn("IOException saving config : " + e.getMessage()
					+ " - USER ADVICED");
			dialog_error = ("erreur : " + e.getMessage());
			result = false;
		} catch (NoSuchProviderException e) {
			logger.warn("NoSuchProviderException saving config : "
					+ e.getMessage() + " - USER ADVICED");
			dialog_error = ("erreur : " + e.getMessage());
			result = false;
		} catch (PGPException e) {
			logger.warn("PGPException saving config : " + e.getMessage()
					+ " - USER ADVICED");
			dialog_error = ("erreur : " + e.getMessage());
			result = false;
		}
		// The dialog is shown in both cases, and the file is then reloaded with loadConfig(false)
		// so the URL and the decrypted passwords reflect what is on disk.
		if (result) {
			// affichage de la réussite
			dialog_message = MessagesCommons
					.getString("window.config.messages.saved");
			dialog_titre = MessagesCommons
					.getString("window.config.messages.saved.title");
			dialog_type = JOptionPane.INFORMATION_MESSAGE;
		} else {
			// A failed save forces close to false, so modified stays set and a later OK will ask
			// again.
			close = false;
			dialog_message = MessagesCommons
					.getString("window.config.messages.notsaved") + "\n("
					+ dialog_error + ")";
			dialog_titre = MessagesCommons
					.getString("window.config.messages.notsaved.title");
			dialog_type = JOptionPane.ERROR_MESSAGE;
		}
		// affichage du résultat
		JOptionPane.showMessageDialog(MainGui.desktop, dialog_message,
				dialog_titre, dialog_type);
		// on charge les préférences
		this.loadConfig(false);
		// si tout s'est bien passé, on reset la modification
		if (result && close) {
			// Cleared only for a successful closing save; ApplyClik clears the flag itself after
			// an Apply.
			modified = false;
		}
	}

	/**
	 * Gestion de l'interface de configuration, classe interne.
	 */

	public class ConfigWindow extends EscapeInternalFrame implements
			ActionListener {
		/**
		 * Inner class: every field it fills or reads belongs to the enclosing Config instance.
		 */
		private static final long serialVersionUID = 8839486849341653324L;

		private JButton okay, annuler, appliquer, simple_crypto_gui;

		private JLabel serveur_label, db_label, db_user_label, db_passe_label,
				passe_label, general_label, datas_label, crypt_label;

		/**
		 * Helper used only to style the three action buttons.
		 */
		private GuiCommons commons = new GuiCommons();

		/**
		 * May be null on first launch (makeConfig and loadConfig open the window with null);
		 * OkClik handles that case.
		 */
		private MainGui parentFrame;

		/**
		 * constructeur
		 */
		public ConfigWindow(MainGui parent) {
			// le parent sert à recharger la base à la validation
			parentFrame = parent;
			// titre internal
			super.setTitle(MessagesCommons.getString("window.config.title"));
			// fenêtre de type palette
			this.putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
			// description
			FormPanel pane = new FormPanel(
					"be/calroto/commons/gui/descriptions/preferences.jfrm");

			// initialisation des labels
			initLabels(pane);

			// il faut traiter les champs de la fenêtre
			mysqlServer = pane.getTextField("serveur");
			// Server name, user and database come from the last load; on a default load they may
			// still be null.
			configFields(mysqlServer, server_name);
			mysqlServer.setCaretPosition(0);

			mysqlPassword = (JPasswordField) pane.getTextField("base_passe");
			// The JPasswordField overload is chosen here because the cast gives the more specific
			// static type.
			configFields(mysqlPassword, sql_password);

			softRootPassword = (JPasswordField) pane.getTextField("appli_passe");
			configFields(softRootPassword, root_soft_password);

			mysqlUser = pane.getTextField("base_user");
			configFields(mysqlUser, sql_user);

			mysqlDb = pane.getTextField("base");
			configFields(mysqlDb, sql_db);

			// radio boutons
			simple_crypt = pane.getRadioButton("simple_crypt");
			simple_crypt.setText(MessagesCommons
					.getString("window.config.labels.crypto.simple"));
			simple_crypt.setToolTipText(MessagesCommons
					.getString("window.config.labels.crypto.simple.tooltip"));
			// Each button is selected only when its mode matches; with "nomode" both start
			// unselected.
			if (crypto_mode.equalsIgnoreCase("simple")) {
				simple_crypt.setSelected(true);
			}
			simple_crypt.addActionListener(this);
			bouncy_crypt = pane.getRadioButton("bouncy_crypt");
			bouncy_crypt.setText(MessagesCommons
					.getString("window.config.labels.crypto.bouncy"));
			bouncy_crypt.setToolTipText(MessagesCommons
					.getString("window.config.labels.crypto.bouncy.tooltip"));
			if (crypto_mode.equalsIgnoreCase("bouncy")) {
				bouncy_crypt.setSelected(true);
			}
			bouncy_crypt.addActionListener(this);

			// cryptage simple
			simple_crypto_gui = (JButton) pane.getButton("simple_crypto_gui");
			simple_crypto_gui.setText(MessagesCommons
					.getString("window.config.labels.simple_crypto_gui"));
			simple_crypto_gui
					.setToolTipText(MessagesCommons
							.getString("window.config.labels.simple_crypto_gui.tooltip"));
			// Opens the standalone simple-encryption window, at most one at a time.
			simple_crypto_gui.addActionListener(new SimpleClik());

			okay = (JButton) pane.getButton("okay");
			commons.buildCommonButton(okay, "window.config.buttons.ok", null);
			// OK may save, then reloads the parent's database and closes the window.
			okay.addActionListener(new OkClik());

			appliquer = (JButton) pane.getButton("appliquer");
			commons.buildCommonButton(appliquer,
					"window.config.buttons.apply", null);

			// Apply saves without closing and leaves the window open.
			appliquer.addActionListener(new ApplyClik());

			annuler = (JButton) pane.getButton("annuler");
			commons.buildCommonButton(annuler, "window.config.buttons.cancel",
					null);
			// Cancel closes without saving and leaves modified unchanged.
			annuler.addActionListener(new CancelClik());

			// création des onglets.
			buildTabs(pane);

			// The form is added and packed before the window is centred, so getSize returns the
			// packed size.
			add(pane);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setClosable(true); // on dois pouvoir fermer la fenêtre
			pack();

			setVisible(true);
			setName(Config.name);

			setTitle(MessagesCommons.getString("window.config.title"));
			this.getRootPane().setDefaultButton(okay);
			// Added on the modal layer of the main desktop pane.
			MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
			setLocation(MainGui.centerOnDesktop(getSize()));
			// A refused selection is ignored; the window simply stays unfocused.
			try {
				setSelected(true);
			} catch (PropertyVetoException e) {
			}
		}

		/**
		 * Toutes les actions effectuées, affectent la configuration
		 */
		public void actionPerformed(ActionEvent e) {
			// Registered on the crypto and default-provider radio buttons, so choosing one counts
			// as an edit.
			modified = true;
		}

		/**
		 * Initialisation des labels de la fenêtre *******************************
		 * 
		 * @param pane
		 *            , le formpannel à attribuer
		 */
		private void initLabels(FormPanel pane) {
			// serveur
			serveur_label = pane.getLabel("serveur_label");
			// Each label takes its text and tooltip from MessagesCommons under
			// window.config.labels keys.
			serveur_label.setText(MessagesCommons
					.getString("window.config.labels.server"));
			serveur_label
					.setToolTipText(MessagesCommons
							.getString("window.config.labels.server.tooltip"));

			// nom de la base de données
			db_label = pane.getLabel("base_label");
			db_label.setText(MessagesCommons
					.getString("window.config.labels.database"));
			db_label.setToolTipText(MessagesCommons
					.getString("window.config.labels.database.tooltip"));

			// utilisateur SGBD
			db_user_label = pane.getLabel("user_label");
			db_user_label.setText(MessagesCommons
					.getString("window.config.labels.user"));
			db_user_label.setToolTipText(MessagesCommons
					.getString("window.config.labels.user.tooltip"));
			// mot de passe SGBD
			db_passe_label = pane.getLabel("user_passe_label");
			db_passe_label.setText(MessagesCommons
					.getString("window.config.labels.password"));
			db_passe_label
					.setToolTipText(MessagesCommons
							.getString("window.config.labels.password.tooltip"));
			// mot de passe administrateur
			passe_label = pane.getLabel("appli_passe_label");
			passe_label.setText(MessagesCommons
					.getString("window.config.labels.app_password"));
			passe_label
					.setToolTipText(MessagesCommons
							.getString("window.config.labels.app_password.tooltip"));
			// type de cryptage
			crypt_label = pane.getLabel("cryptage_label");
			crypt_label.setText(MessagesCommons
					.getString("window.config.labels.crypto"));
			crypt_label.setToolTipText(MessagesCommons
					.getString("window.config.labels.crypto.tooltip"));

			// labels de naviguation
			general_label = pane.getLabel("general_label");
			general_label.setText(MessagesCommons
					.getString("window.config.labels.general"));
			datas_label = pane.getLabel("datas_label");
			datas_label.setText(MessagesCommons
					.getString("window.config.labels.datas"));
		}

		/**
		 * Construction des onglets de bases de données possibles
		 * 
		 * @param pane
		 *            : le formpannel à construire
		 */
		private void buildTabs(FormPanel pane) {
			// Builds one tab per provider element, in document order, from the database_option_tab
			// form.
			tabbedPane = pane.getTabbedPane("tabs");
			// création des onglets possibles
			// on va commencer par déterminer le nombre de tabs
			Iterator iterator = providers.iterator();
			int count = 0;
			// The arrays are sized from the provider list, so tab index, array index and count
			// stay equal for each provider.
			int dimTablo = providers.size();
			// tableaux contenant les données
			providerMode = new JComboBox[dimTablo];
			provider = new JTextField[dimTablo];
			providerName = new JTextField[dimTablo];
			providerPort = new JTextField[dimTablo];
			providerDefault = new JRadioButton[dimTablo];
			providerAttributes = new JTextField[dimTablo];

			// Groups the default radio buttons of all tabs so that selecting one clears the
			// others.
			ButtonGroup group = new ButtonGroup();
			while (iterator.hasNext()) {
				// tabpane acceptant les options
				FormPanel tab = new FormPanel(
						"be/calroto/commons/gui/descriptions/database_option_tab.jfrm");
				// premiers choses, on va remplir les labels.
				JLabel modeLabel = tab.getLabel("mode_label");
				modeLabel
						.setText(MessagesCommons
								.getString("window.config.labels.datas.mode"));
				modeLabel
						.setToolTipText(MessagesCommons
								.getString("window.config.labels.datas.mode.tooltip"));
				JLabel providerLabel = tab.getLabel("base_provider_label");
				providerLabel
						.setText(MessagesCommons
								.getString("window.config.labels.datas.provider"));
				providerLabel
						.setToolTipText(MessagesCommons
								.getString("window.config.labels.datas.provider.tooltip"));
				JLabel providerNameLabel = tab.getLabel("base_nom_label");
				providerNameLabel
						.setText(MessagesCommons
								.getString("window.config.labels.datas.name"));
				providerNameLabel
						.setToolTipText(MessagesCommons
								.getString("window.config.labels.datas.name.tooltip"));
				JLabel providerPortLabel = tab.getLabel("base_port_label");
				providerPortLabel
						.setText(MessagesCommons
								.getString("window.config.labels.datas.port"));
				providerPortLabel
						.setToolTipText(MessagesCommons
								.getString("window.config.labels.datas.port.tooltip"));
				JLabel providerDefaultLabel = tab
						.getLabel("base_defaut_label");
				providerDefaultLabel
						.setText(MessagesCommons
								.getString("window.config.labels.datas.default"));
				providerDefaultLabel
						.setToolTipText(MessagesCommons
								.getString("window.config.labels.datas.default.tooltip"));
				JLabel attributesLabel = tab.getLabel("attributs_label");
				attributesLabel
						.setText(MessagesCommons
								.getString("window.config.labels.datas.attributes"));
				attributesLabel
						.setToolTipText(MessagesCommons
								.getString("window.config.labels.datas.attributes.tooltip"));
				// maintenant les éléments
				Element courant = (Element) iterator.next();
				// The tab title is the provider's name attribute, which saveConfig later uses as
				// its lookup key.
				tabbedPane.addTab(courant.getAttributeValue("name"), tab);
				providerMode[count] = tab.getComboBox("mode");
				providerMode[count].addItem("server");
				providerMode[count].addItem("file");

				// Only "server" and "file" are offered; another stored mode value leaves the combo
				// on its first item.
				providerMode[count].setSelectedItem(courant
						.getAttributeValue("mode"));
				provider[count] = tab.getTextField("base_provider");
				configFields(provider[count], courant.getText());
				providerName[count] = tab.getTextField("base_nom");
				configFields(providerName[count],
						courant.getAttributeValue("name"));
				providerPort[count] = tab.getTextField("base_port");
				configFields(providerPort[count],
						courant.getAttributeValue("port"));
				// on s'occupe des arguments
				providerAttributes[count] = tab.getTextField("attributs");
				configFields(providerAttributes[count],
						courant.getAttributeValue("arguments"));
				providerDefault[count] = tab.getRadioButton("base_defaut");
				providerDefault[count].addActionListener(this);
				group.add(providerDefault[count]);
				// The default attribute must exist on each provider element, because getAttribute
				// is dereferenced directly.
				if (courant.getAttribute("default").getValue().equals("yes")) {
					providerDefault[count].setSelected(true);
					// The tab just added sits at the last index, so the default provider's tab
					// opens selected.
					tabbedPane.setSelectedIndex(tabbedPane.getComponentCount()-1);
				}
				// count advances only after all six arrays have been filled for this provider.
				count++;
			}
		}

		/**
		 * Configuration des champs de saisie de l'application *****************
		 * 
		 * @param field
		 *            , le champ à configurer
		 * @param text
		 *            , contenu à ajouter
		 */
		private void configFields(JTextField field, String text) {
			// Sets the initial text, the shared preferred size, and a key listener that marks the
			// configuration as modified on any typed key.
			field.setText(text);
			// on définit une taille préférentielle
			field.setPreferredSize(fieldsSize);
			// Key adapteur, appelé lors de l'appui d'un clavier
			field.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					modified = true;
				}
			});
		}

		/**
		 * Same as the JTextField version, kept separate so password fields go through this
		 * overload.
		 */
		private void configFields(JPasswordField field, String passe) {
			field.setText(passe);
			// on définit une taille préférentielle
			field.setPreferredSize(fieldsSize);
			// Key adapteur, appelé lors de l'appui d'un clavier
			field.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					modified = true;
				}
			});
		}

		/*
		 * Classe de gestion du panel de cryptage simple
		 */
		class SimpleClik implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// verifUnicite is given "cryptowindow" as the window key, so the window is opened
				// only when that check allows it.
				if (MainGui.verifUnicite("cryptowindow", null)) {
					Cryptographie crypto = new Cryptographie();
					crypto.new CryptoWindow();
				}
			}
		}

		/*
		 * Classe de gestion d'évent ok de la config
		 */
		class OkClik implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// Unsaved edits are saved only if the user answers yes; No discards them when the
				// window closes.
				if (modified) {
					int response = JOptionPane
							.showConfirmDialog(
									MainGui.desktop,
									MessagesCommons
											.getString("window.config.messages.modified"),
									MessagesCommons
											.getString("window.config.messages.modified.title"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);
					if (response == JOptionPane.YES_OPTION) {
						saveConfig(true);
					}
				}
				// Reset unconditionally, so a declined or failed save is not asked about again
				// from this window.
				modified = false;
				try {
					// With a null parent the call throws and the catch stays silent; for a real
					// parent, any failure is shown in an error dialog.
					parentFrame.loadDb();
				} catch (Exception e1) {
					// sans fenêtre principale (premier lancement), il n'y a rien à recharger
					if (parentFrame != null)
						JOptionPane.showMessageDialog(MainGui.desktop, e1.toString(), MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
				}

				// The window is disposed whatever the outcome of the save or the reload.
				ConfigWindow.this.dispose(); // on ferme la fenêtre
			}
		}

		/*
		 * Classe de gestion d'évent apply de la config
		 */
		class ApplyClik implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				if (modified) {
					saveConfig(false);
				}
				// Cleared even when the save failed, so a later OK will not ask about those edits.
				modified = false;
			}
		}

		/*
		 * Classe de gestion d'évent cancel de la config
		 */
		class CancelClik implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// Closes without touching the document or the file.
				ConfigWindow.this.dispose();
			}
		}
	}

	public String getProvider_name() {
		return provider_name;
	}

	public String getLang() {
		return lang;
	}

	public String getSql_provider() {
		return sql_provider;
	}

	/**
	 * Full JDBC URL built by the last non-default load, including server, port, database and
	 * arguments.
	 */
	public String getSql_server() {
		return sql_server;
	}

	public String getSql_user() {
		return sql_user;
	}

	/**
	 * Returns the decrypted password; it is null or stale when the crypto mode matched neither
	 * scheme.
	 */
	public String getSql_password() {
		return sql_password;
	}

	/**
	 * Returns "" until a non-default load has read the default provider's mode.
	 */
	public String getMode() {
		return mode;
	}

	public String getSql_db() {
		return sql_db;
	}

	public String getServer_name() {
		return server_name;
	}

	public String getPort() {
		return port;
	}

	public String getArguments() {
		return arguments;
	}
}
