// Stand-in for the cube-meta service's cube service, over the meta file.
package td.enterprise.dmp.meta.service.cube;

import com.tendcloud.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

import td.enterprise.dmp.meta.entity.cube.Cube;

public class CubeService {

	/** The cubes of the fact table in the domain whose metric is computed by the engine. */
	public List<Cube> buildCubesByFactNameEngine(String factName, String engine, int domainId) {
		List<Cube> cubes = new ArrayList<Cube>();
		for (Cube cube : MetaFile.read().cubes) {
			if (cube.getFactName().equals(factName) && cube.getDomainId() == domainId
					&& cube.getMetric().getComputeBy().equals(engine)) {
				cubes.add(cube);
			}
		}
		return cubes;
	}

	public Cube buildByCubeName(String name, int domainId) throws BusinessException {
		for (Cube cube : MetaFile.read().cubes) {
			if (cube.getName().equals(name) && cube.getDomainId() == domainId) {
				return cube;
			}
		}
		throw new BusinessException("cube {0} does not exist in domain {1}", name, String.valueOf(domainId));
	}
}
