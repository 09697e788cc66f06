/*
 * Deletion flag in which yes carries code 1 and no carries 0.
 */
package com.tendcloud.enums;

public enum IsDel {
	yes(1), no(0);

	private int index;

	IsDel(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
