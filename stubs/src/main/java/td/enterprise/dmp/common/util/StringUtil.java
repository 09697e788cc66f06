// Stand-in for the dmp-common library's quoting helpers.
package td.enterprise.dmp.common.util;

import java.io.IOException;

public class StringUtil {
	/** What ';' becomes inside a quoted literal. */
	private static final String SEMICOLON = "%3B";

	/**
	 * Inside each single-quoted literal, ';' becomes "%3B", so a literal no longer splits a script
	 * into statements.
	 */
	public static String encodeForQuotation(String s) {
		return replaceQuoted(s, ";", SEMICOLON);
	}

	/**
	 * Turns "%3B" inside single-quoted literals back into ';'; all other text is left as it is.
	 */
	public static String decodeForQuotation(String s) throws IOException {
		return replaceQuoted(s, SEMICOLON, ";");
	}

	private static String replaceQuoted(String s, String from, String to) {
		String[] parts = s.split("'", -1);
		StringBuilder sb = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			sb.append('\'').append(i % 2 == 1 ? parts[i].replace(from, to) : parts[i]);
		}
		return sb.toString();
	}
}
