// Stand-in for the platform's attachment service.
package kd.bos.servicehelper;

import java.util.Map;

public class AttachmentServiceHelper {
	// later: engine
	public static boolean isTempAttachment(Map<String, Object> attachment) {
		return false;
	}
}
