/*
 * Works out organization sets for base-data lookups and group standards. getGroupOrgId and
 * getGroupOrgMap expand the given orgs into every org whose number appears in their structure long
 * numbers under the entity's control view. getCreateOrgs picks the creating orgs for a list; when
 * nothing is passed in, it falls back through getMasterDataOrg and getDefaultUseOrg to a
 * control-unit org the current user has permission on. getMaterialGroupType and
 * getSupplierGroupType let an extension plugin replace the default group standard id, and
 * getMaterialToGroupInStd uses the material one to map materials to groups. All methods are static
 * and share no state.
 */
package kd.scm.mcm.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginFilter;
import kd.bos.extplugin.PluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.sdk.MaterialGroupStandardDefService;
import kd.scm.common.sdk.SupplierGroupStandardDefService;
import kd.sdk.scm.common.extpoint.IMaterialGroupStandardService;
import kd.sdk.scm.common.extpoint.ISupplierGroupStandardService;

public class GroupStandardUtils {

    /**
     * Without a control view for the entity, numberSets stays empty and an empty set is returned.
     */
    public static Set<Long> getGroupOrgId(String entity, Set<Long> useOrgs) {
        // 获取基础资料控制策略
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entity);
        Set<String> numberSets = new HashSet<>();

        ORM ormOv = ORM.create();

        if (ctrlview != null) {
            DataSet ds = ormOv.queryDataSet(GroupStandardUtils.class.getName(), "bos_org_structure", "longnumber,org",
                    new QFilter[] {new QFilter("org", "in", useOrgs), new QFilter("view.id", "=", ctrlview.getLong("id"))});
            try (DataSet d = ds) {
                for (Row row : d) {
                    String longnumber = row.getString("longnumber");
                    // Each "!"-separated segment of a long number is later matched against
                    // bos_org.number, so "A!B!C" contributes A, B and C.
                    String[] numbers = longnumber.split("!");
                    numberSets.addAll(Arrays.asList(numbers.clone()));
                }
            }
        }

        Set<Long> orgIds = new HashSet<>();
        // Skips the second query when nothing was collected, so an "in" filter is never built from
        // an empty set.
        if (numberSets.size() > 0) {
            DataSet ds = ormOv.queryDataSet(GroupStandardUtils.class.getName(), "bos_org", "id",
                    new QFilter[] {new QFilter("number", "in", numberSets)});
            try (DataSet d = ds) {

                for (Row row : d) {
                    orgIds.add(row.getLong("id"));
                }
            }
        }

