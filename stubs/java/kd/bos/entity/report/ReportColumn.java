// Stand-in for the platform's report column: a field key and whether it is a hyperlink.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
	private String fieldKey;
	private boolean hyperlink;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public boolean isHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(boolean hyperlink) {
		this.hyperlink = hyperlink;
	}
}
