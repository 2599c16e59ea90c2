/*
 * Unsubmit step for strategy execution jobs that treats a "reject" operation variable and "wf"
 * equal to "true" (ignoring case) as the same rejection. On rejection the job gets jobstatus "D"
 * and its source plan rows get auditresult "0". Otherwise the job goes back to "A" and auditresult
 * becomes a single space. Both paths set the job's resultstatus and the rows' progress to a single
 * space.
 */
package kd.scm.mcm.opplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;

public final class StrategyExecuteJobUnSubmitOp extends StrategyExecuteJobTplOp {
  protected void dealJobStatus(DynamicObject dataEntity) {
    Map<String, String> variables = this.operateOption.getVariables();
    String wf = variables.get("wf");
    // Only the presence of "reject" matters; its value is not read.
    if ((variables.containsKey("reject")) || (StringUtils.equalsIgnoreCase(wf, "true")))
      dataEntity.set("jobstatus", "D");
    else {
      dataEntity.set("jobstatus", "A");
    }
    dataEntity.set("resultstatus", " ");
  }

  protected void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets) {
    if ((planSets == null) || (planInfo == null)) {
      return;
    }

    Map<String, String> variables = this.operateOption.getVariables();
    String auditresult = " ";
    String wf = variables.get("wf");
    // This repeats the test in dealJobStatus so the job status and the plan rows agree on whether
    // the unsubmit is a rejection.
    if ((variables.containsKey("reject")) || (StringUtils.equalsIgnoreCase(wf, "true"))) {
      auditresult = "0";
    }
    Set<Long> entryIds = planSets.get(Long.valueOf(planInfo.getLong("id")));

    DynamicObjectCollection collections = planInfo.getDynamicObjectCollection("entryentity");
    for (DynamicObject row : collections) {
      long entryid = row.getLong("id");
      if (entryIds.contains(Long.valueOf(entryid))) {
        row.set("auditresult", auditresult);
        row.set("progress", " ");
      }
    }
  }
}
