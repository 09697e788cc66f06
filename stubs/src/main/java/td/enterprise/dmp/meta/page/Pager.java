// Stand-in for the cube-meta service's paging settings.
package td.enterprise.dmp.meta.page;

public class Pager {
	private boolean pageEnabled = true;
	private int pageSize = 10;

	public boolean isPageEnabled() {
		return pageEnabled;
	}

	public void setPageEnabled(boolean pageEnabled) {
		this.pageEnabled = pageEnabled;
	}

	public int getPageSize() {
		return pageSize;
	}
}
