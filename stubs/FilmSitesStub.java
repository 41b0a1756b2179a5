/*
 * FilmSitesStub: a stand-in for the four film sites of the web search (Allociné, Cinéfil,
 * CinemAsie, DVDFR), used by the tests and for trying the web search. It is NOT the real sites:
 * every page is generated from a small data file (stubs/films.txt).
 *
 * It answers as an HTTP proxy. Start it, then start the program with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>: the plugins of be.calroto.films.plugins
 * keep their http://www... addresses and get from here pages in the shapes their regular
 * expressions and XPath read, in ISO-8859-1 as RecupWeb and Dvdfr decode them.
 *
 *   java stubs/FilmSitesStub.java <port> [datafile]     (Java 17, JDK only; default stubs/films.txt)
 *
 * A search returns the films one of whose titles (French, original, English) contains the
 * searched word, case-insensitive, the word URL-decoded as ISO-8859-1; with none, the HTML sites
 * give a "Pas de résultats" page and DVDFR an empty list. Addresses served:
 *   www.allocine.fr    /recherche/?motcle=W&rub=1[&page=N]   /film/fichefilm_gen_cfilm=ID.html
 *                      /film/casting_gen_cfilm=ID.html[?page=N]
 *   www.cinefil.com    /cinefil2005/CFM_Recherches/films.cfm?lachaine2=W[&page=N]
 *                      /cinefil2005/fichefilm.cfm?ref=ID
 *   www.cinemasie.com  /fr/recherche.html?texte=W&tous=1     /fr/fiche/oeuvre/ID/
 *   www.dvdfr.com      /api/search.php?title=W                /api/dvd.php?id=ID
 * Anything else: 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class FilmSitesStub {
	static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
	/** Results per page on Allociné and Cinéfil: small, so that the few films still span several pages. */
	static final int PAGE = 2;
	/** Actors per Allociné casting page: a film of more actors has several casting pages, each linked from the film page. */
	static final int CASTING = 3;
	static final String[] MOIS = {"janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août", "septembre", "octobre", "novembre", "décembre"};
	static final String FIN = "</body>\n</html>\n";

	static List<Map<String, String>> films = new ArrayList<>();
	/** Country -> Allociné adjective ("France" -> "français"). */
	static Map<String, String> nationalites = new HashMap<>();
	/** Every director and actor; the position gives the Allociné person id. */
	static List<String> personnes = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/FilmSitesStub.java <port> [datafile]");
			System.exit(2);
		}
		lire(Path.of(args.length > 1 ? args[1] : "stubs/films.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", FilmSitesStub::repondre);
		server.start();
		System.out.println("FilmSitesStub: " + films.size() + " films, proxy on 127.0.0.1:" + args[0]);
	}

	/** Reads the data file: "nationalite: pays = adjectif" lines, then "key: value" blocks separated by blank lines. */
	static void lire(Path fichier) throws IOException {
		Map<String, String> film = null;
		for (String ligne : Files.readAllLines(fichier, StandardCharsets.UTF_8)) {
			if (ligne.startsWith("#")) continue;
			if (ligne.isBlank()) {
				film = null;
				continue;
			}
			int i = ligne.indexOf(':');
			String cle = ligne.substring(0, i).trim(), valeur = ligne.substring(i + 1).trim();
			if (cle.equals("nationalite")) {
				String[] p = valeur.split("=");
				nationalites.put(p[0].trim(), p[1].trim());
			} else {
				if (film == null) {
					film = new HashMap<>();
					films.add(film);
				}
				film.put(cle, valeur);
			}
		}
		for (Map<String, String> f : films) {
			List<String> noms = liste(f, "realisateurs");
			noms.addAll(liste(f, "acteurs"));
			for (String nom : noms) {
				if (!personnes.contains(nom)) personnes.add(nom);
			}
		}
	}

	static String v(Map<String, String> f, String cle) {
		return f.getOrDefault(cle, "");
	}

	static List<String> liste(Map<String, String> f, String cle) {
		List<String> l = new ArrayList<>();
		for (String s : v(f, cle).split(";")) {
			if (!s.isBlank()) l.add(s.trim());
		}
		return l;
	}

	/** Films present on the site (an id for it) one of whose titles contains the word. */
	static List<Map<String, String>> chercher(String site, String mot) {
		String m = mot.trim().toLowerCase(Locale.ROOT);
		List<Map<String, String>> trouves = new ArrayList<>();
		for (Map<String, String> f : films) {
			String titres = (v(f, "titre") + "\n" + v(f, "original") + "\n" + v(f, "anglais")).toLowerCase(Locale.ROOT);
			if (!m.isEmpty() && !v(f, site).isEmpty() && titres.contains(m)) trouves.add(f);
		}
		return trouves;
	}

	static Map<String, String> film(String site, String id) {
		for (Map<String, String> f : films) {
			if (id != null && v(f, site).equals(id)) return f;
		}
		return null;
	}

	static void repondre(HttpExchange ex) throws IOException {
		// Through a proxy the request line holds the absolute URI; asked directly, the Host header names the site.
		URI uri = ex.getRequestURI();
		String hote = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		hote = hote == null ? "" : hote.replaceFirst(":.*", "").toLowerCase(Locale.ROOT);
		String chemin = uri.getRawPath() == null ? "" : uri.getRawPath();
		Map<String, String> q = parametres(uri.getRawQuery());
		String page = null, type = "text/html";
		switch (hote) {
			case "www.allocine.fr": page = allocine(chemin, q); break;
			case "www.cinefil.com": page = cinefil(chemin, q); break;
			case "www.cinemasie.com": page = cinemasie(chemin, q); break;
			case "www.dvdfr.com": page = dvdfr(chemin, q); type = "text/xml"; break;
		}
		int code = page == null ? 404 : 200;
		byte[] corps = (page == null ? "Not found: " + hote + chemin + "\n" : page).getBytes(LATIN1);
		ex.getResponseHeaders().set("Content-Type", (page == null ? "text/plain" : type) + "; charset=ISO-8859-1");
		ex.sendResponseHeaders(code, corps.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corps);
		}
		System.out.println(ex.getRequestMethod() + " " + uri + " -> " + code);
	}

	static Map<String, String> parametres(String requete) {
		Map<String, String> q = new HashMap<>();
		if (requete != null) {
			for (String p : requete.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), LATIN1));
			}
		}
		return q;
	}

	static String encode(String s) {
		return URLEncoder.encode(s, LATIN1);
	}

	/** The part of chemin between debut and fin, or null. */
	static String entre(String chemin, String debut, String fin) {
		return chemin.startsWith(debut) && chemin.endsWith(fin) ? chemin.substring(debut.length(), chemin.length() - fin.length()) : null;
	}

	static StringBuilder debut(String titre) {
		return new StringBuilder("<html>\n<head><title>").append(titre)
			.append("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head>\n<body>\n");
	}

	static String pasDeResultats(String titre, String mot) {
		return debut(titre).append("<p>Pas de résultats pour « ").append(mot).append(" ».</p>\n").append(FIN).toString();
	}

	/** The films of the requested page (page=N, from 1) of a search. */
	static List<Map<String, String>> page(List<Map<String, String>> trouves, int n) {
		int de = Math.min((n - 1) * PAGE, trouves.size());
		return trouves.subList(de, Math.min(de + PAGE, trouves.size()));
	}

	static String liens(List<String> noms, Function<String, String> href, String separateur) {
		List<String> l = new ArrayList<>();
		for (String nom : noms) {
			l.add("<a href=\"" + href.apply(nom) + "\">" + nom + "</a>");
		}
		return String.join(separateur, l);
	}

	static String duree(Map<String, String> f, String h) {
		int d = Integer.parseInt(v(f, "duree"));
		return d / 60 + h + String.format("%02d", d % 60);
	}

	// ---- Allociné: search pages, film page, casting page

	static String allocine(String chemin, Map<String, String> q) {
		// The person pages these links point to are not served by this stub, so following one
		// gives a 404 here, whereas the real Allociné site answers its fichepersonne addresses
		// with a page for the person.
		Function<String, String> personne = nom -> "/personne/fichepersonne_gen_cpersonne=" + (personnes.indexOf(nom) + 1) + ".html";
		if (chemin.equals("/recherche/")) {
			String mot = q.getOrDefault("motcle", "");
			int n = Integer.parseInt(q.getOrDefault("page", "1"));
			List<Map<String, String>> trouves = chercher("allocine", mot);
			if (trouves.isEmpty()) return pasDeResultats("Recherche : " + mot + " - AlloCiné", mot);
			StringBuilder h = debut("Recherche : " + mot + " - AlloCiné");
			h.append("<table>\n<tr><td><h3 class=\"SpTitle\"><b>Films <h4>(").append(trouves.size())
				.append(trouves.size() > 1 ? " réponses" : " réponse").append(")</h4></b></h3></td></tr>\n");
			for (Map<String, String> f : page(trouves, n)) {
				String url = "/film/fichefilm_gen_cfilm=" + v(f, "allocine") + ".html";
				h.append("<tr><td><h4><a href=\"").append(url).append("\" class=\"link1\">").append(v(f, "titre")).append("</a></h4>");
				if (!v(f, "original").isEmpty()) {
					h.append("<h5><a href=\"").append(url).append("\">&nbsp;").append(v(f, "original")).append("</a></h5>");
				}
				h.append("<h4 style=\"color:#808080\">&nbsp;").append(v(f, "annee")).append("</h4>");
				h.append("<h5 style=\"color:#808080\">&nbsp;de ").append(String.join(", ", liste(f, "realisateurs"))).append("</h5></td></tr>\n");
			}
			h.append("</table>\n");
			if (n * PAGE < trouves.size()) {
				h.append("<a href=\"/recherche/?motcle=").append(encode(mot)).append("&rub=1&page=").append(n + 1).append("\" class=\"link1\">Films suivants</a>\n");
			}
			return h.append(FIN).toString();
		}
		Map<String, String> f = film("allocine", entre(chemin, "/film/fichefilm_gen_cfilm=", ".html"));
		if (f != null) {
			List<String> acteurs = liste(f, "acteurs");
			List<String> pays = new ArrayList<>();
			for (String p : liste(f, "pays")) {
				pays.add(nationalites.getOrDefault(p, p));
			}
			String[] sortie = v(f, "sortie").split("-");
			StringBuilder h = debut(v(f, "titre"));
			h.append("<table><tr><td>\n");
			if (!v(f, "original").isEmpty()) h.append("<h4>Titre original : <i>").append(v(f, "original")).append("</i></h4>\n");
			h.append("<h4>Date de sortie : <b>").append(Integer.parseInt(sortie[2])).append(" ").append(MOIS[Integer.parseInt(sortie[1]) - 1])
				.append(" ").append(sortie[0]).append("</b></h4>\n");
			h.append("<h4>Réalisé par ").append(liens(liste(f, "realisateurs"), personne, ", ")).append("</h4>\n");
			h.append("<h4>Avec ").append(liens(acteurs.subList(0, Math.min(2, acteurs.size())), personne, ", "));
			for (int n = 1; n == 1 || (n - 1) * CASTING < acteurs.size(); n++) {
				h.append("&nbsp;&nbsp;<a href=\"/film/casting_gen_cfilm=").append(v(f, "allocine")).append(n > 1 ? ".html?page=" + n : ".html")
					.append("\" class=\"link1\">Plus...</a>");
			}
			h.append("</h4>\n");
			h.append("<h4>Film ").append(String.join(" , ", pays)).append(".&nbsp;</h4>\n");
			h.append("<h4>Genre : ").append(liens(liste(f, "genres"), g -> "/film/alaffiche_genre/?genre=" + encode(g), ", ")).append("</h4>\n");
			h.append("<h4>Durée : ").append(duree(f, "h ")).append("min.&nbsp;</h4>\n");
			h.append("<h4>Année de production : ").append(v(f, "annee")).append("</h4>\n");
			h.append("</td></tr></table>\n<h3 class=\"SpTitle\"><b>Synopsis</b></h3>\n");
			h.append("<table><tr><td valign=\"top\"><div align=\"justify\"><h4>").append(v(f, "synopsis")).append("</h4></div></td></tr></table>\n");
			h.append("<h3 class=\"SpTitle\"><b>Galerie Photos</b></h3>\n");
			return h.append(FIN).toString();
		}
		f = film("allocine", entre(chemin, "/film/casting_gen_cfilm=", ".html"));
		if (f != null) {
			StringBuilder h = debut("Casting : " + v(f, "titre"));
			List<String> acteurs = liste(f, "acteurs");
			int n = Integer.parseInt(q.getOrDefault("page", "1"));
			h.append("<table>\n<tr><td colspan=\"2\"><h4 class=\"SpTitle\"><b>Acteur(s)</b></h4><hr /></td></tr>\n");
			for (String a : acteurs.subList(Math.min((n - 1) * CASTING, acteurs.size()), Math.min(n * CASTING, acteurs.size()))) {
				h.append("<tr><td><h5>").append(liens(List.of(a), personne, "")).append("</h5></td></tr>\n");
			}
			h.append("<tr><td colspan=\"2\"><h4 class=\"SpTitle\"><b>Réalisateur</b></h4><hr /></td></tr>\n");
			for (String r : liste(f, "realisateurs")) {
				h.append("<tr><td><h5>").append(liens(List.of(r), personne, "")).append("</h5></td></tr>\n");
			}
			return h.append("</table>\n").append(FIN).toString();
		}
		return null;
	}

	// ---- Cinéfil: search pages, film page (with the actors)

	static String cinefil(String chemin, Map<String, String> q) {
		if (chemin.equals("/cinefil2005/CFM_Recherches/films.cfm")) {
			String mot = q.getOrDefault("lachaine2", "");
			int n = Integer.parseInt(q.getOrDefault("page", "1"));
			List<Map<String, String>> trouves = chercher("cinefil", mot);
			if (trouves.isEmpty()) return pasDeResultats("Cinéfil - Recherche", mot);
			StringBuilder h = debut("Cinéfil - Recherche");
			h.append("<table>\n<tr><td><nobr><font class=\"noir\"><b>&nbsp;Résultat&nbsp;").append(trouves.size()).append("&nbsp;film(s)</b></font></nobr></td></tr>\n");
			for (Map<String, String> f : page(trouves, n)) {
				h.append("<tr><td class=\"smallnoir\"><font class=\"noir\">[").append(v(f, "annee")).append("]&nbsp;<a class=\"lien\" href='../fichefilm.cfm?ref=")
					.append(v(f, "cinefil")).append("'>").append(v(f, "titre")).append("</a>&nbsp;")
					.append(String.join(", ", liste(f, "realisateurs"))).append("</font></td></tr>\n");
			}
			h.append("</table>\n");
			if (n * PAGE < trouves.size()) {
				h.append("[<a href=\"/cinefil2005/CFM_Recherches/films.cfm?lachaine2=").append(encode(mot)).append("&page=").append(n + 1).append("\">></a>]\n");
			}
			return h.append(FIN).toString();
		}
		Map<String, String> f = chemin.equals("/cinefil2005/fichefilm.cfm") ? film("cinefil", q.get("ref")) : null;
		if (f == null) return null;
		Function<String, String> personne = nom -> "/cinefil2005/CFM_Recherches/personnes.cfm?nom=" + encode(nom);
		// "Un drame de <a>X</a>", "Une comédie de ...", "d'" before a vowel
		String genre = liste(f, "genres").isEmpty() ? "film" : liste(f, "genres").get(0).toLowerCase(Locale.ROOT);
		StringBuilder par = new StringBuilder();
		for (String r : liste(f, "realisateurs")) {
			par.append(par.length() > 0 ? " et " : "").append("AEIOUY".indexOf(r.charAt(0)) >= 0 ? "d'" : "de ")
				.append("<a href='").append(personne.apply(r)).append("'>").append(r).append("</a>");
		}
		String[] sortie = v(f, "sortie").split("-");
		StringBuilder h = debut(v(f, "titre"));
		h.append("<table><tr><td>\n<font class=\"titre\"><b>").append(v(f, "titre")).append("</b></font><br>\n");
		if (!v(f, "original").isEmpty()) h.append("<font class=\"smallnoir\">Titre original : <i>").append(v(f, "original")).append("</i></font><br>\n");
		h.append("<font class=\"noir\">").append(genre.matches(".*(ie|ce|ion)") ? "Une " : "Un ").append(genre).append(" ").append(par).append("</font><br>\n");
		h.append("<font class=\"noir\">avec ").append(liens(liste(f, "acteurs"), personne, ", ")).append("</font><br>\n");
		for (String p : liste(f, "pays")) {
			h.append("<img src='/cinefil2005/images/drapeaux/").append(p.replace(' ', '_')).append(".gif' width=18 height=12>&nbsp;").append(p).append("&nbsp;");
		}
		h.append("-&nbsp;").append(v(f, "annee")).append("&nbsp;-&nbsp;").append(duree(f, "h ")).append("<br>\n");
		h.append("<font class=\"smallnoir\">Sortie en salle le ").append(sortie[2]).append("/").append(sortie[1]).append("/").append(sortie[0]).append("</font><br>\n");
		h.append("<font class=smallnoir><BR><font class=noir>\n<font class=noir12>").append(v(f, "synopsis")).append("<BR>\n<BR CLEAR=\"all\"></font></font></font>\n");
		return h.append("</td></tr></table>\n").append(FIN).toString();
	}

	// ---- CinemAsie: search page (a single one), film page

	static String cinemasie(String chemin, Map<String, String> q) {
		if (chemin.equals("/fr/recherche.html")) {
			String mot = q.getOrDefault("texte", "");
			List<Map<String, String>> trouves = chercher("cinemasie", mot);
			if (trouves.isEmpty()) return pasDeResultats("CinemAsie - Recherche", mot);
			StringBuilder h = debut("CinemAsie - Recherche");
			h.append("<table class=\"liste\">\n<tr><td class=\"titreliste\" colspan=\"3\">tous les titres (").append(trouves.size()).append(")</td></tr>\n");
			for (int i = 0; i < trouves.size(); i++) {
				Map<String, String> f = trouves.get(i);
				String url = "/fr/fiche/oeuvre/" + v(f, "cinemasie") + "/";
				String anglais = v(f, "anglais").isEmpty() ? v(f, "titre") : v(f, "anglais");
				h.append("<tr  class=\"ligneliste-c").append(i % 2).append("\"><td class=\"indpic\">").append(v(f, "annee"))
					.append("</td><td><a href=\"").append(url).append("\" title=\"fiche du film\">").append(anglais)
					.append("</a></td><td><a href=\"").append(url).append("\">").append(v(f, "titre")).append("</a></td></tr>\n");
			}
			return h.append("</table>\n").append(FIN).toString();
		}
		Map<String, String> f = film("cinemasie", entre(chemin, "/fr/fiche/oeuvre/", "/"));
		if (f == null) return null;
		Function<String, String> personne = nom -> "/fiche/personne/" + nom.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + "/";
		StringBuilder h = debut(v(f, "titre") + " - CinemAsie");
		h.append("<table class=\"fiche\">\n");
		if (!v(f, "original").isEmpty()) ligne(h, "Titre original", v(f, "original"));
		if (!v(f, "anglais").isEmpty()) ligne(h, "Titre Anglais", v(f, "anglais"));
		ligne(h, "Titre Français", v(f, "titre"));
		ligne(h, "réalisateur", liens(liste(f, "realisateurs"), personne, "<br>"));
		ligne(h, "interprète", liens(liste(f, "acteurs"), personne, "<br>"));
		ligne(h, "année", "<a href=\"/fr/recherche.html?annee=" + v(f, "annee") + "\">" + v(f, "annee") + "</a>");
		ligne(h, "Pays", liens(liste(f, "pays"), p -> "/fr/recherche.html?pays=" + encode(p), ", "));
		ligne(h, "Genre", liens(liste(f, "genres"), g -> "/fr/recherche.html?genre=" + encode(g), ", "));
		ligne(h, "Durée", duree(f, "h"));
		h.append("</table>\n<div class=\"text-body\">").append(v(f, "synopsis")).append("</div>\n<div class=\"text-info\">last changed</div>\n");
		return h.append(FIN).toString();
	}

	static void ligne(StringBuilder h, String titre, String valeur) {
		h.append("<tr><td><div class=\"titrecol\">").append(titre).append("</div></td><td>").append(valeur).append("</td></tr>\n");
	}

	// ---- DVDFR: XML interface, search list and film (layout 6)

	static String dvdfr(String chemin, Map<String, String> q) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		if (chemin.equals("/api/search.php")) {
			x.append("<dvds>\n");
			for (Map<String, String> f : chercher("dvdfr", q.getOrDefault("title", ""))) {
				x.append("<dvd>\n");
				dvdCommun(x, f);
				x.append("\t<edition></edition>\n</dvd>\n");
			}
			return x.append("</dvds>\n").toString();
		}
		Map<String, String> f = chemin.equals("/api/dvd.php") ? film("dvdfr", q.get("id")) : null;
		if (f == null) return null;
		x.append("<dvd generator=\"FilmSitesStub (DVDFR layout 6)\">\n");
		dvdCommun(x, f);
		x.append("\t<sortie>").append(v(f, "sortie")).append("</sortie>\n\t<duree>").append(v(f, "duree")).append("</duree>\n\t<listePays>");
		for (String p : liste(f, "pays")) {
			x.append("<pays>").append(xml(p)).append("</pays>");
		}
		x.append("</listePays>\n\t<categories>");
		for (String g : liste(f, "genres")) {
			x.append("<categorie>").append(xml(g)).append("</categorie>");
		}
		x.append("</categories>\n\t<synopsis>").append(xml(v(f, "synopsis"))).append("</synopsis>\n</dvd>\n");
		return x.toString();
	}

	/** id, titres, annee and stars, in both the search list and the film. */
	static void dvdCommun(StringBuilder x, Map<String, String> f) {
		x.append("\t<id>").append(v(f, "dvdfr")).append("</id>\n\t<titres><fr>").append(xml(v(f, "titre"))).append("</fr><vo>").append(xml(v(f, "original")))
			.append("</vo><alternatif>").append(xml(v(f, "anglais"))).append("</alternatif><alternatif_vo></alternatif_vo></titres>\n");
		x.append("\t<annee>").append(v(f, "annee")).append("</annee>\n\t<stars>\n");
		for (String r : liste(f, "realisateurs")) {
			x.append("\t\t<star type=\"Réalisateur\">").append(xml(r)).append("</star>\n");
		}
		for (String a : liste(f, "acteurs")) {
			x.append("\t\t<star type=\"Acteur\">").append(xml(a)).append("</star>\n");
		}
		x.append("\t</stars>\n");
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
