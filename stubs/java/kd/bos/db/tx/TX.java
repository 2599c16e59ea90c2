// Stand-in for the platform's transaction scopes.
package kd.bos.db.tx;

public class TX {
	// later: engine
	public static TXHandle requiresNew() {
		return new TXHandle();
	}
}
