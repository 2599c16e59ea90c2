/*
 * Guards operations on the execution job list. "end" needs exactly one selected row. After a
 * successful "resultsubmit" or "resultaudit", the selected bills' statuses are queried, and a
 * modal result form opens only if every bill passes. The modal receives the list's bill form id
 * and the selected ids as JSON. It registers a close callback whose action id is the operation
 * key, so closedCallBack can reload the list when that form closes.
 */
package kd.scm.mcm.formplugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BillFormUtil;

/**
 * 策略执行任务单列表
 */
public class StrategyExecuteJobList extends AbstractStrategyList {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		IListView listview = (IListView) this.getView();
		final Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();
		final String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

		switch (operateKey) {
			case "end":
				// 校验单行操作
				if (selectCol.length != 1) {
					this.getView().showTipNotification(ResManager.loadKDString("只能选择一行策略数据进行操作。",
							"StrategyLayDownList_0", "scm-mcm", new Object[0]));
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
		final IOperationResult operationResult = args.getOperationResult();
		// A null result is treated like success, so the follow-up still runs when the operation
		// returned no result.
		if (operationResult == null || operationResult.isSuccess()) {
			String billFormId = ((ListView) this.getView()).getBillFormId();
			String operateKey = args.getOperateKey();
			switch (operateKey) {
				case "resultsubmit":
				case "resultaudit":
					Map<String, Object> customMap = new HashMap<>();
					customMap.put("targetEntity", billFormId);
					IListView listview = (IListView) this.getView();
					final Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();
					customMap.put("billids", SerializationUtils.toJsonString(selectCol));

					// 判断单据状态是否符合要求
					StringBuilder message = new StringBuilder();
					// billno, jobstatus and billstatus are read from the bill table for every
					// selected id; try-with-resources closes the DataSet.
					try (final DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), billFormId,
							"billno,jobstatus,billstatus", // 单据状态
							new QFilter[] { new QFilter("id", "in", selectCol) }, null)) {

						for (final Row row : dataSet) {
							final String billstatus = row.getString("billstatus");
							final String jobstatus = row.getString("jobstatus");
							// For submit, a row passes only with billstatus "A" and jobstatus "A"
							// or "D". Every other row adds one line naming its bill number, and
							// continue skips the audit test.
							if (StringUtils.equals("resultsubmit", operateKey)) {
								if (StringUtils.equals(billstatus, "A") && (StringUtils.equals(jobstatus, "A") || StringUtils.equals(jobstatus, "D"))) {
									continue;
								}

								message.append(
										String.format(ResManager.loadKDString("任务单%1$s，只有“执行中”或“驳回”的数据才允许提交。",
												"StrategyExecuteJobList_1", "scm-mcm", new Object[0]), row.getString("billno")))
										.append(System.lineSeparator());
								continue;
							}

							// For audit, only billstatus is checked; any value other than "B" adds
							// a line, whatever jobstatus holds.
							if (!StringUtils.equals(billstatus, "B")) {
								message.append(
										String.format(ResManager.loadKDString("任务单%1$s，任务状态必须是“执行完成待审批”才能结果审核。",
												"StrategyExecuteJobList_2", "scm-mcm", new Object[0]), row.getString("billno")))
										.append(System.lineSeparator());
							}
						}
					}

					// One failing bill blocks the whole selection: the collected lines are shown
					// together, and break leaves without opening the form.
					if (StringUtils.isNotBlank(message.toString())) {
						this.getView()
								.showMessage(ResManager.loadKDString("以下内容不符合要求，请重新选择。",
										"StrategyExecuteJobList_0", "scm-mcm", new Object[0]), message.toString(), MessageTypes.Default);
						break;
					}

					// Any key other than "resultaudit" (here only "resultsubmit") opens the submit
					// form.
					String entity = StringUtils.equals(operateKey, "resultaudit") ? "mcm_result_audit" : "mcm_result_submit";
					FormShowParameter parameter = BillFormUtil.assembleShowDynamicFormParam(entity, customMap, new CloseCallBack(this, operateKey), ShowType.Modal);
					this.getView().showForm(parameter);
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// The action id is the operation key given to CloseCallBack above, which is how the two
		// modal closings are told apart.
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
			case "resultsubmit":
			case "resultaudit":
				this.reload();
				break;

			default:
				break;
		}
	}
}
