/*
 * Ends execution plans in two steps. Inside the transaction, every "entryentity" row of each plan
 * gets "progress" "2". After the transaction, the job entity is derived from the plan entity name
 * through getJobByPlan. StrategyLayDownHelper.saveBillInfo then sets state "2" on the job bills
 * whose "sourcebill" is one of the plans' primary keys.
 */
package kd.scm.mcm.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.mcm.common.StrategyLayDownHelper;

/****
 * 执行计划结束操作
 */
public final class StrategyExecutePlanEndOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("isuse");
        // "progress" must be loaded so that beginOperationTransaction can set it on each row.
        e.getFieldKeys().add("entryentity.progress");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        // This only calls the base method and adds no validator of its own.
        super.onAddValidators(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        DynamicObject[] dataEntities = e.getDataEntities();
        for(DynamicObject dataEntity : dataEntities){
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            for(DynamicObject row : entryentity){
                // Setting the value in beginOperationTransaction puts the change into the same
                // transaction as the operation's own save.
                row.set("progress","2");
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The set is sized to the batch, since each plan adds one primary key.
        Set<Object> ids = new HashSet<>(dataEntities.length);
        String name = null;
        for(DynamicObject dataEntity : dataEntities){
            name = dataEntity.getDynamicObjectType().getName();
            ids.add(dataEntity.getPkValue());
        }
        // name stays null when no plans came in, so no job bill is updated.
        if(StringUtils.isNotBlank(name)){
            String targetJob = StrategyLayDownHelper.getJobByPlan(name);
            // 把执行计划对应的执行计划岗位单据状态改为2
            StrategyLayDownHelper.saveBillInfo(targetJob,ids,"sourcebill","2");
        }
    }

}
