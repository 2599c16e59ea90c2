/*
 * Maps each strategy plan entity to its change bill entity, and back again. The two static maps
 * are filled once when the class loads and are only read afterwards.
 */
package kd.scm.mcm.common;

import java.util.HashMap;
import java.util.Map;

public class StrategyMapConstant {

	private static final Map<String, String> StrategyPlanAndChangeMap = new HashMap<>();
	/**
	 * Holds the same five pairs as the plan-to-change map, reversed. Any new pair must be added to
	 * both maps to keep lookups working in both directions.
	 */
	private static final Map<String, String> StrategyChangeAndPlanMap = new HashMap<>();

	static {
		StrategyPlanAndChangeMap.put("mcm_supply_plan", "mcm_supplyplan_change");
		StrategyPlanAndChangeMap.put("mcm_differentiation_plan", "mcm_diffplan_changebill");
		StrategyPlanAndChangeMap.put("mcm_improve_plan", "mcm_improveplanchangebill");
		StrategyPlanAndChangeMap.put("mcm_supplyrate_plan", "mcm_supplyrate_changebill");
		StrategyPlanAndChangeMap.put("mcm_reduce_plan", "mcm_reduce_planchangebill");

		StrategyChangeAndPlanMap.put("mcm_supplyplan_change", "mcm_supply_plan");
		StrategyChangeAndPlanMap.put("mcm_diffplan_changebill", "mcm_differentiation_plan");
		StrategyChangeAndPlanMap.put("mcm_improveplanchangebill", "mcm_improve_plan");
		StrategyChangeAndPlanMap.put("mcm_supplyrate_changebill", "mcm_supplyrate_plan");
		StrategyChangeAndPlanMap.put("mcm_reduce_planchangebill", "mcm_reduce_plan");
	}

	/**
	 * 查变更的单据名
	 */
	public static String getChangeBillByPlan(String planEntity) {
		// Returns null for a plan entity that is not one of the five registered.
		return StrategyPlanAndChangeMap.get(planEntity);
	}

	/**
	 * 查方案的单据名
	 */
	public static String getPlanBillByChange(String changeEntity) {
		// Returns null for a change bill entity that is not registered.
		return StrategyChangeAndPlanMap.get(changeEntity);
	}
}
