/*
 * Plain holder that pairs a fact table name and its version with a data string, set and read only
 * through its accessors.
 */
package com.tendcloud.batch;

public class FactData {
	/**
	 * Fact table name
	 */
	private String factTable;
	/**
	 * Fact table version
	 */
	private String ftVersion;
	/**
	 * data
	 */
	private String data;

	public String getFactTable() {
		return factTable;
	}
	public void setFactTable(String factTable) {
		this.factTable = factTable;
	}
	public String getFtVersion() {
		return ftVersion;
	}
	public void setFtVersion(String ftVersion) {
		this.ftVersion = ftVersion;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
