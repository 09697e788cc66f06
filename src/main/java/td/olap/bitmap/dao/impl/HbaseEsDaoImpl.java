/*
 * Reads and writes bitmap rows for tables that keep their column values and a serialized bitmap in
 * HBase and their searchable column values in an Elasticsearch index of the same name. Writes go
 * to Elasticsearch first and then to HBase. Each write adds a "rowkey" entry to the criteria's
 * value map, so the HBase row also stores that entry as a column. A query takes one of three
 * paths, chosen from its where clause: a direct HBase lookup by rowkey, an HBase range scan, or an
 * Elasticsearch SQL search. In the search path, every hit is looked up again in HBase by its
 * 128-character padded rowkey. Batch sizes for both stores come from configuration and default to
 * 500.
 */
package td.olap.bitmap.dao.impl;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.meta.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;

import com.tendcloud.config.api.Configuration;
import td.enterprise.dmp.common.entity.EsHitsRecord;
import td.enterprise.dmp.common.entity.EsResult;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.CommonUtil;
import td.enterprise.dmp.common.util.StringUtil;
import td.enterprise.elasticsearch.ElasticsearchHttpTemplate;
import td.enterprise.hbase.HbaseHelper;
import td.enterprise.hbase.HbaseRepositoryDao;
import td.enterprise.hbase.HbaseRepositoryTemplate;
import td.enterprise.hbase.RowMapper;
import td.enterprise.hbase.TableCallback;
import td.enterprise.hbase.utils.HbaseAdminUtils;
import td.enterprise.hbase.utils.HbaseRowKeyUtil;
import td.enterprise.hbase.utils.HbaseUtils;
import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.dao.Dao;
import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.utils.TQLUtil;

/**
 * 
 * Hbase类似mysql 存取实现
 */
public class HbaseEsDaoImpl implements Dao {

	private Logger logger = Logger.getLogger(HbaseEsDaoImpl.class);
	private static Configuration conf = 
		      Configuration.getInstance();

	private ElasticsearchHttpTemplate esHttpTemplate;

	private HbaseRepositoryTemplate hbaseTemplate;
	
	/**
	 * Shared by all instances; it does every single-row HBase lookup by padded rowkey in query.
	 */
	private static HbaseDaoImpl hbaseDao = new HbaseDaoImpl(); 
	
	
	private static final String BITMAP ="bitmap";
	private int esBatchSize = 500;
	private int hbaseBatchSize = 500;
	public HbaseEsDaoImpl() {
		esHttpTemplate = new ElasticsearchHttpTemplate() ;
		HbaseHelper hbaseHelper = HbaseHelper.getInstance();
		hbaseTemplate = hbaseHelper.getHbaseRepositoryTemplate();
		// The key names are read exactly as written. A blank or missing value keeps the default of
		// 500, and a non-numeric value makes Integer.valueOf throw, which fails construction.
		String esBatchConf = conf.getConfig("bitmap.generator.save.es.bacth.size");
		String hbaseBatchConf = conf.getConfig("bitmap.generator.save.hbase.bacth.size");
		if (StringUtils.isNotBlank(esBatchConf)){
			esBatchSize = Integer.valueOf(esBatchConf);
		}
		if (StringUtils.isNotBlank(hbaseBatchConf)){
			hbaseBatchSize = Integer.valueOf(hbaseBatchConf);
		}
	}

