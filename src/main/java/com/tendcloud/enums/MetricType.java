/*
 * Metric kinds sum, count and group, coded 0, 1 and 2.
 */
package com.tendcloud.enums;

public enum MetricType {
	sum(0), count(1), group(2);

	private int index;

	public int index() {
		return index;
	}

	MetricType(int index) {
		this.index = index;
	}
}
