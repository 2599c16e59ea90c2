// Stand-in for the platform's pie chart control.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart {
	private final List<PieSeries> series = new ArrayList<>();
	private boolean legendVertical;

	public PieSeries createPieSeries(String name) {
		PieSeries pieSeries = new PieSeries(name);
		series.add(pieSeries);
		return pieSeries;
	}

	public List<PieSeries> getSeries() {
		return series;
	}

	public void setLegendVertical(boolean legendVertical) {
		this.legendVertical = legendVertical;
	}
}
