/*
 * Counts a strategy's jobs per calendar quarter of their planned end time, split into completed
 * and not completed, and draws the counts as two stacked horizontal bar series.
 * doGetAndCreateStatInfo gets the job entity and filter from the stat type held by the parent
 * class, tallies the rows, and passes the two four-slot arrays to createStatInfo, which builds the
 * chart properties. Clicking a quarter bar uses the same stat type to open the job list for that
 * quarter through the parent's getQuarterFilter and showTargetForm.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按季度统计任务完成数与未完成数
 */
public class StrategyJobExecuteStatEditPlugin extends StrategyStatFilterEdit implements ClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        HistogramChart histogramchartap = this.getControl("histogramchartap");
        // Registers this plugin for chart clicks so that click below receives them; without this
        // the quarter drill-down never runs.
        histogramchartap.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    protected void doGetAndCreateStatInfo() {
        String stattype = this.getStatType();
        String jobEntity = getJobEntity(stattype);
        // A blank entity means the stat type has no job entity, so the chart is left as it is.
        if (StringUtils.isBlank(jobEntity)) {
            return;
        }
        QFilter strategyJobFilter = this.getStrategyJobFilter(stattype);
        //月份映射季度
        int[] month = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        // Slots 0 to 3 hold the first to fourth quarter, and both arrays are passed unchanged as
        // the series data.
        Integer[] finish = new Integer[]{0, 0, 0, 0};
        Integer[] unfinish = new Integer[]{0, 0, 0, 0};
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), jobEntity, "planendtime,jobstatus,starttime,org,year", new QFilter[]{strategyJobFilter}, null);
        for (Row row : dataSet) {
            Date planendtime = row.getDate("planendtime");
            // A job with no planned end time cannot be placed in a quarter, so it is not counted
            // in either series.
            if (planendtime == null) {
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(planendtime);
            // Calendar.MONTH is zero-based, so a plan end in May gives 4, month[4] is 1, and the
            // job is counted in the second quarter.
            int monthIndex = calendar.get(Calendar.MONTH);
            // Guards the lookup so that a month index of 12 or more cannot run past the
            // twelve-slot table.
            if (month.length > monthIndex) {
                int quarterIndex = month[monthIndex];
                // Status C counts as finished and E is left out of both series. Every other
                // status, including a null one, counts as unfinished.
                if ("C".equals(row.getString("jobstatus"))) {
                    finish[quarterIndex]++;
                } else if (!"E".equals(row.getString("jobstatus"))) {
                    unfinish[quarterIndex]++;
                }
            }
        }
        createStatInfo(finish, unfinish);
    }

    private void createStatInfo(Integer[] finish, Integer[] unfinish) {
        HistogramChart histogramchartap = this.getControl("histogramchartap");
        // The quarter names go on the Y axis and the counts on the X axis, so the bars run
        // horizontally; both series share the stack name total, so each quarter shows its finished
        // and unfinished counts end to end.
        Axis quarter = histogramchartap.createYAxis("", AxisType.category);
        histogramchartap.createXAxis("", AxisType.value);
        quarter.setCategorys(this.getQuarter());
        List<Map<String, Object>> datas = new ArrayList<>(2);
        createSeries(ResManager.loadKDString("完成数", "StrategyJobExecuteStatEditPlugin_0", "scm-mcm", new Object[0]), finish, datas);
        createSeries(ResManager.loadKDString("未完成数", "StrategyJobExecuteStatEditPlugin_1", "scm-mcm", new Object[0]), unfinish, datas);
        histogramchartap.addProperty("series", datas);
        List<Object> legend = new ArrayList<>();
        Map<String, Object> legendProperty = new HashMap<>(2);
        legendProperty.put("show", "true");
        legendProperty.put("left", "right");
        legend.add(legendProperty);
        histogramchartap.addProperty("legend", legend);
        Map<String, Object> tooltips = new HashMap<>();
        tooltips.put("show", "true");
        tooltips.put("trigger", "axis");
        histogramchartap.addProperty("tooltip", tooltips);
        // The colours are applied to the series in order: the first to the finished series and the
        // second to the unfinished one.
        histogramchartap.addProperty("color", new String[]{"#45DADE", "#dfe2e4"});
        Map<String, Object> gridMap = new HashMap<>();
        gridMap.put("top", "15%");
        gridMap.put("right", "5%");
        histogramchartap.addProperty("grid", gridMap);

    }

    /**
     * Builds one stacked bar series map and appends it to datas, so the order of the calls sets
     * the legend order and the colour each series gets.
     */
    private void createSeries(String name, Integer[] data, List<Map<String, Object>> datas) {
        Map<String, Object> series = new HashMap<>(3);
        series.put("name", name);
        series.put("type", "bar");
        series.put("stack", "total");
        Map<String, String> emphasis = new HashMap<>(1);
        emphasis.put("focus", "series");
        series.put("emphasis", emphasis);
        series.put("data", data);
        datas.add(series);
    }

    @Override
    public void click(EventObject e) {
        // The event name is the clicked category, which is a quarter label from getQuarter; a
        // blank name opens nothing.
        String name = ((ChartClickEvent) e).getName();
        if (StringUtils.isNotBlank(name)) {
            String stattype = this.getStatType();
            String jobEntity = getJobEntity(stattype);
            if (StringUtils.isBlank(jobEntity)) {
                return;
            }
            QFilter quarterFilter = this.getQuarterFilter(name);
            this.showTargetForm(quarterFilter, jobEntity);
        }
    }
}
