// Stand-in for the platform's base-data control service.
package kd.bos.servicehelper.basedata;

import java.util.List;

import host.Store;

import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceHelper {
	/** The control view of the base data: the org view schema kept in the store. */
	public static DynamicObject getCtrlview(String entityType) {
		List<DynamicObject> views = Store.rows("bos_org_viewschema");
		return views.isEmpty() ? null : Store.find("bos_org_viewschema", views.get(0).getPkValue());
	}

	/** No base data of the stand-in is bound to an org function. */
	public static String getUseOrgFunc(String entityType) {
		return null;
	}

	/** No base data of the stand-in has a control plug-in. */
	public static IBaseDataCtrlPlugin getBaseDataCtrlPlugin(String entityType) {
		return null;
	}
}
