/*
 * Exercises storage end to end. In the configured domains, "demo" is served by the JDBC-backed
 * service and "demo_hbase" by the HBase-backed one. Rows are loaded with OlapTestSupport.generate
 * from CSV lines of the form id,city,day. They are read back either straight from the
 * visits_bitmap MySQL table or through ServiceHelper and OpQuery. Each test writes its own day
 * values, so one test reads only the rows it wrote.
 */
package td.olap.bitmap;

import static org.junit.Assert.*;

import com.bratarel.bitmap.Bitmap;
import com.tendcloud.batch.FeedBack;
import com.tendcloud.enums.IsSucc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.olap.OlapTestSupport;
import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.dao.JdbcTemplateSource;
import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.operation.OpQuery;
import td.olap.bitmap.operation.OpQueryParam;
import td.olap.bitmap.service.BitmapService;
import td.olap.bitmap.service.ServiceHelper;
import td.olap.bitmap.service.impl.HbaseBackedBitmapServiceImpl;
import td.olap.bitmap.service.impl.JdbcBackedBitmapServiceImpl;
import td.olap.computeengine.bitmap.generate.BatchBitmap;
import td.olap.engine.query.util.MetaUtil;

public class BitmapStorageTest {

	/**
	 * Asks the service of a domain for the merged bitmap of the visits_bitmap rows that match the
	 * where text.
	 */
	private static Bitmap query(String domain, String where) {
		return ServiceHelper.getServiceImpl(domain).getBitmap(new OpQuery(Criteria.instance(domain, "visits_bitmap").where(where)));
	}

	@Test
	public void generatesOneMySqlRowPerDimensionTuple() throws Exception {
		// The "x" line has a non-numeric id and the last line an empty city; the FeedBack still
		// counts all five lines, yet below only three rows appear and none for t3x.
		FeedBack fb = OlapTestSupport.generate("demo", "1,t3a,30030001", "5,t3a,30030001", "2,t3b,30030001",
				"x,t3x,30030001", "7,,30030001");
		assertEquals(IsSucc.yes.getIndex(), fb.getIsSucc());
		assertEquals(5, fb.getSuccCount());
		Map<String, Bitmap> rows = new HashMap<String, Bitmap>();
		for (Map<String, Object> r : JdbcTemplateSource.getBitmapJdbcTemplate()
				.queryForList("select city, bitmap from visits_bitmap where day = ?", 30030001))
			rows.put((String) r.get("city"), BitmapHandler.byteArrayToBitmap((byte[]) r.get("bitmap")));
		// The message lists the city keys found, so a wrong count shows which rows were stored.
		assertEquals(rows.keySet().toString(), 3, rows.size());
		assertArrayEquals(new int[] { 1, 5 }, rows.get("t3a").toArray());
		assertArrayEquals(new int[] { 2 }, rows.get("t3b").toArray());
		// An empty city is stored as its own row under the empty-string key.
		assertArrayEquals(new int[] { 7 }, rows.get("").toArray());
		// Each stored bitmap carries its dimension value as a tag.
		assertEquals("t3a", rows.get("t3a").getTag("city"));
		// A run with no input lines reports failure.
		assertEquals(IsSucc.no.getIndex(), OlapTestSupport.generate("demo").getIsSucc());
		// a dimension named apart from its column: rows are stored under the column
		Cube cube = MetaUtil.getCube("visits", "bitmap", "demo").get(0);
		cube.setName("visits_town");
		cube.getDimensions().get(0).setName("town");
		// a string column without a length gets a varchar table column all the same
		cube.getDimensions().get(0).getColumn().setLength(0);
		// Dropping the table first makes the run create visits_town itself.
		JdbcTemplateSource.getBitmapJdbcTemplate().execute("DROP TABLE IF EXISTS visits_town");
		// "ldfs" reads the local CSV file from OlapTestSupport.csv; a fresh FeedBack collects this
		// run's counts.
		new BatchBitmap().run("demo", MetaUtil.getLastFactTable("visits", "demo"), Arrays.asList(cube), "ldfs",
				Arrays.asList(OlapTestSupport.csv("3,t3t,30030001").getPath()), new FeedBack());
		// The query still filters on the column name city, although the dimension is now named
		// town.
		assertArrayEquals(new int[] { 3 }, ServiceHelper.getServiceImpl("demo")
				.getBitmap(new OpQuery(Criteria.instance("demo", "visits_town").where("city='t3t'"))).toArray());
		// a store that refuses the bitmaps (a table name over MySQL's 64 characters) fails the run
		cube.setName(StringUtils.repeat("v", 65));
		// The failure shows up in the returned FeedBack; an exception escaping run would fail the
		// test instead.
		assertEquals(IsSucc.no.getIndex(), new BatchBitmap().run("demo", MetaUtil.getLastFactTable("visits", "demo"),
				Arrays.asList(cube), "ldfs", Arrays.asList(OlapTestSupport.csv("3,t3t,30030001").getPath()), new FeedBack()).getIsSucc());
	}

