// Stand-in for the supply-chain common module's constants: the default group standards.
package kd.scm.common.constant;

public class BillAssistConstant {
	public static final Long MATERIAL_STANDARD_ID = 1L;
	public static final Long GROUP_STANDARD_ID = 1L;
}
