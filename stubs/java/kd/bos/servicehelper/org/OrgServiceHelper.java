// Stand-in for the platform's org service.
package kd.bos.servicehelper.org;

public class OrgServiceHelper {
	// later: engine
	public static String getOrgBizPro(String orgFunc) {
		return null;
	}
}
