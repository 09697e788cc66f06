package td.olap.bitmap.operation;

import com.bratarel.bitmap.Bitmap;

import java.util.List;
import java.util.Map;

import td.olap.bitmap.service.ServiceHelper;

/**
 * The OR of the bitmaps of the rows the criteria selects; null when no row has one.
 */
public class OpQuery implements BitmapOp {

	private Criteria criteria;

	public OpQuery(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public Bitmap execute() {
		List<Map<String, Object>> rows = ServiceHelper.getServiceImpl(criteria.getDomain()).query(criteria);
		Bitmap result = null;
		if (rows == null)
			return null;
		for (Map<String, Object> row : rows) {
			Bitmap bm = (Bitmap) row.get("bitmap");
			if (bm == null)
				continue;
			result = result == null ? bm : result.or(bm);
		}
		return result;
	}
}
