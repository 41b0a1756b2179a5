package be.calroto.commons.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre de JFileChooser : les dossiers et les fichiers .sql
 */
public class SQLFilter extends FileFilter
{
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		return "sql".equals(UtilsChooser.getExtension(f));
	}

	public String getDescription()
	{
		return "Fichiers SQL (*.sql)";
	}
}
