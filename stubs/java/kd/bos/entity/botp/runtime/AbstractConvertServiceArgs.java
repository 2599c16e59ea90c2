// Stand-in for the platform's convert service arguments: source and target entity and custom params.
package kd.bos.entity.botp.runtime;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractConvertServiceArgs {
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private String appId;
	private boolean buildConvReport;
	private boolean hasRight;
	private Map<String, String> customParams = new HashMap<>();

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getAppId() {
		return appId;
	}

	public void setBuildConvReport(boolean buildConvReport) {
		this.buildConvReport = buildConvReport;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, String> customParams) {
		this.customParams = customParams;
	}
}
