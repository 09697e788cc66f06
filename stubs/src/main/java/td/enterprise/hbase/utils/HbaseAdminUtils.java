// Stand-in for the HBase repository library's admin helper, over the in-memory HbaseStore.
package td.enterprise.hbase.utils;

import java.io.IOException;

import td.enterprise.hbase.HbaseStore;

public class HbaseAdminUtils {
	private static final HbaseAdminUtils instance = new HbaseAdminUtils();

	public static HbaseAdminUtils getInstance() {
		return instance;
	}

	public boolean tableExists(String tableName) throws IOException {
		return HbaseStore.exists(tableName);
	}

	/** Creates the table with the default family; fails if it exists, as HBase does. */
	public void createTable(String tableName) throws IOException {
		HbaseStore.create(tableName);
	}
}
