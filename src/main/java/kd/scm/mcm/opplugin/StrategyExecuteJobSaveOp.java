/*
 * Save step for strategy execution jobs that edits nothing. The empty beginOperationTransaction
 * skips dealJobStatus, and the empty dealInfo leaves plans unchanged, though the inherited
 * endOperationTransaction still loads and saves them.
 */
package kd.scm.mcm.opplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public final class StrategyExecuteJobSaveOp extends StrategyExecuteJobTplOp {
  protected void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets)
  {
	  
  }
  public void beginOperationTransaction(BeginOperationTransactionArgs e)
  {
	  
  }
}
