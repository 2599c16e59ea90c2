// Stand-in for the supply-chain common module's default material group standard: the constant default.
package kd.scm.common.sdk;

import kd.scm.common.constant.BillAssistConstant;
import kd.sdk.scm.common.extpoint.IMaterialGroupStandardService;

public class MaterialGroupStandardDefService implements IMaterialGroupStandardService {
	@Override
	public Long getMaterialGroupStandard(String appId) {
		return BillAssistConstant.MATERIAL_STANDARD_ID;
	}
}
