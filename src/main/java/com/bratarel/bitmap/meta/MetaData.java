/*
 * Builds Table descriptions from cubes of the bitmap engine. Each cube becomes one Table, named by
 * getTableName, and each of the cube's dimensions becomes one Column copied from that dimension's
 * column. The cubes come either from a MetaUtil lookup by domain and fact name or from a list the
 * caller passes in, and getTables hands back the result.
 */
package com.bratarel.bitmap.meta;

import com.tendcloud.enums.Engine;

import java.util.ArrayList;
import java.util.List;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.olap.engine.query.util.MetaUtil;

/**
 * Maps cube meta of the bitmap engine onto Table objects.
 */
public class MetaData {
	public static final String STRING = "string";
	public static final String INTEGER = "int";
	public static final String LONG = "long";
	public static final String DOUBLE = "double";
	public static final String BOOLEAN = "boolean";

	private List<Table> tables;

	public static MetaData readMeta(String domain, String factName) throws Exception {
		MetaData metaData=new MetaData() ;
		// Looks up the cubes of this fact table, passing the engine name "bitmap".
		List<Cube> cubeList = MetaUtil.getCube(factName,Engine.bitmap.name(),domain);
		metaData.tables=new ArrayList<>() ;
		for (Cube cube:cubeList) {
			Table t = new Table();
			t.setName(getTableName(cube));
			for (Dimension d : cube.getDimensions()) {
				Column c = new Column();
				c.setName(d.getColumn().getName());
				c.setType(d.getColumn().getType());
				c.setLength(d.getColumn().getLength());
				t.addColumn(c);
			}
			metaData.tables.add(t);
		}
	    return metaData;
	}

	public static MetaData readMeta(List<Cube> cubeList) throws BusinessException {
		MetaData metaData=new MetaData() ;
		metaData.tables=new ArrayList<>() ;
		for (Cube cube:cubeList) {
			Table t = new Table();
			t.setName(getTableName(cube));
			for (Dimension d : cube.getDimensions()) {
				Column c = new Column();
				// A dimension with no column falls back to its own name with type string.
				if(d.getColumn()!=null) {
					c.setName(d.getColumn().getName());
					c.setType(d.getColumn().getType());
					c.setLength(d.getColumn().getLength());
				}else{
					c.setName(d.getName());
					c.setType(STRING);
					c.setLength(64);//does not have length info
				}
				t.addColumn(c);
			}
			metaData.tables.add(t);
		}
		return metaData;
	}
	
	/**
	 * Null until one of the readMeta factories fills it; a MetaData built with new has no tables.
	 */
	public List<Table> getTables(){
		return tables;
	}

	/**
	 * Cuts the name at the first '#', so "user#v2" and "user#v2#x" both give "user". A name
	 * without '#' is kept whole, and a null cube gives null.
	 */
	public static synchronized String getTableName(Cube cube){
		String tableName = null;
		if(cube!=null){
			tableName=cube.getName();
			if(tableName.contains("#")){
				tableName=tableName.split("#")[0];
			}
		}
		return tableName;
	}

}
