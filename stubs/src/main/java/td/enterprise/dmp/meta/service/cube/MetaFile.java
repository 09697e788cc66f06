// Stand-in for the cube-meta service's store: the JSON meta file named by config key dmp.meta.file.
package td.enterprise.dmp.meta.service.cube;

import com.tendcloud.config.api.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.FactTable;

class MetaFile {
	static class Domain {
		public int id;
		public String name;
	}

	public List<Domain> domains;
	public List<FactTable> factTables;
	public List<Cube> cubes;

	/** Read on every call, so the services always see the file as it is. */
	static MetaFile read() {
		String path = Configuration.getInstance().getConfig("dmp.meta.file");
		try {
			return new ObjectMapper().readValue(new File(path), MetaFile.class);
		} catch (IOException e) {
			throw new BusinessException("cannot read meta file " + path, e);
		}
	}
}
