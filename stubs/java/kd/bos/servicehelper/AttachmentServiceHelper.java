// Stand-in for the platform's attachment service: an upload is temporary while its file lies in the host's temp folder.
package kd.bos.servicehelper;

import java.util.Map;

import host.Host;

public class AttachmentServiceHelper {
	public static boolean isTempAttachment(Map<String, Object> attachment) {
		Object url = attachment.get("url");
		return url != null && url.toString().startsWith(Host.files("temp").toUri().toString());
	}
}
