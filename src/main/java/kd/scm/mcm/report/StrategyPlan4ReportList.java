/*
 * Adjusts the job list opened by the StrategyReportPlugin drill-down. Its filter panel takes
 * default values from the custom parameters the report passed. A jobstatus marker in the page
 * cache decides whether the QFilters list of the show parameter is kept. setFilter stores the
 * marker once for pages opened from the report, and filterContainerInit clears that list whenever
 * the marker is present.
 */
package kd.scm.mcm.report;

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

public class StrategyPlan4ReportList extends AbstractListPlugin {

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {

        super.filterContainerSearchClick(args);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args){

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();

        ListShowParameter fsp = (ListShowParameter)this.getView().getFormShowParameter();
        Object  exeOrgId =  fsp.getCustomParam("org.id");
        Object  jobstatus =  fsp.getCustomParam("jobstatus");

        String cacheStatus = getView().getPageCache().get("jobstatus");
        // The marker exists only after setFilter has run for a page opened from the report, so the
        // first initialization leaves the list intact.
        if(!StringUtils.isBlank(cacheStatus)){
            List<QFilter> qFilters = fsp.getListFilterParameter().getQFilters();
            qFilters.clear();
        }

        for (FilterColumn commonFilterColumn : commonFilterColumns) {

            String fieldName = commonFilterColumn.getFieldName();

            // A jobstatus parameter arrives only for status counters; for totalcount the status
            // filter keeps its configured default.
            if(StringUtils.equals("jobstatus",fieldName) && jobstatus !=null) {
                commonFilterColumn.setDefaultValue(String.valueOf(jobstatus));
            }

            // planendtime gets no default, so a preset date range does not hide jobs.
            if(fieldName.equals("planendtime")){
                commonFilterColumn.setDefaultValue(null);
                continue;
            }

            // Defaults the org filter to the executing org id that the report passed as "org.id",
            // when it passed one.
            if(fieldName.equals("org.name") && exeOrgId != null){
                commonFilterColumn.setDefaultValue(String.valueOf(exeOrgId));
                continue;
            }
        }

    }
    @Override
    public void setFilter(SetFilterEvent e)
    {
        super.setFilter(e);
        ListShowParameter fsp = (ListShowParameter)this.getView().getFormShowParameter();

        String cacheStatus = getView().getPageCache().get("jobstatus");
        // Only pages opened from the report get the marker, and only once, since an existing
        // cached value is left as is.
        if(fsp.getCustomParam("isfromreport")!=null && "true".equals(fsp.getCustomParam("isfromreport").toString()) && cacheStatus == null)
        {
              this.getView().getPageCache().put("jobstatus","1");
        }

    }

    @Override
    public void beforeBindData(EventObject e)
    {
       super.beforeBindData(e);
    }
}
