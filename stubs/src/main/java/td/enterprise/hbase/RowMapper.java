// Stand-in for the HBase repository library's row mapper.
package td.enterprise.hbase;

import org.apache.hadoop.hbase.client.Result;

public interface RowMapper<T> {
	T mapRow(Result result, int rowNum) throws Exception;
}
