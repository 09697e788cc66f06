/*
 * Success flag coded the other way round from IsDel: yes is 0 and no is 1.
 */
package com.tendcloud.enums;

public enum IsSucc {
	yes(0), no(1);

	private int index;

	IsSucc(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
