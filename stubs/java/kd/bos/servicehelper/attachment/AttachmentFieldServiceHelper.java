// Stand-in for the platform's attachment field service: moves temporary uploads to the file service.
package kd.bos.servicehelper.attachment;

public class AttachmentFieldServiceHelper {
	// later: engine
	public static String saveTempToFileService(String tempUrl, Object attachmentId, String name) {
		return null;
	}
}
