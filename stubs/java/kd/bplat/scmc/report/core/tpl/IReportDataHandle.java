// Stand-in for the report template's data handle: hooks the template calls while building a report.
package kd.bplat.scmc.report.core.tpl;

import java.util.List;
import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;

public interface IReportDataHandle {
	default void setupCtx(ReportDataCtx ctx) {
	}

	default void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
	}

	default void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
	}

	default void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
	}

	default List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> columns, ReportDataCtx ctx) {
		return columns;
	}
}
