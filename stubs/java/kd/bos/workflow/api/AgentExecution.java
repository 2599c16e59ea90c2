// Stand-in for the platform's workflow execution handed to a workflow plug-in.
package kd.bos.workflow.api;

public interface AgentExecution {
	String getBusinessKey();

	String getEntityNumber();

	Object getVariable(String name);
}
