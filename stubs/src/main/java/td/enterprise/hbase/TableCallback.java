// Stand-in for the HBase repository library's table callback.
package td.enterprise.hbase;

import org.apache.hadoop.hbase.client.HTableInterface;

public interface TableCallback<T> {
	T doInTable(HTableInterface table) throws Throwable;
}
