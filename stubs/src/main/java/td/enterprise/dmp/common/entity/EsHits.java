// Stand-in for the dmp-common library's Elasticsearch hit list.
package td.enterprise.dmp.common.entity;

import java.util.List;

public class EsHits {
	private List<EsHitsRecord> hits;

	public EsHits(List<EsHitsRecord> hits) {
		this.hits = hits;
	}

	public List<EsHitsRecord> getHits() {
		return hits;
	}
}
