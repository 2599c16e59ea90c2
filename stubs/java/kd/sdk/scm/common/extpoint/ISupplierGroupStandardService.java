// Stand-in for the supply-chain extension point that picks the supplier group standard.
package kd.sdk.scm.common.extpoint;

public interface ISupplierGroupStandardService {
	Long getSupplierGroupStandard();
}
