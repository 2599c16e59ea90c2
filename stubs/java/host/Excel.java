// Stand-in host machinery: xlsx import files and import templates of a form.
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Rows 0-3 of a sheet are its head (entity or entry key, field kind, field key, hint); the bills' rows start at row 4.
 */
public final class Excel {

	/** Fields the platform fills itself: no template column. */
	private static final Set<String> SYSTEM = Set.of("id", "seq", "billstatus", "creator", "createtime", "isuse", "sourcebill",
			"originbill", "version", "pushstatus");
	/** The form whose import is running: BatchImportPlugin.save saves into it. */
	private static String importing;

	/**
	 * Writes and reads xlsx import sheets whose first four rows describe the columns.
	 * exportTemplate makes one column per field a user fills, taken from the form's metadata with
	 * head fields before entry fields, and then hands the file to the list plug-ins'
	 * afterExportFile. importFile groups sheet rows into bills: a row with head values opens a
	 * bill, and entry values append rows to the latest bill, so entry values that come before any
	 * head row are dropped. It then calls the import plug-in's save by reflection while the static
	 * importing field names the form. The static save builds the bills, resolves base data by
	 * number and saves through Ops, logging each failure against its bill's start row.
	 */
	private Excel() {
	}

	/** Writes the import template of a list's form, then lets the list plug-ins amend it (afterExportFile). */
	public static File exportTemplate(View list) throws IOException {
		String formId = list.getEntityId();
		File file = Files.createTempFile(formId + "-", ".xlsx").toFile();
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet(formId);
			for (int r = 0; r < 4; r++) {
				sheet.createRow(r);
			}
			List<String[]> columns = columns(formId);
			for (int c = 0; c < columns.size(); c++) {
				DynamicProperty property = property(formId, columns.get(c));
				boolean base = property instanceof BasedataProp;
				sheet.getRow(0).createCell(c).setCellValue(columns.get(c)[0]);
				sheet.getRow(1).createCell(c).setCellValue(property.getKind() + (base ? ":" + ((BasedataProp) property).getBaseEntityId() : ""));
				sheet.getRow(2).createCell(c).setCellValue(columns.get(c)[1]);
				sheet.getRow(3).createCell(c).setCellValue(base ? "number" : "");
			}
			wb.write(out);
		}
		ExportFileEvent event = new ExportFileEvent(list, file);
		for (AbstractFormPlugin plugin : list.plugins()) {
			((AbstractListPlugin) plugin).afterExportFile(event);
		}
		return file;
	}

	/** {entity or entry key, field key} of each field a user fills, head fields first. */
	private static List<String[]> columns(String formId) {
		List<String[]> columns = new ArrayList<>();
		List<String[]> entryColumns = new ArrayList<>();
		for (IDataEntityProperty property : Meta.type(formId).getProperties()) {
			if (property instanceof EntryProp && !(property instanceof MulBasedataProp)) {
				for (IDataEntityProperty field : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
					if (!SYSTEM.contains(field.getName())) {
						entryColumns.add(new String[] { property.getName(), field.getName() });
					}
				}
			} else if (!SYSTEM.contains(property.getName())) {
				columns.add(new String[] { formId, property.getName() });
			}
		}
		columns.addAll(entryColumns);
		return columns;
	}

	private static DynamicProperty property(String formId, String[] column) {
		DynamicObjectType type = Meta.type(formId);
		if (!formId.equals(column[0])) {
			type = ((EntryProp) type.getProperty(column[0])).getDynamicCollectionItemPropertyType();
		}
		return type.getProperty(column[1]);
	}

	/**
	 * Imports a file into a form: a row with head values starts a bill (its start index is the row's number as the
	 * sheet shows it), the entry values of each row add entry rows; the form's import plug-in saves the bills.
	 */
	public static ImportLogger importFile(String formId, File file) throws IOException {
		List<ImportBillData> bills = new ArrayList<>();
		try (InputStream in = new FileInputStream(file); Workbook wb = new XSSFWorkbook(in)) {
			Sheet sheet = wb.getSheetAt(0);
			DataFormatter format = new DataFormatter();
			List<String[]> columns = new ArrayList<>();
			for (int c = 0; c < sheet.getRow(2).getLastCellNum(); c++) {
				columns.add(new String[] { format.formatCellValue(sheet.getRow(0).getCell(c)), format.formatCellValue(sheet.getRow(2).getCell(c)) });
			}
			JSONObject bill = null;
			for (int r = 4; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				Map<String, JSONObject> parts = new LinkedHashMap<>();
				for (int c = 0; row != null && c < columns.size(); c++) {
					String text = format.formatCellValue(row.getCell(c)).trim();
					if (!text.isEmpty()) {
						boolean base = property(formId, columns.get(c)) instanceof BasedataProp;
						parts.computeIfAbsent(columns.get(c)[0], k -> new JSONObject()).put(columns.get(c)[1],
								base ? new JSONObject(Map.of("number", text)) : text);
					}
				}
				if (parts.containsKey(formId)) {
					bill = parts.remove(formId);
					bills.add(new ImportBillData(r + 1, bill));
				}
				for (Map.Entry<String, JSONObject> entryRow : parts.entrySet()) {
					if (bill != null) {
						if (bill.getJSONArray(entryRow.getKey()) == null) {
							bill.put(entryRow.getKey(), new JSONArray());
						}
						bill.getJSONArray(entryRow.getKey()).add(entryRow.getValue());
					}
				}
			}
		}
		ImportLogger logger = new ImportLogger();
		JSONArray plugins = Meta.json(formId).getJSONArray("importPlugins");
		importing = formId;
		try {
			BatchImportPlugin plugin = Meta.create(plugins == null ? BatchImportPlugin.class.getName() : plugins.getString(0));
			Method save = BatchImportPlugin.class.getDeclaredMethod("save", List.class, ImportLogger.class);
			save.setAccessible(true);
			save.invoke(plugin, bills, logger);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			importing = null;
		}
		return logger;
	}

	/** BatchImportPlugin.save: builds the bills from their data and saves them through the form's save operation. */
	public static ApiResult save(List<ImportBillData> rowDatas, ImportLogger logger) {
		Map<String, Integer> starts = new HashMap<>();
		List<DynamicObject> bills = new ArrayList<>();
		for (ImportBillData data : rowDatas) {
			try {
				DynamicObject bill = new DynamicObject(Meta.type(importing));
				fill(bill, data.getData());
				Store.prepare(bill);
				starts.put(String.valueOf(bill.getPkValue()), data.getStartIndex());
				bills.add(bill);
			} catch (IllegalArgumentException e) {
				logger.log(data.getStartIndex(), e.getMessage()).fail();
			}
		}
		if (!bills.isEmpty()) {
			OperationResult saved = Ops.run("save", importing, bills.toArray(new DynamicObject[0]), OperateOption.create());
			for (OperateErrorInfo error : saved.getAllErrorInfo()) {
				logger.log(starts.get(String.valueOf(error.getPkValue())), error.getMessage()).fail();
			}
		}
		ApiResult result = new ApiResult();
		result.setSuccess(logger.getFailures().isEmpty());
		return result;
	}

	private static void fill(DynamicObject object, JSONObject data) {
		for (String key : data.keySet()) {
			DynamicProperty property = object.getDynamicObjectType().getProperty(key);
			if (property instanceof EntryProp) {
				for (Object row : data.getJSONArray(key)) {
					fill(object.getDynamicObjectCollection(key).addNew(), (JSONObject) row);
				}
			} else {
				object.set(key, value(property, key, data.get(key)));
			}
		}
	}

	/** A cell's value as the field takes it; base data by number. */
	private static Object value(DynamicProperty property, String key, Object value) {
		if (property instanceof BasedataProp) {
			String number = ((JSONObject) value).getString("number");
			for (DynamicObject base : Store.rows(((BasedataProp) property).getBaseEntityId())) {
				if (number.equals(base.getString("number"))) {
					return base.getPkValue();
				}
			}
			throw new IllegalArgumentException(key + ": no " + ((BasedataProp) property).getBaseEntityId() + " numbered " + number);
		}
		String kind = property == null ? "" : property.getKind();
		switch (kind) {
		case "int":
			return Integer.valueOf(value.toString());
		case "long":
			return Long.valueOf(value.toString());
		case "decimal":
			return new BigDecimal(value.toString());
		case "boolean":
			return Boolean.valueOf(value.toString());
		default:
			return value;
		}
	}
}
