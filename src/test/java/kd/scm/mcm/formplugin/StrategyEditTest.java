/*
 * Drives the strategy bill form through the host to check four things: dependent fields being
 * cleared on entry rows, the name being trimmed on save, the year combo, and the look-up filters.
 * It also checks how the bill opens in view, change and history modes. setUp resets the host,
 * signs in one user against org A, and creates one material group and one supplier owned by that
 * org. Each test opens a bill with Host.newBill or Host.openBill and sets values through the model
 * or opens an F7 look-up. It then compares the outcome with these fixtures' primary keys, read
 * back from the model, the view's visibility maps or the Store.
 */
package kd.scm.mcm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Store;
import host.View;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.scm.mcm.Fixtures;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * Editing a strategy bill and its filtered look-ups.
 */
class StrategyEditTest {

    /**
     * Org A, created fresh for each test; it is both the creating org and the only execution org
     * of the strategies built here.
     */
    private DynamicObject org;
    /**
     * Element 0 is used as a category key and element 1 as a material key; the look-up test
     * expects exactly these two keys back.
     */
    private DynamicObject[] group;
    private DynamicObject supplier;

    @BeforeEach
    void setUp() {
        // Reset comes before any save, because every fixture below is saved into the host and
        // compared by key later.
        Host.reset();
        org = Fixtures.org("A", "A");
        // The user is saved first so its id can be signed in, with org A as the current org.
        Host.signIn(Host.save("bos_user", "number", "u1", "name", "u1").getLong("id"), org.getLong("id"));
        group = Fixtures.materialGroup("G1", org);
        supplier = Fixtures.supplier("S1", org);
    }

    @Test
    void changingRowFieldsClearsTheirDependents() {
        View view = Host.newBill("mcm_supplylayout");
        int row = view.model().createNewEntryRow("entryentity");
        // Row type is set to "1" and then a category and a material are picked; picking the
        // material leaves the row's type at "2", as the next assertion checks.
        view.getModel().setValue("type", "1", row);
        view.getModel().setValue("category", group[0].getPkValue(), row);
        view.getModel().setValue("material", group[1].getPkValue(), row);
        assertEquals("2", view.getModel().getValue("type", row));

        // Setting type back to "1" on a row holding both a category and a material clears both of
        // them.
        view.getModel().setValue("type", "1", row);
        assertNull(view.getModel().getValue("category", row));
        assertNull(view.getModel().getValue("material", row));

        // With a category chosen and type "2", setting a material and then clearing it also clears
        // the category.
        view.getModel().setValue("category", group[0].getPkValue(), row);
        view.getModel().setValue("type", "2", row);
        view.getModel().setValue("material", group[1].getPkValue(), row);
        view.getModel().setValue("material", null, row);
        assertNull(view.getModel().getValue("category", row));

        // Switching strategytype from "1" to "2" clears the coach value entered under the first
        // type.
        view.getModel().setValue("strategytype", "1", row);
        view.getModel().setValue("coach", "c", row);
        view.getModel().setValue("strategytype", "2", row);
        assertNull(view.getModel().getValue("coach", row));
    }

    @Test
    void saveTrimsTheNameAndTheYearComboOffersYearsAroundTheBill() {
        View view = Host.newBill("mcm_supplylayout");
        view.getModel().setValue("name", "  Name  ");
        // Choosing "2027" in the year control goes through Host.click, so the form's click
        // handling runs rather than a direct model write.
        Host.click(view, "year", "year", "2027");
        view.invokeOperation("save");
        // Reading from the Store rather than the model shows what save actually persisted, trimmed
        // "Name" included.
        DynamicObject saved = Store.find("mcm_supplylayout", view.getModel().getDataEntity().getPkValue());
        assertEquals("Name", saved.getString("name"));
        assertEquals("2027", saved.getString("year"));

        // On the reopened bill the combo starts at the bill's own year, and its length equals what
        // StrategyLayDownHelper.getYearComboItem returns for "2027".
        ComboEdit year = Host.openBill("mcm_supplylayout", saved.getPkValue(), null).getControl("year");
        List<ComboItem> items = year.getComboItems();
        assertEquals("2027", items.get(0).getValue());
        assertEquals(StrategyLayDownHelper.getYearComboItem("2027").size(), items.size());
    }

    @Test
    void closedBillOpensReadOnlyAndAChangeHidesTheLifecycleButtons() {
        // A strategy with bill status "D" opens in VIEW status without any custom parameter.
        DynamicObject bill = Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "D", org);
        assertEquals(OperationStatus.VIEW, Host.openBill("mcm_supplylayout", bill.getPkValue(), null).getStatus());

