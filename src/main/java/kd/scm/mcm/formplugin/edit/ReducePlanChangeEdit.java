/*
 * Configures the abstract plan change plugin for reduction plans: mcm_reduce_plan is the source,
 * mcm_reduce_planchangebill the change bill, and supplier joins person, dpt, times and note as
 * changeable entry fields.
 */
package kd.scm.mcm.formplugin.edit;

public class ReducePlanChangeEdit extends AbstractPlanChangeEdit {

    @Override
    protected String[] getChangeFileds() {
        return new String[]{"changereason"};
    }

    @Override
    protected String[] getChangeEntryFileds() {
        return new String[]{"person", "dpt", "starttime", "endtime", "note", "supplier"};
    }

    @Override
    protected String getEntityName() {
        return "mcm_reduce_plan";
    }

    @Override
    protected String getChangeEntityName() {
        return "mcm_reduce_planchangebill";
    }

}
