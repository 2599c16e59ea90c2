/*
 * Extends the plan change conversion with added and deleted rows for the diff plan change bill.
 * The form side sends new plan entries serialized under "addentrys" and a comma-separated id list
 * under "deletePlanEntryids". The base afterConvert calls setDeleteRow before setAddnewRow on the
 * same target bills. Deleted rows are only flagged with change type 3. Added rows are appended to
 * entryentity1 with change type 2.
 */
package kd.scm.mcm.formplugin.botp;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.util.StringUtils;
import kd.scm.common.util.CommonUtil;

public class DiffPlanChangeConvert extends PlanChangeConvert {


    /**
     * Only the first target bill receives the new rows. A blank mcm_diff_plan_change bill is built
     * just to get its entry type, which drives deserialization and supplies the set of plan field
     * names.
     */
    @Override
    protected void setAddnewRow(Map<String, String> paramMap, ExtendedDataEntity[] entitys) {
        String addentrystr = paramMap.get("addentrys");
        if (StringUtils.isEmpty(addentrystr)) {
            return;
        }
        DynamicObject billdata = entitys[0].getDataEntity();
        DynamicObjectCollection entrys = billdata.getDynamicObjectCollection("entryentity1");


        DynamicObject plandata = BusinessDataServiceHelper.newDynamicObject("mcm_diff_plan_change");
        DynamicObject plandataentry = plandata.getDynamicObjectCollection("entryentity").addNew();
        DataEntityPropertyCollection planproperties = plandataentry.getDynamicObjectType().getProperties();

        // When the push selected no edited or deleted entries, rows brought over by the conversion
        // are dropped from both collections, so only the added rows remain.
        if (paramMap.get("onlyaddnew") != null && "true".equals(paramMap.get("onlyaddnew"))) {
            billdata.getDynamicObjectCollection("entryentity1").clear();
            billdata.getDynamicObjectCollection("entryentity").clear();
        }

        Set<String> propertiesSet = new HashSet<>(planproperties.size());
        for (IDataEntityProperty property : planproperties) {
            propertiesSet.add(property.getName());
        }

        Object[] planentrys = DynamicObjectSerializeUtil.deserialize(addentrystr, plandataentry.getDynamicObjectType());
        for (Object planentryobj : planentrys) {
            DynamicObject planentry = (DynamicObject) planentryobj;
            DynamicObject entry = entrys.addNew();

            DataEntityPropertyCollection properties = entry.getDynamicObjectType().getProperties();
            for (IDataEntityProperty property : properties) {
                String propertyname = property.getName();
                // Target fields carry one trailing suffix character, so target "starttime1" is
                // read from plan field "starttime". id and seq are skipped so the new row keeps
                // its own key and position. Target fields without a matching plan field keep their
                // defaults.
                if (!"id".equals(propertyname) && !"seq".equals(propertyname) && propertiesSet.contains(propertyname.substring(0, propertyname.length() - 1))) {
                    entry.set(propertyname, planentry.get(propertyname.substring(0, propertyname.length() - 1)));
                }
            }
            //单据变更类型 1-编辑 2-新增 3-删除
            entry.set("changetype", "2");
        }
    }

    /**
     * Flags each entryentity1 row of every target bill whose planentryid1 string is in the
     * comma-separated list. The rows are kept, not removed.
     */
    @Override
    protected void setDeleteRow(Map<String, String> paramMap, ExtendedDataEntity[] entitys) {
        String deletestr = paramMap.get("deletePlanEntryids");
        if (StringUtils.isEmpty(deletestr)) {
            return;
        }
        List deleteids = CommonUtil.str2List(deletestr, ",");

        for (ExtendedDataEntity entity : entitys) {

            DynamicObject bill = entity.getDataEntity();
            DynamicObjectCollection billentrys = bill.getDynamicObjectCollection("entryentity1");
            for (DynamicObject billentry : billentrys) {
                String planentryid1 = billentry.getString("planentryid1");
                if (deleteids.contains(planentryid1)) {
                    //单据变更类型 1-编辑 2-新增 3-删除
                    billentry.set("changetype", "3");
                }
            }
        }
    }


}
