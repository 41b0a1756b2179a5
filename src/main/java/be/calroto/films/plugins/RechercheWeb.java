/*
 * Lets the user create or update a film from data fetched on a web site. The search string and
 * site feed a Liste palette whose displayResults picks a RecupWeb subclass by the site's display
 * name and fills a table of hits. Picking a hit opens a DetailWindow that loads that page into the
 * same recup and shows the film's current values beside the web ones. Checkboxes choose which web
 * values recupWebValues copies into the form and the shared film; OK then calls the inherited
 * verifEntrees and queries and refreshes the main film list. The inner windows share the fields
 * search, site, status, film, mode and recup.
 */
package be.calroto.films.plugins;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.Acteur;
import be.calroto.films.Film;
import be.calroto.films.Genre;
import be.calroto.films.JoinClass;
import be.calroto.films.Origine;
import be.calroto.films.Realisateur;
import be.calroto.films.gui.ActeursFilms;
import be.calroto.films.gui.Films;
import be.calroto.films.gui.GenresFilms;
import be.calroto.films.gui.Messages;
import be.calroto.films.gui.OriginesFilms;
import be.calroto.films.gui.RealisateursFilms;
import be.calroto.gui.FilmzMain;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;
import com.toedter.calendar.JYearChooser;
import com.toedter.components.JSpinField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Création d'un film à partir d'informations récupérées sur le web
 */
public class RechercheWeb extends Films {

    public static final String NAME = "recherche_web";
    /**
     * Frame name given to the result palette; displayResults passes it to MainGui.verifUnicite
     * once the results are shown.
     */
    public static final String LIST_NAME = "liste_recherche_web";
    /**
     * Frame name of the title prompt that the no-argument constructor opens.
     */
    public static final String NEW_WEB_SEARCH = "nouvelle_recherche_web";

    // elements Web
    private RecupWeb recup; // classe mere suivant site web à interroger
    /**
     * Text sent to the chosen site; it also fills the status messages and, in modification mode,
     * the detail window title.
     */
    private String search; // chaine de recherche
    /**
     * Display name of the site. It must equal one of the four names tested in displayResults, and
     * the result combo selects its entry by this same string.
     */
    private String site; // site à interroger (dans le cas d'une nouvelle recherche)
    // web
    private JTextField titre_rech, sous_titre_rech, annee_rech, duree_rech, cd_rech;
    private JTextArea resume_rech;
    /**
     * Last busy message, rebuilt by displayResults and showDetails before each slow step.
     */
    private String status;
    // Window pointer
    private Liste liste;

    /**
     * Opens only the title prompt; this instance builds no list. The prompt's OK starts a separate
     * RechercheWeb in new-film mode.
     */
    public RechercheWeb() {
        super();
        new NewWindow();
    }

    /**
     * New-film mode ('n'): searches the given title on the default site from the preferences,
     * starting from an empty Film.
     */
    public RechercheWeb(String titre) {
        this(titre, new Film(), FilmzMain.prefs.getWeb_default(), 'n');
    }

    /**
     * Modification mode ('m'): the given film stays the target, and its id becomes part of the
     * detail window's name.
     */
    public RechercheWeb(String search, Film film) {
        this(search, film, FilmzMain.prefs.getWeb_default(), 'm');
    }

    /**
     * The shared state is stored before the Liste is built, because the Liste constructor reads
     * site and search at once to select the combo entry and run the first search.
     */
    public RechercheWeb(String search, Film film, String site, char mode) {
        super();
        this.search = search;
        this.film = film;
        System.err.println(site);
        this.site = site;
        this.mode = mode;
        this.liste = new Liste();
    }

    /**
     * Result palette with a site chooser, a title showing the site and hit count, and a table of
     * hits whose hidden first column holds the page URL used to load details.
     */
    class Liste extends EscapeInternalFrame {
        private static final long serialVersionUID = -1560953082060365129L;
        private JLabel site_label;
        private JTable table;
        private JPopupMenu popup;
        private JButton change_site;
        @SuppressWarnings({"FieldCanBeLocal", "unchecked"})
        private JComboBox sites;
        private TitledSeparator titre_label;

        public Liste() {
            super();

            FormPanel pane = new FormPanel("be/calroto/gui/descriptions/search_web_list.jfrm");

            super.setName(LIST_NAME);
            putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);

            // Sites (combo et label)
            this.site_label = pane.getLabel("site_label");
            this.site_label.setText(Messages.getString("window.movies.labels.sitesearch"));

            this.sites = pane.getComboBox("site");

            // These four names are the exact strings displayResults compares against, so adding a
            // site needs an entry both here and there.
            ArrayList<String> sites_values = new ArrayList<String>(2);
            sites_values.add("Allociné");
            sites_values.add("DVDFR");
            sites_values.add("CinemAsie");
            sites_values.add("Cinéfil");
            commons.buildCombo(this.sites, sites_values);
            // The entry at index 0 of the filled combo is dropped before the current site is
            // selected by its name.
            this.sites.removeItemAt(0);
            this.sites.setSelectedItem(RechercheWeb.this.site);

