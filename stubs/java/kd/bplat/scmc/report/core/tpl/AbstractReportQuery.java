// Stand-in for the report template's query plug-in base: the report's query parameter.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractReportQuery {
	private ReportQueryParam queryParam;

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}
}
