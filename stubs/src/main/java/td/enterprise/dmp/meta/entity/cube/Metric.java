// Stand-in for the cube-meta service's metric entity (bound by Jackson from the meta file).
package td.enterprise.dmp.meta.entity.cube;

public class Metric {
	private String name;
	/** "bitmap" or "counter" */
	private String computeBy;
	private Column column;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComputeBy() {
		return computeBy;
	}

	public void setComputeBy(String computeBy) {
		this.computeBy = computeBy;
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}
}
