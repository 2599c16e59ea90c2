/*
 * Fills a grid with the five organisations that have the most jobs, each row counting jobs by the
 * quarter of their planned end time plus a total, and opens a job list when a count cell's
 * hyperlink is clicked. doGetAndCreateStatInfo takes the statistic type, source entity and filter
 * from the parent, groups the queried jobs by org, ranks them and rewrites entryentity.
 * hyperLinkClick maps the clicked column to a quarter filter, reads the org of the clicked row
 * from that same entry and passes the filter to showTargetForm. No job status condition is added,
 * so every job the parent's filter admits is counted.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Locale;

import kd.bos.algo.Collector;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class StrategyJobTop5StatEditPlugin extends StrategyStatFilterEdit implements HyperLinkClickListener {

    private static final String[] QUARTER;

    static{
        QUARTER = new String[]{"Q1","Q2","Q3","Q4"};
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        // All hyperlink clicks in this grid reach hyperLinkClick, which relies on the column keys
        // q1–q4 and total written below.
        entryGrid.addHyperClickListener(this::hyperLinkClick);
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
        if (StringUtils.isBlank(jobEntity)) {
            return;
        }
        // 创建过滤条件
        QFilter strategyJobFilter = getStrategyJobFilter(statType);
        // 月份到季度的映射
        int[] month = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};

        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), jobEntity,
                "planendtime,jobstatus,starttime,org", new QFilter[]{strategyJobFilter}, null);
        // Grouping on org alone gives one reduce call and one output row per organisation.
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"org"});
        DataSet statData = groupbyDataSet.reduceGroup(
                new ReduceGroupFunctionWithCollector() {
                    @Override
                    public void reduce(Iterator<Row> iterator, Collector collector) {
                        // counts[0..3] are the quarters and counts[4] the total; result is org
                        // followed by these five, matching getResultRowMeta.
                        Integer[] counts = {0, 0, 0, 0, 0};
                        Object[] result = new Object[6];
                        long orgId = 0;
                        while (iterator.hasNext()) {
                            Row next = iterator.next();
                            orgId = next.getLong("org");
                            result[0] = orgId;
                            Date planendtime = next.getDate("planendtime");
                            if(planendtime == null) {
                                // Like a month outside the table: in no quarter, but in the total.
                                counts[4] = counts[4] + 1;
                                continue;
                            }
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(planendtime);
                            // e.g. a planned end in August gives MONTH 7, which maps to 2 and is
                            // counted in q3.
                            int monthIndex = calendar.get(Calendar.MONTH);
                            if (month.length > monthIndex) {
                                int quarter = month[monthIndex];
                                counts[quarter] = counts[quarter] + 1;
                            }
                            counts[4] = counts[4] + 1;
                        }
                        for (int i = 0; i < counts.length; i++) {
                            result[i + 1] = counts[i];
                        }

                        collector.collect(result);
                    }

                    @Override
                    public RowMeta getResultRowMeta() {
                        return new RowMeta(new String[]{"org", "q1", "q2", "q3", "q4", "total"},
                                new DataType[]{DataType.LongType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType});
                    }
                });
        DataSet top = statData.orderBy(new String[]{"total desc"}).top(5);
        // Clearing the entry first keeps rows from an earlier run from staying under the new ones.
        this.getModel().deleteEntryData("entryentity");
        // Each set call fills row i; batchCreateNewEntryRow then creates one entry row per index,
        // so fewer than five organisations give fewer rows.
        TableValueSetter ts = new TableValueSetter(new String[0]);
        int i = 0;
        for (Row row : top) {
            ts.set("org", row.getLong("org"), i);
            ts.set("q1", row.getInteger("q1"), i);
            ts.set("q2", row.getInteger("q2"), i);
            ts.set("q3", row.getInteger("q3"), i);
            ts.set("q4", row.getInteger("q4"), i);
            ts.set("total", row.getInteger("total"), i);
            i++;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
        model.batchCreateNewEntryRow("entryentity", ts);

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

        String fieldName = hyperLinkClickEvent.getFieldName();
        if (StringUtils.isNotBlank(fieldName)) {
            // A column key such as "q3" becomes "Q3" for getQuarterFilter; Locale.ENGLISH makes
            // the upper-casing independent of the default locale.
            QFilter quarterFilter = getQuarterFilter(fieldName.toUpperCase(Locale.ENGLISH));
            // Only columns that yield a quarter filter, and the total column, open a list; clicks
            // on other columns do nothing.
            if(quarterFilter != null || StringUtils.equals("total",fieldName)){
                // 获取统计类型
                String statType = getStatType();

                // 获取数据来源实体
                String jobEntity = getJobEntity(statType);
                if (StringUtils.isBlank(jobEntity)) {
                    return;
                }
                DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                // The event's row index points into the same entry rows written in
                // doGetAndCreateStatInfo; org_id holds the id of the row's org.
                DynamicObject dynamicObject = entryentity.get(hyperLinkClickEvent.getRowIndex());
                long orgId = dynamicObject.getLong("org_id");
                // The org condition is added only to a quarter filter; for total, quarterFilter
                // stays null and is passed on as it is.
                if(quarterFilter != null) {
                    quarterFilter.and("org", "=", orgId);
                }
                showTargetForm(quarterFilter, jobEntity);
            }
        }
    }
}
