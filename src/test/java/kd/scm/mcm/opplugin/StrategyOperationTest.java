/*
 * Runs save, submit, audit and end on a supply layout strategy through a new bill view and checks
 * the errors and the stored bill. bill() builds the form with org A's group and supplier in the
 * first strategy row and one exec-org row per argument, and tests then adjust row-0 fields. Save
 * checks category or material against org A's group standard, and submit checks duplicate rows,
 * duplicate exec orgs and missing categories. A second change of one source strategy is refused,
 * and ending a strategy closes its plans and jobs.
 */
package kd.scm.mcm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.scm.mcm.Fixtures;

/**
 * Saving, submitting, auditing and ending a strategy from its form.
 */
class StrategyOperationTest {

    private DynamicObject org;
    /**
     * Fixtures.materialGroup returns an array; element 0 is the group used as category.
     */
    private DynamicObject[] group;
    private DynamicObject supplier;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        Host.signIn(Host.save("bos_user", "number", "u1", "name", "u1").getLong("id"), org.getLong("id"));
        group = Fixtures.materialGroup("G1", org);
        supplier = Fixtures.supplier("S1", org);
    }

    /**
     * Unsaved bill: name "s", year 2026, one strategy row with strategytype and type "1", the
     * given category and setUp's supplier, then an exec-org row for each argument.
     */
    private View bill(Object category, Object... exeorgs) {
        View view = Host.newBill("mcm_supplylayout");
        view.getModel().setValue("name", "s");
        view.getModel().setValue("year", "2026");
        // createNewEntryRow returns the new row's index, which the following setValue calls
        // target.
        int row = view.model().createNewEntryRow("entryentity");
        view.getModel().setValue("strategytype", "1", row);
        view.getModel().setValue("type", "1", row);
        view.getModel().setValue("category", category, row);
        view.getModel().setValue("supplier", supplier, row);
        for (Object exeorg : exeorgs) {
            view.getModel().setValue("exeorg", exeorg, view.model().createNewEntryRow("entryentityorg"));
        }
        return view;
    }

    /**
     * Joins every error message with no separator, so contains() finds any one message, while
     * assertEquals on the result needs exactly one error.
     */
    private static String errors(OperationResult result) {
        StringBuilder text = new StringBuilder();
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            text.append(error.getMessage());
        }
        return text.toString();
    }

    @Test
    void saveChecksTheBaseDataAgainstTheGroupStandardOfTheCreatingOrg() {
        // A group of org A under its own standard passes, and one strategy is stored.
        OperationResult result = bill(group[0], org).invokeOperation("save");
        assertTrue(result.isSuccess(), errors(result));
        assertEquals(1, Store.rows("mcm_supplylayout").size());

        // A group created by org A but under standard 99L is refused as not existing in org A's
        // "mcm std".
        DynamicObject outside = Host.save("bd_materialgroup", "number", "X", "name", "X", "createorg", org, "standard", 99L);
        result = bill(outside, org).invokeOperation("save");
        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("品类“X”在“A”组织的mcm std下不存在。"), errors(result));

        DynamicObject other = Fixtures.org("B", "B");
        DynamicObject foreign = Fixtures.materialGroup("G2", other)[0];
        result = bill(foreign, org).invokeOperation("save");
        // A group of org B gives exactly one error, that the category may not be used in the
        // current org.
        assertEquals("当前分类“G2”在当前组织不允许使用。", errors(result));

        // Type "2" moves the check from category to material; a bare material M is refused the
        // same way.
        View material = bill(null, org);
        material.getModel().setValue("type", "2", 0);
        material.getModel().setValue("material", Host.save("bd_material", "number", "M", "name", "M"), 0);
        assertTrue(errors(material.invokeOperation("save")).contains("物料“M”在“A”组织的mcm std下不存在。"));
        // Still one stored strategy: none of the refused saves persisted anything.
        assertEquals(1, Store.rows("mcm_supplylayout").size());

        // With type cleared and no category, save succeeds, so the base-data checks depend on the
        // row's type.
        View noType = bill(null, org);
        noType.getModel().setValue("type", null, 0);
        result = noType.invokeOperation("save");
        assertTrue(result.isSuccess(), errors(result));
    }

    @Test
    void submitChecksTheEntriesAndAuditApproves() {
        // Two identical exec orgs plus a second strategy row matching row 1 in type, strategytype,
        // supplier and category.
        View duplicate = bill(group[0], org, org);
        duplicate.getModel().setValue("category", group[0], duplicate.model().createNewEntryRow("entryentity"));
        duplicate.getModel().setValue("type", "1", 1);
        duplicate.getModel().setValue("strategytype", "1", 1);
        duplicate.getModel().setValue("supplier", supplier, 1);
        duplicate.getModel().setValue("category", group[0], 1);
        // The save result is not checked; the duplicate checks asserted below are those of submit.
        duplicate.invokeOperation("save");
        String message = errors(duplicate.invokeOperation("submit"));
        assertTrue(message.contains("第2行策略信息内容相同，请处理。"), message);
        assertTrue(message.contains("存在相同执行组织“A”，请处理。"), message);

        View noCategory = bill(null, org);
        // Submitting without a category yields exactly the message that row 1 needs a category.
        assertEquals("第1行策略信息，请选择品类。", errors(noCategory.invokeOperation("submit")));

        View clean = bill(group[0], org);
        clean.invokeOperation("save");
        // Submit sets billstatus "B" and audit then sets "C", both read back from Store.
        assertTrue(clean.invokeOperation("submit").isSuccess());
        Object pk = clean.getModel().getDataEntity().getPkValue();
        assertEquals("B", Store.find("mcm_supplylayout", pk).getString("billstatus"));
        assertTrue(clean.invokeOperation("audit").isSuccess());
        assertEquals("C", Store.find("mcm_supplylayout", pk).getString("billstatus"));
    }

    @Test
    void aSecondChangeOfTheSameVersionIsRefused() {
        // An audited strategy that both change bills point to through sourcebill.
        DynamicObject source = Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "C", org);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View change = bill(group[0], org);
            change.getModel().setValue("sourcebill", source.getPkValue());
            change.invokeOperation("save");
            messages.add(errors(change.invokeOperation("submit")));
        }
        // The first submit has no errors; the second is refused because a change bill of the same
        // version exists.
        assertEquals("", messages.get(0));
        assertEquals("存在相同版本的策略变更单。", messages.get(1));
    }

    @Test
    void endingAStrategyClosesItsPlansAndJobs() {
        DynamicObject strategy = Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "C", org);
        DynamicObject plan = Fixtures.plan("mcm_supply_plan", strategy, org, "2026", 2);
        DynamicObject job = Fixtures.job("mcm_supplylayout_job", plan, 0, "A", null);

        View view = Host.openBill("mcm_supplylayout", strategy.getPkValue(), null);
        // End is run from the strategy's bill form.
        assertTrue(view.invokeOperation("end").isSuccess());

        DynamicObject closedPlan = Store.find("mcm_supply_plan", plan.getPkValue());
        // The plan gets billstatus "D", both its rows progress "2", and its job jobstatus "E".
        assertEquals("D", closedPlan.getString("billstatus"));
        assertEquals("2", closedPlan.getDynamicObjectCollection("entryentity").get(0).getString("progress"));
        assertEquals("2", closedPlan.getDynamicObjectCollection("entryentity").get(1).getString("progress"));
        assertEquals("E", Store.find("mcm_supplylayout_job", job.getPkValue()).getString("jobstatus"));
    }
}
