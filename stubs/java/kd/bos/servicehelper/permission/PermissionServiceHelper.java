// Stand-in for the platform's permission service: rights are granted through the host's facade; without a grant there is none.
package kd.bos.servicehelper.permission;

import host.Host;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
	public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
		return new HasPermOrgResult(false, Host.permOrgs(userId));
	}

	public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewId, String appId, String entityNum, String permItemId, boolean includeDisabled) {
		return new HasPermOrgResult(false, Host.permOrgs(userId));
	}

	public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
		return Host.granted(userId, entityNum, permItemId);
	}

	public static int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId) {
		return Host.granted(userId, entityNum, permItemId) ? 1 : 0;
	}
}
