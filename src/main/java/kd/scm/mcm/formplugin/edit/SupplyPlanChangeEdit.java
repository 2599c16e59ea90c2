/*
 * Configures the shared plan-change form logic in AbstractPlanChangeEdit for the supply plan. It
 * names its plan and change-bill entities and lists the same header and entry fields as the
 * supply-rate variant.
 */
package kd.scm.mcm.formplugin.edit;

/**
 * 供应链辅导计划变更-表单插件
 * mcm_supplyplan_change
 *
 */
public class SupplyPlanChangeEdit extends AbstractPlanChangeEdit {

    @Override
    protected String[] getChangeFileds(){
        return new String[]{"changereason"};
    }

    @Override
    protected String[] getChangeEntryFileds(){
        return new String[]{"person", "dpt", "starttime", "endtime", "note"};
    }

    @Override
    protected String getEntityName(){
        return "mcm_supply_plan";
    }

    @Override
    protected String getChangeEntityName(){
        return "mcm_supplyplan_change";
    }
}
