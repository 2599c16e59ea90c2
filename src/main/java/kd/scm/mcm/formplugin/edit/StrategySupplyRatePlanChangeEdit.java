/*
 * Configures the shared plan-change form logic in AbstractPlanChangeEdit for the supply-rate plan.
 * It supplies the plan entity, the change-bill entity, one header field and five entry fields.
 */
package kd.scm.mcm.formplugin.edit;

/**
 * 货源率-辅导计划变更-表单插件
 * mcm_supplyrate_changebill
 *
 */
public class StrategySupplyRatePlanChangeEdit extends AbstractPlanChangeEdit {

    @Override
    protected String getEntityName(){
        return "mcm_supplyrate_plan";
    }

    @Override
    protected String getChangeEntityName(){
        return "mcm_supplyrate_changebill";
    }

    @Override
    protected String[] getChangeFileds(){
        return new String[]{"changereason"};
    }

    @Override
    protected String[] getChangeEntryFileds(){
        return new String[]{"person", "dpt", "starttime", "endtime", "note"};
    }
}
