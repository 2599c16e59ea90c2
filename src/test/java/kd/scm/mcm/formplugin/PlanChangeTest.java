/*
 * Covers plan editing and plan change across the five strategy families in TYPES. Closed plans
 * open read-only, and differentiation plan rows are built from a selected strategy row. planchange
 * is refused when all jobs are submitted or a change bill is pending. The change form's
 * createchangebill makes a bill whose audit rewrites plan rows and replaces their jobs. Each test
 * signs in one user at one org after a reset, and plan(type) builds a strategy and a two-row plan
 * and pushes it so that each row gets a job.
 */
package kd.scm.mcm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import host.View;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.mcm.Fixtures;
import kd.scm.mcm.common.IMCMConstant;

/**
 * Editing a plan, starting its change, the change bill and its audit.
 */
class PlanChangeTest {

    /**
     * Each row lists, in order, the strategy, plan, job, change form and change bill entities of
     * one family; tests index them as type[0] to type[4].
     */
    private static final String[][] TYPES = {
        {"mcm_supplylayout", "mcm_supply_plan", "mcm_supplylayout_job", "mcm_supply_plan_change", "mcm_supplyplan_change"},
        {"mcm_performimpove", "mcm_improve_plan", "mcm_improve_job", "mcm_improve_plan_change", "mcm_improveplanchangebill"},
        {"mcm_supplyrate", "mcm_supplyrate_plan", "mcm_supplyrate_job", "mcm_supplyrateplan_change", "mcm_supplyrate_changebill"},
        {"mcm_reduce", "mcm_reduce_plan", "mcm_reduce_job", "mcm_reduce_plan_change", "mcm_reduce_planchangebill"},
        {"mcm_differentiation", "mcm_differentiation_plan", "mcm_differentiation_job", "mcm_diff_plan_change", "mcm_diffplan_changebill"}};