        return orgIds;
    }

    /**
     * 获取创建组织
     */
    public static Set<Long> getCreateOrgs(ListShowParameter param, String entityNumber, String useOrgId) {
        String createOrg = null;
        Set<Long> createOrgs = null;
        // In lookup mode, the caller's custom params "useOrgs" (list) and "useOrg" decide the
        // result. Otherwise the useOrgId argument is used, and if it is blank, a default org is
        // taken from the orgs the user is permitted to see.
        if (param.isLookUp()) {
            Map<String, Object> customParams = param.getCustomParams();
            // The raw list's elements go into the set unchecked, so they must already be Long ids.
            List col = (List)customParams.get("useOrgs");
            if (col != null && !(col.isEmpty())) {
                createOrgs = new HashSet<>(col);
            }
            createOrg = (String)customParams.get("useOrg");
            if (StringUtils.isBlank(createOrg)) {
                long createOrgId = param.getUseOrgId();
                // A use org id of 0 counts as unset, so createOrg stays null.
                if (createOrgId != 0) {
                    createOrg = createOrgId + "";
                }
            }
        } else {
            if (StringUtils.isNotBlank(useOrgId)) {
                createOrg = useOrgId;
            }
            if (StringUtils.isBlank(createOrg)) {
                String appNumber = param.getAppId();
                createOrg = getDefaultUseOrg(getMasterDataOrg(entityNumber, appNumber));
            }
        }
        // A non-empty "useOrgs" list wins over any single org. Otherwise the result holds just
        // createOrg, or is empty when that is blank. Long.valueOf throws NumberFormatException
        // when createOrg is not numeric.
        if (createOrgs == null || createOrgs.isEmpty()) {
            createOrgs = new HashSet<>();
            if (StringUtils.isBlank(createOrg)) {
                return createOrgs;
            }
            createOrgs.add(Long.valueOf(createOrg));
        }
        return createOrgs;
    }

    /**
     * 获取基础资料单据表使用组织
     */
    public static DynamicObjectCollection getMasterDataOrg(String entityType, String appNumber) {
        long userId = RequestContext.get().getCurrUserId();
        // A null permission result means no orgs can be offered, so an empty collection is
        // returned.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(userId), appNumber, entityType, "47150e89000000ac");
        if (result == null) {
            return new DynamicObjectCollection();
        }
        String useOrgFunc = BaseDataServiceHelper.getUseOrgFunc(entityType);
        QFilter[] filters = null;
        QFilter idsFilter = new QFilter("org", "in", result.getHasPermOrgs());
        List<QFilter> filterList = new ArrayList();
        // When the entity has a use-org function, the result is limited to orgs whose matching
        // business property is true.
        if (!(StringUtils.isEmpty(useOrgFunc))) {
            String orgFuncPro = OrgServiceHelper.getOrgBizPro(useOrgFunc);
            if (StringUtils.isNotEmpty(orgFuncPro)) {
                QFilter orgFuncFilter = new QFilter(orgFuncPro, "=", Boolean.TRUE);
                filterList.add(orgFuncFilter);
            }
        }
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entityType);
        List<Long> viewOrgIds = new ArrayList<>();
        String view = "";
        // With no control view configured, view id 16 is used.
        if (null == ctrlview) {
            // 默认控制视图
            view = "16";
        } else {
            view = ctrlview.getString("id");
        }

        QFilter f2 = new QFilter("view.id", "=", Long.valueOf(view));
        QFilter f3 = new QFilter("isctrlunit", "=", Boolean.TRUE);
        QFilter[] qfilters = null;
        // Users with permission on all orgs skip the permission filter; the rest only see
        // structure rows for orgs they hold permission on.
        if (result.hasAllOrgPerm()) {
            qfilters = new QFilter[] {f2, f3};
        } else {
            qfilters = new QFilter[] {f2, f3, idsFilter};
        }
        DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
        if (null == viewOrgs) {
            return new DynamicObjectCollection();
        }
        for (DynamicObject viewOrg : viewOrgs) {
            if (viewOrg.getDynamicObject("org") != null) {
                viewOrgIds.add((Long)viewOrg.getDynamicObject("org").getPkValue());
            }
        }
        // The permission filter is replaced, not added: the final bos_org query is limited to the
        // ids of the control-unit orgs found in the view.
        idsFilter = new QFilter("id", "in", viewOrgIds);
        filterList.add(idsFilter);
        // An entity-specific control plugin may narrow the orgs further with its own filter.
        IBaseDataCtrlPlugin baseDataCtrlPlugin = BaseDataServiceHelper.getBaseDataCtrlPlugin(entityType);
        if (baseDataCtrlPlugin != null) {
            QFilter extendOrgQFilter = baseDataCtrlPlugin.getExtendOrgQFilter();
            if (extendOrgQFilter != null) {
                filterList.add(extendOrgQFilter);
            }
        }
        filters = filterList.toArray(new QFilter[0]);
        DynamicObjectCollection col = QueryServiceHelper.query("bos_org", "id,name", filters);
        return col;
    }

    /**
     * Prefers the login org when it is in col, otherwise the first row's id, and null when col is
     * null or empty. Example: ids [5, 9] with login org 9 give "9"; with login org 7 they give
     * "5".
     */
    private static String getDefaultUseOrg(DynamicObjectCollection col) {
        String defaultUseOrg = null;
        long loginOrg = RequestContext.get().getOrgId();
        boolean flag = false;
        if (col != null && col.size() > 0) {
            for (DynamicObject row : col) {
                if (loginOrg == row.getLong("id")) {
                    defaultUseOrg = String.valueOf(loginOrg);
                    flag = true;
                    break;
                }
            }
            return flag ? defaultUseOrg : String.valueOf(col.get(0).get("id"));
        } else {
            return defaultUseOrg;
        }
    }

    /**
     * Returns the primary key of a DynamicObject, the value itself for a Long, and 0 for null or
     * any other type.
     */
    public static Long getDataByType(Object object) {
        Long dataId = 0L;
        if (object instanceof DynamicObject) {
            DynamicObject baseData = (DynamicObject)object;
            dataId = (Long)baseData.getPkValue();
        } else if (object instanceof Long) {
            dataId = (Long)object;
        }
        return dataId;
    }

    // 引入扩展点 获取物料标准
    public static Long getMaterialGroupType(String appid) {
        MaterialGroupStandardDefService service = new MaterialGroupStandardDefService();
        // A one-element array holds the result because the lambda can only capture effectively
        // final variables.
        Long[] groupStandarIds = new Long[1];
        PluginProxy<IMaterialGroupStandardService> pluginProxy = PluginProxy.create(service,
            IMaterialGroupStandardService.class, "SCM_SETMATERIALGROUPSTANDARD_EXT", (PluginFilter)null);
        pluginProxy.callReplaceIfPresent(plugin -> {
            groupStandarIds[0] = plugin.getMaterialGroupStandard(appid);
            return null;
        });
        // The default material standard id is used unless the extension callback set a non-null
        // value.
        return groupStandarIds[0] == null ? BillAssistConstant.MATERIAL_STANDARD_ID : groupStandarIds[0];
    }

    // 引入扩展点 获取供应商标准
    public static Long getSupplierGroupType() {
        SupplierGroupStandardDefService service = new SupplierGroupStandardDefService();
        Long[] groupStandarIds = new Long[1];
        PluginProxy<ISupplierGroupStandardService> pluginProxy = PluginProxy.create(service,
            ISupplierGroupStandardService.class, "SCM_SETSUPPLIERGROUPSTANDARD_EXT", (PluginFilter)null);
        pluginProxy.callReplaceIfPresent(plugin -> {
            groupStandarIds[0] = plugin.getSupplierGroupStandard();
            return null;
        });
        // The default group standard id is used unless the extension callback set a non-null
        // value.
        return groupStandarIds[0] == null ? BillAssistConstant.GROUP_STANDARD_ID : groupStandarIds[0];
    }

    public static Map<? extends Long, ? extends Set<Long>> getGroupOrgMap(String entity, Set<Long> createOrgs) {
        // 获取基础资料控制策略
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entity);
        QFilter ctrlviewQf = null;
        if (ctrlview != null) {
            ctrlviewQf = new QFilter("view.id", "=", ctrlview.getLong("id"));
        } else {
            // The "1 = 1" filter always holds, so with no control view, structure rows from every
            // view are read.
            ctrlviewQf = new QFilter("1", "=", 1);
        }

        Set<String> numberSets = new HashSet<>();
        Map<String, Long> numberToCreateOrg = new HashMap<>();
        Map<Long, Set<Long>> resultMap = new HashMap<>();

        ORM ormOv = ORM.create();

        DataSet ds = ormOv.queryDataSet(GroupStandardUtils.class.getName(), "bos_org_structure", "longnumber,org",
            new QFilter[] {new QFilter("org", "in", createOrgs), ctrlviewQf});
        try (DataSet d = ds) {
            for (Row row : d) {
                String longnumber = row.getString("longnumber");
                String[] numbers = longnumber.split("!");
                numberSets.addAll(Arrays.asList(numbers.clone()));
                for (String number : numbers) {
                    // A segment that appears in several rows' long numbers is credited only to the
                    // org of the last row read, because put overwrites.
                    numberToCreateOrg.put(number, row.getLong("org"));
                }
            }
        }

        if (numberSets.size() > 0) {
            DataSet ds1 = ormOv.queryDataSet(GroupStandardUtils.class.getName(), "bos_org", "id,number",
                new QFilter[] {new QFilter("number", "in", numberSets)});
            try (DataSet d = ds1) {
                for (Row row : d) {
                    // Each bos_org id is filed under the create org whose long number contained
                    // that org's number, building create org → set of org ids.
                    Long createOrgId = numberToCreateOrg.get(row.getString("number"));
                    if (createOrgId != null) {
                        Set<Long> orgIdList = resultMap.get(createOrgId);
                        if (orgIdList == null) {
                            orgIdList = new HashSet<>();
                            resultMap.put(createOrgId, orgIdList);
                        }
                        orgIdList.add(row.getLong("id"));
                    }
                }
            }
        }

        return resultMap;
    }

    public static Map<Long, Long> getMaterialToGroupInStd(Set<Long> materialSets, String entity) {
        // A null materialSets gives an empty map without querying.
        Map<Long, Long> materialGroupMap = new HashMap<>(materialSets != null ? materialSets.size() : 0);
        if (materialSets != null) {
            QFilter mQfilter = new QFilter("material", "in", materialSets);
            // The entity argument is passed to getMaterialGroupType as its appid parameter, so the
            // chosen standard can come from an extension plugin.
            mQfilter.and("standard", "=", GroupStandardUtils.getMaterialGroupType(entity));
            Map<Object, DynamicObject> materialGroupDetails =
                BusinessDataServiceHelper.loadFromCache("bd_materialgroupdetail", "standard,group,createorg,material",
                    new QFilter[] {mQfilter});
            // If a material has several group details in the standard, the last one read sets its
            // group.
            for (DynamicObject value : materialGroupDetails.values()) {
                Long material = GroupStandardUtils.getDataByType(value.get("material"));
                Long group = GroupStandardUtils.getDataByType(value.get("group"));
                materialGroupMap.put(material, group);
            }
        }
        return materialGroupMap;
    }

}
