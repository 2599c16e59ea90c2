// Stand-in host machinery: convert (push) rules from the source entity's metadata.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * A rule ("convert": {target: rule}) maps target fields from field paths or SQL expressions over the source bill (or
 * the pushed entry row), builds target entry rows from source rows, runs its convert plug-ins and writes values back
 * onto the pushed source rows; targets are saved through their save operation or kept in the page cache.
 */
public final class Convert {

	private static final Map<String, DynamicObject> PAGES = new ConcurrentHashMap<>();
	private static final AtomicLong PAGE_IDS = new AtomicLong();

	private Convert() {
	}

	/** The bill a push left in the page cache under this page id. */
	static DynamicObject cached(String pageId) {
		return PAGES.get(pageId);
	}

	public static ConvertOperationResult push(PushArgs args, boolean save) {
		ConvertOperationResult result = new ConvertOperationResult();
		String source = args.getSourceEntityNumber();
		String target = args.getTargetEntityNumber();
		result.setTargetLayoutFormId(target);
		// Convert rules are read here from a "convert" object in the source entity's own metadata
		// JSON, keyed by target entity, unlike the platform, which keeps each convert rule as
		// separate rule metadata between a source and a target entity.
		JSONObject rules = Meta.json(source) == null ? null : Meta.json(source).getJSONObject("convert");
		JSONObject rule = rules == null ? null : rules.getJSONObject(target);
		if (rule == null) {
			result.setMessage("no convert rule " + source + " -> " + target);
			return result;
		}
		OperateOption option = OperateOption.create();
		for (Map.Entry<String, String> param : args.getCustomParams().entrySet()) {
			option.setVariableValue(param.getKey(), param.getValue());
		}
		List<AbstractConvertPlugIn> plugins = new ArrayList<>();
		JSONArray classes = rule.getJSONArray("plugins");
		for (int i = 0; classes != null && i < classes.size(); i++) {
			AbstractConvertPlugIn plugin = Meta.create(classes.getString(i));
			plugin.initialize(Meta.type(target), option);
			plugins.add(plugin);
		}
		String perRow = rule.getString("perRow");
		String pickedEntry = null;
		Map<Object, List<Object>> selected = new LinkedHashMap<>();
		for (ListSelectedRow row : args.getSelectedRows()) {
			List<Object> rows = selected.computeIfAbsent(row.getPrimaryKeyValue(), k -> new ArrayList<>());
			if (row.getEntryPrimaryKeyValue() != null) {
				rows.add(row.getEntryPrimaryKeyValue());
				pickedEntry = row.getEntryEntityKey();
			}
		}
		List<DynamicObject> targets = new ArrayList<>();
		List<Object[]> sources = new ArrayList<>();
		ExtendedDataEntitySet set = new ExtendedDataEntitySet();
		for (Map.Entry<Object, List<Object>> bill : selected.entrySet()) {
			List<Object[]> pushes = new ArrayList<>();
			if (perRow == null) {
				pushes.add(new Object[] { bill.getKey(), null });
			} else if (perRow.equals(pickedEntry) && !bill.getValue().isEmpty()) {
				for (Object row : bill.getValue()) {
					pushes.add(new Object[] { bill.getKey(), row });
				}
			} else {
				for (Row row : select(source, perRow + ".id", filter(rule, bill.getKey(), null, null))) {
					pushes.add(new Object[] { bill.getKey(), row.get(0) });
				}
			}
			for (Object[] push : pushes) {
				DynamicObject built = build(source, target, rule, push, pickedEntry, bill.getValue());
				if (built != null) {
					targets.add(built);
					sources.add(push);
					set.add(target, new ExtendedDataEntity(built));
				}
			}
			if (pushes.isEmpty()) {
				result.getBillReports().add(new SourceBillReport(bill.getKey(), ""));
			}
		}
		for (AbstractConvertPlugIn plugin : plugins) {
			plugin.afterFieldMapping(new AfterFieldMappingEventArgs(set));
		}
		for (AbstractConvertPlugIn plugin : plugins) {
			plugin.afterConvert(new AfterConvertEventArgs(set));
		}
		if (!save) {
			for (DynamicObject built : targets) {
				String pageId = "convert" + PAGE_IDS.incrementAndGet();
				PAGES.put(pageId, built);
				result.getCachePageIds().add(pageId);
			}
			result.setSuccess(!targets.isEmpty());
			return result;
		}
		for (int i = 0; i < targets.size(); i++) {
			OperationResult saved = Ops.run("save", target, new DynamicObject[] { targets.get(i) }, option);
			if (saved.isSuccess()) {
				result.getTargetBillIds().add(targets.get(i).getPkValue());
				writeBack(source, rule, sources.get(i));
			} else {
				StringBuilder message = new StringBuilder();
				for (OperateErrorInfo error : saved.getAllErrorInfo()) {
					message.append(error.getMessage());
				}
				result.getBillReports().add(new SourceBillReport(sources.get(i)[0], message.toString()));
			}
		}
		result.setSuccess(!result.getTargetBillIds().isEmpty() && result.getBillReports().isEmpty());
		return result;
	}

