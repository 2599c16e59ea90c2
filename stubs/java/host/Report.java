// Stand-in host machinery: the report template's query.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

/**
 * A query runs the report form's query plug-in and data handle over the source blocks its metadata names, applies the
 * transforms and fills the report list.
 */
public final class Report {

	private Report() {
	}

	/**
	 * The report form's query button: its filter fields and the columns' head filters go through verifyQuery; when they
	 * pass, the report list ("reportlistap") shows the rows. Returns whether the query ran.
	 */
	public static boolean query(View view, QFilter... headFilters) {
		JSONObject report = Meta.json(view.getEntityId()).getJSONObject("report");
		ReportQueryParam param = new ReportQueryParam();
		for (IDataEntityProperty property : view.model().getDataEntity().getDynamicObjectType().getProperties()) {
			Object value = view.model().getValue(property.getName());
			if (value != null && !"".equals(value) && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
				param.getFilter().addFilterItem(property.getName(), value);
			}
		}
		param.getFilter().getHeadFilters().addAll(Arrays.asList(headFilters));
		for (AbstractFormPlugin plugin : view.plugins()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				((AbstractReportFormPlugin) plugin).setQueryParam(param);
				if (!((AbstractReportFormPlugin) plugin).verifyQuery(param)) {
					return false;
				}
			}
		}
		AbstractReportQuery query = Meta.create(report.getString("query"));
		query.setQueryParam(param);
		param = query.getQueryParam();
		ReportDataCtx ctx = new ReportDataCtx(param.getCustomParam());
		ctx.getShowKeyCols().addAll(report.getJSONArray("keyCols").toJavaList(String.class));
		ctx.getShowQtyCols().addAll(report.getJSONArray("qtyCols").toJavaList(String.class));
		IReportDataHandle handle = Meta.create(report.getString("handle"));
		handle.setupCtx(ctx);
		List<SrcBlockConf> blocks = new ArrayList<>();
		for (JSONObject json : report.getJSONArray("blocks").toJavaList(JSONObject.class)) {
			SrcBlockConf block = new SrcBlockConf(json.getString("entity"));
			block.setDataFs(json.getString("filter") == null ? null : QFilter.of(json.getString("filter")));
			for (Map.Entry<String, Object> col : json.getJSONObject("cols").entrySet()) {
				block.getRepoColFullSrcColMap().put(col.getKey(), col.getValue().toString());
				block.getRepoColSrcColMap().put(col.getKey(), col.getKey());
			}
			blocks.add(block);
		}
		handle.modifyBlocks(blocks, ctx);
		DataSet data = blocks(handle, blocks, ctx);
		List<IDataTransform> transforms = new ArrayList<>();
		handle.transformResult(transforms, ctx);
		for (IDataTransform transform : transforms) {
			data = transform.doTransform(data);
		}
		fill(view, report.getJSONObject("columns"), handle, ctx, data);
		return true;
	}

	/** Each block's rows, its full source columns named by its source columns; the blocks' rows one after another. */
	private static DataSet blocks(IReportDataHandle handle, List<SrcBlockConf> blocks, ReportDataCtx ctx) {
		RowMeta meta = null;
		List<Object[]> rows = new ArrayList<>();
		for (SrcBlockConf block : blocks) {
			handle.handleBlockDataSelectCols(ctx.getShowKeyCols(), block, ctx);
			List<String> select = new ArrayList<>();
			block.getRepoColFullSrcColMap().forEach((col, src) -> select.add(src + " " + block.getRepoColSrcColMap().getOrDefault(col, col)));
			DataSet data = Sql.query(block.getSrcEntity(), String.join(",", select), new QFilter[] { block.getDataFs() }, null, -1);
			meta = data.getRowMeta();
			for (Row row : data) {
				Object[] values = new Object[meta.getFieldNames().length];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.get(i);
				}
				rows.add(values);
			}
		}
		return new DataSet(meta, rows);
	}

	/** The report list's columns (as the handle and setSortAndFilter leave them) and its rows of those columns. */
	private static void fill(View view, JSONObject columns, IReportDataHandle handle, ReportDataCtx ctx, DataSet data) {
		ReportList list = view.getControl("reportlistap");
		List<AbstractReportColumn> shown = new ArrayList<>();
		List<SortAndFilterEvent> sortAndFilter = new ArrayList<>();
		DynamicObjectType rowType = new DynamicObjectType(view.getEntityId());
		for (String key : columns.keySet()) {
			ReportColumn column = new ReportColumn();
			column.setFieldKey(key);
			shown.add(column);
			sortAndFilter.add(new SortAndFilterEvent(key));
			rowType.addProperty(Meta.property(key, columns.get(key)));
		}
		list.setColumns(handle.buildShowColumn(shown, ctx));
		for (AbstractFormPlugin plugin : view.plugins()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				((AbstractReportFormPlugin) plugin).setSortAndFilter(sortAndFilter);
			}
		}
		list.setSortAndFilter(sortAndFilter);
		List<DynamicObject> rows = new ArrayList<>();
		for (Row row : data) {
			DynamicObject object = new DynamicObject(rowType);
			for (String field : data.getRowMeta().getFieldNames()) {
				if (rowType.getProperty(field) != null) {
					object.set(field, row.get(field));
				}
			}
			rows.add(object);
		}
		list.setReportModel(index -> index < rows.size() ? rows.get(index) : null);
	}
}
