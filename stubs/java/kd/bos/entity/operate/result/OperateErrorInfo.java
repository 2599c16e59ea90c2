// Stand-in for the platform's operation error info: one message about one bill.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
	private final String message;
	private final ErrorLevel level;
	private final Object pkValue;

	public OperateErrorInfo(String message, ErrorLevel level, Object pkValue) {
		this.message = message;
		this.level = level;
		this.pkValue = pkValue;
	}

	public String getMessage() {
		return message;
	}

	public Object getPkValue() {
		return pkValue;
	}
}