    private DynamicObject org;
    private DynamicObject person;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        person = Host.save("bos_user", "number", "p", "name", "p");
        Host.signIn(person.getLong("id"), org.getLong("id"));
    }

    /** A plan of two rows, pushed into two jobs. */
    private DynamicObject plan(String[] type) {
        DynamicObject strategy = Fixtures.strategy(type[0], "s", org, "2026", "C", org);
        DynamicObject plan = Fixtures.plan(type[1], strategy, org, "2026", 2);
        View list = Host.openList(type[1]);
        Host.select(list, plan.getPkValue());
        list.invokeOperation("push");
        // Re-read from the store so callers see the plan as saved after the push rather than the
        // fixture object.
        return Store.find(type[1], plan.getPkValue());
    }

    private List<DynamicObject> jobs(String[] type) {
        return Store.rows(type[2]);
    }

    @Test
    void aClosedPlanOpensReadOnlyAndTheDifferentiationPlanNeedsAStrategyRow() {
        DynamicObject closed = plan(TYPES[0]);
        closed.set("billstatus", "D");
        Store.save(closed);
        // A billstatus of D makes the plan bill open in VIEW status.
        assertEquals(OperationStatus.VIEW, Host.openBill("mcm_supply_plan", closed.getPkValue(), null).getStatus());

        DynamicObject level = Host.save("bd_categorygrade", "number", "L1", "name", "L1");
        // Created with no plan rows; the single strategyinfo row added below is what newentry
        // copies from.
        DynamicObject diff = Fixtures.plan("mcm_differentiation_plan", Fixtures.strategy("mcm_differentiation", "d", org, "2026", "C", org), org, "2026", 0);
        DynamicObject info = diff.getDynamicObjectCollection("strategyinfo").addNew();
        info.set("categorylevel_stgy", level);
        info.set("policytype_stgy", "2");
        info.set("policy_stgy", "policy");
        info.set("starttime_stgy", new Date(0));
        Store.save(diff);
        View view = Host.openBill("mcm_differentiation_plan", diff.getPkValue(), null);
        // With no strategyinfo row selected, newentry is refused with an error and adds no row.
        view.invokeOperation("newentry");
        assertEquals("error: 请先勾选一条策略信息。", view.messages.get(0));
        assertEquals(0, view.model().getEntryEntity("entryentity").size());

        ((EntryGrid) view.getControl("strategyinfo")).setSelectRows(new int[] {0});
        view.invokeOperation("newentry");
        // With row 0 selected, the new entry row takes its level, policy type, policy and start
        // time from the *_stgy fields of that strategy row.
        assertEquals(level.getPkValue(), view.getModel().getValue("categorylevel_id", 0));
        assertEquals("2", view.getModel().getValue("policytype", 0));
        assertEquals("policy", view.getModel().getValue("policy", 0));
        assertEquals(new Date(0), view.getModel().getValue("starttime", 0));

        // Once policytype is changed from 2 to 1, submit is expected to report that strategy info
        // row 1 has no matching row in the execution details tab.
        view.getModel().setValue("policytype", "1", 0);
        view.invokeOperation("save");
        view.invokeOperation("submit");
        assertTrue(view.messages.contains("error: “策略信息”页签中第1行的内容没有添加到“策略执行详情”页签中，请对应增行添加。"), view.messages.toString());
    }

    @Test
    void planChangeIsRefusedWhileJobsAreDoneOrAChangeIsPending() {
        String[] type = TYPES[0];
        DynamicObject plan = plan(type);
        View list = Host.openList(type[1]);
        Host.select(list, plan.getPkValue());
        // With every job still open, planchange succeeds and shows the change form, whose data
        // entity is the plan itself.
        assertTrue(list.invokeOperation("planchange").isSuccess());
        View form = list.shownForms.get(0);
        assertEquals(type[3], form.getEntityId());
        assertEquals(plan.getPkValue(), form.getModel().getDataEntity().getPkValue());

        // Once all jobs are in status B, planchange fails with an error saying every downstream
        // job is done and awaiting approval or approved.
        for (DynamicObject job : jobs(type)) {
            job.set("jobstatus", "B");
            Store.save(job);
        }
        assertFalse(list.invokeOperation("planchange").isSuccess());
        assertTrue(list.messages.contains("error: 下游任务的任务状态全部为“执行完成待审批或审批通过”状态，无法发起计划变更。"));

        // Reopening one job lifts that block, so the next refusal comes only from the status-B
        // change bill, whose billno the message quotes.
        jobs(type).get(0).set("jobstatus", "A");
        Store.save(jobs(type).get(0));
        DynamicObject pending = Host.save(type[4], "planid", plan.getPkValue(), "billstatus", "B");
        View bill = Host.openBill(type[1], plan.getPkValue(), null);
        assertFalse(bill.invokeOperation("planchange").isSuccess());
        assertEquals("error: 已存在待处理的变更单（" + pending.getString("billno") + "）,请继续处理该变更单直至通过或删除该变更单后重新变更。", bill.messages.get(0));
    }

    @Test
    void aBatchPlanChangeRefusesOnlyThePlansThatAreDoneOrPending() {
        String[] type = TYPES[0];
        DynamicObject open = plan(type);
        DynamicObject done = plan(type);
        DynamicObject pending = plan(type);
        // Only the done plan's jobs move to B, and only the pending plan gets a status-B change
        // bill.
        for (DynamicObject job : jobs(type)) {
            if (done.getPkValue().equals(job.get("sourcebill"))) {
                job.set("jobstatus", "B");
                Store.save(job);
            }
        }
        Host.save(type[4], "planid", pending.getPkValue(), "billstatus", "B");
        Object[] plans = {open.getPkValue(), done.getPkValue(), pending.getPkValue()};
        // One executeOperate over all three plans succeeds for the open plan alone, so the checks
        // refuse individual plans rather than failing the whole batch.
        OperationResult result = OperationServiceHelper.executeOperate("planchange", type[1], plans, OperateOption.create());
        assertEquals(List.of(open.getPkValue()), result.getSuccessPkIds());
    }

    @Test
    void theImprovePlanOpensItsChangeForm() {
        DynamicObject plan = plan(TYPES[1]);
        View bill = Host.openBill("mcm_improve_plan", plan.getPkValue(), null);
        bill.invokeOperation("planchange");
        // For the improve family, the test checks only that the plan bill shows the change form
        // with the plan as its data entity.
        assertEquals("mcm_improve_plan_change", bill.shownForms.get(0).getEntityId());
        assertEquals(plan.getPkValue(), bill.shownForms.get(0).getModel().getDataEntity().getPkValue());
    }

    @Test
    void eachChangeFormMakesASubmittedChangeBillWhoseAuditChangesThePlan() {
        // other becomes the new person for row 0 in each family's change bill.
        DynamicObject other = Host.save("bos_user", "number", "q", "name", "q");
        // Every family shares one store, so Store.rows(type[4]).get(0) and the job indexes rely on
        // each family having its own entities untouched by earlier iterations.
        for (String[] type : TYPES) {
            DynamicObject plan = plan(type);
            Object row0 = plan.getDynamicObjectCollection("entryentity").get(0).getPkValue();
            // row 0's job is submitted and its result rejected: its process goes on
            Object job0 = jobs(type).get(0).getPkValue();
            Host.grant(type[2], IMCMConstant.RESULT_AUDIT_PERM, org.getLong("id"));
            View job = Host.openBill(type[2], job0, null);
            job.invokeOperation("submit");
            job.invokeOperation("resultaudit");
            job.shownForms.get(0).model().setValue("resultaudit", "0");
            job.shownForms.get(0).invokeOperation("submit");
            assertEquals("D", Store.find(type[2], job0).getString("jobstatus"));
            assertTrue(host.Flow.inProcess(job0.toString()));

            View form = Host.openBill(type[3], plan.getPkValue(), null);
            // Before any field is edited, createchangebill refuses because there is no change
            // information.
            form.invokeOperation("createchangebill");
            assertEquals("error: 不存在变更信息，无法生成变更单。", form.messages.get(0), type[3]);

            // Editing person and note on row 0 is the change the bill should carry.
            form.getModel().setValue("person", other.getPkValue(), 0);
            form.getModel().setValue("note", "new note", 0);
            form.invokeOperation("createchangebill");
            // Success closes the form, saves one change bill already in status B, and opens that
            // bill in a new form.
            assertTrue(form.isClosed(), type[3] + form.messages);
            DynamicObject bill = Store.rows(type[4]).get(0);
            assertEquals("B", bill.getString("billstatus"));
            assertEquals(plan.getPkValue(), bill.get("planid"));
            DynamicObject changed = bill.getDynamicObjectCollection("entryentity1").get(0);
            assertEquals(row0, changed.get("planentryid1"));
            assertEquals(other.getPkValue(), changed.get("person1_id"));
            assertEquals("new note", changed.getString("note1"));
            // A changetype of 1 marks an edited row; the differentiation test expects 2 for an
            // added row and 3 for a deleted one.
            assertEquals("1", changed.getString("changetype"));
            assertEquals(bill.getPkValue(), form.shownForms.get(0).getModel().getDataEntity().getPkValue());

            View audit = Host.openBill(type[4], bill.getPkValue(), null);
            // The audit writes the edits into plan row 0 and sets its pushstatus to 1.
            assertTrue(audit.invokeOperation("audit").isSuccess(), type[4] + audit.messages);
            DynamicObject edited = Store.find(type[1], plan.getPkValue()).getDynamicObjectCollection("entryentity").get(0);
            assertEquals("new note", edited.getString("note"));
            assertEquals(other.getPkValue(), edited.get("person_id"));
            assertEquals("1", edited.getString("pushstatus"));
            List<DynamicObject> jobs = jobs(type);
            // Row 0's old job is closed as E with its process ended, row 1's job stays A, and a
            // third job is pushed for row 0 carrying the new person.
            assertEquals(3, jobs.size());
            assertEquals("E", jobs.get(0).getString("jobstatus"));
            assertFalse(host.Flow.inProcess(jobs.get(0).getPkValue().toString()));
            assertEquals("A", jobs.get(1).getString("jobstatus"));
            assertEquals(row0, jobs.get(2).get("sourceentryid"));
            assertEquals(other.getPkValue(), jobs.get(2).get("person_id"));
        }
    }

    @Test
    void aRowWithASubmittedJobIsLocked() {
        DynamicObject plan = plan(TYPES[0]);
        DynamicObject job = jobs(TYPES[0]).get(1);
        job.set("jobstatus", "B");
        Store.save(job);
        View form = Host.openBill("mcm_supply_plan_change", plan.getPkValue(), null);
        // The second job is in status B, so person on row 1 is disabled, while row 0 has no
        // enabled entry at all.
        assertFalse(form.enabled.get("person#1"));
        assertNull(form.enabled.get("person#0"));
    }

    @Test
    void theDifferentiationChangeCarriesAddedAndDeletedRows() {
        String[] type = TYPES[4];
        DynamicObject plan = plan(type);
        // A strategyinfo row is added so that newentry has a row to copy from.
        plan.getDynamicObjectCollection("strategyinfo").addNew().set("policy_stgy", "p");
        Store.save(plan);
        Object deleted = plan.getDynamicObjectCollection("entryentity").get(1).getPkValue();
        View form = Host.openBill(type[3], plan.getPkValue(), null);
        // Deleting row 1 and then adding a row through newentry gives one removal and one
        // addition; after the deletion the new row sits at index 1.
        form.model().deleteEntryRow("entryentity", 1);
        ((EntryGrid) form.getControl("strategyinfo")).setSelectRows(new int[] {0});
        form.invokeOperation("newentry");
        form.getModel().setValue("note", "added", 1);
        form.invokeOperation("createchangebill");

        DynamicObject bill = Store.rows(type[4]).get(0);
        DynamicObject removal = null;
        DynamicObject addition = null;
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity1")) {
            if ("3".equals(row.getString("changetype"))) {
                removal = row;
            } else if ("2".equals(row.getString("changetype"))) {
                addition = row;
            }
        }
        // The removal points at the deleted plan row, and the addition carries the note plus the
        // policy copied from the strategy row.
        assertEquals(deleted, removal.get("planentryid1"));
        assertEquals("added", addition.getString("note1"));
        assertEquals("p", addition.getString("policy1"));

        Host.openBill(type[4], bill.getPkValue(), null).invokeOperation("audit");
        List<DynamicObject> rows = Store.find(type[1], plan.getPkValue()).getDynamicObjectCollection("entryentity");
        // After the audit the plan still has two rows, neither of them the deleted one. The
        // deleted row's job is closed as E, and a new job is pushed for the added row.
        assertEquals(2, rows.size());
        assertFalse(rows.get(0).getPkValue().equals(deleted) || rows.get(1).getPkValue().equals(deleted));
        assertEquals("added", rows.get(1).getString("note"));
        assertEquals("E", jobs(type).get(1).getString("jobstatus"));
        assertEquals(rows.get(1).getPkValue(), jobs(type).get(2).get("sourceentryid"));
    }

    @Test
    void aBatchAuditAppliesAnAddOnlyChangeBesideAnEdit() {
        String[] type = TYPES[4];
        DynamicObject edited = plan(type);
        DynamicObject grown = plan(type);
        // Only grown gets a strategyinfo row, because only grown adds a row through newentry.
        grown.getDynamicObjectCollection("strategyinfo").addNew().set("policy_stgy", "p");
        Store.save(grown);
        View form = Host.openBill(type[3], edited.getPkValue(), null);
        form.getModel().setValue("note", "new note", 0);
        form.invokeOperation("createchangebill");
        form = Host.openBill(type[3], grown.getPkValue(), null);
        ((EntryGrid) form.getControl("strategyinfo")).setSelectRows(new int[] {0});
        form.invokeOperation("newentry");
        // Index 2 is the added row, after the plan's two pushed rows.
        form.getModel().setValue("note", "added", 2);
        form.invokeOperation("createchangebill");

        View list = Host.openList(type[4]);
        // Both change bills are audited in one list operation, mixing an edit-only bill with an
        // add-only one.
        Host.select(list, Store.rows(type[4]).get(0).getPkValue(), Store.rows(type[4]).get(1).getPkValue());
        assertTrue(list.invokeOperation("audit").isSuccess(), list.messages.toString());
        assertEquals("new note", Store.find(type[1], edited.getPkValue()).getDynamicObjectCollection("entryentity").get(0).getString("note"));
        List<DynamicObject> rows = Store.find(type[1], grown.getPkValue()).getDynamicObjectCollection("entryentity");
        assertEquals(3, rows.size());
        assertEquals("added", rows.get(2).getString("note"));
    }
}
