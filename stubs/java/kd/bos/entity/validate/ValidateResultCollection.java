// Stand-in for the platform's validate result collection: the results of all validators of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
	private final List<ValidateResult> validateErrors = new ArrayList<>();

	public void addValidateError(ValidateResult result) {
		if (!validateErrors.contains(result)) {
			validateErrors.add(result);
		}
	}

	public List<ValidateResult> getValidateErrors() {
		return validateErrors;
	}

	public boolean isSuccess() {
		for (ValidateResult result : validateErrors) {
			if (!result.getAllErrorInfo().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
