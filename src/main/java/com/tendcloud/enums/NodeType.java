/*
 * Node roles collector, etl and computer, coded 10, 20 and 30.
 */
package com.tendcloud.enums;

public enum NodeType {
	collector(10), etl(20), computer(30);

	private int index;

	NodeType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

}
