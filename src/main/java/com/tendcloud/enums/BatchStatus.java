/*
 * Batch states NEW, OCCUPIED and FETCHED, carrying codes 10, 20 and 30 through index.
 */
package com.tendcloud.enums;

public enum BatchStatus {
	NEW(10), OCCUPIED(20), FETCHED(30);

	private int index;
	BatchStatus(int index) {
		this.index = index;
	}

	public int index() {
		return index;
	}

}
