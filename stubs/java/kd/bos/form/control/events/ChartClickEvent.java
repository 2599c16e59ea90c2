// Stand-in for the platform's chart click event: the clicked chart item's name.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {
	private final String name;

	public ChartClickEvent(Object source, String name) {
		super(source);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
