// Stand-in for the supply-chain extension point that picks the material group standard of an app.
package kd.sdk.scm.common.extpoint;

public interface IMaterialGroupStandardService {
	Long getMaterialGroupStandard(String appId);
}
