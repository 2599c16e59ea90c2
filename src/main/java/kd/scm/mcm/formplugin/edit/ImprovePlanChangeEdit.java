package kd.scm.mcm.formplugin.edit;

/**
 * Reuses StrategyPlanEdit and only points the change form at mcm_improve_plan_change.
 */
public class ImprovePlanChangeEdit extends StrategyPlanEdit {

    @Override
    protected String getChangeEntityName() {
        return "mcm_improve_plan_change";
    }
}
