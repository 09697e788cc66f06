/*
 * Covers the counter module's MySQL plumbing: SqlDao queries, the connection pools of
 * SimplePoolMap and SimpleConnectionPool, table naming in TableUtil, and the JdbcTemplate cache.
 * Tests connect to the database named by MYSQL_DBNAME in the configuration. testipay creates a
 * second database, so pools and templates for two names can be compared.
 */
package td.olap.counter;

import static org.junit.Assert.*;

import com.tendcloud.config.api.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import td.olap.counter.datasource.ConnectionWrapper;
import td.olap.counter.datasource.MysqlJdbcTemplateMap;
import td.olap.counter.datasource.SimpleConnectionPool;
import td.olap.counter.datasource.SimplePoolMap;
import td.olap.counter.exception.ConnectionNullException;
import td.olap.counter.tool.CreatLog;
import td.olap.counter.tool.TableUtil;
import td.olap.engine.query.inter.QueryResults;
import td.olap.query.jdbc.SqlDao;

public class CounterPoolTest {

	/**
	 * Every test here depends on this configured database name.
	 */
	static String db() {
		return Configuration.getInstance().getConfig("MYSQL_DBNAME");
	}

	/**
	 * Creates the testipay database and its init1 table when missing; the returned template works
	 * on the configured database, so statements name testipay explicitly.
	 */
	static JdbcTemplate testipay() {
		JdbcTemplate t = MysqlJdbcTemplateMap.getTemplate(db()).getTemplate();
		t.execute("CREATE DATABASE IF NOT EXISTS testipay");
		t.execute("CREATE TABLE IF NOT EXISTS testipay.init1 (id int)");
		return t;
	}

	@Test
	public void sqlDaoQueriesGroupedByNonValueColumnsAndReturnsConnections() {
		JdbcTemplate t = MysqlJdbcTemplateMap.getTemplate(db()).getTemplate();
		t.execute("CREATE TABLE IF NOT EXISTS sqldao_visits (metric_value int, city varchar(32), day int)");
		t.update("DELETE FROM sqldao_visits WHERE day = 30050101");
		// City x gets 3 + 4 = 7 and city y gets 5.
		t.update("INSERT INTO sqldao_visits VALUES (3, 'x', 30050101), (4, 'x', 30050101), (5, 'y', 30050101)");
		try {
			// Repeating the query means a call that kept its connection would surface as a failure
			// once the pool ran out.
			for (int i = 0; i < 7; i++) {
				QueryResults qr = new SqlDao().query("select sum(metric_value) as value, city from sqldao_visits where day = 30050101 group by city");
				assertEquals(2, qr.size());
				// Rows are keyed by the non-value column city; the summed value comes back as
				// text.
				assertEquals("7", qr.getByKey("x").value);
				assertEquals("5", qr.getByKey("y").value);
			}
		} finally {
			t.update("DELETE FROM sqldao_visits WHERE day = 30050101");
		}
	}

	@Test
	public void sqlDaoFailedQueryGivesNullAndSingleColumnIsDefault() throws Exception {
		for (int i = 0; i < 7; i++)
			assertNull(new SqlDao().query("select nosuch as value"));
		QueryResults qr = new SqlDao().query("select 3 as value");
		assertEquals(1, qr.size());
		// With only a value column, the single row is keyed "default".
		assertEquals("3", qr.getByKey("default").value);
		// The old log is deleted first, so the check sees only this write to
		// logs/CounterPoolTestError.log.
		Files.deleteIfExists(Paths.get("logs/CounterPoolTestError.log"));
		CreatLog.setErrorLog("CounterPoolTest", "t13 error");
		assertTrue(new String(Files.readAllBytes(Paths.get("logs/CounterPoolTestError.log"))).contains("t13 error"));
	}

	@Test
	public void poolMapThrowsBeyondMaxConnection() throws Exception {
		testipay();
		List<Connection> taken = new ArrayList<Connection>();
		try {
			try {
				// The testipay pool hands out five connections; the sixth request throws
				// ConnectionNullException.
				for (int i = 0; i < 6; i++)
					taken.add(SimplePoolMap.getConnection("testipay"));
				fail("6 connections from a pool of 5");
			} catch (ConnectionNullException e) {
				assertEquals(5, taken.size());
			}
			// A connection pushed back is the next one handed out.
			SimplePoolMap.pushConnectionBackToPool("testipay", taken.get(2));
			assertSame(taken.get(2), SimplePoolMap.getConnection("testipay"));
		} finally {
			// All five entries go back, including the one taken again above, so later tests find a
			// full pool.
			for (Connection c : taken)
				SimplePoolMap.pushConnectionBackToPool("testipay", c);
		}
	}

	@Test
	public void connectionPoolReusesClosesAndReportsRefusal() throws Exception {
		// A pool capped at two connections; c1 comes with autocommit off.
		SimpleConnectionPool pool = new SimpleConnectionPool("127.0.0.1", "3306", "root", "", db(), 2, false);
		Connection c1 = pool.getConnection(), c2 = pool.getConnection();
		assertFalse(c1.getAutoCommit());
		pool.pushConnectionBackToPool(new ConnectionWrapper(db(), c1));
		assertSame(c1, pool.getConnection());
		try {
			pool.getConnection();
			fail("pool of 2 handed out a third connection");
		} catch (ConnectionNullException e) {
		}
		// close also closes connections still handed out, such as c2, which was never returned.
		pool.close();
		assertTrue(c1.isClosed() && c2.isClosed());
		try {
			// A missing database surfaces as ConnectionNullException from getConnection.
			new SimpleConnectionPool("127.0.0.1", "3306", "root", "", "t5_no_such_db", 2, true).getConnection();
			fail("connection to a missing database");
		} catch (ConnectionNullException e) {
		}
	}

	@Test
	public void tableNamesKeepDimensionSetsApart() {
		// Dimension order must not change the name, while "ab","c" and "a","bc" must give
		// different names.
		assertEquals(TableUtil.getTableName("m", new ArrayList<String>(Arrays.asList("b", "a"))),
				TableUtil.getTableName("m", new ArrayList<String>(Arrays.asList("a", "b"))));
		assertNotEquals(TableUtil.getTableName("m", new ArrayList<String>(Arrays.asList("ab", "c"))),
				TableUtil.getTableName("m", new ArrayList<String>(Arrays.asList("a", "bc"))));
		// "Aa" and "BB" have the same String hash code
		assertNotEquals(TableUtil.getTableName("m", new ArrayList<String>(Arrays.asList("Aa"))),
				TableUtil.getTableName("m", new ArrayList<String>(Arrays.asList("BB"))));
	}

	@Test
	public void jdbcTemplateMapCachesPerDomainAndMainRuns() throws Exception {
		JdbcTemplate t = testipay();
		t.update("DELETE FROM testipay.init1");
		t.update("INSERT INTO testipay.init1 VALUES (1), (2), (3)");
		// Templates are cached per database name: the same name gives the same object, different
		// names give different ones.
		assertSame(MysqlJdbcTemplateMap.getTemplate("testipay"), MysqlJdbcTemplateMap.getTemplate("testipay"));
		assertNotSame(MysqlJdbcTemplateMap.getTemplate("testipay"), MysqlJdbcTemplateMap.getTemplate(db()));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MysqlJdbcTemplateMap.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main is expected to print exactly "3", matching the three rows just inserted into
		// testipay.init1.
		assertEquals("3", buf.toString().trim());
	}
}
