package com.bratarel.bitmap.impl;

import com.bratarel.bitmap.Bitmap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.druid.extendedset.intset.ConciseSet;

/**
 * Bitmap backed by a ConciseSet. and/or/andNot return a new bitmap without tags and leave both
 * operands unchanged.
 */
public class ConciseBitmapImpl implements Bitmap {

	private static final long serialVersionUID = 1L;

	private ConciseSet set;
	private Map<String, String> tags = new HashMap<String, String>();

	public ConciseBitmapImpl() {
		this(new ConciseSet());
	}

	private ConciseBitmapImpl(ConciseSet set) {
		this.set = set;
	}

	@Override
	public int cardinary() {
		return set.size();
	}

	@Override
	public Bitmap and(Bitmap bitmap) {
		return new ConciseBitmapImpl(set.intersection(((ConciseBitmapImpl) bitmap).set));
	}

	@Override
	public Bitmap or(Bitmap bitmap) {
		return new ConciseBitmapImpl(set.union(((ConciseBitmapImpl) bitmap).set));
	}

	@Override
	public Bitmap andNot(Bitmap bitmap) {
		return new ConciseBitmapImpl(set.difference(((ConciseBitmapImpl) bitmap).set));
	}

	@Override
	public boolean set(int index) {
		return set.add(index);
	}

	@Override
	public boolean supportIndexZero() {
		return true;
	}

	/**
	 * Ascending; null when no bit is set (as the library gives it).
	 */
	@Override
	public int[] toArray() {
		return set.toArray();
	}

	@Override
	public void setTag(String key, String tag) {
		tags.put(key, tag);
	}

	@Override
	public String getTag(String key) {
		return tags.get(key);
	}

	@Override
	public Set<String> getTags() {
		return tags.keySet();
	}

	/**
	 * The ConciseSet's compressed words, then the tag map.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(set.getWords());
		out.writeObject(tags);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int[] words = (int[]) in.readObject();
		// ConciseSet cannot be built from zero words: an empty set has none.
		set = words.length == 0 ? new ConciseSet() : new ConciseSet(words, false);
		tags = (Map<String, String>) in.readObject();
	}
}
