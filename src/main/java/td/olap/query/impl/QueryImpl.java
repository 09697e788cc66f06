/*
 * Builds one aggregate SQL statement for a cube, using the cube name as the table. It runs the
 * statement through MySqlDao and returns its rows as QueryResults. The select list puts the
 * aggregated value first and the group-by columns after it, which is the column layout MySqlDao's
 * row extractor expects.
 */
package td.olap.query.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

import com.tendcloud.config.api.Configuration;
import td.enterprise.dmp.common.util.StringUtil;
import td.olap.engine.query.inter.QueryEngine;
import td.olap.engine.query.inter.QueryParam;
import td.olap.engine.query.inter.QueryResults;
import td.olap.query.jdbc.MySqlDao;

public class QueryImpl implements QueryEngine {

	@Override
	public QueryResults query(String cube, String domain, QueryParam param,
			List<String> groupby, List<String> orderby, Integer order,
			Integer limit) throws Exception {

		MySqlDao dao = new MySqlDao();
		StringBuffer sb = new StringBuffer();
		// 获取指标聚合方法，从配置中读取
		String tableName = cube;
		String aggMethod = "sum";
		// The config value is parsed as a JSON object that maps a function name to a list of
		// tables. For example, {"avg":["t1"]} makes table t1 use avg. The first entry whose list
		// contains this table wins; otherwise the default "sum" is kept.
		String indicatorAvgStr = Configuration.getInstance().getConfig(
				"dmp.indicators.calc.aggregate.method");
		if (StringUtils.isNotBlank(indicatorAvgStr)) {
			ObjectMapper om = new ObjectMapper();
			Map<String, List<String>> map = om.readValue(indicatorAvgStr,
					Map.class);
			for (Iterator<?> iterator = map.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) iterator
						.next();
				String key = entry.getKey();
				List<String> value = entry.getValue();
				if (value.contains(tableName)) {
					aggMethod = key;
					break;
				}
			}
		}
		// The alias "value" is required, because the result extractor reads this column by that
		// label.
		sb.append("select " + aggMethod + "(metric_value) as value ");
		if (groupby != null && groupby.size() > 0) {
			for (String item : groupby) {
				// Group columns follow the value column, so the extractor builds row keys from
				// columns 2 onward in groupby order.
				sb.append("," + item);
			}
		}
		sb.append(" from " + "`" + tableName + "`");

		if (param != null) {
			String paramValue = param.getParam();
			paramValue = StringUtil.decodeForQuotation(paramValue);
			sb.append(" where " + paramValue);
		}
		if (groupby != null && groupby.size() > 0) {
			sb.append(" group by ");

			for (String item : groupby) {
				sb.append(item).append(",");
			}
			// Removes the trailing comma left by the loop.
			sb.deleteCharAt(sb.length() - 1);
		}
		if (orderby != null && orderby.size() > 0) {
			sb.append(" order by ");

			for (String item : orderby) {
				sb.append(item).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			// The direction is appended once after the whole list, so in SQL it applies only to
			// the last order-by column.
			if (order != null && order < 0) {
				sb.append(" desc");
			} else {
				sb.append(" asc");
			}
		}

		// A limit of 0 is kept and returns no rows. A null or negative limit adds no limit clause.
		if (limit != null && limit >= 0) {
			sb.append(" limit ").append(limit);
		}
		sb.append(";");
		System.out.println(sb.toString());
		
		// The domain is passed on with a "counter_" prefix; the statement printed above is the one
		// executed.
		return dao.query("counter_" + domain, sb.toString());
	}

}
