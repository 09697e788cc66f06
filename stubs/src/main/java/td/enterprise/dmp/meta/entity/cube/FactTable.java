// Stand-in for the cube-meta service's fact table entity (bound by Jackson from the meta file).
package td.enterprise.dmp.meta.entity.cube;

import java.util.List;

public class FactTable {
	private Integer id;
	private String name;
	private Integer version;
	private Integer domainId;
	private List<Column> columns;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getDomainId() {
		return domainId;
	}

	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
}
