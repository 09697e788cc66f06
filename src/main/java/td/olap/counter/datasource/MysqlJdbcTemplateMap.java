/*
 * Caches one MySqlJdbcTemplate per database name. Every template shares the host, port and
 * credentials that are read from configuration when the class loads.
 */
package td.olap.counter.datasource;

import com.tendcloud.config.api.Configuration;

import java.util.HashMap;
import java.util.Map;

import td.olap.counter.tool.ConstString;
import td.olap.counter.tool.CreatLog;

public class MysqlJdbcTemplateMap {

	private static String host = null;
	private static String port = null;
	private static String username = null;
	private static String password = null;
	
	public static Map<String,MySqlJdbcTemplate> map = null;
	
	// Loads the MySQL connection settings from the configuration.
	static {
		try {
			Configuration client = Configuration.getInstance();
			host = client.getConfig(ConstString.MYSQL_HOST);
			port = client.getConfig(ConstString.MYSQL_PORT);
			username = client.getConfig(ConstString.MYSQL_USERNAME);
			password = client.getConfig(ConstString.MYSQL_PASSWORD);
		} catch (Error e) {
			CreatLog.setErrorLog("SimplePoolMap",
					"Could not get configuration. Cased by : " + e);
		}
		map = new HashMap<String,MySqlJdbcTemplate>();
	}

	public static MySqlJdbcTemplate getTemplate(String domain) {
		MySqlJdbcTemplate t = map.get(domain);
		if (t == null) {
			String url = "jdbc:mysql://" + host + ":" + port + "/" + domain;
			t = new MySqlJdbcTemplate(url, username, password);
			map.put(domain, t);
		}
		return t;
	}

	public static void main(String[] args) {
		System.out.println(getTemplate("testipay").getTemplate().queryForInt("select count(*) from init1"));
		
	}

}
