// Stand-in for the platform's pie series: named values with colours.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PieSeries {
	private final String name;
	private final List<Object[]> data = new ArrayList<>();
	private String[] radius;
	private final Map<String, Object> propValues = new LinkedHashMap<>();

	public PieSeries(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addData(String name, Number value, String color) {
		data.add(new Object[]{name, value, color});
	}

	public List<Object[]> getData() {
		return data;
	}

	public void setRadius(String inner, String outer) {
		this.radius = new String[]{inner, outer};
	}

	public void setPropValue(String name, Object value) {
		propValues.put(name, value);
	}

	public Map<String, Object> getPropValues() {
		return propValues;
	}
}
