/*
 * Encrypts and decrypts strings over the 62 characters 0-9, A-Z and a-z, generates random strings
 * from that alphabet, and provides a Swing window that drives these operations. Each character is
 * folded into the contiguous codes 48-109, shifted there with wrap-around, and unfolded back. Each
 * character's shift comes from the plaintext character before it, and the character at a key
 * position stays unchanged to seed the chain. crypte runs two such passes at different key
 * positions, and decrypte undoes them in reverse order.
 */
package be.calroto.commons.security;

import be.calroto.commons.MessagesCommons;
import be.calroto.commons.gui.EscapeInternalFrame;
import be.calroto.commons.gui.MainGui;

import com.jeta.forms.components.border.TitledBorderLabel;
import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.components.separator.TitledSeparator;
import com.toedter.components.JSpinField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.security.SecureRandom;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Encode et décode des chaines de caractères, par exemple des mots de passe.<br>
 * Les caractères traités sont 0-9, A-Z et a-z.
 */
public class Cryptographie {
    /**
     * caractère minimum
     */
    private static int base = 47;
    
    /**
     * Intervalle du nombre recherché [base+1, base+1+intervalle]
     */
    private static int intervalle = 109 - base;
    
    /**
     * Passe d'un code de caractère (0-9, A-Z, a-z) à l'intervalle continu [48-109] (sens -1),
     * ou de cet intervalle au code de caractère (autre sens).
     */
    private static int modifie_intervalle (int n, int sens) {
        // With sens -1, lowercase 97-122 drops by 13 to 84-109 and uppercase 65-90 drops by 7 to
        // 58-83, while digits stay put. The other direction reverses this: 'a' (97) becomes 84,
        // and 84 becomes 97 again.
        if (sens==-1) {
            if (n > 96) n -= 13;
            else if (n > 64) n -=7;
        } else {
            if (n > 83) n += 13;
            else if (n > 57) n +=7;
        }
        return n;
    }
    
    /**
     * nextInt gives 0-61, adding base+1 moves it into 48-109, and unfolding gives a character, so
     * 0 becomes '0' and 61 becomes 'z'. A length of 0 gives an empty string.
     */
    public static String aleatoire(int length){
        SecureRandom generateur = new SecureRandom();
        StringBuffer chaine = new StringBuffer(length);
        int nombre = 0;
        for(int i=0; i<length; i++){
            nombre = generateur.nextInt(intervalle);
            chaine.append((char)modifie_intervalle(nombre+base+1, 1));
        }
        
        return chaine.toString();
    }

    /**
     * Crypte une chaine de caractères.
     * 
     * @param password
     * @param position : position du caractère laissé tel quel, qui sert de clé
     * @return
     */
    private static String cryptage (String password, int position) {
        // position must lie inside the string because its character is read before the loop. The
        // output has the same length as the input.
        int longueur = password.length();
        StringBuffer crypte = new StringBuffer(longueur);

        // on initialise le cryptage
        int init = modifie_intervalle(password.charAt(position),-1) - base;
        int n;
        // on crypte
        for (int i=0; i<longueur; i++) {
            if (i==position) {
                crypte.append(password.charAt(position));
            } else {
                // Subtracting base+1 gives an offset of 0-61. init (1-62) shifts it, and the
                // modulo wraps it within the 62 codes. Example, cryptage("AB", 0): init is
                // 58-47=11 from 'A'. 'B' folds to 59, (59+11-48)%62+48=70, and 70 unfolds to 'M',
                // so the result is "AM".
                n = (modifie_intervalle(password.charAt(i),-1) + init - (base+1)) % intervalle + (base+1); 
                crypte.append((char)modifie_intervalle (n, 1));
            }
            // The next key is taken from the plaintext character just handled, including the
            // unchanged key character.
            init = modifie_intervalle(password.charAt(i),-1) - base; // on rafraichit init
        }
        
        return crypte.toString();
    }

    private static String decryptage (String crypte, int position) {
        // These locals repeat the field values 47 and 62.
        int base = 47;
        int intervalle = 109 - base;
        
        int longueur = crypte.length();
        StringBuffer password = new StringBuffer(longueur);

        // on initialise le décryptage
        int init = modifie_intervalle(crypte.charAt(position),-1) - base;
        
        // on inverse
        for (int i=0; i<longueur; i++) {
            if (i==position) {
                password.append(crypte.charAt(position));
            } else {
                // Folded code minus init minus base gives the original offset plus one when no
                // wrap occurred. After a wrap it gives 0 or less, and adding intervalle restores
                // it. Continuing the example, 'M' folds to 70, 70-11-47=12, and 12+47=59 unfolds
                // to 'B'.
                int n = modifie_intervalle(crypte.charAt(i),-1) - init - base;
                n = n<1 ? n + intervalle : n;
                password.append((char)modifie_intervalle (n+base, 1));
            }
            // The key is read from the decoded buffer, where character i was just appended. This
            // makes decryption chain on the same plaintext characters as encryption.
            init = modifie_intervalle(password.charAt(i),-1) - base;
        }
        
        return password.toString();
    }

    /**
     * Crypte la chaine en deux passes.
     * 
     * @param chaine la chaine à crypter
     * @return la chaine cryptée
     */
    public static String crypte (String chaine) {
        // An empty string returns null, and a null argument throws NullPointerException. The
        // passes key on the second-to-last character and then on the third, both clamped to the
        // string's end. Length 5 uses positions 3 then 2, and length 2 uses 0 then 1. A single
        // character is left unchanged by both passes.
        if(chaine.equalsIgnoreCase("")) return null;
        
        // Les positions des clés restent dans la chaîne, même d'un ou deux caractères
        return cryptage(cryptage(chaine, Math.max(chaine.length() - 2, 0)), Math.min(2, chaine.length() - 1));
    }
    
