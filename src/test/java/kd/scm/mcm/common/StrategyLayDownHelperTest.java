/*
 * Tests StrategyLayDownHelper lookups and updates on one strategy, its two-row plan and one
 * status-B job on row 0. The lookups find rows or plans with jobs in given statuses and spot an
 * open change bill on a plan row; the updates close plans and jobs by strategy id.
 */
package kd.scm.mcm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mcm.Fixtures;

class StrategyLayDownHelperTest {

    private DynamicObject strategy;
    private DynamicObject plan;
    private DynamicObject job;

    @BeforeEach
    void setUp() {
        Host.reset();
        DynamicObject org = Fixtures.org("A", "A");
        strategy = Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "C", org);
        plan = Fixtures.plan("mcm_supply_plan", strategy, org, "2026", 2);
        // Only row 0 gets a job, so row 1 serves as the control case in the lookups.
        job = Fixtures.job("mcm_supplylayout_job", plan, 0, "B", null);
    }

    /**
     * Maps row indexes to the plan's entry row primary keys, which are the ids the helper takes
     * and returns.
     */
    private Set<Object> rowIds(int... rows) {
        Set<Object> ids = new HashSet<>();
        for (int row : rows) {
            ids.add(plan.getDynamicObjectCollection("entryentity").get(row).getPkValue());
        }
        return ids;
    }

    @Test
    void jobsAreFoundByPlanRowAndStatus() {
        // The result is the subset of the given rows that have a job in one of the statuses. With
        // only C asked for, the status-B job matches nothing.
        assertEquals(rowIds(0), StrategyLayDownHelper.getJob("mcm_supply_plan", rowIds(0, 1), new String[] {"B", "C"}));
        assertTrue(StrategyLayDownHelper.getJob("mcm_supply_plan", rowIds(0, 1), new String[] {"C"}).isEmpty());
        assertTrue(StrategyLayDownHelper.checkHasJob("mcm_supply_plan", Collections.singleton(plan.getPkValue()), new String[] {"B"}));
        assertFalse(StrategyLayDownHelper.checkHasJob("mcm_supply_plan", Collections.singleton(plan.getPkValue()), new String[] {"A"}));
    }

    @Test
    void aChangeBillInFlightIsFoundByPlanRow() {
        assertFalse(StrategyLayDownHelper.checkHasChangingPlan("mcm_supplylayout_job", rowIds(0)));
        // The change bill is saved with no billstatus and is still found. Once its billstatus is
        // set to C, the row no longer counts as changing.
        DynamicObject bill = new DynamicObject(host.Meta.type("mcm_supplyplan_change"));
        bill.set("planid", plan.getPkValue());
        bill.getDynamicObjectCollection("entryentity1").addNew().set("planentryid1", rowIds(0).iterator().next());
        Store.save(bill);
        assertTrue(StrategyLayDownHelper.checkHasChangingPlan("mcm_supplylayout_job", rowIds(0)));
        assertFalse(StrategyLayDownHelper.checkHasChangingPlan("mcm_supplylayout_job", rowIds(1)));
        bill.set("billstatus", "C");
        Store.save(bill);
        assertFalse(StrategyLayDownHelper.checkHasChangingPlan("mcm_supplylayout_job", rowIds(0)));
    }

    @Test
    void saveBillInfoClosesPlansOrJobs() {
        Set<Object> ids = Collections.singleton(strategy.getPkValue());
        // With "1", plans whose sourcebill is the strategy get billstatus D, and row 1, which has
        // no job, gets progress 2.
        StrategyLayDownHelper.saveBillInfo("mcm_supply_plan", ids, "sourcebill", "1");
        DynamicObject closed = Store.find("mcm_supply_plan", plan.getPkValue());
        assertEquals("D", closed.getString("billstatus"));
        assertEquals("2", closed.getDynamicObjectCollection("entryentity").get(1).getString("progress"));

        // With "2", jobs are matched by strategyid instead, and the status-B job becomes E.
        StrategyLayDownHelper.saveBillInfo("mcm_supplylayout_job", ids, "strategyid", "2");
        assertEquals("E", Store.find("mcm_supplylayout_job", job.getPkValue()).getString("jobstatus"));
    }
}
