/*
 * Keeps one SimpleConnectionPool per database name and hands out or takes back connections through
 * static methods. Each pool is built lazily from settings read from configuration at class load.
 * Overloads without a name use the configured database name, and the others take the name
 * explicitly. Every method that reads or changes the pool map holds the class lock, so lookup,
 * creation and removal of pools are serialized.
 */
package td.olap.counter.datasource;

import com.tendcloud.config.api.Configuration;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import td.olap.counter.exception.ConnectionNullException;
import td.olap.counter.tool.ConstString;
import td.olap.counter.tool.CreatLog;

public class SimplePoolMap {

	private static String host = null;
	private static String port = null;
	private static String dbName = null;
	private static String username = null;
	private static String password = null;
	/**
	 * Stays 8 only if an Error ends the configuration block before MAX_CONNECTION is read; a
	 * missing or non-numeric value sets 80 instead.
	 */
	private static int max = 8;

	private static Map<String, SimpleConnectionPool> poolMap = new HashMap<String, SimpleConnectionPool>();

	// Loads the MySQL connection settings from the configuration.
	static {
		try {
			Configuration client = Configuration.getInstance();
			host = client.getConfig(ConstString.MYSQL_HOST);
			port = client.getConfig(ConstString.MYSQL_PORT);
			dbName = client.getConfig(ConstString.MYSQL_DBNAME);
			username = client.getConfig(ConstString.MYSQL_USERNAME);
			password = client.getConfig(ConstString.MYSQL_PASSWORD);
			try {
				max = Integer.valueOf(client
						.getConfig(ConstString.MAX_CONNECTION));
			} catch (Exception e) {
				max = 80;
			}
		} catch (Error e) {
			CreatLog.setErrorLog("SimplePoolMap",
					"Could not get configuration. Cased by : " + e);
		}
	}

	/**
	 * Returns a connection from the pool of the configured database,
	 * creating the pool on first use.
	 * 
	 * @return a pooled connection
	 * @throws ConnectionNullException
	 */
	public synchronized static Connection getConnection()
			throws ConnectionNullException {
		// The first call creates the pool with the shared settings and size limit, and later calls
		// draw from that same pool.
		if (poolMap.containsKey(dbName)) {
			return poolMap.get(dbName).getConnection();
		} else {
			SimpleConnectionPool pool = new SimpleConnectionPool(host, port,
					username, password, dbName, max, true);
			poolMap.put(dbName, pool);
			return pool.getConnection();
		}
	}

	public synchronized static Connection getConnection(String dbName)
			throws ConnectionNullException {
		if (poolMap.containsKey(dbName)) {
			return poolMap.get(dbName).getConnection();
		} else {
			SimpleConnectionPool pool = new SimpleConnectionPool(host, port,
					username, password, dbName, max, true);
			poolMap.put(dbName, pool);
			return pool.getConnection();
		}
	}

	/**
	 * Closes and removes the pool of the given database.
	 */
	public void close(String dbName) {
		synchronized (SimplePoolMap.class) {
			if (poolMap.containsKey(dbName)) {
				poolMap.get(dbName).close();
				poolMap.remove(dbName);
			}
		}
	}

	/**
	 * mysql connection close() interface.
	 * 
	 * @param conn
	 */
	public synchronized static void pushConnectionBackToPool(String dbName,
			Connection conn) {
		ConnectionWrapper con = new ConnectionWrapper(dbName, conn);
		poolMap.get(dbName).pushConnectionBackToPool(con);
	}

	/**
	 * Returns the connection to the configured database's pool, the one used by the no-argument
	 * getConnection.
	 */
	public synchronized static void pushConnectionBackToPool(Connection conn) {
		ConnectionWrapper con = new ConnectionWrapper(dbName, conn);
		poolMap.get(dbName).pushConnectionBackToPool(con);
	}

	/**
	 * The wrapper carries its own database name, which selects the pool.
	 */
	public synchronized static void pushConnectionBackToPool(ConnectionWrapper con) {
		poolMap.get(con.dbName).pushConnectionBackToPool(con);
	}

}
