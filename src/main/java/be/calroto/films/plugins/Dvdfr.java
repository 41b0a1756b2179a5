/*
 * Queries a DVD web API by title and turns its XML into rows for a result list, then fetches one
 * record by id to fill the movie details held by RecupWeb. The inherited constructor performs the
 * search, sets racine and sizes listeReponses to the number of dvd elements before calling
 * parseXmlResults. That method writes one [id, title, details] row per entry. loadMovie, reached
 * through loadNewMovie after the fields are reset, reads either of two record layouts, chosen by
 * the root's generator attribute.
 */
package be.calroto.films.plugins;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.MainGui;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class Dvdfr extends RecupWeb {
	public Dvdfr(String title) {
		// A null regex with xml set to true sends the base constructor down its XML branch, which
		// never reads the regex.
		super(title, "http://www.dvdfr.com/api/search.php?title=[word]", null, true);
	}

	/**
	 * Left empty because only the non-XML branch of the base constructor calls nextPages and
	 * parseResults.
	 */
	@Override
	protected void nextPages(StringBuffer data) {}

	@Override
	protected void parseXmlResults() {
		// Each child of the root is taken as one entry and written at index current, which starts
		// at 0 on a new instance and moves on only once a row is complete.
		List dvds = racine.getChildren();
		Iterator i = dvds.iterator();
		while(i.hasNext()) {
			try {
				Element courant = (Element) i.next();
				listeReponses[current] = new Object[3];
				String rec_title_fr = courant.getChild("titres").getChildText("fr");
				String rec_title_en = courant.getChild("titres").getChildText("vo");
				String rec_alter_fr = courant.getChild("titres").getChildText("alternatif");
				String rec_alter_en = courant.getChild("titres").getChildText("alternatif_vo");
				String rec_edition = courant.getChildText("edition");
				// A missing edition element counts as an empty one.
				if (rec_edition == null) {
					rec_edition = "";
				}
				// For example an edition of "Collector" gives " - Édition Collector", while a
				// blank one stays empty.
				if (!rec_edition.trim().equals("")) {
					rec_edition = " - Édition " + rec_edition;
				}
				// Directors are the stars typed 'Réalisateur', joined after a prefix: two names A
				// and B give " - Réalisateur(s) : A, B", and none gives an empty string.
				XPath real = XPath.newInstance("stars/star[@type='Réalisateur']");
				ArrayList reals = (ArrayList) real.selectNodes(courant);
				StringBuffer rec_reals = new StringBuffer();
				if (reals.size()>0) {
					rec_reals.append(" - Réalisateur(s) : ");
				}
				for (int z=0; z<reals.size(); z++) {
					if (z != 0) {
						rec_reals.append(", ");
					}
					Element el = (Element) reals.get(z);
					rec_reals.append(el.getText());
				}

				listeReponses[current][2] = rec_alter_fr + " " + rec_alter_en + rec_edition + rec_reals;
				// For example fr "Le Film" and vo "The Film" show as "Le Film (The Film)"; column
				// 0 keeps the id that loadMovie later takes as its value.
				listeReponses[current][1] = rec_title_fr+" ("+rec_title_en+")";
				listeReponses[current][0] = courant.getChild("id").getText();
				current++;
			} catch (JDOMException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void parseResults(StringBuffer data) {}

	@Override
	protected void loadMovie(String value) {
		// Layout 6 is the default; only a generator attribute containing "1.3" selects the older
		// layout 3.
		int gVersion = 6;
		String movieUrl = "http://www.dvdfr.com/api/dvd.php?id=[value]";
		formattedUrl = movieUrl.replace("[value]", encodeUrl(value));
		SAXBuilder sxb = new SAXBuilder();
		// pas de chargement d'entités ni de DTD externes
		sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			URL url = new URL(formattedUrl);
			BufferedInputStream bis = new BufferedInputStream (url.openStream());
			InputStreamReader reader = new InputStreamReader (bis, "ISO-8859-1");
			Document doc = sxb.build(reader);
			Element racine = doc.getRootElement();
			String generator = racine.getAttributeValue("generator");
			if (generator.contains("1.3")) {
				gVersion = 3;
			}

			switch (gVersion) {
			// Older layout: titles are direct children, directors come from their own list and
			// every star counts as an actor.
			case 3:
				titre = racine.getChildText("titres_fr");
				titreOriginal = racine.getChildText("titres_vo");
				XPath real = XPath.newInstance("realisateurs/realisateur");
				ArrayList reals = (ArrayList) real.selectNodes(racine);

				for (int z=0; z<reals.size(); z++) {

					Element el = (Element) reals.get(z);
					realisateurs.add(el.getText());
				}

				XPath act = XPath.newInstance("stars/star");
				ArrayList acts = (ArrayList) act.selectNodes(racine);

				for (int z=0; z<acts.size(); z++) {

					Element el = (Element) acts.get(z);
					acteurs.add(el.getText());
				}
				break;
			// Newer layout: titles sit under titres, and the stars list is split into directors
			// and actors by its type attribute.
			case 6:
				titre = racine.getChild("titres").getChildText("fr");
				titreOriginal = racine.getChild("titres").getChildText("vo");
				XPath real2 = XPath.newInstance("stars/star[@type='Réalisateur']");
				ArrayList reals2 = (ArrayList) real2.selectNodes(racine);

				for (int z=0; z<reals2.size(); z++) {

					Element el = (Element) reals2.get(z);
					realisateurs.add(el.getText());
				}

				XPath act2 = XPath.newInstance("stars/star[@type='Acteur']");
				ArrayList acts2 = (ArrayList) act2.selectNodes(racine);

				for (int z=0; z<acts2.size(); z++) {

					Element el = (Element) acts2.get(z);
					acteurs.add(el.getText());
				}
				// Keeps the first four characters of sortie, for example "2004-05-12" gives 2004.
				// An empty or missing sortie leaves the release year at 0.
				String rec_sortie = racine.getChildText("sortie");
				if (rec_sortie != null && rec_sortie.matches("[0-9]{4}.*")) {
					anneeSortie = new Integer(rec_sortie.substring(0, 4));
				}
				break;
			default:
				break;
			}

			// Countries and categories are read the same way in both layouts and appended to lists
			// that loadNewMovie has just emptied.
			XPath orig = XPath.newInstance("listePays/pays");
			ArrayList origs = (ArrayList) orig.selectNodes(racine);

			for (int z=0; z<origs.size(); z++) {
				Element el = (Element) origs.get(z);
				origines.add(el.getText());
			}

			XPath gen = XPath.newInstance("categories/categorie");
			ArrayList gens = (ArrayList) gen.selectNodes(racine);

			for (int z=0; z<gens.size(); z++) {
				Element el = (Element) gens.get(z);
				genres.add(el.getText());
			}

			// A blank duree leaves the running time at the 0 set by loadNewMovie.
			String rec_duree = racine.getChildText("duree");
			if (!rec_duree.trim().equals("")) {
				duree =  new Integer(rec_duree);
			}
			// An empty, missing or non-numeric annee leaves the production year at 0.
			String rec_annee = racine.getChildText("annee");
			if (rec_annee != null && rec_annee.trim().matches("[0-9]{4}")) {
				anneeProduction = new Integer(rec_annee.trim());
			}
			synopsis = racine.getChildText("synopsis");
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (UnknownHostException e1) {
			// An unknown host replaces the result rows with a single error row and shows a dialog;
			// the detail fields keep the values loadNewMovie reset.
			listeReponses = new Object[1][];
			listeReponses[0] = new Object[] {"", "Erreur de connexion au site web", ""};
			JOptionPane.showMessageDialog(MainGui.desktop, MessagesCommons.getString("window.messages.unknownhost"),MessagesCommons.getString("window.messages.error"),JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadActors(String url) {}
}
