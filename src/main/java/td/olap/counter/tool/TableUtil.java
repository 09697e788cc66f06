package td.olap.counter.tool;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class TableUtil {
	public static String getTableName(String metric, List<String> dimensions){
		// Sorting makes the name independent of dimension order, and it reorders the caller's
		// list. Each name is followed by "," and the text is hashed to 64 bits, so [ab, c] and
		// [a, bc] get different names: metric m with [b, a] gives m_ and the hash of "a,b,".
		Collections.sort(dimensions);
		StringBuffer sb = new StringBuffer();
		for(String dimension : dimensions){
			sb.append(dimension).append(",");
		}
		String last = String.valueOf(Hashing.murmur3_128().hashString(sb.toString(), StandardCharsets.UTF_8).asLong());
		return metric + "_" + last;
	}
}
