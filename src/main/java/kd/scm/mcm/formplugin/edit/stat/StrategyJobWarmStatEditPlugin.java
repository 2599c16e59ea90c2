/*
 * Shows per organisation how many jobs exist, how many have status "C" and how many are overdue,
 * as cards in a message carousel, plus the overdue total over all organisations in a label that
 * opens the overdue job list. doGetAndCreateStatInfo uses the parent's statistic type, source
 * entity and filter, groups the queried jobs by org, builds a card for at most ten organisations
 * and sums the overdue counts of all of them. click handles only the label, rebuilding the
 * parent's filter with overdue conditions and passing it to showTargetForm. registerListener
 * routes both controls' clicks to this plugin.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.ArrayList;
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
import kd.bos.ext.form.container.MessageCarouselContainer;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class StrategyJobWarmStatEditPlugin extends StrategyStatFilterEdit {

    @Override
    public void registerListener(EventObject e) {
        MessageCarouselContainer mcc = this.getControl("messagecarouselcontainera");
        Label labelap4 = this.getControl("labelap4");
        // click tells these two controls apart by source type; only the label opens a list.
        mcc.addClickListener(this);
        labelap4.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    protected void doGetAndCreateStatInfo() {
        MessageCarouselContainer mcc = this.getControl("messagecarouselcontainera");
        String statType = getStatType();

        // 获取数据来源实体
        String jobEntity = getJobEntity(statType);
        if (StringUtils.isBlank(jobEntity)) {
            return;
        }
        // 创建过滤条件
        QFilter strategyJobFilter = getStrategyJobFilter(statType);

        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), jobEntity,
                "org,org.name orgname,year,planendtime,jobstatus", new QFilter[]{strategyJobFilter}, null);

        // One reduce call, and one output row, per organisation.
        DataSet statData = dataSet.groupBy(new String[]{"org", "orgname"}).reduceGroup(
                new ReduceGroupFunctionWithCollector() {
                    @Override
                    public void reduce(Iterator<Row> iterator, Collector collector) {
                        int finishNum = 0;
                        int totalNum = 0;
                        int delayNum = 0;
                        long org = 0;
                        String orgname = "";
                        // Read once per group, so all jobs of an organisation are compared against
                        // the same moment.
                        Date now = TimeServiceHelper.now();
                        while (iterator.hasNext()) {
                            Row next = iterator.next();
                            org = next.getLong("org");
                            String jobstatus = next.getString("jobstatus");
                            orgname = next.getString("orgname");
                            Date planendtime = next.getDate("planendtime");
                            // Every row counts toward total; a job is finished when its status is
                            // "C", or overdue when it is not and its planned end is set and
                            // already past, so finish + delay can be less than total.
                            totalNum++;
                            if ("C".equals(jobstatus)) {
                                finishNum++;
                            } else if (planendtime != null) {
                                if (now.after(planendtime)) {
                                    delayNum++;
                                }
                            }
                        }
                        // Value order matches getResultRowMeta: org, orgname, total, finish,
                        // delay.
                        collector.collect(new Object[]{org, orgname, totalNum, finishNum, delayNum});
                    }

                    @Override
                    public RowMeta getResultRowMeta() {
                        return new RowMeta(new String[]{"org", "orgname", "total", "finish", "delay"},
                                new DataType[]{DataType.LongType, DataType.StringType, DataType.IntegerType, DataType.IntegerType, DataType.IntegerType});
                    }
                });
        List<Map<String, Object>> data = new ArrayList<>();
        // top is taken from a copy, leaving statData itself to be read by the sum loop; no sort is
        // applied, so the ten cards follow the grouped output order, not the overdue counts.
        DataSet top = statData.copy().top(10);
        // This sum covers every organization, as the label's click lists all overdue jobs.
        int totalDelay = 0;
        for (Row row : statData) {
            totalDelay += row.getInteger("delay");
        }
        for (Row row : top) {
            // total and finish are read as strings to serve directly as label text.
            String total = row.getString("total");
            String finish = row.getString("finish");
            int delay = row.getInteger("delay");
            String orgname = row.getString("orgname");
            Map<String, String> propsMap = new HashMap<>();
            // Each key is the key of a control inside a carousel item, mapped to props whose
            // "text" sets that control's text; one map per organisation becomes one card.
            Map<String, Object> controlsMap = new HashMap<>();
            // %1$s takes the organisation name and %2$s its overdue count; e.g. an organisation
            // with 3 overdue jobs gets its name and 3 in the message.
            propsMap.put("text", String.format(ResManager.loadKDString("“%1$s”存在%2$s条逾期完成任务。", "StrategyJobWarmStatEditPlugin_0", "scm-mcm", new Object[0]), orgname, delay));
            controlsMap.put("totalwarm", propsMap);
            propsMap = new HashMap<>();
            propsMap.put("text",ResManager.loadKDString("总任务数:", "StrategyJobWarmStatEditPlugin_1", "scm-mcm", new Object[0]) );
            controlsMap.put("totallabel", propsMap);
            propsMap = new HashMap<>();
            propsMap.put("text", total);
            controlsMap.put("totalvalue", propsMap);
            propsMap = new HashMap<>();
            propsMap.put("text", ResManager.loadKDString("完成数:", "StrategyJobWarmStatEditPlugin_2", "scm-mcm", new Object[0]));
            controlsMap.put("finishlabel", propsMap);
            propsMap = new HashMap<>();
            propsMap.put("text", finish);
            controlsMap.put("finishvalue", propsMap);
            propsMap = new HashMap<>();
            propsMap.put("text", ResManager.loadKDString("逾期数:", "StrategyJobWarmStatEditPlugin_3", "scm-mcm", new Object[0]));
            controlsMap.put("delaylabel", propsMap);
            propsMap = new HashMap<>();
            propsMap.put("text", String.valueOf(delay));
            controlsMap.put("delayvalue", propsMap);
            data.add(controlsMap);
        }
        // Sets the carousel items to the cards built above, one per organisation in top.
        mcc.setData(data);
        Label label = this.getView().getControl("labelap4");
        label.setText(String.valueOf(totalDelay));
    }

    @Override
    public void click(EventObject e) {
        Object source = e.getSource();
        // Clicks from the carousel skip this block and go only to super.click.
        if(source instanceof Label){
            String label = ((Label) source).getKey();
            if(StringUtils.equals(label,"labelap4")){
                String statType = getStatType();

                // 获取数据来源实体
                String jobEntity = getJobEntity(statType);
                if(StringUtils.isBlank(jobEntity)){
                    // Returning here also skips super.click for this event.
                    return;
                }
                // 创建过滤条件
                QFilter strategyJobFilter = getStrategyJobFilter(statType);
                if(strategyJobFilter!=null) {
                    // Together these two conditions select jobs without status "C" whose planned
                    // end is at or before now.
                    strategyJobFilter.and("planendtime", "<=", TimeServiceHelper.now());
                    strategyJobFilter.and("jobstatus", "!=", "C");
                }
                // 显示页面
                showTargetForm(strategyJobFilter,jobEntity);
            }
        }
        // Also runs after showTargetForm, so the parent sees every click that gets past the entity
        // check.
        super.click(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }
}
