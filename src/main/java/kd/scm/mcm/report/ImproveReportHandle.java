/*
 * Binds the shared strategy report handling to mcm_performimpove and mcm_improve_job.
 */
package kd.scm.mcm.report;

public class ImproveReportHandle extends AbstractReportHandle {
    public ImproveReportHandle() {
    }

    protected String getSrcEntity() {
        return "mcm_performimpove";
    }

    protected String getSrcJobEntity() {
        return "mcm_improve_job";
    }
}
