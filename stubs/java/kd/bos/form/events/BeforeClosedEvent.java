// Stand-in for the platform's before-closed event of a form.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
	private boolean checkDataChange = true;

	public BeforeClosedEvent(Object source) {
		super(source);
	}

	public void setCheckDataChange(boolean checkDataChange) {
		this.checkDataChange = checkDataChange;
	}
}
