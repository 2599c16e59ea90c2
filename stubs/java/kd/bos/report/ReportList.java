// Stand-in for the platform's report list control: the report's rows, its columns and their hyperlinks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.events.SortAndFilterEvent;

public class ReportList extends Control {
	private IReportListModel reportModel;
	private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
	private List<AbstractReportColumn> columns = new ArrayList<>();
	private List<SortAndFilterEvent> sortAndFilter = new ArrayList<>();

	public IReportListModel getReportModel() {
		return reportModel;
	}

	public void setReportModel(IReportListModel reportModel) {
		this.reportModel = reportModel;
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperClickListeners.add(listener);
	}

	public List<HyperLinkClickListener> getHyperClickListeners() {
		return hyperClickListeners;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<AbstractReportColumn> columns) {
		this.columns = columns;
	}

	public void setSortAndFilter(List<SortAndFilterEvent> sortAndFilter) {
		this.sortAndFilter = sortAndFilter;
	}
}
