/*
 * Builds a stacked bar chart of the ten people with the most jobs of status "C", split by the
 * quarter of each job's end time, and opens the matching job list when the chart is clicked.
 * doGetAndCreateStatInfo takes the statistic type, source entity and base filter from the parent
 * class. It queries the jobs, groups them per person into quarter counts and a total, keeps the
 * top ten by total, and writes the axes, series and styling into the chart. click rebuilds the
 * same filter, narrowed to the clicked name, and passes it to showTargetForm. That route is live
 * because registerListener adds this plugin as the chart's click listener.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class StrategyJobTop10StatEditPlugin extends StrategyStatFilterEdit {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        HistogramChart histogramchartap = this.getControl("histogramchartap");
        histogramchartap.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    protected void doGetAndCreateStatInfo() {
        String statType = getStatType();

        // 获取数据来源实体
        String jobEntity = getJobEntity(statType);
        // With no source entity for this statistic type nothing is queried and the chart is left
        // untouched.
        if(StringUtils.isBlank(jobEntity)){
            return;
        }
        // 创建过滤条件
        QFilter strategyJobFilter = getStrategyJobFilter(statType);
        if(strategyJobFilter!=null) {
            // Adds the same status condition that click adds, so the opened list matches what the
            // bars count.
            strategyJobFilter.and("jobstatus", "=", "C");
        }
        // 月份到季度的映射
        int[] month = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        // person.name is aliased to personname so it can serve as a grouping key and as the x-axis
        // label.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), jobEntity,
                "id,planendtime,person,person.name personname,jobstatus,starttime,org,endtime", new QFilter[]{strategyJobFilter}, null);

        // Grouping on both person and personname gives one reduce call, and one output row, per
        // person.
        DataSet statData = dataSet.groupBy(new String[] { "person", "personname" }).reduceGroup(
                new ReduceGroupFunctionWithCollector() {
                    @Override
                    public void reduce(Iterator<Row> iterator, Collector collector) {
                        // Slots 0–3 hold the quarter counts and slot 4 the total; result is
                        // person, personname, then these five, in the column order of
                        // getResultRowMeta.
                        Integer[] finish = {0,0,0,0,0};
                        Object[] result = new Object[7];
                        while (iterator.hasNext()) {
                            Row next = iterator.next();
                            Date endtime = next.getDate("endtime");
                            // A job with no end time adds to the total but to no quarter, so Q1–Q4
                            // can sum to less than total.
                            if(endtime!=null) {
                                // Calendar.getInstance uses the default time zone, so the quarter
                                // follows the server's clock.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(endtime);
                                int monthIndex = calendar.get(Calendar.MONTH);
                                if (month.length > monthIndex) {
                                    int quarter = month[monthIndex];
                                    finish[quarter] = finish[quarter] + 1;
                                }
                            }
                            finish[4]=finish[4]+1;
                            // All rows of a group share these keys, so overwriting them on each
                            // row leaves the right values.
                            result[0] = next.getLong("person");
                            result[1] = next.getString("personname");
                        }
                        for (int i = 0; i < finish.length; i++) {
                            result[i+2] = finish[i];
                        }

                        collector.collect(result);
                    }

                    @Override
                    public RowMeta getResultRowMeta() {
                        return new RowMeta(new String[]{"person", "personname", "Q1", "Q2", "Q3", "Q4", "total"},
                                new DataType[]{DataType.LongType, DataType.StringType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType});
                    }
                });

        // The ranking uses total, which includes jobs with no end time, while the bars show only
        // the quarter counts.
        DataSet top = statData.orderBy(new String[]{"total desc"}).top(10);
        // The five lists stay aligned by index: entry k of q1–q4 belongs to the k-th name in
        // categorys.
        List<String> categorys = new ArrayList<>();
        List<Object> q1 = new ArrayList<>(10);
        List<Object> q2 = new ArrayList<>(10);
        List<Object> q3 = new ArrayList<>(10);
        List<Object> q4 = new ArrayList<>(10);
        for (Row row : top) {
            String personname = row.getString("personname");
            categorys.add(personname);
            q1.add(row.getInteger("Q1"));
            q2.add(row.getInteger("Q2"));
            q3.add(row.getInteger("Q3"));
            q4.add(row.getInteger("Q4"));
        }

        HistogramChart histogramchartap = this.getControl("histogramchartap");
        Axis xAxis = histogramchartap.createXAxis(ResManager.loadKDString("完成人", "StrategyJobPassTopStatEditPlugin_0", "scm-mcm", new Object[0]), categorys.toArray(new String[0]));
        Map<String, Object> axisLabel = new HashMap<>();
        // interval 0 shows every name instead of letting the chart skip some, and the -20 rotation
        // keeps up to ten names from overlapping.
        axisLabel.put("interval", 0);
        axisLabel.put("rotate", -20);
        axisLabel.put("fontSize",11);
        axisLabel.put("color","#666666");
        xAxis.setPropValue("axisLabel",axisLabel);
        List<Map<String, Object>> datas = new ArrayList<>();
        // Series are added in Q1–Q4 order, which pairs them by position with the four colours set
        // below.
        createDatas(datas,q1, ResManager.loadKDString("Q1完成数量", "StrategyJobTop10StatEditPlugin_0", "scm-mcm", new Object[0]));
        createDatas(datas,q2,ResManager.loadKDString("Q2完成数量", "StrategyJobTop10StatEditPlugin_1", "scm-mcm", new Object[0]));
        createDatas(datas,q3,ResManager.loadKDString("Q3完成数量", "StrategyJobTop10StatEditPlugin_2", "scm-mcm", new Object[0]));
        createDatas(datas,q4,ResManager.loadKDString("Q4完成数量", "StrategyJobTop10StatEditPlugin_3", "scm-mcm", new Object[0]));

        histogramchartap.createYAxis(ResManager.loadKDString("完成数量", "StrategyJobTop10StatEditPlugin_4", "scm-mcm", new Object[0]), AxisType.value);

        Map<String, Object> tooltips = new HashMap<>();
        tooltips.put("show","true");
        // Trigger "axis" shows one person's four quarter values together in a single tooltip.
        tooltips.put("trigger","axis");
        histogramchartap.addProperty("tooltip",tooltips);
        histogramchartap.addProperty("series", datas);
        histogramchartap.addProperty("color", new String[]{"#45DADE","#dfe2e4","#1890FF","#FFC53D"});
        Map<String, Object> gridMap = new HashMap<>();
        gridMap.put("top","15%");
        histogramchartap.addProperty("grid",gridMap);
    }

    /**
     * Every series gets stack "total", so a person's four quarter bars stack into one column whose
     * height is the sum of Q1–Q4; emphasis focus "series" highlights the hovered quarter across
     * all people.
     */
    private void createDatas(List<Map<String, Object>> datas, List<Object> numbers, String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("type", "bar");
        data.put("stack", "total");
        data.put("barWidth","20%");
        Map<String, String> emphasis = new HashMap<>();
        emphasis.put("focus", "series");
        data.put("emphasis", emphasis);
        data.put("data", numbers);
        datas.add(data);
    }

    @Override
    public void click(EventObject e) {
        ChartClickEvent clickEvent = (ChartClickEvent)e;
        String name = clickEvent.getName();
        Object source = e.getSource();
        // The clicked name is matched against person.name below; a blank name opens nothing.
        if(source instanceof HistogramChart && StringUtils.isNotBlank(name)){
            // 获取统计类型
            String statType = getStatType();
            // 创建过滤条件
            QFilter strategyJobFilter = getStrategyJobFilter(statType);
            if(strategyJobFilter!=null) {
                // Matching is by name, so the list shows the jobs of everyone who shares the
                // clicked name. Like the chart, only jobs with status "C" are listed.
                strategyJobFilter.and("person.name", "=",name );
                strategyJobFilter.and("jobstatus", "=", "C");
            }
            // 获取数据来源实体
            String jobEntity = getJobEntity(statType);
            // Returning here also skips super.click for this event.
            if(StringUtils.isBlank(jobEntity)){
                return;
            }
            showTargetForm(strategyJobFilter,jobEntity);
        }
        // Also reached after showTargetForm, so the parent still handles every click that gets
        // past the entity check.
        super.click(e);
    }
}
