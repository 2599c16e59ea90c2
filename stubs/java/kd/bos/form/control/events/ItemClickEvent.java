// Stand-in for the platform's item click event (toolbar and menu items).
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {
	public ItemClickEvent(Object source) {
		super(source);
	}
}
