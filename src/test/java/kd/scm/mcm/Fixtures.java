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
