// Stand-in for the platform's chart control base: chart-level properties.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Chart extends Control {
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
