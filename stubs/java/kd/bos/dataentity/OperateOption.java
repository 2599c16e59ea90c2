// Stand-in for the platform's operation option: string variables passed along with an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public abstract class OperateOption {
	private final Map<String, String> variables = new HashMap<>();

	public static OperateOption create() {
		return new OperateOptionPrivate();
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}

	public Map<String, String> getVariables() {
		return variables;
	}
}
