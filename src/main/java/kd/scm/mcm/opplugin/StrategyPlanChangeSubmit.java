/*
 * Hooks the plan change bill submit operation, but prepares no extra fields and does nothing when
 * the operation transaction ends.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * 计划变更单提交
 */
public class StrategyPlanChangeSubmit extends AbstractOperationServicePlugIn
{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e)
    {

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e)
    {

    }

}
