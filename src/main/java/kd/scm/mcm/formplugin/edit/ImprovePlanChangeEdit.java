package kd.scm.mcm.formplugin.edit;

/**
 * Reuses StrategyPlanEdit and only points the change bill at mcm_improveplanchangebill.
 */
public class ImprovePlanChangeEdit extends StrategyPlanEdit {

    @Override
    protected String getChangeEntityName() {
        return "mcm_improveplanchangebill";
    }
}
