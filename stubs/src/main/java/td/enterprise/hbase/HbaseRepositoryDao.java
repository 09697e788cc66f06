// Stand-in for the HBase repository library's DAO; only its family constant is used.
package td.enterprise.hbase;

import td.enterprise.hbase.utils.HbaseUtils;

public class HbaseRepositoryDao {
	public static final byte[] HBASE_DEFAULT_FAMILY = HbaseUtils.HBASE_DEFAULT_FAMILY;
}
