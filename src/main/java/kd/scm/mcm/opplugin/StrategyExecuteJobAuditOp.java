/*
 * Audit step for strategy execution jobs. The template calls dealJobStatus on each job inside the
 * transaction, then dealInfo on each source plan afterwards.
 */
package kd.scm.mcm.opplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class StrategyExecuteJobAuditOp extends StrategyExecuteJobTplOp {
  protected void dealJobStatus(DynamicObject dataEntity) {
    Map<String, String> variables = getOption().getVariables();
    // Only the presence of the "reject" variable matters, not its value: with it the job gets "D",
    // without it "C".
    if (variables.containsKey("reject"))
      dataEntity.set("jobstatus", "D");
    else {
      dataEntity.set("jobstatus", "C");
    }
  }

  protected void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets) {
    if ((planSets == null) || (planInfo == null)) {
      return;
    }

    // Entry rows whose ids were collected as source entries of the audited jobs get auditresult
    // "1"; other rows keep their value.
    Set<Long> entryIds = planSets.get(Long.valueOf(planInfo.getLong("id")));

    DynamicObjectCollection collections = planInfo.getDynamicObjectCollection("entryentity");
    for (DynamicObject row : collections) {
      long entryid = row.getLong("id");
      if (entryIds.contains(Long.valueOf(entryid)))
        row.set("auditresult", "1");
    }
  }
}
