/*
 * Base for generators that turn input records into bitmaps and store them through a BitmapService.
 * Subclasses implement generate to parse records and setOffset to set a bit under a key, gathering
 * bitmaps in the shared bitsetMap. initFileSystem must run before listFiles, which resolves paths
 * under baseDir on the Hadoop file system. The two save methods write bitmaps and add to counters
 * kept on the instance, so error, total and affect grow across calls and are logged after each
 * save.
 */
package td.olap.computeengine.bitmap.generate.intel;

import com.bratarel.bitmap.Bitmap;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.Logger;

import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.service.BitmapService;
import td.olap.computeengine.entity.BitmapObj;

public abstract class BitmapGenerator {

	static Logger logger = Logger.getLogger(BitmapGenerator.class);
	
	/**
	 * Evaluates to 65536.
	 */
	public static final int BUFFER_SIZE = 1024 * 64;

	public FileSystem fs;
	public String baseDir;
	/**
	 * Bitmaps under construction, keyed by the string subclasses pass to setOffset.
	 */
	public Map<String,Bitmap> bitsetMap;
	
	/**
	 * Label included in each batchSaveBitmap log line.
	 */
	public String tag = "";
	/**
	 * Failed saves across all save calls on this instance; it is never reset here.
	 */
	public int error = 0;
	int total = 0;
	int affect = 0;
	
	
	public BitmapGenerator(){
		bitsetMap =  new HashMap<String,Bitmap>();
	}
	
	/**
	 * The file system is created only on the first call, from a default Hadoop Configuration, but
	 * baseDir is replaced on every call.
	 */
	public void initFileSystem(String dir){
		if(fs==null){
			Configuration conf = new Configuration();
			try {
				fs = FileSystem.get(conf);
			} catch (IOException e) {
				
				throw new IllegalStateException("could not get the file system", e);
			}
		}
		this.baseDir = dir;
	}
	
	/**
	 * A null dir lists baseDir itself, as the path becomes baseDir followed by a slash. On
	 * IOException the trace is printed and null is returned, so callers must handle a null array.
	 */
	public FileStatus[] listFiles(String dir){
		if(dir==null) dir = "";
		Path path = new Path(baseDir + "/" + dir);
		FileStatus[] files = null;
		try {
			files = fs.listStatus(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return files;
	}

	public abstract void generate(String[] lineDatas);
	
	
	
    /**
     * Each object is saved on its own, so one failure is counted and skipped without stopping the
     * rest. The logged error figure is the instance total, not the count for this call.
     */
    public void saveBitmapList(String domain,String bitmapName,List<BitmapObj> saveList,BitmapService service){
    	int num = 0;
    	for(BitmapObj obj : saveList){
    		try{
    			num += service.save(obj.getCriteria(), obj.getBitmap());
    		}catch(Exception e){
    			error++;
    			e.printStackTrace();
    		}
    	}
    	logger.info("domain: " + domain + ", name: " + bitmapName + ", bitmap total: " + saveList.size() +	", affected: " + num + ", error: " + error);
    }
    
    /**
     * The table name comes from the first entry only and is used just for the log line; an empty
     * map leaves it blank.
     */
    public void batchSaveBitmap(String domain,Map<Criteria,Bitmap> map,BitmapService service){
    	int num = 0;
    	String tableName = "";
    	for (Iterator<Map.Entry<Criteria, Bitmap>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<Criteria, Bitmap> entry = iterator.next();
			tableName = entry.getKey().getTable();
			break;
		}
    	// On failure the error count rises and the exception is rethrown, so total and affect are
    	// not updated for this batch.
    	try{
    		num += service.batchSave(domain, map);
    	}catch(Exception e){
    		error++;
    		throw e;
    	}
		Date date = new Date();
		total += map.size();
		affect += num;
		String logStr = String.format("domain: %s, table: %s, %s -> %s - bitmap saved: %s, afected: %s, total saved: %s, total affected: %s.\n",domain,tableName,tag,date.toString(),map.size(),num,total,affect);
    	logger.info(logStr);
    }
	
	
	public abstract void setOffset(String key, Integer offset);

}
