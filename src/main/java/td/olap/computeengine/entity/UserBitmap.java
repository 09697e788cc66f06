/*
 * Holds one bitmap with its domain, name and column values, and builds from them the Criteria that
 * service.save uses as its storage key.
 */
package td.olap.computeengine.entity;

import com.bratarel.bitmap.Bitmap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.operation.OpQueryParam;

public class UserBitmap implements BitmapObj{

	private String bitmapName;
	
	private List<String> cols;

	/**
	 * Insertion order is kept so the where clause lists columns in the order setValue added them.
	 */
	private Map<String,Object> vals = new LinkedHashMap<String,Object>();
	
	private Bitmap bitmap;
	
	private String domain;
	
	private Criteria criteria;
	
	public UserBitmap(String domain,String bitmapName){
		this.bitmapName = bitmapName;
		this.domain = domain;
	}
	
	public void setCriteria(Criteria c){
		this.criteria = c;
	}
	
	@Override
	public Criteria getCriteria() {
		if(criteria==null){
			criteria = new Criteria(this.domain,this.bitmapName);
			criteria.setCols(cols);
			criteria.setVals(vals);  
			boolean isFirst = true;
			OpQueryParam qp = new OpQueryParam();  
			for(String col : vals.keySet()){
				if(isFirst){
					isFirst = false;
					qp.where(col).eq(vals.get(col));
				}else{
					qp.and(col).eq(vals.get(col));
				}
			}
			criteria.where(qp.getParam());
		}
		
		return criteria;  
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}

	public List<String> getCols() {
		return cols;
	}

	public void setCols(List<String> cols) {
		this.cols = cols;
	}

	public Object getValue(String col) {
		return vals.get(col);
	}

	public void setValue(String col, Object val) {
		vals.put(col,val);
	}

	public String getBitmapName() {
		return bitmapName;
	}

}
