// Stand-in for the platform's set-filter event: the filters a list query will use.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
	private final List<QFilter> qFilters = new ArrayList<>();

	public SetFilterEvent(Object source) {
		super(source);
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
