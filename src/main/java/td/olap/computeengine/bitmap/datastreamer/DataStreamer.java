package td.olap.computeengine.bitmap.datastreamer;

import java.util.ArrayList;
import java.util.List;

import td.olap.computeengine.bitmap.generate.intel.DataHandler;

/**
 * 数据流
 */
public abstract class DataStreamer {
	/**
	 * Both constructors only add to this list, so it holds the given path or paths in order.
	 */
	List<String> paths = new ArrayList<String>();

    /**
     * 实例化对象
     * @param path
     */
	public DataStreamer(final String path){
		paths.add(path);
	}

    /**
     * 实例化对象
     * @param paths
     */
	public DataStreamer(final List<String> paths){
		// A null list throws here.
		this.paths.addAll(paths);
	}

    /**
     * 注册数据处理Handler
     * @param handler
     */
	public abstract void register(final DataHandler handler);

    /**
     * 发送数据
     * @return 数据条数
     */
	public abstract int generate();

}
