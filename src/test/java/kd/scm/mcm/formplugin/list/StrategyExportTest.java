/*
 * Exports a list's import template through Excel.exportTemplate and reads it back with Apache POI
 * to check the year drop-down. For the strategy list, the sheet gets one data validation on the
 * year column, backed by a hidden sheet of three consecutive years starting with the current one.
 * A supplier list carrying the same export plug-in but no year column comes out with one sheet and
 * no validation.
 */
package kd.scm.mcm.formplugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Excel;
import host.Host;
import host.View;
import kd.bos.list.ListShowParameter;

/**
 * Exporting a strategy list's import template.
 */
class StrategyExportTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * The file stream is closed once XSSFWorkbook has loaded it; the caller closes the returned
     * workbook.
     */
    private static Workbook read(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return new XSSFWorkbook(in);
        }
    }

    @Test
    void theYearColumnGetsADropDownOfTheValidYears() throws Exception {
        try (Workbook wb = read(Excel.exportTemplate(Host.openList("mcm_supplylayout")))) {
            Sheet sheet = wb.getSheetAt(0);
            int column = -1;
            // Row 2 holds the field keys; the loop keeps the index of the last cell reading
            // "year", or -1 if none does.
            for (Cell cell : sheet.getRow(2)) {
                column = "year".equals(cell.getStringCellValue()) ? cell.getColumnIndex() : column;
            }
            assertEquals(1, sheet.getDataValidations().size());
            DataValidation validation = sheet.getDataValidations().get(0);
            // The single validation refers to A1:A3 of the hidden item sheet.
            assertEquals("dropdown_custom_item!$A$1:$A$3", validation.getValidationConstraint().getFormula1());
            CellRangeAddress region = validation.getRegions().getCellRangeAddress(0);
            // The validation starts at row 4, below the header rows, and covers only the year
            // column.
            assertEquals(column, region.getFirstColumn());
            assertEquals(column, region.getLastColumn());
            assertEquals(4, region.getFirstRow());

            Sheet items = wb.getSheet("dropdown_custom_item");
            assertTrue(wb.isSheetHidden(wb.getSheetIndex(items)));
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // getLastRowNum is zero-based, so 2 means three rows: this year, next year and the
            // year after.
            assertEquals(2, items.getLastRowNum());
            for (int i = 0; i < 3; i++) {
                assertEquals(String.valueOf(year + i), items.getRow(i).getCell(0).getStringCellValue());
            }
        }
    }

    @Test
    void aFormWithoutAYearColumnIsLeftAsItWas() throws Exception {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bd_supplier");
        // The export plug-in is attached by class name to a bd_supplier list, whose template has
        // no year column.
        parameter.addCustPlugin(StrategyExportListPlugin.class.getName());
        try (Workbook wb = read(Excel.exportTemplate(View.open(parameter, null)))) {
            assertEquals(1, wb.getNumberOfSheets());
            assertTrue(wb.getSheetAt(0).getDataValidations().isEmpty());
            assertEquals("number", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
        }
    }
}
