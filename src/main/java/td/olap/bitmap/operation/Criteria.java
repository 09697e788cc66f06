package td.olap.bitmap.operation;

import java.util.List;
import java.util.Map;

/**
 * What to read from or write to a bitmap table: selected columns, a where condition, and the
 * dimension values of a row to save. Compared by identity (HashMap key).
 */
public class Criteria {
	private String domain;
	private String table;
	private List<String> cols;
	private Map<String, Object> vals;
	private String condition;
	private boolean autoLimit;

	public Criteria(String domain, String table) {
		this.domain = domain;
		this.table = table;
	}

	public static Criteria instance(String domain, String table) {
		return new Criteria(domain, table);
	}

	public Criteria select(List<String> cols) {
		this.cols = cols;
		return this;
	}

	public Criteria where(String condition) {
		this.condition = condition;
		return this;
	}

	/**
	 * " where " + the condition, ready to follow the table name; null without a condition.
	 */
	public String getWhere() {
		return condition == null ? null : " where " + condition;
	}

	public String getDomain() {
		return domain;
	}

	public String getTable() {
		return table;
	}

	public List<String> getCols() {
		return cols;
	}

	public void setCols(List<String> cols) {
		this.cols = cols;
	}

	public Map<String, Object> getVals() {
		return vals;
	}

	public void setVals(Map<String, Object> vals) {
		this.vals = vals;
	}

	public boolean isAutoLimit() {
		return autoLimit;
	}

	public void setAutoLimit(boolean autoLimit) {
		this.autoLimit = autoLimit;
	}

	@Override
	public String toString() {
		return "Criteria [domain=" + domain + ", table=" + table + ", cols=" + cols + ", vals=" + vals
				+ ", where=" + condition + ", autoLimit=" + autoLimit + "]";
	}
}
