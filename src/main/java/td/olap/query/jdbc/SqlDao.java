/*
 * Holds one pooled connection and statement from SimplePoolMap. Each query first probes the
 * connection with "select 1", then runs the SQL and converts the rows the same way MySqlDao does.
 * It closes in a finally block, which returns the connection to the pool. The next isAlive call
 * reopens a connection through init because stat is then null.
 */
package td.olap.query.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import td.olap.counter.datasource.SimplePoolMap;
import td.olap.counter.exception.ConnectionNullException;
import td.olap.counter.tool.CreatLog;
import td.olap.engine.query.inter.QueryResults;

public class SqlDao {

	private Connection con;
	private Statement stat;

	public SqlDao() {
		init();
	}

	private void init() {
		try {
			this.con = SimplePoolMap.getConnection();

			stat = con.createStatement();
		} catch (SQLException e) {
			// If the statement cannot be created, the connection goes back to the pool and both
			// fields are cleared, so isAlive will retry init.
			SimplePoolMap.pushConnectionBackToPool(con);
			con = null;
			stat = null;
		} catch (ConnectionNullException e) {
			// When the pool has no connection, the failure is only logged and con and stat stay
			// null.
			CreatLog.setErrorLog("SqlDaoInit",
					"init fail Cased by :" + e.getMessage());
		}
	}

	/**
	 * Returns 1 when the probe query succeeds and -1 otherwise; a missing statement is reopened
	 * first.
	 */
	public int isAlive() {
		String sql = "select 1 from dual;";
		int i = -1;
		if (stat == null) {
			init();
		}
		ResultSet res = null;
		if (stat != null) {
			try {
				res = stat.executeQuery(sql);
				if (res.next()) {
					i = res.getInt(1);
				}
			} catch (SQLException e) {
				CreatLog.setInfoLog("SqlDaoInit",
						"connection is closed. Cased by : " + e.getMessage());
				// A failed probe reopens the connection, but this call still returns -1.
				init();
			}
		}
		return i;

	}

	public QueryResults query(String sql) {
		QueryResults qr = new QueryResults();

		// Any probe result other than 1 ends the query with null.
		if (isAlive() != 1) {
			CreatLog.setErrorLog("SqlDao_query", "connection is closed.");
			close();
			return null;
		}

		ResultSet res = null;

		if (stat != null) {
			try {
				res = stat.executeQuery(sql);
			} catch (SQLException e) {
				CreatLog.setErrorLog("SqlDao_query",
						"Cased by running SQL : " + sql + ".\n"
								+ e.getMessage());
			}
		}

		try {
			// res is null when execution failed above, and the finally block still closes.
			if (res == null) {
				return null;
			}
			while (res.next()) {

				StringBuffer sb = new StringBuffer();

				if (res.getMetaData().getColumnCount() != 1) {

					for (int i = 2; i <= res.getMetaData().getColumnCount(); i++) {
						sb.append(res.getString(i)).append(",");
					}
					sb.delete(sb.length() - 1, sb.length());
				} else {
					sb.append("default");
				}
				qr.add(sb.toString(), res.getString("value"));
			}

		} catch (SQLException e) {
			CreatLog.setErrorLog("SqlDao_query",
					"Cased by read result for SQL : " + sql + ".\n"
							+ e.getMessage());
			// A read error returns null rather than a partial result.
			qr = null;
		} finally {
			close();
		}

		return qr;
	}

	/**
	 * The connection goes back to the pool only after the statement closes without error; both
	 * fields are cleared either way.
	 */
	public void close() {
		if (stat != null) {
			try {
				stat.close();
				SimplePoolMap.pushConnectionBackToPool(con);

			} catch (SQLException e) {
			}
		}

		stat = null;
		con = null;
	}

}
