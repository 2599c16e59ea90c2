/*
 * Rejects a bill when two of its entry rows have the same category level and policy type. validate
 * walks each bill's entryentity rows in order and builds a key for each row with makeRowKey. It
 * keeps the keys seen so far in a set that starts empty for every bill, so rows are only compared
 * within one bill.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class DiffLayoutSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject row;
        Set<String> dumpKeys;
        DynamicObjectCollection entryentity;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // A fresh set per bill means rows in different bills never clash with each other.
            dumpKeys = new HashSet<>();
            row = dataEntity.getDataEntity();
            entryentity = row.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : entryentity) {
                String dumpKey = makeRowKey(dynamicObject);
                // Only the second and later rows with a key get an error, each showing its own
                // seq; the first row with that key is the one kept.
                if (dumpKeys.contains(dumpKey)) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行策略信息内容相同，请处理。", "SupplyLayoutSubmitValidator_6", "scm-mcm"), dynamicObject.get("seq")));
                } else {
                    dumpKeys.add(dumpKey);
                }
            }
        }
    }

    private String makeRowKey(DynamicObject dynamicObject) {
        // 分类层次+策略类型
        StringBuilder builder = new StringBuilder();
        // Example: category level 100 with policy type 2 gives "100-2"; two rows that both leave
        // these fields empty also build equal keys and are reported.
        builder.append(dynamicObject.getString("categorylevel_id"));
        builder.append("-");
        builder.append(dynamicObject.getString("policytype"));
        return builder.toString();
    }
}
