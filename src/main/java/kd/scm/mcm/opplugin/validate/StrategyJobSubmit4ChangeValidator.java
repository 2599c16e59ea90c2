/*
 * Blocks submitting a strategy job while the plan it came from has a change bill still in
 * progress. For each job it takes the sourceentryid field as the plan entry id and passes it, with
 * the entity key, to StrategyLayDownHelper.checkHasChangingPlan. When the helper returns true, the
 * error is added to that job only.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * @Description: 提交时校验计划是否存在处理中的计划变更
 */
public class StrategyJobSubmit4ChangeValidator extends AbstractValidator {
    @Override
    public void validate() {
        String entityName = this.getEntityKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // A new one-element set is built for each job, so the helper is called once per job
            // rather than once for the whole batch.
            Set<Object> planentryids = new HashSet<>(1);
            DynamicObject info = dataEntity.getDataEntity();
            // A job with an empty sourceentryid still passes a set holding that single value to
            // the helper.
            planentryids.add(info.get("sourceentryid"));
            // Each job is checked on its own plan entry, and a job whose plan is changing gets the
            // error.
            boolean hasChangePlan = StrategyLayDownHelper.checkHasChangingPlan(entityName, planentryids);
            if (hasChangePlan) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("任务对应的计划存在暂存或已提交的计划变更单，不能进行任务结果提交。请等待计划变更单处理完毕。", "StrategyJobSubmit4ChangeValidator_0", "scm-mcm")));
            }
        }
    }
}