        // The custom parameter change=change hides the push and change buttons and disables org.
        View change = Host.openBill("mcm_supplylayout", bill.getPkValue(), Collections.singletonMap("change", "change"));
        assertFalse(change.visible.get("bar_pushplan"));
        assertFalse(change.visible.get("bar_change"));
        assertFalse(change.enabled.get("org"));
        // history=true hides only bar_history; bar_pushplan has no entry at all in the visibility
        // map, so that mode never sets it.
        View history = Host.openBill("mcm_supplylayout", bill.getPkValue(), Collections.singletonMap("history", "true"));
        assertFalse(history.visible.get("bar_history"));
        assertNull(history.visible.get("bar_pushplan"));
    }

    @Test
    void lookUpsAreNarrowedByTheGroupStandard() {
        // S2 is saved directly, without the org that Fixtures.supplier takes, so the supplier
        // look-up must return S1 alone.
        Host.save("bd_supplier", "number", "S2", "name", "outside");
        View view = Host.newBill("mcm_supplylayout");
        view.model().createNewEntryRow("entryentity");

        // Host.f7 builds the look-up parameter for row 0's field, and ids resolves it into the
        // keys its filter lets through.
        ListShowParameter suppliers = Host.f7(view, "supplier", 0);
        assertEquals(Collections.singletonList(supplier.getPkValue()), ids(suppliers));
        ListShowParameter materials = Host.f7(view, "material", 0);
        assertEquals(Collections.singletonList(group[1].getPkValue()), ids(materials));
        ListShowParameter categories = Host.f7(view, "category", 0);
        assertEquals(Collections.singletonList(group[0].getPkValue()), ids(categories));
    }

    @Test
    void supplierGradeLookUpShowsTheB0110Tree() {
        // Only B0110 is expected from the suppliergrade look-up of an mcm_supplyrate bill; B0120
        // is saved to show the other group is filtered out.
        DynamicObject b0110 = Host.save("bd_suppliergroup", "number", "B0110", "name", "B0110");
        Host.save("bd_suppliergroup", "number", "B0120", "name", "B0120");
        View view = Host.openBill("mcm_supplyrate", Fixtures.strategy("mcm_supplyrate", "r", org, "2026", "A", org).getPkValue(), null);
        view.model().createNewEntryRow("entryentity");
        assertEquals(Collections.singletonList(b0110.getPkValue()), ids(Host.f7(view, "suppliergrade", 0)));
    }

    /**
     * Returns the keys in the order Host.lookUp gives them, so callers compare lists and order
     * counts.
     */
    private static List<Object> ids(ListShowParameter parameter) {
        return Host.lookUp(parameter);
    }

    @Test
    void aPlanRowsPersonSetsItsDepartmentAndNarrowsTheDepartmentLookUp() {
        DynamicObject dpt1 = Host.save("bos_adminorg", "number", "D1", "name", "D1");
        DynamicObject dpt2 = Host.save("bos_adminorg", "number", "D2", "name", "D2");
        Host.save("bos_adminorg", "number", "D3", "name", "D3");
        // Users are built as DynamicObjects so their entryentity rows can carry dpt: single gets
        // D1, twice gets D1 and D2, and D3 belongs to neither.
        DynamicObject single = new DynamicObject(host.Meta.type("bos_user"));
        single.getDynamicObjectCollection("entryentity").addNew().set("dpt", dpt1);
        Store.save(single);
        DynamicObject twice = new DynamicObject(host.Meta.type("bos_user"));
        twice.getDynamicObjectCollection("entryentity").addNew().set("dpt", dpt1);
        twice.getDynamicObjectCollection("entryentity").addNew().set("dpt", dpt2);
        Store.save(twice);
        DynamicObject strategy = Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "C", org);
        View plan = Host.openBill("mcm_supply_plan", Fixtures.plan("mcm_supply_plan", strategy, org, "2026", 1).getPkValue(), null);

        // A person with one department fills the plan row's dpt with that department.
        plan.getModel().setValue("person", single.getPkValue(), 0);
        assertEquals(dpt1.getPkValue(), ((DynamicObject) plan.getModel().getValue("dpt", 0)).getPkValue());
        // A person with two departments narrows the dpt look-up to exactly D1 and D2, in that
        // order, leaving D3 out.
        plan.getModel().setValue("person", twice.getPkValue(), 0);
        assertEquals(java.util.Arrays.asList(dpt1.getPkValue(), dpt2.getPkValue()), ids(Host.f7(plan, "dpt", 0)));
    }
}
