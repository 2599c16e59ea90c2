/*
 * Drives the strategy-making list. The normal list shows only rows with isuse true, while a list
 * opened with a "history" custom parameter shows all rows and hides the history button. Single-row
 * operations are checked before they run. Afterwards, push-plan pushes the chosen, unpushed org
 * entries to the target plan, and "change" calls doPushAndShow with the list's form id as both
 * source and target. "historyview" opens the other versions of the selected bill, either as one
 * view-mode bill or as a filtered list. The forms it opens carry "history", which afterBindData
 * and setFilter test.
 */
package kd.scm.mcm.formplugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BillFormUtil;
import kd.scm.mcm.common.IOperationConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * 制定策略列表界面
 */
public class StrategyLayDownList extends AbstractStrategyList {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 隐藏操作
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		// Only the key's presence matters; any value hides bar_history.
		Object history = customParams.get("history");
		if (history != null) {
			getView().setVisible(false, "bar_history");
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		// In history mode no isuse filter is added, so rows with isuse false are listed too.
		if (!getView().getFormShowParameter().getCustomParams().containsKey("history")) {
			e.getQFilters().add(new QFilter("isuse", QCP.equals, Boolean.TRUE));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		IListView listview = (IListView) this.getView();
		final Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();
		final String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

		switch (operateKey) {
			case "change":
			case "historyview":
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

		final String operateKey = args.getOperateKey();
		IListView listview = (IListView) this.getView();
		final Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();

		String billFormId = ((ListView) this.getView()).getBillFormId();
		// Nothing runs without an operation result. ids holds the selected primary keys, and an
		// empty selection returns before any branch.
		if (args.getOperationResult() != null) {
			Set<Object> ids = new HashSet<>(1);
			for (Object pk : selectCol) {
				ids.add(pk);
			}
			if (ids.size() == 0) {
				return;
			}

			switch (operateKey) {
				case IOperationConstant.PUSH_PLAN:
					List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
					// The push needs at least one successful bill, but the rows it pushes are
					// rebuilt from the selection by getSelectedRow, not taken from successPkIds.
					if (successPkIds.size() > 0) {
						List<ListSelectedRow> selectedRowList = getSelectedRow();
						StrategyLayDownHelper.doPushAndShowByEntry(getView(), billFormId, StrategyLayDownHelper.getTargetPlan(billFormId), operateKey, selectedRowList);
					}
					break;
				case "change":
					// 调用变更方法 - 只有执行成功才弹出
					if (!args.getOperationResult().isSuccess()) {
						return;
					}

					StrategyLayDownHelper.doPushAndShow(getView(), billFormId, billFormId, operateKey, ids);
					break;

				case "historyview":
					if (!args.getOperationResult().isSuccess()) {
						return;
					}

					// 查看历史版本
					Object pkValue = ids.toArray()[0];
					DynamicObject dynamicObject = QueryServiceHelper.queryOne(billFormId, "id,originbill", new QFilter[] { new QFilter("id", "=", pkValue) });
					if (dynamicObject != null) {
						Long originbill = dynamicObject.getLong("originbill");
						// originbill 0 marks a first version, so the selected bill itself becomes
						// the origin.
						if (originbill == 0) { // 如果是第一版 没有值
							originbill = (Long) pkValue;
						}

						// Matches bills whose originbill is the origin, or whose id is the origin,
						// and leaves out the selected bill. For example, viewing version 3 with
						// origin 1 finds bill 1 and any other bill derived from 1.
						QFilter qFilter = new QFilter("originbill", "=", originbill);
						qFilter.or("id", "=", originbill);
						qFilter.and("id", "!=", pkValue);
						DynamicObjectCollection historys = QueryServiceHelper.query(billFormId, "id,billstatus", new QFilter[] { qFilter });

						// 历史版本只有一个，打开详情页签
						if (historys.size() == 1) {
							DynamicObject dynamicObject1 = historys.get(0);
							FormShowParameter parameter = BillFormUtil.assembleShowBillFormParam(billFormId, ShowType.MainNewTabPage, OperationStatus.VIEW, dynamicObject1.getLong("id"), new HashMap<>(), null);
							parameter.setCustomParam("history", "true");
							this.getView().showForm(parameter);
							// 历史版本多于1个，则打开列表页签
						} else if (historys.size() > 1) {
							ListShowParameter listShowParameter = BillFormUtil.assembleShowListFormParam(billFormId, null, null);
							listShowParameter.setCustomParam("history", "true");
							listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
							this.getView().showForm(listShowParameter);
						} else {
							this.getView().showTipNotification(ResManager.loadKDString("无相关数据。",
									"StrategyLayDownList_1", "scm-mcm", new Object[0]));
						}
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds one ListSelectedRow per selected org entry whose pushstatus is not "1", keyed by bill
	 * id and entry id. Entries already marked "1" are skipped. The query returns one row per
	 * matching bill-entry pair, and the loop repeats the pushstatus test on each row.
	 */
	private List<ListSelectedRow> getSelectedRow() {
		IListView listview = (IListView) this.getView();
		final Object[] entryselectCol = listview.getSelectedRows().getEntryPrimaryKeyValues();
		final Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();
		String billFormId = ((ListView) this.getView()).getBillFormId();
		QFilter filter = new QFilter("id", QCP.in, selectCol);
		// Filtering on entry ids as well keeps only the entries ticked in the list, not every
		// entry of the selected bills.
		filter.and(new QFilter("entryentityorg.id", QCP.in, entryselectCol));
		filter.and(new QFilter("entryentityorg.pushstatus", QCP.not_equals, "1"));

		DynamicObjectCollection objs = QueryServiceHelper.query(billFormId, "id,entryentityorg.id,entryentityorg.pushstatus", filter.toArray());
		List<ListSelectedRow> selectedRowList = new ArrayList<>(16);
		ListSelectedRow listSelectedRow = null;
		for (DynamicObject bill : objs) {
			if (!("1".equals(bill.get("entryentityorg.pushstatus")))) {
				listSelectedRow = new ListSelectedRow(bill.get("id"));
				listSelectedRow.setEntryEntityKey("entryentityorg");
				listSelectedRow.setEntryPrimaryKeyValue(bill.get("entryentityorg.id"));
				selectedRowList.add(listSelectedRow);
			}
		}
		return selectedRowList;
	}
}
