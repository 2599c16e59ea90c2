/*
 * Opens the result dialogs from the job list or bill through resultsubmit and resultaudit, then
 * checks what each dialog's submit writes back: job and bill status, a feedback row, the moved
 * attachment, and the plan row's progress or auditresult. Each flow is tried once without
 * permission and again after Host.grant.
 */
package kd.scm.mcm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Flow;
import host.Host;
import host.Meta;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mcm.Fixtures;
import kd.scm.mcm.common.IMCMConstant;

/**
 * Submitting a job's result and auditing it through the result dialogs.
 */
class JobResultTest {

    private static final String JOB = "mcm_supplylayout_job";

    private DynamicObject org;
    private DynamicObject user;
    private DynamicObject plan;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = Fixtures.org("A", "A");
        user = Host.save("bos_user", "number", "u1", "name", "u1");
        Host.signIn(user.getLong("id"), org.getLong("id"));
        plan = Fixtures.plan("mcm_supply_plan", Fixtures.strategy("mcm_supplylayout", "s", org, "2026", "C", org), org, "2026", 1);
    }

    /**
     * Saves a job on plan row 0 with the given jobstatus, setting billstatus to A only when the
     * status is A and to B for any other status.
     */
    private DynamicObject job(String status) {
        DynamicObject job = Fixtures.job(JOB, plan, 0, status, null);
        job.set("billstatus", "A".equals(status) ? "A" : "B");
        return Store.save(job);
    }

    /**
     * Re-reads the plan from the store, so assertions see the progress and auditresult written by
     * the dialogs rather than the stale fixture object.
     */
    private DynamicObject planRow() {
        return Store.find("mcm_supply_plan", plan.getPkValue()).getDynamicObjectCollection("entryentity").get(0);
    }

    /**
     * Runs an operation on the opener and returns the form it showed last, which is the dialog
     * under test.
     */
    private View dialog(View opener, String operation) {
        opener.invokeOperation(operation);
        return opener.shownForms.get(opener.shownForms.size() - 1);
    }

    @Test
    void submittingAResultAddsAFeedbackRowWithTheFileAndSubmitsTheJob() throws Exception {
        DynamicObject job = job("A");
        View list = Host.openList(JOB);
        Host.select(list, job.getPkValue());
        View dialog = dialog(list, "resultsubmit");
        assertEquals("mcm_result_submit", dialog.getEntityId());

        Date start = new Date(1000L);
        Date end = new Date(2000L);
        dialog.model().setValue("exeresult", "1");
        dialog.model().setValue("realstarttime", start);
        dialog.model().setValue("realendtime", end);
        dialog.model().setValue("realview", "done");
        // The uploaded file's temporary url is kept so the test can later confirm that submit
        // moved the file away from there.
        Path temp = Paths.get(URI.create((String) Host.upload(dialog, "attachmentpanelap", "report.txt", "hello".getBytes()).get("url")));
        // The first submit fails for lack of permission, leaving the job in status A and the
        // dialog open, so the same dialog can be submitted again.
        dialog.invokeOperation("submit");
        assertTrue(dialog.messages.contains("error: 您没有“任务结果提交“的权限。"));
        assertEquals("A", Store.find(JOB, job.getPkValue()).getString("jobstatus"));
        assertFalse(dialog.isClosed());

        Host.grant(JOB, IMCMConstant.RESULT_SUBMIT_PERM, org.getLong("id"));
        // A second submittable job is saved before the retry; the list's rows are expected to
        // include it afterwards.
        DynamicObject other = job("A");
        dialog.invokeOperation("submit");
        assertTrue(dialog.isClosed());
        assertTrue(list.rows.contains(other.getPkValue()));

        DynamicObject saved = Store.find(JOB, job.getPkValue());
        assertEquals("B", saved.getString("jobstatus"));
        assertEquals("B", saved.getString("billstatus"));
        // Submitting also starts a workflow process keyed by the job id as a string.
        assertTrue(Flow.inProcess(job.getPkValue().toString()));
        assertEquals("1", saved.getString("resultstatus"));
        assertEquals(1, saved.getDynamicObjectCollection("entryentityinfo").size());
        DynamicObject row = saved.getDynamicObjectCollection("entryentityinfo").get(0);
        // dealtype 1 marks this row as a submission; the audit test expects 2.
        assertEquals("1", row.getString("dealtype"));
        assertEquals("1", row.getString("exeresult"));
        assertEquals(start, row.get("realstarttime"));
        assertEquals(end, row.get("realendtime"));
        assertEquals("done", row.getString("realview"));
        assertEquals(user.getPkValue(), row.get("replyperson_id"));
        DynamicObject file = row.getDynamicObjectCollection("attachment").get(0).getDynamicObject("fbasedataid");
        assertEquals("report.txt", file.getString("name"));
        Path moved = Paths.get(URI.create(file.getString("url")));
        // The attachment now lives under the host's files folder, the temporary copy is gone, and
        // exactly one bd_attachment row exists.
        assertTrue(moved.startsWith(Host.files("files")));
        assertEquals("hello", Files.readString(moved));
        assertFalse(Files.exists(temp));
        assertEquals(1, Store.rows("bd_attachment").size());
        // The plan row's progress is expected to be 1 after the submit.
        assertEquals("1", planRow().getString("progress"));
    }

    @Test
    void aSubmittedJobOrAPendingPlanChangeStopsTheSubmit() {
        DynamicObject submitted = job("B");
        View list = Host.openList(JOB);
        Host.select(list, submitted.getPkValue());
        // Status B cannot be submitted, so no dialog opens and the list shows an error instead.
        list.invokeOperation("resultsubmit");
        assertTrue(list.shownForms.isEmpty());
        assertTrue(list.messages.get(0).contains("只有“执行中”或“驳回”"));

        DynamicObject job = job("A");
        DynamicObject change = new DynamicObject(Meta.type("mcm_supplyplan_change"));
        // A change bill that has no billstatus and names the plan row blocks the submit even once
        // permission is granted.
        change.getDynamicObjectCollection("entryentity1").addNew().set("planentryid1", planRow().getPkValue());
        Store.save(change);
        Host.grant(JOB, IMCMConstant.RESULT_SUBMIT_PERM, org.getLong("id"));
        View dialog = dialog(Host.openBill(JOB, job.getPkValue(), null), "resultsubmit");
        dialog.model().setValue("exeresult", "1");
        dialog.invokeOperation("submit");
        assertTrue(dialog.messages.get(0).startsWith("error: 任务对应的计划存在暂存或已提交的计划变更单"));
        assertFalse(dialog.isClosed());
        assertEquals("A", Store.find(JOB, job.getPkValue()).getString("jobstatus"));
        // The refused submit adds no feedback row.
        assertTrue(Store.find(JOB, job.getPkValue()).getDynamicObjectCollection("entryentityinfo").isEmpty());
    }

    @Test
    void auditPassesOrRejectsASubmittedJob() {
        DynamicObject job = job("B");
        View bill = Host.openBill(JOB, job.getPkValue(), null);
        View dialog = dialog(bill, "resultaudit");
        assertEquals("mcm_result_audit", dialog.getEntityId());
        // A resultaudit value of 1 passes the job. The first try is denied for missing audit
        // permission and keeps jobstatus B.
        dialog.model().setValue("resultaudit", "1");
        dialog.model().setValue("resultauditnote", "fine");
        dialog.invokeOperation("submit");
        assertTrue(dialog.messages.contains("error: 您没有“结果审核“的权限。"));
        assertEquals("B", Store.find(JOB, job.getPkValue()).getString("jobstatus"));

        Host.grant(JOB, IMCMConstant.RESULT_AUDIT_PERM, org.getLong("id"));
        dialog.invokeOperation("submit");
        assertTrue(dialog.isClosed());
        // The bill view that opened the dialog shows the new status C in its model, and the stored
        // billstatus is C as well.
        assertEquals("C", bill.model().getValue("jobstatus"));
        DynamicObject saved = Store.find(JOB, job.getPkValue());
        assertEquals("C", saved.getString("billstatus"));
        DynamicObject row = saved.getDynamicObjectCollection("entryentityinfo").get(0);
        // The audit writes its own feedback row: dealtype 2, exeresult 4 when passed and 3 when
        // rejected, with the note in realview.
        assertEquals("2", row.getString("dealtype"));
        assertEquals("4", row.getString("exeresult"));
        assertEquals("fine", row.getString("realview"));
        // The plan row's auditresult matches the resultaudit value: 1 here and 0 after the
        // rejection below.
        assertEquals("1", planRow().getString("auditresult"));

        DynamicObject rejected = job("B");
        View list = Host.openList(JOB);
        Host.select(list, rejected.getPkValue());
        View reject = dialog(list, "resultaudit");
        // Rejecting with 0 moves jobstatus to D and resets billstatus to A.
        reject.model().setValue("resultaudit", "0");
        reject.invokeOperation("submit");
        saved = Store.find(JOB, rejected.getPkValue());
        assertEquals("D", saved.getString("jobstatus"));
        assertEquals("A", saved.getString("billstatus"));
        assertEquals("3", saved.getDynamicObjectCollection("entryentityinfo").get(0).getString("exeresult"));
        assertEquals("0", planRow().getString("auditresult"));
    }
}
