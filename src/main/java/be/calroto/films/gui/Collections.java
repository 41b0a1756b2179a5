package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.db.ResultSetTableModel;
import be.calroto.commons.db.ResultSetTableModelFactory;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.TableSorter;
import be.calroto.films.Collection;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

/**
 * Gestion des collections de l'utilisateur
 * 
 */
public class Collections {

    /**
     * The collection being edited. Every call to nouveau() or modifier() replaces it; a detail
     * window sets it back to its own when it saves.
     */
    private Collection collection;
    private GuiCommons commons = new GuiCommons(Messages.getBundle());
    private Liste list;
    private JTable table;
    private ResultSetTableModelFactory factory;
    // noms utilisés pour les vérifications d'unicité
    public static final String LIST_NAME = "liste_colections";
    public static final String NEW_NAME = "nouvelle_collection";
    public static final String MODIF_NAME = "modification_collection_";

    /**
     * 'n' for a new collection, 'm' for an existing one. DetailWindow checks this value when it
     * builds its fields and again, set back to its own, when it saves.
     */
    private char mode; // Mode utilisé : nouveau ou modification

    public Collections() {
    }

    public void getList() {
        this.list = new Liste();
    }

    /**
     * The WHERE clause is added only when parental control is inactive, so collections marked
     * prive are listed only while isParentalActive() returns true.
     */
    public String constructQuery() {
        StringBuffer sb = new StringBuffer("SELECT * FROM collections");
        if (!FilmzMain.isParentalActive()) {
            sb.append(" WHERE prive=false");
        }
        return sb.toString();
    }

    /**
     * Création d'une nouvelle collection
     */
    public void nouveau() {
        // Set the mode before the window is created, because the DetailWindow constructor reads it
        // right away.
        this.mode = 'n';
        this.collection = new Collection();
        new DetailWindow();
    }

    /**
     * Modification d'une collection existante
     * 
     * @param id
     * 			ID de la collection à modifier
     */
    public void modifier(Integer id) {
        this.mode = 'm';
        this.collection = new Collection(id);
        new DetailWindow();
    }

