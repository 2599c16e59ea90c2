/*
 * Drives job bills through their operations and reads the stored job and its plan row afterwards.
 * The operations are a submit followed by workflow decisions, unsubmit, end, delete, and a
 * list-wide submit. setUp signs a user in under one org and builds a plan whose first row is
 * already marked pushed, in progress and audited. That lets each test watch those three plan-row
 * fields being set or cleared.
 */
package kd.scm.mcm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Flow;
import host.Host;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.mcm.Fixtures;

/**
 * A workflow decision written back onto a job; unsubmitting, ending and deleting a job.
 */
class JobOperationTest {

    /**
     * Entity id of the job bill, used for every save, find and open below.
     */
    private static final String JOB = "mcm_supplylayout_job";

    /**
     * Set by setUp before each test; job() and planRow() both read it.
     */
    private DynamicObject plan;

    @BeforeEach
    void setUp() {
        Host.reset();
        DynamicObject org = Fixtures.org("A", "A");
        Host.signIn(Host.save("bos_user", "number", "u1", "name", "u1").getLong("id"), org.getLong("id"));
        // Only entry row 0 of this plan is used by the tests.
        plan = Fixtures.plan("mcm_supply_plan", Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "C", org), org, "2026", 1);
        DynamicObject row = plan.getDynamicObjectCollection("entryentity").get(0);
        // These three marks are what unsubmit and delete are expected to clear: delete resets
        // pushstatus to "0" and blanks progress and auditresult.
        row.set("pushstatus", "1");
        row.set("progress", "1");
        row.set("auditresult", "1");
        // Saved so the marks are in Store, where planRow() reads them back.
        Store.save(plan);
    }

    private DynamicObject job(String status) {
        DynamicObject job = Fixtures.job(JOB, plan, 0, status, null);
        // Status "B" is what a submit leaves on a strategy in StrategyOperationTest, so a job made
        // here starts out as submitted and unsubmit has something to undo.
        job.set("billstatus", "B");
        return Store.save(job);
    }

    private DynamicObject planRow() {
        // Re-reads the plan from Store on each call, so an assertion sees what an operation saved
        // rather than the fixture's in-memory copy.
        return Store.find("mcm_supply_plan", plan.getPkValue()).getDynamicObjectCollection("entryentity").get(0);
    }

    @Test
    void aNodeDecisionIsWrittenBackAsAFeedbackRow() {
        // Saved without forcing billstatus, so submit is allowed to run on it.
        DynamicObject job = Store.save(Fixtures.job(JOB, plan, 0, "A", null));
        assertTrue(Host.openBill(JOB, job.getPkValue(), null).invokeOperation("submit").isSuccess());
        // Each decision at node1 becomes one feedback row, in call order. The opinion parts are
        // each followed by ";", so "ok" gives "ok;" and "a","b" gives "a;b;". Approve is stored as
        // exeresult "4" and reject as "3".
        Flow.decide(job.getPkValue(), "node1", "approve", "ok");
        Flow.decide(job.getPkValue(), "node1", "reject", "a", "b");

        DynamicObjectCollection rows = Store.find(JOB, job.getPkValue()).getDynamicObjectCollection("entryentityinfo");
        assertEquals(2, rows.size());
        assertEquals("ok;", rows.get(0).getString("realview"));
        assertEquals("4", rows.get(0).getString("exeresult"));
        assertEquals("a;b;", rows.get(1).getString("realview"));
        assertEquals("3", rows.get(1).getString("exeresult"));
    }

    @Test
    void unsubmitEndAndDeleteUpdateThePlanRow() {
        DynamicObject job = job("B");
        // Unsubmit moves jobstatus from "B" back to "A" and blanks the progress mark ("1") on the
        // plan row.
        assertTrue(Host.openBill(JOB, job.getPkValue(), null).invokeOperation("unsubmit").isSuccess());
        assertEquals("A", Store.find(JOB, job.getPkValue()).getString("jobstatus"));
        assertTrue(planRow().getString("progress").isBlank());

        // End and delete are run from the list view with the job selected, not from the bill form.
        View list = Host.openList(JOB);
        Host.select(list, job.getPkValue());
        assertTrue(list.invokeOperation("end").isSuccess());
        // End sets jobstatus "E" and plan-row progress "2".
        assertEquals("E", Store.find(JOB, job.getPkValue()).getString("jobstatus"));
        assertEquals("2", planRow().getString("progress"));

        assertTrue(list.invokeOperation("delete").isSuccess());
        // After delete the job is gone, and every mark setUp put on the plan row is undone.
        assertNull(Store.find(JOB, job.getPkValue()));
        assertEquals("0", planRow().getString("pushstatus"));
        assertTrue(planRow().getString("progress").isBlank());
        assertTrue(planRow().getString("auditresult").isBlank());
    }

    @Test
    void aBatchSubmitRefusesOnlyTheJobWhosePlanIsChanging() {
        DynamicObject free = Store.save(Fixtures.job(JOB, plan, 0, "A", null));
        // A second plan from the same strategy (found through the first plan's sourcebill) and the
        // same org.
        DynamicObject other = Fixtures.plan("mcm_supply_plan", Store.find("mcm_supplylayout", plan.get("sourcebill")), plan.get("org_id"), "2026", 1);
        DynamicObject changing = Store.save(Fixtures.job(JOB, other, 0, "A", null));
        // A submitted change bill whose entry names the changing job's source row marks that plan
        // row as under change.
        DynamicObject bill = Host.save("mcm_supplyplan_change", "planid", other.getPkValue(), "billstatus", "B");
        bill.getDynamicObjectCollection("entryentity1").addNew().set("planentryid1", changing.get("sourceentryid"));
        Store.save(bill);

        View list = Host.openList(JOB);
        Host.select(list, free.getPkValue(), changing.getPkValue());
        // Only the free job's id is returned, so the batch is not refused as a whole; just the job
        // tied to the changing plan row is left out.
        assertEquals(java.util.Arrays.asList(free.getPkValue()), list.invokeOperation("submit").getSuccessPkIds());
    }
}
