// Stand-in for the dmp-common library's Elasticsearch hit: the stored document.
package td.enterprise.dmp.common.entity;

import java.util.Map;

public class EsHitsRecord {
	private Map<String, Object> _source;

	public EsHitsRecord(Map<String, Object> source) {
		this._source = source;
	}

	public Map<String, Object> get_source() {
		return _source;
	}
}
