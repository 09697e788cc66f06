/*
 * Both getters go through one lookup, so bitmap and counter tables share one MySQL database.
 */
package td.olap.bitmap.dao;

import com.tendcloud.config.api.Configuration;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import td.olap.counter.datasource.MysqlJdbcTemplateMap;
import td.olap.counter.tool.ConstString;

/**
 * JdbcTemplates of the database named by MYSQL_DBNAME; null when it is not configured.
 */
public class JdbcTemplateSource {

	public static JdbcTemplate getBitmapJdbcTemplate() {
		return getTemplate();
	}

	public static JdbcTemplate getCounterJdbcTemplate() {
		return getTemplate();
	}

	private static JdbcTemplate getTemplate() {
		// The name is read from configuration on every call, never cached here.
		String dbName = Configuration.getInstance().getConfig(ConstString.MYSQL_DBNAME);
		if (StringUtils.isBlank(dbName))
			return null;
		return MysqlJdbcTemplateMap.getTemplate(dbName).getTemplate();
	}
}
