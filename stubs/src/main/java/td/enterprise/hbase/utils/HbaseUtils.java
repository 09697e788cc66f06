// Stand-in for the HBase repository library's byte helpers.
package td.enterprise.hbase.utils;

import java.util.NavigableMap;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

public class HbaseUtils {
	public static final byte[] HBASE_DEFAULT_FAMILY = Bytes.toBytes("f");

	/** The UTF-8 bytes of the value's string form. */
	public static byte[] objectToBytes(Object value) {
		return Bytes.toBytes(String.valueOf(value));
	}

	public static boolean isHasDataFamily(Result result) {
		NavigableMap<byte[], byte[]> family = result.getFamilyMap(HBASE_DEFAULT_FAMILY);
		return family != null && !family.isEmpty();
	}
}
