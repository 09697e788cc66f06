// Stand-in for the HBase repository library's entry point (normally holding the cluster connection).
package td.enterprise.hbase;

public class HbaseHelper {
	private static final HbaseHelper instance = new HbaseHelper();
	private final HbaseRepositoryTemplate template = new HbaseRepositoryTemplate();

	public static HbaseHelper getInstance() {
		return instance;
	}

	public HbaseRepositoryTemplate getHbaseRepositoryTemplate() {
		return template;
	}
}
