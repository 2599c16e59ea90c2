// Stand-in for the supply-chain common module's helper that opens a bill form from a view.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenFormUtil {
	public static void openBasePage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
			Map<String, Object> customParams, CloseCallBack closeCallBack) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pkId);
		parameter.setStatus(status == null ? null : OperationStatus.valueOf(status.name()));
		parameter.getOpenStyle().setShowType(showType);
		if (customParams != null) {
			parameter.getCustomParams().putAll(customParams);
		}
		parameter.setCloseCallBack(closeCallBack);
		view.showForm(parameter);
	}
}
