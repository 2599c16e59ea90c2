/*
 * Checks supply rate bills before submit. Each entry row must carry a category when the bill's
 * header strategy type is 1 and a material otherwise. Rows that repeat the category, material and
 * supplier of an earlier row in the same bill are reported by seq. Messages reuse the layout
 * validator's resource keys and always name the strategy info tab.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 供应比例提交校验器
 */
public class SupplyRateSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            // Reset for each bill, so only repeats within one bill are reported.
            Set<String> dumpKeys = new HashSet<>();
            DynamicObject row = dataEntity.getDataEntity();
            DynamicObjectCollection entryentity = row.getDynamicObjectCollection("entryentity");
            // The category-or-material choice comes from the bill header rather than from each
            // row, so every row in a bill is checked for the same field.
            String strategytype = row.getString("strategytype");
            for(DynamicObject dynamicObject : entryentity) {
                if(StringUtils.equals(strategytype,"1")){// 品类
                    DynamicObject category = dynamicObject.getDynamicObject("category");
                    if(category == null) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("第%1$s行%2$s，请选择品类。", "SupplyLayoutSubmitValidator_2",
                                        "scm-mcm", new Object[0]), dynamicObject.get("seq"), getEntryName()));
                    }
                }else{ // 物料
                    DynamicObject material = dynamicObject.getDynamicObject("material");
                    if(material == null){
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("第%1$s行%2$s，请选择物料。", "SupplyLayoutSubmitValidator_1",
                                        "scm-mcm", new Object[0]), dynamicObject.get("seq"), getEntryName()));
                    }
                }
                String dumpKey = makeRowKey(dynamicObject);
                // The first row with a key is kept, and each later row with that key gets its own
                // message. For example, three equal rows at seq 1, 2 and 3 give messages for seq 2
                // and 3.
                if(dumpKeys.contains(dumpKey)){
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("第%1$s行%2$s内容相同，请处理。", "SupplyLayoutSubmitValidator_0",
                                    "scm-mcm", new Object[0]), dynamicObject.get("seq"), getEntryName()));
                }else{
                    dumpKeys.add(dumpKey);
                }
            }

        }
    }

    /**
     * 生成行唯一标识符
     */
    private String makeRowKey(DynamicObject dynamicObject) {
        // The key leaves out the header strategy type, so two rows clash only when all three ids
        // match.
        StringBuilder builder = new StringBuilder();
        // 品类id-物料id-供应商id
        builder.append(dynamicObject.getString("category_id"));
        builder.append("-");
        builder.append(dynamicObject.getString("material_id"));
        builder.append("-");
        builder.append(dynamicObject.getString("supplier_id"));
        return builder.toString();
    }

    /**
     * 获取分录名称
     */
    private String getEntryName(){
        return ResManager.loadKDString("策略信息", "SupplyLayoutSubmitValidator_4",
                "scm-mcm", new Object[0]);
    }
}
