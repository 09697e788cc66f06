// Stand-in for the dmp-common library's quoting helpers.
package td.enterprise.dmp.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StringUtil {
	/** Kept as they are inside a quoted literal, besides letters, digits and spaces. */
	private static final String KEPT = "_-.:";

	/**
	 * Inside each single-quoted literal, every character other than a letter, digit, space or
	 * one of "_-.:" becomes %XX per UTF-8 byte, so ';', '%', quotes and the like no longer break
	 * a script or TQL statement.
	 */
	public static String encodeForQuotation(String s) {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			i += Character.charCount(cp);
			if (cp == '\'') {
				quoted = !quoted;
			} else if (quoted && !Character.isLetterOrDigit(cp) && cp != ' ' && KEPT.indexOf(cp) < 0) {
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				continue;
			}
			sb.appendCodePoint(cp);
		}
		return sb.toString();
	}

	/**
	 * Restores the %XX escapes inside single-quoted literals.
	 */
	public static String decodeForQuotation(String s) throws IOException {
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (quoted && ch == '%') {
				if (i + 2 >= s.length()) {
					throw new IOException("bad escape at " + i + ": " + s);
				}
				try {
					bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				} catch (NumberFormatException e) {
					throw new IOException("bad escape at " + i + ": " + s, e);
				}
				i += 2;
				continue;
			}
			if (bytes.size() > 0) {
				sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
			}
			if (ch == '\'') {
				quoted = !quoted;
			}
			sb.append(ch);
		}
		sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return sb.toString();
	}
}
