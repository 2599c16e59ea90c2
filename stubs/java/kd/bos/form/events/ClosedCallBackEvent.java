// Stand-in for the platform's closed-callback event: a child form closed; its action id and returned data.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
	private final String actionId;

	public ClosedCallBackEvent(Object source, String actionId) {
		super(source);
		this.actionId = actionId;
	}

	public String getActionId() {
		return actionId;
	}
}
