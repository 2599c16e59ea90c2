// Stand-in for the platform's filter-container search-click event.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerSearchClickArgs extends EventObject {
	public FilterContainerSearchClickArgs(Object source) {
		super(source);
	}
}
