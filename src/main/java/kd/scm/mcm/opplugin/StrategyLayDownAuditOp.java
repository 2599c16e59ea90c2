/*
 * Hooks the strategy layout audit operation, but its after-transaction step is empty and adds
 * nothing.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/****
 * 策略下达审核插件
 */
public final class StrategyLayDownAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
