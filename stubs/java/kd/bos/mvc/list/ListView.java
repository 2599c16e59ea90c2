// Stand-in for the platform's list view: an open list of bills (the host's view with its list part).
package kd.bos.mvc.list;

import host.View;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class ListView extends View implements IListView {

	public ListView(FormShowParameter parameter, View parent) {
		super(parameter, parent);
	}

	public String getBillFormId() {
		return ((ListShowParameter) getFormShowParameter()).getBillFormId();
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return super.getSelectedRows();
	}

	@Override
	public void refresh() {
		super.refresh();
	}
}
