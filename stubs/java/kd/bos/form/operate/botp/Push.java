// Stand-in for the platform's push helper: shows the targets or the report of a push as forms of the view.
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class Push {

	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult result, boolean showReport) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(pushArgs.getTargetEntityNumber());
		parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", result.getTargetBillIds()));
		view.showForm(parameter);
	}

	public static void showReport(IFormView view, PushArgs pushArgs, ConvertOperationResult result) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertreport");
		view.showForm(parameter);
	}
}
