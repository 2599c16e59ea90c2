package kd.scm.mcm;

import java.util.Date;

import host.Host;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Test data saved straight into the stand-in host's store.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** An org in the default control view, with its long number path such as "A!B". */
    public static DynamicObject org(String number, String longnumber) {
        if (Store.rows("bos_org_viewschema").isEmpty()) {
            Host.save("bos_org_viewschema", "number", "16", "name", "view");
        }
        DynamicObject org = Host.save("bos_org", "number", number, "name", number);
        Host.save("bos_org_structure", "org", org.getPkValue(), "longnumber", longnumber, "view",
                Store.rows("bos_org_viewschema").get(0).getPkValue(), "isctrlunit", true);
        return org;
    }

    /** A material group (of the standard with id 1) created by the org, with one material in it. */
    public static DynamicObject[] materialGroup(String number, Object createorg) {
        if (Store.find("bd_materialgroupstandard", 1L) == null) {
            Host.save("bd_materialgroupstandard", "id", 1L, "number", "std", "name", "mcm std");
        }
        DynamicObject group = Host.save("bd_materialgroup", "number", number, "name", number, "createorg", createorg, "standard", 1L);
        DynamicObject material = Host.save("bd_material", "number", number + "-m", "name", number + "-m");
        Host.save("bd_materialgroupdetail", "standard", 1L, "group", group, "createorg", createorg, "material", material);
        return new DynamicObject[] {group, material};
    }

    /** A supplier in a supplier group (of the standard with id 1) created by the org. */
    public static DynamicObject supplier(String number, Object createorg) {
        if (Store.find("bd_suppliergroupstandard", 1L) == null) {
            Host.save("bd_suppliergroupstandard", "id", 1L, "number", "std", "name", "supplier std");
        }
        DynamicObject group = Host.save("bd_suppliergroup", "number", number + "-g", "name", number + "-g", "createorg", createorg, "standard", 1L);
        DynamicObject supplier = Host.save("bd_supplier", "number", number, "name", number);
        Host.save("bd_suppliergroupdetail", "standard", 1L, "group", group, "createorg", createorg, "supplier", supplier);
        return supplier;
    }

    /** A strategy bill with one entry row per exec org. */
    public static DynamicObject strategy(String entity, String name, Object org, String year, String billstatus, Object... exeorgs) {
        DynamicObject bill = new DynamicObject(host.Meta.type(entity));
        bill.set("name", name);
        bill.set("org", org);
        bill.set("year", year);
        bill.set("billstatus", billstatus);
        for (Object exeorg : exeorgs) {
            bill.getDynamicObjectCollection("entryentityorg").addNew().set("exeorg", exeorg);
        }
        return Store.save(bill);
    }

    /** A plan of a strategy, with the given number of rows. */
    public static DynamicObject plan(String entity, DynamicObject strategy, Object org, String year, int rows) {
        DynamicObject plan = new DynamicObject(host.Meta.type(entity));
        plan.set("sourcebill", strategy.getPkValue());
        plan.set("org", org);
        plan.set("year", year);
        for (int i = 0; i < rows; i++) {
            plan.getDynamicObjectCollection("entryentity").addNew().set("starttime", new Date());
        }
        return Store.save(plan);
    }

    /** A job of a plan row. */
    public static DynamicObject job(String entity, DynamicObject plan, int row, String jobstatus, Object supplier) {
        return Host.save(entity, "sourcebill", plan.getPkValue(), "sourceentryid",
                plan.getDynamicObjectCollection("entryentity").get(row).getPkValue(), "strategyid", plan.get("sourcebill"),
                "org", plan.get("org_id"), "year", plan.get("year"), "jobstatus", jobstatus, "supplier", supplier);
    }
}
