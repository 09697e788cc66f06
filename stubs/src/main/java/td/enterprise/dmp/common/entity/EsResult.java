// Stand-in for the dmp-common library's Elasticsearch search answer.
package td.enterprise.dmp.common.entity;

public class EsResult {
	private EsHits hits;

	public EsResult(EsHits hits) {
		this.hits = hits;
	}

	public EsHits getHits() {
		return hits;
	}
}
