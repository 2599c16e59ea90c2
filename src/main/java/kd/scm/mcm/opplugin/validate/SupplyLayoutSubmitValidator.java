/*
 * Checks strategy layout style bills before submit. On the differentiation plan entity only, it
 * first checks that every strategy info row has a matching execution detail row. It then walks the
 * entry rows, requiring a category when type is 1 and a material otherwise, and flags rows whose
 * key repeats an earlier row. The fields that make up the row key and the entry name shown in
 * messages both depend on the entity key, so one validator serves several entities.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 策略布置提交校验器
 */
public class SupplyLayoutSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities) {
            // Keys are kept per bill, so the same row content in two bills is allowed. Only the
            // second and later copies within one bill are reported, each with its own seq.
            Set<String> dumpKeys = new HashSet<>();
            DynamicObject row = dataEntity.getDataEntity();
            // 验证差异化配比信息
            validateDiffInfo(dataEntity);
            DynamicObjectCollection entryentity = row.getDynamicObjectCollection("entryentity");
            for(DynamicObject dynamicObject : entryentity) {
                String type = dynamicObject.getString("type");
                // Type 1 rows need a category. Every other type value, including an empty one, is
                // treated as material and needs a material.
                if(StringUtils.equals(type,"1")){// 品类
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
                // A row with a missing category or material still gets a key, so it can produce
                // both a missing-field message and a duplicate message.
                String dumpKey = makeRowKey(dynamicObject);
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
     * 校验“策略信息”页签的每一行是否都已添加到“策略执行详情”页签中
     */
    private void validateDiffInfo(ExtendedDataEntity dataEntity) {
        // Only differentiation plans are checked against the strategy info tab; for other entities
        // this method does nothing.
        if("mcm_differentiation_plan".equals(this.entityKey)){
            DynamicObject diffPlan = dataEntity.getDataEntity();
            DynamicObjectCollection strategyinfo = diffPlan.getDynamicObjectCollection("strategyinfo");
            DynamicObjectCollection entryentity = diffPlan.getDynamicObjectCollection("entryentity");
            Set<String> entryStrategys = new HashSet<>(entryentity.size());
            // Keyed by category level id and policy type, with the info row's seq as the value.
            // The linked map keeps row order, so messages come out in tab order. If two info rows
            // share a key, the later seq replaces the earlier one and only one message appears for
            // them.
            Map<String,Integer> strategySeqMap = new LinkedHashMap<>(strategyinfo.size());
            for(DynamicObject info: strategyinfo){
                StringBuilder builder = new StringBuilder();
                // 采购分类层次id-策略类型
                builder.append(info.getString("categorylevel_stgy_id"));
                builder.append("-");
                builder.append(info.getString("policytype_stgy"));
                strategySeqMap.put(builder.toString(),info.getInt("seq"));
            }

            for(DynamicObject info : entryentity){
                StringBuilder builder = new StringBuilder();
                // 采购分类层次id-策略类型
                builder.append(info.getString("categorylevel_id"));
                builder.append("-");
                builder.append(info.getString("policytype"));
                // Detail rows only contribute keys. For example, info key 10-2 with no detail row
                // of level 10 and policy type 2 yields a message naming that info row's seq.
                entryStrategys.add(builder.toString());
            }
            Iterator<Map.Entry<String, Integer>> ite = strategySeqMap.entrySet().iterator();
            while(ite.hasNext()){
                Map.Entry<String, Integer> next = ite.next();
                if(!entryStrategys.contains(next.getKey())){
                    this.addErrorMessage(dataEntity,String.format(
                            ResManager.loadKDString("“策略信息”页签中第%1$s行的内容没有添加到“策略执行详情”页签中，请对应增行添加。", "SupplyLayoutSubmitValidator_5",
                                    "scm-mcm", new Object[0]),next.getValue()));
                }
            }
        }

    }

    /**
     * 生成行唯一标识符
     */
    private String makeRowKey(DynamicObject dynamicObject) {
        StringBuilder builder = new StringBuilder();
        String entityKey = this.getEntityKey();
        // Layout bills put the strategy type at the front of the key, so two rows that differ only
        // by strategy type are not duplicates.
        if("mcm_supplylayout".equals(entityKey)) {
            // 策略类型-种类标识（物料、品类）-品类id-物料id-供应商id
            builder.append(dynamicObject.getString("strategytype"));
            builder.append("-");
        }
        builder.append(dynamicObject.getString("type"));
        builder.append("-");
        builder.append(dynamicObject.getString("category_id"));
        builder.append("-");
        builder.append(dynamicObject.getString("material_id"));
        // Reduce bills leave the supplier out, so rows with the same type, category and material
        // clash even with different suppliers. All other entities include the supplier.
        if(!"mcm_reduce".equals(entityKey)) {
            builder.append("-");
            builder.append(dynamicObject.getString("supplier_id"));
        }
        // Differentiation plans also append category level and policy type, so the same material
        // under a different level or policy type is allowed. A plan row's key reads
        // type-category-material-supplier-level-policytype.
        if("mcm_differentiation_plan".equals(entityKey)) {
            // 采购分类层次id-策略类型
            builder.append("-");
            builder.append(dynamicObject.getString("categorylevel_id"));
            builder.append("-");
            builder.append(dynamicObject.getString("policytype"));
        }

        return builder.toString();
    }

    /**
     * 获取分录名称
     */
    private String getEntryName(){
        // Messages on differentiation plans name the execution detail tab, where the checked entry
        // rows live. Other entities name the strategy info tab.
        return "mcm_differentiation_plan".equals(this.entityKey)?
                ResManager.loadKDString("策略执行详情", "SupplyLayoutSubmitValidator_3",
                        "scm-mcm", new Object[0]):
                ResManager.loadKDString("策略信息", "SupplyLayoutSubmitValidator_4",
                        "scm-mcm", new Object[0]);
    }
}
