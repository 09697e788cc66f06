/*
 * Carries one query's inputs from the caller to TQLFactory.query, which reads them through the
 * getters: the cube and domain names, filter parameters, group-by and order-by columns, sort order
 * and row limit. The bean checks nothing, so any field may be null. The factory treats null
 * group-by and order-by lists as empty on the counter path and passes them unchanged to the bitmap
 * engine.
 */
package td.olap.engine.query.bean;

import java.util.List;

import td.olap.engine.query.inter.QueryParam;

public class ParameterBean {
	private String cube;
	private String domain;
	private QueryParam queryparam;
	private List<String> groupby;
	private List<String> orderby;
	private Integer order;
	private Integer limit;

	public QueryParam getQueryparam() {
		return queryparam;
	}

	public String getCube() {
		return cube;
	}

	public void setCube(String cube) {
		this.cube = cube;
	}

	public void setQueryparam(QueryParam queryparam) {
		this.queryparam = queryparam;
	}

	public List<String> getGroupby() {
		return groupby;
	}

	public void setGroupby(List<String> groupby) {
		this.groupby = groupby;
	}

	public List<String> getOrderby() {
		return orderby;
	}

	public void setOrderby(List<String> orderby) {
		this.orderby = orderby;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Checks queryparam for null because it is the only field whose accessor is called; the other
	 * fields print directly, so nulls print as null.
	 */
	@Override
	public String toString() {
		String result = null;
		if (this.queryparam == null) {
			result = "ParameterBean [cube=" + cube + ", domain=" + domain
					+ ", queryparam=" + null + ", groupby=" + groupby
					+ ", orderby=" + orderby + ", order=" + order + ", limit="
					+ limit + "]";
		} else {
			result = "ParameterBean [cube=" + cube + ", domain=" + domain
					+ ", queryparam=" + this.queryparam.getParam() + ", groupby=" + groupby
					+ ", orderby=" + orderby + ", order=" + order + ", limit="
					+ limit + "]";
		}
		return result;
	}

}
