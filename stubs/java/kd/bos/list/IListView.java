// Stand-in for the platform's list view API: a form view showing rows of bills.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
	ListSelectedRowCollection getSelectedRows();

	void refresh();
}
