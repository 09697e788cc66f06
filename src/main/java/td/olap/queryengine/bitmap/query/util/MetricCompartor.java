package td.olap.queryengine.bitmap.query.util;

import com.bratarel.bitmap.Bitmap;

import java.util.Comparator;

import td.olap.engine.query.inter.QueryResults;

/**
 * Orders results by their metric: a Bitmap's cardinary(), else the number the value reads as.
 * order is QueryResultsCompartor.ASC (1) or DESC (-1).
 */
public class MetricCompartor implements Comparator<QueryResults.Kv> {

	private int order;

	public MetricCompartor(int order) {
		this.order = order;
	}

	@Override
	public int compare(QueryResults.Kv o1, QueryResults.Kv o2) {
		return Double.compare(metric(o1.value), metric(o2.value)) * order;
	}

	private double metric(Object value) {
		if (value instanceof Bitmap) {
			return ((Bitmap) value).cardinary();
		}
		return Double.parseDouble(String.valueOf(value));
	}

}
