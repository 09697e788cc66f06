/*
 * Reorders a QueryResults through its backing list, so the caller's object sees the new order.
 */
package td.olap.engine.query.utils;

import java.util.Collections;
import java.util.Comparator;

import td.olap.engine.query.inter.QueryResults;

public class ResultCollections {

	// Sorts the results in place.
	public static void sort(QueryResults results, Comparator<QueryResults.Kv> comparator) {
		Collections.sort(results.getList(), comparator);
	}

}