	@Override
	public List<Map<String, Object>> query(Criteria c) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		String domain = c.getDomain();
		String whereClause = c.getWhere()!=null?c.getWhere().toString():"";
		try {
			whereClause = StringUtil.decodeForQuotation(whereClause);
		} catch (IOException e) {
			logger.error("decode where failed", e);
		}
		logger.debug(new StringBuilder(" whereClause : ")
		.append
		(whereClause).toString());
		String tableName = c.getTable();
		// The map is empty when the clause contains "or" anywhere, and then the search path below
		// is always taken.
		Map<String, String> whereMap = getWhereMap(whereClause);
		// A single rowkey (or id) condition is looked up directly in HBase. Ids are right-padded
		// with spaces to 128 characters to match the stored key width, so "abc" becomes "abc"
		// followed by 125 spaces.
		if (whereMap.containsKey("rowkey") && whereMap.size() == 1) {
			String id = whereMap.get("rowkey");
			String rowkey = StringUtils.rightPad(id, 128," ");
			Map<String,Object> row = hbaseDao.findByRowkey(tableName, rowkey);
			if (row !=null){
				resultList.add(row);
			}
		} else if (whereMap.containsKey("startRowKey")) {
			String startRowKey = StringUtils.rightPad(whereMap.get("startRowKey"), 128," ");
			// The stop row is padded with 'z' rather than space so that keys sharing the prefix
			// fall inside the scan, because a space sorts below 'z'. This path is taken whenever
			// startRowKey is present, even alongside other conditions.
			String endRowKey = StringUtils.rightPad(whereMap.get("endRowKey"), 128,"z");
			resultList = this.query(tableName, startRowKey, endRowKey);
		} else {
			whereClause = TQLUtil.whereEn(whereClause);
			//组装es查询语句
			String sql = new StringBuilder("select * from ").append(c.getTable())
				.append(" ").append(whereClause).toString();
			logger.info(new StringBuilder("fact sql: ").append(sql).toString());
			// Elasticsearch only locates rows. Each hit's _source supplies "rowkey", or "id" if
			// rowkey is absent, and the full row, including the decoded bitmap, is then fetched
			// from HBase. A hit that has neither field is looked up under a key of 128 spaces.
			EsResult esResult = esHttpTemplate.query(sql, c.isAutoLimit());
			List<EsHitsRecord> esHitsRecords = esResult.getHits().getHits();
			if (esHitsRecords != null) {
				for (EsHitsRecord esHitsRecord : esHitsRecords) {
					Map<String, Object> map = esHitsRecord.get_source();
					String id = "";
					if (map.get("rowkey") != null) {
						id = (String) map.get("rowkey");
					} else if (map.get("id") != null) {
						id = (String) map.get("id");
					}
					String rowkey = StringUtils.rightPad(id, 128," ");
					Map<String,Object> row = hbaseDao.findByRowkey(tableName, rowkey);
					if (row !=null){
						resultList.add(row);
					}
				}
			} else {
				logger.info("no result!");
			}
		}

