package com.bratarel.bitmap;

import java.io.Externalizable;
import java.util.Set;

/**
 * A bitmap that can carry tags of metadata.
 */
public interface Bitmap extends Externalizable {
	// get the number of set bitmap
	int cardinary();

	/**
	 * Being Externalizable, an implementation needs a public no-arg constructor to be read back.
	 */
	Bitmap and(Bitmap bitmap);

	Bitmap or(Bitmap bitmap);

	Bitmap andNot(Bitmap bitmap);

	boolean set(int index);

	boolean supportIndexZero();

	int[] toArray();

	void setTag(String key, String tag);

	String getTag(String key);

	Set<String> getTags();
}
