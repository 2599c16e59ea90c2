// Stand-in for the platform's convert (push) service.
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {
	// later: engine
	public static ConvertOperationResult push(PushArgs pushArgs) {
		return new ConvertOperationResult();
	}

	// later: engine
	public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
		return new ConvertOperationResult();
	}
}
