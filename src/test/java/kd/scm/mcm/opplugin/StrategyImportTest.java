/*
 * Builds xlsx files in the import template's layout with Apache POI and runs them through the
 * supply rate import. It then compares the failure map, keyed by one-based sheet row, with the
 * strategies left in Store. A data row with blank head fields adds its entry to the strategy above
 * it. Each test signs in under org A with material group G1 and supplier S1, so only the listed
 * problems make a row fail.
 */
package kd.scm.mcm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Excel;
import host.Host;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mcm.Fixtures;

/**
 * Importing supply rate strategies from an xlsx file laid out as the import template.
 */
class StrategyImportTest {

    /**
     * Sheet row 0: the entity each column belongs to, aligned by index with KEYS. That gives four
     * head fields, four entryentity fields and one entryentityorg field.
     */
    private static final String[] ENTITIES = {"mcm_supplyrate", "mcm_supplyrate", "mcm_supplyrate", "mcm_supplyrate",
        "entryentity", "entryentity", "entryentity", "entryentity", "entryentityorg"};
    /**
     * Sheet row 2: the field key of each column, in the same order as ENTITIES.
     */
    private static final String[] KEYS = {"name", "org", "year", "strategytype", "category", "material", "supplier",
        "suppliergrade", "exeorg"};
    /**
     * The current year, taken when the class loads; test rows use it as a valid year, while "1999"
     * is refused.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * A new temporary folder from JUnit for each test; file() writes import.xlsx into it.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        Host.reset();
        DynamicObject org = Fixtures.org("A", "A");
        Host.signIn(Host.save("bos_user", "number", "u1", "name", "u1").getLong("id"), org.getLong("id"));
        Fixtures.materialGroup("G1", org);
        Fixtures.supplier("S1", org);
    }

    /** An import file: the template's four head rows (entity keys, -, field keys, -), then the given rows. */
    private File file(String[]... rows) throws Exception {
        File file = dir.resolve("import.xlsx").toFile();
        try (Workbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = wb.createSheet("import");
            // Data rows start at index 4, which the failure map reports as row 5, e.g. the third
            // data row is index 6 and key 7.
            String[][] all = new String[rows.length + 4][];
            all[0] = ENTITIES;
            // Empty arrays give rows with no cells, keeping the blank template rows 1 and 3.
            all[1] = new String[0];
            all[2] = KEYS;
            all[3] = new String[0];
            System.arraycopy(rows, 0, all, 4, rows.length);
            for (int r = 0; r < all.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < all[r].length; c++) {
                    row.createCell(c).setCellValue(all[r][c]);
                }
            }
            wb.write(out);
        }
        return file;
    }

    @Test
    void rowsWithAnInvalidYearOrWithoutSupplierAreRefusedAndTheRestSaved() throws Exception {
        // Rows 5 and 6 form s1, whose second row has a blank head and adds a second entry. Row 7
        // (s2, year 1999) and row 8 (s3, no supplier) are refused.
        Map<Integer, String> failures = Excel.importFile("mcm_supplyrate", file(
                new String[] {"s1", "A", YEAR, "2", "", "G1-m", "S1", "", "A"},
                new String[] {"", "", "", "", "", "G1-m", "S1"},
                new String[] {"s2", "A", "1999", "2", "", "G1-m", "S1"},
                new String[] {"s3", "A", YEAR, "2", "", "G1-m", ""})).getFailures();

        List<DynamicObject> saved = Store.rows("mcm_supplyrate");
        // The failure map is the assertion message, so a wrong count shows why rows failed.
        assertEquals(1, saved.size(), failures.toString());
        assertEquals("s1", saved.get(0).getString("name"));
        assertEquals(2, saved.get(0).getDynamicObjectCollection("entryentity").size());
        assertEquals(1, saved.get(0).getDynamicObjectCollection("entryentityorg").size());
        assertEquals(List.of(7, 8), List.copyOf(failures.keySet()));
        // trim() allows surrounding whitespace on the year message ("Please enter a valid strategy
        // year.").
        assertEquals("请输入有效的策略年份。", failures.get(7).trim());
        assertEquals("分录第1行请输入供应商信息。", failures.get(8));
    }

    @Test
    void anotherStrategyTypeNeedsTheSupplierGrade() throws Exception {
        // Strategy type "1" rows use a category and need a supplier grade: s4 (row 5) has none and
        // is refused, s5 (row 6) with "S1-g" is saved.
        Map<Integer, String> failures = Excel.importFile("mcm_supplyrate", file(
                new String[] {"s4", "A", YEAR, "1", "G1", "", "", ""},
                new String[] {"s5", "A", YEAR, "1", "G1", "", "", "S1-g"})).getFailures();

        assertEquals(Map.of(5, "分录第1行请输入供应商分级。"), failures);
        assertEquals("s5", Store.rows("mcm_supplyrate").get(0).getString("name"));
        assertEquals(1, Store.rows("mcm_supplyrate").size());
    }

    @Test
    void aRowFailingTheSaveValidatorsIsLoggedAndNotSaved() throws Exception {
        // G2 is created by org B, so a row using it under org A passes the import's own checks and
        // is refused by the save validators.
        DynamicObject other = Fixtures.org("B", "B");
        Fixtures.materialGroup("G2", other);
        Map<Integer, String> failures = Excel.importFile("mcm_supplyrate", file(
                new String[] {"s6", "A", YEAR, "1", "G2", "", "", "S1-g"})).getFailures();

        // The save message is logged against sheet row 5, and nothing of that row is stored.
        assertEquals(Map.of(5, "当前分类“G2”在当前组织不允许使用。"), failures);
        assertTrue(Store.rows("mcm_supplyrate").isEmpty());
    }
}
