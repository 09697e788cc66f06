package td.olap.counter.datasource;

import java.sql.Connection;

/**
 * A connection together with the name of the database whose pool it belongs to.
 */
public class ConnectionWrapper {

	public String dbName;
	public Connection conn;

	public ConnectionWrapper(String dbName, Connection conn) {
		this.dbName = dbName;
		this.conn = conn;
	}

}
