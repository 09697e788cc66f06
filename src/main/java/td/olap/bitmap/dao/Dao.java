package td.olap.bitmap.dao;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.meta.Table;

import java.util.List;
import java.util.Map;

import td.olap.bitmap.operation.Criteria;

/**
 * Storage of bitmap rows: one row per dimension tuple, with its bitmap in the column "bitmap".
 */
public interface Dao {

	List<Map<String, Object>> query(Criteria c);

	boolean createTable(String domain, Table table);

	int save(Criteria c, Bitmap bitmap);

	int batchSave(String domain, Map<Criteria, Bitmap> map);
}