    /**
     * @param chaine la chaine à décrypter
     * @return la chaine décryptée
     */
    public static String decrypte (String chaine) {
        if(chaine.equalsIgnoreCase("")) return null;
        // Neither pass changes the length, so positions computed from it match those that crypte
        // used.
        return decryptage(decryptage(chaine, Math.min(2, chaine.length() - 1)), Math.max(chaine.length() - 2, 0));
    }

    /**
     * A non-static inner class, so it can only be created through a Cryptographie instance.
     */
    public class CryptoWindow extends EscapeInternalFrame {
        // Version identifier
        private static final long serialVersionUID = 1030755448571865099L;
        
        private JButton okay, cancel;
        private TitledSeparator title;
        private TitledBorderLabel mode;
        private JLabel param_label, result_label;
        private JTextField param, result;
        private JRadioButton crypt, decrypt;
        private JCheckBox aleat;
        private JSpinField nbre_aleat;
        
        
        /**
         * pack runs before centering so that getSize returns the laid-out size. A veto on
         * selection is ignored.
         */
        public CryptoWindow () {
            super.setTitle(MessagesCommons.getString("window.crypto.title"));
            putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
            
            FormPanel pane = new FormPanel ("be/calroto/commons/gui/descriptions/cryptform.jfrm");
            initLabels (pane);
            
            title = (TitledSeparator) pane.getComponentByName("title");
            title.setText(MessagesCommons.getString("window.crypto.title"));
            
            aleat = pane.getCheckBox("aleatoire");
            aleat.addActionListener(new AleatEvent());
            aleat.setText(MessagesCommons.getString("window.crypto.labels.random"));
            aleat.setToolTipText(MessagesCommons.getString("window.crypto.labels.random.tooltip"));
            
            nbre_aleat = (JSpinField) pane.getComponentByName("nbre_aleat");
            
            crypt = pane.getRadioButton("crypt");
            crypt.setText(MessagesCommons.getString("window.crypto.labels.crypt"));
            crypt.setToolTipText(MessagesCommons.getString("window.crypto.labels.crypt.tooltip"));
            decrypt = pane.getRadioButton("decrypt");
            decrypt.setText(MessagesCommons.getString("window.crypto.labels.decrypt"));
            decrypt.setToolTipText(MessagesCommons.getString("window.crypto.labels.decrypt.tooltip"));
            
            param = pane.getTextField("param");
            result = pane.getTextField("result");
            
            mode = (TitledBorderLabel) pane.getComponentByName("mode");
            mode.setText(MessagesCommons.getString("window.crypto.title_mode"));
            
            okay = (JButton) pane.getButton("okay");
            okay.setText(MessagesCommons.getString("window.crypto.buttons.okay"));
            okay.addActionListener(new OkayEvent());
            cancel = (JButton) pane.getButton("annuler");
            cancel.setText(MessagesCommons.getString("window.crypto.buttons.cancel"));
            cancel.addActionListener(new CancelEvent());
            
            add(pane);
            
            setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            setClosable(true);
            pack();
            setVisible(true);
            this.setName("cryptowindow");
            this.getRootPane().setDefaultButton(okay);
            
            MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
            setLocation(MainGui.centerOnDesktop(getSize()));
            
            try {
                this.setSelected(true);
            } catch (PropertyVetoException e) {}
        }
        
        private void initLabels (FormPanel pane) {
            param_label = pane.getLabel("param_label");
            param_label.setText(MessagesCommons.getString("window.crypto.labels.param"));
            result_label = pane.getLabel("result_label");
            result_label.setText(MessagesCommons.getString("window.crypto.labels.result"));
        }
        
        class OkayEvent implements ActionListener{
            /**
             * Input is required unless random generation is checked. In that case, a string as
             * long as the spinner value is generated and shown in the input field. The second
             * setText overwrites the first, so the result shows decrypted text when decrypt is
             * selected and encrypted text otherwise.
             */
            public void actionPerformed (ActionEvent e) {
                String parametre;
                if (param.getText().equals("") && !aleat.isSelected()) {
                    JOptionPane.showMessageDialog(
                            MainGui.desktop, 
                            MessagesCommons.getString("window.crypto.messages.noparam"),
                            MessagesCommons.getString("window.crypto.messages.noparam.title"),
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // Générer un mot de passe aléatoire, si demandé
                    parametre = aleat.isSelected() ? aleatoire(nbre_aleat.getValue()) : param.getText();
                    if(aleat.isSelected()) param.setText(parametre);
                    
                    // Si crypter est cochee
                    result.setText(crypt.isSelected() ? crypte(parametre) : decrypte(parametre));
                    // Si decrypter est cochee
                    result.setText(decrypt.isSelected() ? decrypte(parametre) : crypte(parametre));
                }
            }
        }
        
        class CancelEvent implements ActionListener{
            public void actionPerformed (ActionEvent e) {
                dispose();
            }
        }
        
        class AleatEvent implements ActionListener {
            public void actionPerformed (ActionEvent e) {
                // The length spinner is enabled only while random generation is checked.
                nbre_aleat.setEnabled(aleat.isSelected());
            }
        }
    }
}
