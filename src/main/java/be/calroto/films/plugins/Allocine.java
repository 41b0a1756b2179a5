/*
 * Scrapes a film site with regular expressions and fills the result and film fields that RecupWeb
 * provides. The constructor gives the base class a search URL with a [word] placeholder and a
 * pattern whose group 1 captures the hit count. parseResults adds one three-slot row per hit to
 * listeReponses. nextPages follows "Films suivants" links one page after another. loadMovie reads
 * one film page and calls loadActors for each casting link it finds. All methods except loadActors
 * keep their matcher in the shared matcher field, and every method reassigns REGEX and pattern
 * before each search.
 */
package be.calroto.films.plugins;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Allocine extends RecupWeb {

  public Allocine(String title) {
    super(title, "http://www.allocine.fr/recherche/?motcle=[word]&rub=1", "<h3[^>]*><b>Films <h4>\\(([0-9]{1,4}) r\u00e9ponses?\\)</h4></b></h3>", false);
  }
  
  @Override
  protected void nextPages(StringBuffer data) {
    // Set only when a next link is followed, so the recursion below stops on a page that has none.
    boolean isNext = false;
    REGEX = "<a href=[^\\\"]*\\\"(/recherche.*?)\\\"[^>]*>Films suivants</a>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    // parseResults reassigns the shared matcher field, so after the first link the next find no
    // longer reads the page this loop started on. Later pages are reached through the recursive
    // call.
    while (matcher.find()) {
      StringBuffer page_url = new StringBuffer();
      page_url.append("http://www.allocine.fr");
      // The captured path holds the raw search word, which is swapped for encodeUrl(movieName)
      // before the URL is built.
      String formattedMatch = matcher.group(1).replace(movieName, encodeUrl(movieName));
      page_url.append(formattedMatch);     
      // data now refers to the page just loaded, and that page is the one the recursive call
      // searches for its own next link.
      data = loadUrl(page_url.toString());
      parseResults(data);
      isNext = true;
    }

    if (isNext) {
      nextPages(data);    // on récupère les pages suivantes
    }
  }


  @Override
  protected void parseResults(StringBuffer data) {
		/*
		 * recherche des différentes réponses. format de chaque ligne : <h4><a href="/film/...">titre</a></h4>(titre original)</td> 
		*/
    REGEX = "<h4><a href=[^\\\"]*\\\"(/film/fichefilm.*?)\\\"[^>]*>(.*?)</a></h4>(.*?)</td>";
    // DOTALL lets group 3 run across line breaks up to the cell's closing </td>, where the
    // original title and the extra details sit.
    pattern = Pattern.compile(REGEX, Pattern.DOTALL);
    matcher = pattern.matcher(data);
    // Each hit puts the URL in slot 0, the titles in slot 1 and the extras in slot 2, then
    // advances current. Inner searches use matcher_second, so this outer matcher keeps its place.
    while (matcher.find()) {
      listeReponses[current] = new Object[3];
      String rec_url = matcher.group(1);
      String rec_fr_title = matcher.group(2).replaceAll(rmMarks, "");
      REGEX = "<h5[^>]*><a[^>]*>&nbsp;(.*?)</a></h5>";
      pattern = Pattern.compile(REGEX);
      matcher_second = pattern.matcher(matcher.group(3));
      String rec_en_title = "";
      // Only the first h5 link is used; without one, slot 1 ends with a trailing space, as in
      // "Titre ".
      if (matcher_second.find()) {
        rec_en_title = matcher_second.group(1).replaceAll(rmMarks, "");
      }
      // The optional space or &nbsp; is group 1, so group 2 holds the text without that leading
      // space.
      REGEX = "<h4.*?>( |&nbsp;)?(.*?)</h4>";
      pattern = Pattern.compile(REGEX);
      matcher_second = pattern.matcher(matcher.group(3));
      StringBuffer rec_optionnals = new StringBuffer();      
      // Each extra is added with a leading space, so two items A and B give " A B".
      while (matcher_second.find()) {
        rec_optionnals.append(" "+matcher_second.group(2));
      }
      // Only h5 tags that carry a style attribute are counted as extras.
      REGEX = "<h5 style.*?>( |&nbsp;)?(.*?)</h5>";
      pattern = Pattern.compile(REGEX);
      matcher_second = pattern.matcher(matcher.group(3));
      while (matcher_second.find()) {
        rec_optionnals.append(" "+matcher_second.group(2));
      }
      listeReponses[current][2] = rec_optionnals.toString();
      listeReponses[current][1] = rec_fr_title+" "+rec_en_title;
      listeReponses[current][0] = rec_url;
      current++;

    }
  }
  

  @Override
  public void loadMovie(String url) {
    // Each search below keeps its last match, so a field found twice takes the later value. A
    // field that is not found keeps whatever it held before.
    StringBuffer data = loadUrl("http://www.allocine.fr"+url);
    
    REGEX = "<title>(.*?)</title>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      titre = matcher.group(1);
    }

    
    REGEX = "<h4>Titre original : (.*?)</h4>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      titreOriginal = matcher.group(1).replaceAll(rmMarks, "");
    }
    
    REGEX = "<h4>Réalisé par (.*?)</h4>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    // A "Réalisé par" header can hold several links, and every link text becomes one director.
    while (matcher.find()) {
      REGEX = "<a[^>]*>(.*?)</a>";
      pattern = Pattern.compile(REGEX);
      matcher_second = pattern.matcher(matcher.group(1));
      while (matcher_second.find()) {                  
        realisateurs.add(matcher_second.group(1));
      }
    }
    
    REGEX = "<a href=[^\\\"]*\\\"(/film/casting_gen_cfilm.*?)\\\"[^>]*>Plus...</a>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    // Each "Plus..." casting link makes loadActors load that page and add its names to acteurs.
    while (matcher.find()) {
      loadActors(matcher.group(1));
    }
    
    // The countries are captured between "Film " and the ".&nbsp;" that precedes the Genre header,
    // for example "français , belge" gives two entries.
    REGEX = "<h4>Film (.*?).&nbsp;</h4>.*?<h4>Genre";
    pattern = Pattern.compile(REGEX, Pattern.DOTALL);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      String[] origs = matcher.group(1).split("\\,");
      for (int z = 0; z < origs.length; z++) {
        origines.add(origs[z].trim());
      }
    }
    
    REGEX = "<h4>Genre : (.*?)</h4>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      REGEX = "<a[^>]*>(.*?)</a>";
      pattern = Pattern.compile(REGEX);
      matcher_second = pattern.matcher(matcher.group(1));
      while (matcher_second.find()) {
        genres.add(matcher_second.group(1));
      }
    }
    
    // Hours are one digit and the separator after h is any single character, so "Durée : 1h 45min"
    // gives 1*60+45 = 105 minutes.
    REGEX = "<h4>Durée : ([0-9])h.([0-9]{1,2}).*</h4>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      duree = (new Integer(matcher.group(1)).intValue() * 60) + new Integer(matcher.group(2)).intValue();
    }

    
    REGEX = "<h4>Année de production : ([0-9]{4})</h4>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      anneeProduction = new Integer(matcher.group(1));
    }
    
    // The lazy gap stops at the first four-digit run that is followed directly by a tag, so "Date
    // de sortie : <b>12 mars 2003</b>" gives 2003.
    REGEX = "<h4>Date de sortie : <[/]?[^>]+>.*?([0-9]{4})<[/]?[^>]+>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      anneeSortie = new Integer(matcher.group(1));
    }
    
		/*
		 * Extraction du synopsis : on isole la zone de data comprise entre <h3>Synopsis</h3>
		 * et <h3>Galerie Photos</h3> (ou <h3>Tags</h3>, à défaut la fin de la page), puis on
		 * n'y garde que le bloc justifié trouvé par le regex, dont on retire les balises.
		 */
    int debutSynopsis = 0, finSynopsis = 0;
    REGEX = "<h3[^>]*><b>Synopsis</b></h3>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      // end() is kept, so the zone starts right after the last Synopsis header; debutSynopsis
      // stays 0 when there is none.
      debutSynopsis = matcher.end();
    }
    REGEX = "<h3[^>]*><b>Galerie Photos</b></h3>";
    pattern = Pattern.compile(REGEX);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      finSynopsis = matcher.start();
    }
    
    if (finSynopsis == 0) {  //s'il n'y a pas de photos
      REGEX = "<h3[^>]*><b>Tags</b></h3>";
      pattern = Pattern.compile(REGEX);
      matcher = pattern.matcher(data);
      while (matcher.find()) {
        finSynopsis = matcher.start();
      }
    }
    
    // The \1 backreference makes the closing tag match the wrapping element's name, as in <td
    // ...>...</td>.
    REGEX = "<([a-z][a-z0-9]*)[^>]*><div align=\"justify\"><h4>(.*?)</h4></div></\\1>";
    pattern = Pattern.compile(REGEX, Pattern.DOTALL);
    matcher = pattern.matcher(data);
    while (matcher.find()) {
      // When neither end header is found, finSynopsis stays 0 and the zone runs to the end of
      // the page.
      if (matcher.start() > debutSynopsis && (matcher.end() < finSynopsis || finSynopsis == 0)) {
        // Tags matched by the first pattern become newlines before rmMarks is applied, and the
        // last block that qualifies wins.
        synopsis = matcher.group(2).replaceAll("<br?[^>][/]?[^>]+>", "\n").replaceAll(rmMarks, "");
      }
    }
       
  }
  
  @Override
  protected void loadActors(String url) {
      StringBuffer data = loadUrl("http://www.allocine.fr"+url);     
    
      // Actors come only from the slice between the "Acteur(s)" header and the next section
      // header.
      int debut = 0, end = 0;
      // The header reads "Acteur(s)" literally, so its parentheses are escaped.
      REGEX = "<td[^>]*><h4[^>]*><b>Acteur\\(s\\)</b></h4><hr /></td>";
      pattern = Pattern.compile(REGEX);
      // A matcher of its own: loadMovie is still walking the casting links with the field.
      Matcher matcher = pattern.matcher(data);
      while (matcher.find()) {
        debut = matcher.end();
      }
    
      REGEX = "<td[^>]*><h4[^>]*><b>.*?</b></h4><hr /></td>";
      pattern = Pattern.compile(REGEX);
      matcher = pattern.matcher(data);
      while (matcher.find()) {
        // The break keeps the first header that ends after debut, and that header closes the actor
        // slice.
        if (matcher.end() > debut) {
          logger.debug("Next element is: "+matcher.group(0));
          end = matcher.end();
          break;
        }
      }
    
      logger.debug("Start: "+debut+", End: "+end);
    
      REGEX = "<h5><a href=[^\\\"]*\\\"(/personne/fichepersonne.*?)\\\"[^>]*>(.*?)</a>.*?</h5>";
      pattern = Pattern.compile(REGEX);
      matcher = pattern.matcher(data);
      while (matcher.find()) {
        // A link counts only if it starts strictly inside the slice. When no header follows the
        // actor header, end stays 0 and no name is added.
        if (matcher.start() > debut && matcher.start() < end)
        acteurs.add(matcher.group(2));
      }
          
    acteurs.trimToSize();
  }
}
