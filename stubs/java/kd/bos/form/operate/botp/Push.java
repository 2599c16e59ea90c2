// Stand-in for the platform's push helper that shows the targets or the report of a push.
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IFormView;

public class Push {
	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult result, boolean showReport) {
	}

	public static void showReport(IFormView view, PushArgs pushArgs, ConvertOperationResult result) {
	}
}
