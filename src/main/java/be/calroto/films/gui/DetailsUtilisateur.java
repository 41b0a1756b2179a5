/*
 * An internal frame that creates a user when no login is given, or edits the user whose login is
 * given, by copying a Users object into a form and back. The constructor fills the fields, titles
 * and date labels, then adds the frame to the desktop. Pressing Okay runs verifEntrees. Only when
 * every check passes does queries copy the fields into the Users object, save it, close the frame
 * and refresh each open frame named FilmzOptions.NAME. The id field is null for a new user, and it
 * picks the title, the password rule, the messages and what enregistrer is given.
 */
package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Users;
import be.calroto.gui.Menus;
import be.calroto.validators.MailFieldVerifier;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DetailsUtilisateur extends EscapeInternalFrame {
	private static final long serialVersionUID = -2369731750429873754L;
	private Users user;
	// login de l'utilisateur modifié, null pour un nouvel utilisateur
	private String id;

    public static final String NEW_NAME = "nouvel_utilisateur";
    public static final String MODIF_NAME = "modification_utilisateur_";
    private GuiCommons commons = new GuiCommons(Messages.getBundle());
    private TitledSeparator title;
    private JLabel login_label;
    private JLabel mail_label;
    private JLabel passe_label;
    private JLabel passe_confirm_label;
    private JLabel date; 
    private JLabel last_connection;
    
    private JTextField login;
    private JTextField mail;
    private JPasswordField passe;
    private JPasswordField passe_confirm;

    private JCheckBox admin;
    private JCheckBox auth;
    
    public DetailsUtilisateur() {
        this(null);
    }
    
    public DetailsUtilisateur(String id) {
        super();
        super.setFrameIcon(Menus.USERS_IMAGE);
        
        // A null login gives a fresh Users; any other value is passed to the Users constructor,
        // and the form is filled from that object.
        this.user = id == null ? new Users() : new Users(id);
        this.id = id;
        
        // Désactiver le bouton maximise, 
        // et cacher le bouton minimise (même si les fenêtres modales ne l'implemente pas ...)
        putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);

        // Le nom de la fenêtre spécifie quelles sont les données qu'elle contient,
        // ce qui evite les répétitions inutiles
        // Si on insère un nouvel objet, le nom sera différend de l'ID donc
        // pas de risque de doublons
        setName(id == null ? NEW_NAME : MODIF_NAME + id);
        
        // In the window title, {0} is the login and {1} is the email. The args are only formatted
        // when id is non-null, so a new user's empty object never reaches the pattern.
        Object[] args = { this.user.getLogin(), this.user.getEmail()};
        String titre = id == null
                    ? Messages.getString("window.users.titles.new")
                    : MessageFormat.format(Messages.getString("window.users.titles.modif"), args);
        setTitle(titre);
        
        final FormPanel pane = new FormPanel("be/calroto/gui/descriptions/users.jfrm");

        // The separator at the top of the form repeats the frame title.
        this.title = (TitledSeparator) pane.getComponentByName("title");;
        this.title.setText(titre);
        
        this.login_label = pane.getLabel("login_label");
        login_label.setText(Messages.getString("window.users.labels.login"));
        this.login = pane.getTextField("login");
        this.login.setText(this.user.getLogin());
        
        this.mail_label = pane.getLabel("mail_label");
        this.mail_label.setText(Messages.getString("window.users.labels.mail"));
        this.mail = pane.getTextField("mail");
        this.mail.setText(this.user.getEmail());
        // The verifier is built with the email the user already has. verifEntrees calls it
        // directly, so the address is checked on Okay even if the field never lost focus.
        this.mail.setInputVerifier(new MailFieldVerifier(this.user.getEmail()));
        
        this.passe_label = pane.getLabel("passe_label");
        this.passe_label.setText(Messages.getString("window.users.labels.passe"));
        passe = (JPasswordField) pane.getComponentByName("passe");       
        
        this.passe_confirm_label = pane.getLabel("passe_confirm_label");
        this.passe_confirm_label.setText(Messages.getString("window.users.labels.passe_confirm"));
        passe_confirm = (JPasswordField) pane.getComponentByName("passe_confirm");
        
        admin = pane.getCheckBox("admin");
        admin.setText(Messages.getString("window.users.labels.admin"));
        admin.setSelected(this.user.isAdmin());
        
        auth = pane.getCheckBox("auth");
        auth.setText(Messages.getString("window.users.labels.auth"));
        auth.setSelected(this.user.isAuth());
        
        date = pane.getLabel("date");
        DateFormat df = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm:ss");
        // For a new user getStored is never called and the placeholder gets an empty string. The
        // weekday and month names come out in the default locale.
        Object[] argsDate = { id == null ? "" : df.format(this.user.getStored())};
        date.setText(MessageFormat.format(Messages.getString("window.users.labels.date"), argsDate));
        
        last_connection = pane.getLabel("last_connection");
        // The last connection is also checked for null, so a user who never logged in gets an
        // empty placeholder instead of a failing format call.
        Object[] argsLast = { id != null && this.user.getLast_connect() != null ? df.format(this.user.getLast_connect()) : ""};
        last_connection.setText(MessageFormat.format(Messages.getString("window.users.labels.last_connect"), argsLast));
        
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        setClosable(true);
        setMaximizable(false);
        setIconifiable(false);
        
        add(pane);

        this.commons.createButtonBar(this, new OkayListener());

        pack();
        // pack works out the height the form needs; the width is then fixed at 400 pixels.
        setSize(400, this.getHeight());
        setVisible(true);

        setLocation(MainGui.centerOnDesktop(getSize()));
        // DRAG_LAYER lies above the default, palette, modal and popup layers, so the form stays in
        // front of frames added there, such as the collection detail windows on MODAL_LAYER.
        MainGui.desktop.add(this, JLayeredPane.DRAG_LAYER);

        // Mettre la fenêtre au premier plan
        try {
            this.setSelected(true);
        }
        catch (PropertyVetoException e) {}
        
	}
    
    // Vérifier que tous les champs obligatoires sont remplis
    private boolean verifEntrees() {
        // Every check runs, so a single message lists every missing item. Focus goes to the first
        // failing field only, because valid is still true only for that one. For example, an empty
        // login with mismatched passwords lists two items and focuses the login field.
        boolean valid = true;

        StringBuffer sb = new StringBuffer();
        sb.append(MessagesCommons.getString("window.messages.required"));

        // Un login doit être donné
        if (this.login.getText().trim().equals("")) {
            sb.append("\n- " + Messages.getString("window.login.required.login"));
            if (valid) {
                this.login.requestFocus();
            }
            valid = false;
        }

        // L'adresse e-mail, si elle est donnée, doit être valide
        if (!this.mail.getInputVerifier().verify(this.mail)) {
            sb.append("\n- " + Messages.getString("window.users.required.mail"));
            if (valid) {
                this.mail.requestFocus();
            }
            valid = false;
        }

        // Un nouvel utilisateur doit avoir un mot de passe
        if (this.id == null && this.passe.getPassword().length == 0) {
            sb.append("\n- " + Messages.getString("window.login.required.password"));
            if (valid) {
                this.passe.requestFocus();
            }
            valid = false;
        }

        // Le mot de passe et sa confirmation doivent être identiques
        if (!String.copyValueOf(this.passe.getPassword()).equals(String.copyValueOf(this.passe_confirm.getPassword()))) {
            sb.append("\n- " + Messages.getString("window.users.required.passe_confirm"));
            if (valid) {
                this.passe_confirm.requestFocus();
            }
            valid = false;
        }

        // Affichage du message d'erreur
        if (!valid) {
            JOptionPane.showMessageDialog(MainGui.desktop, sb.toString(), MessagesCommons
                    .getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
        }

        return valid;
    }

    // Enregistrement de l'utilisateur dans la base de données
    private void queries() {
        String titre = new String();
        int boite = 0;
        String message = new String();

        // The login and email are stored trimmed. verifEntrees trimmed the login only to test it
        // for emptiness.
        this.user.setLogin(this.login.getText().trim());
        this.user.setEmail(this.mail.getText().trim());
        this.user.setAdmin(this.admin.isSelected());
        this.user.setAuth(this.auth.isSelected());
        // Vide : le mot de passe existant est gardé
        this.user.setPassword(String.copyValueOf(this.passe.getPassword()));

        titre = this.id == null
                ? Messages.getString("window.users.messages.added.title")
                : Messages.getString("window.users.messages.modified.title");

        Object[] args = { this.user.getLogin() };
        // enregistrer gets null to insert or the original login to update, and a positive result
        // counts as success. Because the original login is passed, the login may be changed while
        // editing.
        if (this.user.enregistrer(this.id) > 0) {
            boite = JOptionPane.INFORMATION_MESSAGE;
            message = MessageFormat.format(this.id == null
                    ? Messages.getString("window.users.messages.added")
                    : Messages.getString("window.users.messages.modified"), args);

            // Fermer la boite de dialogue
            dispose();

            // Mettre la liste des utilisateurs à jour si les options sont ouvertes
            JInternalFrame[] frames = MainGui.desktop.getAllFrames();
            // Each open frame named FilmzOptions.NAME is cast to FilmzOptions and reloads its user
            // list, so the new or renamed login appears without reopening the options.
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].getName().equals(FilmzOptions.NAME)) {
                    ((FilmzOptions) frames[i]).fillUsers();
                }
            }
        }
        else {
            boite = JOptionPane.ERROR_MESSAGE;
            message = MessageFormat.format(this.id == null
                    ? Messages.getString("window.users.messages.notadded")
                    : Messages.getString("window.users.messages.notmodified"), args);
            // The database message is shown in parentheses below the failure text, so the user
            // sees why the save failed while the form stays open.
            message += "\n(" + this.user.getSqlMessage() + ")";
        }
        JOptionPane.showMessageDialog(MainGui.desktop, message, titre, boite);
    }

    /**
     * Action effectuée lorsque l'utilisateur clique sur le bouton "Okay".
     * 
     *
     */
    private class OkayListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// La fenêtre reste ouverte si une entrée est incorrecte
			if (verifEntrees()) {
				queries();
			}
		}
	}
}
