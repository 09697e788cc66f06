// Stand-in for the HBase repository library's template, over the in-memory HbaseStore.
package td.enterprise.hbase;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

import td.enterprise.hbase.utils.HbaseUtils;

public class HbaseRepositoryTemplate {

	/**
	 * Hands the callback a table whose put(Put) and put(List<Put>) write the store; any other call
	 * is unsupported. A Throwable of the callback comes out wrapped in a RuntimeException.
	 */
	public <T> T execute(final String tableName, TableCallback<T> action) {
		HTableInterface table = (HTableInterface) Proxy.newProxyInstance(HTableInterface.class.getClassLoader(),
				new Class<?>[] { HTableInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (!method.getName().equals("put")) {
							throw new UnsupportedOperationException(method.getName());
						}
						if (args[0] instanceof Put) {
							put(tableName, (Put) args[0]);
						} else {
							for (Object p : (List<?>) args[0]) {
								put(tableName, (Put) p);
							}
						}
						return null;
					}
				});
		try {
			return action.doInTable(table);
		} catch (Throwable e) {
			throw new RuntimeException("execute on table " + tableName + " failed", e);
		}
	}

	/**
	 * The rows from the scan's start row (inclusive) to its stop row (exclusive), each mapped from a
	 * Result of its cells; rows mapped to null are left out.
	 */
	public <T> List<T> find(String tableName, Scan scan, RowMapper<T> mapper) {
		List<T> list = new ArrayList<T>();
		try {
			NavigableMap<byte[], NavigableMap<byte[], byte[]>> rows = HbaseStore.rows(tableName);
			if (scan.getStartRow().length > 0) {
				rows = rows.tailMap(scan.getStartRow(), true);
			}
			if (scan.getStopRow().length > 0) {
				rows = rows.headMap(scan.getStopRow(), false);
			}
			int rowNum = 0;
			for (Map.Entry<byte[], NavigableMap<byte[], byte[]>> row : rows.entrySet()) {
				T t = mapper.mapRow(toResult(row.getKey(), row.getValue()), rowNum++);
				if (t != null) {
					list.add(t);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("find on table " + tableName + " failed", e);
		}
		return list;
	}

	/** The row's cells come in qualifier order, which is the order HBase sorts them in. */
	private static Result toResult(byte[] rowkey, NavigableMap<byte[], byte[]> row) {
		List<Cell> cells = new ArrayList<Cell>();
		for (Map.Entry<byte[], byte[]> cell : row.entrySet()) {
			cells.add(new KeyValue(rowkey, HbaseUtils.HBASE_DEFAULT_FAMILY, cell.getKey(), cell.getValue()));
		}
		return Result.create(cells);
	}

	/**
	 * Adds the Put's cells to the row (the store keeps one family), as HBase does. The row is
	 * replaced by an updated copy, so a scan running meanwhile never sees it half written.
	 */
	private static void put(String tableName, Put put) throws IOException {
		NavigableMap<byte[], NavigableMap<byte[], byte[]>> rows = HbaseStore.rows(tableName);
		synchronized (rows) {
			NavigableMap<byte[], byte[]> row = new TreeMap<byte[], byte[]>(Bytes.BYTES_COMPARATOR);
			if (rows.containsKey(put.getRow())) {
				row.putAll(rows.get(put.getRow()));
			}
			for (List<Cell> cells : put.getFamilyCellMap().values()) {
				for (Cell cell : cells) {
					row.put(CellUtil.cloneQualifier(cell), CellUtil.cloneValue(cell));
				}
			}
			rows.put(put.getRow(), row);
		}
	}
}