            this.titre_label = (TitledSeparator) pane.getComponentByName("title_label");
            // The title starts with a hit count of 0; displayResults rewrites it with the real
            // count after the fetch.
            Object[] args = {this.sites.getSelectedItem(), 0};
            this.titre_label.setText(MessageFormat.format(Messages.getString("window.movies.titles.search"), args));

            this.change_site = (JButton) pane.getButton("change_site");
            this.change_site.setText(Messages.getString("window.movies.buttons.change"));
            this.change_site.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chosen name is written to the shared site field, so later detail windows
                    // report the new site too. The search itself is put off to a later event turn.
                    site = sites.getSelectedItem().toString();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            displayResults(site);
                        }
                    });
                }
            });

            // Liste des résultats
            this.table = pane.getTable("liste");

            this.popup = new JPopupMenu();
            // The popup has one entry, with action command "details", which popupActions handles.
            popupEntries(this.popup, "Détails du film", "details", null);
            this.table.add(this.popup);

            this.table.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    int nModifier = e.getModifiers();
                    // Right button: the selection first moves to the row under the pointer, so the
                    // popup's details action reads the clicked row rather than an older selection.
                    if ((nModifier & MouseEvent.BUTTON3_MASK) != 0) {
                        /*appel du menu popup*/
                        table.changeSelection(table.rowAtPoint(e.getPoint()), 0, false, false);
                        popup.show((Component) e.getSource(), e.getX(), e.getY());
                    }
                    // Double click: the first press has already selected the row, and column 0 of
                    // that row is the hidden URL.
                    if (e.getClickCount() == 2) {
                        String value = table.getValueAt(table.getSelectedRow(), 0).toString();
                        // A new Film object replaces the shared one before each detail window. It
                        // is built from the same id when the film has one, as in modification
                        // mode, or empty otherwise, so each detail window gets its own Film
                        // instance.
                        if (film.getId() != null) {
                            film = new Film(film.getId());
                        } else {
                            film = new Film();
                        }
                        showDetails(value);
                    }
                }
            });

            // liste de recherche
            displayResults(RechercheWeb.this.site);

            add(pane);

            // The palette is sized to 400x400 before pack. It is then centered, and the packed
            // size becomes its minimum, so the user can only enlarge it.
            setMinimumSize(new Dimension(400, 400));
            setPreferredSize(new Dimension(400, 400));
            this.pack();

            this.setLocation(MainGui.centerOnDesktop(this.getSize()));
            this.setMinimumSize(this.getSize());
            this.setVisible(true);
            this.setClosable(true);
            this.setIconifiable(true);
            this.setResizable(true);

            // Added to the desktop's popup layer, which sits above the default, palette and modal
            // layers.
            MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
        }

        /**
         * Runs the search on the given site name and refills the table. The name also becomes the
         * shared site that later detail windows use.
         */
        public void displayResults(String web) {
            // Affiche resultats recherche web
            RechercheWeb.this.site = web;

            Object[] args = {RechercheWeb.this.search, RechercheWeb.this.site};
            status = MessageFormat.format(Messages.getString("window.search.status.searching"), args);
            // The busy state and status text are set now, and the site object is built and queried
            // on a later event-queue turn. This gives Swing a chance to paint them before the
            // event thread is held by the fetch.
            MainGui.attente(true, status);
            MainGui.statusBar.setText(status);
            
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // lance la recherche sur le site
                    if (RechercheWeb.this.site.equals("Allociné")) {
                        recup = new Allocine(RechercheWeb.this.search);
                    }
                    if (RechercheWeb.this.site.equals("Cinéfil")) {
                        recup = new Cinefil(RechercheWeb.this.search);
                    }
                    if (RechercheWeb.this.site.equals("DVDFR")) {
                        recup = new Dvdfr(RechercheWeb.this.search);
                    }
                    if (RechercheWeb.this.site.equals("CinemAsie")) {
                        recup = new CinemAsie(RechercheWeb.this.search);
                    }

                    // The title now shows the selected site and the number of results the site
                    // object reports.
                    Object[] args = {Liste.this.sites.getSelectedItem(), recup.getResults()};
                    Liste.this.titre_label.setText(MessageFormat.format(Messages.getString("window.movies.titles.search"), args));

                    String[] headers = {"URL", "Film", "Détails"};
                    // The columns are URL, title and details. Reordering is disabled, so the view
                    // keeps the model's order; ToolTipCellRenderer relies on this to find the
                    // details text one column to the right of the title.
                    Liste.this.table.setModel(new MyTableModel(headers, recup.getListeReponses()));
                    Liste.this.table.getTableHeader().setReorderingAllowed(false);

                    // The URL column is collapsed to zero width but stays in the model and the
                    // view, so the popup and double-click handlers can still read column 0.
                    Liste.this.table.getColumnModel().getColumn(0).setMaxWidth(0);
                    Liste.this.table.getColumnModel().getColumn(0).setMinWidth(0);
                    Liste.this.table.getColumnModel().getColumn(0).setPreferredWidth(0);

                    // Title cells show the hidden details text of the same row as their tooltip.
                    Liste.this.table.getColumnModel().getColumn(1).setCellRenderer(new ToolTipCellRenderer());

                    // The details column is collapsed as well; it exists only to feed the tooltip.
                    Liste.this.table.getColumnModel().getColumn(2).setMaxWidth(0);
                    Liste.this.table.getColumnModel().getColumn(2).setMinWidth(0);
                    Liste.this.table.getColumnModel().getColumn(2).setPreferredWidth(0);

                    MainGui.verifUnicite(LIST_NAME, null);
                    MainGui.statusBar.setText("");
                    // The busy state is cleared only here, at the end of the deferred block.
                    MainGui.attente(false);
                }
            });
        }

        /**
         * Handles the popup entry whose command is "details" in the same way as a double click on
         * the selected row.
         */
        protected void popupActions(ActionEvent event) {
            String command = event.getActionCommand();
            if (command.equals("details")) {
                String value = table.getValueAt(table.getSelectedRow(), 0).toString();
                if (film.getId() != null) {
                    film = new Film(film.getId());
                } else {
                    film = new Film();
                }
                showDetails(value);
            }
        }
    }

    /**
     * Affiche la feuille de details
     */
    private void showDetails(final String url) {
        // The message arguments are the search text and the site, not the chosen hit.
        Object[] args = {search, site};
        status = MessageFormat.format(Messages.getString("window.search.status.loading"), args);
        MainGui.attente(true, status);
        MainGui.statusBar.setText(status);
        // The window is built on a later event-queue turn, once the busy state is painted; it
        // is cleared when the page is loaded and the window built.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The new window is stored in the inherited details field.
                details = new DetailWindow(url);
                MainGui.attente(false);
                MainGui.statusBar.setText("");
            }
        });
    }

    // feuille de détails à remplir depuis les informations web
    private class DetailWindow extends Films.DetailWindow {
        private static final long serialVersionUID = 3950383244493186375L;
        private JButton add_realisateur, del_realisateur, add_genre, del_genre, add_origine, del_origine, okay, cancel, apply, sel_actor, add_actor, del_actor;
        private JLabel titre_label, sous_titre_label, annee_label, duree_label, cd_label, resume_label;
        private JTable acteurs, acteurs_rech, genres, genres_rech, realisateurs, realisateurs_rech, origines, origines_rech;
        private JCheckBox en_titre, en_sous_titre, en_annee, en_realisateur, en_genre, en_duree, en_resume, en_origine, en_actors, check_all;
        private JTabbedPane tabbedPane;

        /**
         * Builds the comparison form for one hit. The page at url is loaded into the shared recup
         * first, because every recup getter below reads that loaded movie.
         */
        DetailWindow(String url) {
            super(false);
            recup.loadNewMovie(url);

            Object[] args = {search};
            String fen_titre = MessageFormat.format(Messages.getString("window.movies.titles.modif"), args);

            // In new-film mode the window title uses the web title. Otherwise it uses the search
            // text, and the name carries the film id, for example web_film_42.
            if (mode == 'n') {
                this.setTitle(Messages.getString("window.movies.titles.new") + " (" + recup.getTitre() + ")");
                this.setName("nouveau_film");
            } else {
                this.setTitle(fen_titre);
                this.setName("web_film_" + film.getId());
            }

            FormPanel pane = new FormPanel("be/calroto/gui/descriptions/film_recherche_tabbed.jfrm");

            initLabels(pane);

            tabbedPane = pane.getTabbedPane("tabbedPane");
            tabbedPane.setTitleAt(0, Messages.getString("window.movies.labels.tabgeneral"));
            tabbedPane.setTitleAt(1, Messages.getString("window.movies.labels.tabdetails"));

            // titre, sous_titre, annee, duree, cd and resume are inherited form fields; the *_rech
            // fields beside them show the web values for comparison.
            titre = pane.getTextField("titre"); // général
            titre.setText(film.getTitre());
            titre_rech = pane.getTextField("titre_rech");
            titre_rech.setText(recup.getTitre());
            en_titre = pane.getCheckBox("en_titre");
            // coche la case si titre du film laissé vierge et titre_rech non vierge
            en_titre.setSelected(film.getTitre().trim().equals("") && !(recup.getTitre().trim().equals("")));

            sous_titre = pane.getTextField("sous_titre");
            sous_titre.setText(film.getSous_titre());
            sous_titre_rech = pane.getTextField("sous_titre_rech");
            // The site's original title is offered for the film's sous-titre field.
            sous_titre_rech.setText(recup.getTitreOriginal());
            en_sous_titre = pane.getCheckBox("en_sous_titre");
            // Same rule as for the title: checked only when the film side is blank and the web
            // side is not.
            en_sous_titre.setSelected(film.getSous_titre().trim().equals("") && !(recup.getTitreOriginal().trim().equals("")));

            annee = (JYearChooser) pane.getComponentByName("annee");
            // The year range 0 to 9999 lets a year of 0 be shown; 0 is what the pre-check below
            // treats as an unknown year.
            annee.setStartYear(0);
            annee.setEndYear(9999);
            annee.setPreferredSize(new Dimension(60, 20));
            annee.setHorizontalAlignment(JTextField.RIGHT);
            annee.setValue(film.getAnnee());
            annee_rech = pane.getTextField("annee_rech");
            annee_rech.setText(String.valueOf(recup.getAnneeProduction()));
            en_annee = pane.getCheckBox("en_annee");
            // Example: film year 0 with web year 1979 checks the box, while film year 1985 leaves
            // it unchecked whatever the site returns.
            en_annee.setSelected(film.getAnnee().intValue() == 0 && recup.getAnneeProduction() > 0);

            // realisateurs du film
            this.realisateurs = pane.getTable("realisateurs");
            this.realisateurs_rech = pane.getTable("realisateurs_rech");
            // The left table lists the film's directors by id and name; the right table lists the
            // names found on the site.
            drawTable(this.realisateurs, film.getRealisateurs());
            drawRechTable(this.realisateurs_rech, recup.getRealisateurs());
            // sel_realisateur is an inherited field. Its chooser opens on the shared film in the
            // current mode.
            sel_realisateur = (JButton) pane.getButton("sel_realisateur");
            sel_realisateur.setText(Messages.getString("window.movies.labels.director"));
            sel_realisateur.setToolTipText(Messages.getString("window.movies.buttons.directors"));
            sel_realisateur.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new RealisateursFilms(film, mode, null);
                }
            });

            add_realisateur = (JButton) pane.getButton("add_director");
            add_realisateur.setToolTipText(Messages.getString("window.movies.labels.adddirector"));
            add_realisateur.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each selected web name becomes a Realisateur. One that comes back without an
                    // id is saved first, so the film refers to a stored row, and the film table is
                    // then redrawn. With no selection nothing happens.
                    int[] rows = realisateurs_rech.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            Realisateur re = new Realisateur(realisateurs_rech.getValueAt(rows[i], 0).toString());
                            if (re.getId() == null) {
                                re.enregistrer(true);
                            }
                            film.ajouteRealisateur(re);
                        }
                        drawTable(realisateurs, film.getRealisateurs());
                    }
                }
            });

            this.del_realisateur = (JButton) pane.getButton("del_director");
            this.del_realisateur.setToolTipText(Messages.getString("window.movies.labels.deldirector"));
            del_realisateur.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each selected row's id is read from the hidden column. The table model is a
                    // fixed array that is only replaced by drawTable after the loop, so the row
                    // indexes stay valid while the film list shrinks.
                    int[] rows = realisateurs.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            film.supprimeRealisateur(new Integer(realisateurs.getValueAt(rows[i], 0).toString()));
                        }
                        drawTable(realisateurs, film.getRealisateurs());
                    }
                }
            });

            // An empty director list counts as blank for the pre-check, and so does a first
            // director whose id is Realisateur.UNKNOWN.
            this.en_realisateur = pane.getCheckBox("en_realisateur");
            // coche la case si realisateur laissé vierge et realisateur_rech non vierge
            en_realisateur.setSelected((film.getRealisateurs().size() == 0 || film.getRealisateurs().get(0).getId() == Realisateur.UNKNOWN) && recup.getRealisateurs().size() > 0);

            // genres du film
            this.genres = pane.getTable("genres");
            this.genres_rech = pane.getTable("genres_rech");

            drawTable(this.genres, film.getGenres());
            drawRechTable(this.genres_rech, recup.getGenres());
            sel_genre = (JButton) pane.getButton("sel_genre");
            sel_genre.setText(Messages.getString("window.movies.labels.type"));
            sel_genre.setToolTipText(Messages.getString("window.movies.buttons.types"));
            sel_genre.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new GenresFilms(film, mode, null);
                }
            });

            add_genre = (JButton) pane.getButton("add_type");
            add_genre.setToolTipText(Messages.getString("window.movies.labels.addtype"));
            add_genre.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Same flow as for directors: unknown genre names are saved before being
                    // attached, then the table is redrawn.
                    int[] rows = genres_rech.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            Genre ge = new Genre(genres_rech.getValueAt(rows[i], 0).toString());
                            if (ge.getId() == null) {
                                ge.enregistrer(true);
                            }
                            film.ajouteGenre(ge);
                        }
                        drawTable(genres, film.getGenres());
                    }
                }
            });

            this.del_genre = (JButton) pane.getButton("del_type");
            this.del_genre.setToolTipText(Messages.getString("window.movies.labels.deltype"));
            del_genre.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removal by the hidden id column, as for directors.
                    int[] rows = genres.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            film.supprimeGenre(new Integer(genres.getValueAt(rows[i], 0).toString()));
                        }
                        drawTable(genres, film.getGenres());
                    }
                }
            });

            // A first genre whose id is Genre.UNKNOWN also counts as blank.
            this.en_genre = pane.getCheckBox("en_genre");
            // coche la case si genre laissé vierge et genre_rech non vierge
            en_genre.setSelected((film.getGenres().size() == 0 || film.getGenres().get(0).getId() == Genre.UNKNOWN) && recup.getGenres().size() > 0);

            // Duration is compared as a number: the box is pre-checked when the film has 0 and the
            // site reports more than 0.
            duree = (JSpinField) pane.getComponentByName("duree");
            duree.setPreferredSize(new Dimension(60, 20));
            duree.setValue(film.getDuree());
            duree_rech = pane.getTextField("duree_rech");
            duree_rech.setText(String.valueOf(recup.getDuree()));
            en_duree = pane.getCheckBox("en_duree");
            // coche la case si duree laissé vierge et duree_rech non vierge
            en_duree.setSelected(film.getDuree().intValue() == 0 && recup.getDuree() > 0);

            cd = (JSpinField) pane.getComponentByName("cd");
            cd.setPreferredSize(new Dimension(60, 20));
            cd.setValue(film.getCd());
            cd_rech = pane.getTextField("cd_rech");
            // The site gives no disc count here. The web side always shows 1, there is no checkbox
            // for it, and recupWebValues leaves cd untouched.
            cd_rech.setText("1");

            resume = (JTextArea) pane.getComponentByName("resume");
            resume.setText(film.getResume());
            resume_rech = (JTextArea) pane.getComponentByName("resume_rech");
            resume_rech.setText(recup.getSynopsis());
            en_resume = pane.getCheckBox("en_resume");
            // coche la case si resume laissé vierge et resume_rech non vierge
            en_resume.setSelected(film.getResume().trim().equals("") && !(recup.getSynopsis().trim().equals("")));

            // origines du film
            origines = pane.getTable("origines");
            origines_rech = pane.getTable("origines_rech");
            drawTable(origines, film.getOrigines());
            drawRechTable(origines_rech, recup.getOrigines());
            sel_origine = (JButton) pane.getButton("sel_origine");
            sel_origine.setText(Messages.getString("window.movies.labels.origin"));
            sel_origine.setToolTipText(Messages.getString("window.movies.buttons.origins"));
            sel_origine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new OriginesFilms(film, mode, null);
                }
            });

            add_origine = (JButton) pane.getButton("add_origin");
            add_origine.setToolTipText(Messages.getString("window.movies.labels.addorigin"));
            add_origine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Origins added by this button are saved silently when unknown. Only
                    // recupWebValues asks the user before creating an origin.
                    int[] rows = origines_rech.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            Origine or = new Origine(origines_rech.getValueAt(rows[i], 0).toString());
                            if (or.getId() == null) {
                                or.enregistrer(true);
                            }
                            film.ajouteOrigine(or);
                        }
                        drawTable(origines, film.getOrigines());
                    }
                }
            });

            del_origine = (JButton) pane.getButton("del_origin");
            del_origine.setToolTipText(Messages.getString("window.movies.labels.delorigin"));
            del_origine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removal by the hidden id column, as for directors.
                    int[] rows = origines.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            film.supprimeOrigine(new Integer(origines.getValueAt(rows[i], 0).toString()));
                        }
                        drawTable(origines, film.getOrigines());
                    }
                }
            });

            // A first origin whose id is Origine.UNKNOWN also counts as blank.
            en_origine = pane.getCheckBox("en_origine");
            // coche la case si origine laissé vierge et origine_rech non vierge
            en_origine.setSelected((film.getOrigines().size() == 0 || film.getOrigines().get(0).getId() == Origine.UNKNOWN) && recup.getOrigines().size() > 0);

            // acteurs du film
            this.acteurs = pane.getTable("acteurs");
            this.acteurs_rech = pane.getTable("acteurs_rech");

            drawTable(acteurs, film.getActeurs());
            drawRechTable(acteurs_rech, recup.getActeurs());
            sel_actor = (JButton) pane.getButton("sel_acteurs");
            sel_actor.setText(Messages.getString("window.movies.buttons.actors"));
            sel_actor.setToolTipText(Messages.getString("window.movies.buttons.actors"));
            sel_actor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new ActeursFilms(film, mode, null);
                }
            });

            add_actor = (JButton) pane.getButton("add_actor");
            add_actor.setToolTipText(Messages.getString("window.movies.labels.addactor"));
            add_actor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int[] rows = acteurs_rech.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            // Same save-if-unknown flow as for directors.
                            Acteur ac = new Acteur(acteurs_rech.getValueAt(rows[i], 0).toString());
                            if (ac.getId() == null) {
                                ac.enregistrer(true);
                            }
                            film.ajouteActeur(ac);
                        }
                        drawTable(acteurs, film.getActeurs());
                    }
                }
            });

            this.del_actor = (JButton) pane.getButton("del_actor");
            this.del_actor.setToolTipText(Messages.getString("window.movies.labels.delactor"));
            this.del_actor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int[] rows = acteurs.getSelectedRows();
                    if (rows.length > 0) {
                        for (int i = 0; i < rows.length; i++) {
                            film.supprimeActeur(new Integer(acteurs.getValueAt(rows[i], 0).toString()));
                        }
                        drawTable(acteurs, film.getActeurs());
                    }
                }
            });

            // Unlike the other lists, actors count as blank only when the list is empty.
            this.en_actors = pane.getCheckBox("en_actors");
            // coche la case si actors laissé vierge et actor_rech non vierge
            en_actors.setSelected(film.getActeurs().size() == 0 && recup.getActeurs().size() > 0);

            // Closing disposes only this window; the result palette stays open until OK succeeds.
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setClosable(true);
            this.setMaximizable(true);
            this.setIconifiable(true);

            this.add(pane);

            // OK copies the checked values and saves, Apply only copies them into the form, and
            // Cancel just closes.
            okay = (JButton) pane.getButton("okay");
            okay.setText(MessagesCommons.getString("window.buttons.okay"));
            okay.addActionListener(new OkayEvent());
            apply = (JButton) pane.getButton("apply");
            apply.addActionListener(new ApplyEvent());
            apply.setText(MessagesCommons.getString("window.buttons.apply"));
            cancel = (JButton) pane.getButton("cancel");
            cancel.addActionListener(new CancelEvent());
            cancel.setText(MessagesCommons.getString("window.buttons.cancel"));

            check_all = pane.getCheckBox("check_all");
            // The master box starts checked only when all nine field boxes came out checked.
            // Toggling it later sets all nine to its new state.
            check_all.setSelected(en_titre.isSelected() && en_sous_titre.isSelected() && en_annee.isSelected() && en_realisateur.isSelected() && en_genre.isSelected() && en_duree.isSelected() && en_resume.isSelected() && en_origine.isSelected() && en_actors.isSelected());
            check_all.setToolTipText(Messages.getString("window.movies.labels.selectall"));
            check_all.addActionListener(new SelectAllEvent());

            // ajustements et lancement
            pack();
            // The width is fixed at 500 after pack, keeping the packed height.
            setSize(new Dimension(500, this.getHeight()));
            setResizable(true);
            setVisible(true);
            setLocation(MainGui.centerOnDesktop(this.getSize()));

            MainGui.desktop.add(this, JLayeredPane.POPUP_LAYER);
            // Selection can be vetoed; a veto is ignored and the window stays open but unselected.
            try {
                setSelected(true);
            } catch (java.beans.PropertyVetoException e) {}
        }

        // remplir les tables depuis les listes du film
        private void drawTable(JTable table, ArrayList<?> list) {
            // Every list element must be a JoinClass. Each row holds its id and value, and the id
            // column is collapsed to width 0 so delete handlers can read it while users see only
            // names. An empty list gives an empty table.
            String[] headers = {"id", "Nom"};
            Object[][] data = new Object[list.size()][];

            for (int i = 0; i < list.size(); i++) {
                JoinClass joined = (JoinClass) list.get(i);
                data[i] = new Object[] {joined.getId(), joined.getValeur()};
            }

            table.setModel(new MyTableModel(headers, data));
            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(0).setPreferredWidth(0);
            columnModel.getColumn(0).setMinWidth(0);
            columnModel.getColumn(0).setMaxWidth(0);
            // The header is removed, so the table shows only rows.
            table.setTableHeader(null);
            table.setDragEnabled(false);

            return;
        }

        /**
         * Fills a one-column table with names found on the site. It has no id column, so the add
         * handlers pass the shown name itself to the entity constructors.
         */
        private void drawRechTable(JTable table, ArrayList<String> list) {
            String[] headers = {"Nom"};
            Object[][] data = new Object[list.size()][];

            for (int i = 0; i < list.size(); i++) {
                data[i] = new Object[1];
                data[i][0] = list.get(i);
            }

            table.setModel(new MyTableModel(headers, data));
            table.setTableHeader(null);
            table.setDragEnabled(false);

            return;
        }

        /**
         * Sets the translated texts of the six field labels; the list tables have no labels of
         * their own here.
         */
        private void initLabels(FormPanel pane) {
            this.titre_label = pane.getLabel("titre_label");
            this.titre_label.setText(Messages.getString("window.movies.labels.title"));
            this.sous_titre_label = pane.getLabel("sous_titre_label");
            this.sous_titre_label.setText(Messages.getString("window.movies.labels.sub_title"));
            this.annee_label = pane.getLabel("annee_label");
            this.annee_label.setText(Messages.getString("window.movies.labels.year"));
            this.duree_label = pane.getLabel("duree_label");
            this.duree_label.setText(Messages.getString("window.movies.labels.length"));
            this.cd_label = pane.getLabel("cd_label");
            this.cd_label.setText(Messages.getString("window.movies.labels.cd"));
            this.resume_label = pane.getLabel("resume_label");
            this.resume_label.setText(Messages.getString("window.movies.labels.summary"));

            return;
        }

        /**
         * Copies each checked web value into the form. Scalar values only change the widgets.
         * Lists change the shared film and then redraw their table. The director, genre and actor
         * lists are cleared first, so they end up holding only entries built from the web names,
         * in the site's order.
         */
        private void recupWebValues() {

            // transfère les valeurs du web (si cases cochées) aux détails du film
            if (this.en_titre.isSelected()) {
                titre.setText(titre_rech.getText());
            }
            if (this.en_sous_titre.isSelected()) {
                sous_titre.setText(sous_titre_rech.getText());
            }
            if (this.en_annee.isSelected()) {
                // The year goes back through the text field, so the value copied is whatever
                // annee_rech shows.
                annee.setValue(new Integer(annee_rech.getText()));
            }
            if (this.en_realisateur.isSelected()) {
                // The film's directors are dropped before the web ones are added, and each unknown
                // name is saved first.
                film.supprimeRealisateurs();
                for (Iterator it = recup.getRealisateurs().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    Realisateur rea = new Realisateur(name);
                    if (rea.getId() == null) {
                        rea.enregistrer(true);
                    }
                    film.ajouteRealisateur(rea);
                }
                drawTable(realisateurs, film.getRealisateurs());
            }
            if (this.en_genre.isSelected()) {
                film.supprimeGenres();
                for (Iterator it = recup.getGenres().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    Genre ge = new Genre(name);
                    if (ge.getId() == null) {
                        ge.enregistrer(true);
                    }
                    film.ajouteGenre(ge);
                }
                drawTable(genres, film.getGenres());
            }
            if (this.en_duree.isSelected()) {
                duree.setValue(new Integer(duree_rech.getText()));
            }
            if (this.en_resume.isSelected()) {
                resume.setText(resume_rech.getText());
            }
            // Origins differ from the other lists: for an unknown name the user chooses between
            // creating it, linking it to an existing origin, or skipping it.
            if (this.en_origine.isSelected()) {
                //on met de coté les origines actuelles au cas où
                ArrayList<Origine> original = new ArrayList<Origine>();
                for (Iterator it = film.getOrigines().iterator(); it.hasNext();) {
                    Origine o = (Origine) it.next();
                    original.add(o);
                }

                film.supprimeOrigines();
                for (Iterator it = recup.getOrigines().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    Origine or = new Origine(name);
                    if (or.getId() == null) {
                        // demande si ajout aux relations ou création de l'origine
                        Object[] args = {or.getOrigine()};
                        Object[] options = {Messages.getString("window.web.buttons.save"), Messages.getString("window.web.buttons.relation"), Messages.getString("window.web.buttons.cancel")};
                        // The default button is the relation choice, options[1]. The three buttons
                        // map to answers 0, 1 and 2, and closing the dialog gives -1.
                        int n = JOptionPane.showOptionDialog(MainGui.desktop,
                            MessageFormat.format(Messages.getString("window.web.messages.weborigin"), args),
                            Messages.getString("window.web.messages.weborigin.title"),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);

                        // Answers 2 and -1 match no case, so that name is skipped and nothing is
                        // added for it.
                        switch (n) {
                            case 0: //création de l'origine
                                or.enregistrer(true);
                                film.ajouteOrigine(or);
                                break;
                            case 1: //création de la relation
                                // The existing origins returned by listing are offered, with the
                                // first one preselected.
                                Object[] values = or.listing().toArray();
                                String s = (String) JOptionPane.showInputDialog(
                                    MainGui.desktop,
                                    MessageFormat.format(Messages.getString("window.web.messages.weborigin.select"), args),
                                    Messages.getString("window.web.messages.weborigin.title"),
                                    JOptionPane.QUESTION_MESSAGE,
                                    null,
                                    values,
                                    values[0]);
                                System.err.println("origines : " + film.getOrigines().size() + " ; hasnext? " + it.hasNext());
                                // The chosen name goes to createRelation, and its result is
                                // attached to the film. If the choice is cancelled on the last web
                                // name and the film still has no origin, the saved originals are
                                // put back. Example: the site gives only one unknown name, the
                                // user picks the relation button and then cancels, so the film
                                // gets its previous origins back. Skipping with the Cancel button
                                // does not restore them.
                                if (s != null) {
                                    or = or.createRelation(s);
                                    film.ajouteOrigine(or);
                                } else if (!it.hasNext() && film.getOrigines().size() == 0) {
                                    // on recharge les anciennes origines
                                    System.err.println("raz origines");
                                    for (Iterator ito = original.iterator(); ito.hasNext();) {
                                        Origine o = (Origine) ito.next();
                                        film.ajouteOrigine(o);
                                    }
                                }
                                break;
                        }
                    } else {
                        film.ajouteOrigine(or);
                    }
                }
                drawTable(origines, film.getOrigines());
            }
            // Actors follow the director flow: clear, save unknown names, attach, redraw.
            if (this.en_actors.isSelected()) {
                film.supprimeActeurs();
                for (Iterator it = recup.getActeurs().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    Acteur ac = new Acteur(name);
                    if (ac.getId() == null) {
                        ac.enregistrer(true);
                    }
                    film.ajouteActeur(ac);
                }
                drawTable(acteurs, film.getActeurs());
            }

            return;
        }

        /**
         * Copies the master box state onto all nine field boxes; no value changes until Apply or
         * OK.
         */
        class SelectAllEvent implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                boolean select = check_all.isSelected();
                en_titre.setSelected(select);
                en_sous_titre.setSelected(select);
                en_annee.setSelected(select);
                en_realisateur.setSelected(select);
                en_genre.setSelected(select);
                en_duree.setSelected(select);
                en_resume.setSelected(select);
                en_origine.setSelected(select);
                en_actors.setSelected(select);
            }
        }

        // listener du bouton appliquer
        class ApplyEvent implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                // Copies the checked values without saving; the window stays open.
                recupWebValues();
            }
        }

        // listener du bouton ok
        class OkayEvent implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // The checked values are copied first, so the validation and the save see them.
                recupWebValues();

                // When verifEntrees fails nothing is saved and both windows stay open.
                if (verifEntrees()) {
                    queries();

                    // The search palette is closed once the film is saved.
                    liste.dispose();
                    // Looks for the main film list by the frame name "liste_films"; if none is
                    // open, nothing is refreshed. For the first match, the sort columns are stored
                    // before its query is rebuilt and run again, then it is brought to the front.
                    JInternalFrame frames[] = MainGui.desktop.getAllFrames();
                    for (int i = 0; i < frames.length; i++) {
                        if (frames[i].getName().equals("liste_films")) {
                            Films.Liste list = (Films.Liste) frames[i];
                            String qry = "";
                            try {
                                qry = list.constructQuery();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            list.storeSort = list.sorter.getSortingColumns();
                            list.displayQueryResults(qry);
                            list.toFront();
                            try {
                                list.setSelected(true);
                            } catch (java.beans.PropertyVetoException e3) {}
                            break;
                        }
                    }
                }
                return;
            }
        }

        // listener du bouton cancel
        class CancelEvent implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // Only this detail window closes; the result palette stays open for another pick.
                dispose();
            }
        }
    }

    /**
     * Title prompt used by the no-argument constructor.
     */
    private class NewWindow extends EscapeInternalFrame {
        private static final long serialVersionUID = 4948232372458782070L;
        JLabel label;
        JTextField textfield;

        NewWindow() {
            super();
            super.setName(NEW_WEB_SEARCH);
            super.setTitle(Messages.getString("window.movies.titles.newsearch"));

            FormPanel pane = new FormPanel("be/calroto/gui/descriptions/simple.jfrm");

            this.label = pane.getLabel("label");
            this.label.setText(Messages.getString("window.movies.labels.title"));
            this.textfield = pane.getTextField("textfield");

            this.add(pane);

            commons.createButtonBar(this, new OkayEvent());
            this.pack();
            this.setVisible(true);

            this.setLocation(MainGui.centerOnDesktop(this.getSize()));

            // Placed in the modal layer, above ordinary internal frames.
            MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
            try {
                setSelected(true);
            } catch (java.beans.PropertyVetoException e) {}
        }

        class OkayEvent implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // An empty title is ignored and the prompt stays open. Otherwise the prompt closes
                // and a new search starts in new-film mode on the default site.
                if (!textfield.getText().equals("")) {
                    dispose();
                    new RechercheWeb(textfield.getText());
                }
            }
        }
    }

    /**
     * Read-only table model over a fixed array. The array is never changed after construction, and
     * setValueAt ignores edits.
     */
    class MyTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -6563418675769600827L;
        private String[] columnNames;
        private Object[][] data;

        MyTableModel(String[] colNames, Object[][] rowsDatas) {
            this.columnNames = colNames;
            this.data = rowsDatas;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /**
         * The column class is the runtime class of the value in row 0 of that column.
         */
        public Class<?> getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public void setValueAt(Object value, int row, int col) {}
    }

    /**
     * Rendu de cellule affichant en tooltip la valeur de la colonne suivante
     */
    class ToolTipCellRenderer extends JLabel implements TableCellRenderer {
        private static final long serialVersionUID = -6619549428564518579L;
        Border unselectedBorder = null;
        Border selectedBorder = null;
        boolean isBordered = true;

        public ToolTipCellRenderer() {
            super();
            setOpaque(true);
        }

        /**
         * Colours follow the table and switch to its selection colours for a selected row.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            }

            setText(value.toString());
            // set the tooltip by retrieving the text from the table
            setToolTipText((String) table.getValueAt(rowIndex, vColIndex + 1));

            return this;
        }

        /**
         * Layout and property-change calls are no-ops, as DefaultTableCellRenderer also does,
         * because the renderer is only painted into a cell and never laid out as a live component.
         */
        public void validate() {}

        public void revalidate() {}

        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}

        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    }
}
