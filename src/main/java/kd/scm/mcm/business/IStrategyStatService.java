package kd.scm.mcm.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Implementations only supply entity names; the default methods fill one shared result map with
 * keys prefixed by the business type.
 */
public interface IStrategyStatService {

	String getTargetEntityName(String type, String subType);

	/**
	 * 根据前端传入条件获取该条件下寻源策略列表相关指标
	 * 
	 * @param type          业务类型
	 * @param strateQFilter 寻源策略单据条件
	 * @param planQFilter   寻源方案单据条件
	 * @param jobQFilter    任务单据条件
	 * @return 返回结果Map
	 */
	default Map<String, Object> getStrategyStatInfo(String type, QFilter strateQFilter, QFilter planQFilter,
			QFilter jobQFilter) {
		// Possible keys are type_num, type_orgvalue, type_planvalue, type_jobvalue and
		// type_supplyvalue; a step whose entity name is blank adds no keys.
		Map<String, Object> resultMap = new HashMap<>();
		// 1.寻源案例
		getStrategyNum(type, strateQFilter, resultMap);

		// 2.方案
		getStrategyPlanStat(type, planQFilter, resultMap);

		// 3.任务及供方
		getStrategyJobStat(type, jobQFilter, resultMap);

		return resultMap;
	}

	/**
	 * 统计: 1.采购任务 2.供方
	 * 
	 * @param type      业务类型
	 * @param qFilter   前端过滤条件
	 * @param resultMap 统计结果
	 */
	default void getStrategyJobStat(String type, QFilter qFilter, Map<String, Object> resultMap) {
		String job = getTargetEntityName(type, "job");
		// A blank job entity name or a null map skips the query and leaves the map unchanged.
		if (StringUtils.isNotBlank(job) && resultMap != null) {
			try (DataSet jobDataSet = QueryServiceHelper.queryDataSet(
					this.getClass().getName(), job,
					"id,supplier",
					new QFilter[] { qFilter }, null);) {
				// The copy is taken before the first count so that the supplier count runs on its
				// own data set.
				DataSet copy = jobDataSet.copy();
				int jobCount = jobDataSet.count("id", true);
				int supplierCount = copy.count("supplier", true);
				// 采购任务
				resultMap.put(type + "_jobvalue", jobCount);
				// 供应商家数
				resultMap.put(type + "_supplyvalue", supplierCount);
			}
		}
	}

	/**
	 * 统计: 方案数
	 * 
	 * @param type      业务类型
	 * @param qFilter   前端过滤条件
	 * @param resultMap 统计结果
	 */
	default void getStrategyPlanStat(String type, QFilter qFilter, Map<String, Object> resultMap) {
		String plan = getTargetEntityName(type, "plan");
		if (StringUtils.isNotBlank(plan) && resultMap != null) {
			try (DataSet planDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
					getTargetEntityName(type, "plan"),
					"id,org exeorg",
					new QFilter[] { qFilter }, null);) {

				DataSet copy = planDataSet.copy();
				int planCount = copy.count("id", true);
				// 方案数
				resultMap.put(type + "_planvalue", planCount);
			}
		}
	}

	/**
	 * 统计: 1.寻源案例 2.经营单元
	 * 
	 * @param type      业务类型
	 * @param qFilter   前端过滤条件
	 * @param resultMap 统计结果
	 */
	default void getStrategyNum(String type, QFilter qFilter, Map<String, Object> resultMap) {
			// Fills type_num and type_orgvalue; both count distinct values.
			String strategy = getTargetEntityName(type, "strategy");
			if(StringUtils.isNotBlank(strategy) && resultMap != null) {
			try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
					getTargetEntityName(type, "strategy"),
							"id,org,entryentityorg.exeorg exeorg",
							new QFilter[] { qFilter }, null);) {
				// The copy is taken before counting so that each count runs on its own data set.
				DataSet copy = dataSet.copy();
				// 1.寻源案例
				int strategyCount = dataSet.count("id", true);
				// 2.经营单元
				int exeorgCount = copy.count("exeorg", true);	
				resultMap.put(type + "_num", strategyCount);
				resultMap.put(type + "_orgvalue", exeorgCount);
			}
		}
	}
}
