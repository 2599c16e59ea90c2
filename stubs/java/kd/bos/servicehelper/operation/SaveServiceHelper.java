// Stand-in for the platform's direct save service: stores the objects in the host's store, no operation run.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

	public static Object[] save(DynamicObject[] dataEntities) {
		for (DynamicObject object : dataEntities) {
			Store.save(object);
		}
		return dataEntities;
	}
}
