/*
 * Builds, for one cube, a bitmap per distinct combination of dimension values. Each input row is
 * reduced to a key of its dimension values joined by "#split#", and the row's metric column,
 * parsed as an integer, is passed with that key to the inherited setOffset. On finish,
 * batchSaveToDB reads the keys back from the inherited bitsetMap, splits them into dimension
 * values, optionally ORs in the bitmap already stored for configured cubes, and hands everything
 * to batchSaveBitmap. The constructor resolves column positions once; onData is then called per
 * row and onFinish once.
 */
package td.olap.computeengine.bitmap.generate.impl;

import com.bratarel.bitmap.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.tendcloud.config.api.Configuration;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.olap.bitmap.operation.Criteria;
import td.olap.bitmap.operation.OpQuery;
import td.olap.bitmap.service.BitmapService;
import td.olap.computeengine.bitmap.generate.intel.ConciseSetGenerator;
import td.olap.computeengine.bitmap.generate.intel.DataHandler;
import td.olap.computeengine.entity.BitmapObj;
import td.olap.computeengine.entity.UserBitmap;

public class BitmapGeneratorImpl extends ConciseSetGenerator implements DataHandler {
	private static Configuration conf = Configuration.getInstance();
    static Logger logger = Logger.getLogger(BitmapGeneratorImpl.class);
    protected final static String SPLIT_STR = "#split#";
    /**
     * Placeholder for an empty column value; without it an empty last value would vanish, because
     * String.split drops trailing empty strings and the key would split into too few parts.
     */
    protected final static String NULL_STR = "_tdnull_";
    protected String bitmapName;

    protected Map<String, String> meta = null;
    protected Cube cube = null;
    /**
     * Position of the metric column in a row; if no column matches it stays -1, and every row then
     * fails offset parsing and is dropped.
     */
    protected int offsetIndex = -1;
    /**
     * Row position of each dimension's column, or -1 when the dimension has no column or its
     * column is not among the fact table's columns.
     */
    protected int[] indexs;
    // 维度默认值
    protected String[] dimensionDefaultValues;

    private BitmapService service = null;
    private String domain;

    /**
     * Holds "domain.table" names read from bitmap.generator.orwrite.cubes; for these cubes the
     * stored bitmap is merged in before saving.
     */
    private Map<String, String> orWriteTableMap = new HashMap<String, String>();

    /**
     * 构造方法
     *
     * @param cube
     * @param cols
     */
    public BitmapGeneratorImpl(final String domain, Cube cube,
                               List<Column> cols, BitmapService service) {
        this.cube = cube;
        // 找出偏移量列
        for (int i = 0; i < cols.size(); i++) {
            if (cube.getMetric().getColumn().getName().equals(cols.get(i).getName())) {
                offsetIndex = i;
                break;
            }
        }
        // The bitmap name is the cube name up to its first '#', so "visit#day" becomes "visit".
        bitmapName = cube.getName();

        if (bitmapName.contains("#"))
            bitmapName = bitmapName.split("#")[0];

        // 维度列序号
        indexs = new int[cube.getDimensions().size()];
        // 维度默认值
        dimensionDefaultValues = new String[cube.getDimensions().size()];

        for (int i = 0; i < cube.getDimensions().size(); i++) {
            Column column = cube.getDimensions().get(i).getColumn();

            dimensionDefaultValues[i] = cube.getDimensions().get(i).getDefaultValue();

            // With an empty column list this loop never runs, so indexs[i] keeps Java's default 0.
            for (int j = 0; j < cols.size(); j++) {
                if (column != null
                        && column.getName().equals(cols.get(j).getName())) {
                    indexs[i] = j;
                    break;
                }
                // Reached only on the last column without a match, which also covers a dimension
                // whose column is null.
                if (j == cols.size() - 1) {
                    // 维度参与计算，但无固定值
                    indexs[i] = -1;
                }
            }
        }
        this.service = service;
        this.domain = domain;
        String orWriteCubes = conf.getConfig("bitmap.generator.orwrite.cubes");

        if(StringUtils.isNotBlank(orWriteCubes)){
            // Entries are split on commas without trimming, so each must exactly equal domain +
            // "." + table.
            String[] tmp = orWriteCubes.split(",");
            for(String table : tmp){
                orWriteTableMap.put(table, table);
            }
        }

    }

