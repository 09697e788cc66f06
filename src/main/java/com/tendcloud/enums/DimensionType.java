/*
 * Dimension kinds coded 0 to 2; stdDimensionType maps 1 to geo, 2 to time and any other value to
 * normal.
 */
package com.tendcloud.enums;

public enum DimensionType {
	normal(0), geo(1), time(2);

	private int index;

	public int index() {
		return index;
	}

	DimensionType(int index) {
		this.index = index;
	}

	public static DimensionType stdDimensionType(int value) {
		switch (value) {
		case 1:
			return geo;
		case 2:
			return time;
		default:
			return normal;
		}
	}
}
