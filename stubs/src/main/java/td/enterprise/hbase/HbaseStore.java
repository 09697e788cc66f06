// Stand-in for the HBase cluster: the tables of this JVM, kept in memory for its life.
package td.enterprise.hbase;

import java.io.IOException;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.hadoop.hbase.TableExistsException;
import org.apache.hadoop.hbase.TableNotFoundException;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Each table holds its rows sorted by rowkey bytes; a row maps qualifier to value (one family).
 */
public class HbaseStore {
	private static final ConcurrentMap<String, NavigableMap<byte[], NavigableMap<byte[], byte[]>>> tables =
			new ConcurrentHashMap<String, NavigableMap<byte[], NavigableMap<byte[], byte[]>>>();

	public static boolean exists(String table) {
		return tables.containsKey(table);
	}

	public static void create(String table) throws IOException {
		if (tables.putIfAbsent(table, new ConcurrentSkipListMap<byte[], NavigableMap<byte[], byte[]>>(
				Bytes.BYTES_COMPARATOR)) != null) {
			throw new TableExistsException(table);
		}
	}

	/** The rows of a table; like HBase, a table never created cannot be read or written. */
	static NavigableMap<byte[], NavigableMap<byte[], byte[]>> rows(String table) throws IOException {
		NavigableMap<byte[], NavigableMap<byte[], byte[]>> rows = tables.get(table);
		if (rows == null) {
			throw new TableNotFoundException(table);
		}
		return rows;
	}
}
