package td.olap;

import com.tendcloud.batch.FeedBack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.olap.computeengine.bitmap.generate.BatchBitmap;
import td.olap.engine.query.util.MetaUtil;

/**
 * What the host does before a query: fact lines ("user_offset,city,day") in a file, and a
 * BatchBitmap run of the domain's bitmap cubes of fact table visits over it.
 */
public class OlapTestSupport {

	public static File csv(String... lines) throws IOException {
		File f = File.createTempFile("visits", ".csv");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	public static FeedBack generate(String domain, String fileSystem, String path) throws Exception {
		FactTable fact = MetaUtil.getLastFactTable("visits", domain);
		List<Cube> cubes = MetaUtil.getCube("visits", "bitmap", domain);
		return new BatchBitmap().run(domain, fact, cubes, fileSystem, Arrays.asList(path), new FeedBack());
	}

	public static FeedBack generate(String domain, String... lines) throws Exception {
		return generate(domain, "ldfs", csv(lines).getPath());
	}
}
