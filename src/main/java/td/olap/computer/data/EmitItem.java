package td.olap.computer.data;

/**
 * One message passed from a stage of a NewTopology to the next.
 */
public class EmitItem {

	private Object value;

	public EmitItem(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

}
