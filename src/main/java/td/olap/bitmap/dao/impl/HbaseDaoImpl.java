package td.olap.bitmap.dao.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

import td.enterprise.hbase.HbaseHelper;
import td.enterprise.hbase.HbaseRepositoryTemplate;
import td.enterprise.hbase.RowMapper;
import td.enterprise.hbase.utils.HbaseRowKeyUtil;
import td.enterprise.hbase.utils.HbaseUtils;
import td.olap.bitmap.common.BitmapHandler;

/**
 * Reads single bitmap rows from HBase.
 */
public class HbaseDaoImpl {

	private static final String BITMAP = "bitmap";

	private HbaseRepositoryTemplate hbaseTemplate;

	public HbaseDaoImpl() {
		hbaseTemplate = HbaseHelper.getInstance().getHbaseRepositoryTemplate();
	}

	/**
	 * The row of exactly this rowkey as a map: "rowkey", every qualifier as a string and "bitmap"
	 * decoded; null when the row is absent.
	 */
	public Map<String, Object> findByRowkey(final String tableName, String rowkey) {
		// Same key bytes as the Put in HbaseEsDaoImpl; the stop row just after it limits the scan
		// to this one row.
		byte[] key = rowkey.getBytes();
		Scan scan = new Scan().withStartRow(key).withStopRow(Bytes.add(key, new byte[] { 0 }));
		scan.addFamily(HbaseUtils.HBASE_DEFAULT_FAMILY);
		List<Map<String, Object>> rows = hbaseTemplate.find(tableName, scan,
				new RowMapper<Map<String, Object>>() {
					@Override
					public Map<String, Object> mapRow(Result result, int rowNum) throws Exception {
						if (!HbaseUtils.isHasDataFamily(result)) {
							return null;
						}
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("rowkey", HbaseRowKeyUtil.parseRowKey(tableName, result.getRow()));
						for (Cell cell : result.rawCells()) {
							String qualifier = Bytes.toString(CellUtil.cloneQualifier(cell));
							byte[] value = CellUtil.cloneValue(cell);
							row.put(qualifier, BITMAP.equals(qualifier) ? BitmapHandler.byteArrayToBitmap(value)
									: Bytes.toString(value));
						}
						return row;
					}
				});
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}
}
