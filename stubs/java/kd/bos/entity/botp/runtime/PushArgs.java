// Stand-in for the platform's push arguments: the selected source rows and how to push them.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs extends AbstractConvertServiceArgs {
	private List<ListSelectedRow> selectedRows = new ArrayList<>();
	private boolean showReport;
	private boolean autoSave;

	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(List<ListSelectedRow> selectedRows) {
		this.selectedRows = selectedRows;
	}

	public void setShowReport(boolean showReport) {
		this.showReport = showReport;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
}
