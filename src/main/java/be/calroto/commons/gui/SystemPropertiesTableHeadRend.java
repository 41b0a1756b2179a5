package be.calroto.commons.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

class SystemPropertiesTableHeadRend extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 5141446733720113638L;

	/**
	 * Classe de rendu possèdant quelques autres fonctionnalités
	 * 
	 * @param jtSystemProperties
	 * @param value
	 * @param bIsSelected
	 * @param bHasFocus
	 * @param iRow
	 * @param iCol
	 * @return un label contant l'intitulé de la colonne par défaut
	 */
	public Component getTableCellRendererComponent(JTable jtSystemProperties, Object value, boolean bIsSelected, boolean bHasFocus, int iRow, int iCol) {
		// This works only when each column already has a JLabel set as its header renderer;
		// without one the cast fails or a null is returned.
		JLabel lblHeader = (JLabel)jtSystemProperties.getColumnModel().getColumn(iCol).getHeaderRenderer();
		// A null header value throws a NullPointerException here.
		lblHeader.setText(value.toString());
		lblHeader.setHorizontalAlignment(SwingConstants.LEFT); // Alignement à gauche de l'intitulé
		lblHeader.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(0, 5, 0, 5))); // Bordure en relief avec marges latérales
		// The same label is returned every time, so its text and border are set again on each
		// paint call.
		return lblHeader;
	}
}
