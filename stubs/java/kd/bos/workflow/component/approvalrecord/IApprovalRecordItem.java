// Stand-in for the platform's approval record item: one approver's opinion at a node.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {
	String getActivityId();

	String getMessage();
}
