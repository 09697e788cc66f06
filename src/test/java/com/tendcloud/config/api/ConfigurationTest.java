/*
 * Checks Configuration against the config service: lookups, regex matching and reload, and that
 * class initialisation fails when the config.url property is missing.
 */
package com.tendcloud.config.api;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConfigurationTest {

	@Test
	public void readsMatchesAndReloadsFromTheConfigService() {
		Configuration conf = Configuration.getInstance();
		assertEquals("127.0.0.1", conf.getConfig("MYSQL_HOST"));
		assertEquals("stubs/meta.json", conf.getConfig("dmp.meta.file"));
		assertNull(conf.getConfig("no.such.key"));
		Map<String, String> m = conf.match("generator\\.cache");
		assertEquals(1, m.size());
		assertEquals("10000", m.get("bitmap.generator.cache.size"));
		assertEquals(5, conf.match("^MYSQL_").size());
		// An invalid pattern gives an empty map, not an exception.
		assertTrue(conf.match("[").isEmpty());
		conf.reload();
		assertEquals("3306", conf.getConfig("MYSQL_PORT"));
		// Reload keeps the same key set, so the count is still 5.
		assertEquals(5, conf.match("^MYSQL_").size());
	}

	@Test
	public void missingUrlFailsWhenTheClassLoads() throws Exception {
		// Surefire puts the test class path in its own property; otherwise the JVM class path is
		// used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<URL> urls = new ArrayList<URL>();
		for (String p : cp.split(File.pathSeparator))
			urls.add(new File(p).toURI().toURL());
		// Cleared so the fresh initialisation sees no URL; the finally block puts the old value
		// back.
		String url = System.clearProperty(Configuration.URL);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// With the platform loader as parent, Configuration is loaded anew here, so its static
		// initialiser runs again.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			// log4j loads its appenders through the context loader.
			Thread.currentThread().setContextClassLoader(loader);
			Class.forName(Configuration.class.getName(), true, loader);
			fail("loaded without config.url");
		} catch (ExceptionInInitializerError e) {
			assertTrue(e.getCause() instanceof NullPointerException);
			assertTrue(e.getCause().getMessage().startsWith("config service url is null, pls set system property config.url"));
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			System.setProperty(Configuration.URL, url);
		}
	}
}
