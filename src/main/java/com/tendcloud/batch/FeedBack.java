package com.tendcloud.batch;

import com.tendcloud.enums.IsSucc;

/**
 * Result holder of a batch run; a fresh one is not successful and counts 0 lines.
 */
public class FeedBack {
	/**
	 * IsSucc index
	 */
	private int isSucc = IsSucc.no.getIndex();
	/**
	 * number of lines read
	 */
	private int succCount = 0;

	public int getIsSucc() {
		return isSucc;
	}
	public void setIsSucc(int isSucc) {
		this.isSucc = isSucc;
	}
	public int getSuccCount() {
		return succCount;
	}
	public void setSuccCount(int succCount) {
		this.succCount = succCount;
	}
}
