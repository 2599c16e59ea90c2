// Stand-in for the platform's list show parameter: which list to open, its filters and lookup settings.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private boolean showFilter = true;
	private boolean multiSelect;
	private boolean lookUp;
	private long useOrgId;
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();
	private final TreeFilterParameter treeFilterParameter = new TreeFilterParameter();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isLookUp() {
		return lookUp;
	}

	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	public long getUseOrgId() {
		return useOrgId;
	}

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	public TreeFilterParameter getTreeFilterParameter() {
		return treeFilterParameter;
	}
}
