// Stand-in for the platform's org service.
package kd.bos.servicehelper.org;

public class OrgServiceHelper {
	/** No org function of the stand-in has a business property. */
	public static String getOrgBizPro(String orgFunc) {
		return null;
	}
}
