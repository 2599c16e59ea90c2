/*
 * Stops the operation for any plan that already has a change bill whose status is not C. It maps
 * each plan's primary key to its data entity and gets the change bill form for this entity from
 * StrategyLayDownHelper. One query then covers all plans, and each pending bill found is reported
 * on the plan it points to.
 */
package kd.scm.mcm.opplugin.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * @Description: 校验计划是否存在待处理（单据状态不为C）的计划变更单
 */
public class PlanChangeValidator extends AbstractValidator {
    @Override
    public void validate() {
        String entityName = this.getEntityKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // The map lets each query row be traced back, by its planid, to the data entity that must
        // receive the error.
        Map<Object, ExtendedDataEntity> planids = new HashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            planids.put(info.getPkValue(), dataEntity);
        }
        String changebill = StrategyLayDownHelper.getChangeBillUIByplan(entityName);
        String selector = "id,billno,planid";
        QFilter filter = new QFilter("planid", "in", planids.keySet());
        // Bills in any status other than C count as pending.
        filter.and(new QFilter("billstatus", "!=", "C"));
        // The DataSet is opened in try-with-resources, so it is closed even if reading a row
        // fails.
        try (DataSet data = QueryServiceHelper.queryDataSet("scm-PlanChangeValidator",
                changebill, selector, filter.toArray(), "")) {
            while (data.hasNext()) {
                Row row = data.next();
                // Each pending change bill adds one message, on the plan the bill belongs to.
                this.addErrorMessage(planids.get(row.getLong("planid")), String
                        .format(ResManager.loadKDString("已存在待处理的变更单（%1$s）,请继续处理该变更单直至通过或删除该变更单后重新变更。",
                                "PlanChangeValidator_0", "scm-mcm"), row.getString("billno")));
            }
        }
    }
}
