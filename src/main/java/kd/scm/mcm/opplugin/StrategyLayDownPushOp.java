/*
 * Validates the push operation on strategy layout bills. A bill gets an error if its "billstatus"
 * is not BillStatusEnum.AUDIT's value. It gets a separate error if none of its "entryentityorg"
 * rows has "pushstatus" "0". Both errors can be reported for the same bill.
 */
package kd.scm.mcm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.common.enums.BillStatusEnum;

/****
 * 策略下达推送操作校验
 */
public class StrategyLayDownPushOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billstatus");
        // Both fields are loaded here so the validator below can read them.
        e.getFieldKeys().add("entryentityorg.pushstatus");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dataEntity1 = dataEntity.getDataEntity();
                    String billstatus = dataEntity1.getString("billstatus");
                    // StringUtils.equals treats a null status as unequal, so a bill with no status
                    // fails.
                    if (!StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getVal())) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("只能选择单据状态为已审核的数据。", "StrategyLayDownPushOp_1", "scm-mcm", new Object[0]));
                    }
                    DynamicObjectCollection entryentityorg = dataEntity1.getDynamicObjectCollection("entryentityorg");
                    // Counts rows that have not been pushed yet. For example, statuses "1", "0",
                    // "1" give 1, which passes. An empty collection gives 0 and fails.
                    long num = entryentityorg.stream().filter((row) -> StringUtils.equals(row.getString("pushstatus"), "0")).count();
                    if (num == 0L) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("只能选择存在未下达的单据。", "StrategyLayDownPushOp_2", "scm-mcm", new Object[0]));
                    }
                }
            }
        });
    }

}
