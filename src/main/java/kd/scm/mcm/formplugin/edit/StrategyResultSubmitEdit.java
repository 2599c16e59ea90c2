/*
 * Lets a user submit the result of a strategy coaching task for one or more target bills. Before
 * submit, beforeDoOperation checks that the current user may submit on the target entity. After a
 * successful submit, afterDoOperation loads every bill listed in the billids parameter and appends
 * a result row, built from this form's values and attachments, to each bill. It then runs the
 * submit operation on those bills and closes the form. Both handlers read the target entity and
 * bill ids from the custom parameters of the form's show parameter.
 */
package kd.scm.mcm.formplugin.edit;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.mcm.common.IOperationConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * 战略辅导任务结果提交页面
 */
public class StrategyResultSubmitEdit extends AbstractFormPlugin {
    /**
     * Records failures from attachment handling and from bill-id parsing; the user only sees a
     * notification for the attachment failure.
     */
    private static final Log logger = LogFactory.getLog(StrategyResultSubmitEdit.class);

	/**
	 * Only the submit key is checked here; every other operation passes through untouched.
	 */
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
			case IOperationConstant.SUBMIT:
				// 提交前检查权限
				String targetEntity = (String) getView().getFormShowParameter().getCustomParam("targetEntity");
				// The target entity comes from the caller's custom parameter, so the permission
				// check is scoped to whichever bill type opened this form.
				boolean hasPerm = kd.bos.servicehelper.permission.PermissionServiceHelper.checkPermission(
						RequestContext.get().getCurrUserId(),
						"32WSHW0OE+O7",
						targetEntity,
						"3A=7E35GOZJZ"
				);
				if (!hasPerm) {
					getView().showErrorNotification(ResManager.loadKDString("您没有“任务结果提交“的权限。", "StrategyResultSubmitEdit_0", "scm-mcm", new Object[0]));
					// Cancelling stops the submit from running, so afterDoOperation never sees a
					// successful submit result and does no write-back.
					args.setCancel(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Attachment uploads are tracked in the page cache under a key that includes this page's id,
	 * so a non-empty entry means an upload on this page has not finished.
	 */
	private boolean hasAttachmentUploading() {
		IPageCache cache = this.getView().getService(IPageCache.class);
		String uploadingAttJson = cache.get("UploadingAtt" + this.getView().getPageId());
		return StringUtils.isNotEmpty(uploadingAttJson);
	}


    @Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		OperationResult operationResult = args.getOperationResult();
		// A failed or cancelled submit writes nothing back and leaves the form open.
		if (!operationResult.isSuccess()) {
			return;
		}
		if (IOperationConstant.SUBMIT.equals(operateKey)) {
			// Throwing here aborts the write-back, so the form stays open instead of submitting
			// rows that have incomplete attachments.
			if (hasAttachmentUploading()) {
				throw new KDBizException(ResManager.loadKDString("附件上传中，请稍后再试。", "Save_8", "bos-entity-business", new Object[0]));
			}
			String billidsStr = (String) getView().getFormShowParameter().getCustomParam("billids");
			if (StringUtils.isNotEmpty(billidsStr)) {
				try {
					// billids is a JSON array of primary keys; a parse failure lands in the
					// IOException handler, which only logs before the view closes.
					Object[] billIds = JacksonJsonUtil.fromJSON(billidsStr, Object[].class);
					String targetEntity = (String) getView().getFormShowParameter().getCustomParam("targetEntity");

					// An empty object of the target entity is created only to obtain its entity
					// type, which the load call needs.
					DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(targetEntity);
					DynamicObject[] jobInfos = BusinessDataServiceHelper.load(billIds, obj.getDynamicObjectType());
					AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanelap");
					List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData(); // 附件
					Object exeresult = this.getModel().getValue("exeresult"); // 执行结果
					// Holds the first non-null loaded bill; its new row supplies the attachments
					// that are copied to every later bill.
					DynamicObject firstJob = null;
					try {
						for (DynamicObject jobInfo : jobInfos) {
							if (jobInfo != null) {
								DynamicObjectCollection entryentityinfo = jobInfo.getDynamicObjectCollection("entryentityinfo");
								DynamicObject row = entryentityinfo.addNew(); // 新增行
								row.set("dealtype", "1"); // 处理类型
								row.set("exeresult", exeresult); // 执行结果
								row.set("realstarttime", this.getModel().getValue("realstarttime")); // 实际开始时间
								row.set("realendtime", this.getModel().getValue("realendtime")); // 实际结束时间
								row.set("realview", this.getModel().getValue("realview")); // 实际结果描述
								row.set("replyperson_id", RequestContext.get().getCurrUserId()); // 当前用户
								row.set("replytime", TimeServiceHelper.now()); // 当前时间
								DynamicObjectCollection attachment = row.getDynamicObjectCollection("attachment");
								// The first bill converts the attachment panel data directly, and
								// later bills copy from that bill. For billids [a, b, c], a gets
								// the panel files, and b and c receive copies of a's unsaved
								// attachments.
								if (firstJob == null) {
									StrategyLayDownHelper.attToAttachmentFile(attachmentData, attachment);
								} else {
									DynamicObjectCollection firstEntry = firstJob.getDynamicObjectCollection("entryentityinfo");
									for (DynamicObject entry : firstEntry) {
										DynamicObjectCollection firstAttachment = entry.getDynamicObjectCollection("attachment");
										for (DynamicObject att : firstAttachment) {
											// 只复制首个任务中新增（尚未保存）的附件
											if (((Long) att.getPkValue()) == 0L) {
												DynamicObject dAtt = att.getDynamicObject("fbasedataid");
												StrategyLayDownHelper.copyAttachmentFile(dAtt, attachment);
											}
										}
									}
								}
								jobInfo.set("starttime", this.getModel().getValue("realstarttime")); // 执行状态开始时间
								jobInfo.set("endtime", this.getModel().getValue("realendtime")); //  执行状态结束时间
							}
							// Assigning a null jobInfo leaves firstJob null, so the next non-null
							// bill takes the first-bill role.
							if (firstJob == null) {
								firstJob = jobInfo;
							}
						}
					} catch (Exception e) {
						// Any failure while building the rows aborts before submit. The form is
						// left open, so the user can reopen it as the tip says.
						logger.error("strategy job submit file error" + e.getMessage());
						getView().showTipNotification(ResManager.loadKDString("附件已过期,请重新打开执行结果提交界面。", "StrategyResultSubmitEdit_1", "scm-mcm", new Object[0]));
						return;
					}

					OperateOption option = StrategyLayDownHelper.createOpOption();
					// The chosen execution result is passed to the submit operation as a string
					// variable in the operation option.
					option.setVariableValue("exeresult", String.valueOf(exeresult));
					OperationResult result = OperationServiceHelper.executeOperate(IOperationConstant.SUBMIT, targetEntity, jobInfos, option);
					StrategyLayDownHelper.dealOperationResult(result);
				} catch (IOException e) {
					logger.error("strategy job result submit error" + e.getMessage());
				}
			}
			// The form closes after a successful submit even when billids was empty or could not
			// be parsed.
			this.getView().close();
		}
	}
}
