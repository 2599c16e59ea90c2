// Stand-in for the platform's chart axis: name, kind, categories, range and extra properties.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Axis {
	private final String name;
	private final AxisType type;
	private List<String> categorys = new ArrayList<>();
	private Number min;
	private Number max;
	private final Map<String, Object> propValues = new LinkedHashMap<>();

	public Axis(String name, AxisType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public List<String> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<String> categorys) {
		this.categorys = categorys;
	}

	public void setMin(Number min) {
		this.min = min;
	}

	public void setMax(Number max) {
		this.max = max;
	}

	public void setPropValue(String name, Object value) {
		propValues.put(name, value);
	}

	public Map<String, Object> getPropValues() {
		return propValues;
	}
}
