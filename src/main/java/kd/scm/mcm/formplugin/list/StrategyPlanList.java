/*
 * List plugin for strategy plan lists that guards and follows up the "planchange" operation.
 * beforeDoOperation cancels it with a tip unless exactly one row is selected. afterDoOperation,
 * once the operation result reports success, opens that plan's change form in edit mode in a new
 * main tab. The change form's entity comes from StrategyLayDownHelper applied to this list's bill
 * form id, and subclasses can override getEntityName or getChangeEntityName to change it.
 */
package kd.scm.mcm.formplugin.list;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyPlanList extends AbstractListPlugin{
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		IListView listview=(IListView) this.getView();
		Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();
		String operateKey=((AbstractOperate)args.getSource()).getOperateKey();
		// Zero or several selected rows both cancel the change, which is what lets
		// afterDoOperation read selectCol[0] without a size check.
		if("planchange".equals(operateKey)&&selectCol.length!=1){
			this.getView().showTipNotification(ResManager.loadKDString("请选择一个数据进行变更操作。", "AbstractStrategyPlanList_0", "scm-mcm", new Object[0]));
			args.setCancel(true);
			return;
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey=afterDoOperationEventArgs.getOperateKey();
		// A null operation result counts as failure, so no form opens.
		boolean isSuccess=afterDoOperationEventArgs.getOperationResult()!=null&&afterDoOperationEventArgs.getOperationResult().isSuccess();
		if(isSuccess&&operateKey.equals("planchange")){
			IListView listview=(IListView) this.getView();
			Object[] selectCol = listview.getSelectedRows().getPrimaryKeyValues();
			// The selected primary key is cast to Long, so the list's ids must be Long values.
			OpenFormUtil.openBasePage(this.getView(),this.getChangeEntityName(), (Long)selectCol[0], BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
		}
	}
	
	protected String getChangeEntityName() 
	{
		return StrategyLayDownHelper.getChangeUIByplan(getEntityName());
	}
	
	protected String getEntityName() 
	{
		return ((ListView)this.getView()).getBillFormId();
	}

}
