/*
 * Checks EngineUtil's date-range helpers, result combining, script checking and text escaping,
 * plus QerCacheUtil's cache and the sorting of QueryResults by comma-separated key fields. Dates
 * are yyyyMMdd numbers or strings. The funnel periods count back from today, so their expectations
 * are built with days. qer builds a result with keys k0, k1, ... and the key list [[day]].
 */
package td.olap.engine.query.util;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.*;

import com.bratarel.bitmap.impl.ConciseBitmapImpl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.bean.ResultBean;
import td.olap.engine.query.inter.QueryResults;
import td.olap.engine.query.utils.QueryResultsCompartor;
import td.olap.engine.query.utils.ResultCollections;

public class EngineUtilTest {

	private static QueryEngineResult qer(Object... values) {
		List<ResultBean> l = new ArrayList<ResultBean>();
		for (int i = 0; i < values.length; i++) {
			ResultBean b = new ResultBean();
			b.setKey("k" + i);
			b.setValue(values[i]);
			l.add(b);
		}
		QueryEngineResult r = new QueryEngineResult();
		r.setResults(l);
		r.setKey_list(Arrays.asList(Arrays.asList("day")));
		return r;
	}

	@Test
	public void dateRanges() throws Exception {
		// From 20140528 to 20140627 there are 31 days inclusive; step -1 lists them from the end,
		// and a last argument of -1 drops the final day (20140528..30 gives only the 28th and
		// 29th).
		List<String> days = EngineUtil.getTimeRange(20140528, 20140627, 1, 0);
		assertEquals(31, days.size());
		assertEquals(Arrays.asList("20140528", "20140529"), days.subList(0, 2));
		assertEquals("20140627", days.get(30));
		days = EngineUtil.getTimeRange(20140528, 20140627, -1, 0);
		assertEquals(Arrays.asList("20140627", "20140626"), days.subList(0, 2));
		assertEquals("20140528", days.get(30));
		assertEquals(Arrays.asList("20140528", "20140529"), EngineUtil.getTimeRange(20140528, 20140530, 1, -1));
		assertEquals(Arrays.asList("20140601"), EngineUtil.getTimeRange(20140601, 20140601, 1, 0));

		// Weeks run Monday to Sunday, so 20140611 to 20140711 touches five weeks; week 5 is
		// 20140707..20140713, though it ends past the end date, and week 6 is empty.
		assertEquals(Arrays.asList("20140707", "20140713"), EngineUtil.getTimeRangeForWeek(20140611, 20140711, 1, 5));
		assertEquals(Arrays.asList(), EngineUtil.getTimeRangeForWeek(20140611, 20140711, 1, 6));
		assertEquals(5, EngineUtil.getTimeRangeForWeekCount(20140611, 20140711));
		// June and July make two months; month 2 gives July's first and last day, and MonthStart
		// gives the first day of each month.
		assertEquals(Arrays.asList("20140701", "20140731"), EngineUtil.getTimeRangeForMonth(20140611, 20140711, 1, 2));
		assertEquals(2, EngineUtil.getTimeRangeForMonthCount(20140611, 20140711));
		assertEquals(Arrays.asList("20140601", "20140701"), EngineUtil.getTimeRangeForMonthStart(20140611, 20140711, 1));
		assertEquals(0, EngineUtil.getTimeIterval(23, 1));
		assertEquals(23, EngineUtil.getTimeIterval(0, -1));
		assertEquals(25, EngineUtil.getTimeIterval(22, 3));

		// The funnel's period labels depend on the flag and on how far back the start lies (400
		// against 366 days); each value holds the period's first and last date, e.g. days 61 to 90
		// after a start 400 days ago.
		Map<String, String[]> funnel = funnel(400, 0);
		assertEquals(Arrays.asList("1月", "3月", "1年", "2年"), new ArrayList<String>(funnel.keySet()));
		assertEquals(days(400, 61, 90), Arrays.asList(funnel.get("3月")));
		funnel = funnel(366, 0);
		assertEquals(Arrays.asList("1月", "3月", "5月", "1年"), new ArrayList<String>(funnel.keySet()));
		assertEquals(days(366, 121, 150), Arrays.asList(funnel.get("5月")));
		funnel = funnel(400, 1);
		assertEquals(Arrays.asList("1周", "2周", "3周", "1月", "2月", "3月", "6月", "1年"), new ArrayList<String>(funnel.keySet()));
		assertEquals(days(400, 1, 30), Arrays.asList(funnel.get("1月")));
		assertEquals(days(400, 151, 180), Arrays.asList(funnel.get("6月")));
		assertEquals(days(400, 1, 365), Arrays.asList(funnel.get("1年")));
		assertEquals(days(100, 1, 30), Arrays.asList(funnel(100, 1).get("1月")));
	}

	/**
	 * Turns a start lying the given number of days before today into the yyyyMMdd number the
	 * funnel takes.
	 */
	private static Map<String, String[]> funnel(int ago, int flag) {
		return EngineUtil.getTimeForLossFunnel(Integer.parseInt(days(ago, 0, 0).get(0)), flag);
	}

