/*
 * Handles submit of strategy layout bills: StrategyLayDownSubmitValidator checks them, and after
 * the transaction the bills they came from are ended. Each bill's non-zero "sourcebill" is
 * collected. The "end" operation then runs on those ids, on the same entity type as the submitted
 * bills. The option sets "ishasright" and "isStrict" to "true", and forwards "change" when the
 * current option carries it.
 */
package kd.scm.mcm.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.mcm.opplugin.validate.StrategyLayDownSubmitValidator;

/****
 * 策略下达提交后操作
 */
public final class StrategyLayDownSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("isuse");
        e.getFieldKeys().add("sourcebill");
        e.getFieldKeys().add("entryentityorg");
        e.getFieldKeys().add("entryentityorg.exeorg");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        e.addValidator(new StrategyLayDownSubmitValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        String name = null;
        Set<Long> billids = new HashSet<>();
        for(DynamicObject dataEntity : dataEntities){
            // The last bill's type name is used as the target entity for "end".
            name = dataEntity.getDataEntityType().getName();
            // 获取来源单据id
            long sourcebill = dataEntity.getLong("sourcebill");
            // A value of 0 means the bill has no source, so it is skipped.
            if(sourcebill != 0){
                billids.add(sourcebill);
            }
        }
        // 对来源单据执行结束操作
        if(StringUtils.isNotBlank(name) && billids.size() > 0){
            OperateOption option = OperateOption.create();
            // The values are the strings "true", since option variables are set as strings.
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict",String.valueOf(true));
            if(getOption().getVariables().containsKey("change")){
                // The flag is always forwarded as "true", whatever value the incoming option held.
                option.setVariableValue("change","true");
            }
            // The set merges duplicate source ids, so each source bill is ended once, even when
            // several submitted bills share it.
            OperationServiceHelper.executeOperate("end", name, billids.toArray(), option);
        }
    }
}
