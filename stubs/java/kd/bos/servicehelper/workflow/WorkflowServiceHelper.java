// Stand-in for the platform's workflow service: processes and approval records by business key, from the host's registry.
package kd.bos.servicehelper.workflow;

import java.util.List;

import host.Flow;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class WorkflowServiceHelper {
	public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
		return Flow.records(businessKey);
	}

	public static boolean inProcess(String businessKey) {
		return Flow.inProcess(businessKey);
	}

	public static void abandonByBusienssKey(String businessKey) {
		Flow.abandon(businessKey);
	}
}
