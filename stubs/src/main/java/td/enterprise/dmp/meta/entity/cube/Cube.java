// Stand-in for the cube-meta service's cube entity (bound by Jackson from the meta file).
package td.enterprise.dmp.meta.entity.cube;

import java.util.List;

public class Cube {
	private String name;
	private Integer domainId;
	private String factName;
	private Metric metric;
	private List<Dimension> dimensions;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getDomainId() {
		return domainId;
	}

	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}

	public String getFactName() {
		return factName;
	}

	public void setFactName(String factName) {
		this.factName = factName;
	}

	public Metric getMetric() {
		return metric;
	}

	public void setMetric(Metric metric) {
		this.metric = metric;
	}

	public List<Dimension> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<Dimension> dimensions) {
		this.dimensions = dimensions;
	}
}
