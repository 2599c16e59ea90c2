/*
 * List plugin whose filter panel behaves differently when the list is opened from a report.
 * setFilter checks the custom parameter "isfromreport" and, when it is the string "true", stores
 * "1" under "jobstatus" in the page cache. filterContainerInit reads that same cache entry: when
 * it is set, it clears the preset list filters; otherwise it blanks the default value of every
 * common filter column. The remaining overrides only delegate to the base class.
 */
package kd.scm.mcm.formplugin.list;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class StrategyStatIndexList extends AbstractListPlugin
{
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args)
	{
		super.filterContainerSearchClick(args);
	}
	
	public void filterContainerInit(FilterContainerInitArgs args)
	{
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		
		ListShowParameter fsp = (ListShowParameter)getView().getFormShowParameter();
		
		String cacheStatus = getView().getPageCache().get("jobstatus");
		// Any non-blank cached value takes this branch, not only "1", and the column defaults are
		// then left untouched.
		if (!StringUtils.isBlank(cacheStatus)) {
			List<QFilter> filters = fsp.getListFilterParameter().getQFilters();
			filters.clear();
			return;
		}
		
		for (FilterColumn commonFilterColumn : commonFilterColumns) {
			commonFilterColumn.setDefaultValue(null);
		}
		
	}
	
	public void setFilter(SetFilterEvent e) {
		String cacheStatus = getView().getPageCache().get("jobstatus");
		
		ListShowParameter fsp = (ListShowParameter)getView().getFormShowParameter();
		
		if (fsp.getCustomParam("isfromreport") != null) {
			if ("true".equals(fsp.getCustomParam("isfromreport").toString())) {
				// Only the first call writes the flag; a value already in the cache is kept.
				if (cacheStatus == null) {
					getView().getPageCache().put("jobstatus", "1");
				}
			}
		}
	
		
		super.setFilter(e);
	}
	
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}
}
