/*
 * Builds Swing pieces whose visible text comes from resource bundles: a bottom okay/cancel bar, an
 * application header, a length-capped text document, combo boxes with a leading placeholder, menu
 * entries and buttons. The menu and most button builders read the bundle given to the constructor,
 * while the button bar, combos and common buttons read the shared MessagesCommons messages. The
 * header labels are static, so they are shared by all instances. An instance made with the no-arg
 * constructor has no bundle, so only the MessagesCommons-based methods and the static header work
 * on it.
 */
package be.calroto.commons;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Common gui funtcions
 */
public class GuiCommons {
    private int longueur;
    /**
     * Static, so each createHeader call, from any instance, replaces the labels kept here.
     */
    private static JLabel license;
    private static JLabel title;
    private static JLabel url;
    /**
     * Null after the no-arg constructor; menuEntry, both submenuEntry overloads, buildButton and
     * buildBarButton dereference it.
     */
    private ResourceBundle bundle;
    public GuiCommons() {
        
    };
    public GuiCommons(ResourceBundle bundle) {
        this.bundle = bundle;
    }
    /**
     * creates the button bar for entering windows
     * @param frame the frame
     * @param okayEvent okay action event
     */
    public void createButtonBar(JInternalFrame frame, ActionListener okayEvent){
        // The loaded form must define buttons named "okay" and "cancel", which are looked up
        // below.
        FormPanel pane = new FormPanel("be/calroto/commons/gui/descriptions/buttons_bar.jfrm");
        JButton okay = (JButton) pane.getButton("okay");
        okay.setText(MessagesCommons.getString("window.buttons.okay"));
        okay.addActionListener(okayEvent);
        // Making okay the default button lets Enter in the frame fire okayEvent.
        frame.getRootPane().setDefaultButton(okay);
        JButton cancel = (JButton) pane.getButton("cancel");
        cancel.setText(MessagesCommons.getString("window.buttons.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only closes the frame; okayEvent is not called, so nothing entered is
                // handed on.
                frame.dispose();
            }
        });
        // The "South" constraint puts the bar at the bottom of the content pane's BorderLayout.
        frame.getContentPane().add(pane,"South");
    }

    /**
     * build the header labels and images
     * @param pane
     * @param logo
     * @param bundle
     */
    public static void createHeader(FormPanel pane, String logo, ResourceBundle bundle) {
        // retrieve and place labels and icons
        license = pane.getLabel("license");
        license.setText(bundle.getString("appli.copyright"));
        title = pane.getLabel("title");
        // With appli.name "Demo" and appli.version "2.0" the title reads "Demo v2.0".
        title.setText(bundle.getString("appli.name")+" v" + bundle.getString("appli.version"));
        url = pane.getLabel("url");
        url.setText(bundle.getString("appli.url"));
        JLabel image = pane.getLabel("image");
        // logo is the end of a bundle key: logo "logo" reads key "appli.logo", whose value is the
        // classpath path of the image.
        image.setIcon(new ImageIcon(ClassLoader.getSystemResource(bundle.getString("appli."+logo))));
    }
    
    
    /**
     * creates a "sized" document
     * @param caracts
     * @return
     */
    @Deprecated
    public DefaultStyledDocument doc(int caracts) {
        // Each document keeps the limit it was built with; the instance field holds the last one.
        longueur = caracts;
        DefaultStyledDocument docu = new DefaultStyledDocument() {
            private static final long serialVersionUID = -6870710569372996547L;

            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                System.err.println("size : "+caracts);
                // The whole string is accepted or rejected, never cut: with caracts 5, a length of
                // 3 and "abc" inserted, 3 + 3 = 6 > 5, so nothing is inserted and a beep sounds.
                if (getLength() + str.length() <= caracts) {
                    System.err.println("throws correctly exception");
                    super.insertString(offs, str, a);
                } else {
                    System.err.println("error occured during doc sized");
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        };

        return docu;
    }
    
    public JComboBox buildNewCombo(ArrayList list) {
        JComboBox combo = new JComboBox<>();
        // The placeholder takes index 0, so list item i ends up at combo index i + 1.
        combo.addItem(MessagesCommons.getString("window.messages.select"));
        for (int i = 0; i < list.size(); i++) {
            combo.addItem(list.get(i));
        }
        return combo;
    }
    
    public void buildCombo(JComboBox box, ArrayList list) {
        // Existing items are kept, so calling this twice on one box adds a second placeholder and
        // duplicates the list.
        box.addItem(MessagesCommons.getString("window.messages.select"));
        for (int i = 0; i < list.size(); i++) {
            box.addItem(list.get(i));
        }
    }

    /**
     * gestion du menu
     */
    /** création d'une entrée de menu */
    public JMenu menuEntry(final JMenu menuEntry, final String i18n, final Icon icon) {
        System.out.println("  Menu "+bundle.getString(i18n));
        // The mnemonic is the first character of the "<key>.mnemonic" value; an empty value makes
        // charAt(0) throw StringIndexOutOfBoundsException.
        menuEntry.setMnemonic( bundle.getString(i18n+".mnemonic").charAt(0));
        menuEntry.setText(bundle.getString(i18n));
        menuEntry.setIcon(icon);
        return menuEntry;
    }
    /** création d'une sous entrée de menu */
    public JMenuItem submenuEntry(JMenuItem subMenuEntry, Icon icon, String i18n, KeyStroke keystroke) {
        System.out.println("     Sous menu "+bundle.getString(i18n));
        // Unlike the JMenu overload below, this item also gets a tooltip and a keyboard
        // accelerator.
        subMenuEntry.setToolTipText(bundle.getString(i18n+".tooltip"));
        subMenuEntry.setIcon(icon);
        subMenuEntry.setMnemonic( bundle.getString(i18n+".mnemonic").charAt(0));
        subMenuEntry.setText(bundle.getString(i18n));
        subMenuEntry.setAccelerator(keystroke);

        return subMenuEntry;
    }
    /** création d'une sous entrée de menu */
    public JMenu submenuEntry(JMenu subMenuEntry, Icon icon, String i18n) {
        System.out.println("     Sous menu "+bundle.getString(i18n));
        // Sets no tooltip and no accelerator, so only "<key>" and "<key>.mnemonic" must exist in
        // the bundle.
        subMenuEntry.setIcon(icon);
        subMenuEntry.setMnemonic( bundle.getString(i18n+".mnemonic").charAt(0));
        subMenuEntry.setText(bundle.getString(i18n));
        return subMenuEntry;
    }
    
    /**
     * building buttons
     */
    public JButton buildButton(JButton button, String i18n, Icon icon) {
        // This client property is a hint to the JGoodies look and feel to draw the button with
        // narrow margins.
        button.putClientProperty("jgoodies.isNarrow", Boolean.TRUE);
        button.setIcon(icon);
        button.setText(bundle.getString(i18n));
        button.setToolTipText(bundle.getString(i18n+".tooltip"));
        button.setMnemonic(bundle.getString(i18n+".mnemonic").charAt(0));
        return button;
    }
    public JButton buildCommonButton(JButton button, String i18n, Icon icon) {
        button.putClientProperty("jgoodies.isNarrow", Boolean.TRUE);
        button.setIcon(icon);
        // Same steps as buildButton but the texts come from MessagesCommons, so this works without
        // a constructor bundle.
        button.setText(MessagesCommons.getString(i18n));
        button.setToolTipText(MessagesCommons.getString(i18n+".tooltip"));
        button.setMnemonic(MessagesCommons.getString(i18n+".mnemonic").charAt(0));
        return button;
    }

    /**
     * used to build buttons in bar icons
     * @param button
     * @param i18n
     * @param icon
     * @return
     */
    public JButton buildBarButton(JButton button, String i18n, Icon icon) {
        button.putClientProperty("jgoodies.isNarrow", Boolean.TRUE);
        // No text is set, so the button shows only its icon; the tooltip and mnemonic keys must
        // still exist.
        button.setIcon(icon);
        button.setToolTipText(bundle.getString(i18n+".tooltip"));
        button.setMnemonic(bundle.getString(i18n+".mnemonic").charAt(0));
        return button;
    }
    
}
