// Stand-in for the platform's attachment panel control: the files attached on a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
	private List<Map<String, Object>> attachmentData = new ArrayList<>();

	public List<Map<String, Object>> getAttachmentData() {
		return attachmentData;
	}
}
