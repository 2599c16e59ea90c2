/*
 * Copies the grid's head filters and sort info into the custom parameters as headfilter and
 * headsort, where AbstractReportHandle and JobReportTransform read them.
 */
package kd.scm.mcm.report;

import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;

public class StrategyReportQueryPlugin extends AbstractReportQuery {
    public StrategyReportQueryPlugin() {
    }

    public ReportQueryParam getQueryParam() {
        ReportQueryParam queryparam = super.getQueryParam();
        Map<String, Object> custom = queryparam.getCustomParam();
        custom.put("headfilter", queryparam.getFilter().getHeadFilters());
        custom.put("headsort",queryparam.getSortInfo());
        return queryparam;
    }
}
