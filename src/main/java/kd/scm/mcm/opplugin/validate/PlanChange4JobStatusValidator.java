/*
 * Blocks a plan change when every entry row of a plan already has a downstream job in status B or
 * C. For each bill it gathers the primary keys of its entryentity rows and passes them, with the
 * entity key, to StrategyLayDownHelper.getJob. It then compares the number of jobs returned with
 * the number of rows and adds the error to that bill when they match.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * 计划变更校验，下游任务状态（B、C）的数量与分录行数相同时报错
 */
public class PlanChange4JobStatusValidator extends AbstractValidator {
    @Override
    public void validate() {
        // The entity key of the bill being validated goes to the helper, which gets it along with
        // the row ids.
        String entityName = this.getEntityKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        int entrySize = 0;
        Set<Object> planids = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Row ids are gathered per bill, so each bill is judged only on its own rows.
            Set<Object> planentryids = new HashSet<>();
            DynamicObject info = dataEntity.getDataEntity();
            planids.add(info.getPkValue());
            DynamicObjectCollection entryentity = info.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : entryentity) {
                planentryids.add(row.getPkValue());
            }
            // Example: a plan with 3 rows and 3 jobs in B or C fails, while one with only 2 such
            // jobs passes; if the helper returns no jobs, a plan with no rows also fails, since 0
            // equals 0.
            entrySize = entryentity.size();
            // Each bill's own plan rows are looked up, counting only jobs whose status is B or C.
            Set job = StrategyLayDownHelper.getJob(entityName, planentryids, new String[]{"B", "C"});
            // The error goes on the bill whose rows are all done.
            if (entrySize == job.size()) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("下游任务的任务状态全部为“执行完成待审批或审批通过”状态，无法发起计划变更。", "PlanChange4JobStatusValidator_0", "scm-mcm")));
            }
        }
    }
}
