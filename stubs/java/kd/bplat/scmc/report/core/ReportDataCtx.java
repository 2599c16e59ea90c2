// Stand-in for the report template's data context: query params and the report's key and quantity columns.
package kd.bplat.scmc.report.core;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ReportDataCtx {
	private final Map<String, Object> params;
	private final Set<String> showKeyCols = new LinkedHashSet<>();
	private final Set<String> showQtyCols = new LinkedHashSet<>();

	public ReportDataCtx(Map<String, Object> params) {
		this.params = params == null ? new HashMap<>() : params;
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	public Set<String> getShowKeyCols() {
		return showKeyCols;
	}

	public Set<String> getShowQtyCols() {
		return showQtyCols;
	}
}
