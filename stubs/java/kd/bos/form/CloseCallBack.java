// Stand-in for the platform's close callback: which plug-in hears a child form close.
package kd.bos.form;

public class CloseCallBack {
	private Object plugin;
	private String actionId;

	public CloseCallBack(Object plugin, String actionId) {
		this.plugin = plugin;
		this.actionId = actionId;
	}

	public Object getPlugin() {
		return plugin;
	}

	public String getActionId() {
		return actionId;
	}
}
