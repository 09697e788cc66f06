/*
 * Holds the configuration keys for the MySQL settings and the connection limit, plus value, the
 * name that stands in for a metric's column.
 */
package td.olap.counter.tool;

public class ConstString {
	
	public static final String MYSQL_HOST = "MYSQL_HOST";
	public static final String MYSQL_PORT = "MYSQL_PORT";
	public static final String MYSQL_DBNAME = "MYSQL_DBNAME";
	public static final String MYSQL_USERNAME = "MYSQL_USERNAME";
	public static final String MYSQL_PASSWORD = "MYSQL_PASSWORD";
	public static final String MAX_CONNECTION = "MAX_CONNECTION";
	
	public static final String METRIC_VALUE = "value";
	
	
}
