package kd.scm.mcm.formplugin.list;

/**
 * Supplies the improvement plan entity key and its change form key to StrategyPlanList.
 */
public class ImprovePlanChangeList extends StrategyPlanList {

	@Override
	protected String getChangeEntityName() {
		return "mcm_improve_plan_change";
	}

	@Override
	protected String getEntityName() {
		return "mcm_improve_plan";
	}
	
}
