/*
 * Abstract base for fetching search results for a movie title from a web source, and then one
 * movie's details. The constructor runs the whole search: it puts the URL-encoded title in place
 * of [word], then either parses XML or downloads raw text. The XML branch counts dvd elements and
 * calls parseXmlResults. The text branch reads the result count from the regex's first group, then
 * calls parseResults and nextPages. loadNewMovie resets the detail fields before calling
 * loadMovie, and the getters expose what it filled.
 */
package be.calroto.films.plugins;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.MainGui;
import be.calroto.films.gui.Messages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public abstract class RecupWeb {
	protected String movieName;
	protected String searchUrl;
	protected String formattedUrl;
	protected String REGEX; // Search for the number of results
	protected Pattern pattern;
	protected Matcher matcher;
	protected Matcher matcher_second;
	/**
	 * Matches one HTML opening or closing tag, such as "<b>" or "</b>".
	 */
	protected static String rmMarks = "<[/]?[^>]+>";
	/**
	 * Index of the next row of listeReponses to fill; subclasses advance it while parsing.
	 */
	protected int current;
	protected int results; // Number of results
	/**
	 * One three-element row per result; when there are no results or an error occurs, it holds a
	 * single row with the message in column 1.
	 */
	protected Object[][] listeReponses;

	// Valeurs récupérées sur le site
	protected String titre = new String();
	protected String titreOriginal = new String();
	protected ArrayList<String> realisateurs = new ArrayList<String>(2);
	protected ArrayList<String> acteurs = new ArrayList<String>(5);
	protected ArrayList<String> origines = new ArrayList<String>(2);
	protected ArrayList<String> genres = new ArrayList<String>(3);
	protected int duree = 0;
	protected int anneeProduction = 0;
	protected int anneeSortie = 0;
	protected String synopsis = new String();
	
	protected boolean xml = false;
	
	/**
	 * Set only by the XML branch of the constructor, before parseXmlResults runs.
	 */
	protected Document document;
	protected Element racine;

	static Logger logger = Logger.getLogger(RecupWeb.class.getName());
	
	public RecupWeb(String title, String searchurl, String regex, boolean xml) {
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
		searchUrl = searchurl;
		movieName = title;
		this.xml = xml;
		
		// For example the title "Le Film" is encoded as "Le+Film" and replaces [word] in the
		// search URL.
		formattedUrl = searchUrl.replace("[word]", encodeUrl(movieName));
		logger.debug("Formatted URL : "+formattedUrl);
		if (xml) {
			SAXBuilder sxb = new SAXBuilder();
			// pas de chargement d'entités ni de DTD externes
			sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			try
			{
				URL url = new URL( formattedUrl );
				BufferedInputStream bis = new BufferedInputStream (url.openStream());
				InputStreamReader reader = new InputStreamReader (bis, "ISO-8859-1");
				document = sxb.build(reader);   
				racine = document.getRootElement();
				
				// count() yields a number, such as 3.0 for three dvd elements anywhere in the
				// document, which is read back through its text and truncated to an int.
				XPath countDvd = XPath.newInstance("count(//dvd)");
				List res = countDvd.selectNodes(racine);
				results = (Float.valueOf(res.get(0).toString())).intValue(); // Conversion Float --> Int
				if (results < 1) {
					Object[] args = {movieName};
					listeReponses = new Object[1][];
					listeReponses[0] = new Object[] {"", MessageFormat.format(Messages.getString("window.search.noresults"), args),""};
				}
				else {
					// Rows are allocated but left null; parseXmlResults must fill them in order,
					// starting at current.
					listeReponses = new Object[results][];
					parseXmlResults();
				}
		
			} catch (UnknownHostException e1) {
				// Only an unknown host also shows a dialog; parse and other I/O errors just set
				// the message row.
				listeReponses = new Object[1][];
				listeReponses[0] = new Object[] {"", Messages.getString("window.search.cantconnect"),""};
				JOptionPane.showMessageDialog(MainGui.desktop, MessagesCommons.getString("window.messages.unknownhost"),MessagesCommons.getString("window.messages.error"),JOptionPane.ERROR_MESSAGE);
			} catch (JDOMException | IOException e) {
				e.printStackTrace();
				listeReponses = new Object[1][];
				listeReponses[0] = new Object[] {"", Messages.getString("window.search.cantconnect"),""};
			}
		}
		else {
			// loadUrl signals errors through sentinel contents: "-2" for an unknown host or a failed
			// read and "-1" for a "no results" page.
			StringBuffer data = loadUrl(formattedUrl);
			
			if (data.toString().equals("-2")) {
				listeReponses = new Object[1][];
				listeReponses[0] = new Object[] {"", Messages.getString("window.search.cantconnect"),""};
			}
			else if (data.toString().equals("-1")) {
				Object[] args = {movieName};
				listeReponses = new Object[1][];
				listeReponses[0] = new Object[] {"", MessageFormat.format(Messages.getString("window.search.noresults"), args),""};
			}
			else {
				REGEX = regex;
				// DOTALL and CASE_INSENSITIVE let the count pattern span lines and ignore case.
				pattern = Pattern.compile(REGEX, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(data);
				// Every match overwrites results, so the last match's first group wins; with no
				// match results stays 0 and the array is empty.
				while(matcher.find()) {
					results = new Integer(matcher.group(1)); // premier groupe de la regex : le nombre de résultats
					logger.debug(results+" results found");
				}
				listeReponses = new Object[results][];
				// The first page is parsed before nextPages, which receives the same data.
				parseResults(data);
				nextPages(data);
			}
		}
	}

	protected abstract void nextPages(StringBuffer data);
	
	/**
	 * Form-encodes in ISO-8859-1, so spaces become "+"; every Java platform supports that charset,
	 * so the null fallback is not reached.
	 */
	protected String encodeUrl(String url) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(url, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	protected StringBuffer loadUrl(String toLoad) {
		logger.debug("Currently loading datas from "+toLoad);
		StringBuffer data = new StringBuffer();
		URL url = null;
		try {
			url = new URL(toLoad);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Each byte becomes one char, so the text reads as ISO-8859-1 whatever charset the page
		// uses.
		try (InputStream stream = url.openStream()) {
			int buffer;
			while ((buffer = stream.read()) != -1) {
				data.append((char)buffer);
			}
			
			// A page containing this phrase is reported as no results: the data is replaced with
			// "-1" and results is set to 0.
			if (data.toString().contains("Pas de r\u00e9sultats")) {
				logger.debug("No results found");
				results = 0;
				data = new StringBuffer("-1");
			}
		} catch (UnknownHostException e1) {
			logger.warn("Host unknown"+e1);
			JOptionPane.showMessageDialog(MainGui.desktop, MessagesCommons.getString("window.messages.unknownhost"),MessagesCommons.getString("window.messages.error"),JOptionPane.ERROR_MESSAGE);
			return new StringBuffer("-2");
		} catch (IOException e) {
			logger.error("IOException "+e);
			e.printStackTrace();
			return new StringBuffer("-2");
		}
		return data;
	}

	/**
	 * Does nothing by default; XML sources override it to fill listeReponses from racine.
	 */
	protected void parseXmlResults() {
		
	}
	
	protected abstract void parseResults(StringBuffer data);

	/**
	 * 
	 * @param url Adresse de la page à charger. Si xml est à vrai, il s'agit du numéro du produit
	 */
	protected void loadNewMovie(String url) {
		// Every detail field is reset to empty or 0 with fresh lists, so a new movie never mixes
		// with the previous one, and the busy state is shown around loadMovie.
		MainGui.attente(true);
		titre = ""; titreOriginal = "";
		realisateurs = new ArrayList<String>(2); acteurs = new ArrayList<String>(5);
		anneeSortie = 0; anneeProduction = 0; origines = new ArrayList<String>(2);genres = new ArrayList<String>(3);
		duree = 0; synopsis = "";

		loadMovie(url);
		MainGui.attente(false);
	}
	
	protected abstract void loadMovie(String value);

	protected abstract void loadActors(String url);	

	public Object[][] getListeReponses() {
		return listeReponses;
	}

	public int getResults() {
		return results;
	}

	public ArrayList<String> getActeurs() {
		// Returns the field itself, not a copy, so changes made by the caller reach this object;
		// the other list getters do the same.
		acteurs.trimToSize();
		return acteurs;
	}

	public int getAnneeProduction() {
		return anneeProduction;
	}

	public int getAnneeSortie() {
		return anneeSortie;
	}

	public int getDuree() {
		return duree;
	}

	public ArrayList<String> getGenres() {
		genres.trimToSize();
		return genres;
	}

	public ArrayList<String> getOrigines() {
		origines.trimToSize();
		return origines;
	}

	public ArrayList<String> getRealisateurs() {
		realisateurs.trimToSize();
		return realisateurs;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getTitre() {
		return titre;
	}

	public String getTitreOriginal() {
		return titreOriginal;
	}
}
