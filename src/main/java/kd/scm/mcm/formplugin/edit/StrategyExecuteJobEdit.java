/*
 * After a resultsubmit or resultaudit on a strategy execution job, re-reads the job's billno,
 * jobstatus and billstatus from storage, checks them against the operation, and opens
 * mcm_result_submit or mcm_result_audit as a modal form. That form receives the current entity id
 * as targetEntity and a JSON array holding the job id as billids. The close callback is keyed by
 * the operation key, and when either form closes the refresh operation runs on the current view.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BillFormUtil;
import kd.scm.mcm.common.IOperationConstant;

public class StrategyExecuteJobEdit extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // Only an explicit failure stops here; a missing operation result still goes on to the
        // checks.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "resultsubmit"://生成结果数据
            case "resultaudit"://结果审核
                String entityId = this.getView().getEntityId();
                Map<String, Object> customMap = new HashMap<>();
                customMap.put("targetEntity", entityId);
                List<Object> ids = new ArrayList<>();
                ids.add(this.getModel().getValue("id"));

                // Status is read from storage rather than from the form; if no record is found,
                // nothing is shown.
                DynamicObject billInfo = QueryServiceHelper.queryOne(entityId,
                        "billno,jobstatus,billstatus",
                        new QFilter[]{new QFilter("id", "in", ids)});
                if (billInfo != null) {
                    String billstatus = billInfo.getString("billstatus");
                    String jobstatus = billInfo.getString("jobstatus");
                    String billno = billInfo.getString("billno");
                    if (StringUtils.equals("resultsubmit", operateKey)) {
                        // Submit requires billstatus A together with jobstatus A or D; e.g.
                        // billstatus A with jobstatus B is refused with a message naming the bill
                        // number.
                        if (!StringUtils.equals(billstatus, "A") || (!StringUtils.equals(jobstatus, "A") && !StringUtils.equals(jobstatus, "D"))) {
                            this.getView().showErrorNotification(
                                    String.format(ResManager.loadKDString("任务单%1$s，只有“执行中”或“驳回”的数据才允许提交。", "StrategyExecuteJobList_1", "scm-mcm", new Object[0]), billno));
                            return;
                        }
                    } else {
                        // Audit checks only billstatus, which must be B; jobstatus is not
                        // consulted.
                        if (!StringUtils.equals(billstatus, "B")) {
                            this.getView().showErrorNotification(
                                    String.format(ResManager.loadKDString("任务单%1$s，任务状态必须是“执行完成待审批”才能结果审核。", "StrategyExecuteJobList_2", "scm-mcm", new Object[0]), billno));
                            return;
                        }
                    }
                    customMap.put("billids", SerializationUtils.toJsonString(ids));
                    // The form entity follows the operation key, and that same key becomes the
                    // callback action id that closedCallBack switches on.
                    String entity = StringUtils.equals(operateKey, "resultaudit") ? "mcm_result_audit" : "mcm_result_submit";
                    FormShowParameter parameter = BillFormUtil.assembleShowDynamicFormParam(
                            entity,
                            customMap,
                            new CloseCallBack(this, operateKey),
                            ShowType.Modal);
                    this.getView().showForm(parameter);
                }

                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        switch (actionId) {
            case "resultsubmit"://提交结果窗口关闭后，刷新当前数据
            case "resultaudit"://结果审核窗口关闭后，刷新当前数据
                // Closing either form reruns the refresh operation; other action ids do nothing.
                this.getView().invokeOperation(IOperationConstant.REFRESH, OperateOption.create());
                break;
        }
    }
}
