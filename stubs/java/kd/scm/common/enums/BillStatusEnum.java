// Stand-in for the supply-chain common module's bill status values.
package kd.scm.common.enums;

public enum BillStatusEnum {
	AUDIT("C");

	private final String val;

	BillStatusEnum(String val) {
		this.val = val;
	}

	public String getVal() {
		return val;
	}
}
