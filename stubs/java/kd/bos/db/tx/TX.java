// Stand-in for the platform's transaction scopes.
package kd.bos.db.tx;

public class TX {
	/** The in-memory store has no transactions: a plain handle. */
	public static TXHandle requiresNew() {
		return new TXHandle();
	}
}
