// Stand-in for the cube-meta service's domain service, over the meta file.
package td.enterprise.dmp.meta.service.cube;

import com.tendcloud.exception.BusinessException;

public class DomainService {

	public int checkDomain(String name) throws BusinessException {
		for (MetaFile.Domain domain : MetaFile.read().domains) {
			if (domain.name.equals(name)) {
				return domain.id;
			}
		}
		throw new BusinessException("domain {0} does not exist", name);
	}
}
