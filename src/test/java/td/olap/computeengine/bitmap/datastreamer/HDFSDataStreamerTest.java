/*
 * Checks that part files in a directory tree load the same bitmap rows whether read as "hdfs" or
 * as "ldfs". The tree holds a top-level file and one file in a subdirectory. It also checks how
 * the generator and HDFSReader list and read that tree. parts lays out the files, and rows reads
 * day 30050501 of visits_bitmap back as city mapped to bits. names and read sort their output, so
 * the file system's listing order does not matter.
 */
package td.olap.computeengine.bitmap.datastreamer;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.fs.FileStatus;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import td.olap.OlapTestSupport;
import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.dao.JdbcTemplateSource;
import td.olap.commons.hdfs.storage.HDFSReader;
import td.olap.computeengine.bitmap.generate.impl.BitmapGeneratorImpl;
import td.olap.engine.query.util.MetaUtil;

public class HDFSDataStreamerTest {

	static File parts(String... lines) throws IOException {
		File dir = Files.createTempDirectory("parts").toFile();
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "part-0.csv").toPath(), Arrays.asList(lines[0], lines[1]));
		Files.write(new File(dir, "sub/part-1.csv").toPath(), Arrays.asList(lines[2]));
		return dir;
	}

	static String rows(JdbcTemplate t) {
		Map<String, String> m = new TreeMap<String, String>();
		// TreeMap sorts by city, so the string does not depend on the order the database returns
		// rows in.
		for (Map<String, Object> r : t.queryForList("select city, bitmap from visits_bitmap where day = 30050501"))
			m.put((String) r.get("city"), Arrays.toString(BitmapHandler.byteArrayToBitmap((byte[]) r.get("bitmap")).toArray()));
		return m.toString();
	}

	static String sorted(List<String> l) {
		Collections.sort(l);
		return l.toString();
	}

	static String names(FileStatus[] fs) {
		List<String> l = new ArrayList<String>();
		for (FileStatus f : fs)
			l.add(f.getPath().getName());
		return sorted(l);
	}

	static String read(String path, boolean recursive) throws IOException {
		HDFSReader r = new HDFSReader(path, recursive);
		List<String> l = new ArrayList<String>();
		for (String s; (s = r.readLine()) != null;)
			l.add(s);
		r.close();
		return sorted(l);
	}

	@Test
	public void hdfsRunOverPartsGivesTheRowsOfLdfsAndGeneratorListsThem() throws Exception {
		File dir = parts("1,hx,30050501", "2,hy,30050501", "3,hx,30050501");
		JdbcTemplate t = JdbcTemplateSource.getBitmapJdbcTemplate();
		try {
			// The count of 3 shows that the file under sub is read too.
			assertEquals(3, OlapTestSupport.generate("demo", "hdfs", dir.getPath()).getSuccCount());
			assertEquals("{hx=[1, 3], hy=[2]}", rows(t));
			// The rows are deleted between runs, so the ldfs run must write them afresh.
			t.update("DELETE FROM visits_bitmap WHERE day = 30050501");
			OlapTestSupport.generate("demo", "ldfs", dir.getPath());
			assertEquals("{hx=[1, 3], hy=[2]}", rows(t));
		} finally {
			// Cleanup runs even when an assertion fails, so later runs start with no rows for this
			// day.
			t.update("DELETE FROM visits_bitmap WHERE day = 30050501");
		}
		BitmapGeneratorImpl g = new BitmapGeneratorImpl("demo", MetaUtil.getCube("visits", "bitmap", "demo").get(0),
				MetaUtil.getLastFactTable("visits", "demo").getColumns(), null);
		// initFileSystem must come before listFiles, which lists relative to this root.
		g.initFileSystem(dir.getPath());
		// Listing is one level deep: the root shows the subdirectory as an entry, and "sub" lists
		// its own file.
		assertEquals("[part-0.csv, sub]", names(g.listFiles(null)));
		assertEquals("[part-1.csv]", names(g.listFiles("sub")));
	}

	@Test
	public void readerReadsAFileOrADirectoryWithOrWithoutSubDirectories() throws Exception {
		File dir = parts("a", "b", "c");
		// Recursive reading gets all three lines; non-recursive skips the subdirectory; a file
		// path reads only that file.
		assertEquals("[a, b, c]", read(dir.getPath(), true));
		assertEquals("[a, b]", read(dir.getPath(), false));
		assertEquals("[c]", read(dir.getPath() + "/sub/part-1.csv", false));
		try {
			// A missing path must raise IOException; reaching the empty catch is the expected
			// outcome.
			read(dir.getPath() + "/missing", true);
			fail("no IOException for a missing path");
		} catch (IOException e) {
		}
	}
}
