/*
 * Builds the internal windows for browsing, adding, editing and deleting the films of a
 * collection. Liste shows a searchable, sortable table filled through the shared
 * ResultSetTableModelFactory, and its context menu and double-click open DetailWindow or delete a
 * row. DetailWindow loads the outer film into form fields, shows its cover images and hands the
 * film to the director, genre, origin, actor and web-search windows. Its OK button runs
 * verifEntrees and then queries, which saves the film and refreshes the list when it is open. The
 * outer fields film, mode, liste and the form widgets are shared by both windows, so a window must
 * be built before the save methods read them.
 */
package be.calroto.films.gui;

import be.calroto.commons.GuiCommons;
import be.calroto.commons.MessagesCommons;
import be.calroto.commons.db.ResultSetTableModelFactory;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.TableSorter;
import be.calroto.films.Film;
import be.calroto.films.Genre;
import be.calroto.films.plugins.RechercheWeb;
import be.calroto.gui.FilmzMain;
import be.calroto.gui.Menus;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;
import com.toedter.calendar.JYearChooser;
import com.toedter.components.JSpinField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

/**
 * Holds the state shared by the list and detail windows: the film being edited, the edit mode and
 * the widgets read back at save time.
 */
public class Films {

	/**
	 * Film shown and saved by the current DetailWindow; nouveauFilm and modifieFilm replace it,
	 * and the Liste constructor also assigns a fresh one before reading its maximum number.
	 */
	protected Film film;

	protected GuiCommons commons = new GuiCommons(Messages.getBundle());

	public static final String LIST_NAME = "liste_films";

	public static final String NEW_NAME = "nouveau_film";

	/**
	 * Either 'n' for a new film or 'm' for an existing one; it picks the window title and name,
	 * the save call and the messages shown.
	 */
	protected char mode;

	// Fenetres
	private Liste liste;

	/**
	 * Latest detail window; queries disposes it after a successful save, so a failed save leaves
	 * it open for corrections.
	 */
	protected DetailWindow details;

	// Composants de recherche
	private JTextField titreSearch;

	private JSpinField numeroSearch;

	private JComboBox genresSearch;

	// Autres composants
	protected JTable table;

	/**
	 * Builds table models from SQL text; it is set by the Liste constructor and used on each
	 * refresh of the list.
	 */
	protected ResultSetTableModelFactory factory;

	/**
	 * These form widgets are filled in DetailWindow.fenetreChamps and read by verifEntrees and
	 * queries, so they are null until a detail window has been built.
	 */
	protected JTextField titre;

	protected JTextField sous_titre;

	protected JYearChooser annee;

	protected JSpinField duree;

	protected JSpinField cd;

	protected JTextArea resume;

	protected JButton sel_realisateur;

	protected JButton sel_genre;

	protected JButton sel_origine;

	/**
	 * Set by the DetailWindow constructor; when false no form is built, and queries skips
	 * refreshing the list.
	 */
	private boolean local;

	private JScrollPane scroll_pane;

	/**
	 * Fenetre listant les films de la base de donnees.
	 */
	public void getList() {
		// Keeping this reference lets supprimeFilm and queries refresh the same list window after
		// a change.
		liste = new Liste();
	}

	/**
	 * Fenetre creant un nouveau film a ajouter.
	 */
	public void nouveauFilm() {
		// The empty Film has no id, so the child windows opened from the form use keys ending in
		// "new", such as "liste_genres_new".
		this.film = new Film();
		this.mode = 'n';
		// Built in local mode, so the form is shown and a successful save refreshes the list.
		details = new DetailWindow(true);
	}

	/**
	 * Fenetre permettant de modifier un film existant.
	 * 
	 * @param id
	 *            Identifiant du film a modifier
	 */
	public void modifieFilm(Integer id) {
		// Loads the stored film so the form opens with its current values; the window is named
		// "film_" plus the id, which the list checks before opening a second one.
		this.film = new Film(id);
		this.mode = 'm';
		details = new DetailWindow(true);
	}

