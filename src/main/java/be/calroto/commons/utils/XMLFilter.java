package be.calroto.commons.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre de JFileChooser : les dossiers et les fichiers .xml
 */
public class XMLFilter extends FileFilter
{
	public boolean accept(File f)
	{
		// Directories are always accepted so the chooser can still open them.
		if (f.isDirectory())
			return true;
		return "xml".equals(UtilsChooser.getExtension(f));
	}

	public String getDescription()
	{
		return "Fichiers XML (*.xml)";
	}
}
