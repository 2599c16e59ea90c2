/*
 * Runs after the list export has written its Excel file. It reopens the file and looks for the
 * column whose cell in the third row holds "year". It then adds a drop-down validation on that
 * column, fed from a hidden sheet of years built from the current server year. The workbook is
 * written back over the same file, and any failure is only logged.
 */
package kd.scm.mcm.formplugin.list;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.mcm.common.StrategyLayDownHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *
 * 策略导出操作
 *
 */
public class StrategyExportListPlugin extends AbstractListPlugin {
	private static final Log logger = LogFactory.getLog(StrategyExportListPlugin.class);
	private static final String DROPDOWN_CUSTOM_ITEM = "dropdown_custom_item";

	@Override
	public void afterExportFile(ExportFileEvent event) {
		File file = event.getFile();
		if (file != null) {
			Workbook wb = null;
			FileOutputStream out = null;
			try (final FileInputStream fis = new FileInputStream(file)) { // 查找字段在第几列
				wb = new XSSFWorkbook(fis);
				Sheet sheet = wb.getSheetAt(0); // 获取指定列的下拉数据
				// The header scan reads row index 2 and calls getStringCellValue on each cell, so
				// the cells before the match are expected to hold text.
				Row row = sheet.getRow(2);
				Iterator<Cell> cellIterator = row.cellIterator();
				// -1 means the column was not found; no sheet or validation is added then, but the
				// workbook is still written back.
				int i = -1;
				while (cellIterator.hasNext()) { // 获取每个Cell对象
					Cell next = cellIterator.next();
					if (next.getStringCellValue().equals("year")) { // 获取列的下标，下标从0开始
						i = next.getColumnIndex(); // 终止循环
						break;
					}
				}

				if (i != -1) {
					DataValidationHelper dataValidationHelper = sheet.getDataValidationHelper(); // 设置下拉校验
					sheet.getDataValidations();
					// The years sit on their own sheet because the list constraint points at them
					// through a formula. The sheet is hidden at the end, so users see only the
					// drop-down.
					Sheet sheet1 = wb.createSheet(DROPDOWN_CUSTOM_ITEM);
					int index = wb.getSheetIndex(DROPDOWN_CUSTOM_ITEM);
					Calendar instance = Calendar.getInstance();
					instance.setTime(TimeServiceHelper.now());
					int endYear = instance.get(Calendar.YEAR);
					// The server's current year is the anchor passed to the helper; each returned
					// value goes into column A, one per row, starting at row 1.
					List<ComboItem> yearComboItem = StrategyLayDownHelper.getYearComboItem(String.valueOf(endYear));
					for (int itemIndex = 0; itemIndex < yearComboItem.size(); itemIndex++) {
						Row row1 = sheet1.createRow(itemIndex);
						Cell cell = row1.createCell(0);
						cell.setCellValue(yearComboItem.get(itemIndex).getValue());
					}

					// With n years the formula is dropdown_custom_item!$A$1:$A$n; five items give
					// $A$1:$A$5, exactly the rows written above.
					String strFormula = String.format("%s!$%s$%d:$%s$%d", DROPDOWN_CUSTOM_ITEM, 'A', 1, 'A', yearComboItem.size());
					// 设置数据有效性加载在哪个单元格上。 四个参数分别是：起始行、终止行、起始列、终止列
					CellRangeAddressList regions = new CellRangeAddressList(4, 10000, i, i);
					// 将数据构造为下拉框
					DataValidationConstraint formulaListConstraint = dataValidationHelper.createFormulaListConstraint(strFormula);
					DataValidation validation = dataValidationHelper.createValidation(formulaListConstraint, regions);
					// For XSSF validations, setSuppressDropDownArrow(true) is what makes Excel
					// show the arrow, and the error box rejects typed values outside the list.
					if (validation instanceof XSSFDataValidation) {
						validation.setSuppressDropDownArrow(true);
						validation.setShowErrorBox(true);
					} else {
						validation.setSuppressDropDownArrow(false);
					}
					sheet.addValidationData(validation); //激活数据验证
					wb.setSheetHidden(index, true);
				}

				// XSSFWorkbook has already read the whole input into memory, so the same file can
				// be overwritten here.
				out = new FileOutputStream(file);
				wb.write(out);
			} catch (Throwable ex) {
				logger.error("strategyExport error :" + ex.getMessage());
			} finally {
				// Each close goes through safeCloseIO, so a failing close is logged and does not
				// prevent the other close.
				this.safeCloseIO(wb);
				this.safeCloseIO(out);
			}
		}
	}

	/**
	 * Accepts null because wb or out is still null when an exception happens before they are
	 * assigned.
	 */
	private void safeCloseIO(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (IOException e) {
				logger.error("close strategyExport io error:" + e.getMessage());
			}
		}
	}

}
