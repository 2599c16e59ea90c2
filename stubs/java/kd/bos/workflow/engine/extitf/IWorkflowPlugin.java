// Stand-in for the platform's workflow plug-in: called when a process reaches the node that names it.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {
	default void notify(AgentExecution execution) {
	}
}
