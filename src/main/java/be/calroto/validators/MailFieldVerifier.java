package be.calroto.validators;

import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Verifier of an e-mail field: the focus stays in the field while its text is not an e-mail
 * address. An empty field, or the value the field was loaded with, is accepted.
 */
public class MailFieldVerifier extends InputVerifier {

	/**
	 * After the @ there must be at least one dot and a final label of two or more letters, so
	 * "a@b" is refused.
	 */
	private static final Pattern MAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	private String original;

	/**
	 * @param original the address the field was loaded with (may be null)
	 */
	public MailFieldVerifier(String original) {
		this.original = original;
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText().trim();
		// Trimmed text is tested, so surrounding spaces are accepted.
		return text.equals("") || text.equals(original) || MAIL.matcher(text).matches();
	}
}
