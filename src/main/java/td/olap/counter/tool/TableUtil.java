package td.olap.counter.tool;

import java.util.Collections;
import java.util.List;

public class TableUtil {
	public static String getTableName(String metric, List<String> dimensions){
		// Sorting makes the name independent of dimension order, and it reorders the caller's
		// list. For example, metric m with [b, a] gives "ab".hashCode() = 3105, so m_3105. An
		// empty list gives m_0.
		Collections.sort(dimensions);
		StringBuffer sb = new StringBuffer();
		for(String dimension : dimensions){
			sb.append(dimension);
		}
		String last = String.valueOf(sb.toString().hashCode());
		return metric + "_" + last;
	}
}
