/*
 * Supplies the shared data handling for the strategy job reports, where each subclass names a
 * source entity and a job entity. setupCtx stores the SupplyLayoutReportParam from the context.
 * getPageFilter reads that parameter without a null check, so setupCtx has to run before
 * modifyBlocks. modifyBlocks adds a page filter, built from that parameter and the grid head
 * filters, to the matching block. handleBlockDataSelectCols makes sure a strategyid column exists,
 * and transformResult appends a JobReportTransform that adds job counts per status.
 */
package kd.scm.mcm.report;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

public abstract class AbstractReportHandle implements IReportDataHandle {
    protected abstract String getSrcEntity();
    protected abstract String getSrcJobEntity();
    /**
     * Set in setupCtx under the class-name key that StrategyReportPlugin.verifyQuery uses for its
     * custom parameter.
     */
    private SupplyLayoutReportParam reportParam;
    protected IDataTransform getTransform(ReportDataCtx ctx) {
        return new JobReportTransform(ctx, getSrcJobEntity());
    }

    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        QFilter generalFs = getPageFilter(ctx);

        for(SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            QFilter dataFs = srcBlockConf.getDataFs();
            // Blocks without a filter get an always-true one, so the page filter can be and-ed
            // onto a non-null object.
            if (dataFs == null) {
                dataFs = QFilter.of("1=1", new Object[0]);
                srcBlockConf.setDataFs(dataFs);
            }

            // Only the block for this handler's source entity receives the page filter; other
            // blocks keep their own filter.
            if (this.getSrcEntity().equals(srcEntity)) {
                srcBlockConf.getDataFs().and(generalFs);
                dataFs.and(generalFs);
            }
        }

    }

    public void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(this.getTransform(ctx));
    }

    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
        // putIfAbsent keeps any mapping the block already has; otherwise strategyid is read from
        // the source id, which JobReportTransform collects and joins on.
        repoColFullSrcColMap.putIfAbsent("strategyid", "id");
        Map<String, String> repoColSrcColMap = blockConf.getRepoColSrcColMap();
        repoColSrcColMap.putIfAbsent("strategyid", "strategyid");
    }

    public void setupCtx(ReportDataCtx ctx) {
        this.reportParam = (SupplyLayoutReportParam)ctx.getParam(SupplyLayoutReportParam.class.getName());
    }

    /**
     * Renames each head filter's property from its report column key to a source field path, for
     * example createorg to org.name, and ands it onto qFilter. The filter objects in the context
     * list are changed in place, and any other property passes through unchanged.
     */
    private void setBaseDataHeadFilter(QFilter qFilter, ReportDataCtx ctx) {
        List<QFilter> headFilters = (List)ctx.getParam("headfilter");
        if (headFilters != null && !headFilters.isEmpty()) {
            for(QFilter headFilter : headFilters) {
                if ("createorg".equals(headFilter.getProperty())) {
                    headFilter.__setProperty("org.name");
                } else if ("exeorg".equals(headFilter.getProperty())) {
                    headFilter.__setProperty("entryentityorg.exeorg.name");
                } else if ("strategyname".equals(headFilter.getProperty())) {
                    headFilter.__setProperty("name");
                }

                qFilter.and(headFilter);
            }

        }
    }

    private QFilter getPageFilter(ReportDataCtx ctx) {
        QFilter qFilter = QFilter.of("1=1", new Object[0]);
        // Creating orgs are always applied; exeorg, year and name only when set, so an empty
        // exeorg list, an empty year or a null name adds no condition.
        qFilter.and(new QFilter("org", "in", this.reportParam.getCreateorgs()));
        List<Long> exeorgIds = this.reportParam.getExeorg();
        if (exeorgIds != null && !exeorgIds.isEmpty()) {
            qFilter.and(new QFilter("entryentityorg.exeorg", "in", exeorgIds));
        }

        String year = this.reportParam.getYear();
        if (StringUtils.isNotEmpty(year)) {
            qFilter.and(new QFilter("year", "=", year));
        }

        String name = this.reportParam.getName();
        if (name != null) {
            qFilter.and(new QFilter("name", "=", name));
        }

        this.setBaseDataHeadFilter(qFilter, ctx);
        // Only records with isuse 1 and billstatus C are reported, whatever the user filters.
        qFilter.and(new QFilter("isuse", "=", "1"));
        qFilter.and(new QFilter("billstatus", "=", "C"));
        return qFilter;
    }

    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> columns, ReportDataCtx ctx) {
        ReportColumn reportCol = null;
        String field = null;

        for(AbstractReportColumn col : columns) {
            reportCol = (ReportColumn)col;
            field = reportCol.getFieldKey();
            // These six counter columns are the ones StrategyReportPlugin.hyperLinkClick turns
            // into job list drill-downs.
            if ("totalcount".equals(field) || "doingcount".equals(field) || "submitcount".equals(field) || "auditedcount".equals(field) || "rejectcount".equals(field) || "chutcount".equals(field)) {
                ((ReportColumn)col).setHyperlink(true);
            }
        }

        return columns;
    }
}
