package unnamed;

/**
 * Credential encoding used on the wire and in RMS. It shifts the printable
 * ASCII characters '!'..'~' by half their range (ROT47), so applying it twice
 * gives the original text back; other characters are left unchanged.
 */
public final class PasswordHasher {

	/** Encodes or decodes a credential; hash(hash(s)) equals s. */
	public static String hash(String text) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= 33 && c <= 126) {
				chars[i] = (char) (33 + (c - 33 + 47) % 94);
			}
		}
		return new String(chars);
	}

	/** Encodes a password before it is stored. */
	public static String encode(String text) {
		return hash(text);
	}

	/** Decodes a password stored with encode. */
	public static String decode(String text) {
		return hash(text);
	}
}
