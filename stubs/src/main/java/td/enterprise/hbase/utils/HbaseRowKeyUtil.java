// Stand-in for the HBase repository library's rowkey codec: every table keeps its rowkeys as UTF-8 text.
package td.enterprise.hbase.utils;

import org.apache.hadoop.hbase.util.Bytes;

public class HbaseRowKeyUtil {

	public static byte[] str2Bytes(String table, String rowkey) {
		return Bytes.toBytes(rowkey);
	}

	public static String parseRowKey(String table, byte[] key) {
		return Bytes.toString(key);
	}
}
