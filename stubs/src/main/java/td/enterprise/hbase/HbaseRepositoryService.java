// Stand-in for the HBase repository library's row service, over the in-memory HbaseStore.
package td.enterprise.hbase;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;

import org.apache.hadoop.hbase.util.Bytes;

public class HbaseRepositoryService {

	/** The row as qualifier -> raw value bytes, or null when there is no such row. */
	public Map<String, Object> findByRowKeyOp(String table, String rowkey) throws Exception {
		NavigableMap<byte[], byte[]> row = HbaseStore.rows(table).get(Bytes.toBytes(rowkey));
		if (row == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<byte[], byte[]> cell : row.entrySet()) {
			map.put(Bytes.toString(cell.getKey()), cell.getValue());
		}
		return map;
	}
}
