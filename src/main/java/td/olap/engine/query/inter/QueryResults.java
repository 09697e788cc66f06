package td.olap.engine.query.inter;

import java.util.ArrayList;
import java.util.List;

/**
 * Query results as an ordered list of key/value pairs with unique keys.
 */
public class QueryResults {

	public static class Kv {
		public String key;
		public Object value;

		public Kv(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	private List<Kv> list = new ArrayList<Kv>();

	// Replaces the value of an existing key, else appends a new pair.
	public void add(String key, Object value) {
		Kv kv = getByKey(key);
		if (kv != null) {
			kv.value = value;
		} else {
			list.add(new Kv(key, value));
		}
	}

	public Kv getByKey(String key) {
		for (Kv kv : list) {
			if (kv.key.equals(key)) {
				return kv;
			}
		}
		return null;
	}

	public Kv getByInx(int index) {
		return list.get(index);
	}

	public void removeByInx(int index) {
		list.remove(index);
	}

	public int size() {
		return list.size();
	}

	// The backing list, so ResultCollections can sort it in place.
	public List<Kv> getList() {
		return list;
	}

}
