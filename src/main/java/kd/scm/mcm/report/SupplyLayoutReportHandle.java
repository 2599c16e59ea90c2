/*
 * Only the two entity names are specific here; they are supplied to AbstractReportHandle by
 * overriding two hooks rather than through a constructor.
 */
package kd.scm.mcm.report;

/**
 * Reports on mcm_supplylayout, counting jobs in mcm_supplylayout_job.
 */
public class SupplyLayoutReportHandle extends AbstractReportHandle {
    public SupplyLayoutReportHandle() {
    }

    protected String getSrcEntity() {
        return "mcm_supplylayout";
    }

    protected String getSrcJobEntity() {
        return "mcm_supplylayout_job";
    }
}
