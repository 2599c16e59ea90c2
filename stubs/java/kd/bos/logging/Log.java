// Stand-in for the platform's logger: errors go to stderr.
package kd.bos.logging;

public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void error(String message, Object... args) {
		StringBuilder text = new StringBuilder("ERROR ").append(name).append(" - ").append(message);
		for (Object arg : args) {
			text.append(' ').append(arg);
		}
		System.err.println(text);
	}
}
