package td.olap.counter.datasource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * A Spring JdbcTemplate over one JDBC URL; each operation opens its own connection.
 */
public class MySqlJdbcTemplate {

	private JdbcTemplate template;

	public MySqlJdbcTemplate(String url, String username, String password) {
		template = new JdbcTemplate(new DriverManagerDataSource(url, username, password));
	}

	public JdbcTemplate getTemplate() {
		return template;
	}

}
