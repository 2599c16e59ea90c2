// Stand-in for the platform's base-data control service.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceHelper {
	// later: engine
	public static DynamicObject getCtrlview(String entityType) {
		return null;
	}

	// later: engine
	public static String getUseOrgFunc(String entityType) {
		return null;
	}

	// later: engine
	public static IBaseDataCtrlPlugin getBaseDataCtrlPlugin(String entityType) {
		return null;
	}
}
