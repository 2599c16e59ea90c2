/*
 * Submit step for strategy execution jobs, driven by the operation variable "exeresult".
 * dealJobStatus copies the variable into the job's resultstatus and always sets jobstatus "B".
 * dealInfo writes the same value as progress on each matching source plan row.
 * StrategyJobSubmit4ChangeValidator is registered to check the jobs before submit.
 */
package kd.scm.mcm.opplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scm.mcm.opplugin.validate.StrategyJobSubmit4ChangeValidator;

public final class StrategyExecuteJobSubmitOp extends StrategyExecuteJobTplOp {
  protected void dealJobStatus(DynamicObject dataEntity) {
    Map<String, String> variables = this.operateOption.getVariables();
    String exeResult = null;
    if (variables.containsKey("exeresult")) {
      exeResult = variables.get("exeresult");
      // Without the variable, resultstatus keeps its current value.
      dataEntity.set("resultstatus", exeResult);
    }
    dataEntity.set("jobstatus", "B");
  }

  protected void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets) {
    Map<String, String> variables = this.operateOption.getVariables();
    String exeResult = null;
    if (variables.containsKey("exeresult")) {
      exeResult = variables.get("exeresult");
    }
    // The variable is read first, but nothing changes when either argument is null.
    if ((planSets == null) || (planInfo == null)) {
      return;
    }

    Set<Long> entryIds = planSets.get(Long.valueOf(planInfo.getLong("id")));

    DynamicObjectCollection collections = planInfo.getDynamicObjectCollection("entryentity");
    for (DynamicObject row : collections) {
      long entryid = row.getLong("id");
      // Without "exeresult" no row is touched. For example, "exeresult" of "3" on a job with
      // sourceentryid 101 sets progress "3" on row 101 of its source plan.
      if ((entryIds.contains(Long.valueOf(entryid))) && 
        (exeResult != null))
        row.set("progress", exeResult);
    }
  }

  public void onAddValidators(AddValidatorsEventArgs e)
  {
    e.addValidator(new StrategyJobSubmit4ChangeValidator());
  }
}
