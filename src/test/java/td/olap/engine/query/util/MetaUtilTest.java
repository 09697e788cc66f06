/*
 * Tests MetaUtil's fact table and cube lookups and MetaData.readMeta's mapping of cubes to tables
 * against fixed meta data. Lookups of an unknown fact, cube or domain must throw
 * BusinessException, which assertBusiness checks. names reduces column lists to names, so list
 * equality also checks column order.
 */
package td.olap.engine.query.util;

import static org.junit.Assert.*;

import com.bratarel.bitmap.meta.MetaData;
import com.bratarel.bitmap.meta.Table;
import com.tendcloud.exception.BusinessException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.enterprise.dmp.meta.entity.cube.FactTable;

public class MetaUtilTest {

	@Test
	public void readsFactTablesAndCubes() throws Exception {
		FactTable f = MetaUtil.getLastFactTable("visits", "demo_hbase");
		assertEquals(Integer.valueOf(2), f.getId());
		assertEquals(Arrays.asList("user_offset", "city", "day"), names(f.getColumns()));
		List<Cube> cubes = MetaUtil.getCube("visits", "counter", "demo");
		assertEquals(1, cubes.size());
		assertEquals("visits_count", cubes.get(0).getName());
		Cube c = MetaUtil.getCubeByName("visits_bitmap", "demo_hbase");
		assertEquals("bitmap", c.getMetric().getComputeBy());
		assertEquals("users", c.getMetric().getName());
		assertBusiness(() -> MetaUtil.getLastFactTable("nofact", "demo"));
		assertBusiness(() -> MetaUtil.getCubeByName("nocube", "demo"));
		assertBusiness(() -> MetaUtil.getCube("visits", "bitmap", "nodomain"));
	}

	@Test
	public void readMetaMapsCubesToTables() throws Exception {
		// Of the visits cubes in domain demo, only visits_bitmap is expected to become a table,
		// with its dimensions city and day as its columns.
		List<Table> ts = MetaData.readMeta("demo", "visits").getTables();
		assertEquals(1, ts.size());
		assertEquals("visits_bitmap", ts.get(0).getName());
		assertEquals(Arrays.asList("city", "day"), names(ts.get(0).getColumns()));
		assertEquals(32, ts.get(0).getColumns().get(0).getLength());

		Cube cube = MetaUtil.getCubeByName("visits_bitmap", "demo");
		// The test expects readMeta to drop the "#2" suffix from the table name and to turn the
		// column-less channel dimension into a string column of length 64.
		cube.setName("visits_bitmap#2");
		Dimension d = new Dimension();
		d.setName("channel");
		cube.getDimensions().add(d);
		Table t = MetaData.readMeta(Arrays.asList(cube)).getTables().get(0);
		assertEquals("visits_bitmap", t.getName());
		assertEquals(Arrays.asList("city", "day", "channel"), names(t.getColumns()));
		Column c = t.getColumns().get(2);
		assertEquals("string", c.getType());
		assertEquals(64, c.getLength());
	}

	interface Call { Object run() throws Exception; }

	/**
	 * fail throws an AssertionError, which the catch does not take, so a call that returns
	 * normally fails the test; any exception other than BusinessException also escapes.
	 */
	static void assertBusiness(Call call) throws Exception {
		try {
			call.run();
			fail("no BusinessException");
		} catch (BusinessException e) {
		}
	}

	static List<String> names(List<Column> cols) {
		return cols.stream().map(Column::getName).collect(java.util.stream.Collectors.toList());
	}
}
