// Stand-in for the platform's error code: a code and its message text.
package kd.bos.exception;

public class ErrorCode {
	private final String code;
	private final String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
