/*
 * Stores bitmap rows in a MySQL table through a shared JdbcTemplate. Each row has one column per
 * criteria value, a MediumBlob "bitmap" column, and an auto-maintained update_time column.
 * createTable makes every non-bitmap column part of the primary key, and writes use REPLACE, so
 * saving the same column values again overwrites the stored bitmap. Every operation first checks
 * for a null template, logs a message, and then returns null, false or 0.
 */
package td.olap.bitmap.dao.impl;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.meta.Table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import td.enterprise.dmp.common.util.StringUtil;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.dao.JdbcTemplateSource;
import td.olap.bitmap.dao.MySqlDao;
import td.olap.bitmap.operation.Criteria;

@Repository
public class MySqlDaoImpl extends MySqlDao {

  private Logger logger = Logger.getLogger(MySqlDaoImpl.class);

  /**
   * The template is obtained once when the class loads and is shared by every instance. When it is
   * null, all methods return their empty result.
   */
  private static JdbcTemplate jdbcTemplate = JdbcTemplateSource.getBitmapJdbcTemplate();

  @SuppressWarnings("deprecation")
  public List<Map<String, Object>> query(Criteria c) {
    String sql = "select ";
    if(c.getCols() != null) {
      for(String col : c.getCols()) {
        sql = new StringBuilder(sql).append("`").append(col).append("`").append(",").toString();
      }
    }
    // "bitmap" is always selected last, after any requested columns. With no columns requested,
    // only the bitmap is returned.
    sql = new StringBuilder(sql).append("`bitmap`").toString();
    sql = new StringBuilder(sql).append(" from `").append(c.getTable()).append("`").toString();
    if(c.getWhere() != null) {
      String whereClause = c.getWhere().toString();
      try {
        whereClause = StringUtil.decodeForQuotation(whereClause);
      } catch (IOException e) {
        logger.error("decode where failed", e);
      }
      // The decoded where text is appended directly after the closing backtick of the table name,
      // so it must supply its own leading space and WHERE keyword.
      sql = new StringBuilder(sql).append(whereClause).toString();
    }
    if(jdbcTemplate == null) {
      logger.warn(new StringBuilder("domain '").append(c.getDomain()).append("' haven't data source config.").toString());
      return null;
    }
    // Rows are mapped by the mapper inherited from MySqlDao.
    List<Map<String, Object>> rsList = jdbcTemplate.query(sql, mapper);
    return rsList;
  }

