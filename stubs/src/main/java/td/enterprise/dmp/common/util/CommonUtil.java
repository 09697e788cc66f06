// Stand-in for the dmp-common library's rowkey helpers.
package td.enterprise.dmp.common.util;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommonUtil {
	/**
	 * "_" sorts between ' ' and 'z', so a scan from a prefix padded with ' ' to the prefix padded
	 * with 'z' covers the keys that start with that prefix.
	 */
	private static final String SEPARATOR = "_";
	private static final String ROWKEY = "rowkey";

	/**
	 * The values in map order, without a "rowkey" entry, joined by "_".
	 */
	public static String buildRowkey(Map<String, Object> vals) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : vals.entrySet()) {
			if (ROWKEY.equals(entry.getKey())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(entry.getValue());
		}
		return sb.toString();
	}

	public static String buildBitmapRowkey(Map<String, Object> vals) {
		return StringUtils.rightPad(buildRowkey(vals), 128, " ");
	}
}
