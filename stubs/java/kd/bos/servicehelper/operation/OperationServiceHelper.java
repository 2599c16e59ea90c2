// Stand-in for the platform's operation service: runs an entity's operation on bills.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
	// later: engine
	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
		return new OperationResult();
	}

	// later: engine
	public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
		return new OperationResult();
	}
}
