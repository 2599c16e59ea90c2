// Stand-in for the platform's validator base: checks the bills of an operation and records errors per bill.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
	protected String entityKey;
	private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
	private ValidateResultCollection validateResult = new ValidateResultCollection();
	private final ValidateResult ownResult = new ValidateResult();

	public abstract void validate();

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(ValidateResultCollection validateResult) {
		this.validateResult = validateResult;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		Object pk = dataEntity == null || dataEntity.getDataEntity() == null ? null : dataEntity.getDataEntity().getPkValue();
		ownResult.addErrorInfo(new OperateErrorInfo(message, ErrorLevel.Error, pk));
		validateResult.addValidateError(ownResult);
	}
}
