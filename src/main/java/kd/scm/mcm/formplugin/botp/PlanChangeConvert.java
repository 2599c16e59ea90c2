/*
 * Applies field edits made on a plan page to the change bill generated from it. The form passes
 * every value as a string in the operation variables. afterConvert runs setUpdateRow, setDeleteRow
 * and setAddnewRow in that order, and the last two are empty hooks for subclasses. Values are
 * looked up as "head_<field>" for the header and "<entry id>_<field>" for entries, and written to
 * target entry fields with a "1" suffix.
 */
package kd.scm.mcm.formplugin.botp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOptionPrivate;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.util.StringUtils;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;

public class PlanChangeConvert extends AbstractConvertPlugIn {

    /**
     * 源单变更数据合并至目标单后调用，用于二次开发对合并后的数据做特殊处理
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only target bills of the main target entity type are processed.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(getTgtMainType().toString());

        OperateOptionPrivate option = (OperateOptionPrivate) this.getOption();
        Map<String, String> paramMap = option.getVariables();

        // With no variables there is nothing to apply, and the converted bill stays as mapped.
        // Running the add-new step last means the rows it appends are never visited by the update
        // and delete loops.
        if (paramMap.size() == 0) {
            return;
        }

        //修改的执行数据
        setUpdateRow(paramMap, entitys);
        //删除的执行数据
        setDeleteRow(paramMap, entitys);
        //新增的执行数据
        setAddnewRow(paramMap, entitys);
    }


    /**
     * Header fields are applied to each target bill. Entry fields are applied only to rows whose
     * planentryid1 is in editids, and those rows are marked change type 1. For id "1001" and field
     * "person", the value under key "1001_person" goes to "person1".
     */
    protected void setUpdateRow(Map<String, String> paramMap, ExtendedDataEntity[] entitys) {

        String editidstr = paramMap.get("editids");
        if (StringUtils.isEmpty(editidstr)) {
            return;
        }
        List editids = CommonUtil.str2List(editidstr, ",");
        String changefiledstr = paramMap.get("changefiled");
        String entrychangefiledstr = paramMap.get("entrychangefiled");
        String[] changefileds = null;
        String[] entrychangefileds = null;
        if (!StringUtils.isEmpty(changefiledstr)) {
            changefileds = CommonUtil.str2Strings(changefiledstr, ",");

        }
        if (!StringUtils.isEmpty(entrychangefiledstr)) {
            entrychangefileds = CommonUtil.str2Strings(entrychangefiledstr, ",");

        }

        for (ExtendedDataEntity entity : entitys) {

            DynamicObject bill = entity.getDataEntity();
            DynamicObjectCollection billentrys = bill.getDynamicObjectCollection("entryentity1");
            setPropValue(paramMap, changefileds, bill, "head", "");

            for (DynamicObject billentry : billentrys) {
                String planentryid1 = billentry.getString("planentryid1");
                if (editids.contains(planentryid1)) {
                    setPropValue(paramMap, entrychangefileds, billentry, planentryid1, "1");
                    //单据变更类型 1-编辑 2-新增 3-删除
                    billentry.set("changetype", "1");
                }
            }
        }
    }

    protected void setAddnewRow(Map<String, String> paramMap, ExtendedDataEntity[] entitys) {
    }

    protected void setDeleteRow(Map<String, String> paramMap, ExtendedDataEntity[] entitys) {
    }

    /**
     * Writes each listed field from key + "_" + field into the property named field + endkey, and
     * a null or empty list does nothing. Entry and base data properties take the value through
     * their "_id" property because the pushed value is a primary key string. Dates are parsed with
     * the same pattern the form uses to format them.
     */
    private void setPropValue(Map<String, String> paramMap, String[] changefileds, DynamicObject entry, String key, String endkey) {
        if (changefileds == null || changefileds.length == 0) {
            return;
        }
        for (String filed : changefileds) {

            Object value = paramMap.get(key + "_" + filed);
            Object property = entry.getDynamicObjectType().getProperties().get(filed + endkey);
            //值中存的是id
            if (property instanceof EntryProp || property instanceof BasedataProp) {
                entry.set(filed + endkey + "_id", value);
            } else if (property instanceof DateProp) {
                entry.set(filed + endkey, DateUtil.string2date((String) value, "yyyy-MM-dd HH:mm:ss"));
            } else {
                entry.set(filed + endkey, value);
            }

        }
    }
}
