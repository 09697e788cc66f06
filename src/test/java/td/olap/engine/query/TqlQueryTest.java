/*
 * Runs queries for the "demo" domain, either as TQL text through TQL_Exe or as a ParameterBean
 * through TQLFactory. visits_bitmap is filled with OlapTestSupport.generate, and visits_count
 * directly over JDBC. The tests cover grouping, ordering and limits, the aggregate set in the
 * configuration, grammar errors, and bitmap scripts run and saved by BitmapUtil. pairs renders
 * each result as "key=value", with bitmaps shown as sorted bit lists. Each test uses its own day,
 * so rows from other tests don't interfere.
 */
package td.olap.engine.query;

import static org.junit.Assert.*;

import com.bratarel.bitmap.Bitmap;
import com.tendcloud.config.api.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.RecognitionException;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.common.exception.BusinessException;
import td.olap.OlapTestSupport;
import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.dao.JdbcTemplateSource;
import td.olap.computeengine.bitmap.generate.utils.BitmapUtil;
import td.olap.engine.query.antlr.exe.TQL_Exe;
import td.olap.engine.query.factory.TQLFactory;
import td.olap.engine.query.bean.ParameterBean;
import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.bean.ResultBean;

public class TqlQueryTest {

	private static QueryEngineResult tql(String q) throws Exception {
		return new TQL_Exe().select(null, q);
	}

	/**
	 * The query parameter is given as a lambda returning the where text; orderby may be null.
	 */
	private static QueryEngineResult query(String cube, String where, List<String> groupby, List<String> orderby) throws Exception {
		ParameterBean b = new ParameterBean();
		b.setDomain("demo");
		b.setCube(cube);
		b.setQueryparam(() -> where);
		b.setGroupby(groupby);
		b.setOrderby(orderby);
		return new TQLFactory().query(null, b);
	}

	private static List<String> pairs(QueryEngineResult r) {
		List<String> l = new ArrayList<String>();
		for (ResultBean b : r.getResults())
			l.add(b.getKey() + "=" + (b.getValue() instanceof Bitmap ? Arrays.toString(((Bitmap) b.getValue()).toArray()) : b.getValue()));
		return l;
	}

	@Test
	public void bitmapCubeGroupsOrdersAndLimits() throws Exception {
		int d = 30401001;
		// City a gets ids 1, 2, 3 (2 twice, counted once), b gets 4, 5 and c gets 6; ordering by
		// users descending with limit 2 keeps a (3) and b (2).
		OlapTestSupport.generate("demo", "1,a," + d, "2,a," + d, "3,a," + d, "2,a," + d, "4,b," + d, "5,b," + d, "6,c," + d);
		QueryEngineResult r = tql("select * from demo.visits_bitmap where (day=" + d + ") group by city order by users desc limit 2");
		assertEquals(Arrays.asList(Arrays.asList("city")), r.getKey_list());
		assertEquals(Arrays.asList("a=[1, 2, 3]", "b=[4, 5]"), pairs(r));
		// Without group by, all matching rows are ORed into one result keyed "default".
		r = tql("select * from demo.visits_bitmap where (city='a' or city='c') and day=" + d);
		assertEquals(Arrays.asList(Arrays.asList("default")), r.getKey_list());
		assertEquals(Arrays.asList("default=[1, 2, 3, 6]"), pairs(r));
		// An empty group-by list also yields a single default entry.
		assertEquals(Arrays.asList("default=[1, 2, 3, 4, 5, 6]"), pairs(query("visits_bitmap", "day=" + d, new ArrayList<String>(), null)));
	}

	@Test
	public void counterCubeSumsAndConfiguredAggregate() throws Exception {
		int d = 30402001;
		JdbcTemplate jdbc = JdbcTemplateSource.getCounterJdbcTemplate();
		jdbc.execute("CREATE TABLE IF NOT EXISTS visits_count (metric_value bigint, city varchar(32), day int)");
		jdbc.update("DELETE FROM visits_count WHERE day = ?", d);
		// Sums per city: a = 3 + 4 = 7, b = 5, c = 1; the total is 13.
		for (Object[] row : new Object[][] { { 3, "a" }, { 4, "a" }, { 5, "b" }, { 1, "c" } })
			jdbc.update("INSERT INTO visits_count VALUES (?, ?, ?)", row[0], row[1], d);
		String q = "select * from demo.visits_count where day = " + d + " group by city order by pv desc limit 2";
		QueryEngineResult r = tql(q);
		assertEquals(Arrays.asList(Arrays.asList("city")), r.getKey_list());
		assertEquals(Arrays.asList("a=7", "b=5"), pairs(r));
		assertEquals(Arrays.asList("default=13"), pairs(tql("select * from demo.visits_count where day = " + d)));
		assertEquals(Arrays.asList("a=7"), pairs(tql("select * from demo.visits_count where city like 'a%' and day = " + d + " group by city")));
		// an order list without an order sorts ascending
		assertEquals(Arrays.asList("c=1", "b=5", "a=7"), pairs(query("visits_count", "day = " + d, Arrays.asList("city"), Arrays.asList("pv"))));

		// Copies the current stub configuration with the aggregate method for visits_count set to
		// max and switches to it; finally restores the id, reloads and deletes the copy, so other
		// tests see the original settings.
		String id = System.getProperty("config.id");
		File f = new File("stubs/config-service/t4-max.json");
		ObjectMapper om = new ObjectMapper();
		Map<String, Object> conf = om.readValue(new File("stubs/config-service/" + id + ".json"), LinkedHashMap.class);
		conf.put("dmp.indicators.calc.aggregate.method", "{\"max\":[\"visits_count\"]}");
		om.writeValue(f, conf);
		try {
			System.setProperty("config.id", "t4-max");
			Configuration.getInstance().reload();
			// With max, a becomes 4 (the larger of 3 and 4), so b = 5 now sorts first.
			assertEquals(Arrays.asList("b=5", "a=4"), pairs(tql(q)));
		} finally {
			System.setProperty("config.id", id);
			Configuration.getInstance().reload();
			f.delete();
		}
	}

