// Stand-in host machinery: the start, a short walk that does the host's part (see README).
package host;

import java.util.Calendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.scm.mcm.common.IMCMConstant;

/**
 * With no host to be had, this walk boots the stand-in, signs a user in, saves base data, then drives the project's
 * forms as a user would and prints each step. Run: mvn -q compile exec:java (add -Dexec.args=nocategory to leave the
 * strategy row without its category).
 */
public final class Example {

	/**
	 * Builds a small data set in the in-memory host (a control view, two orgs in one structure, a
	 * department, a signed-in user with submit and audit rights, material and supplier groups),
	 * then drives a supply strategy bill through save, submit and audit, pushes it into plans and
	 * one plan into jobs, submits and audits a job result through the forms the job list opens,
	 * and prints the dashboard's supply layout labels. Each operation goes through step, which
	 * prints the outcome with the view's messages and then clears them. A failed save, submit or
	 * audit ends the run; later failures are only printed. Host.reset comes first so the store,
	 * workflow and grants start empty.
	 */
	private Example() {
	}

	public static void main(String[] args) {
		boolean withCategory = args.length == 0 || !"nocategory".equals(args[0]);
		Host.reset();
		DynamicObject view = Host.save("bos_org_viewschema", "number", "16", "name", "control view");
		DynamicObject hq = Host.save("bos_org", "number", "HQ", "name", "Head office");
		DynamicObject plant = Host.save("bos_org", "number", "P1", "name", "Plant 1");
		Host.save("bos_org_structure", "org", hq, "longnumber", "HQ", "view", view, "isctrlunit", true);
		Host.save("bos_org_structure", "org", plant, "longnumber", "HQ!P1", "view", view, "isctrlunit", true);
		DynamicObject dpt = Host.save("bos_adminorg", "number", "D1", "name", "Purchasing");
		DynamicObject user = new DynamicObject(Meta.type("bos_user"));
		user.set("number", "buyer");
		user.set("name", "Buyer");
		user.getDynamicObjectCollection("entryentity").addNew().set("dpt", dpt);
		Store.save(user);
		Host.signIn(user.getLong("id"), hq.getLong("id"));
		Host.grant("mcm_supplylayout_job", IMCMConstant.RESULT_SUBMIT_PERM, hq.getLong("id"), plant.getLong("id"));
		Host.grant("mcm_supplylayout_job", IMCMConstant.RESULT_AUDIT_PERM);
		Host.save("bd_materialgroupstandard", "id", 1L, "number", "STD", "name", "Material standard");
		Host.save("bd_suppliergroupstandard", "id", 1L, "number", "STD", "name", "Supplier standard");
		DynamicObject group = Host.save("bd_materialgroup", "number", "STEEL", "name", "Steel", "createorg", hq, "standard", 1L);
		DynamicObject material = Host.save("bd_material", "number", "M1", "name", "Steel plate");
		Host.save("bd_materialgroupdetail", "standard", 1L, "group", group, "createorg", hq, "material", material);
		DynamicObject supplierGroup = Host.save("bd_suppliergroup", "number", "SG", "name", "Suppliers", "createorg", hq, "standard", 1L);
		DynamicObject supplier = Host.save("bd_supplier", "number", "S1", "name", "Supplier 1");
		Host.save("bd_suppliergroupdetail", "standard", 1L, "group", supplierGroup, "createorg", hq, "supplier", supplier);
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

		View strategy = Host.newBill("mcm_supplylayout");
		strategy.getModel().setValue("name", "Steel supply");
		strategy.getModel().setValue("year", year);
		int row = strategy.model().createNewEntryRow("entryentity");
		strategy.getModel().setValue("strategytype", "1", row);
		strategy.getModel().setValue("type", "1", row);
		strategy.getModel().setValue("category", withCategory ? group : null, row);
		strategy.getModel().setValue("supplier", supplier, row);
		strategy.getModel().setValue("exeorg", hq, strategy.model().createNewEntryRow("entryentityorg"));
		strategy.getModel().setValue("exeorg", plant, strategy.model().createNewEntryRow("entryentityorg"));
		for (String operation : new String[] { "save", "submit", "audit" }) {
			if (!step("strategy " + operation, strategy, strategy.invokeOperation(operation))) {
				return;
			}
		}
		DynamicObject saved = Store.find("mcm_supplylayout", strategy.getModel().getDataEntity().getPkValue());
		System.out.println("strategy " + saved.getString("billno") + ": billstatus " + saved.getString("billstatus"));

		step("pushplan", strategy, strategy.invokeOperation("pushplan"));
		for (DynamicObject plan : Store.rows("mcm_supply_plan")) {
			System.out.println("plan " + plan.getString("billno") + " \"" + plan.getString("name") + "\" for org " + plan.getString("org.name"));
		}
		DynamicObject plan = Store.rows("mcm_supply_plan").get(0);
		View plans = Host.openList("mcm_supply_plan");
		Host.select(plans, plan.getPkValue());
		step("push plan rows into jobs", plans, plans.invokeOperation("push"));
		DynamicObject job = Store.rows("mcm_supplylayout_job").get(0);
		System.out.println("job " + job.getString("billno") + ": jobstatus " + job.getString("jobstatus"));

		View jobs = Host.openList("mcm_supplylayout_job");
		Host.select(jobs, job.getPkValue());
		jobs.invokeOperation("resultsubmit");
		View submit = jobs.shownForms.get(jobs.shownForms.size() - 1);
		submit.getModel().setValue("exeresult", "1");
		submit.getModel().setValue("realview", "delivered");
		Host.upload(submit, "attachmentpanelap", "result.txt", "delivered".getBytes());
		step("result submit", submit, submit.invokeOperation("submit"));
		System.out.println("job " + job.getString("billno") + ": jobstatus " + Store.find("mcm_supplylayout_job", job.getPkValue()).getString("jobstatus"));
		jobs.invokeOperation("resultaudit");
		View audit = jobs.shownForms.get(jobs.shownForms.size() - 1);
		audit.getModel().setValue("resultaudit", "1");
		audit.getModel().setValue("resultauditnote", "accepted");
		step("result audit", audit, audit.invokeOperation("submit"));
		System.out.println("job " + job.getString("billno") + ": jobstatus " + Store.find("mcm_supplylayout_job", job.getPkValue()).getString("jobstatus"));

		FormShowParameter dashboard = new FormShowParameter();
		dashboard.setFormId("mcm_strategy_statindex");
		View index = View.open(dashboard, null);
		StringBuilder counts = new StringBuilder("dashboard supply layout:");
		for (String label : new String[] { "num", "orgvalue", "planvalue", "jobvalue", "supplyvalue" }) {
			counts.append(' ').append(label).append('=').append(((Label) index.getControl("supplylay_" + label)).getText());
		}
		System.out.println(counts);
	}

	/** Prints an operation's outcome with what the form showed; false when it failed. */
	private static boolean step(String name, View view, OperationResult result) {
		boolean success = result != null && result.isSuccess();
		System.out.println(name + ": " + (success ? "ok" : "failed") + (view.messages.isEmpty() ? "" : " " + view.messages));
		view.messages.clear();
		return success;
	}
}
