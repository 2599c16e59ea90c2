// Stand-in for the platform's operation result interface.
package kd.bos.entity.operate.result;

public interface IOperationResult {
	boolean isSuccess();
}
