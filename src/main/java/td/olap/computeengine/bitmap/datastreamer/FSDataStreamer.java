/*
 * Reads local files, or every file under a directory tree, line by line, splits each line on
 * commas and hands the columns to each registered handler in registration order. After all files
 * are read, each handler's onFinish runs once and the handler list is emptied. Handlers must
 * therefore be registered before generate, and a second generate call still reads and counts lines
 * but delivers them to nobody.
 */
package td.olap.computeengine.bitmap.datastreamer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import td.olap.computeengine.bitmap.generate.intel.DataHandler;

/**
 *  文件系统，数据处理流
 */
public class FSDataStreamer extends DataStreamer {
    List<DataHandler> handlers = new ArrayList<DataHandler>();

    /**
     * 实例化对象
     * @param path
     */
    public FSDataStreamer(final String path) {
        super(path);
    }

    /**
     * 实例化对象
     * @param paths
     */
    public FSDataStreamer(final List<String> paths) {
        super(paths);
    }

    /**
     * 数据处理程序，可以扩展
     * @param handler
     */
    public void register(final DataHandler handler) {
        handlers.add(handler);
    }

    /**
     * 发送数据
     * @return
     */
    public int generate() {
        if(paths == null)
            return 0;

        // Directories are expanded recursively; a plain path is added without checking that it
        // exists, and a missing one is skipped when opening fails.
        List<File> fileList = new ArrayList<File>();
        for(String path : paths){
            File file = new File(path);
            if(file.isDirectory())
                fileList = listFile(file, fileList);
            else
                fileList.add(file);
        }

        int count = 0;
        for(File f : fileList){
            InputStream is = null;
            try {
                is = new FileInputStream(f);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // A file that cannot be opened is reported and skipped; the remaining files are
                // still read.
                continue;
            }
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            try {
                while ((line = br.readLine()) != null) {
                    // The count is per line read across all files, not per handler, so two
                    // handlers still count each line once.
                    count++;

                    // A limit of -1 keeps trailing empty fields, so "a,," gives three columns "a",
                    // "", "" and dimension positions stay aligned.
                    String[] cols = line.split(",", -1);
                    for (DataHandler hd : this.handlers) {
                        hd.onData(cols);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(is != null)
                        is.close();
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // onFinish runs even when some files failed to open or read, so handlers save whatever
        // they received.
        for (DataHandler hd : this.handlers) {
            hd.onFinish();
        }
        handlers.clear();
        return count;
    }

    private List<File> listFile(final File file, List<File> fileList){
        for(File f : file.listFiles()){
            if(f.isDirectory())
                listFile(f, fileList);
            else
                fileList.add(f);
        }
        return fileList;
    }
}
