// Stand-in for the platform's chart axis kinds.
package kd.bos.form.chart;

public enum AxisType {
	category, value
}
