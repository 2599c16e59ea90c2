// Stand-in for the supply-chain common module's group-standard helper: narrows an F7 list to the data of a group standard.
package kd.scm.common.sdk.sdkutil;

import kd.bos.extplugin.PluginFilter;
import kd.bos.extplugin.PluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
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
		narrow(showParameter, "bd_material", "bd_materialgroupdetail.material", ids[0] == null ? BillAssistConstant.MATERIAL_STANDARD_ID : ids[0]);
	}

	public static void getSupplierGroupStandard(ListShowParameter showParameter) {
		Long[] ids = new Long[1];
		PluginProxy.create(new SupplierGroupStandardDefService(), ISupplierGroupStandardService.class,
				"SCM_SETSUPPLIERGROUPSTANDARD_EXT", (PluginFilter) null).callReplaceIfPresent(p -> ids[0] = p.getSupplierGroupStandard());
		narrow(showParameter, "bd_supplier", "bd_suppliergroupdetail.supplier", ids[0] == null ? BillAssistConstant.GROUP_STANDARD_ID : ids[0]);
	}

	/** Data of the standard: items through the standard's group details, groups by their own standard. */
	private static void narrow(ListShowParameter showParameter, String itemEntity, String detailPath, Long standard) {
		QFilter filter = itemEntity.equals(showParameter.getBillFormId())
				? QFilter.join("id", detailPath, new QFilter(detailPath.substring(0, detailPath.indexOf('.')) + ".standard", "=", standard))
				: new QFilter("standard", "=", standard);
		showParameter.getListFilterParameter().getQFilters().add(filter);
	}
}
