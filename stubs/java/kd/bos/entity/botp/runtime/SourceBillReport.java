// Stand-in for the platform's per-source-bill convert report.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {
	private Object billId;
	private String failMessage;

	public SourceBillReport() {
	}

	public SourceBillReport(Object billId, String failMessage) {
		this.billId = billId;
		this.failMessage = failMessage;
	}

	public Object getBillId() {
		return billId;
	}

	public String getFailMessage() {
		return failMessage;
	}
}
