// Stand-in for the platform's permission service: without a grant there is no right.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
	// later: engine
	public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
		return new HasPermOrgResult(false, new ArrayList<>());
	}

	// later: engine
	public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewId, String appId, String entityNum, String permItemId, boolean includeDisabled) {
		return new HasPermOrgResult(false, new ArrayList<>());
	}

	// later: engine
	public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
		return false;
	}

	// later: engine
	public static int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId) {
		return 0;
	}
}
