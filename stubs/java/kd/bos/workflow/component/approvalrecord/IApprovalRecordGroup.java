// Stand-in for the platform's approval record group: the items of one node and its decision.
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {
	List<IApprovalRecordItem> getChildren();

	String getGroupDecisionType();
}
