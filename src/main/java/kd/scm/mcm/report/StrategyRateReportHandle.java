/*
 * Binds the shared strategy report handling to mcm_supplyrate and its mcm_supplyrate_job job
 * entity.
 */
package kd.scm.mcm.report;

public class StrategyRateReportHandle extends AbstractReportHandle {
    public StrategyRateReportHandle() {

    }

    protected String getSrcEntity() {
        return "mcm_supplyrate";
    }

    protected String getSrcJobEntity() {
        return "mcm_supplyrate_job";
    }
}
