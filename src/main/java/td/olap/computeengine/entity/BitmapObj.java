/*
 * Pairs a bitmap with the Criteria used to store it.
 */
package td.olap.computeengine.entity;

import com.bratarel.bitmap.Bitmap;

import td.olap.bitmap.operation.Criteria;

public interface BitmapObj {

	Criteria getCriteria();
	
	Bitmap getBitmap();
}
