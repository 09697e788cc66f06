/*
 * Keeps bitmaps for many keys in memory and writes them in batches once their number reaches a
 * configured limit. setOffset remembers the last key and its bitmap so repeated offsets for the
 * same key skip the map lookup; subclasses supply batchSaveToDB to write bitsetMap.
 */
package td.olap.computeengine.bitmap.generate.intel;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.impl.ConciseBitmapImpl;

import com.tendcloud.config.api.Configuration;

public abstract class ConciseSetGenerator extends BitmapGenerator {
	private Bitmap cachedBitmap;
	private String cachedKey = "";
	
	private Configuration conf = Configuration.getInstance();
	
	/**
	 * The cached key and bitmap must be dropped together with the map, or later offsets would go
	 * into a bitmap no longer held in bitsetMap.
	 */
	public void clear(){
		bitsetMap.clear();
		cachedBitmap = null;
		cachedKey = "";
	}
	
	@Override
	public void setOffset(String key, Integer offset) {
		if(key == null || offset == null) return;
		// The limit is read from configuration on every call; a missing or non-numeric value makes
		// Integer.valueOf throw.
		int cacheSize = Integer.valueOf(conf.getConfig("bitmap.generator.cache.size"));
		// The flush check runs only when the key changes. With a limit of 2, after keys a and b
		// are set, the first offset for key c writes and clears both, then starts a new bitmap for
		// c. Entries below the limit stay in bitsetMap; setOffset does not write them.
		if(!cachedKey.equals(key)){
			if(bitsetMap.size() >= cacheSize){
				batchSaveToDB();
				clear();
			}
			cachedBitmap = bitsetMap.get(key);
			cachedKey = key;
		}
		if(cachedBitmap == null){
			cachedBitmap = new ConciseBitmapImpl();
			cachedBitmap.set(offset);
			bitsetMap.put(key, cachedBitmap);
		}else{
			cachedBitmap.set(offset);
		}
	}

	@Override
	public abstract void generate(String[] lineDatas);

	public abstract void batchSaveToDB();
	
}
