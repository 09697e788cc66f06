// Stand-in for the cube-meta client's Spring context: hands out the meta services by bean name.
package td.enterprise.dmp.common;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.meta.service.cube.ColumnService;
import td.enterprise.dmp.meta.service.cube.CubeService;
import td.enterprise.dmp.meta.service.cube.DomainService;
import td.enterprise.dmp.meta.service.cube.FactTableService;

public class ApplicationContextManager {
	private static final Map<String, Object> beans = new HashMap<String, Object>();

	static {
		beans.put("domainService", new DomainService());
		beans.put("factTableService", new FactTableService());
		beans.put("columnService", new ColumnService());
		beans.put("cubeService", new CubeService());
	}

	public static Object getBean(String name) {
		return beans.get(name);
	}
}