	@Test
	public void orWriteCubeOrsIntoStoredBitmapOthersReplace() throws Exception {
		// Both domains get the same day twice, first with id 1, then with id 2.
		for (String d : new String[] { "demo", "demo_hbase" }) {
			OlapTestSupport.generate(d, "1,t3o,30030002");
			OlapTestSupport.generate(d, "2,t3o,30030002");
		}
		// The JDBC domain keeps only the second run's bit: its stored row was replaced.
		assertArrayEquals(new int[] { 2 }, query("demo", "day=30030002 and city='t3o'").toArray());
		// OpQueryParam gives the parenthesized form, here "(city='t3o') and (day='30030002')".
		String where = new OpQueryParam().where("city").eq("t3o").and("day").eq(30030002).getParam();
		// The HBase domain ORs the second run into the stored bitmap, so both ids remain.
		assertArrayEquals(new int[] { 1, 2 }, query("demo_hbase", where).toArray());
	}

	@Test
	public void serviceQueriesStoredRows() throws Exception {
		OlapTestSupport.generate("demo", "1,t3c,30030003", "2,t3c,30030003", "3,t3d,30030003");
		BitmapService s = ServiceHelper.getServiceImpl("demo");
		// select lists only city, yet each row still comes back with its bitmap column, giving two
		// columns per row.
		Criteria c = Criteria.instance("demo", "visits_bitmap").select(Arrays.asList("city")).where("day=30030003");
		List<Map<String, Object>> rows = s.query(c);
		// The cities t3c and t3d give one row each.
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(0).size());
		assertTrue(rows.get(0).get("bitmap") instanceof Bitmap);
		// getBitmap ORs all matching rows: t3c's {1, 2} with t3d's {3}.
		assertArrayEquals(new int[] { 1, 2, 3 }, s.getBitmap(new OpQuery(c)).toArray());
		assertEquals(2, s.getCardinality(new OpQuery(Criteria.instance("demo", "visits_bitmap")
				.where("day=30030003 and city='t3c'"))));
		// For a day without rows, getBitmap gives null while getCardinality gives 0.
		Criteria none = Criteria.instance("demo", "visits_bitmap").where("day=30039999");
		assertNull(s.getBitmap(new OpQuery(none)));
		assertEquals(0, s.getCardinality(new OpQuery(none)));
	}

	@Test
	public void oneJvmServesJdbcAndHbaseDomains() {
		BitmapService jdbc = ServiceHelper.getServiceImpl("demo");
		assertTrue(jdbc instanceof JdbcBackedBitmapServiceImpl);
		assertTrue(ServiceHelper.getServiceImpl("demo_hbase") instanceof HbaseBackedBitmapServiceImpl);
		// Services are cached per domain: a second lookup returns the same instance.
		assertSame(jdbc, ServiceHelper.getServiceImpl("demo"));
	}

	@Test
	public void criteriaAndParamText() {
		Criteria c = new Criteria("demo", "visits_bitmap");
		// With no where clause, getWhere is null; once set, it comes back prefixed with " where ".
		assertNull(c.getWhere());
		assertEquals(" where day=1", c.where("day=1").getWhere());
		assertEquals("(rowkey='k')", new OpQueryParam().where("rowkey").eq("k").getParam());
		assertEquals("(city='a') and (day='1')", new OpQueryParam().where("city").eq("a").and("day").eq(1).getParam());
		// Two Criteria built from the same arguments count as two distinct HashMap keys.
		Map<Criteria, Integer> m = new HashMap<Criteria, Integer>();
		m.put(Criteria.instance("demo", "t"), 1);
		m.put(Criteria.instance("demo", "t"), 2);
		assertEquals(2, m.size());
	}
}
