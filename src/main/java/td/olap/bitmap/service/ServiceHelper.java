/*
 * Picks a bitmap service by storage code or by domain name. Each implementation is built once and
 * cached in a static map, so later calls for the same code get the same instance.
 */
package td.olap.bitmap.service;

import java.util.HashMap;
import java.util.Map;

import td.olap.bitmap.service.impl.HbaseBackedBitmapServiceImpl;
import td.olap.bitmap.service.impl.JdbcBackedBitmapServiceImpl;

public class ServiceHelper {
	public static final Integer STORAGE_JDBC=1;
	public static final Integer STORAGE_HBASE=2;
	
	private static Map<Integer, BitmapService> bitmapServiceMap;

	public static BitmapService getServiceImpl(final Integer storage){
		if(bitmapServiceMap==null||!bitmapServiceMap.containsKey(storage)){
			// Replaces the map with a copy holding the earlier services plus the new one; any code
			// other than STORAGE_JDBC builds the HBase-backed service under STORAGE_HBASE.
			bitmapServiceMap = new HashMap<Integer, BitmapService>(){{
					if(bitmapServiceMap!=null) putAll(bitmapServiceMap);// keeps the services built before
					if(storage==STORAGE_JDBC)
						put(STORAGE_JDBC, new JdbcBackedBitmapServiceImpl());
					else
						put(STORAGE_HBASE, new HbaseBackedBitmapServiceImpl());
			}};
		}
		return bitmapServiceMap.get(storage);
	}
	
	public static BitmapService getServiceImpl(String domain){
		Integer storage = getStorageByDomain(domain);
		return getServiceImpl(storage);
	}
	
	private static Integer getStorageByDomain(String domain){
		Integer storage = STORAGE_JDBC;
		// This is only a substring test: for example, "sales_hbase" gives 2 and "sales" gives 1.
		if(domain.indexOf("_hbase")!=-1){
			//hbase-namespace格式的数据源，如:tttbit_hbase
			storage = STORAGE_HBASE;
		}
		return storage;
	}
	
}
