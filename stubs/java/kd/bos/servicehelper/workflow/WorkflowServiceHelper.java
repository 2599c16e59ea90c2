// Stand-in for the platform's workflow service: processes and approval records by business key.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class WorkflowServiceHelper {
	// later: engine
	public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
		return new ArrayList<>();
	}

	// later: engine
	public static boolean inProcess(String businessKey) {
		return false;
	}

	// later: engine
	public static void abandonByBusienssKey(String businessKey) {
	}
}
