// Stand-in for the platform's report form plug-in base: query checks and column sort/filter settings.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.SortAndFilterEvent;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
	private ReportQueryParam queryParam = new ReportQueryParam();

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	public boolean verifyQuery(ReportQueryParam queryParam) {
		return true;
	}

	public void setSortAndFilter(List<SortAndFilterEvent> list) {
	}
}
