// Stand-in for the platform's convert result: target bills saved or cached, and reports per source bill.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConvertOperationResult {
	private boolean success;
	private String message;
	private String targetLayoutFormId;
	private final Set<Object> targetBillIds = new LinkedHashSet<>();
	private final List<String> cachePageIds = new ArrayList<>();
	private final List<SourceBillReport> billReports = new ArrayList<>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Set<Object> getTargetBillIds() {
		return targetBillIds;
	}

	public List<String> getCachePageIds() {
		return cachePageIds;
	}

	public List<SourceBillReport> getBillReports() {
		return billReports;
	}

	public List<SourceBillReport> getReports() {
		return billReports;
	}

	public String loadTargetLayoutFormId() {
		return targetLayoutFormId;
	}

	public void setTargetLayoutFormId(String targetLayoutFormId) {
		this.targetLayoutFormId = targetLayoutFormId;
	}
}
