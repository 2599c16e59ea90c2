// Stand-in for the platform's report filter info: filter field values and column head filters.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterInfo {
	private final Map<String, Object> values = new HashMap<>();
	private final List<QFilter> headFilters = new ArrayList<>();

	public void addFilterItem(String propName, Object value) {
		values.put(propName, value);
	}

	public Object getValue(String propName) {
		return values.get(propName);
	}

	public String getString(String propName) {
		Object value = values.get(propName);
		return value == null ? null : value.toString();
	}

	public List<QFilter> getHeadFilters() {
		return headFilters;
	}
}