	/**
	 * Returns the dates "from" and "to" days after a start lying "ago" days before today, as
	 * yyyyMMdd strings.
	 */
	private static List<String> days(int ago, int from, int to) {
		LocalDate start = LocalDate.now().minusDays(ago);
		return Arrays.asList(start.plusDays(from).format(BASIC_ISO_DATE), start.plusDays(to).format(BASIC_ISO_DATE));
	}

	@Test
	public void resultHelpers() {
		ConciseBitmapImpl bm = new ConciseBitmapImpl();
		bm.set(1);
		bm.set(2);
		// A running sum: it starts from the second result's value (5, or 0 when it has none) and
		// adds the first result's values in order, 5 + 1 = 6, then 6 + 1 = 7; a bitmap counts as
		// its cardinality, so 0 + 2 = 2, then 2 + 3 = 5.
		QueryEngineResult acc = EngineUtil.accumulate(qer("1", "1"), qer("5"));
		assertEquals("[ResultBean [key=k0, value=6.0], ResultBean [key=k1, value=7.0]]", acc.getResults().toString());
		assertEquals(Arrays.asList(Arrays.asList("day")), acc.getKey_list());
		assertEquals("[ResultBean [key=k0, value=2.0], ResultBean [key=k1, value=5.0]]",
				EngineUtil.accumulate(qer(bm, 3L), qer()).getResults().toString());
		// Two null inputs give a result without a key list rather than an exception.
		assertNull(EngineUtil.accumulate(null, null).getKey_list());

		// mostQer keeps only the entries holding the most frequent value: "1" twice here, "105"
		// twice below.
		QueryEngineResult most = EngineUtil.mostQer(qer("1", "2", "1", "3"));
		assertEquals(2, most.getResults().size());
		for (ResultBean b : most.getResults())
			assertEquals("1", b.getValue());
		most = EngineUtil.mostQer(qer("1.5", "105", "105"));
		assertEquals(2, most.getResults().size());
		for (ResultBean b : most.getResults())
			assertEquals("105", b.getValue());

		// exameScript gives -1 for a script calling System.exit, touching thread objects or
		// looping without end, and 0 for a plain result expression.
		assertEquals(-1, EngineUtil.exameScript("a=1;System.exit(0)"));
		assertEquals(-1, EngineUtil.exameScript("myThreads.size()"));
		assertEquals(-1, EngineUtil.exameScript("i=0; while(true){ i++ }"));
		assertEquals(0, EngineUtil.exameScript("a.results[0].value"));

		EngineUtil u = new EngineUtil();
		// A "no viable alternative" parser message becomes a TQL syntax-error sentence; any other
		// text passes through unchanged.
		assertEquals("You have an error in your TQL syntax;please check near  at input 'x'",
				u.parseException("line 1:7 no viable alternative at input 'x'"));
		assertEquals("other", u.parseException("other"));
		// transpecial replaces each special character with a token such as EQ_&%#, and
		// rollbackspecial restores them, so a string made of these characters round-trips exactly.
		assertEquals("aEQ_&%#LBRACKET_&%#bRBRACKET_&%#", u.transpecial("a=(b)"));
		String s = "x$y<z>!w,v=(1)";
		assertTrue(u.transpecial(s).matches("[\\w&%#]*"));
		assertEquals(s, u.rollbackspecial(u.transpecial(s)));

		// A nanoTime key is unlikely to be cached already; put refuses a null key or a null value
		// and returns false.
		Long key = System.nanoTime();
		QueryEngineResult q = qer("1");
		assertNull(QerCacheUtil.get(key));
		assertEquals(true, QerCacheUtil.put(key, q));
		assertSame(q, QerCacheUtil.get(key));
		assertEquals(false, QerCacheUtil.put(null, q));
		assertEquals(false, QerCacheUtil.put(key + 1, null));
	}

	@Test
	public void orderingByFields() {
		QueryResults r = new QueryResults();
		for (String k : new String[] { "b,2", "a,3", "a,1", "c,2", "a,10" })
			r.add(k, k);
		// The comparator splits keys on ',' and compares the chosen fields as text: descending on
		// field 1 puts "3" first, and "10" lands below "2" because it is compared as text.
		ResultCollections.sort(r, new QueryResultsCompartor(",", new int[] { 1 }, QueryResultsCompartor.DESC));
		assertEquals("[a,3, b,2, c,2, a,10, a,1]", keys(r));
		// the second field first, then the first; "1" sorts before "10" field by field
		ResultCollections.sort(r, new QueryResultsCompartor(",", new int[] { 1, 0 }, 5));
		assertEquals("[a,1, a,10, b,2, c,2, a,3]", keys(r));
		// With no fields the whole key is compared: descending gives c, b, then "a,3" > "a,10" >
		// "a,1" as text.
		ResultCollections.sort(r, new QueryResultsCompartor(QueryResultsCompartor.DESC));
		assertEquals("[c,2, b,2, a,3, a,10, a,1]", keys(r));
	}

	/**
	 * Collects the keys in their current order.
	 */
	private static String keys(QueryResults r) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < r.size(); i++)
			l.add(r.getByInx(i).key);
		return l.toString();
	}
}