    /**
     * Suppression d'une collection, de sa ligne et de ses tables
     * 
     * @param id
     * 			ID de la collection à supprimer
     */
    public void supprimer(Integer id) {
        // Un objet à part : this.collection est celui que les fenêtres de détail ouvertes enregistrent
        Collection c = new Collection(id);
        Object[] args = { c.getNom() };
        int response = JOptionPane.showConfirmDialog(MainGui.desktop,
                MessageFormat.format(Messages.getString("window.collections.messages.deleted.confirm"), args),
                Messages.getString("window.collections.messages.deleted.title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);

        if (response == JOptionPane.YES_OPTION) {
            String message = new String();
            String titre = new String();
            int boite = 0;

            if (c.delete() > 0) {
                message = MessageFormat.format(Messages.getString("window.collections.messages.deleted"), args);
                titre = Messages.getString("window.collections.messages.deleted.title");
                boite = JOptionPane.INFORMATION_MESSAGE;
            }
            else {
                if (c.getSqlMessage() == null || c.getSqlMessage().equals("")) {
                    c.setSqlMessage(MessagesCommons.getString("window.messages.noerror"));
                }
                // Par exemple la collection par défaut des préférences (clé étrangère)
                message = MessageFormat.format(Messages.getString("window.collections.messages.notdeleted"), args);
                message += "\n(" + c.getSqlMessage() + ")";
                titre = MessagesCommons.getString("window.messages.error");
                boite = JOptionPane.ERROR_MESSAGE;
            }
            JOptionPane.showMessageDialog(MainGui.desktop, message, titre, boite);

            // Mettre la liste et la liste déroulante de la barre d'outils à jour
            if (!MainGui.verifUnicite(LIST_NAME, null)) {
                this.list.displayQueryResults(constructQuery());
            }
            FilmzMain.menus.populateCollections();
        }
    }

    /**
     *	Fenêtre contenant la liste des collections de l'utilisateur
     *
     */
    private class Liste extends EscapeInternalFrame {

        private static final long serialVersionUID = 5145509424360152871L;

        private Integer id_selected;
        private JPopupMenu popup;
        
        /**
         * Crée une nouvelle fenêtre contenant la liste des collections
         */
        public Liste() {
            this(new ResultSetTableModelFactory(FilmzMain.db), null);
        }

        /**
         * Crée une nouvelle fenêtre contenant la liste des collections
         * 
         * @param position
         * 			     Position de la fenêtre
         */
        public Liste(Point position) {
            this(new ResultSetTableModelFactory(FilmzMain.db), position);
        }

        /**
         * Crée une nouvelle fenêtre contenant la liste des collections
         * 
         * @param f
         *            Factory utilisée pour créer le {@link ResultSetTableModel}
         * @param position
         * 			     Position de la fenêtre
         */
        public Liste(ResultSetTableModelFactory f, Point position) {
            super();
            super.setFrameIcon(Menus.COLLECTIONS_IMAGE);

            // Charger la forme contenant la liste
            final FormPanel pane = new FormPanel("be/calroto/gui/descriptions/collections_list.jfrm");
            getContentPane().add(pane);

            Collections.this.factory = f;
            Collections.this.table = pane.getTable("liste");
            // D'autres écouteurs sont ajoutées ci-dessous
            Collections.this.table.getTableHeader().setReorderingAllowed(false);

            // Modifier une collection si l'utilisareur double-cliquer sur
            // une ligne ou afficher le menu contextuel sur un clique droit
            Collections.this.table.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    int nModifier = e.getModifiers();

                    // Column 0 holds the hidden ID. It stays at view index 0 because header
                    // reordering is disabled above.
                    if ((nModifier & InputEvent.BUTTON3_MASK) != 0) {
                        // Sélectionner la ligne sur laquelle l'utilisateur à cliquer
                        Liste.this.id_selected = new Integer(Collections.this.table.getValueAt(
                                Collections.this.table.rowAtPoint(e.getPoint()), 0).toString());
                        // Select the row under the pointer so the row the popup acts on is also
                        // the highlighted one.
                        Collections.this.table.changeSelection(Collections.this.table.rowAtPoint(e.getPoint()),
                                0, false, false);

                        Liste.this.popup.show((Component) e.getSource(), e.getX(), e.getY());
                    }

                    // This runs in mousePressed, so a right double-click goes through both
                    // branches and can open the popup and the detail window together.
                    if (e.getClickCount() == 2) {
                        Liste.this.id_selected = new Integer(Collections.this.table.getValueAt(
                                Collections.this.table.rowAtPoint(e.getPoint()), 0).toString());

                        // Afficher les détails de la collection si on en double-clique une
                        // Si cette fenêtre n'existe pas encore
                        if (MainGui.verifUnicite(Collections.MODIF_NAME + Liste.this.id_selected, null)) {
                            Collections.this.modifier(Liste.this.id_selected);
                        }
                    }
                }
            });

            // The query itself runs later on the event thread, so the popup below is built before
            // the table is filled.
            displayQueryResults(Collections.this.constructQuery());

            // Créarion du menu contextuel
            this.popup = new JPopupMenu();
            popupEntries(this.popup, Messages.getString("window.table_popup.new"), "new", Menus.NEW_IMAGE);
            popupEntries(this.popup, Messages.getString("window.table_popup.modif"), "detailled",
                    Menus.FILMZ_ICON);
            this.popup.addSeparator();
            popupEntries(this.popup, Messages.getString("window.table_popup.del"), "del", Menus.DELETE_IMAGE);
            Collections.this.table.add(this.popup);

            setIconifiable(false);
            setClosable(true);
            setResizable(true);
            setMaximizable(true);
            // Evite d'avoir plusieurs fenêtres ouvertes pour le même objet !
            setName(Collections.LIST_NAME);
            setSize(400, 300);
            if (position == null) {
                // With no position given, the window is centred using the size set just above.
                position = MainGui.centerOnDesktop(getSize());
            }
            setLocation(position);
            setVisible(true);
            MainGui.desktop.add(this);
            try {
                setSelected(true);
            }
            catch (PropertyVetoException e) {}
        }

