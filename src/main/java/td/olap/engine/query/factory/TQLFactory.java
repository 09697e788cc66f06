/*
 * Runs one query on the engine that its cube names. It looks up the cube by name and domain, reads
 * the metric's computeBy, and sends the parameters to the bitmap engine or to the counter
 * implementation. Results from either engine are copied into key/value ResultBeans and wrapped
 * with the group-by column list. The duration of each step is logged under the batch id, and begin
 * is reset after each log.
 */
package td.olap.engine.query.factory;

import com.tendcloud.enums.Engine;
import com.tendcloud.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

import td.enterprise.dmp.meta.entity.cube.Cube;
import td.olap.engine.query.bean.ParameterBean;
import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.bean.ResultBean;
import td.olap.engine.query.inter.QueryEngine;
import td.olap.engine.query.inter.QueryResults;
import td.olap.counter.tool.CreatLog;
import td.olap.engine.query.util.EngineUtil;
import td.olap.engine.query.util.MetaUtil;
import td.olap.query.impl.QueryImpl;
import td.olap.queryengine.bitmap.query.op.BmQuery;

public class TQLFactory {

	/**
	 * The engine instances are created once per factory and reused for every query it runs.
	 */
	private QueryEngine queryImpl = new QueryImpl();
	private QueryEngine bmQuery = new BmQuery();

	public QueryEngineResult query(String batch, ParameterBean parameter)
			throws Exception {
		
		System.out.println(EngineUtil.getnow() + " get parameter : " + parameter);
		CreatLog.setInfo(batch, "query counter or bitmap begin    ", EngineUtil.getnow() + " get parameter : " + parameter);
		
		long begin = System.currentTimeMillis();
		QueryEngineResult queryEngineResult = new QueryEngineResult();
		QueryResults queryResults = new QueryResults();
		try {
			Cube cube = MetaUtil.getCubeByName(parameter.getCube(),
					parameter.getDomain());
			
				// Measures only the cube lookup; resetting begin makes each later figure cover
				// just the step since the previous log.
				long usetime = System.currentTimeMillis() - begin;
				CreatLog.setInfo(batch, "get cube info from matautil      ", "use time : " + usetime + " ms");
				begin = System.currentTimeMillis();
			// 判断计算来源
			// 1、判断来源是bitmap计算还是counter计算
			String computeBy = cube.getMetric().getComputeBy();
			if (computeBy.equals(Engine.bitmap.name())) {
				System.out.println(EngineUtil.getnow() + " : router to bitmap query.");
				
					usetime = System.currentTimeMillis() - begin;
					CreatLog.setInfo(batch, "router to bitmap query           ", "use time : " + usetime + " ms");
					begin = System.currentTimeMillis();
				// The bitmap engine gets the caller's lists unchanged, including null and the
				// metric's own name.
				queryResults = bmQuery.query(parameter.getCube(),
						parameter.getDomain(), parameter.getQueryparam(),
						parameter.getGroupby(), parameter.getOrderby(),
						parameter.getOrder(), parameter.getLimit());
				
					usetime = System.currentTimeMillis() - begin;
					CreatLog.setInfo(batch, "query bitmap complete           ", "use time : " + usetime + " ms");
					begin = System.currentTimeMillis();
			} else if (computeBy.equals(Engine.counter.name())) {
				System.out.println(EngineUtil.getnow() + " : router to counter query.");
				
					usetime = System.currentTimeMillis() - begin;
					CreatLog.setInfo(batch, "router to counter query          ", "use time : " + usetime + " ms");
					begin = System.currentTimeMillis();
				String metric = cube.getMetric().getName();
				// Fresh lists replace null input with empty lists. Any entry equal to the metric
				// name is renamed value, so with metric pv, a group-by of [city, pv] becomes
				// [city, value]. The caller's lists are not modified.
				List<String> groupby = new ArrayList<String>();
				List<String> orderby = new ArrayList<String>();
				if(parameter.getGroupby() != null){
					for(String group : parameter.getGroupby()){
						if(group.equals(metric)){
							groupby.add("value");
						}else{
							groupby.add(group);
						}
					}
				}
				if(parameter.getOrderby() != null){
					for(String orders : parameter.getOrderby()){
						if(orders.equals(metric)){
							orderby.add("value");
						}else{
							orderby.add(orders);
						}
					}
				}
				queryResults = queryImpl.query(parameter.getCube(),
						parameter.getDomain(), parameter.getQueryparam(),
						groupby, orderby,
						parameter.getOrder(), parameter.getLimit());
					usetime = System.currentTimeMillis() - begin;
					CreatLog.setInfo(batch, "query counter complete           ", "use time : " + usetime + " ms");
					begin = System.currentTimeMillis();
			} else {
				// 目前只支持bitmap 和 counter
				throw new RuntimeException("未知数据源");
			}
			System.out.println(EngineUtil.getnow() + " : query complete.");
			List<ResultBean> resultSet = new ArrayList<ResultBean>();
			// A null engine result gives an empty result set; otherwise the pairs keep the
			// engine's index order.
			if (queryResults != null) {
				for (int i = 0; i < queryResults.size(); i++) {
					QueryResults.Kv kv = queryResults.getByInx(i);
					ResultBean resultBean = new ResultBean();
					resultBean.setKey(kv.key);
					resultBean.setValue(kv.value);
					resultSet.add(resultBean);
				}
			}
			List<List<String>> list = new ArrayList<List<String>>();
			// The key list holds the caller's original group-by, with the metric name and not
			// value, or a single default column when there is none; a null group-by gives
			// [[default]].
			if(parameter.getGroupby() != null && ! parameter.getGroupby().isEmpty()){
				list.add(parameter.getGroupby());
			}else{
				List<String> para = new ArrayList<String>();
				para.add("default");
				list.add(para);
			}
			queryEngineResult.setKey_list(list);
			queryEngineResult.setResults(resultSet);
		} catch (BusinessException e) {
			e.printStackTrace();
			throw new RuntimeException("无此cube！");
		}
		return queryEngineResult;
	}
}
