// Stand-in for the platform's exception: an error code whose message is filled with {0}.. from the args.
package kd.bos.exception;

public class KDException extends RuntimeException {
	private final ErrorCode errorCode;
	private final Object[] args;

	public KDException(ErrorCode errorCode, Object... args) {
		super(format(errorCode == null ? null : errorCode.getMessage(), args));
		this.errorCode = errorCode;
		this.args = args;
	}

	private static String format(String message, Object[] args) {
		if (message == null || args == null) {
			return message;
		}
		String result = message;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
