/*
 * Declares the storage-independent contract for bitmap services. Metadata is loaded per domain,
 * either by fact name or from a list of cubes; criteria-keyed bitmaps are then queried and saved,
 * and bitmap operations are evaluated into a bitmap or its cardinality.
 */
package td.olap.bitmap.service;

import com.bratarel.bitmap.Bitmap;

import java.util.List;
import java.util.Map;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.olap.bitmap.operation.BitmapOp;
import td.olap.bitmap.operation.Criteria;

public interface BitmapService {
   
   public void loadMeta(String domain, String factName) throws Exception;
   
   public void loadMeta(String domain, List<Cube> cubeList) throws Exception;
    
    public List<Map<String, Object>> query(Criteria c);
        
    public int save(Criteria c, Bitmap bitmap);
    
    public int batchSave(String domain, Map<Criteria, Bitmap> map);
        
    public Bitmap getBitmap(BitmapOp op);
    
    public int getCardinality(BitmapOp op);       
    
}
