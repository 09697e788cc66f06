// Stand-in for the cube-meta service's column query (a fact table id and paging).
package td.enterprise.dmp.meta.page.cube;

import td.enterprise.dmp.meta.page.Pager;

public class ColumnPage {
	private Integer factId;
	private Pager pager = new Pager();

	public Integer getFactId() {
		return factId;
	}

	public void setFactId(Integer factId) {
		this.factId = factId;
	}

	public Pager getPager() {
		return pager;
	}
}