    /**
     * 线中数据处理
     */
    public void onData(String[] cols) {
        try {
            // Any exception from one row is logged and swallowed so the rest of the stream keeps
            // going.
            generate(cols);
        } catch (Exception e) {
            logger.error("error in method onData: ", e);
            logger.info("[error data info ]" + " domain : "+domain
                    +"offsetIndex : "+offsetIndex+", cols : "+ ArrayUtils.toString(cols)+", indexs "+ArrayUtils.toString(indexs)+", dimensionDefaultValues : "+ArrayUtils.toString(dimensionDefaultValues));
        }
    }

    /**
     * 结束
     */
    public void onFinish() {
        // A save failure is logged and rethrown, so the run is not reported as successful.
        try {
            batchSaveToDB();
        } catch (Exception e) {
            logger.error("error in method onFinish: ", e);
            throw e;

        }

    }

    /**
     * 生成结果集
     *
     * @param cols
     */
    public void generate(final String[] cols) {
        // For dimensions whose values are "cn" and "", plus one with no column and default "all",
        // the loop builds "#split#cn#split#_tdnull_#split#all" and the leading separator is then
        // cut, leaving "cn#split#_tdnull_#split#all".
        String key = "";
        boolean needSubstring = false;
        for (int i = 0; i < indexs.length; i++) {
            int index = indexs[i];

            if (indexs[i] == -1)
                key += SPLIT_STR + dimensionDefaultValues[i];
            else
                key += SPLIT_STR
                        + (cols[index].equals("") ? NULL_STR : cols[index]);
            needSubstring = true;
        }

        // needSubstring is set only when the cube has at least one dimension; with none, the key
        // stays "".
        if (needSubstring)
            key = key.substring(SPLIT_STR.length());

        int offset = 0;
        try {
            // A missing or non-integer metric value drops the row with a log entry, leaving every
            // bitmap unchanged.
            offset = Integer.parseInt(cols[offsetIndex]);
        } catch (Exception e) {
            logger.error("fail to parse offset column,exception msg is " + e.getMessage() + ",line value is " + ArrayUtils.toString(cols));
            return;
        }
        super.setOffset(key, offset);
    }

    /**
     * Older save path: values and tags are set under each dimension's column name and type, so
     * every dimension needs a column here; bitmaps go through saveBitmapList and the inherited
     * state is cleared afterwards.
     */
    public void saveToDB() {

        List<BitmapObj> saveList = new ArrayList<BitmapObj>();

        Iterator<String> iterator = bitsetMap.keySet().iterator();
        while (iterator.hasNext()) {

            String str = iterator.next();
            String[] strs = str.split(SPLIT_STR);
            UserBitmap ub = new UserBitmap(domain, bitmapName);
            for (int i = 0; i < cube.getDimensions().size(); i++) {
                if (strs[i].equals(NULL_STR))
                    strs[i] = "";
                ub.setValue(cube.getDimensions().get(i).getColumn().getName(),
                        castVal(strs[i], cube.getDimensions().get(i).getColumn()
                                .getType()));
            }

            // 获取用户已有bitmap再或一次
            String cubeKey = ub.getCriteria().getDomain() + "." + ub.getCriteria().getTable();
            // If the lookup of the stored bitmap finds nothing, the new bitmap is saved alone; a
            // failed lookup is rethrown, so the stored bitmap is not replaced.
            if(orWriteTableMap.containsKey(cubeKey)){
                ub.getCriteria().setAutoLimit(true);
                OpQuery query = new OpQuery(ub.getCriteria());
                Bitmap bm = null;
                try {
                    bm = query.execute();
                } catch (Exception e) {
                    logger.error("查询异常", e);
                    throw e;
                }
                if(bm != null){
                    // The saved bitmap is the OR of this run's bitmap and the stored one, so
                    // earlier offsets are kept.
                    Bitmap bitmap = bitsetMap.get(str).or(bm);
                    ub.setBitmap(bitmap);
                }else{
                    ub.setBitmap(bitsetMap.get(str));
                }

            }else{
                ub.setBitmap(bitsetMap.get(str));
            }

            // Tags carry the key's parts, with the placeholder already turned back into "".
            for (int i = 0; i < cube.getDimensions().size(); i++) {

                ub.getBitmap().setTag(
                        cube.getDimensions().get(i).getColumn().getName(),
                        strs[i]);
            }

            saveList.add(ub);
        }

        saveBitmapList(domain, bitmapName, saveList, service);

        clear();
    }

