// Stand-in for the platform's operation service: runs an entity's operation on bills through the host's operation engine.
package kd.bos.servicehelper.operation;

import host.Meta;
import host.Ops;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
		return Ops.run(operationKey, entityNumber, dataEntities, option);
	}

	public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
		return Ops.run(operationKey, entityNumber, BusinessDataServiceHelper.load(pkIds, Meta.type(entityNumber)), option);
	}
}