		return resultList;
	}

	@Override
	public boolean createTable(String domain, Table table) {
       String tableName = table.getName();
       try {
			boolean existTable = HbaseAdminUtils.getInstance().tableExists(
					tableName);
			if (!existTable) {
				HbaseAdminUtils.getInstance().createTable(tableName);
			}
			return true;
		} catch (Exception e) {
			logger.error("hbase表创建异常!", e);
			return false;
		}
	}

	@Override
	public int save(final Criteria c, final Bitmap bitmap) {
		// An empty or missing value map is rejected with BusinessException before anything is
		// written to either store.
		if (c.getVals() == null || c.getVals().isEmpty()) {
			System.err.println(new StringBuilder(
					"vals is empty in save: ").append(c.toString()).toString());
			throw new BusinessException("无数值，无法保存bitmap");
		}
		String tableName = c.getTable();
		// This must run before the Put is built: it indexes the document and adds "rowkey" to
		// c.getVals(). As a result, both buildBitmapRowkey and the column loop below see that
		// extra entry.
		createIndex(c);
		hbaseTemplate.execute(tableName, new TableCallback<Object>(){
			@Override
			public Object doInTable(HTableInterface table) throws Throwable {
				String rowkey = CommonUtil.buildBitmapRowkey(c.getVals());
				Put p = new Put(rowkey.getBytes());
				Iterator<String> cols = c.getVals().keySet().iterator();
				String col = null;
				Object value = null;
				while(cols.hasNext()){
					col = cols.next();
					// Null values are stored as empty strings, so a null column and an empty
					// column cannot be told apart when read back.
					value = ObjectUtils.toString(c.getVals().get(col), null);
					if (value == null){
						value="";
					}
					p.add(HbaseRepositoryDao.HBASE_DEFAULT_FAMILY,
							HbaseUtils.objectToBytes(col),
							HbaseUtils.objectToBytes(value));
				}
				p.add(HbaseRepositoryDao.HBASE_DEFAULT_FAMILY,
						HbaseUtils.objectToBytes(BITMAP),
						BitmapHandler.bitmapToByteArray(bitmap));
				table.put(p);
				return table;
			}
		});
		// Returns 1 for the single row once the template call returns.
		return 1;
	}

	
	
	@Override
	public int batchSave(String domain, Map<Criteria, Bitmap> map) {
		if (map == null || map.size()==0){
			return 0;
		}
		// Indexing runs first, and it also adds "rowkey" to each key's value map. The HBase puts
		// that follow therefore include that column. An exception from indexing stops the method
		// before anything is written to HBase.
		batchSaveEs(domain,map);
		batchSaveBitmap(domain,map);
		return 1;
	}

	/**
	 * 批量保存文档到索引
	 * @param domain
	 * @param map
	 */
	private void batchSaveEs(String domain, Map<Criteria, Bitmap> map) {
		Criteria criteria;
		int count = 0;
		String tableName = "";
		Iterator<Map.Entry<Criteria, Bitmap>> iterator = map.entrySet().iterator();
		if (iterator.hasNext()){
			Map.Entry<Criteria, Bitmap> entry = iterator.next();
			// The table name comes from whichever entry the map iterates first. Every document is
			// sent to that one index, so all criteria in a batch are expected to share a table.
			tableName = entry.getKey().getTable();
		}
		List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Criteria, Bitmap> entry : map.entrySet()){
			criteria = entry.getKey();
			try {
				String rowkey = CommonUtil.buildRowkey(criteria.getVals());
				Map<String, Object> vals = criteria.getVals();
				vals.put("rowkey", rowkey);
				docs.add(vals);
			} catch (Exception e) {
				throw new BusinessException("生成索引文档失败",e);
			}
			count++;
			// The buffer is flushed every esBatchSize documents, with the remainder sent after the
			// loop. For example, with a size of 500 and 1200 entries, flushes happen at 500 and
			// 1000, and the final 200 are sent below.
			if (count % esBatchSize == 0) {
				try {
					esHttpTemplate.batchInsert(tableName, tableName, docs);
					docs = new ArrayList<Map<String, Object>>();
				} catch (Exception e) {
					throw new BusinessException("批量保存索引失败", e);
				}
			}
		}
		if (docs.size() > 0) {
			try {
				esHttpTemplate.batchInsert(tableName, tableName, docs);
			} catch (Exception e) {
				logger.debug(e);
				throw new BusinessException("批量保存索引失败", e);
			}
		}
		
	}
	/**
	 * 批量保存bitmap到hbase 
	 * @param domain
	 * @param map
	 */
	private void batchSaveBitmap(String domain, Map<Criteria, Bitmap> map) {
		Criteria criteria = null;
		Iterator<Map.Entry<Criteria, Bitmap>> iterator = map.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<Criteria, Bitmap> entry = iterator.next();
			criteria = entry.getKey();
		}
		// The map is non-empty here because batchSave returns early on an empty map, so criteria
		// has been set from the first entry.
		String tableName = criteria.getTable();
		int count = 0;
		Map<Criteria, Bitmap> imap = new HashMap<Criteria, Bitmap>();
		for (Map.Entry<Criteria, Bitmap> entry : map.entrySet()) {
			imap.put(entry.getKey(), entry.getValue());
			count++;
			// This chunks by hbaseBatchSize the same way batchSaveEs chunks. The call after the
			// loop sends the remainder, which is an empty map when the entry count is an exact
			// multiple of the batch size.
			if (count % hbaseBatchSize == 0) {
				batchSaveHbase(tableName, imap);
				imap = new HashMap<Criteria, Bitmap>();
			}
		}
		batchSaveHbase(tableName, imap);

	}
	/**
	 * bitmap到hbase 
	 * @param tableName
	 * @param imap
	 */
	private void batchSaveHbase(String tableName, final Map<Criteria, Bitmap> imap) {
		hbaseTemplate.execute(tableName, new TableCallback<Object>(){
			@Override
			public Object doInTable(HTableInterface table) throws Throwable {
				List<Put> putList = new ArrayList<Put>();
				for (Map.Entry<Criteria, Bitmap> entry : imap.entrySet()){
					Criteria ic = entry.getKey();
					Bitmap ib = entry.getValue();
					// The rowkey and the stored columns are built the same way as in save, so one
					// row written by save and by batch ends up with the same layout.
					String rowkey = CommonUtil.buildBitmapRowkey(ic.getVals());
					Put p = new Put(rowkey.getBytes());
					Iterator<String> cols = ic.getVals().keySet().iterator();
					String col = null;
					while(cols.hasNext()){
						col = cols.next();
						Object value = ObjectUtils.toString(ic.getVals().get(col), null);
						if (value == null){
							value="";
						}
						p.add(HbaseRepositoryDao.HBASE_DEFAULT_FAMILY,
								HbaseUtils.objectToBytes(col),
								HbaseUtils.objectToBytes(value));
					}
					p.add(HbaseRepositoryDao.HBASE_DEFAULT_FAMILY,
							HbaseUtils.objectToBytes(BITMAP),
							BitmapHandler.bitmapToByteArray(ib));
					putList.add(p);
				}
				// Each chunk is sent to the table as one multi-row put.
				table.put(putList);
				return table;
			}
		});
		
	}

	public boolean createIndex(Criteria c) throws BusinessException{
		try {
			String rowkey = CommonUtil.buildRowkey(c.getVals());
			Map<String, Object> vals = c.getVals();
			vals.put("rowkey", rowkey);
			esHttpTemplate.insert(c.getTable(), c.getTable(), rowkey, vals);
			return true;
		} catch (Exception e) {
			throw new BusinessException("创建索引失败",e);
		}
	}
	  private Map<String, String> getWhereMap(String whereClause) {
		    Map<String, String> map = new HashMap<String, String>();
		    // Any clause containing the letters "or" (not only the OR operator) produces an empty
		    // map, which sends the query to Elasticsearch.
		    if (whereClause.contains("or")) {
		      return map;
		    }
		    // The lazy pattern captures each innermost "(...)" group separately. For example,
		    // "where (startRowKey='a') and (endRowKey='b')" yields startRowKey=a and endRowKey=b.
		    Pattern p = Pattern.compile("\\(.*?\\)");
		    Matcher m = p.matcher(whereClause);
		    while (m.find()) {
		      String group = m.group().replaceAll("\\(|\\)", "").trim();
		      if (group.indexOf("=") != -1) {
		        String[] strs = group.split("=");
		        // "id" is renamed to "rowkey" so that both spellings reach the direct-lookup
		        // branch in query.
		        if(strs[0].equals("id")){
		        	strs[0]="rowkey";
		        }
		        // Only the text between the first and second '=' is kept as the value, and single
		        // quotes are stripped. A later group with the same name replaces an earlier one.
		        map.put(strs[0], strs[1].replaceAll("'", ""));
		      }
		    }
		    return map;
		  }
	protected List<Map<String, Object>> query(String tableName, String startRowKey, String endRowKey) {
		Scan scan = new Scan();
		scan.addFamily(HbaseUtils.HBASE_DEFAULT_FAMILY);
		// A null or empty bound leaves that side of the scan open.
		if (startRowKey != null && !"".equals(startRowKey)) {

			scan.setStartRow(HbaseRowKeyUtil.str2Bytes(tableName, startRowKey));
		}
		if (endRowKey != null && !"".equals(endRowKey)) {

			scan.setStopRow(HbaseRowKeyUtil.str2Bytes(tableName, endRowKey));
		}
		List<Map<String, Object>> queryResultList = hbaseTemplate.find(tableName,
				scan, new RowMapper<Map<String, Object>>() {
					@Override
					public Map<String, Object> mapRow(Result result, int rowNum)
							throws Exception {
						// Rows without the default data family map to null.
						if (!HbaseUtils.isHasDataFamily(result)) {
							return null;
						}
						Map<String, Object> row = new HashMap<String, Object>();
						String rowKey = HbaseRowKeyUtil.parseRowKey(tableName,
								result.getRow());
						// The parsed rowkey is stored first, so a stored column named "rowkey"
						// written by the save paths overwrites it in the loop below.
						row.put("rowkey", rowKey);// 将rowkey也放入数据集合中
						List<KeyValue> keyValueList = result.list();
						for (KeyValue keyValue : keyValueList) {
							String qualifier = Bytes.toString(keyValue
									.getQualifier());
							Object value = null;
							// Only the "bitmap" qualifier is deserialized back into a Bitmap;
							// every other cell value is decoded as a string.
							if (BITMAP.equals(qualifier)) {
								value = BitmapHandler
										.byteArrayToBitmap(keyValue.getValue());
							} else {
								value = Bytes.toString(keyValue.getValue());
							}
							row.put(qualifier, value);
						}
						return row;
					}
				});
		return queryResultList;
	}

}
