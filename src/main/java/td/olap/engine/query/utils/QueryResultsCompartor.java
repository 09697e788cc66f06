/*
 * Orders QueryResults.Kv entries by their string key, either as a whole or by chosen fields of a
 * key split on a separator, and then applies an ascending or descending multiplier. The separator
 * and field indexes work only together: without both, the whole key is compared.
 */
package td.olap.engine.query.utils;

import java.util.Comparator;

import td.olap.engine.query.inter.QueryResults;

public class QueryResultsCompartor implements
		Comparator<QueryResults.Kv> {

	/**
	 * Used as a multiplier on the compareTo result, so ASC keeps natural string order and DESC
	 * flips its sign.
	 */
	public static final int ASC = 1;
	public static final int DESC = -1;

	private int order;
	private String separator;
	private int[] byFieldIndexs;

	public QueryResultsCompartor() {
		this(ASC);
	}

	public QueryResultsCompartor(String separator, int[] byFieldIndexs) {
		this(separator, byFieldIndexs, ASC);
	}

	public QueryResultsCompartor(int order) {
		this(null, null, order);
	}

	/**
	 * 排序比较器
	 * 
	 * @param byFieldIndexs
	 *            被排序的field的index
	 */
	public QueryResultsCompartor(String separator, int[] byFieldIndexs, int order) {
		// Any value other than ASC or DESC falls back to ASC, so order is always 1 or -1.
		if (order != ASC && order != DESC) {
			order = ASC;
		}

		this.order = order;
		this.separator = separator;
		// 按给定的field顺序排序，不重排index
		this.byFieldIndexs = byFieldIndexs;

	}

	@Override
	public int compare(QueryResults.Kv o1, QueryResults.Kv o2) {
		// If either entry is null, the two count as equal rather than raising an exception.
		if (o1 != null && o2 != null) {
			String key0 = "";
			String key1 = "";


			if (separator != null) {
				if (byFieldIndexs != null) {
					String[] keys0 = o1.key.split(separator);
					String[] keys1 = o2.key.split(separator);

					// 每个field后加'\0'，它小于任何字符，所以逐个field比较
					for (int fieldIndex : byFieldIndexs) {

						// Example: with byFieldIndexs {1,0}, the key "bj,ios" becomes "ios\0bj\0".
						// If a key has fewer fields than a requested index, an
						// ArrayIndexOutOfBoundsException is thrown.
						key0 += keys0[fieldIndex] + '\0';
						key1 += keys1[fieldIndex] + '\0';
					}
				} else {
					key0 = o1.key;
					key1 = o2.key;
				}
			} else {
				key0 = o1.key;
				key1 = o2.key;
			}

			// Multiplying by -1 reverses the result, so DESC sorts larger keys first.
			return key0.compareTo(key1) * order;
		} else {
			return 0;
		}
	}

}
