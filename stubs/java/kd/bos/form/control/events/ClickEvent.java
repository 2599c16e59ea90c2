// Stand-in for the platform's click event: the clicked control and its parameters.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class ClickEvent extends EventObject {
	private final Map<String, Object> paramsMap;

	public ClickEvent(Object source, Map<String, Object> paramsMap) {
		super(source);
		this.paramsMap = paramsMap;
	}

	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}
}
