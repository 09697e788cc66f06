/*
 * Keeps QueryEngineResult objects in an in-process Guava cache keyed by Long, and logs each read
 * and write at debug level.
 */
package td.olap.engine.query.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import td.olap.counter.tool.CreatLog;
import td.olap.engine.query.bean.QueryEngineResult;

/**
 * QueryEngineResult本地缓存工具类
 */
public class QerCacheUtil {
	
	private final static String Clazz =  QerCacheUtil.class.getName();
	
	/**
	 * An entry expires three minutes after its last read or write, and the cache evicts entries
	 * beyond 5000.
	 */
	protected static Cache<Long, QueryEngineResult> cache = CacheBuilder.newBuilder().expireAfterAccess(3, TimeUnit.MINUTES).maximumSize(5000).build();

	/**
	 * A missing or expired entry gives null.
	 */
	public static QueryEngineResult get(Long key){
		QueryEngineResult qer = cache.getIfPresent(key);
		CreatLog.setDebug(Clazz, "get", " from cache [key="+key+", value="+qer+"]");
		return qer;
	}
	
	/**
	 * Returns Boolean true once stored; a null key or value stores nothing and returns false.
	 */
	public static Object put(Long key, QueryEngineResult qer){
		if(key != null && qer != null){
			CreatLog.setDebug(Clazz, "put", " to cache [key="+key+", value="+qer+"]");
			cache.put(key, qer);
			return true;
		}
		return false;
	}
	
	public static void main(String[] args) {
	}
	
}
