/*
 * Delete step for strategy execution jobs. After the transaction it resets the plan entry rows
 * that the deleted jobs came from; job status is not touched.
 */
package kd.scm.mcm.opplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class StrategyExecuteJobDeleteOp extends StrategyExecuteJobTplOp {
  protected void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets) {
    if ((planSets == null) || (planInfo == null)) {
      return;
    }
    Set<Long> entryIds = planSets.get(Long.valueOf(planInfo.getLong("id")));

    DynamicObjectCollection collections = planInfo.getDynamicObjectCollection("entryentity");
    for (DynamicObject row : collections) {
      long entryid = row.getLong("id");
      // Matched rows go back to pushstatus "0", and their progress and auditresult are each set to
      // a single space.
      if (entryIds.contains(Long.valueOf(entryid))) {
        row.set("pushstatus", "0");
        row.set("progress", " ");
        row.set("auditresult", " ");
      }
    }
  }
}
