// Stand-in for the platform's convert (push) service, run by the host's convert rules.
package kd.bos.servicehelper.botp;

import host.Convert;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {

	public static ConvertOperationResult push(PushArgs pushArgs) {
		return Convert.push(pushArgs, false);
	}

	public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
		return Convert.push(pushArgs, true);
	}
}
