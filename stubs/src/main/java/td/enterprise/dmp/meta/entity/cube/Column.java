// Stand-in for the cube-meta service's column entity (bound by Jackson from the meta file).
package td.enterprise.dmp.meta.entity.cube;

public class Column {
	private String name;
	private String type;
	private int length;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
