/*
 * Scrapes a second film site with regular expressions for the RecupWeb base class. The constructor
 * gives a search URL with a [word] placeholder and a pattern that captures up to three digits
 * after "Résultat". parseResults stores one row per hit, and nextPages follows bracketed ">"
 * links. loadMovie reads each single field from the film page and passes the text of the actor
 * line, not a URL, to loadActors.
 */
package be.calroto.films.plugins;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search plugin for the Cinefil site.
 */
public class Cinefil extends RecupWeb {

	public Cinefil(String title) {
		super(title, "http://www.cinefil.com/cinefil2005/CFM_Recherches/films.cfm?lachaine2=[word]", "<nobr><font[^>]*+><b>&nbsp;Résultat&nbsp;([0-9]{1,3}).*?</nobr>", false);
	}
	
	@Override
	protected void nextPages(StringBuffer data) {
		boolean isNext = false;
		// Matches a bracketed link whose only text is ">".
		REGEX = "\\[<a[^>]*+>></a>";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			System.out.println(matcher.groupCount()+matcher.group());
			System.out.println("new page found, parsing...");
			// The href is cut from the whole match, from six characters after "href=\"" (the
			// length of that marker) up to the last double quote.
			data = loadUrl("http://www.cinefil.com"+matcher.group().substring(matcher.group().indexOf("href=\"")+6, matcher.group().lastIndexOf("\"")));
			// parseResults reassigns the matcher field, so later pages come from the recursive
			// call on the page just loaded.
			parseResults(data);
			isNext = true;
		}

		if(isNext) nextPages(data);	// on récupère les pages suivantes	
	}
	
	@Override
	protected void parseResults(StringBuffer data) {
		/*
		 * recherche des différentes réponses.
		 */
		System.err.println("film : "+movieName+", résultats : "+results+", url="+formattedUrl);
		// The year may be the literal "xxxx", and group 2 leaves out the leading "../", giving a
		// path such as "fichefilm.cfm?ref=123".
		REGEX = "<tr><td[^>]*+><font[^>]*+>\\[([0-9]{4}|xxxx)\\].*?<a.*?href='../(fichefilm.cfm\\?ref=[0-9]{1,5})[^>]*+>(.*?)</a>&nbsp;(.*?)</td></tr>";
		pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			listeReponses[current] = new Object[3];
			listeReponses[current][2] = "";
			// Slot 1 joins the title, the second text and the year, for example "Titre (Autre) -
			// 1999"; slot 2 stays empty.
			listeReponses[current][1] = matcher.group(3).replaceAll(rmMarks, "")+" ("+matcher.group(4).replaceAll(rmMarks, "")+") - "+matcher.group(1);
			listeReponses[current][0] = matcher.group(2);
			current++;
		}
	}
	
	@Override
	public void loadMovie(String url) {
		StringBuffer data = loadUrl("http://www.cinefil.com/cinefil2005/"+url);
		REGEX = "<title>(.*?)</title>";
		pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			titre = matcher.group(1);
		}
		
		// Without DOTALL, group 1 runs only to the end of the line.
		REGEX = "Titre original :(.*)";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			titreOriginal = matcher.group(1).replaceAll(rmMarks, "").trim();
		}
		
		// Each "Un" or "Une" phrase that ends in a linked name adds one genre and one director, so
		// "Un drame de <a>X</a>" adds "drame" and "X".
		REGEX = "Une?(.*?)(?:de |d')<a[^>]*+>(.*?)</a>";
		pattern = Pattern.compile(REGEX);
    	matcher = pattern.matcher(data);
		while (matcher.find()) {
			genres.add(matcher.group(1).trim());
			realisateurs.add(matcher.group(2).replaceAll(rmMarks, ""));
		}
		
		// The rest of the line after "avec" is passed to loadActors as text.
		REGEX = "avec.*";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			loadActors(matcher.group());
		}

		REGEX = "<img src='(.*?)'[^>]+>&nbsp;(.*?)&nbsp;";
		pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			origines.add(matcher.group(2).replaceAll(rmMarks, "").trim());
		}

		REGEX = "([0-9])h.([0-9]{1,2})";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			// The last match wins, so "2h 05" gives 2*60+5 = 125.
			duree = (new Integer(matcher.group(1)).intValue()*60)+new Integer(matcher.group(2)).intValue();
		}
		
		REGEX = "-&nbsp;([0-9]{4})&nbsp;";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			anneeProduction = new Integer(matcher.group(1));
		}

		REGEX = "Sortie en salle le.*?([0-9]{4})";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			anneeSortie = new Integer(matcher.group(1));
		}
		
		// The text group cannot cross a line break, and it is stored without rmMarks being
		// applied.
		REGEX = "<font class=smallnoir><BR><font class=noir>[\\s]*<font class=noir12>(.*?)<BR>[\\s]*<BR CLEAR=\"all\">";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			synopsis = matcher.group(1);
		}		
	}
	
	@Override
	protected void loadActors(String data) {
		REGEX = "<a[^>]*+>(.*?)</a>";
		pattern = Pattern.compile(REGEX);
		// A matcher of its own: loadMovie is still walking the "avec" lines with the field.
		Matcher matcher = pattern.matcher(data);
		while (matcher.find()) {
			// Each link text in the line, cleaned and trimmed, is one actor.
			acteurs.add(matcher.group(1).replaceAll(rmMarks, "").trim());
		}
		acteurs.trimToSize();
	}
}