	/** The source bill (and the pushed row of the rule's entry), narrowed by the rule's filter. */
	private static QFilter[] filter(JSONObject rule, Object billId, String perRow, Object rowId) {
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("id", "=", billId));
		if (perRow != null && rowId != null) {
			filters.add(new QFilter(perRow + ".id", "=", rowId));
		}
		if (rule.getString("filter") != null) {
			filters.add(QFilter.of(rule.getString("filter")));
		}
		return filters.toArray(new QFilter[0]);
	}

	private static DataSet select(String entity, String fields, QFilter[] filters) {
		return Sql.query(entity, fields, filters, null, -1);
	}

	private static String selectList(JSONObject map) {
		List<String> items = new ArrayList<>();
		for (Map.Entry<String, Object> field : map.entrySet()) {
			items.add(field.getValue() + " " + field.getKey());
		}
		return String.join(",", items);
	}

	/** A target of the pushed bill (and row); target rows come from the source rows, only the picked ones where rows were picked. */
	private static DynamicObject build(String source, String target, JSONObject rule, Object[] push, String pickedEntry, List<Object> picked) {
		String perRow = rule.getString("perRow");
		DataSet head = select(source, selectList(rule.getJSONObject("map")), filter(rule, push[0], perRow, push[1]));
		if (!head.hasNext()) {
			return null;
		}
		DynamicObject built = Model.createNew(Meta.type(target));
		set(built, head.next(), rule.getJSONObject("map"));
		JSONObject entries = rule.getJSONObject("entries");
		for (String entry : entries == null ? new ArrayList<String>() : entries.keySet()) {
			JSONObject entryRule = entries.getJSONObject(entry);
			String from = entryRule.getString("from");
			QFilter rows = from.equals(pickedEntry) && !picked.isEmpty() ? new QFilter(from + ".id", "in", picked) : new QFilter(from + ".id", "!=", 0L);
			for (Row row : select(source, selectList(entryRule.getJSONObject("map")), new QFilter[] { new QFilter("id", "=", push[0]), rows })) {
				set(built.getDynamicObjectCollection(entry).addNew(), row, entryRule.getJSONObject("map"));
			}
		}
		return built;
	}

	private static void set(DynamicObject object, Row row, JSONObject map) {
		for (String field : map.keySet()) {
			if (row.get(field) != null) {
				object.set(field, row.get(field));
			}
		}
	}

	/** Writes the rule's values onto the pushed row (or the bill). */
	private static void writeBack(String source, JSONObject rule, Object[] pushed) {
		JSONObject values = rule.getJSONObject("writeBack");
		if (values == null) {
			return;
		}
		DynamicObject bill = Store.find(source, pushed[0]);
		DynamicObject owner = bill;
		if (pushed[1] != null) {
			for (DynamicObject row : bill.getDynamicObjectCollection(rule.getString("perRow"))) {
				if (row.getPkValue().equals(pushed[1])) {
					owner = row;
				}
			}
		}
		for (String field : values.keySet()) {
			owner.set(field, values.get(field));
		}
		Store.save(bill);
	}
}
