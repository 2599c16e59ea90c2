// Stand-in for the platform's histogram (bar) chart control.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistogramChart extends Chart {
	private final List<Axis> xAxes = new ArrayList<>();
	private final List<Axis> yAxes = new ArrayList<>();

	public Axis createXAxis(String name, AxisType type) {
		Axis axis = new Axis(name, type);
		xAxes.add(axis);
		return axis;
	}

	public Axis createXAxis(String name, String[] categorys) {
		Axis axis = createXAxis(name, AxisType.category);
		axis.setCategorys(new ArrayList<>(Arrays.asList(categorys)));
		return axis;
	}

	public Axis createYAxis(String name, AxisType type) {
		Axis axis = new Axis(name, type);
		yAxes.add(axis);
		return axis;
	}

	public List<Axis> getXAxes() {
		return xAxes;
	}
}
