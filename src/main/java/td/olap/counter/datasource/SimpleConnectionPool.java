package td.olap.counter.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import td.olap.counter.exception.ConnectionNullException;
import td.olap.counter.tool.CreatLog;

/**
 * At most max JDBC connections to one MySQL database, opened on demand and reused once pushed
 * back.
 */
public class SimpleConnectionPool {

	private String url;
	private String username;
	private String password;
	private int max;
	private boolean autoCommit;

	private LinkedList<Connection> idle = new LinkedList<Connection>();
	private List<Connection> busy = new ArrayList<Connection>();

	public SimpleConnectionPool(String host, String port, String username,
			String password, String dbName, int max, boolean autoCommit) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + dbName;
		this.username = username;
		this.password = password;
		this.max = max;
		this.autoCommit = autoCommit;
	}

	public synchronized Connection getConnection() throws ConnectionNullException {
		Connection conn;
		if (!idle.isEmpty()) {
			conn = idle.removeFirst();
		} else if (idle.size() + busy.size() >= max) {
			throw new ConnectionNullException("All " + max
					+ " connections to " + url + " are in use.");
		} else {
			try {
				conn = DriverManager.getConnection(url, username, password);
				conn.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				throw new ConnectionNullException("Could not connect to " + url
						+ ". Cased by : " + e.getMessage());
			}
		}
		busy.add(conn);
		return conn;
	}

	public synchronized void pushConnectionBackToPool(ConnectionWrapper con) {
		// The wrapper is often new, so the handed-out connection is found by the one it wraps;
		// a connection this pool did not hand out is ignored.
		for (int i = 0; i < busy.size(); i++) {
			if (busy.get(i) == con.conn) {
				idle.add(busy.remove(i));
				return;
			}
		}
	}

	public synchronized void close() {
		List<Connection> all = new ArrayList<Connection>(idle);
		all.addAll(busy);
		for (Connection conn : all) {
			try {
				conn.close();
			} catch (SQLException e) {
				CreatLog.setErrorLog("SimpleConnectionPool",
						"Could not close connection to " + url + ". Cased by : " + e.getMessage());
			}
		}
		idle.clear();
		busy.clear();
	}

}
