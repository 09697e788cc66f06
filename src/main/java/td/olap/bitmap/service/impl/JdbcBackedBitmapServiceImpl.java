/*
 * Bitmap service that keeps table metadata per instance and forwards storage work to one static
 * MySqlDaoImpl shared by all instances. Each loadMeta overload reads the metadata, then asks the
 * DAO to create every table not yet created for that domain. Query, save and batchSave pass
 * straight through, while getBitmap and getCardinality just run the given operation. A loadMeta
 * call must come before chkAndCreateTables, which reads metaData.
 */
package td.olap.bitmap.service.impl;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.meta.MetaData;
import com.bratarel.bitmap.meta.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.olap.bitmap.dao.Dao;
import td.olap.bitmap.dao.impl.MySqlDaoImpl;
import td.olap.bitmap.operation.BitmapOp;
import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.service.BitmapService;

public class JdbcBackedBitmapServiceImpl implements BitmapService {

	Logger logger = Logger.getLogger(JdbcBackedBitmapServiceImpl.class);
	/**
	 * The field is static, so every instance of this class writes through the same DAO object.
	 */
	private static Dao dao = new MySqlDaoImpl();

	private MetaData metaData;
	private Map<String,Boolean> isCreateTables;	//缓存每个表是否已创建
	
	public JdbcBackedBitmapServiceImpl(){
	} 
	
	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#loadMeta(java.lang.String, java.lang.String)
	 */
	@Override
	public void loadMeta(String domain, String factName) throws Exception {
		//读取元数据
		this.metaData = MetaData.readMeta(domain,factName);
		//更新domain下的表数据
		chkAndCreateTables(domain);
	}
	
	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#loadMeta(java.lang.String, java.util.List)
	 */
	@Override
	public void loadMeta(String domain, List<Cube> cubeList) throws Exception {
		//读取元数据
		this.metaData = MetaData.readMeta(cubeList);
		//更新domain下的表数据
		chkAndCreateTables(domain);
	}
	
	/**
	 * Keys the cache as domain, dash and table name, for example "shop-users". A table whose last
	 * attempt returned false is tried again on the next load, while true skips it.
	 */
	public void chkAndCreateTables(String domain){
		if(isCreateTables==null)
			isCreateTables = new HashMap<String,Boolean>();
		List<Table> tables = metaData.getTables();
		for (Table t : tables) {
			Boolean isSuccess = isCreateTables.get(domain+"-"+t.getName());
			if(isSuccess==null||isSuccess==false){
				isSuccess = dao.createTable(domain,t);
				isCreateTables.put(domain+"-"+t.getName(), isSuccess);
				logger.info("create table "+t.getName()+", and result is "+isSuccess);
			}
		}
	}

	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#query(td.olap.bitmap.operation.Criteria)
	 */
	@Override
	public List<Map<String, Object>> query(Criteria c) {
		return dao.query(c);
	}


	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#save(td.olap.bitmap.operation.Criteria, com.bratarel.bitmap.Bitmap)
	 */
	@Override
	public int save(Criteria c, Bitmap bitmap){
		return dao.save(c, bitmap);
	}
	
	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#batchSave(java.lang.String, java.util.Map)
	 */
	@Override
	public int batchSave(String domain, Map<Criteria,Bitmap> map){
		return dao.batchSave(domain,map);
	}
	
	
	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#getBitmap(td.olap.bitmap.operation.BitmapOp)
	 */
	@Override
	public Bitmap getBitmap(BitmapOp op){
		return op.execute();
	}

	/* (non-Javadoc)
	 * @see td.olap.bitmap.service.BitmapService#getCardinality(td.olap.bitmap.operation.BitmapOp)
	 */
	@Override
	public int getCardinality(BitmapOp op){
		Bitmap bitmap = op.execute();
		// A null result from the operation counts as cardinality 0.
		if(bitmap==null)
			return 0;	
		return bitmap.cardinary();
	}

}