	@Test
	public void grammarAndErrors() throws Exception {
		int d = 30403001;
		OlapTestSupport.generate("demo", "1,ga," + d, "2,gb," + d, "3,gc," + d, "4,gd," + d);
		// Mixed-case keywords are accepted; the NOT, not in, <>, like and is not null conditions
		// remove gb and gd, and city DESC puts gc before ga.
		QueryEngineResult r = tql("SELECT city, users FROM demo.visits_bitmap Where day = " + d
				+ " AND NOT (city = 'gb') and city not in ('gd', 'x') and city <> 'y' and city like 'g%' and city is not null"
				+ " GROUP BY city ORDER BY city DESC;");
		assertEquals(Arrays.asList("gc=[3]", "ga=[1]"), pairs(r));
		// Each malformed statement must raise the parser's RecognitionException.
		for (String bad : new String[] { "select from demo.visits_bitmap", "select * from demo.visits_bitmap where day = ",
				"select * from demo.visits_bitmap where day # 1", "select * from demo.visits_bitmap limit x" }) {
			try {
				tql(bad);
				fail(bad);
			} catch (RecognitionException e) {
			}
		}
		// Statements naming a cube the engine can't find must raise a RuntimeException whose
		// message contains the text checked below.
		for (String unknown : new String[] { "select * from demo.no_such_cube",
				"select * from bitmap_hbase.analytics_bitmap_touchpointwithcontext_day where ( ( f.datediff.start_time < 3 ) and city = '1' );" }) {
			try {
				tql(unknown);
				fail(unknown);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("无此cube"));
			}
		}
	}

	@Test
	public void bitmapScripts() throws Exception {
		int d = 30404001;
		// The city of id 14 contains ';', checking that a semicolon inside a quoted value does not
		// split the script.
		OlapTestSupport.generate("demo", "11,qa," + d, "12,qa," + d, "13,qb," + d, "14,q;b%c," + d);
		String qa = "select * from demo.visits_bitmap where (city='qa' and day=" + d + ")";
		// A script is either name=query statements or a bare query; a later expression can combine
		// named results, as in a.results[0].value.or(...).
		assertArrayEquals(new int[] { 11, 12 }, bits("condition1=" + qa + ";"));
		assertArrayEquals(new int[] { 11, 12 }, bits(qa));
		assertArrayEquals(new int[] { 11, 12, 13 }, bits("a=" + qa + ";b=" + qa.replace("qa", "qb")
				+ ";a.results[0].value.or(b.results[0].value)"));
		assertArrayEquals(new int[] { 14 }, bits("c=" + qa.replace("qa", "q;b%c") + ";c.results[0].value"));

		// saveBitmap runs the script and stores its result as the visits_bitmap row given by vals;
		// "size" is the stored bitmap's cardinality.
		Map<String, Object> saved = BitmapUtil.saveBitmap("condition1=" + qa + ";", "demo", "visits_bitmap", vals("qs", d));
		assertEquals(2, saved.get("size"));
		assertArrayEquals(new int[] { 11, 12 }, bits("condition1=" + qa.replace("qa", "qs") + ";"));
		// An empty result is still saved, with size 0 and no "execptionMap" entry, the key spelled
		// as the returned map has it.
		saved = BitmapUtil.saveBitmap("condition1=" + qa.replace("qa", "none") + ";", "demo", "visits_bitmap", vals("qe", d));
		assertEquals(0, saved.get("size"));
		assertFalse(saved.containsKey("execptionMap"));
		assertEquals(0, bitmap("condition1=" + qa.replace("qa", "qe") + ";").cardinary());
		// A failing script reports "execptionMap", and the row saved earlier for qs is left as it
		// was.
		saved = BitmapUtil.saveBitmap("condition1=select * from demo.no_such_cube;", "demo", "visits_bitmap", vals("qs", d));
		assertTrue(saved.containsKey("execptionMap"));
		assertArrayEquals(new int[] { 11, 12 }, bits("condition1=" + qa.replace("qa", "qs") + ";"));
		try {
			// A blank script throws BusinessException.
			BitmapUtil.queryBitmap(" ");
			fail();
		} catch (BusinessException e) {
		}
	}

	/**
	 * queryBitmap returns serialized bytes; BitmapHandler turns them back into a Bitmap.
	 */
	private static Bitmap bitmap(String script) throws Exception {
		return BitmapHandler.byteArrayToBitmap(BitmapUtil.queryBitmap(script));
	}

	private static int[] bits(String script) throws Exception {
		return bitmap(script).toArray();
	}

	/**
	 * Insertion-ordered column values that name the row saveBitmap writes.
	 */
	private static Map<String, Object> vals(String city, int day) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("city", city);
		m.put("day", day);
		return m;
	}
}
