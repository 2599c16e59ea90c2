/*
 * Opens the strategy statistics dashboard over fixture strategies, plans and jobs and checks its
 * counters, its switch between strategy types, its drill-down lists and its six job chart cards.
 * The dashboard shows cards as child forms appended to shownForms, so card returns the newest
 * match and lastShown the newest drill-down. All dates use YEAR, the current year: the strategy
 * dated 2000 is left out of every count and drill-down. setUp grants view permission on the
 * dashboard for org A before any test opens it. Drill-down results are compared as key sets, so
 * row order is not checked.
 */
package kd.scm.mcm.formplugin.edit.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.container.MessageCarouselContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.Label;
import kd.scm.mcm.Fixtures;

/**
 * The strategy dashboard and its job chart cards.
 */
class StrategyDashboardTest {

    /**
     * Current calendar year as a string, in the same form as the year field of strategies and
     * jobs.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    private DynamicObject org;
    private DynamicObject exe1;
    private DynamicObject exe2;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        exe1 = Fixtures.org("B", "A!B");
        exe2 = Fixtures.org("C", "A!C");
        // User id 1 is signed in directly; no bos_user is saved for it.
        Host.signIn(1L, (Long) org.getPkValue());
        Host.grant("mcm_strategy_statindex", "view", (Long) org.getPkValue());
    }

    /**
     * Opens the dashboard from a plain FormShowParameter with no parent view.
     */
    private static View dashboard() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mcm_strategy_statindex");
        return View.open(parameter, null);
    }

    /** The last card of a form opened in the dashboard's containers. */
    private static View card(View dashboard, String formId) {
        // Every match overwrites the previous one, so the last shown card wins; null is returned
        // when no shown form has that id.
        View card = null;
        for (View shown : dashboard.shownForms) {
            if (formId.equals(shown.getEntityId())) {
                card = shown;
            }
        }
        return card;
    }

    private static String text(View view, String label) {
        return ((Label) view.getControl(label)).getText();
    }

    private static View lastShown(View view) {
        // Throws when nothing has been shown yet, since the index would be -1.
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    private static DynamicObject inUse(DynamicObject strategy) {
        // Each dashboard strategy is set in use and saved explicitly rather than relying on the
        // fixture's default.
        strategy.set("isuse", true);
        return Store.save(strategy);
    }

    @Test
    void countsPerTypeCardSwitchRealtimeQueryAndDrillDown() {
        DynamicObject supplier1 = Host.save("bd_supplier", "number", "S1", "name", "S1");
        DynamicObject supplier2 = Host.save("bd_supplier", "number", "S2", "name", "S2");
        // first has two execution orgs and second has one, so two strategies span orgs B and C;
        // the plan has three jobs with suppliers S1, S2 and S2.
        DynamicObject first = inUse(Fixtures.strategy("mcm_supplylayout", "first", org, YEAR, "C", exe1, exe2));
        DynamicObject second = inUse(Fixtures.strategy("mcm_supplylayout", "second", org, YEAR, "C", exe1));
        inUse(Fixtures.strategy("mcm_supplylayout", "old", org, "2000", "C", exe1));
        DynamicObject plan = Fixtures.plan("mcm_supply_plan", first, exe1, YEAR, 3);
        Fixtures.job("mcm_supplylayout_job", plan, 0, "A", supplier1);
        Fixtures.job("mcm_supplylayout_job", plan, 1, "C", supplier2);
        Fixtures.job("mcm_supplylayout_job", plan, 2, "C", supplier2);

        View dashboard = dashboard();

        // The expected counts follow from those fixtures: 2 strategies, 2 execution orgs, 1 plan,
        // 3 jobs and 2 distinct suppliers.
        assertEquals(Arrays.asList("2", "2", "1", "3", "2"), Arrays.asList(text(dashboard, "supplylay_num"),
                text(dashboard, "supplylay_orgvalue"), text(dashboard, "supplylay_planvalue"),
                text(dashboard, "supplylay_jobvalue"), text(dashboard, "supplylay_supplyvalue")));
        // No strategy of the improve type exists, so its counter reads 0.
        assertEquals("0", text(dashboard, "improve_num"));
        assertFalse(dashboard.loading);
        assertEquals("#FFFFFF", dashboard.controlMetadata.get("supplylay_num").get("fc"));
        assertEquals(dashboard, card(dashboard, "mcm_strategy_jobpie").getParentView());
        // The first load shows six cards, with the job pie's parent being the dashboard itself.
        assertEquals(6, dashboard.shownForms.size());

        Host.click(dashboard, "improve_panelap");
        assertEquals("improve", dashboard.getPageCache().get("stattype"));
        assertEquals(Boolean.TRUE, dashboard.visible.get("improve_selected"));
        assertEquals("#FFFFFF", dashboard.controlMetadata.get("improve_num").get("fc"));
        // Switching to improve shows a fresh set of six cards, 12 in all, so card picks the new
        // pie, whose parent's page cache now holds "improve".
        assertEquals(12, dashboard.shownForms.size());
        assertEquals("improve", card(dashboard, "mcm_strategy_jobpie").getParentView().getPageCache().get("stattype"));

        // Clicking the counter opens a strategy list with the StrategyStatIndexList plug-in that
        // holds first and second but not the 2000 strategy.
        Host.click(dashboard, "supplylay_num");
        View list = lastShown(dashboard);
        assertEquals("mcm_supplylayout", list.getEntityId());
        assertTrue(list.getFormShowParameter().getCustPlugins().contains("kd.scm.mcm.formplugin.list.StrategyStatIndexList"));
        assertEquals(new HashSet<>(Arrays.asList(first.getPkValue(), second.getPkValue())), new HashSet<>(list.rows));

        // With an empty org selection, the real-time query stops and shows a tip asking for a
        // creating or execution org.
        dashboard.model().setValue("org", new Long[0]);
        Host.click(dashboard, "realtimequery");
        assertEquals("tip: 请选择“策略创建组织”或“策略执行组织”。", dashboard.messages.get(dashboard.messages.size() - 1));
    }

    /**
     * Saves a job directly with strategy, execution org, person, year, status, planned end and
     * actual end; null dates are stored as given.
     */
    private DynamicObject job(DynamicObject strategy, DynamicObject exeorg, DynamicObject person, String status,
            Date planend, Date end) {
        return Host.save("mcm_supplylayout_job", "strategyid", strategy.getPkValue(), "org", exeorg, "person", person,
                "year", YEAR, "jobstatus", status, "planendtime", planend, "endtime", end);
    }

    /**
     * Months are 1-based here and turned into Calendar's 0-based months; seconds are set to 1, so
     * date(1, 1, 0) is 00:00:01 on 1 January.
     */
    private static Date date(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(YEAR), month - 1, day, hour, 0, 1);
        return calendar.getTime();
    }

    @Test
    void jobChartsCountAndDrillDown() {
        DynamicObject strategy = inUse(Fixtures.strategy("mcm_supplylayout", "s", org, YEAR, "C", exe1, exe2));
        DynamicObject p1 = Host.save("bos_user", "number", "P1", "name", "P1");
        DynamicObject p2 = Host.save("bos_user", "number", "P2", "name", "P2");
        // Jobs: j1, j2 and j4 are done ("C"); j3, j5 and j7 are open ("A"); the unnamed sixth has
        // status "E" and appears in no count below.
        DynamicObject j1 = job(strategy, exe1, p1, "C", date(2, 15, 0), date(2, 10, 0));
        j1.getDynamicObjectCollection("entryentityinfo").addNew().set("exeresult", "1");
        Store.save(j1);
        DynamicObject j2 = job(strategy, exe1, p1, "C", date(5, 15, 0), date(5, 10, 0));
        j2.getDynamicObjectCollection("entryentityinfo").addNew().set("exeresult", "3");
        j2.getDynamicObjectCollection("entryentityinfo").addNew().set("exeresult", "1");
        Store.save(j2);
        DynamicObject j3 = job(strategy, exe1, p2, "A", date(1, 1, 0), null);
        DynamicObject j4 = job(strategy, exe2, p2, "C", date(8, 15, 0), date(8, 10, 0));
        DynamicObject j5 = job(strategy, exe2, p2, "A", date(12, 31, 23), null);
        job(strategy, exe2, p1, "E", date(3, 1, 0), null);
        DynamicObject j7 = job(strategy, exe1, p1, "A", date(1, 1, 1), null);

        View dashboard = dashboard();

        // completion pie
        View pie = card(dashboard, "mcm_strategy_jobpie");
        PieSeries series = ((PieChart) pie.getControl("piechartap")).getSeries().get(0);
        // Three done jobs against three open ones give the two slices and the 50.00% label;
        // clicking the first slice lists j1, j2 and j4.
        assertEquals(3, series.getData().get(0)[1]);
        assertEquals(3, series.getData().get(1)[1]);
        assertEquals("50.00%", ((Map<?, ?>) series.getPropValues().get("label")).get("formatter"));
        Host.chartClick(pie, "piechartap", (String) series.getData().get(0)[0]);
        assertEquals(ids(j1, j2, j4), new HashSet<>(lastShown(pie).rows));

        // quarterly done / undone
        View execute = card(dashboard, "mcm_strategy_jobexecute");
        List<?> quarters = (List<?>) ((HistogramChart) execute.getControl("histogramchartap")).getProperties().get("series");
        // Done per quarter: j1 in Q1, j2 in Q2, j4 in Q3 and none in Q4. Open per quarter: j3 and
        // j7 in Q1 and j5 in Q4, giving 2, 0, 0, 1.
        assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList((Object[]) ((Map<?, ?>) quarters.get(0)).get("data")));
        assertEquals(Arrays.asList(2, 0, 0, 1), Arrays.asList((Object[]) ((Map<?, ?>) quarters.get(1)).get("data")));
        Host.chartClick(execute, "histogramchartap", "Q1");
        assertEquals(ids(j1, j3, j7), new HashSet<>(lastShown(execute).rows));

        // top 5 orgs
        View top5 = card(dashboard, "mcm_strategy_jobtop5");
        List<DynamicObject> rows = top5.model().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        // exe1 ranks first: j1, j3 and j7 fall in Q1 and j2 in Q2, for a total of 4. exe2 has j4
        // and j5, for a total of 2.
        assertEquals(exe1.getPkValue(), rows.get(0).get("org_id"));
        assertEquals(Arrays.asList(3, 1, 0, 0, 4), Arrays.asList(rows.get(0).get("q1"), rows.get(0).get("q2"),
                rows.get(0).get("q3"), rows.get(0).get("q4"), rows.get(0).get("total")));
        assertEquals(2, rows.get(1).get("total"));
        Host.hyperLinkClick(top5, "entryentity", "q1", 0);
        assertEquals(ids(j1, j3, j7), new HashSet<>(lastShown(top5).rows));

        // first-pass rate
        View passTop = card(dashboard, "mcm_strategy_jobpasstop");
        HistogramChart passChart = passTop.getControl("histogramchartap");
        // exe2, named C, scores 100.0 and comes first; exe1, named B, scores 50.0 over its
        // finished jobs j1 (one result row) and j2 (two rows, the first being "3").
        assertEquals(Arrays.asList("C", "B"), passChart.getXAxes().get(0).getCategorys());
        assertEquals(Arrays.asList(100.0, 50.0), ((Map<?, ?>) ((List<?>) passChart.getProperties().get("series")).get(0)).get("data"));
        Host.chartClick(passTop, "histogramchartap", "C");
        // The drill-down for org C lists exe2's jobs j4 and j5, without the "E" job.
        assertEquals(ids(j4, j5), new HashSet<>(lastShown(passTop).rows));

        // overdue warnings
        View warm = card(dashboard, "mcm_strategy_jobwarm");
        // j3 and j7 are open with a planned end on 1 January and are counted as overdue; j5, open
        // until 31 December, is not.
        assertEquals("2", text(warm, "labelap4"));
        assertEquals(2, ((MessageCarouselContainer) warm.getControl("messagecarouselcontainera")).getData().size());
        Host.click(warm, "labelap4");
        assertEquals(ids(j3, j7), new HashSet<>(lastShown(warm).rows));

        // top 10 people by finished jobs
        View top10 = card(dashboard, "mcm_strategy_jobtop10");
        HistogramChart peopleChart = top10.getControl("histogramchartap");
        // P1 finished j1 and j2, and P2 only j4, so P1 is the first category and its drill-down
        // lists j1 and j2.
        assertEquals(Arrays.asList("P1", "P2"), peopleChart.getXAxes().get(0).getCategorys());
        Host.chartClick(top10, "histogramchartap", "P1");
        assertEquals(ids(j1, j2), new HashSet<>(lastShown(top10).rows));

        // a job with no planned end is in no quarter of the top 5, but in its org's total
        job(strategy, exe2, p2, "A", null, null);
        // The query must be run again, since the cards only reflect data present when they were
        // built.
        Host.click(dashboard, "realtimequery");
        rows = card(dashboard, "mcm_strategy_jobtop5").model().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(exe2.getPkValue(), rows.get(1).get("org_id"));
        // The new job raises exe2's total from 2 to 3 while its quarter counts stay as before.
        assertEquals(3, rows.get(1).get("total"));

        // a job planned to end at midnight on 1 April is listed in Q2
        Calendar april = Calendar.getInstance();
        // clear zeroes every field left from the current instant, so the time is exactly midnight,
        // unlike date(), which sets one second.
        april.clear();
        april.set(Integer.parseInt(YEAR), Calendar.APRIL, 1);
        DynamicObject midnight = job(strategy, exe1, p1, "A", april.getTime(), null);
        Host.click(dashboard, "realtimequery");
        top5 = card(dashboard, "mcm_strategy_jobtop5");
        Host.hyperLinkClick(top5, "entryentity", "q2", 0);
        // Q2 of exe1 now lists j2 and the midnight job, so 1 April 00:00 counts as the start of
        // Q2.
        assertEquals(ids(j2, midnight), new HashSet<>(lastShown(top5).rows));
    }

    private static HashSet<Object> ids(DynamicObject... bills) {
        // Gathers primary keys into a set, so drill-down rows can be compared regardless of order.
        HashSet<Object> ids = new HashSet<>();
        for (DynamicObject bill : bills) {
            ids.add(bill.getPkValue());
        }
        return ids;
    }
}
