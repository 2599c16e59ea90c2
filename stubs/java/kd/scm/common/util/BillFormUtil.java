// Stand-in for the supply-chain common module's helper that builds show parameters for bills, lists and dialogs.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class BillFormUtil {
	public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status, Object pkId,
			Map<String, Object> customParams, CloseCallBack closeCallBack) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.getOpenStyle().setShowType(showType);
		parameter.setStatus(status);
		parameter.setPkId(pkId);
		if (customParams != null) {
			parameter.getCustomParams().putAll(customParams);
		}
		parameter.setCloseCallBack(closeCallBack);
		return parameter;
	}

	public static ListShowParameter assembleShowListFormParam(String billFormId, Map<String, Object> customParams, CloseCallBack closeCallBack) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(billFormId);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		if (customParams != null) {
			parameter.getCustomParams().putAll(customParams);
		}
		parameter.setCloseCallBack(closeCallBack);
		return parameter;
	}

	public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> customParams, CloseCallBack closeCallBack,
			ShowType showType) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.getOpenStyle().setShowType(showType);
		if (customParams != null) {
			parameter.getCustomParams().putAll(customParams);
		}
		parameter.setCloseCallBack(closeCallBack);
		return parameter;
	}
}
