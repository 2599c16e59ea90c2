/*
 * Shows the share of a strategy's jobs that are completed, as a ring chart with the percentage in
 * the centre. The query turns each job into a finished flag and a counted flag and sums both per
 * year; the chart then gets one slice for finished jobs and one for the rest. Each slice label is
 * stored in the page cache against a marker, so click can tell from the clicked slice name which
 * status filter to apply before opening the job list.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.EventObject;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务完成率
 */
public class StrategyJobPieStatEditPlugin extends StrategyStatFilterEdit implements ClickListener {
    /**
     * Records the error if the centre percentage cannot be formatted.
     */
    private static final Log logger = LogFactory.getLog(StrategyJobPieStatEditPlugin.class);


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        PieChart piechartap = this.getControl("piechartap");
        piechartap.addClickListener(this);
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
        // finishnum is 1 only for status C, and total is 1 for every status except E. Jobs with
        // status E therefore count in neither, and finishnum never exceeds total.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), jobEntity, "(case when jobstatus = 'C' then 1 else 0 end ) finishnum,(case when jobstatus != 'E' then 1 else 0 end ) total,org,year", new QFilter[]{strategyJobFilter}, null);
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"year"});
        GroupbyDataSet sum = groupbyDataSet.sum("finishnum").sum("total");
        DataSet finish = sum.finish();
        int total = 0;
        int finishNumb = 0;
        // With no rows, both counts stay 0 and the chart shows two empty slices with a label of
        // 0.00%.
        for (Row row : finish) {
            finishNumb = row.getInteger("finishnum");
            total = row.getInteger("total");
        }
        PieChart piechartap = this.getControl("piechartap");
        PieSeries series = piechartap.createPieSeries("");
        // The count is formatted into the slice name, so the legend shows each number beside its
        // label.
        String haveDone = String.format(ResManager.loadKDString("已完成任务数     %1$s", "StrategyJobPieStatEditPlugin_0", "scm-mcm", new Object[0]), finishNumb);
        String unDone = String.format(ResManager.loadKDString("未完成任务数     %1$s", "StrategyJobPieStatEditPlugin_1", "scm-mcm", new Object[0]), total - finishNumb);

        // The keys are the slice names and the values are the markers havedone or undo; click
        // works only if the slice name in the event matches this key exactly.
        this.getView().getPageCache().put(haveDone, "havedone");
        this.getView().getPageCache().put(unDone, "undo");


        series.addData(haveDone, finishNumb, "#1890FF");
        series.addData(unDone, total - finishNumb, "#dfe2e4");
        Map<String, String> label = new HashMap<>();
        Formatter formatter = new Formatter();
        // With 3 finished jobs out of 8 counted, the rate is 0.375 and the label reads 37.50%. A
        // finishNumb of 0 gives 0 directly, which also covers a total of 0, because finishnum can
        // never exceed total.
        double perc = finishNumb == 0 ? finishNumb : (double) finishNumb / (double) total;
        double number = perc * 100;
        try {
            label.put("formatter", formatter.format("%.2f", number).toString() + "%");
        } catch (Exception e) {
            logger.error("format number error", e.getMessage());
        } finally {
            formatter.close();
        }

        label.put("position", "center");
        label.put("show", "true");
        label.put("fontSize", "20");
        label.put("color", "#212121");
        series.setPropValue("label", label);
        // The inner and outer radius make a ring, which leaves room for the percentage label
        // placed at the centre.
        series.setRadius("65%", "80%");
        piechartap.setLegendVertical(true);
        // The ring is centred at 30% across and the legend starts at 65%, so the two do not
        // overlap.
        series.setPropValue("center", new String[]{"30%", "50%"});

        Map<String, Object> legendMap = new HashMap<>(5);
        legendMap.put("padding", new Number[]{0, 50, 0, 0});
        legendMap.put("icon", "circle");
        legendMap.put("left", "65%");
        legendMap.put("top", "middle");
        legendMap.put("orient", "vertical");
        piechartap.addProperty("legend", legendMap);
        //默认饼图legend的类型为水平的，这里设置为竖向展示
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        if (e instanceof ChartClickEvent) {
            String name = ((ChartClickEvent) e).getName();
            // Maps the clicked slice name back to its marker; a name that is not in the cache
            // gives a blank value, and nothing opens.
            String value = this.getView().getPageCache().get(name);
            if (StringUtils.isNotBlank(value)) {
                String stattype = this.getStatType();
                String jobEntity = getJobEntity(stattype);
                if (StringUtils.isBlank(jobEntity)) {
                    return;
                }
                QFilter strategyJobFilter = this.getStrategyJobFilter(stattype);
                // The unfinished list uses "not C"; the job filter already leaves out status E
                // tasks, as the slice count does.
                if (StringUtils.equals("havedone", value)) {
                    strategyJobFilter.and("jobstatus", "=", "C");
                } else {
                    strategyJobFilter.and("jobstatus", "!=", "C");
                }
                this.showTargetForm(strategyJobFilter, jobEntity);
            }
        }
    }
}
