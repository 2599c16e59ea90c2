// Stand-in for the supply-chain common module's group-standard helper: tells an F7 list which group standard to show.
package kd.scm.common.sdk.sdkutil;

import kd.bos.extplugin.PluginFilter;
import kd.bos.extplugin.PluginProxy;
import kd.bos.list.ListShowParameter;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.sdk.MaterialGroupStandardDefService;
import kd.scm.common.sdk.SupplierGroupStandardDefService;
import kd.sdk.scm.common.extpoint.IMaterialGroupStandardService;
import kd.sdk.scm.common.extpoint.ISupplierGroupStandardService;

public class GroupStandardUtil {
	public static void getMaterialGroupStandard(ListShowParameter showParameter, String appId) {
		Long[] ids = new Long[1];
		PluginProxy.create(new MaterialGroupStandardDefService(), IMaterialGroupStandardService.class,
				"SCM_SETMATERIALGROUPSTANDARD_EXT", (PluginFilter) null).callReplaceIfPresent(p -> ids[0] = p.getMaterialGroupStandard(appId));
		showParameter.setCustomParam("groupStandard", ids[0] == null ? BillAssistConstant.MATERIAL_STANDARD_ID : ids[0]);
	}

	public static void getSupplierGroupStandard(ListShowParameter showParameter) {
		Long[] ids = new Long[1];
		PluginProxy.create(new SupplierGroupStandardDefService(), ISupplierGroupStandardService.class,
				"SCM_SETSUPPLIERGROUPSTANDARD_EXT", (PluginFilter) null).callReplaceIfPresent(p -> ids[0] = p.getSupplierGroupStandard());
		showParameter.setCustomParam("groupStandard", ids[0] == null ? BillAssistConstant.GROUP_STANDARD_ID : ids[0]);
	}
}
