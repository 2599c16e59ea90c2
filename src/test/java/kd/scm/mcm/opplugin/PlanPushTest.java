/*
 * Checks pushing plan rows into jobs, and ending and deleting plans, by running the operations
 * from list or bill views and reading the results back from Store. plan() builds a two-row plan
 * from a new strategy, links it to the strategy's first exec-org row and puts a person on its
 * first row. The delete case runs once for the supply layout pair and once for the supply rate
 * pair. After each delete it checks that the strategy row is freed and that a re-push gives a new
 * bill number.
 */
package kd.scm.mcm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mcm.Fixtures;

/**
 * Pushing plan rows into jobs, ending and deleting a plan.
 */
class PlanPushTest {

    /**
     * The creating org and a saved user; setUp remakes both for each test after Host.reset().
     */
    private DynamicObject org;
    private DynamicObject person;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        person = Host.save("bos_user", "number", "p", "name", "p");
    }

    /**
     * Takes entity names as arguments so the delete test can reuse it for both strategy/plan
     * pairs.
     */
    private DynamicObject plan(String strategyEntity, String planEntity) {
        DynamicObject strategy = Fixtures.strategy(strategyEntity, "s", org, "2026", "C", org);
        DynamicObject plan = Fixtures.plan(planEntity, strategy, org, "2026", 2);
        // This link to the strategy's exec-org row is what delete later resets to pushstatus "0".
        plan.set("sourceentryid", strategy.getDynamicObjectCollection("entryentityorg").get(0).getPkValue());
        // Only row 0 carries the person, so the person_id check on jobs.get(0) depends on the
        // first stored job coming from row 0.
        plan.getDynamicObjectCollection("entryentity").get(0).set("person", person);
        return Store.save(plan);
    }

    @Test
    void pushingPlanRowsMakesOneJobPerRow() {
        DynamicObject plan = plan("mcm_supplylayout", "mcm_supply_plan");
        View list = Host.openList("mcm_supply_plan");
        Host.select(list, plan.getPkValue());
        // Pushes the whole selected plan; with two rows this is expected to yield two jobs.
        assertTrue(list.invokeOperation("push").isSuccess());

        List<DynamicObject> jobs = Store.rows("mcm_supplylayout_job");
        assertEquals(2, jobs.size());
        DynamicObject row = plan.getDynamicObjectCollection("entryentity").get(0);
        // The first job points back to the plan and its row 0, takes the plan's strategy as
        // strategyid, and copies org, person and starttime.
        assertEquals(plan.getPkValue(), jobs.get(0).get("sourcebill"));
        assertEquals(row.getPkValue(), jobs.get(0).get("sourceentryid"));
        assertEquals(plan.get("sourcebill"), jobs.get(0).get("strategyid"));
        assertEquals(org.getPkValue(), jobs.get(0).get("org_id"));
        assertEquals(person.getPkValue(), jobs.get(0).get("person_id"));
        assertEquals(row.get("starttime"), jobs.get(0).get("starttime"));
        // Read from Store, because push writes pushstatus "1" onto the stored plan rows, not onto
        // the local plan object.
        for (DynamicObject pushed : Store.find("mcm_supply_plan", plan.getPkValue()).getDynamicObjectCollection("entryentity")) {
            assertEquals("1", pushed.getString("pushstatus"));
        }
        // A second push of the same plan leaves the count at 2, so rows already pushed make no new
        // jobs.
        list.invokeOperation("push");
        assertEquals(2, Store.rows("mcm_supplylayout_job").size());
    }

    @Test
    void endingAPlanClosesItsJobsAndDeletingItFreesItsStrategyRow() {
        DynamicObject plan = plan("mcm_supplylayout", "mcm_supply_plan");
        // Job at status "B", to be closed by ending its plan.
        DynamicObject job = Fixtures.job("mcm_supplylayout_job", plan, 0, "B", null);
        // End is invoked from the bill form; its result is not checked, only its effects on job
        // and rows.
        Host.openBill("mcm_supply_plan", plan.getPkValue(), null).invokeOperation("end");
        assertEquals("E", Store.find("mcm_supplylayout_job", job.getPkValue()).getString("jobstatus"));
        for (DynamicObject row : Store.find("mcm_supply_plan", plan.getPkValue()).getDynamicObjectCollection("entryentity")) {
            assertEquals("2", row.getString("progress"));
        }

        // Each pair is a strategy entity followed by the plan entity made from it.
        for (String[] types : new String[][] {{"mcm_supplylayout", "mcm_supply_plan"}, {"mcm_supplyrate", "mcm_supplyrate_plan"}}) {
            DynamicObject deleted = plan(types[0], types[1]);
            DynamicObject strategy = Store.find(types[0], deleted.get("sourcebill"));
            // Marks the strategy's exec-org row as pushed so delete has a mark to reset.
            strategy.getDynamicObjectCollection("entryentityorg").get(0).set("pushstatus", "1");
            Store.save(strategy);
            View list = Host.openList(types[1]);
            Host.select(list, deleted.getPkValue());
            assertTrue(list.invokeOperation("delete").isSuccess());
            assertEquals(null, Store.find(types[1], deleted.getPkValue()));
            assertEquals("0", Store.find(types[0], strategy.getPkValue()).getDynamicObjectCollection("entryentityorg").get(0).getString("pushstatus"));
            // Re-pushing the plan from the freed strategy makes a new plan; its billno, read from
            // the last stored row, must differ from the deleted plan's number.
            Host.openBill(types[0], strategy.getPkValue(), null).invokeOperation("pushplan");
            List<DynamicObject> plans = Store.rows(types[1]);
            assertNotEquals(deleted.getString("billno"), plans.get(plans.size() - 1).getString("billno"));
        }
    }
}
