/*
 * Picks the DataStreamer implementation from a file system name: "ldfs" in any letter case gives
 * the local-file streamer, and every other value, including null or "HDFS" in upper case, gives
 * the HDFS streamer.
 */
package td.olap.computeengine.bitmap.datastreamer;

import java.util.List;

/**
 * 创建数据流
 */
public class DataStreamerFactory {

    /**
     * 创建数据流
     * @param paths
     * @param fileSystem
     * @return
     */
	public static DataStreamer createDataStreamer(final List<String> paths, final String fileSystem){
		// Only this test ignores case; the "hdfs" test below is exact, though both of its outcomes
		// are the same.
		if("ldfs".equalsIgnoreCase(fileSystem))
			return new FSDataStreamer(paths);
		else if("hdfs".equals(fileSystem))
			return new HDFSDataStreamer(paths);
		return new HDFSDataStreamer(paths);
	}

    /**
     * 创建数据流
     * @param path
     * @param fileSystem
     * @return
     */
	public static DataStreamer createDataStreamer(final String path, final String fileSystem){
		if("ldfs".equalsIgnoreCase(fileSystem))
			return new FSDataStreamer(path);
		else if("hdfs".equals(fileSystem))
			return new HDFSDataStreamer(path);
		return new HDFSDataStreamer(path);
	}

}
