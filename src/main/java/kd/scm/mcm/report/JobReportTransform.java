/*
 * Adds to each report row the number of job records for its strategy and executing org, with one
 * counter per job status. doTransform collects the strategyid values from the incoming rows and
 * queries the job entity for those strategies, taking a status flag for each job row from
 * getcountselector. It left-joins those rows on strategyid and exeorg, then groups by the key
 * columns and sums the flags. The result is sorted by the headsort parameter, or by createtime
 * descending and then strategyid.
 */
package kd.scm.mcm.report;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;

public class JobReportTransform implements IDataTransform {
    private String srcEntity;
    private ReportDataCtx ctx;

    public JobReportTransform(ReportDataCtx ctx, String srcEntity) {
        this.srcEntity = srcEntity;
        this.ctx = ctx;
    }

    public DataSet doTransform(DataSet srcData) {
        Set<Long> billIds = new HashSet();
        // Iterates a copy, so srcData itself is still available for the join below.
        DataSet dataset =  srcData.copy();
        try {
            while (dataset.hasNext()) {
                Row row = dataset.next();
                billIds.add(row.getLong("strategyid"));
            }
        } finally {
            if (dataset != null) {
                dataset.close();
            }
        }

        // No strategy ids means nothing to count, so the rows go back unchanged.
        if(billIds.size()==0)
        {
            return srcData;
        }
        DataSet finish = null;
        DataSet jobDataSet = null;
        GroupbyDataSet groupby = null;
        try {
            Set<String> jobShowColset = this.ctx.getShowQtyCols();
            Set<String> billShowColset = this.ctx.getShowKeyCols();
            QFilter jobQFilter = new QFilter("strategyid", "in", billIds);
            jobDataSet = QueryServiceHelper.queryDataSet("queryOrder", this.srcEntity, "org.id as org, strategyid," + this.getcountselector(), jobQFilter.toArray(), (String)null);
            String[] jobShowCols = jobShowColset.toArray(new String[0]);
            String[] billShowCols = billShowColset.toArray(new String[0]);
            // When no job rows match, srcData is returned unsorted and without the counter
            // columns.
            if (jobDataSet.hasNext()) {
                srcData.leftJoin(jobDataSet).on("strategyid", "strategyid").select(billShowCols, jobShowCols);
                finish = srcData.leftJoin(jobDataSet).on("strategyid", "strategyid")
                        .on("exeorg", "org").select(billShowCols, jobShowCols).finish();
                // Example: strategy 5 at exeorg 10 with three jobs in status A, B and B becomes
                // one row with totalcount 3, doingcount 1 and submitcount 2.
                groupby = finish.groupBy(billShowCols);
                groupby = groupby.sum("totalcount", "totalcount").sum("doingcount", "doingcount")
                        .sum("submitcount", "submitcount").sum("auditedcount", "auditedcount")
                        .sum("rejectcount", "rejectcount").sum("chutcount", "chutcount");
                srcData = groupby.finish();
                String sort = (String)this.ctx.getParam("headsort");
                if (StringUtils.isEmpty(sort)) {
                    srcData = srcData.orderBy(new String[]{"createtime desc ", "strategyid"});
                } else {
                    // headsort is split on commas, so each part is passed to orderBy as its own
                    // expression.
                    srcData = srcData.orderBy(sort.split(","));
                }
            }
        } finally {
            if (finish != null) {
                finish.close();
            }

            if (jobDataSet != null) {
                jobDataSet.close();
            }

        }

        return srcData;
    }

    private String getcountselector() {
        StringBuilder selector = new StringBuilder();
        // Each job row adds 1 to totalcount and 1 to at most one status column; a blank status
        // counts as doing.
        selector.append(" 1 as totalcount,");
        selector.append(" (case when jobstatus = 'A' or jobstatus =' ' then 1 else 0 end ) as doingcount,");
        selector.append(" (case when jobstatus = 'B' then 1 else 0 end ) as submitcount, ");
        selector.append(" (case when jobstatus = 'C'  then 1 else 0 end ) as auditedcount,");
        selector.append("( case when jobstatus = 'D' then 1 else 0 end )as rejectcount,");
        selector.append(" (case when jobstatus = 'E' then 1 else 0 end ) as chutcount ");
        return selector.toString();
    }
}
