// Stand-in for the platform's validate result: the errors one validator reported.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {
	private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

	public void addErrorInfo(OperateErrorInfo errorInfo) {
		allErrorInfo.add(errorInfo);
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}
}
