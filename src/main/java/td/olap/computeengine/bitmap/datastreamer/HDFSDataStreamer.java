/*
 * Streams comma-separated lines from HDFS paths into handlers one handler at a time: for each
 * registered handler, every path is read again in full, each line is passed to that handler, and
 * its onFinish is called before the next handler starts. With N handlers the input is therefore
 * read N times. Progress is logged every 10,000 lines and per handler, and the handler list is
 * emptied at the end.
 */
package td.olap.computeengine.bitmap.datastreamer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import td.olap.commons.hdfs.storage.HDFSReader;
import td.olap.computeengine.bitmap.generate.intel.DataHandler;

public class HDFSDataStreamer extends DataStreamer {
    private static Logger logger = Logger.getLogger(HDFSDataStreamer.class);
    List<DataHandler> handlers = new ArrayList<DataHandler>();

    public HDFSDataStreamer(final List<String> paths) {
        super(paths);
    }

    public HDFSDataStreamer(final String path) {
        super(path);
    }

    public void register(final DataHandler handler) {
        handlers.add(handler);
    }

    /**
     * Reads every path for this single handler and returns the number of lines it delivered;
     * onFinish is called once after all paths.
     */
    public int generateByCube(DataHandler hd) {
        if(paths == null) return 0;
        int count = 0; long startTime = System.currentTimeMillis();
        for(String path : paths) {
            logger.info("read from '" + path + "'");
            HDFSReader reader = new HDFSReader(path, true);
            String line;
            try {
                while((line = reader.readLine()) !=null) {
                    String[] cols = line.split(",", -1);
                    hd.onData(cols);
                    count++;
                    if (count%10000 == 0) logger.info("读入数据" + count + "条，总耗时 " + (System.currentTimeMillis() - startTime)+"ms");
                }
            }catch (IOException e ){
                logger.error("error on read '"+path+"'");
                e.printStackTrace();
            }finally {
                reader.close();
            }
        }
        logger.info("读入数据"+count+"条，总耗时 "+(System.currentTimeMillis() - startTime)+"ms");
        logger.info("文件数据共"+count+"条，总耗时 "+(System.currentTimeMillis() - startTime)+"ms");
        hd.onFinish();
        logger.info("文件数据共"+count+"条，总耗时 "+(System.currentTimeMillis() - startTime)+"ms");
        return count;
    }
    public int generate() {
        int count = 0; int cubeCount = 0; long startTime0 = System.currentTimeMillis();
        for(DataHandler hd : handlers) {
            cubeCount++;
            long startTime = System.currentTimeMillis();
            logger.info("第"+cubeCount+"个Cube处理开始，共"+handlers.size()+"个");
            // count is reassigned on each pass, so the value returned is the line count of the
            // last handler's pass, and 0 when no handler is registered.
            count = generateByCube(hd);
            logger.info("第"+cubeCount + "个Cube处理完毕，共"+handlers.size()+"个，总耗时  " + (System.currentTimeMillis() - startTime) + "ms");
        }
        logger.info("共" + count + "条，总耗时  " + (System.currentTimeMillis() - startTime0) + "ms");
        handlers.clear();
        return count;
    }

}
