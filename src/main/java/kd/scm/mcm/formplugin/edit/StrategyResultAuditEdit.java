/*
 * Handles a result-audit dialog whose opener passes the target entity and bill ids as custom
 * parameters. Before submit, it checks the current user's permission on targetEntity and cancels
 * with an error if the check fails. After a successful submit, it deserializes the bill ids and
 * reads the resultaudit and resultauditnote fields. It hands them to
 * StrategyLayDownHelper.executeResultAudit, passes the returned result to dealOperationResult, and
 * closes the dialog.
 */
package kd.scm.mcm.formplugin.edit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.mcm.common.IOperationConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyResultAuditEdit extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(StrategyResultAuditEdit.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case IOperationConstant.SUBMIT:
                // targetEntity comes from the dialog's custom parameters and is the entity the
                // permission is checked against.
                String targetEntity = (String) this.getView().getFormShowParameter().getCustomParam("targetEntity");
                // The check uses the current request user together with two fixed identifiers and
                // the target entity.
                boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                        "32WSHW0OE+O7", targetEntity, "3A=7KXL8AFHW");
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("您没有“结果审核“的权限。",
                            "StrategyResultAuditEdit_0", "scm-mcm", new Object[0]));
                    // Cancelling stops the submit, so the audit is not carried out.
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        // A failed submit returns at once, leaving the dialog open.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
            case IOperationConstant.SUBMIT:
                String billIdStr = (String) getView().getFormShowParameter().getCustomParam("billids");
                try {
                    // billids arrives as a JSON array string. A parse failure or helper exception
                    // is logged and rethrown, so the dialog stays open and shows it.
                    Object[] billIds = SerializationUtils.fromJsonString(billIdStr, Object[].class);
                    String targetEntity = (String) getView().getFormShowParameter().getCustomParam("targetEntity");
                    Object resultaudit = getModel().getValue("resultaudit");
                    Object resultauditnote = getModel().getValue("resultauditnote");
                    // The audit runs with the dialog's two field values on every id in billIds of
                    // targetEntity, and dealOperationResult then receives the outcome.
                    OperationResult result = StrategyLayDownHelper.executeResultAudit(billIds, targetEntity, resultaudit, resultauditnote);
                    StrategyLayDownHelper.dealOperationResult(result);
                } catch (Exception e) {
                    // Only the message is logged before the same exception is rethrown.
                    logger.error("strategy result audit error"+e.getMessage());
                    throw e;
                }
                // The dialog closes once the audit succeeded.
                getView().close();
                break;
            default:
                break;
        }

    }
}
