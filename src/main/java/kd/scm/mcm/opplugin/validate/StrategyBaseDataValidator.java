/*
 * Checks that each category, material and supplier on a strategy bill's rows belongs to a
 * classification group the bill's org may use. validate first collects every id from all bills and
 * loads the group details, group create orgs and org scopes in batches into the instance maps. A
 * second pass then checks each row against those maps through validateCategory and
 * validateSupplier. The material and supplier classification standards are each loaded once and
 * kept in fields, and they decide which group details are read.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.mcm.common.GroupStandardUtils;
import kd.scm.mcm.common.IMCMConstant;

/**
 * 根据分类/物料/供应商对应存的“组织和分类标准”，判断是否在当前组织是否可用
 */
public class StrategyBaseDataValidator extends AbstractValidator {

    /**
     * The maps below are filled by the load methods and read by the validate methods; nothing
     * clears them, so entries from an earlier validate call on the same instance remain.
     */
    private Map<Long, Long> groupCreateOrgMap = new HashMap<>(1024);
    private Map<Long, Long> supplierGroupCreateOrgMap = new HashMap<>(1024);
    /**
     * Keyed by the bill's org id; a material group passes when its create org is in the set for
     * that org.
     */
    private Map<Long, Set<Long>> dataSuperOrgMap = new HashMap<>(1024);
    private Map<Long, Set<Long>> supplierGroupSuperOrgMap = new HashMap<>(1024);
    private Map<Long, String> groupNameMap = new HashMap<>(1024);
    private Map<Long, Long> materialGroupMap = new HashMap<>(1024);
    private Map<Long, Long> supplierToGroupMap = new HashMap<>(1024);
    /**
     * Cached standard rows; while a lookup returns null they stay null, and the getters then fall
     * back to built-in defaults.
     */
    private DynamicObject materialGroupStandard = null;
    private DynamicObject supplierGroupStandard = null;