        /**
         * The status text is set now, but the query runs on the event dispatch thread, so the
         * interface stays blocked until it returns.
         */
        public void displayQueryResults(final String q) {
            MainGui.statusBar.setText("Contacting database...");

            // Lancer l'exécution de la requête sur le thread de l'interface
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    ResultSetTableModel mod;

                    try {
                        // Mettre la liste à jour
                        mod = Collections.this.factory.getResultSetTableModel(q);
                        Collections.this.table.setModel(mod);

                        // Modifier le ResultSetTableModel pour pouvoir trier les lignes
                        TableSorter sorter = new TableSorter(Collections.this.table.getModel());
                        Collections.this.table.setModel(sorter);

                        // L'utilisateur pourra trier les données enn cliquant sur le nom des colonnes
                        sorter.setTableHeader(Collections.this.table.getTableHeader());
                        Collections.this.table.getTableHeader().setToolTipText(
                                MessagesCommons.getString("window.messages.tri"));

                        // setModel rebuilds the columns, so widths must be set after the last
                        // setModel call or they are lost.
                        TableColumnModel columnModel = Collections.this.table.getColumnModel();
                        // Field0 : ID (primary key)
                        columnModel.getColumn(0).setPreferredWidth(0);
                        columnModel.getColumn(0).setMinWidth(0);
                        columnModel.getColumn(0).setMaxWidth(0);

                        // Field3 : prive ?
                        columnModel.getColumn(3).setPreferredWidth(30);
                        columnModel.getColumn(3).setMaxWidth(30);
                        columnModel.getColumn(3).setMinWidth(30);

                        // Mettre le nombre d'entrées dans le titre de la fenêtre
                        Liste.this.setTitle(Messages.getString("window.collections.titles.list") + " ("
                                + Collections.this.table.getRowCount() + ")");

                        MainGui.statusBar.setText("");

                        // Enregistrer cette fenêtre
                        MainGui.verifUnicite(Collections.LIST_NAME, null);
                    }
                    catch (SQLException ex) {
                        // A failed query leaves the previous model and title in place.
                        MainGui.statusBar.setText("Error contacting database !");

                        // on affiche les messages d'erreurs SQL (s'il y en a)
                        JOptionPane.showMessageDialog(Liste.this, new String[] { ex.getClass().getName() + ": ",
                                ex.getMessage() });
                        MainGui.statusBar.setText("");
                    }

                }
            });
        }

		@Override
		protected void popupActions(ActionEvent event) {
			String command = event.getActionCommand();
	        if (command.equals("new")) { // Nouveau
	            if (MainGui.verifUnicite(NEW_NAME, null))
	            	nouveau();
	        } 
	        else if (command.equals("del")) { // Supprimer
	            supprimer(id_selected);
	        } 
	        else if (command.equals("detailled")) { // Modifier
	            // id_selected comes from the last right-click or double-click in the table.
	            if (MainGui.verifUnicite(MODIF_NAME + id_selected, null))
	            	modifier(id_selected);
	        }
		}
    }

    /**
     *  Classe gérant la création et la modification des collections
     *  
     *
     */
    private class DetailWindow extends EscapeInternalFrame {

        private static final long serialVersionUID = 3225615238459711945L;

        private JTextField nom;
        private JTextField table;
        private JLabel nom_label;
        private JLabel table_label;
        private JCheckBox prive;
        // La collection et le mode de cette fenêtre : en ouvrir une autre remplace ceux de Collections
        private final Collection collection = Collections.this.collection;
        private final char mode = Collections.this.mode;

        
        /**
         * The window name is NEW_NAME or MODIF_NAME followed by the id. These are the same names
         * Liste passes to verifUnicite, so each collection gets at most one detail window.
         */
        DetailWindow() {
            super();
            super.setFrameIcon(Menus.COLLECTIONS_IMAGE);

            if (Collections.this.mode == 'n') {
                // Mise en place du titre de la fenêtre
                super.setTitle(Messages.getString("window.collections.titles.new"));
                setName(NEW_NAME);
            }
            else {
                // Construction d'un message et mise en place de la modification
                // la fentre modification ...
                // Les placeholders sont des chiffres classiques, mais
                // références à un tableau d'objet ... nous utilisons donc uniquement
                // les objet aux positions voulues (ces positions font références aux
                // numéros des placeholders) {0} <=> récupérer le tableau[0]
                Object[] args = { Collections.this.collection.getNom() };
                // {0} in the message is replaced by the collection name.
                String titre = MessageFormat.format(Messages.getString("window.collections.titles.modif"), args);
                super.setTitle(titre);
                
                // Le nom de la fenêtre spécifie quelles sont les données qu'elle contient,
                // ce qui evite les répétitions inutiles
                setName(MODIF_NAME + Collections.this.collection.getId()); 
            }

            fenetreChamps();
        }

        /**
         * La fenêtre à afficher
         */
        void fenetreChamps() {
            final FormPanel pane = new FormPanel("be/calroto/gui/descriptions/collections.jfrm");

            initLabels(pane);

            this.nom = pane.getTextField("nom");
            this.nom.setText(Collections.this.collection.getNom());

            this.table = pane.getTextField("table");
            this.table.setText(Collections.this.collection.getTable());
            // In modification mode the table name is shown but cannot be edited.
            if (Collections.this.mode == 'm') {
                // Ne pas pouvoir modifier le nom de la table
                this.table.setEnabled(false);
                this.table_label.setEnabled(false);
            }

            this.prive = pane.getCheckBox("prive");
            this.prive.setText(Messages.getString("window.collections.labels.prive"));
            this.prive.setToolTipText(Messages.getString("window.collections.labels.prive.tooltip"));
            this.prive.setSelected(Collections.this.collection.isPrive());

            setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            setClosable(true);
            setIconifiable(true);
            
            add(pane);

            Collections.this.commons.createButtonBar(this, new OkayEvent());

            pack();
            setVisible(true);
            // The window is placed after pack() so centring uses its real size.
            setLocation(MainGui.centerOnDesktop(getSize()));
            // MODAL_LAYER keeps this window above the list windows on the default layer.
            MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
            
            // Mettre la fenêtre au premier plan
            try {
                setSelected(true);
            }
            catch (PropertyVetoException e) {}

        }

        // Enregistrement de l'entrée dans la base de données
        private void queries() {
            boolean nouveau = false;
            String titre = new String();
            int boite = 0;
            String message = new String();
            Collections.this.collection = collection;
            Collections.this.mode = mode;

            Collections.this.collection.setNom(this.nom.getText());
            Collections.this.collection.setTable(this.table.getText());
            Collections.this.collection.setPrive(this.prive.isSelected());

            // Addition or edit ?
            if (Collections.this.mode == 'n') {
                titre = Messages.getString("window.collections.messages.added.title");
                nouveau = true;
            }
            else {
                titre = Messages.getString("window.collections.messages.modified.title");
                nouveau = false;
            }

            // Exécuter la requête
            Collections.this.collection.enregistrer(nouveau);

            // Ajouter les message appropriés
            Object[] args = { Collections.this.collection.getNom() };
            if (Collections.this.collection.getAffectedRows() > 0) {
                boite = JOptionPane.INFORMATION_MESSAGE;

                if (Collections.this.mode == 'n') {
                    message = MessageFormat.format(Messages.getString("window.collections.messages.added"), args);
                }
                else if (Collections.this.mode == 'm') {
                    message = MessageFormat.format(Messages.getString("window.collections.messages.modified"), args);
                }

                // Fermer la boite de dialogue
                dispose();

                // Mettre la liste à jour
                try {
                    // Si la liste est déjà ouverte
                    if (!MainGui.verifUnicite(LIST_NAME, null)) {
                        // La liste ouverte peut être celle d'une autre instance (menu Nouvelle
                        // collection) : on la cherche parmi les fenêtres du bureau.
                        for (JInternalFrame f : MainGui.desktop.getAllFrames()) {
                            if (f.getName().equals(LIST_NAME)) {
                                ((Liste) f).displayQueryResults(constructQuery());
                            }
                        }
                    }
                }
                catch (Exception e1) {
                    // Afficher l'erreur au console systeme pour debuguer ...
                    e1.printStackTrace();
                }
                // La nouvelle collection (ou son nouveau nom) dans la liste déroulante de la barre d'outils
                FilmzMain.menus.populateCollections();

            }
            else {
                boite = JOptionPane.ERROR_MESSAGE;

                // An empty SQL message is replaced with a generic text so the parentheses added
                // below are never empty.
                if (Collections.this.collection.getSqlMessage().equals("")) {
                    Collections.this.collection.setSqlMessage(MessagesCommons.getString("window.messages.noerror"));
                }

                if (Collections.this.mode == 'n') {
                    message = MessageFormat.format(Messages.getString("window.collections.messages.notadded"), args);
                }
                else if (Collections.this.mode == 'm') {
                    message = MessageFormat.format(Messages.getString("window.collections.messages.notmodified"), args);
                }
                // Example: notadded text, then a new line, then "(" followed by the SQL message
                // and ")".
                message += "\n(" + Collections.this.collection.getSqlMessage() + ")";
            }
            JOptionPane.showMessageDialog(MainGui.desktop, message, titre, boite);
        }

        // Changer la langue des labels
        private void initLabels(FormPanel pane) {
            this.nom_label = pane.getLabel("nom_label");
            this.nom_label.setText(Messages.getString("window.collections.labels.nom"));

            this.table_label = pane.getLabel("table_label");
            this.table_label.setText(Messages.getString("window.collections.labels.table"));

        }

        // Vérifier que tous les champs obligatoires sont remplis
        private boolean verifEntrees() {
            boolean valid = true;

            StringBuffer sb = new StringBuffer();
            sb.append(MessagesCommons.getString("window.messages.required"));

            // Un nom de collection doit être donnée

            if (this.nom.getText().trim().equals("")) {
                sb.append(Messages.getString("window.collections.required.nom"));
                if (valid) {
                    this.nom.requestFocus();
                }
                valid = false;
            }

            // Un nom de table doit être donnée

            if (this.table.getText().trim().equals("")) {
                sb.append(Messages.getString("window.collections.required.table"));
                if (valid) {
                    this.table.requestFocus();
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

        /**
         * Action à effectuer lorsque l'utilisateur clique sur le bouton "Okay"
         */
        class OkayEvent implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                // The window stays open when a required field is empty.
                if (verifEntrees()) {
                    queries();
                }
            }
            
        }
    }
}
