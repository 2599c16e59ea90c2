/*
 * Binds the shared strategy report handling to mcm_reduce and its mcm_reduce_job job entity.
 */
package kd.scm.mcm.report;

public class StrategyReduceReportHandle extends AbstractReportHandle {
    public StrategyReduceReportHandle() {
    }

    protected String getSrcEntity() {
        return "mcm_reduce";
    }

    protected String getSrcJobEntity() {
        return "mcm_reduce_job";
    }
}
