// Stand-in for the platform's query hints (join kinds).
package kd.bos.orm;

public final class ORMHint {

	private ORMHint() {
	}

	public enum JoinHint {
		INNER, LEFT
	}
}
