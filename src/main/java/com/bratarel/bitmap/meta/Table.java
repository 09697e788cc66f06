package com.bratarel.bitmap.meta;

import java.util.ArrayList;
import java.util.List;

import td.enterprise.dmp.meta.entity.cube.Column;

/**
 * A bitmap table: its name and its dimension columns in the order added.
 */
public class Table {
	private String name;
	private List<Column> columns = new ArrayList<Column>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addColumn(Column column) {
		columns.add(column);
	}

	public List<Column> getColumns() {
		return columns;
	}
}
