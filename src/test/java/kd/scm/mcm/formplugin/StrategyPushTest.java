/*
 * Checks the strategy operations that create or change other records: pushing plans, opening a new
 * version through change, and browsing older versions. setUp creates creating org A, two execution
 * orgs, a signed-in user, a material group and a supplier. The strategy helper then saves a bill
 * with both execution orgs and one category row in the requested status. Each test invokes
 * operations on a bill or list View and reads the Store for what the operation wrote. Feedback and
 * opened forms come from view.messages and view.shownForms. Change is always preceded by pushplan
 * here, because the ending of the old version is checked on the plans and jobs the push created.
 */
package kd.scm.mcm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import host.View;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mcm.Fixtures;

/**
 * Laying a strategy down into plans, changing it into a new version, its history.
 */
class StrategyPushTest {

    private DynamicObject org;
    private DynamicObject exe1;
    private DynamicObject exe2;
    private DynamicObject[] group;
    private DynamicObject supplier;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        exe1 = Fixtures.org("B", "A!B");
        exe2 = Fixtures.org("C", "A!C");
        Host.signIn(Host.save("bos_user", "number", "u1", "name", "u1").getLong("id"), org.getLong("id"));
        group = Fixtures.materialGroup("G1", org);
        supplier = Fixtures.supplier("S1", org);
    }

    /**
     * Builds strategy "S" with exe1 and exe2 as execution orgs and one row of type "1" with
     * category and supplier, then returns the object Store.save gives back.
     */
    private DynamicObject strategy(String billstatus) {
        DynamicObject bill = Fixtures.strategy("mcm_supplylayout", "S", org, "2026", billstatus, exe1, exe2);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("type", "1");
        row.set("category", group[0]);
        row.set("supplier", supplier);
        return Store.save(bill);
    }

    @Test
    void pushPlanFromTheBillMakesOnePlanPerExecOrg() {
        // Status "C" is accepted by push; the list test below shows status "A" refused.
        DynamicObject bill = strategy("C");
        View view = Host.openBill("mcm_supplylayout", bill.getPkValue(), null);
        assertTrue(view.invokeOperation("pushplan").isSuccess());

        List<DynamicObject> plans = Store.rows("mcm_supply_plan");
        // One plan per execution org, in the order exe1 then exe2, each named from the strategy
        // name, linked back through sourcebill, with the row's category copied.
        assertEquals(2, plans.size());
        assertEquals("S执行计划", plans.get(0).getString("name"));
        assertEquals(exe1.getPkValue(), plans.get(0).get("org_id"));
        assertEquals(exe2.getPkValue(), plans.get(1).get("org_id"));
        assertEquals(bill.getPkValue(), plans.get(0).get("sourcebill"));
        assertEquals(group[0].getPkValue(), plans.get(0).getDynamicObjectCollection("entryentity").get(0).get("category_id"));
        // After a full push, every execution-org row of the stored strategy has pushstatus "1".
        for (DynamicObject row : Store.find("mcm_supplylayout", bill.getPkValue()).getDynamicObjectCollection("entryentityorg")) {
            assertEquals("1", row.getString("pushstatus"));
        }
        assertTrue(view.messages.contains("success: 下推成功。"));

        // A second push finds no unpushed row, reports an error and writes no plan, so the count
        // stays at 2.
        view.invokeOperation("pushplan");
        assertTrue(view.messages.contains("error: 只能选择存在未下达的单据。"));
        assertEquals(2, Store.rows("mcm_supply_plan").size());
    }

    @Test
    void pushPlanFromTheListPushesTheSelectedRows() {
        DynamicObject bill = strategy("C");
        View list = Host.openList("mcm_supplylayout");
        // Row 1 is exe2's execution-org row; selecting only that entry pushes one plan whose
        // sourceentryid is that row's key.
        Object row = bill.getDynamicObjectCollection("entryentityorg").get(1).getPkValue();
        Host.selectEntry(list, bill.getPkValue(), "entryentityorg", row);
        list.invokeOperation("pushplan");
        assertEquals(1, Store.rows("mcm_supply_plan").size());
        assertEquals(row, Store.rows("mcm_supply_plan").get(0).get("sourceentryid"));

        // A strategy in status "A" fails with exactly one error message and no other output.
        View unaudited = Host.openBill("mcm_supplylayout", strategy("A").getPkValue(), null);
        assertFalse(unaudited.invokeOperation("pushplan").isSuccess());
        assertEquals(Collections.singletonList("error: 只能选择单据状态为已审核的数据。"), unaudited.messages);
    }

    @Test
    void changeOpensANewVersionWhoseSubmitEndsTheOldOne() {
        DynamicObject old = strategy("C");
        View view = Host.openBill("mcm_supplylayout", old.getPkValue(), null);
        view.invokeOperation("pushplan");
        DynamicObject plan = Store.rows("mcm_supply_plan").get(0);
        // A downstream job on the first pushed plan, so that the later submit has a job to end.
        Fixtures.job("mcm_supplylayout_job", plan, 0, "C", null);
        // Change does not edit the old bill; it opens a new form whose sourcebill and originbill
        // both point to the old bill, with version 2 and the change button hidden.
        view.invokeOperation("change");
        View version = view.shownForms.get(0);
        assertEquals(old.getPkValue(), version.getModel().getValue("sourcebill"));
        assertEquals(old.getPkValue(), version.getModel().getValue("originbill"));
        assertEquals(2, version.getModel().getValue("version"));
        assertFalse(version.visible.get("bar_change"));

        // The messages are passed as the failure text so a refused save or submit shows its
        // reason.
        assertTrue(version.invokeOperation("save").isSuccess(), version.messages.toString());
        // Submitting the new version ends the old one: isuse becomes false, the pushed plan's
        // billstatus becomes "D" and the job's jobstatus becomes "E".
        assertTrue(version.invokeOperation("submit").isSuccess(), version.messages.toString());
        DynamicObject ended = Store.find("mcm_supplylayout", old.getPkValue());
        assertFalse(ended.getBoolean("isuse"));
        assertEquals("D", Store.find("mcm_supply_plan", plan.getPkValue()).getString("billstatus"));
        assertEquals("E", Store.rows("mcm_supplylayout_job").get(0).getString("jobstatus"));
    }

    @Test
    void changeIsRefusedWhenEveryJobIsApproved() {
        DynamicObject old = strategy("C");
        View view = Host.openBill("mcm_supplylayout", old.getPkValue(), null);
        view.invokeOperation("pushplan");
        // The only job is given billstatus "C", so every job counts as approved and change is
        // refused: no form is shown and a tip explains why.
        DynamicObject job = Fixtures.job("mcm_supplylayout_job", Store.rows("mcm_supply_plan").get(0), 0, "C", null);
        job.set("billstatus", "C");
        Store.save(job);
        view.invokeOperation("change");
        assertTrue(view.shownForms.isEmpty());
        assertTrue(view.messages.contains("tip: 下游任务的任务状态全部为“审批通过”，无法发起策略变更。"));
    }

    @Test
    void historyOpensTheOlderVersionsAndTheListHidesThem() {
        // A strategy with no older version reports a tip instead of opening a history form.
        DynamicObject first = strategy("C");
        View none = Host.openBill("mcm_supplylayout", first.getPkValue(), null);
        none.invokeOperation("historyview");
        assertTrue(none.messages.contains("tip: 无相关数据。"));

        // The second bill points to the first through sourcebill and originbill, and the first is
        // marked out of use, as a submitted change would leave them.
        DynamicObject second = strategy("C");
        second.set("sourcebill", first.getPkValue());
        second.set("originbill", first.getPkValue());
        first.set("isuse", false);
        Store.save(second);
        Store.save(first);
        View one = Host.openBill("mcm_supplylayout", second.getPkValue(), null);
        one.invokeOperation("historyview");
        // History opened from the second bill shows the first bill in VIEW status with bar_history
        // hidden.
        View history = one.shownForms.get(0);
        assertEquals(first.getPkValue(), history.getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.VIEW, history.getStatus());
        assertFalse(history.visible.get("bar_history"));

        // The third bill also has originbill set to the first; history from the list then shows
        // two rows, and the list itself shows two because the first is out of use.
        DynamicObject third = strategy("C");
        third.set("originbill", first.getPkValue());
        Store.save(third);
        View list = Host.openList("mcm_supplylayout");
        Host.select(list, third.getPkValue());
        list.invokeOperation("historyview");
        assertEquals(2, list.shownForms.get(0).rows.size());
        assertEquals(2, list.rows.size());
    }
}
