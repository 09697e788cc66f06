/*
 * Runs TQL queries against the HBase-backed demo_hbase domain, whose row keys join city and day
 * with an underscore, as in t6x_30060101. Rows are selected by plain conditions, by an id, or by a
 * start and end row key. datediff conditions are rewritten by TQLUtil.whereEn into date
 * comparisons counted back from today. select flattens each result to a key and its sorted bits,
 * so results compare as strings.
 */
package td.olap.bitmap;

import static org.junit.Assert.*;

import com.bratarel.bitmap.Bitmap;
import com.tendcloud.batch.FeedBack;
import com.tendcloud.enums.IsSucc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import td.olap.OlapTestSupport;
import td.olap.bitmap.service.ServiceHelper;
import td.olap.bitmap.service.impl.HbaseBackedBitmapServiceImpl;
import td.olap.bitmap.utils.TQLUtil;
import td.olap.engine.query.antlr.exe.TQL_Exe;
import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.bean.ResultBean;

public class HbaseStorageTest {

	@Test
	public void generatesAndQueriesBySearchRowAndScan() throws Exception {
		// City t6x gets three days (two ids on the first) and t6y one.
		FeedBack fb = OlapTestSupport.generate("demo_hbase", "1,t6x,30060101", "2,t6x,30060101", "3,t6x,30060102",
				"4,t6x,30060103", "5,t6y,30060101");
		assertEquals(5, fb.getSuccCount());
		// Grouping by day gives one entry per day, in day order.
		assertEquals("{30060101=[1, 2], 30060102=[3], 30060103=[4]}",
				select("city = 't6x' group by day").toString());
		// An id condition reads one row; without group by, the result key is "default".
		assertEquals("{default=[1, 2]}", select("(id='t6x_30060101')").toString());
		// Both ends of the range are included here: 30060101 and 30060102, but not 30060103.
		assertEquals("{30060101=[1, 2], 30060102=[3]}",
				select("(startRowKey='t6x_30060101') and (endRowKey='t6x_30060102') group by day").toString());
		HbaseBackedBitmapServiceImpl s = (HbaseBackedBitmapServiceImpl) ServiceHelper.getServiceImpl("demo_hbase");
		// findByRowkey is given the key right-padded with spaces to 128 characters; a key without
		// a row gives null.
		assertArrayEquals(new int[] { 5 }, s.findByRowkey("visits_bitmap", StringUtils.rightPad("t6y_30060101", 128)).toArray());
		assertNull(s.findByRowkey("visits_bitmap", StringUtils.rightPad("t6y_30060109", 128)));
		// or-write cube: a new run ORs into the stored bitmap
		OlapTestSupport.generate("demo_hbase", "6,t6y,30060101");
		assertEquals("{default=[5, 6]}", select("(id='t6y_30060101')").toString());
		// the search for the stored bitmap fails on the quote: the run fails instead of replacing it
		assertEquals(IsSucc.no.getIndex(), OlapTestSupport.generate("demo_hbase", "7,t6'y,30060101").getIsSucc());
	}

	@Test
	public void datediffIsRewrittenBeforeTheSearch() throws Exception {
		// Rows are written for today and for 2 and 5 days ago; "< 3" keeps the first two.
		OlapTestSupport.generate("demo_hbase", "1,t6d," + day(0), "2,t6d," + day(2), "3,t6d," + day(5));
		assertEquals("{default=[1, 2]}", select("(f.datediff.day < 3) and city = 't6d'").toString());
	}

	@Test
	public void whereEnRewritesEachOperator() {
		// Each comparison is flipped because older days have smaller dates: "datediff > 2" becomes
		// day < the date two days ago, while equality stays equality.
		assertEquals("(day = '" + day(1) + "')", TQLUtil.whereEn("(f.datediff.day = 1)"));
		assertEquals("(day < '" + day(2) + "')", TQLUtil.whereEn("(f.datediff.day>2)"));
		// A quoted number is accepted as well.
		assertEquals("(day > '" + day(3) + "')", TQLUtil.whereEn("(f.datediff.day < '3')"));
		assertEquals("(day <= '" + day(4) + "')", TQLUtil.whereEn("(f.datediff.day >= 4)"));
		// Only the datediff clause is rewritten: the name after "datediff." becomes the column,
		// and other clauses pass through unchanged.
		assertEquals("(t >= '" + day(0) + "') and (city = 'a')", TQLUtil.whereEn("(f.datediff.t <= 0) and (city = 'a')"));
		// System.out is swapped to capture what main prints and restored in finally, even if main
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TQLUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main's output must contain the rewritten clause for a start_time datediff of 3.
		assertTrue(buf.toString(), buf.toString().contains("(start_time > '" + day(3) + "') and city = '1' );"));
	}

	/**
	 * Formats the date that lies the given number of days before today as yyyyMMdd, matching the
	 * day values written above.
	 */
	static String day(int ago) {
		return LocalDate.now().minusDays(ago).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static Map<String, String> select(String where) throws Exception {
		QueryEngineResult r = new TQL_Exe().select(null, "select * from demo_hbase.visits_bitmap where " + where);
		Map<String, String> m = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the engine's result order; each value must be a Bitmap or the cast
		// fails.
		for (ResultBean b : r.getResults())
			m.put(b.getKey(), Arrays.toString(((Bitmap) b.getValue()).toArray()));
		return m;
	}
}