    @Override
    public void validate() {

        // The first pass only gathers ids, so that data can be loaded with a few batch queries
        // instead of once per row.
        Set<Long> createOrgs = new HashSet<>(1024);
        Set<Long> groupIds = new HashSet<>(1024);
        Set<Long> materialIds = new HashSet<>(1024);
        Set<Long> supplierIds = new HashSet<>(1024);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Object createOrg = dy.get("org");
            // GroupStandardUtils.getDataByType turns the field value into a Long id; results are
            // null-checked before they are used.
            Long createOrgId = GroupStandardUtils.getDataByType(createOrg);
            DynamicObjectCollection rows = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : rows) {
                Object category = row.get("category");
                Object material = row.get("material");
                // Only row types that declare a supplier property are read for suppliers.
                boolean hasSupplier = row.getDynamicObjectType().getProperties().containsKey("supplier");
                if (hasSupplier) {
                    Object supplier = row.get("supplier");
                    Long supplierId = GroupStandardUtils.getDataByType(supplier);
                    if (supplierId != null) {
                        supplierIds.add(supplierId);
                    }
                }
                Long categoryId = GroupStandardUtils.getDataByType(category);
                Long materialId = GroupStandardUtils.getDataByType(material);
                // The org is added once per row, so a bill with no rows adds no org to the set.
                createOrgs.add(createOrgId);

                String type = null;
                // For mcm_supplyrate the type comes from the header strategytype; other entities
                // read it from each row.
                if (StringUtils.equals("mcm_supplyrate", this.entityKey)) {
                    type = dy.getString("strategytype");
                } else {
                    type = row.getString("type");
                }
                // Type 1 checks the category and type 2 the material; rows with any other type
                // collect nothing.
                if ("1".equals(type) && categoryId != null) {
                    groupIds.add(categoryId);// 先记录所有可能用到的分类
                } else if ("2".equals(type) && materialId != null) {
                    materialIds.add(materialId); // 记录所有要用到物料
                }
            }
        }
        // 根据行上填的物料、分类批量加载分类及组织信息
        loadMaterialAndGroupInfo(materialIds, groupIds, createOrgs);
        // Supplier data is only loaded when at least one row in the whole batch named a supplier.
        if (supplierIds.size() > 0) {
            loadSupplierAndGroupInfo(supplierIds, createOrgs);
        }
        // The standard names go into the messages; both getters load and keep the standard if it
        // is not yet loaded.
        String materialGroupStandardName = getMaterialGroupStandardName();
        String supplierGroupStandardName = getSupplierGroupStandardName();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObjectCollection rows = dy.getDynamicObjectCollection("entryentity");
            Object createOrg = dy.get("org");
            Long createOrgId = GroupStandardUtils.getDataByType(createOrg);
            for (DynamicObject row : rows) {
                validateCategory(dataEntity, dy, row, createOrgId, materialGroupStandardName);

                // Supplier checks run on every row, including rows without a supplier, once any
                // row in the batch had one.
                if (supplierIds.size() > 0) {
                    validateSupplier(dataEntity, dy, row, createOrgId, supplierGroupStandardName);
                }
            }
        }

    }

    /**
     * Checks that the row's supplier sits in a supplier group whose create org is in the scope of
     * the bill's org.
     */
    private void validateSupplier(ExtendedDataEntity dataEntity, DynamicObject dy, DynamicObject row, Long createOrgId,
            String supplierGroupStandardName) {
        Object supplier = row.get("supplier");
        Long supplierId = GroupStandardUtils.getDataByType(supplier);
        // For mcm_supplyrate the supplier is optional, so an empty one is skipped; other entities
        // report it as missing.
        if (supplier == null && StringUtils.equals("mcm_supplyrate", this.entityKey)) {
            return;
        }
        if (supplier == null) {
            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行%2$s，请选择供应商。", "SupplyLayoutSubmitValidator_7", "scm-mcm"), row.get("seq"), getEntryName()));
            return;
        }
        // A supplier with no detail row under the standard gives a null group here, and so a null
        // create org below.
        Long groupId = supplierToGroupMap.get(supplierId);
        Long storeOrgId = supplierGroupCreateOrgMap.get(groupId);

        Set<Long> supOrgIds = supplierGroupSuperOrgMap.get(createOrgId);
        // Example: the supplier's group was created by org 7 and the bill's org 3 has the scope
        // {1, 7}, so the row passes; if the scope is {1}, or org 3 has no scope, the row is
        // reported.
        if (supOrgIds == null || !supOrgIds.contains(storeOrgId)) {
            String message = String.format(ResManager.loadKDString("供应商“%1$s”在“%2$s”组织的%3$s下不存在。", "StrategyBaseDataValidator_0", "scm-mcm"),
                    row.get("supplier.name"), dy.getString("org.name"), supplierGroupStandardName);
            this.addErrorMessage(dataEntity, message);
        }

    }

    /**
     * Resolves the group to check from the row type (the category itself, or the material's group)
     * and then runs two checks: that the group exists under the standard, and that the bill's org
     * may use it.
     */
    private void validateCategory(ExtendedDataEntity dataEntity, DynamicObject dy, DynamicObject row, Long createOrgId,
            String materialGroupStandardName) {
        Object category = row.get("category");
        Object material = row.get("material");
        Long materialId = GroupStandardUtils.getDataByType(material);
        Long groupId = GroupStandardUtils.getDataByType(category);
        String type = null;
        // The type is chosen the same way as in validate, so only groups that were loaded there
        // are looked up.
        if (StringUtils.equals("mcm_supplyrate", this.entityKey)) {
            type = dy.getString("strategytype");
        } else {
            type = row.getString("type");
        }

        String message = "";
        String message1 = "";
        // 1是分类 2是物料
        if ("1".equals(type)) {
            // A missing category or material is reported and the row stops there, so at most one
            // message comes from each row.
            if (category == null) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行%2$s，请选择品类。", "SupplyLayoutSubmitValidator_2", "scm-mcm"), row.get("seq"), getEntryName()));
                return;
            }
            message = String.format(ResManager.loadKDString("品类“%1$s”在“%2$s”组织的%3$s下不存在。", "StrategyBaseDataValidator_2", "scm-mcm"),
                    row.getString("category.name"), dy.getString("org.name"), materialGroupStandardName);
            message1 = String.format(ResManager.loadKDString("当前分类“%1$s”在当前组织不允许使用。", "StrategyBaseDataValidator_3", "scm-mcm"), groupNameMap.get(groupId));
        } else if ("2".equals(type)) {
            if (material == null) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行%2$s，请选择物料。", "SupplyLayoutSubmitValidator_1", "scm-mcm"), row.get("seq"), getEntryName()));
                return;
            }
            // The material's group comes from the detail rows loaded under the current standard; a
            // material with none gives null here.
            groupId = materialGroupMap.get(materialId);
            message = String.format(ResManager.loadKDString("物料“%1$s”在“%2$s”组织的%3$s下不存在。", "StrategyBaseDataValidator_5", "scm-mcm"),
                    row.getString("material.name"), dy.getString("org.name"), materialGroupStandardName);
            message1 = String.format(ResManager.loadKDString("当前物料“%1$s”在当前组织不允许使用。", "StrategyBaseDataValidator_6", "scm-mcm"), groupNameMap.get(groupId));
        } else {
            // Rows of another type or none name no group to check, as in the first pass.
            return;
        }
        // 首先判断存不存在 不存在则直接报错
        Long storeOrgId = groupCreateOrgMap.get(groupId);
        // A group with no create org did not load under the standard, which gives the "does not
        // exist" message.
        if (storeOrgId == null) {
            this.addErrorMessage(dataEntity, message);
            return;
        }
        // 根据分类的创建组织判断当前组织是否允许使用
        Set<Long> supOrgIds = dataSuperOrgMap.get(createOrgId);
        // Example: material 501 maps to group 20, created by org 7; the bill's org 3 with the
        // scope {1, 7} passes, while the scope {1} gives the "not allowed" message.
        if (supOrgIds == null || !supOrgIds.contains(storeOrgId)) {
            this.addErrorMessage(dataEntity, message1);
        }
    }

    /**
     * Fills supplierToGroupMap, supplierGroupCreateOrgMap and supplierGroupSuperOrgMap, in the
     * same way as the material load.
     */
    private void loadSupplierAndGroupInfo(Set<Long> supplierIds, Set<Long> createOrgs) {
        Set<Long> groupIds = new HashSet<>(1024);
        if (supplierIds.size() > 0) {
            // 供应商对应的分类信息明细
            QFilter mQfilter = new QFilter("supplier", "in", supplierIds);
            // Only detail rows under the current supplier standard count, so a supplier classified
            // only in other standards gets no group.
            mQfilter.and("standard", "=", getSupplierGroupStandardId());
            Map<Object, DynamicObject> supplierGroupDetails = BusinessDataServiceHelper.loadFromCache(
                "bd_suppliergroupdetail", "standard,group,createorg,supplier", new QFilter[] {mQfilter});
            for (DynamicObject value : supplierGroupDetails.values()) {
                Long supplier = GroupStandardUtils.getDataByType(value.get("supplier"));
                Long group = GroupStandardUtils.getDataByType(value.get("group"));
                // When a supplier has several detail rows under the standard, the one read last is
                // kept.
                supplierToGroupMap.put(supplier, group);
                groupIds.add(group);// 把所有相关分类都取出来，用于后面批量查出所有分类的创建组织
            }
            // All groups found are read in one query for their create orgs, again limited to the
            // same standard.
            QFilter qFilter = new QFilter("id", "in", groupIds);
            qFilter.and("standard", "=", getSupplierGroupStandardId());
            // 分类定义 根据所有分类id 批量查出所有分类的创建组织
            Map<Object, DynamicObject> storeGroups =
                BusinessDataServiceHelper.loadFromCache("bd_suppliergroup", "createorg,name,enable,standard", new QFilter[] {qFilter});
            for (DynamicObject value : storeGroups.values()) {
                Object createOrg = value.get("createorg");
                Object id = value.get("id");
                Long orgId = GroupStandardUtils.getDataByType(createOrg);
                Long groupId = GroupStandardUtils.getDataByType(id);
                supplierGroupCreateOrgMap.put(groupId, orgId);
            }
            // 批量取出各创建组织对应的组织范围
            supplierGroupSuperOrgMap.putAll(GroupStandardUtils.getGroupOrgMap("bd_suppliergroup", createOrgs));
        }
    }

    /**
     * Fills materialGroupMap, groupCreateOrgMap, groupNameMap and dataSuperOrgMap; the category
     * ids already in groupIds are extended with the groups of the materials.
     */
    private void loadMaterialAndGroupInfo(Set<Long> materialIds, Set<Long> groupIds, Set<Long> createOrgs) {
        // The material detail query only runs when some row is of type 2.
        if (materialIds.size() > 0) {
            // 物料对应的分类信息明细
            QFilter mQfilter = new QFilter("material", "in", materialIds);
            mQfilter.and("standard", "=", getMaterialGroupStandardId());
            Map<Object, DynamicObject> materialGroupDetails = BusinessDataServiceHelper.loadFromCache(
                    "bd_materialgroupdetail", "standard,group,createorg,material", new QFilter[] {mQfilter});
            for (DynamicObject value : materialGroupDetails.values()) {
                Long material = GroupStandardUtils.getDataByType(value.get("material"));
                Long group = GroupStandardUtils.getDataByType(value.get("group"));
                materialGroupMap.put(material, group);
                groupIds.add(group);// 把所有相关分类都取出来，用于后面批量查出所有分类的创建组织
            }
        }
        // The group query runs even when no material was collected, because the category ids from
        // type 1 rows also need their create orgs.
        QFilter qFilter = new QFilter("id", "in", groupIds);
        qFilter.and("standard", "=", getMaterialGroupStandardId());
        // 分类定义 根据所有分类id 批量查出所有分类的创建组织
        Map<Object, DynamicObject> storeGroups =
                BusinessDataServiceHelper.loadFromCache("bd_materialgroup", "createorg,name,enable,standard", new QFilter[] {qFilter});
        for (DynamicObject value : storeGroups.values()) {
            Object createOrg = value.get("createorg");
            Object id = value.get("id");
            Long orgId = GroupStandardUtils.getDataByType(createOrg);
            Long groupId = GroupStandardUtils.getDataByType(id);
            groupCreateOrgMap.put(groupId, orgId);
            // A group with no name is stored as an empty string, so the "not allowed" message
            // still formats.
            groupNameMap.put(groupId, value.getLocaleString("name") == null ? "" : value.getLocaleString("name").getLocaleValue());
        }
        // 批量取出各创建组织对应的组织范围
        dataSuperOrgMap.putAll(GroupStandardUtils.getGroupOrgMap("bd_materialgroup", createOrgs));
    }

    /**
     * Loads the standard on first use; if the lookup finds nothing, the constant
     * MATERIAL_STANDARD_ID is used.
     */
    private Long getMaterialGroupStandardId() {
        if (materialGroupStandard == null) {
            materialGroupStandard = loadMaterialGroupStandard();
        }
        return materialGroupStandard == null ? BillAssistConstant.MATERIAL_STANDARD_ID : materialGroupStandard.getLong("id");
    }

    /**
     * If the standard cannot be loaded, a localized default standard name is returned.
     */
    private String getMaterialGroupStandardName() {
        if (materialGroupStandard == null) {
            materialGroupStandard = loadMaterialGroupStandard();
        }
        return materialGroupStandard == null ? ResManager.loadKDString("基本分类标准", "StrategyBaseDataValidator_7", "scm-mcm") : materialGroupStandard.getString("name");
    }

    /**
     * The standard id comes from GroupStandardUtils for the MCM app, and a single row holding its
     * id and name is queried.
     */
    private DynamicObject loadMaterialGroupStandard() {
        Long materialGroupType = GroupStandardUtils.getMaterialGroupType(IMCMConstant.MCM_APP);
        return QueryServiceHelper.queryOne("bd_materialgroupstandard", "id,name",
                new QFilter[] {new QFilter("id", "=", materialGroupType)});
    }

    /**
     * Works the same way as the material version, with GROUP_STANDARD_ID as the fallback id.
     */
    private Long getSupplierGroupStandardId() {
        if (supplierGroupStandard == null) {
            supplierGroupStandard = loadSupplierGroupStandard();
        }
        return supplierGroupStandard == null ? BillAssistConstant.GROUP_STANDARD_ID : supplierGroupStandard.getLong("id");
    }

    private String getSupplierGroupStandardName() {
        if (supplierGroupStandard == null) {
            supplierGroupStandard = loadSupplierGroupStandard();
        }
        return supplierGroupStandard == null ? ResManager.loadKDString("基本分类标准", "StrategyBaseDataValidator_7", "scm-mcm") : supplierGroupStandard.getString("name");
    }

    /**
     * The supplier standard id comes from GroupStandardUtils without an app argument.
     */
    private DynamicObject loadSupplierGroupStandard() {
        Long supplierGroupType = GroupStandardUtils.getSupplierGroupType();
        return QueryServiceHelper.queryOne("bd_suppliergroupstandard", "id,name",
                new QFilter[] {new QFilter("id", "=", supplierGroupType)});
    }

    /**
     * @return 分录名称
     */
    private String getEntryName() {
        // The label differs for mcm_differentiation_plan, so messages name the entry that the user
        // sees.
        return "mcm_differentiation_plan".equals(this.entityKey) ? ResManager.loadKDString("策略执行详情", "SupplyLayoutSubmitValidator_3", "scm-mcm") : ResManager.loadKDString("策略信息", "SupplyLayoutSubmitValidator_4", "scm-mcm");
    }

}
