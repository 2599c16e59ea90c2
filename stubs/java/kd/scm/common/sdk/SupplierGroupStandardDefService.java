// Stand-in for the supply-chain common module's default supplier group standard: the constant default.
package kd.scm.common.sdk;

import kd.scm.common.constant.BillAssistConstant;
import kd.sdk.scm.common.extpoint.ISupplierGroupStandardService;

public class SupplierGroupStandardDefService implements ISupplierGroupStandardService {
	@Override
	public Long getSupplierGroupStandard() {
		return BillAssistConstant.GROUP_STANDARD_ID;
	}
}
