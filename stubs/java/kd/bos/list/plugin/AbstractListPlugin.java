// Stand-in for the platform's list plug-in base: list events as empty methods.
package kd.bos.list.plugin;

import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public class AbstractListPlugin extends AbstractFormPlugin {
	public void reload() {
		((IListView) getView()).refresh();
	}

	public void setFilter(SetFilterEvent e) {
	}

	public void filterContainerInit(FilterContainerInitArgs args) {
	}

	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
	}

	public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
	}

	public void afterExportFile(ExportFileEvent e) {
	}
}
