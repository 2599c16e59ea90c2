/*
 * Configures the abstract plan change plugin for improvement plans: mcm_improve_plan is the
 * source, mcm_improveplanchangebill the change bill, with changereason and five entry fields
 * changeable.
 */
package kd.scm.mcm.formplugin.edit;

public class ImproveStrategyPlanChangeEdit extends AbstractPlanChangeEdit {

    @Override
    protected String[] getChangeFileds() {
        return new String[]{"changereason"};
    }

    @Override
    protected String[] getChangeEntryFileds() {
        return new String[]{"person", "dpt", "starttime", "endtime", "note"};
    }

    @Override
    protected String getEntityName() {
        return "mcm_improve_plan";
    }

    @Override
    protected String getChangeEntityName() {
        return "mcm_improveplanchangebill";
    }


}
