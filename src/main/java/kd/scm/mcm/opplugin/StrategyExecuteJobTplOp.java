/*
 * Template for operation plugins on strategy execution jobs, where each job points at one plan
 * entry row through sourcebill and sourceentryid. Inside the transaction,
 * beginOperationTransaction hands every job to dealJobStatus, which does nothing unless
 * overridden. After the transaction, endOperationTransaction groups the jobs' entry ids by source
 * plan id. It loads those plans with the plan entity that StrategyLayDownHelper maps from the job
 * entity, lets dealInfo edit each plan's rows, then saves all plans in one call.
 */
package kd.scm.mcm.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mcm.common.StrategyLayDownHelper;

public abstract class StrategyExecuteJobTplOp extends AbstractOperationServicePlugIn {
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    // These job fields are loaded so both transaction hooks can read them.
    e.getFieldKeys().add("sourceentryid");
    e.getFieldKeys().add("sourcebill");
    e.getFieldKeys().add("billstatus");
    e.getFieldKeys().add("resultstatus");
    e.getFieldKeys().add("jobstatus");
  }

  public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    DynamicObject[] dataEntities = e.getDataEntities();
    for (DynamicObject dataEntity : dataEntities)
      dealJobStatus(dataEntity);
  }

  public void endOperationTransaction(EndOperationTransactionArgs e)
  {
    String entity = "";
    Map<Long, Set<Long>> planSets = new HashMap<>();
    DynamicObject[] dataEntities = e.getDataEntities();
    for (DynamicObject dataEntity : dataEntities) {
      // Only the last job's entity name is kept, so all jobs in one call are taken to share one
      // entity type.
      entity = dataEntity.getDynamicObjectType().getName();

      long sourcebill = dataEntity.getLong("sourcebill");
      long sourceentryid = dataEntity.getLong("sourceentryid");
      // For example, jobs (plan 10, row 1), (plan 10, row 2) and (plan 11, row 5) give {10=[1,2],
      // 11=[5]}; a repeated row id is kept once.
      Set<Long> entryIds = planSets.get(Long.valueOf(sourcebill));
      if (entryIds == null) {
        entryIds = new HashSet<>();
        planSets.put(Long.valueOf(sourcebill), entryIds);
      }
      entryIds.add(Long.valueOf(sourceentryid));
    }
    // An empty data array leaves the map empty and skips loading and saving.
    if (planSets.size() <= 0) {
      return;
    }

    Set<Long> billIds = planSets.keySet();

    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(StrategyLayDownHelper.getPlanByJob(entity));

    DynamicObject[] planInfos = BusinessDataServiceHelper.load(billIds.toArray(), dataEntityType);
    for (DynamicObject planInfo : planInfos) {
      dealInfo(planInfo, planSets);
    }

    // All loaded plans are saved in one batch after every one has been edited.
    SaveServiceHelper.save(planInfos);
  }

  protected abstract void dealInfo(DynamicObject planInfo, Map<Long, Set<Long>> planSets);

  protected void dealJobStatus(DynamicObject dataEntity)
  {
  }
}
