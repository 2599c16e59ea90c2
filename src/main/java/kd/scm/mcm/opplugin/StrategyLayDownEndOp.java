/*
 * Ends strategy layout bills and moves the bills linked to them into new states. Before the
 * transaction commits, "isuse" is cleared on each bill, but only when the operation option carries
 * a "change" variable. Afterwards, execution plans whose "sourcebill" is one of these layout ids
 * get state "1". Plan job bills whose "strategyid" is one of these ids get state "2".
 */
package kd.scm.mcm.opplugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.mcm.common.StrategyLayDownHelper;

/****
 * 策略下达结束操作
 */
public final class StrategyLayDownEndOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("isuse");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        OperateOption option = getOption();
        Map<String, String> variables = option.getVariables();
        // Only the presence of the key matters: any value, even "false", clears isuse.
        // StrategyLayDownSubmitOp sets this key when its own option carries it.
        if(variables.containsKey("change")){
            for(DynamicObject dataEntity : dataEntities){
                dataEntity.set("isuse",false);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Object> ids = new HashSet<>(dataEntities.length);
        String name = null;
        for(DynamicObject dataEntity : dataEntities){
            name = dataEntity.getDynamicObjectType().getName();
            ids.add(dataEntity.getPkValue());
        }
        // A null name means the batch was empty, so nothing is updated.
        if(StringUtils.isNotBlank(name)){
            String target = StrategyLayDownHelper.getTargetPlan(name);
            // 执行计划状态改为1，执行计划岗位状态改为2
            StrategyLayDownHelper.saveBillInfo(target,ids,"sourcebill","1");
            // The job entity is derived from the plan entity name, not from the layout name. It is
            // matched on "strategyid" against the same layout ids.
            StrategyLayDownHelper.saveBillInfo(StrategyLayDownHelper.getJobByPlan(target),ids,"strategyid","2");
        }
    }
}