  public boolean createTable(String domain, Table table) {
    String sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table.getName()).append("` (").toString();
    String pk = "";
    for(Column col : table.getColumns()) {
      // The bitmap column is skipped here and added explicitly as MediumBlob below, so it is left
      // out of the primary key.
      if("bitmap".equalsIgnoreCase(col.getName())) {
        continue;
      }
      sql = new StringBuilder(sql).append("`").append(col.getName()).append("` ").append(getColumnType(col.getType())).toString();
      if (col.getLength() > 0) {
        sql = new StringBuilder(sql).append("(").append(col.getLength()).append(")").toString();
      } else if ("varchar".equals(getColumnType(col.getType()))) {
        sql = new StringBuilder(sql).append("(64)").toString();
      }
      sql = new StringBuilder(sql).append(",").toString();
      pk = new StringBuilder(pk).append(",`").append(col.getName()).append("`").toString();
    }
    sql = new StringBuilder(sql).append("`bitmap`").append(" MediumBlob,").toString();
    sql = new StringBuilder(sql).append("`update_time`").append(" timestamp NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,").toString();
    // The substring(1) drops the leading comma from the key list. For example, ",`a`,`b`" becomes
    // PRIMARY KEY (`a`,`b`).
    sql = new StringBuilder(sql).append("PRIMARY KEY (").append(pk.substring(1)).append("))").toString();
    try {
      if(jdbcTemplate == null) {
        logger.error(new StringBuilder("domain '").append(domain).append("' haven't data source config.").toString());
        return false;
      }
      jdbcTemplate.execute(sql);
      return true;
    } catch (DataAccessException e) {
      // A failed DDL statement is only printed, and the method falls through to return false.
      e.printStackTrace();
    }
    return false;
  }

  public int save(Criteria c, Bitmap bitmap) {
    // An empty value map only triggers a warning, and the statement is still built and run with
    // just the bitmap column.
    if(c.getVals() == null || c.getVals().isEmpty()) {
      System.err.println(new StringBuilder("vals is empty in save: ").append(c.toString()).toString());
    }
    String sql = new StringBuilder("replace `").append(c.getTable()).append("` (").toString();
    // The placeholder list starts with one "?" for the bitmap and gains one per column. For
    // example, two columns give "?,?,?", and the bitmap goes in the last parameter slot.
    String objs = "?";
    Object[] params = new Object[c.getVals().size() + 1];
    Iterator<String> cols = c.getVals().keySet().iterator();
    String col = null;
    int i = 0;
    while(cols.hasNext()) {
      col = cols.next();
      sql = new StringBuilder(sql).append("`").append(col).append("`,").toString();
      objs = new StringBuilder(objs).append(",?").toString();
      params[i] = c.getVals().get(col);
      i++;
    }
    sql = new StringBuilder(sql).append("`bitmap`").append(") values (").append(objs).append(")").toString();

    int res = 0;
    ByteArrayInputStream byteArrayInputStream = null;
    try {
      // The bitmap is bound as a stream, and the stream is closed in finally after the update.
      byteArrayInputStream = new ByteArrayInputStream(BitmapHandler.bitmapToByteArray(bitmap));
      params[i] = byteArrayInputStream;
      if(jdbcTemplate == null) {
        logger.warn(new StringBuilder("domain '").append(c.getDomain()).append("' haven't data source config.").toString());
        return 0;
      }
      // Returns the affected-row count reported by the driver for the REPLACE statement.
      res = jdbcTemplate.update(sql, params);
    } finally{
      try {
        if (byteArrayInputStream != null) {
          byteArrayInputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return res;
  }

  public int batchSave(String domain, Map<Criteria, Bitmap> map) {
    if(map == null || map.size() == 0){
      return 0;
    }
    boolean makesql = true;
    List<Object[]> batchArgs = new ArrayList<Object[]>();
    String sql = null;
    for(Criteria c : map.keySet()){
      Object[] params = new Object[c.getVals().size() + 1];
      String objs = "?";
      int i = 0;
      // The SQL is built only from the first key's columns. Later keys fill their parameters in
      // their own key-set order, so every criteria must have the same columns, iterated in the
      // same order.
      if(makesql){
        Iterator<String> cols = c.getVals().keySet().iterator();
        String col = null;
        sql = new StringBuilder("replace `").append(c.getTable()).append("` (").toString();
        while(cols.hasNext()) {
          col = cols.next();
          sql = new StringBuilder(sql).append("`").append(col).append("`,").toString();
          objs = new StringBuilder(objs).append(",?").toString();
          params[i] = c.getVals().get(col);
          i++;
        }
        sql = new StringBuilder(sql).append("`bitmap`").append(") values (").append(objs).append(")").toString();
        makesql = false;
      }else {
        Iterator<String> cols = c.getVals().keySet().iterator();
        String col = null;
        while(cols.hasNext()) {
          col = cols.next();
          params[i] = c.getVals().get(col);
          i++;
        }
      }
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(BitmapHandler.bitmapToByteArray(map.get(c)));
      params[i] = byteArrayInputStream;
      batchArgs.add(params);
    }
    // r starts as {0} so that the sum in finally is 0 when the template is missing. If batchUpdate
    // throws, the exception propagates and no count is returned.
    int[] r = new int[1];
    int res = 0;
    try {
      if(jdbcTemplate == null) {
        logger.warn(new StringBuilder("domain '").append(domain).append("' haven't data source config.").toString());
        return 0;
      }
      r = jdbcTemplate.batchUpdate(sql, batchArgs);
    } finally{
      // The result is the total of the per-statement counts returned by batchUpdate.
      for(int n : r){
        res += n;
      }
    }
    return res;
  }

  public String getColumnType(String type) {
    if("string".equals(type)) {
      return "varchar";
    }else if("int".equals(type)) {
      return "int";
    }else if("long".equals(type)) {
      return "bigint";
    }else if("double".equals(type)) {
      return "double";
    }else if("boolean".equals(type)) {
      return "boolean";
    }
    // Any type name other than these five, including null, maps to varchar.
    return "varchar";
  }
}
