/*
 * Runs SQL through a JdbcTemplate, taken by default from the counter source, and turns the rows
 * into QueryResults. The static extractor rse does the conversion: it treats the first column as
 * the value and joins the remaining columns into the row key.
 */
package td.olap.query.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import td.olap.bitmap.dao.JdbcTemplateSource;
import td.olap.engine.query.inter.QueryResults;

public class MySqlDao {

	private JdbcTemplate jdbcTemplate;
	private static Map<String, JdbcTemplate> map = new HashMap<String, JdbcTemplate>();

	public MySqlDao() {
		this.jdbcTemplate = JdbcTemplateSource.getCounterJdbcTemplate();
	}

	/**
	 * 
	 * @param domain
	 *            数据库名称
	 * @param sql
	 *            sql语句
	 */
	public QueryResults query(String domain, String sql) {

		return jdbcTemplate.query(sql, rse);
	}

	/**
	 * Example: a row ("42", "bj", "ios") gives the key "bj,ios" with value "42". A result with a
	 * single column gives each row the key "default".
	 */
	public static ResultSetExtractor<QueryResults> rse = new ResultSetExtractor<QueryResults>() {
		@Override
		public QueryResults extractData(ResultSet res) throws SQLException,
				DataAccessException {
			if (res == null) {
				return null;
			}
			QueryResults qr = new QueryResults();

			while (res.next()) {

				StringBuffer sb = new StringBuffer();

				if (res.getMetaData().getColumnCount() != 1) {

					for (int i = 2; i <= res.getMetaData().getColumnCount(); i++) {
						sb.append(res.getString(i)).append(",");
					}
					// Drops the trailing comma after the last key column.
					sb.delete(sb.length() - 1, sb.length());
				} else {
					sb.append("default");
				}
				qr.add(sb.toString(), res.getString("value"));
			}
			return qr;
		}
	};

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		// Replaces the template used by later query calls on this instance.
		this.jdbcTemplate = jdbcTemplate;
	}

}
