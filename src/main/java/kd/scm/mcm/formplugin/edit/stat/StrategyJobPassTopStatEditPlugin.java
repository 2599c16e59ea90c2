/*
 * Ranks organizations by the share of their completed strategy jobs that passed on the first
 * attempt, and shows the top ten as a vertical bar chart in percent. The query returns one row per
 * job entry; a first reduce folds these rows into one pass flag per job, and a second grouping
 * turns the flags into a rate per organization. The map from organization name to ID built while
 * drawing is cached on the page as JSON, so that click can turn a clicked bar name back into an
 * organization filter for the job list.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Collector;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @desc 一次通过率，top10
 */
public class StrategyJobPassTopStatEditPlugin extends StrategyStatFilterEdit {

    @Override
    public void registerListener(EventObject e) {
        HistogramChart histogramchartap = this.getControl("histogramchartap");
        // Sends chart clicks to click, which opens the jobs of the clicked organization.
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
        if (StringUtils.isBlank(jobEntity)) {
            return;
        }
        QFilter strategyJobFilter = this.getStrategyJobFilter(stattype);
        // Only completed jobs enter the rate, so both the numerator and the denominator count
        // status C jobs only.
        strategyJobFilter.and("jobstatus", "=", "C");
        // Selecting an entry field returns one row per job entry, so a job with three entries
        // appears three times until the grouping below.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), jobEntity, "id,planendtime,jobstatus,org,org.name orgname,entryentityinfo.exeresult exeresult", new QFilter[]{strategyJobFilter}, null);
        //1、每个任务的一次通过率
        DataSet finish = dataSet.groupBy(new String[]{"org", "orgname", "id"}).reduceGroup(new ReduceGroupFunctionWithCollector() {

            @Override
            public void reduce(Iterator<Row> iterator, Collector collector) {
                boolean flag = true;
                long orgId = 0L, id = 0L;
                String orgName = "";
                while (iterator.hasNext()) {
                    Row next = iterator.next();
                    String exeresult = next.getString("exeresult");
                    //有一次未通过，即表示此任务未一次通过
                    if ("3".equals(exeresult)) {
                        flag = false;
                    }
                    // These fields are the grouping keys, so every row in the group holds the same
                    // values and keeping the last one read is enough.
                    orgId = next.getLong("org");
                    id = next.getLong("id");
                    orgName = next.getString("orgname");
                }
                collector.collect(new Object[]{orgId, orgName, flag ? 1d : 0d, id});
            }

            @Override
            public RowMeta getResultRowMeta() {
                // The column names and types here must follow the order of the array passed to
                // collect, because the later steps read the columns by these names.
                return new RowMeta(new String[]{"org", "orgname", "pass", "id"}, new DataType[]{DataType.LongType, DataType.StringType, DataType.DoubleType, DataType.LongType});
            }
        });
        //2、按组织汇总的一次通过率
        DataSet top = finish.groupBy(new String[]{"org", "orgname"}).countDistinct(new String[]{"id"}, "total").sum("pass").finish();
        // For that example percent is ROUND(3/4,4) = 0.75; rows are sorted by percent descending
        // and only the first ten are kept.
        DataSet top1 = top.select(new String[]{"orgname", "org", "total", "case when total = 0 then 0 else ROUND(pass/total,4) end percent "})
                .orderBy(new String[]{"percent desc"}).top(10);
        List<String> categorys = new ArrayList<>(10);
        List<Object> numbers = new ArrayList<>(10);
        Map<String, String> nameMapOrg = new HashMap<>(10);
        for (Row row : top1) {
            String orgname = row.getString("orgname");
            // Maps each displayed name back to its organization ID for the click handler, because
            // the chart event reports only the category name.
            nameMapOrg.put(orgname, row.getString("org"));
            categorys.add(orgname);
            double pass = row.getDouble("percent");
            // Turns the fraction into a percentage with two decimals, so 0.75 becomes 75.0 and a
            // stored 0.1235 becomes 12.35.
            numbers.add(BigDecimal.valueOf(pass * 100).setScale(2, RoundingMode.HALF_UP).doubleValue());
        }
        // This cached JSON is the only link between the drawn bars and click, and it is replaced
        // each time the statistic is rebuilt.
        this.getView().getPageCache().put("orgcategory", SerializationUtils.toJsonString(nameMapOrg));
        HistogramChart histogramchartap = this.getControl("histogramchartap");
        Axis axis = histogramchartap.createXAxis(ResManager.loadKDString("完成人", "StrategyJobPassTopStatEditPlugin_0", "scm-mcm", new Object[0]), categorys.toArray(new String[0]));
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("name", ResManager.loadKDString("一次通过率", "StrategyJobPassTopStatEditPlugin_1", "scm-mcm", new Object[0]));
        data.put("type", "bar");
        data.put("stack", "total");
        data.put("barWidth", "20%");
        Map<String, Object> axisLabel = new HashMap<>();
        // Interval 0 shows every organization name, and the labels are rotated by 20 degrees under
        // the bars.
        axisLabel.put("interval", 0);
        axisLabel.put("rotate", -20);
        axisLabel.put("fontSize", 11);
        axisLabel.put("color", "#666666");
        axis.setPropValue("axisLabel", axisLabel);
        data.put("color", new String[]{"#FFC53D"});
        Map<String, String> emphasis = new HashMap<>();
        emphasis.put("focus", "series");
        data.put("emphasis", emphasis);
        data.put("data", numbers);
        datas.add(data);
        Axis yAxis = histogramchartap.createYAxis("%", AxisType.value);
        // The axis is fixed at 0 to 100 because the values are percentages.
        yAxis.setMin(0);
        yAxis.setMax(100);
        Map<String, Object> tooltips = new HashMap<>();
        tooltips.put("show", "true");
        tooltips.put("trigger", "axis");
        tooltips.put("formatter", "{b}:{c} %");
        histogramchartap.addProperty("tooltip", tooltips);
        histogramchartap.addProperty("series", datas);
        Map<String, Object> gridMap = new HashMap<>();
        gridMap.put("top", "15%");
        histogramchartap.addProperty("grid", gridMap);
    }

    @Override
    public void click(EventObject e) {
        String name = ((ChartClickEvent) e).getName();
        String s = this.getView().getPageCache().get("orgcategory");
        if (StringUtils.isNotBlank(s)) {
            // Looks up the clicked bar name in the cached map; if the cache, the map or the entry
            // is missing, the method returns without opening anything.
            Map<String, String> categoryMap = SerializationUtils.fromJsonString(s, Map.class);
            if (categoryMap == null) {
                return;
            }
            s = categoryMap.get(name);
            if (StringUtils.isBlank(s)) {
                return;
            }
            Long aLong = Long.valueOf(s);
            String stattype = this.getStatType();
            QFilter strategyJobFilter = this.getStrategyJobFilter(stattype);
            if (strategyJobFilter != null) {
                // Narrows the stat filter to the clicked organization. jobstatus C is not added
                // here, so the list covers all of that organization's jobs that the stat filter
                // selects.
                strategyJobFilter.and("org.id", "=", aLong);
            }
            String jobEntity = getJobEntity(stattype);
            if (StringUtils.isBlank(jobEntity)) {
                return;
            }
            this.showTargetForm(strategyJobFilter, jobEntity);
        }
        super.click(e);
    }
}