	/**
	 * Supprimer un film.
	 * 
	 * @param id
	 *            identifiant du film a supprimer
	 */
	public void supprimeFilm(Integer id) {
		// The film is loaded first so its title can appear in the confirmation and result
		// messages; it is not this.film, which an open edit window saves.
		Film film = new Film(id);
		Object[] args = { film.getTitre() };
		int result = 0;
		// The deletion runs only on a Yes answer; No or closing the dialog leaves the database and
		// the list unchanged.
		int response = JOptionPane.showConfirmDialog(MainGui.desktop,
				MessageFormat.format(Messages
						.getString("window.movies.messages.deleted.confirm"),
						args), Messages
						.getString("window.movies.messages.deleted.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.YES_OPTION) {
			// delete returns a row count, and any count above zero is reported as success, while
			// zero or less shows the "not deleted" error.
			result = film.delete(id);
			String strMessage = new String(), titreMessage = new String();
			int typeMessage = 0;
			if (result > 0) {
				strMessage = MessageFormat.format(Messages
						.getString("window.movies.messages.deleted"), args);
				titreMessage = Messages
						.getString("window.movies.messages.deleted.title");
				typeMessage = JOptionPane.INFORMATION_MESSAGE;
			} else {
				strMessage = MessageFormat.format(Messages
						.getString("window.movies.messages.notdeleted"), args);
				titreMessage = MessagesCommons
						.getString("window.messages.error");
				typeMessage = JOptionPane.ERROR_MESSAGE;
			}
			JOptionPane.showMessageDialog(MainGui.desktop, strMessage,
					titreMessage, typeMessage);
			try {
				// The list is refreshed only when verifUnicite reports the list name as not
				// unique, the reverse of the check made before opening a window under a name.
				if (!(MainGui.verifUnicite(Films.LIST_NAME, null))) {
					// The current sort columns are saved before rebuilding, so displayQueryResults
					// reapplies the same order to the new model.
					this.liste.storeSort = this.liste.sorter
							.getSortingColumns();
					this.liste.displayQueryResults(this.liste.constructQuery());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Verifier les entrees.
	 * 
	 * @return <code>true</code> si les entrees sont ok, <code>false</code>
	 *         sinon
	 */
	protected boolean verifEntrees() {
		// Checks every required field so all missing ones appear in one dialog, for example an
		// empty title and no genre give both messages.
		boolean valid = true;
		StringBuffer sb = new StringBuffer();
		sb.append(MessagesCommons.getString("window.messages.required"));
		if (titre.getText().trim().equals("")) {
			sb.append(Messages.getString("window.movies.required.title"));
			// Focus goes only to the first missing field, because valid is still true just until
			// the first failure.
			if (valid) {
				titre.requestFocus();
			}
			valid = false;
		}
		// Directors, genres and origins are not form fields; they are the lists kept on the film
		// by their selection windows, so an empty list counts as missing.
		if (this.film.getRealisateurs().size() == 0) {
			sb.append(Messages.getString("window.movies.required.director"));
			if (valid) {
				sel_realisateur.requestFocus();
			}
			valid = false;
		}
		if (this.film.getGenres().size() == 0) {
			sb.append(Messages.getString("window.movies.required.type"));
			if (valid) {
				sel_genre.requestFocus();
			}
			valid = false;
		}
		if (this.film.getOrigines().size() == 0) {
			sb.append(Messages.getString("window.movies.required.origin"));
			if (valid) {
				sel_origine.requestFocus();
			}
			valid = false;
		}
		// The dialog starts with the shared "required" heading and then one line per missing
		// field.
		if (!valid) {
			JOptionPane.showMessageDialog(MainGui.desktop, sb.toString(),
					MessagesCommons.getString("window.messages.error"),
					JOptionPane.ERROR_MESSAGE);
		}
		return valid;
	}

	/**
	 * M&eacute;thode d'interaction avec la base de donn&eacute;es
	 */
	protected void queries() {
		// Mode decides both the save call and the message title; any mode other than 'n' or 'm'
		// leaves the title empty and saves as an update.
		boolean nouveau = false;
		String messageTitre = new String();
		int boite = 0;
		String message = new String();
		// Every form value is copied into the film before saving, so the film always holds the
		// form's content at the moment OK is pressed.
		this.film.setTitre(titre.getText());
		this.film.setSous_titre(sous_titre.getText());
		this.film.setAnnee(new Integer(annee.getValue()));
		this.film.setResume(resume.getText());
		this.film.setDuree(new Integer(duree.getValue()));
		this.film.setCd(new Integer(cd.getValue()));
		if (this.mode == 'n') {
			messageTitre = Messages
					.getString("window.movies.messages.added.title");
			nouveau = true;
		} else if (this.mode == 'm') {
			messageTitre = Messages
					.getString("window.movies.messages.modified.title");
			nouveau = false;
		}
		// The flag sent here chooses between inserting a new film and updating an existing one.
		this.film.enregistrer(nouveau);
		Object[] args = { this.film.getTitre() };
		// Success is judged by the affected row count reported by the film after enregistrer, not
		// by an exception.
		if (this.film.getAffectedRows() > 0) {
			boite = JOptionPane.INFORMATION_MESSAGE;
			if (this.mode == 'n') {
				message = MessageFormat.format(Messages
						.getString("window.movies.messages.added"), args);
			} else if (this.mode == 'm') {
				message = MessageFormat.format(Messages
						.getString("window.movies.messages.modified"), args);
			}
			// The form closes only on success; on failure it stays open with the user's entries.
			this.details.dispose();
			try {
				// The refresh reuses the list's current search fields and saved sort, so the saved
				// film appears under the same filters and order.
				if (this.local) {
					if (!(MainGui.verifUnicite(Films.LIST_NAME, null))) {
						String qry = this.liste.constructQuery();
						this.liste.storeSort = this.liste.sorter
								.getSortingColumns();
						this.liste.displayQueryResults(qry);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			boite = JOptionPane.WARNING_MESSAGE;
			// An empty SQL message is replaced by the shared "no error" text so the parentheses
			// added below are never empty.
			if (this.film.getSqlMessage().equals("")) {
				this.film.setSqlMessage(MessagesCommons
						.getString("window.messages.noerror"));
			}
			if (this.mode == 'n') {
				message = MessageFormat.format(Messages
						.getString("window.movies.messages.notadded"), args);
			} else if (this.mode == 'm') {
				message = MessageFormat.format(Messages
						.getString("window.movies.messages.notmodified"), args);
			}
			// The database message goes on its own line under the localized failure text, for
			// example "not added" followed by the message in parentheses.
			message += "\n(" + this.film.getSqlMessage() + ")";
		}
		JOptionPane.showMessageDialog(MainGui.desktop, message, messageTitre,
				boite);
	}

	/**
	 * Fenetre de modification/ajout d'un film
	 */
	public class DetailWindow extends EscapeInternalFrame {

		/**
		 * UID automatique
		 */
		private static final long serialVersionUID = -3516085133189643664L;

		// Boutons
		private JButton acteurs;

		private JButton cover;

		private JButton back;

		private JButton forward;

		private JButton web;

		// Labels
		private JLabel titre_label;

		private JLabel sous_titre_label;

		private JLabel annee_label;

		private JLabel realisateur_label;

		private JLabel genre_label;

		private JLabel duree_label;

		private JLabel cd_label;

		private JLabel resume_label;

		private JLabel origine_label;

		private JLabel cover_label;

		private JLabel detail_cover;

		private JLabel genres;

		private JLabel realisateurs;

		private JLabel origines;

		// Jaquettes
		private int coverCount;

		private int currentCover;

		private File[] children;

		private String directory = FilmzMain.prefs.getCovers_path();

		/**
		 * La fenetre
		 * 
		 * @param loc
		 */
		protected DetailWindow(boolean loc) {
			// The flag is stored on the outer Films object, so it affects the later save and
			// refresh, not just this window.
			Films.this.local = loc;
			if (Films.this.local) {
				// A new film gets the fixed name NEW_NAME, and an existing one gets "film_" plus
				// its id, such as "film_42"; the list checks these names before opening a window.
				if (Films.this.mode == 'n') {
					super.setTitle(Messages
							.getString("window.movies.titles.new"));
					super.setName(Films.NEW_NAME);
				} else {
					Object[] args = { Films.this.film.getTitre() };
					String titre = MessageFormat
							.format(Messages
									.getString("window.movies.titles.modif"),
									args);
					super.setTitle(titre);
					super.setName("film_" + Films.this.film.getId());
				}
				// The form is built and shown only in local mode; otherwise the frame is created
				// empty and never shown.
				fenetreChamps();
			}
		}

		/**
		 * Fenetre proprement dite.
		 */
		void fenetreChamps() {
			// Loads the form layout description, then looks up each widget by its name in that
			// layout, so a renamed widget there leads to a null lookup here.
			FormPanel pane = new FormPanel(
					"be/calroto/gui/descriptions/film.jfrm");
			initLabels(pane);
			Films.this.titre = pane.getTextField("titre");
			Films.this.titre.setText(Films.this.film.getTitre());
			// The web search needs a title; with one, this window is disposed and the search
			// window opens with the current text, and in 'm' mode it also receives the film.
			web = (JButton) pane.getButton("web_btn");
			web.setToolTipText(Messages
					.getString("window.movies.buttons.websearch"));
			web.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (Films.this.titre.getText().trim().equals("")) {
						JOptionPane
								.showMessageDialog(
										MainGui.desktop,
										Messages
												.getString("window.movies.messages.title_required"),
										MessagesCommons
												.getString("window.messages.error"),
										JOptionPane.ERROR_MESSAGE);
					} else {
						// The form closes without saving, so unsaved changes made in it are not
						// kept.
						dispose();
						if (Films.this.mode == 'n') {
							new RechercheWeb(Films.this.titre.getText());
						} else if (Films.this.mode == 'm') {
							new RechercheWeb(Films.this.titre.getText(),
									Films.this.film);
						}
					}
				}
			});
			Films.this.sous_titre = pane.getTextField("sous_titre");
			Films.this.sous_titre.setText(Films.this.film.getSous_titre());
			Films.this.annee = (JYearChooser) pane.getComponentByName("annee");
			// A range of 0 to 9999 lets any stored year be shown without the chooser clamping it.
			Films.this.annee.setStartYear(0);
			Films.this.annee.setEndYear(9999);
			Films.this.annee.setPreferredSize(new Dimension(60, 20));
			Films.this.annee.setHorizontalAlignment(SwingConstants.RIGHT);
			Films.this.annee.setValue(Films.this.film.getAnnee());
			realisateurs = pane.getLabel("realisateur");
			StringBuffer g = new StringBuffer();
			// Directors are shown as one comma-separated line, for example "A, B", and the same
			// pattern is used below for genres and origins.
			for (int i = 0; i < Films.this.film.getRealisateurs().size(); i++) {
				if (i > 0) {
					g.append(", ");
				}
				g.append(Films.this.film.getRealisateurs().get(i)
						.getRealisateur());
			}
			realisateurs.setText(g.toString());
			Films.this.sel_realisateur = (JButton) pane
					.getButton("sel_realisateur");
			Films.this.sel_realisateur.setToolTipText(Messages
					.getString("window.movies.buttons.directors"));
			Films.this.sel_realisateur.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each child window key includes the film id, or "new" when it has none, so
					// one selection window can be open per film.
					if (MainGui
							.verifUnicite("liste_realisateurs_"
									+ (Films.this.film.getId() == null ? "new"
											: Films.this.film.getId()), null)) {
						// The film, the mode and the label are passed on, so the choices made
						// there are kept on the same Film object that verifEntrees and queries
						// read.
						new RealisateursFilms(Films.this.film, Films.this.mode,
								realisateurs);
					}
				}
			});
			genres = pane.getLabel("genre");
			g = new StringBuffer();
			for (int i = 0; i < Films.this.film.getGenres().size(); i++) {
				if (i > 0) {
					g.append(", ");
				}
				g.append(Films.this.film.getGenres().get(i)
						.getGenre());
			}
			genres.setText(g.toString());
			Films.this.sel_genre = (JButton) pane.getButton("sel_genre");
			Films.this.sel_genre.setToolTipText(Messages
					.getString("window.movies.buttons.types"));
			Films.this.sel_genre.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (MainGui.verifUnicite(
							"liste_genres_"
									+ (Films.this.film.getId() == null ? "new"
											: Films.this.film.getId()), null)) {
						new GenresFilms(Films.this.film, Films.this.mode,
								genres);
					}
				}
			});
			Films.this.duree = (JSpinField) pane.getComponentByName("duree");
			Films.this.duree.setPreferredSize(new Dimension(60, 20));
			Films.this.duree.setValue(Films.this.film.getDuree());
			Films.this.cd = (JSpinField) pane.getComponentByName("cd");
			Films.this.cd.setPreferredSize(new Dimension(60, 20));
			Films.this.cd.setValue(Films.this.film.getCd());
			acteurs = (JButton) pane.getButton("acteurs");
			acteurs.setText(Messages.getString("window.movies.buttons.actors"));
			acteurs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Actors are not shown on this form, so the actor window gets null instead of
					// a label to update.
					if ((MainGui
							.verifUnicite("liste_acteurs_"
									+ (Films.this.film.getId() == null ? "new"
											: Films.this.film.getId()), null)) != false) {
						new ActeursFilms(Films.this.film, Films.this.mode,
								null);
					}
				}
			});
			Films.this.resume = (JTextArea) pane.getComponentByName("resume");
			Films.this.resume.setText(Films.this.film.getResume());
			origines = pane.getLabel("origine");
			g = new StringBuffer();
			for (int i = 0; i < Films.this.film.getOrigines().size(); i++) {
				if (i > 0) {
					g.append(", ");
				}
				g.append(Films.this.film.getOrigines().get(i)
						.getOrigine());
			}
			origines.setText(g.toString());
			Films.this.sel_origine = (JButton) pane.getButton("sel_origine");
			Films.this.sel_origine.setToolTipText(Messages
					.getString("window.movies.buttons.origins"));
			Films.this.sel_origine.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (MainGui
							.verifUnicite("liste_origines_"
									+ (Films.this.film.getId() == null ? "new"
											: Films.this.film.getId()), null)) {
						new OriginesFilms(Films.this.film, Films.this.mode,
								origines);
					}
				}
			});
			cover = (JButton) pane.getButton("modifier_jacquette");
			cover.setToolTipText(Messages
					.getString("window.movies.buttons.cover"));
			cover_label = pane.getLabel("jacquette");
			cover_label.setMinimumSize(new Dimension(300, 300));
			cover_label.setPreferredSize(new Dimension(300, 300));
			// Covers are looked up only for stored films, because a new film has no id to build
			// the file-name prefix from.
			if (Films.this.mode != 'n') {
				ComponentListener listener = new ComponentAdapter() {
					public void componentResized(ComponentEvent evt) {
						// Resizing rescales the cover currently shown, so the image follows the
						// label's width.
						if (children.length > 0) {
							coverImage(new ImageIcon(directory
									+ "/"
									+ children[currentCover].getName()));
						}
					}
				};
				cover_label.addComponentListener(listener);
				File dir = new File(directory);
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Cover files are named with the film id followed by "_-", so id 4 matches
						// "4_-a.jpg" but not "42_-a.jpg".
						return name.startsWith(Films.this.film.getId()
								.toString()
								+ "_-");
					}
				};
				// listFiles returns null when the directory cannot be listed, which is how a
				// missing cover directory is detected.
				children = dir.listFiles(filter);
				// Vérifie si le répertoire existe tout d'abord
				if (children == null) {
					Object[] args = { directory };
					int response = JOptionPane
							.showConfirmDialog(
									MainGui.desktop,
									MessageFormat
											.format(
													MessagesCommons
															.getString("window.messages.missing_dir"),
													args),
									MessagesCommons
											.getString("window.messages.error"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
					if (response == JOptionPane.YES_OPTION) {
						// Even when the directory is created, the film has no covers yet, so the
						// list is set to empty below in both cases.
						boolean success = (new File(directory)).mkdirs();
						if (!success) {
							JOptionPane
									.showMessageDialog(
											MainGui.desktop,
											MessageFormat
													.format(
															MessagesCommons
																	.getString("window.messages.make_dir_failed"),
															args),
											MessagesCommons
													.getString("window.messages.error"),
											JOptionPane.ERROR_MESSAGE);
						}
					}
					// Aucune jaquette disponible
					children = new File[0];
				} else {
					// The first matching file is shown at once; with no match the label keeps no
					// icon.
					if (children.length > 0) {
						coverImage(new ImageIcon(directory + "/"
								+ children[0].getName()));
					}
				}
				// The count and index drive the wrap-around of the back and forward buttons and
				// the "n/count" label.
				coverCount = children.length;
				currentCover = 0;
			}
			back = (JButton) pane.getButton("back");
			back.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (children.length > 0) {
						// Going back from the first cover wraps to the last, so with 3 covers
						// index 0 becomes 2 and the label reads "3/3".
						currentCover--;
						if (currentCover < 0) {
							currentCover = coverCount - 1;
						}
						coverImage(new ImageIcon(directory + "/"
								+ children[currentCover].getName()));
						detail_cover.setText((currentCover + 1) + "/"
								+ coverCount);
					}
				}
			});
			// Mode is tested first because children is never assigned for a new film, so reading
			// its length is avoided in that case.
			if (Films.this.mode == 'n') {
				back.setEnabled(false);
			} else if (children.length == 0) {
				back.setEnabled(false);
			}
			forward = (JButton) pane.getButton("forward");
			forward.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (children.length > 0) {
						currentCover++;
						// Going past the last cover wraps to the first, so with 3 covers index 2
						// becomes 0 and the label reads "1/3".
						if (currentCover > coverCount - 1) {
							currentCover = 0;
						}
						coverImage(new ImageIcon(directory + "/"
								+ children[currentCover].getName()));
						detail_cover.setText((currentCover + 1) + "/"
								+ coverCount);
					}
				}
			});
			if (Films.this.mode == 'n') {
				forward.setEnabled(false);
			} else if (children.length == 0) {
				forward.setEnabled(false);
			}
			detail_cover = pane.getLabel("detail_cover");
			// The counter is shown as the 1-based position, for example "1/3" for the first of
			// three covers, and left empty when there is nothing to browse.
			if (Films.this.mode == 'n') {
				detail_cover.setText("");
			} else if (children.length == 0) {
				detail_cover.setText("");
			} else {
				detail_cover.setText((currentCover + 1) + "/" + coverCount);
			}
			this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
			this.setClosable(true);
			this.setMaximizable(true);
			this
					.setIconifiable(true);
			add(pane);
			// The shared button bar gets OkayEvent, so saving always goes through the input check
			// first.
			Films.this.commons.createButtonBar(this, new OkayEvent());
			pack();
			setVisible(true);
			// Centering uses the size computed by pack, so it must follow pack.
			setLocation(MainGui.centerOnDesktop(getSize()));
			// Adding on the modal layer keeps this form above the list window on the desktop.
			MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
			try {
				setSelected(true);
			} catch (PropertyVetoException ignored) {
			}
		}

		/**
		 * Boutons d'action
		 */
		class OkayEvent implements ActionListener {

			public void actionPerformed(ActionEvent e) {
				if (Films.this.verifEntrees()) {
					Films.this.queries();
				}
			}

		}

		/**
		 * Scales a cover to fit a square of the label width, at least 300 pixels, along its longer
		 * side without enlarging it. A 600x400 image in a 250-wide label gives a 300 limit, scale
		 * 0.5 and 300x200; an 800-high, 400-wide image gives scale 0.375 and 150x300; a 200x150
		 * image gives 1.5, capped to 1, so it stays 200x150.
		 */
		private void coverImage(ImageIcon origin) {
			int maxDim;
			Image inImage = origin.getImage();
			maxDim = ((cover_label.getWidth() > 300) ? cover_label.getWidth()
					: 300);
			// The height-based scale is the default and is replaced by the width-based one only
			// for landscape images, so the longer side sets the limit.
			double scale = (double) maxDim / (double) inImage.getHeight(null);
			if (inImage.getWidth(null) > inImage.getHeight(null)) {
				scale = (double) maxDim / (double) inImage.getWidth(null);
			}
			if (scale > 1.0) {
				scale = 1.0;
			}
			int scaledW = (int) (scale * inImage.getWidth(null));
			int scaledH = (int) (scale * inImage.getHeight(null));
			Image img = inImage.getScaledInstance(scaledW, scaledH,
					Image.SCALE_SMOOTH);
			cover_label.setIcon(new ImageIcon(img));
		}

		/**
		 * Sets the localized text of each field label in the detail form.
		 */
		private void initLabels(FormPanel pane) {
			titre_label = pane.getLabel("titre_label");
			titre_label.setText(Messages
					.getString("window.movies.labels.title"));
			sous_titre_label = pane.getLabel("sous_titre_label");
			sous_titre_label.setText(Messages
					.getString("window.movies.labels.sub_title"));
			annee_label = pane.getLabel("annee_label");
			annee_label
					.setText(Messages.getString("window.movies.labels.year"));
			realisateur_label = pane.getLabel("realisateur_label");
			realisateur_label.setText(Messages
					.getString("window.movies.labels.director"));
			genre_label = pane.getLabel("genre_label");
			genre_label.setText(Messages
					.getString("window.movies.labels.type"));
			duree_label = pane.getLabel("duree_label");
			duree_label.setText(Messages
					.getString("window.movies.labels.length"));
			cd_label = pane.getLabel("cd_label");
			cd_label.setText(Messages.getString("window.movies.labels.cd"));
			resume_label = pane.getLabel("resume_label");
			resume_label.setText(Messages
					.getString("window.movies.labels.summary"));
			origine_label = pane.getLabel("origine_label");
			origine_label.setText(Messages
					.getString("window.movies.labels.origin"));
		}
	}

	/**
	 * Fenetre affichant la liste des films de la collection.
	 */
	public class Liste extends EscapeInternalFrame {

		/**
		 * UID
		 */
		private static final long serialVersionUID = 5635082151587360418L;

		// Panneau relatif
		private Integer id_selected;

		private JPopupMenu popup;

		// Fenetre
		private TitledSeparator chercher_label;

		private JButton search;

		private JButton reinit;

		private JToggleButton specials_button;

		// Composants propres a la liste
		private JLabel title_label;

		private JLabel numero_label;

		private JLabel genre_label;

		// Tri persistent
		public List<Object> storeSort = null;

		// Pour effectuer un tri
		public TableSorter sorter;

		/**
		 * La liste des films.
		 */
		public Liste() {
			// The list window is named LIST_NAME, which the save and delete code checks before
			// refreshing it; its saved sort starts as null, so the first load uses the query's own
			// order.
			this(new ResultSetTableModelFactory(FilmzMain.db));
			// Les composants doivent etre pret :
			setLocation(MainGui.centerOnDesktop(getSize()));
			setVisible(true);
			MainGui.desktop.add(this);
		}

		/**
		 * La liste des films, avec indications de position.
		 * 
		 * @param position
		 *            indications de position (x,y)
		 */
		public Liste(Point position) {
			// With a null position the window is centered using the 550x450 size set by the base
			// constructor.
			this(new ResultSetTableModelFactory(FilmzMain.db));
			if (position == null) {
				position = MainGui.centerOnDesktop(getSize());
			}
			setLocation(position);
			setVisible(true);
			MainGui.desktop.add(this);
		}

		/**
		 * Builds the list without showing it; the other constructors place it and add it to the
		 * desktop afterwards.
		 */
		public Liste(ResultSetTableModelFactory f) {
			setIconifiable(false);
			setClosable(true);
			setResizable(true);
			setMaximizable(true);
			setName(LIST_NAME);
			setSize(550, 450);
			// The film must exist before initWindow, which reads its maximum number to bound the
			// number search.
			film = new Film();
			initWindow();
			factory = f;
			// Enter in the search fields presses the search button, which initWindow must have
			// created before this line.
			getRootPane().setDefaultButton(search);
			table.getTableHeader().setReorderingAllowed(false);
			// Both handlers read the film id from column 0 of the clicked row, through the sorter,
			// so the id follows the displayed order.
			table.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int nModifier = e.getModifiers();
					// Affichage menu contextuel
					if ((nModifier & InputEvent.BUTTON3_MASK) != 0) {
						// Right click stores the id, selects that row so popup actions that read
						// the selection use it, and then shows the menu.
						id_selected = new Integer(table.getValueAt(table
								.rowAtPoint(e.getPoint()), 0).toString());
						table.changeSelection(table.rowAtPoint(e.getPoint()),
								0, false, false);
						popup.show((Component) e.getSource(), e.getX(), e
								.getY());
					}
					// Double-clic
					if (e.getClickCount() == 2) {
						// A double click opens the edit window only when verifUnicite allows a new
						// window named "film_" plus the id.
						id_selected = new Integer(table.getValueAt(table
								.rowAtPoint(e.getPoint()), 0).toString());
						if ((MainGui.verifUnicite("film_" + id_selected, null)) != false) {
							modifieFilm(id_selected);
						}
					}
				}
			});
			// The first load uses the unfiltered list query; the popup is built afterwards, as it
			// is only needed on a click.
			displayQueryResults(Film.LIST_QUERY);
			// Order and filter entries sit in submenus, while new, edit, web and delete are direct
			// entries; each command string is handled in popupActions.
			popup = new JPopupMenu();
			JMenu menuTri = new JMenu(Messages
					.getString("window.table_popup.order"));
			popupEntries(popup, menuTri, Messages
					.getString("window.table_popup.order.number"),
					"orderOrdre", null);
			popupEntries(popup, menuTri, Messages
					.getString("window.table_popup.order.title"),
					"orderTitle", null);
			popupEntries(popup, menuTri, Messages
					.getString("window.table_popup.order.type"),
					"orderGenre", null);
			JMenu menuFiltre = new JMenu(Messages
					.getString("window.table_popup.filter"));
			popupEntries(popup, menuFiltre, Messages
					.getString("window.table_popup.order.type"),
					"filterGenre", null);
			popupEntries(popup, Messages
					.getString("window.table_popup.new"), "new",
					Menus.NEW_IMAGE);
			popupEntries(popup, Messages
					.getString("window.table_popup.modif"), "detailled",
					Menus.FILMZ_ICON);
			popup.addSeparator();
			popupEntries(popup, Messages
					.getString("window.table_popup.web"), "web",
					Menus.SEARCH_IMAGE);
			popup.addSeparator();
			popupEntries(popup, Messages
					.getString("window.table_popup.del"), "del",
					Menus.DELETE_IMAGE);
			table.add(popup);
		}

		/**
		 * Parametres principaux
		 */
		protected void initWindow() {
			// Loads the list layout description and binds its search widgets, buttons, table and
			// scroll pane by name.
			FormPanel pane = new FormPanel(
					"be/calroto/gui/descriptions/films_list.jfrm");
			getContentPane().add(pane);
			chercher_label = (TitledSeparator) pane
					.getComponentByName("title_label");
			chercher_label.setText(Messages.getString("window.search.title"));
			title_label = pane.getLabel("titre_label");
			title_label.setText(Messages
					.getString("window.movies.labels.title"));
			numero_label = pane.getLabel("numero_label");
			numero_label.setText(Messages
					.getString("window.movies.labels.number"));
			genre_label = pane.getLabel("genre_label");
			genre_label.setText(Messages
					.getString("window.movies.labels.type"));
			titreSearch = pane.getTextField("titre");
			numeroSearch = (JSpinField) pane.getComponentByName("numero");
			// Zero means no number filter, as constructQuery adds the condition only for values
			// above zero.
			numeroSearch.setMinimum(0);
			numeroSearch.setMaximum(film.getMax());
			genresSearch = pane.getComboBox("genre");
			// The combo's first entry is treated as no genre filter, since constructQuery ignores
			// index 0 and reset selects it.
			commons.buildCombo(genresSearch, new Genre().listing());
			search = (JButton) pane.getButton("search_button");
			search.setText(Messages.getString("window.search.button"));
			search.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The current sort is saved before the new results are loaded, so a search
						// keeps the column order chosen by the user.
						storeSort = sorter.getSortingColumns();
						displayQueryResults(constructQuery());
						upScrollPane();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			reinit = (JButton) pane.getButton("reinit_button");
			reinit.setText(Messages.getString("window.search.reinit"));
			reinit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					numeroSearch.setValue(0);
					genresSearch.setSelectedIndex(0);
					titreSearch.setText("");
					// Clearing the saved sort makes the reset list come back in the query's own
					// order.
					storeSort = null;
					displayQueryResults(Film.LIST_QUERY);
					upScrollPane();
				}
			});
			specials_button = (JToggleButton) pane
					.getButton("specials_button");
			// Reloads the base list query without the search fields and keeps any saved sort.
			specials_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					displayQueryResults(Film.LIST_QUERY);
				}
			});
			// The button is shown only when FilmzMain reports parental control as active.
			specials_button.setVisible(FilmzMain.isParentalActive());
			table = pane.getTable("liste");
			scroll_pane = (JScrollPane) pane.getComponentByName("list_scroll");
		}

		/**
		 * Scrolls back to the top so new results start at their first row.
		 */
		private void upScrollPane() {
			scroll_pane.getVerticalScrollBar().setValue(
					scroll_pane.getVerticalScrollBar().getMinimum());
		}

		/**
		 * Double les apostrophes d'une valeur inseree dans la requete.
		 * 
		 * @param value
		 *            la valeur
		 * @return la valeur echappee
		 */
		private String escapeSql(String value) {
			// Each single quote is doubled so the value stays inside the quoted SQL literal, for
			// example "l'x" becomes "l''x".
			return value.replace("'", "''");
		}

		/**
		 * Construction de la requête de liste.
		 * 
		 * @return la requête
		 * @throws Exception
		 *             exception SQL
		 */
		public String constructQuery() throws Exception {
			// Tracks whether a WHERE has been written, so each later condition is joined with AND
			// instead of a second WHERE.
			boolean search = false;
			StringBuffer sb = new StringBuffer(Film.BASE_LIST_QUERY);
			// Matches the text anywhere in the title or subtitle. With title "l'x", number 5 and a
			// chosen genre the result is the base query followed by WHERE (titre LIKE '%l''x%' OR
			// sous_titre LIKE '%l''x%') AND the film key = 5 AND genre='...', then the grouping
			// and ordering.
			if (!titreSearch.getText().trim().equals("")) { // recherche par titre
				search = true;
				sb.append(" WHERE (titre LIKE '%" + escapeSql(titreSearch.getText())
						+ "%' OR sous_titre LIKE '%" + escapeSql(titreSearch.getText())
						+ "%')");
			}
			// The number is an int from the spin field, so it is appended without quotes.
			if (numeroSearch.getValue() > 0) {
				if (search) {
					sb.append(" AND ");
				} else {
					sb.append(" WHERE ");
				}
				search = true;
				sb.append(Film.TABLE + "." + Film.PK + "="
						+ numeroSearch.getValue());
			}
			// The selected genre is escaped the same way as the title text before being quoted.
			if (genresSearch.getSelectedIndex() > 0) {
				if (search) {
					sb.append(" AND ");
				} else {
					sb.append(" WHERE ");
				}
				search = true;
				sb.append("genre='"
						+ escapeSql(String.valueOf(genresSearch.getSelectedItem()))
						+ "'");
			}
			// Grouping comes after all conditions and before the ordering by title, then genre.
			sb.append(Film.GROUP_BY);
			sb.append(" ORDER BY titre, genre ASC");
			return sb.toString();
		}

		/**
		 * Afficher les résultats de la requête
		 * 
		 * @param q
		 *            <code>String</code> requête
		 */
		public void displayQueryResults(final String q) {
			// The number search follows the films saved or deleted since the list opened.
			numeroSearch.setMaximum(film.getMax());
			// The maximum is reread on each refresh; the status text stays until the queued work
			// below clears it.
			MainGui.statusBar.setText("Contacting database...");
			// The query and model swap are queued on the event thread, so this method returns
			// before the table changes.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						table.setModel(factory.getResultSetTableModel(q));
						// A new sorter wraps each new model; the saved sort columns are applied
						// before it becomes the table's model, so the first display is already
						// sorted.
						sorter = new TableSorter(table.getModel());
						if (storeSort != null) {
							sorter.setSortingColumns(storeSort);
						}
						// The header is linked to the new sorter so clicks on column headers sort
						// this model.
						table.setModel(sorter);
						sorter.setTableHeader(table.getTableHeader());
						table
								.getTableHeader()
								.setToolTipText(
										MessagesCommons
												.getString("window.messages.tri"));
						TableColumnModel columnModel = table.getColumnModel();
						// Columns 0, 3 and 4 get fixed widths of 40, 120 and 20 pixels, so the
						// remaining width goes to the other columns.
						columnModel.getColumn(0).setPreferredWidth(40);
						columnModel.getColumn(0).setMinWidth(40);
						columnModel.getColumn(0).setMaxWidth(40);
						columnModel.getColumn(3).setPreferredWidth(120);
						columnModel.getColumn(3).setMinWidth(120);
						columnModel.getColumn(3).setMaxWidth(120);
						columnModel.getColumn(4).setPreferredWidth(20);
						columnModel.getColumn(4).setMinWidth(20);
						columnModel.getColumn(4).setMaxWidth(20);
						// The title shows the collection name and the row count of this result, so
						// it changes with each search.
						Object[] titleArgs = { FilmzMain.collection.getNom(),
								table.getRowCount() };
						setTitle(MessageFormat
								.format(Messages
										.getString("window.movies.titles.list"),
										titleArgs));
						// This result is not used; the call runs after each reload.
						MainGui.verifUnicite(Films.LIST_NAME, null);
						MainGui.statusBar.setText("");
					} catch (SQLException ex) {
						MainGui.statusBar
								.setText("Error contacting database !");
						// The dialog shows the exception class and message on two lines, and the
						// table keeps its last model.
						JOptionPane.showMessageDialog(Liste.this, new String[] {
								ex.getClass().getName() + ": ",
								ex.getMessage() });
						MainGui.statusBar.setText("");
					}
				}
			});
		}

		/**
		 * Ajout d'un film
		 */
		public void ajoute() {
			// Opens the new-film form through the outer class, which sets mode 'n' and a fresh
			// film.
			nouveauFilm();
		}

		// ================================================
		// Méthodes concernants le menu contextuel
		// ------------------------------------------------
		/**
		 * Les actions du menu contextuel
		 * 
		 * @param event
		 *            <code>ActionEvent</code> l'action
		 */
		protected void popupActions(ActionEvent event) {
			// The command strings match those given to popupEntries in the constructor; the
			// row-based commands use the id stored by the last right click.
			String command = event.getActionCommand();
			if (command.equals("new")) {
				if ((MainGui.verifUnicite(NEW_NAME, null)) != false) {
					nouveauFilm();
				}
			} else if (command.equals("del")) {
				// Deletion asks for confirmation itself and then refreshes this list.
				supprimeFilm(id_selected);
			} else if (command.equals("detailled")) {
				if ((MainGui.verifUnicite("film_" + id_selected, null)) != false) {
					modifieFilm(id_selected);
				}
			} else if (command.equals("web")) {
				if ((MainGui.verifUnicite("web_film_" + id_selected, null)) != false) {
					// The selected film is loaded for the web search; the outer film, which an open
					// edit window saves, stays.
					Film film = new Film(id_selected);
					// The web search starts from the stored title of the selected film.
					new RechercheWeb(film.getTitre(), film);
				}
			} else if (command.equals("orderOrdre")) {
				// Colonnes de la liste : 0 numéro, 1 titre, 3 genre ; le tri remplace le tri actuel
				sorter.setSortingColumns(new ArrayList<Object>());
				// Clearing the sort columns first makes the chosen column the only sort key
				// instead of adding it to the current ones.
				sorter.setSortingStatus(0, TableSorter.ASCENDING);
			} else if (command.equals("orderTitle")) {
				sorter.setSortingColumns(new ArrayList<Object>());
				sorter.setSortingStatus(1, TableSorter.ASCENDING);
			} else if (command.equals("orderGenre")) {
				sorter.setSortingColumns(new ArrayList<Object>());
				sorter.setSortingStatus(3, TableSorter.ASCENDING);
			} else if (command.equals("filterGenre")) {
				// Le genre de la ligne cliquée est choisi dans la recherche, puis la recherche est
				// lancée comme par son bouton
				String genre = String.valueOf(table.getValueAt(table.getSelectedRow(), 3));
				// The genre comes from column 3 of the row selected by the right click, as
				// displayed through the sorter.
				genresSearch.setSelectedItem(genre);
				// Un genre ajouté après l'ouverture de la liste n'est pas encore dans la liste
				// déroulante
				if (!genre.equals(genresSearch.getSelectedItem())) {
					// The missing genre is added to the end of the combo and then selected, so
					// constructQuery sees an index above 0.
					genresSearch.addItem(genre);
					genresSearch.setSelectedItem(genre);
				}
				// doClick runs the search button's listener, which saves the current sort and
				// rebuilds the query with this genre.
				search.doClick(0);
			}
		}
	}
}
