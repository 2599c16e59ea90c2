/*
 * Binds the shared strategy report handling to mcm_differentiation and its mcm_differentiation_job
 * job entity.
 */
package kd.scm.mcm.report;

public class DifferentiationReportHandle extends AbstractReportHandle {
    public DifferentiationReportHandle() {
    }

    protected String getSrcEntity() {
        return "mcm_differentiation";
    }

    protected String getSrcJobEntity() {
        return "mcm_differentiation_job";
    }
}
