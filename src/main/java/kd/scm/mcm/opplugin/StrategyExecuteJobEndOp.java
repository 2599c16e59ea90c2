/*
 * End step for strategy execution jobs. After the transaction it sets progress "2" on each plan
 * entry row that an ended job points to through sourcebill and sourceentryid. Job status stays as
 * it was because dealJobStatus is not overridden.
 */
package kd.scm.mcm.opplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class StrategyExecuteJobEndOp extends StrategyExecuteJobTplOp {
  protected void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets) {
    if ((planSets == null) || (planInfo == null)) {
      return;
    }
    Set<Long> entryIds = planSets.get(Long.valueOf(planInfo.getLong("id")));

    DynamicObjectCollection collections = planInfo.getDynamicObjectCollection("entryentity");
    for (DynamicObject row : collections) {
      long entryid = row.getLong("id");
      if (entryIds.contains(Long.valueOf(entryid)))
        row.set("progress", "2");
    }
  }
}
