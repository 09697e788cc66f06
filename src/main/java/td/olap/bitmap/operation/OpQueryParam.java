package td.olap.bitmap.operation;

import td.olap.engine.query.inter.QueryParam;

/**
 * Builds "(col='val') and (col2='val2')": where(col).eq(val), then and(col).eq(val). No spaces
 * around '=', as HbaseEsDaoImpl splits each group on it.
 */
public class OpQueryParam implements QueryParam {

	private StringBuilder param = new StringBuilder();

	public OpQueryParam where(String col) {
		param.append("(").append(col);
		return this;
	}

	public OpQueryParam and(String col) {
		param.append(" and (").append(col);
		return this;
	}

	public OpQueryParam eq(Object val) {
		param.append("='").append(val).append("')");
		return this;
	}

	@Override
	public String getParam() {
		return param.toString();
	}
}
