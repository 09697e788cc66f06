// Stand-in for the cube-meta service's dimension entity (bound by Jackson from the meta file).
package td.enterprise.dmp.meta.entity.cube;

public class Dimension {
	private String name;
	private String defaultValue;
	/** May be null: such a dimension always takes its default value. */
	private Column column;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}
}