    /**
     * Like saveToDB, values are set under column names, but dimensions without a column take
     * their name and default value, and everything is handed over in one batch call. bitsetMap is
     * not cleared here.
     */
    public void batchSaveToDB() {

        Iterator<String> iterator = bitsetMap.keySet().iterator();
        Map<Criteria,Bitmap> map = new HashMap<Criteria, Bitmap>();
        while (iterator.hasNext()) {

            String str = iterator.next();
            String[] strs = str.split(SPLIT_STR);
            UserBitmap ub = new UserBitmap(domain, bitmapName);
            for (int i = 0; i < cube.getDimensions().size(); i++) {
                if (strs[i].equals(NULL_STR))
                    strs[i] = "";
                Dimension dimension = cube.getDimensions().get(i);
                String dimensionName = dimension.getName();
                // A dimension without a column keeps its configured default value, which is stored
                // under the dimension name.
                Object value = dimension.getDefaultValue();
                if (dimension.getColumn() != null)
                    value = castVal(
                            strs[i], dimension.getColumn().getType());

                ub.setValue(dimension.getColumn() != null ? dimension.getColumn().getName() : dimensionName, value);
            }

            // 获取用户已有bitmap再或一次
            String cubeKey = ub.getCriteria().getDomain() + "." + ub.getCriteria().getTable();
            if (orWriteTableMap.containsKey(cubeKey)) {
                ub.getCriteria().setAutoLimit(true);
                OpQuery query = new OpQuery(ub.getCriteria());
                Bitmap bm = null;
                try {
                    bm = query.execute();
                } catch (Exception e) {
                    logger.error("查询异常", e);
                    throw e;
                }
                if (bm != null) {
                    Bitmap bitmap = bitsetMap.get(str).or(bm);
                    ub.setBitmap(bitmap);
                } else {
                    ub.setBitmap(bitsetMap.get(str));
                }

            } else {
                ub.setBitmap(bitsetMap.get(str));
            }

            for (int i = 0; i < cube.getDimensions().size(); i++) {
                Dimension dimension = cube.getDimensions().get(i);
                String dimensionName = dimension.getName();
                // Unlike saveToDB, tags are set under the dimension name rather than the column
                // name.
                ub.getBitmap().setTag(dimensionName, strs[i]);
            }
            // Each key becomes one Criteria-to-Bitmap entry, and all entries are passed to
            // batchSaveBitmap in one call.
            map.put(ub.getCriteria(), ub.getBitmap());
        }

        super.batchSaveBitmap(domain, map, service);
    }

    /**
     * 类型转换
     *
     * @param val
     * @param type
     * @return
     */
    protected Object castVal(String val, String type) {

        // String values pass through unchanged; for every other type an empty or null value first
        // becomes "0".
        if ("string".equals(type)) {
            return val;
        } else {
            if (val == null || "".equals(val))
                val = "0";
            if ("long".equals(type)) {
                try {
                    // Unparseable numbers fall back to zero of the requested type, so "abc" as
                    // "long" gives 0L.
                    return Long.parseLong(val);
                } catch (NumberFormatException e) {
                    return new Long(0);
                }
            } else if ("double".equals(type)) {
                try {
                    return Double.parseDouble(val);
                } catch (NumberFormatException ex) {
                    return new Double(0);
                }
            } else if ("boolean".equals(type)) {
                // Boolean.parseBoolean yields true only for "true" in any case; "yes" or "1" give
                // false.
                return Boolean.parseBoolean(val);
            } else if ("int".equals(type)) {
                try {
                    return Integer.parseInt(val);
                } catch (NumberFormatException e) {

                    return new Integer(0);
                }
            }
        }

        // An unrecognized type returns the string itself, with "" already replaced by "0".
        return val;
    }

}
