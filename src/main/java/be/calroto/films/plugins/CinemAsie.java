/*
 * Scrapes a third film site with regular expressions for the RecupWeb base class. Its search has
 * no further pages, so nextPages does nothing. parseResults stores the year, the titles and the
 * link of each listed row. loadMovie reads a film page by finding its "titrecol" column headers
 * and mining the cells that follow them. Directors and actors are pulled the same way, from linked
 * names and from plain cells, each cut at " - &#". loadMovie also prints the URL and the whole
 * page to standard output.
 */
package be.calroto.films.plugins;

import java.util.regex.Pattern;

public class CinemAsie extends RecupWeb {

	public CinemAsie(String title) {
		// Group 1 of the count pattern is whatever stands inside "tous les titres (...)".
		super(title, "http://www.cinemasie.com/fr/recherche.html?texte=[word]&tous=1", "tous les titres \\((.*?)\\)</td>", false);
	}

	@Override
	protected void nextPages(StringBuffer data) {
		/*
		 * CinemAsie n'a pas de pages suivantes
		 */
	}

	/* (non-Javadoc)
	 * @see be.calroto.films.plugins.RecupWeb#parseResults(java.lang.StringBuffer)
	 */
	@Override
	protected void parseResults(StringBuffer data) {
		// DOTALL lets a row span lines. Group 1 is the year, group 2 the link, group 3 the linked
		// title and group 4 the text of a later link in the row.
		REGEX = "<tr  class=\"ligneliste-c[0|1]\"><td class=\"indpic\">([0-9]{4})</td>*.*?<td><a href=\"(.*?)\" title=\"fiche du film\">(.*?)</a></td>*.*?<a href=\".*?\">(.*?)</a>*.*?</tr>";
		pattern = Pattern.compile(REGEX, Pattern.DOTALL);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			listeReponses[current] = new Object[3];
			String year = matcher.group(1);			
			String rec_url = matcher.group(2);
			String rec_fr_title = matcher.group(4).trim();
			String rec_en_title = matcher.group(3).trim();
			listeReponses[current][2] = year;
			// Slot 1 reads "group3 (group4)", for example "A (B)", while slot 2 holds the year.
			listeReponses[current][1] = rec_en_title+" ("+rec_fr_title+")";
			listeReponses[current][0] = rec_url;
			current++;
		}
	}

	/* (non-Javadoc)
	 * @see be.calroto.films.plugins.RecupWeb#loadMovie(java.lang.String)
	 */
	@Override
	public void loadMovie(String url) {
		StringBuffer data = loadUrl("http://www.cinemasie.com"+url);
		System.out.println("http://www.cinemasie.com"+url);
		String titre_fr = "", titre_eng = "";
		
		// Only this search uses DOTALL; the French-title search below has no flag, so its gap
		// cannot cross a line break.
		REGEX = "<div class=\"titrecol\">Titre Anglais</div>*.*?<td>(.*?)</td>";
		pattern = Pattern.compile(REGEX, Pattern.DOTALL);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			titre_eng = matcher.group(1).trim();
		}

		REGEX = "<div class=\"titrecol\">Titre Français</div>*.*?<td>(.*?)</td>";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			titre_fr = matcher.group(1).trim();
		}
		
		// A French title becomes titre and the English one becomes titreOriginal. Otherwise the
		// English title, which may be empty, becomes titre and titreOriginal is left as it was.
		if(!titre_fr.equals("")){
			titre = titre_fr;
			titreOriginal = titre_eng;
		} else {
			titre = titre_eng;
		}
		

		// The block runs from the "réalisateur" header to the next titrecol header whose text
		// starts with a lowercase letter.
		REGEX = "<div class=\"titrecol\">réalisateur</div>*.*?<div class=\"titrecol\">[a-z]{1}.*?</div>";
		pattern = Pattern.compile(REGEX, Pattern.DOTALL);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			REGEX = "<a href=\"/fiche/personne/.*?\"[^>]*>(.*?)</a>";
			pattern = Pattern.compile(REGEX);
			matcher_second = pattern.matcher(matcher.group(0));
			while (matcher_second.find()) {		
				// Only the text before the first " - &#" is kept, so "Nom - &#..." gives "Nom".
				String[] temp = matcher_second.group(1).split(" - &#");
				realisateurs.add(temp[0].trim());
			}
			// Case-insensitive, so any cell that starts with a letter is an unlinked name. A cell
			// that opens with a tag such as a link is skipped, so linked names are not added
			// twice.
			REGEX = "<td>([a-z]{1}.*?)</td>";
			pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
			matcher_second = pattern.matcher(matcher.group(0));
			while (matcher_second.find()) {		
				String[] temp = matcher_second.group(1).split(" - &#");
				realisateurs.add(temp[0].trim());
			}
		}
		
		REGEX = "<div class=\"titrecol\">interprète</div>*.*?<div class=\"titrecol\">[a-z]{1}.*?</div>";
		pattern = Pattern.compile(REGEX, Pattern.DOTALL);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			// The whole interprète block goes to loadActors, which runs the same two name searches
			// on it.
			loadActors(matcher.group(0));
		}
		
		
		REGEX = "<div class=\"titrecol\">Pays</div>*.*?</tr>";
		pattern = Pattern.compile(REGEX, Pattern.DOTALL);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			REGEX = "<a[^>]*>(.*?)</a>";
			pattern = Pattern.compile(REGEX);
			matcher_second = pattern.matcher(matcher.group(0));
			while (matcher_second.find()) {		
				origines.add(matcher_second.group(1));
			}
		}
		
		REGEX = "<div class=\"titrecol\">Genre</div>*.*?</tr>";
		pattern = Pattern.compile(REGEX, Pattern.DOTALL);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			REGEX = "<a[^>]*>(.*?)</a>";
			pattern = Pattern.compile(REGEX);
			matcher_second = pattern.matcher(matcher.group(0));
			while (matcher_second.find()) {		
				genres.add(matcher_second.group(1));
			}
		}
		
		REGEX = "<div class=\"titrecol\">Durée</div></td><td>([0-9])h([0-9]{1,2})</td>";
		pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			duree = (new Integer(matcher.group(1)).intValue()*60)+new Integer(matcher.group(2)).intValue();
		}
		// If duree is still 0 after the h-format search, a plain number of up to three digits is
		// read as minutes, so "95 min" gives 95.
		if(duree == 0){
			REGEX = "<div class=\"titrecol\">Durée</div></td><td>([0-9]{1,3}).*?</td>";
			pattern = Pattern.compile(REGEX);
			matcher = pattern.matcher(data);
			while (matcher.find()) {
				duree = new Integer(matcher.group(1));
			}
		}
		
		// The last "?annee=" year anywhere on the page becomes anneeProduction.
		REGEX = "\\?annee=([0-9]{4})";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			anneeProduction = new Integer(matcher.group(1));
		}

		REGEX = "last changed";
		boolean syn_exists = false;
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {
			syn_exists = true;
		}		

		// The text-body block is read only when "last changed" appears somewhere on the page.
		if(syn_exists){
			REGEX = "<div class=\"text-body\">(.*?)</div>";
			pattern = Pattern.compile(REGEX, Pattern.DOTALL);
			matcher = pattern.matcher(data);
			while (matcher.find()) {
				// The whole match, div tags included, goes through rmMarks and is trimmed.
				synopsis = matcher.group().replaceAll(rmMarks, "").trim();
			}
		}
		
		System.out.println(data);
	}

	/* (non-Javadoc)
	 * @see be.calroto.films.plugins.RecupWeb#loadActors(java.lang.String)
	 */
	@Override
	protected void loadActors(String data) {
		
		REGEX = "<a href=\"/fiche/personne/.*?\"[^>]*>(.*?)</a>";
		pattern = Pattern.compile(REGEX);
		matcher = pattern.matcher(data);
		while (matcher.find()) {		
			String[] temp = matcher.group(1).split(" - &#");
			// Each linked name is cut at " - &#" and trimmed, as for directors.
			acteurs.add(temp[0].trim());
		}		

		// Catches names that have no link; cells that open with a tag are skipped here.
		REGEX = "<td>([a-z]{1}.*?)</td>";
		pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		while (matcher.find()) {		
			String[] temp = matcher.group(1).split(" - &#");
			acteurs.add(temp[0].trim());
		}		
		
		acteurs.trimToSize();
	}
}
