/*
 * Checks behaviour of the strategy, plan and job lists: the year filter and year column both offer
 * the items StrategyLayDownHelper.getYearComboItem gives for "2023". Operations that act on one
 * row return null and show a tip when two rows are selected. The strategy list hides strategies
 * that are out of use. Each test resets the host and creates org A.
 */
package kd.scm.mcm.formplugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.scm.mcm.Fixtures;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * The strategy, plan and job lists.
 */
class StrategyListTest {

    private DynamicObject org;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
    }

    @Test
    void theYearFilterOffersTheYearsOfTheHelper() {
        View list = Host.openList("mcm_supplylayout");
        List<String> offered = new ArrayList<>();
        // The first common filter column is the year filter; its values are compared in order
        // against the helper's list.
        for (ComboItem item : ((CommonFilterColumn) list.filterContainer.getCommonFilterColumns().get(0)).getComboItems()) {
            offered.add(item.getValue());
        }
        List<String> expected = new ArrayList<>();
        for (ComboItem item : StrategyLayDownHelper.getYearComboItem("2023")) {
            expected.add(item.getValue());
        }
        assertEquals(expected, offered);
        List<String> column = new ArrayList<>();
        // The list's year column must offer the same values, in the same order, as the filter.
        for (ValueMapItem item : list.yearColumn.getComboItems()) {
            column.add(item.getValue());
        }
        assertEquals(expected, column);
    }

    @Test
    void singleRowOperationsRefuseSeveralRows() {
        DynamicObject first = Fixtures.strategy("mcm_supplylayout", "a", org, "2026", "C", org);
        DynamicObject second = Fixtures.strategy("mcm_supplylayout", "b", org, "2026", "C", org);
        View strategies = Host.openList("mcm_supplylayout");
        Host.select(strategies, first.getPkValue(), second.getPkValue());
        // Each of change, historyview and end returns null with two rows selected and adds one
        // tip, giving three messages.
        for (String operation : new String[] {"change", "historyview", "end"}) {
            assertNull(strategies.invokeOperation(operation));
        }
        assertEquals(3, strategies.messages.size());
        assertEquals("tip: 只能选择一行策略数据进行操作。", strategies.messages.get(0));

        DynamicObject plan1 = Fixtures.plan("mcm_supply_plan", first, org, "2026", 1);
        DynamicObject plan2 = Fixtures.plan("mcm_supply_plan", second, org, "2026", 1);
        View plans = Host.openList("mcm_supply_plan");
        Host.select(plans, plan1.getPkValue(), plan2.getPkValue());
        // The plan list refuses end and planchange the same way, with planchange's own tip as the
        // last message.
        assertNull(plans.invokeOperation("end"));
        assertNull(plans.invokeOperation("planchange"));
        assertEquals("tip: 请选择一个数据进行变更操作。", plans.messages.get(plans.messages.size() - 1));

        View jobs = Host.openList("mcm_supplylayout_job");
        Host.select(jobs, Fixtures.job("mcm_supplylayout_job", plan1, 0, "A", null).getPkValue(),
                Fixtures.job("mcm_supplylayout_job", plan2, 0, "A", null).getPkValue());
        // The job list's end is refused with the same tip the strategy list shows.
        assertNull(jobs.invokeOperation("end"));
        assertEquals("tip: 只能选择一行策略数据进行操作。", jobs.messages.get(0));
    }

    @Test
    void theListShowsOnlyVersionsInUseUnlessOpenedFromHistory() {
        DynamicObject used = Fixtures.strategy("mcm_supplylayout", "a", org, "2026", "C", org);
        DynamicObject old = Fixtures.strategy("mcm_supplylayout", "b", org, "2026", "C", org);
        // The second strategy is set out of use and saved again, so the list shows only the first.
        old.set("isuse", false);
        host.Store.save(old);
        assertEquals(java.util.Collections.singletonList(used.getPkValue()), Host.openList("mcm_supplylayout").rows);
    }
}
