/*
 * Fork-join task that unions an array of bitmaps. Arrays longer than two are split into halves
 * that are computed in parallel and joined with or; shorter arrays are folded in order.
 */
package td.olap.bitmap.task.parallel;

import com.bratarel.bitmap.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jsr166y.RecursiveTask;

public class OrTask extends RecursiveTask<Bitmap> {

	private static final long serialVersionUID=1L;

	Bitmap[] arrays;
	
	public OrTask(Bitmap[] bitmaps) {
		arrays = bitmaps;
	}

	@Override
	protected Bitmap compute() {
		if (arrays.length > 2) {
			// For example, 5 bitmaps split into 2 and 3, and the 3 splits again into 1 and 2.
			Bitmap[] array1 = new Bitmap[arrays.length / 2];
			Bitmap[] array2 = new Bitmap[arrays.length - array1.length];
			System.arraycopy(arrays, 0, array1, 0, array1.length);
			System.arraycopy(arrays, array1.length, array2, 0, array2.length);
			List<OrTask> tasks = new ArrayList<OrTask>();
			OrTask t1 = new OrTask(array1);
			OrTask t2 = new OrTask(array2);
			tasks.add(t1);
			tasks.add(t2);
			invokeAll(tasks);
			return t1.join().or(t2.join());
		} else {
			return or(arrays);
		}
	}

	/**
	 * An empty input gives null, and a single bitmap is returned as the same object without being
	 * combined.
	 */
	Bitmap or(Bitmap[] bms){
		Bitmap ret=null;
		for (Bitmap bitmap : bms) {
			if(ret==null)
				ret = bitmap;
			else
				ret = ret.or(bitmap);
		}
		return ret;
	}
}
