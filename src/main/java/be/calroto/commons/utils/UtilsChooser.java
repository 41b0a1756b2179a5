package be.calroto.commons.utils;

import java.io.File;

/**
 * Outils pour les JFileChooser.
 */
public class UtilsChooser
{
	/**
	 * L'extension d'un fichier, en minuscules, sans le point.
	 * 
	 * @return l'extension ou null si le nom n'en a pas
	 */
	public static String getExtension(File f)
	{
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1)
			return name.substring(i + 1).toLowerCase();
		return null;
	}

	/**
	 * Le nom du fichier sans son extension, e.g. "backup.txt" donne "backup" (le dossier n'est pas repris).
	 */
	public static String removeExtension(File f)
	{
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0)
			return name.substring(0, i);
		return name;
	}
}
