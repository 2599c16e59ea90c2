// Stand-in host machinery: the workflow registry (processes by business key, approval records, node decisions).
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * Processes by business key, approval records per node, and node decisions that call the workflow plug-in the
 * entity's metadata names.
 */
public final class Flow {

	/** Business key -> entity of the bill in process. */
	private static final Map<String, String> PROCESSES = new ConcurrentHashMap<>();
	private static final Map<String, List<IApprovalRecordGroup>> RECORDS = new ConcurrentHashMap<>();

	private Flow() {
	}

	static void clear() {
		PROCESSES.clear();
		RECORDS.clear();
	}

	/** Starts a process for a bill; its id is the business key. */
	static void start(String entity, Object billId) {
		PROCESSES.put(String.valueOf(billId), entity);
		RECORDS.put(String.valueOf(billId), new ArrayList<>());
	}

	public static boolean inProcess(String businessKey) {
		return PROCESSES.containsKey(businessKey);
	}

	public static void abandon(String businessKey) {
		PROCESSES.remove(businessKey);
	}

	/** The approval groups, newest first. */
	public static List<IApprovalRecordGroup> records(String businessKey) {
		return new ArrayList<>(RECORDS.getOrDefault(businessKey, new ArrayList<>()));
	}

	/** A decision ("approve" or "reject") at a node with its approvers' opinions: recorded, then the workflow plug-in hears it. */
	public static void decide(Object billId, String node, String decision, String... opinions) {
		String key = String.valueOf(billId);
		String entity = PROCESSES.get(key);
		if (entity == null) {
			throw new IllegalStateException("no process for " + key);
		}
		List<IApprovalRecordItem> items = new ArrayList<>();
		for (String opinion : opinions) {
			items.add(new Item(node, opinion));
		}
		RECORDS.get(key).add(0, new Group(items, decision));
		String plugin = Meta.json(entity).getString("workflowPlugin");
		if (plugin != null) {
			((IWorkflowPlugin) Meta.create(plugin)).notify(new Execution(key, entity, Map.of("auditopinionNode", node)));
		}
	}

	private record Item(String activityId, String message) implements IApprovalRecordItem {
		public String getActivityId() {
			return activityId;
		}

		public String getMessage() {
			return message;
		}
	}

	private record Group(List<IApprovalRecordItem> children, String decision) implements IApprovalRecordGroup {
		public List<IApprovalRecordItem> getChildren() {
			return children;
		}

		public String getGroupDecisionType() {
			return decision;
		}
	}

	private record Execution(String businessKey, String entity, Map<String, Object> variables) implements AgentExecution {
		public String getBusinessKey() {
			return businessKey;
		}

		public String getEntityNumber() {
			return entity;
		}

		public Object getVariable(String name) {
			return variables.get(name);
		}
	}
}
