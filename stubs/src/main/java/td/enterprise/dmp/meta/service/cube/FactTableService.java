// Stand-in for the cube-meta service's fact table service, over the meta file.
package td.enterprise.dmp.meta.service.cube;

import td.enterprise.dmp.meta.entity.cube.FactTable;

public class FactTableService {

	/** The highest version of the fact table in the domain, or null. */
	public FactTable getLastVersionFact(String name, int domainId) {
		FactTable last = null;
		for (FactTable fact : MetaFile.read().factTables) {
			if (fact.getName().equals(name) && fact.getDomainId() == domainId
					&& (last == null || fact.getVersion() > last.getVersion())) {
				last = fact;
			}
		}
		return last;
	}
}
