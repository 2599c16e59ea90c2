// Stand-in for the platform's list view: the view class behind a list form.
package kd.bos.mvc.list;

import kd.bos.list.IListView;

public abstract class ListView implements IListView {
	public abstract String getBillFormId();
}
