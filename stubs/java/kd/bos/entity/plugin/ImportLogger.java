// Stand-in for the platform's import logger: messages per import row, and which rows failed.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {
	private final Map<Integer, String> failures = new LinkedHashMap<>();
	private int lastIndex;
	private String lastMessage;

	public ImportLogger log(int startIndex, String message) {
		this.lastIndex = startIndex;
		this.lastMessage = message;
		return this;
	}

	public ImportLogger fail() {
		failures.merge(lastIndex, lastMessage, String::concat);
		return this;
	}

	public Map<Integer, String> getFailures() {
		return failures;
	}
}
