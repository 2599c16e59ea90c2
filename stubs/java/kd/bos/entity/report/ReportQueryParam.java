// Stand-in for the platform's report query parameter: filter, sort and custom params of a report query.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
	private FilterInfo filter = new FilterInfo();
	private String sortInfo;
	private Map<String, Object> customParam = new HashMap<>();

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}

	public String getSortInfo() {
		return sortInfo;
	}

	public Map<String, Object> getCustomParam() {
		return customParam;
	}
}
