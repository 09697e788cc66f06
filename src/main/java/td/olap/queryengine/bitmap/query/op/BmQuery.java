/*
 * Answers a cube query from stored bitmaps. It resolves the cube's metadata, selects its dimension
 * columns with an optional where clause, and merges by OR the bitmaps of rows that share a group
 * key. It then sorts the entries and cuts them to the limit. Missing cubes, lookup errors and
 * empty row sets all return null.
 */
package td.olap.queryengine.bitmap.query.op;

import com.tendcloud.exception.BusinessException;
import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.meta.MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.service.ServiceHelper;
import td.olap.engine.query.inter.QueryEngine;
import td.olap.engine.query.inter.QueryParam;
import td.olap.engine.query.inter.QueryResults;
import td.olap.engine.query.util.MetaUtil;
import td.olap.engine.query.utils.QueryResultsCompartor;
import td.olap.engine.query.utils.ResultCollections;
import td.olap.queryengine.bitmap.query.util.MetricCompartor;

/**
 * bitmap的查询
 */
public class BmQuery implements QueryEngine {

	@Override
	public QueryResults query(String cube, String domain, QueryParam params,
			List<String> groupby, List<String> orderby, Integer order,
			Integer limit) throws Exception {
		if (order == null)// 默认升序
			order = QueryResultsCompartor.ASC;
		Cube cb = null;
		try {
			cb = MetaUtil.getCubeByName(cube, domain);
			if (cb == null)
				return null;
		} catch (BusinessException e) {
			e.printStackTrace();
			return null;
		}
		// The table name is resolved from the cube metadata, not taken from the cube argument
		// directly.
		String table = MetaData.getTableName(cb);// TODO 是否能过滤
		List<String> cols = new ArrayList<String>();

		for (Dimension d : cb.getDimensions())
			cols.add(d.getColumn().getName());
		Criteria c = Criteria.instance(domain, table).select(cols);
		if (params != null)// 可能为全表查询
			c = c.where(params.getParam());

		List<Map<String, Object>> list = ServiceHelper.getServiceImpl(
				c.getDomain()).query(c);

		if (list == null || list.isEmpty())
			return null;

		QueryResults results = new QueryResults();
		QueryResults.Kv kv = null;

		Bitmap bm = null;
		String key = null;
		for (Map<String, Object> row : list) {
			// Rows without a "bitmap" value are skipped and add no key.
			bm = (Bitmap) row.get("bitmap");
			if (bm == null)
				continue;
			key = "";
			// Example: with groupby [city, os], a row bj/ios builds ",bj,ios", and the leading
			// comma is cut to give "bj,ios".
			if (groupby != null && !groupby.isEmpty()) {// 如果存在分组字段
				for (String mkey : groupby)
					key += "," + row.get(mkey);
				key = key.substring(",".length());
				kv = results.getByKey(key);
				// When the key already has a bitmap, the OR of both bitmaps is added under the
				// same key, so each group holds the union of its rows.
				if (kv != null && kv.value != null)
					results.add(key, bm.or((Bitmap) kv.value));
				else
					results.add(key, bm);
			} else {// 不存在分组字段
				kv = results.getByKey("default");
				if (kv != null && kv.value != null)
					results.add("default",
							bm.or((Bitmap) kv.value));
				else
					results.add("default", bm);
			}
		}

		// Requested sorting happens only when groupby is non-null or the sole orderby item is the
		// metric name; otherwise entries sort ascending by key.
		if (orderby != null
				&& (groupby != null || (orderby.size() == 1 && orderby.get(0)
						.equals(cb.getMetric().getName())))) {// 有指定排序字段
			if (!orderby.get(0).equals(cb.getMetric().getName())) {
				// Each orderby name is mapped to its position in groupby, and a name not found
				// keeps index 0. Example: groupby [city, os] with orderby [os] gives {1}.
				int[] byFieldIndexs = new int[orderby.size()];
				for (int i = 0; i < orderby.size(); i++) {
					for (int j = 0; j < groupby.size(); j++) {
						if (orderby.get(i).equals(groupby.get(j)))
							byFieldIndexs[i] = j;
					}

				}
				ResultCollections.sort(
						results,
						new QueryResultsCompartor(",", byFieldIndexs, order
								.intValue()));

			} else {
				// Sorting by the metric uses MetricCompartor in the requested order.
				ResultCollections.sort(results, new MetricCompartor(
						order.intValue()));
			}
		} else {
			ResultCollections.sort(results, new QueryResultsCompartor(
					QueryResultsCompartor.ASC));
		}
		if (limit != null && limit.intValue() >= 0) {
			// Deletes entries from the end down to index limit, keeping the first limit entries.
			// Example: with 5 entries and limit 2, indexes 4, 3 and 2 are removed.
			for (int i = results.size() - 1; i > limit.intValue() - 1; i--) {
				results.removeByInx(i);
			}
			return results;
		} else {
			return results;
		}

	}

}
