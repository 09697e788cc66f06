/*
 * Once BatchBitmap has filled the bitmap cubes, the same CSV is copied line by line into
 * visits_count, and TQL_Exe then queries each cube. Both load steps must finish before the two
 * selects, because each select reads only what was stored. The run prints the generation feedback
 * and, for each query, its group keys and one line per group.
 */
import com.bratarel.bitmap.Bitmap;
import com.tendcloud.batch.FeedBack;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.olap.bitmap.dao.JdbcTemplateSource;
import td.olap.computeengine.bitmap.generate.BatchBitmap;
import td.olap.engine.query.antlr.exe.TQL_Exe;
import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.bean.ResultBean;
import td.olap.engine.query.util.MetaUtil;

/**
 * The host's part: generates the bitmap cubes of domain demo from example/visits.csv into MySQL,
 * fills the counter cube's table, and runs one bitmap and one counter TQL query.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String domain = "demo", csv = "example/visits.csv";
		FactTable fact = MetaUtil.getLastFactTable("visits", domain);
		List<Cube> cubes = MetaUtil.getCube("visits", "bitmap", domain);
		// The feedback starts out unsuccessful with 0 lines, so the printed values show what this
		// run set.
		FeedBack fb = new BatchBitmap().run(domain, fact, cubes, "ldfs", Arrays.asList(csv), new FeedBack());
		System.out.println("generated: isSucc=" + fb.getIsSucc() + " lines=" + fb.getSuccCount());

		// One page view per line in the counter cube's table.
		JdbcTemplate jdbc = JdbcTemplateSource.getCounterJdbcTemplate();
		jdbc.execute("CREATE TABLE IF NOT EXISTS visits_count (metric_value bigint, city varchar(32), day int)");
		// Clears earlier runs so that a rerun does not count every page view twice.
		jdbc.update("DELETE FROM visits_count");
		for (String line : Files.readAllLines(Paths.get(csv))) {
			// With limit -1 trailing empty fields are kept, so a line ending in a comma still has
			// f[2]; "7,x,20261201" gives city "x" and day 20261201, and f[0] is unused.
			String[] f = line.split(",", -1);
			jdbc.update("INSERT INTO visits_count VALUES (1, ?, ?)", f[1], f[2]);
		}

		TQL_Exe tql = new TQL_Exe();
		print(tql.select(null, "select * from demo.visits_bitmap where day in (20261201, 20261202) group by city order by users desc"));
		print(tql.select(null, "select * from demo.visits_count where day = 20261202 group by city order by pv desc limit 2"));
	}

	static void print(QueryEngineResult r) {
		System.out.println("keys " + r.getKey_list());
		for (ResultBean b : r.getResults()) {
			Object v = b.getValue();
			// A Bitmap prints as its member ids, or as "null" when empty, since toArray gives null
			// then; any other value prints as it is.
			System.out.println("  " + b.getKey() + " -> " + (v instanceof Bitmap ? Arrays.toString(((Bitmap) v).toArray()) : v));
		}
	}
}
