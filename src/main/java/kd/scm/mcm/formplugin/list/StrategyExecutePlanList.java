/*
 * Lets "end" run on the execution plan list only when exactly one row is selected; otherwise it
 * shows a tip and cancels. Every other operation passes through, and the year filter handling
 * comes from the parent class.
 */
package kd.scm.mcm.formplugin.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;

/**
 * 策略执行方案列表
 * 
 */
public class StrategyExecutePlanList extends AbstractStrategyList {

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

}
