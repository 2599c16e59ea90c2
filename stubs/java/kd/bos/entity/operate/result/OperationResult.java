// Stand-in for the platform's operation result: success flag, the pk ids that passed, and the errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult implements IOperationResult {
	private boolean success;
	private final List<Object> successPkIds = new ArrayList<>();
	private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
	private ValidateResultCollection validateResult = new ValidateResultCollection();

	@Override
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void addErrorInfo(OperateErrorInfo errorInfo) {
		allErrorInfo.add(errorInfo);
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(ValidateResultCollection validateResult) {
		this.validateResult = validateResult;
	}
}
