package td.olap.engine.query.bean;

/**
 * One group of a query result: the group key and its metric value.
 */
public class ResultBean {
	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	// EngineUtil.mostResultBeanValue relies on the value ending this text as "=value]".
	@Override
	public String toString() {
		return "ResultBean [key=" + key + ", value=" + value + "]";
	}

}
