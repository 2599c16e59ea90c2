/*
 * Opens each strategy report, runs its query and reads every row of the report list control. It
 * expects one row per audited, in-use strategy and exec org, with job counts by status. It also
 * tests the drill-down from the audited count, which opens nothing until query permission is
 * granted on the job entity for that exec org. setUp makes the creating org A and exec orgs B and
 * C and signs in user 1 under A.
 */
package kd.scm.mcm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Host;
import host.Report;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.report.ReportList;
import kd.scm.mcm.Fixtures;

/**
 * The strategy reports, one row per strategy and exec org with its job counts by status.
 */
class StrategyReportTest {

    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    /**
     * Permission item passed to Host.grant for the drill-down test.
     */
    private static final String QUERY = "47150e89000000ac";

    private DynamicObject org;
    private DynamicObject exe1;
    private DynamicObject exe2;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        exe1 = Fixtures.org("B", "A!B");
        exe2 = Fixtures.org("C", "A!C");
        // User id 1L is passed directly, not a saved bos_user.
        Host.signIn(1L, (Long) org.getPkValue());
    }

    /**
     * A show parameter carrying only the report's form id, opened with no parent view.
     */
    private static View open(String report) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(report);
        return View.open(parameter, null);
    }

    /**
     * Status "C" and isuse true; the test's draft strategy has neither and appears in no row.
     */
    private DynamicObject strategy(String entity, String name, DynamicObject... exeorgs) {
        DynamicObject strategy = Fixtures.strategy(entity, name, org, YEAR, "C", (Object[]) exeorgs);
        strategy.set("isuse", true);
        return Store.save(strategy);
    }

    /**
     * A job tied to a strategy and an exec org in the current year, at the given jobstatus.
     */
    private DynamicObject job(String entity, DynamicObject strategy, DynamicObject exeorg, String status) {
        return Host.save(entity, "strategyid", strategy.getPkValue(), "org", exeorg, "year", YEAR, "jobstatus", status);
    }

    /**
     * Counts in the order total, doing, submit, audited, reject, chut; a null column counts as 0,
     * so a strategy without jobs gives six zeros.
     */
    private static List<Object> counts(DynamicObject row) {
        List<Object> counts = new ArrayList<>();
        for (String column : new String[] {"totalcount", "doingcount", "submitcount", "auditedcount", "rejectcount", "chutcount"}) {
            counts.add(row.get(column) == null ? 0 : ((Number) row.get(column)).intValue());
        }
        return counts;
    }

    /**
     * Each line is the report form, its strategy entity, its job entity and the job form caption
     * quoted in the permission message.
     */
    @ParameterizedTest
    @CsvSource({"mcm_supplylayout_report, mcm_supplylayout, mcm_supplylayout_job, 供应布局执行任务",
            "mcm_improve_report, mcm_performimpove, mcm_improve_job, 绩效纵向提升执行任务",
            "mcm_different_report, mcm_differentiation, mcm_differentiation_job, 绩效横向区分执行任务",
            "mcm_supplyrate_report, mcm_supplyrate, mcm_supplyrate_job, 货源率执行任务",
            "mcm_reduce_report, mcm_reduce, mcm_reduce_job, 降本增效执行任务"})
    void rowsPerStrategyAndExecOrgWithJobCountsAndDrillDown(String report, String entity, String jobEntity, String caption) {
        // first has exec orgs B and C, second only B; the draft (status "A") is built but not made
        // in use.
        DynamicObject first = strategy(entity, "first", exe1, exe2);
        DynamicObject second = strategy(entity, "second", exe1);
        Fixtures.strategy(entity, "draft", org, YEAR, "A", exe1);
        // Jobs of first: at B statuses A, C, D; at C statuses A, E; second has none.
        job(jobEntity, first, exe1, "A");
        DynamicObject audited = job(jobEntity, first, exe1, "C");
        job(jobEntity, first, exe1, "D");
        job(jobEntity, first, exe2, "A");
        job(jobEntity, first, exe2, "E");

        View view = open(report);
        assertTrue(Report.query(view));

        ReportList list = view.getControl("reportlistap");
        List<DynamicObject> rows = new ArrayList<>();
        // Reads rows until getRowData returns null, since the row count is not taken up front.
        for (int i = 0; list.getReportModel().getRowData(i) != null; i++) {
            rows.add(list.getReportModel().getRowData(i));
        }
        // Three rows: first/B, first/C and second/B; the draft gives none.
        assertEquals(3, rows.size());
        int firstB = -1;
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            Object exeorg = row.getDynamicObject("exeorg").getPkValue();
            if (first.getPkValue().equals(row.get("strategyid")) && exe1.getPkValue().equals(exeorg)) {
                firstB = i;
                // first/B: 3 jobs, of which A counts as doing, C as audited and D as rejected.
                assertEquals(Arrays.asList(3, 1, 0, 1, 1, 0), counts(row));
            } else if (first.getPkValue().equals(row.get("strategyid"))) {
                assertEquals(exe2.getPkValue(), exeorg);
                // first/C: 2 jobs, A counted as doing and E as chut.
                assertEquals(Arrays.asList(2, 1, 0, 0, 0, 1), counts(row));
            } else {
                assertEquals(second.getPkValue(), row.get("strategyid"));
                assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), counts(row));
            }
        }
        // The audited count column is a hyperlink.
        assertTrue(((ReportColumn) list.getColumns().stream()
                .filter(c -> "auditedcount".equals(((ReportColumn) c).getFieldKey())).findFirst().get()).isHyperlink());

        // Without permission the click only posts a message naming the job form, and no form is
        // shown.
        Host.hyperLinkClick(view, "reportlistap", "auditedcount", firstB);
        assertEquals("message: 无“" + caption + "”的“查询”权限，请联系管理员。", view.messages.get(view.messages.size() - 1));
        assertTrue(view.shownForms.isEmpty());

        // Once query rights on the job entity are granted for exec org B, the click opens the job
        // list with only the audited job, jobstatus "C" as a custom parameter and the report list
        // plug-in added.
        Host.grant(jobEntity, QUERY, (Long) exe1.getPkValue());
        Host.hyperLinkClick(view, "reportlistap", "auditedcount", firstB);
        View jobs = view.shownForms.get(0);
        assertEquals(jobEntity, jobs.getEntityId());
        assertEquals(Arrays.asList(audited.getPkValue()), jobs.rows);
        assertEquals("C", jobs.getFormShowParameter().getCustomParam("jobstatus"));
        assertTrue(jobs.getFormShowParameter().getCustPlugins().contains("kd.scm.mcm.report.StrategyPlan4ReportList"));
    }

    @Test
    void noCreateOrgNoQuery() {
        strategy("mcm_supplylayout", "first", exe1);
        View view = open("mcm_supplylayout_report");
        // An empty creating-org selection.
        view.model().setValue("corg", new Long[0]);

        // The query is refused with the tip to choose a creating org first, and the list gets no
        // report model.
        assertFalse(Report.query(view));
        assertEquals("tip: 请先选择创建组织。", view.messages.get(0));
        assertNull(((ReportList) view.getControl("reportlistap")).getReportModel());
    }
}
