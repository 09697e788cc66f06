/*
 * An operation that yields a bitmap when executed, such as OpQuery.
 */
package td.olap.bitmap.operation;

import com.bratarel.bitmap.Bitmap;

public interface BitmapOp {

	Bitmap execute();
}
