// Stand-in for the platform's transaction handle: closing it ends the transaction scope.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
	@Override
	public void close() {
	}
}
