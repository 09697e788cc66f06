package td.olap.commons.hdfs.storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.log4j.Logger;

/**
 * Reads the lines of a file, or of every file under a directory one after the other, from the
 * default file system of the Hadoop configuration (local files when none is configured).
 */
public class HDFSReader {

	private static Logger logger = Logger.getLogger(HDFSReader.class);

	private String path;
	private boolean recursive;
	private FileSystem fs;
	private RemoteIterator<LocatedFileStatus> files;
	private BufferedReader reader;

	public HDFSReader(String path, boolean recursive) {
		this.path = path;
		this.recursive = recursive;
	}

	/** Returns the next line, or null after the last line of the last file. */
	public String readLine() throws IOException {
		if (files == null) {
			fs = FileSystem.get(new Configuration());
			// For a file, listFiles gives just that file.
			files = fs.listFiles(new Path(path), recursive);
		}
		while (true) {
			if (reader != null) {
				String line = reader.readLine();
				if (line != null) {
					return line;
				}
				reader.close();
				reader = null;
			}
			if (!files.hasNext()) {
				return null;
			}
			reader = new BufferedReader(new InputStreamReader(fs.open(files.next().getPath()), "UTF-8"));
		}
	}

	public void close() {
		// The FileSystem is Hadoop's shared cached instance, so it stays open.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				logger.error("error on close '" + path + "'", e);
			}
			reader = null;
		}
	}

}
