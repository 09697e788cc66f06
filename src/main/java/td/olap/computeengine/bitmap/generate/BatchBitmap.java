/*
 * Runs one bitmap build over input files: it obtains the domain's BitmapService, loads metadata
 * for the cubes, creates a streamer for the chosen file system, registers one BitmapGeneratorImpl
 * per cube sharing the fact table's columns, and runs generate. The supplied FeedBack is marked
 * successful only when at least one line was read.
 */
package td.olap.computeengine.bitmap.generate;

import com.tendcloud.batch.FeedBack;
import com.tendcloud.enums.IsSucc;

import java.util.List;

import org.apache.log4j.Logger;

import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.olap.bitmap.service.BitmapService;
import td.olap.bitmap.service.ServiceHelper;
import td.olap.computeengine.bitmap.datastreamer.DataStreamer;
import td.olap.computeengine.bitmap.datastreamer.DataStreamerFactory;
import td.olap.computeengine.bitmap.generate.impl.BitmapGeneratorImpl;
import td.olap.computeengine.bitmap.generate.intel.DataHandler;

public class BatchBitmap {
	static Logger logger = Logger.getLogger(BatchBitmap.class);

	public DataStreamer regist(final String domain, final List<String> paths,
			final FactTable ft, List<Cube> cubeList, final BitmapService service, final String dataFileSystem) {
		logger.info("regist bitmap generators.");

		DataStreamer streamer = DataStreamerFactory.createDataStreamer(paths, dataFileSystem);

		List<Column> cols = ft.getColumns();
		for (Cube cube : cubeList) {
			DataHandler handler = new BitmapGeneratorImpl(domain, cube, cols,service);
			// Each cube gets its own handler, so with the HDFS streamer the input is read once per
			// cube.
			streamer.register(handler);
		}
		return streamer;
	}

	public FeedBack run(final String domain, final FactTable fact, final List<Cube> cubeList,final String dataFileSystem, List<String> inPaths, FeedBack fb) {
		int count = 0;
		try {
			BitmapService service = ServiceHelper.getServiceImpl(domain);
			service.loadMeta(domain, cubeList);
			DataStreamer streamer = regist(domain, inPaths, fact, cubeList, service, dataFileSystem);
			logger.info("generate bitmaps ...");
			count = streamer.generate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A run that reads zero lines is not marked successful; fb is then returned with whatever
		// state the caller gave it.
		if(count > 0){
			fb.setIsSucc(IsSucc.yes.getIndex());
			fb.setSuccCount(count);
		}

		return fb;
	}


}
