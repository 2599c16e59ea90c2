// Stand-in for the platform's API result: success flag and message of a service call such as an import save.
package kd.bos.entity.api;

public class ApiResult {
	private boolean success;
	private String message;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
