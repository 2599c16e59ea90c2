/*
 * Drives a strategy plan bill form. A bill whose billstatus is "D" opens in view status with the
 * data-changed flag cleared. After a successful "planchange" the plan's change bill opens in edit
 * status in a new main tab. The change form name comes from StrategyLayDownHelper, based on this
 * plan's entity name.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyPlanEdit extends IgnoreBlankEditPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object billstatus = this.getModel().getDataEntity().get("billstatus");
        if ("D".equals(billstatus)) {
            this.getView().setStatus(OperationStatus.VIEW);// 设为只读
            this.getModel().setDataChanged(false);// 设未修改
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A null operation result counts as failure, so nothing opens.
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (isSuccess && operateKey.equals("planchange")) {
            // The change form opens with the current plan's id as its key; getChangeEntityName
            // lets subclasses pick another form.
            OpenFormUtil.openBasePage(this.getView(), this.getChangeEntityName(),
                    this.getModel().getDataEntity().getLong("id"), BillOperationStatus.EDIT, ShowType.MainNewTabPage,
                    null, null);
        }
    }
    /**
     * 获取计划对应的变更单界面
     */
    protected String getChangeEntityName() {
        // The helper maps the plan entity name to its change form name.
        return StrategyLayDownHelper.getChangeUIByplan(this.getModel().getDataEntity().getDataEntityType()
                .getName());
    }
}
