/*
 * Applies an audited plan change bill to its source plan bill and then regenerates the downstream
 * task bills. Inside the operation transaction, change entries are sorted by change type and the
 * plans are loaded. Task bills tied to edited or deleted plan entries are closed, edited values
 * are copied onto plan entries, and the plans are saved. The in-process workflows of the closed
 * task bills are then abandoned. The plan entity name and plan ids pass through option variables
 * to the after-transaction step, which pushes plan entries not yet pushed into task bills.
 */
package kd.scm.mcm.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mcm.common.StrategyLayDownHelper;
import kd.scm.mcm.common.StrategyMapConstant;

/**
 * 计划变更单审核
 */

public class StrategyPlanChangeAudit extends AbstractOperationServicePlugIn
{
    private static final Log log = LogFactory.getLog(StrategyPlanChangeAudit.class);

    /**
     * 用于准备单据标识，数据内容等
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e)
    {
        // Change entries carry a suffix of 1 on their field names (person1, dpt1 and so on);
        // setPropValue relies on that suffix to map them onto plan entry fields of the same base
        // name.
        e.getFieldKeys().add("planid");
        e.getFieldKeys().add("entryentity1.planentryid1");
        e.getFieldKeys().add("entryentity1.person1");
        e.getFieldKeys().add("entryentity1.starttime1");
        e.getFieldKeys().add("entryentity1.endtime1");
        e.getFieldKeys().add("entryentity1.note1");
        e.getFieldKeys().add("entryentity1.changetype");
        e.getFieldKeys().add("entryentity1.pushstatus");
        e.getFieldKeys().add("entryentity1.dpt1");
        e.getFieldKeys().add("entryentity.dpt");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e)
    {
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Object> planids = new HashSet<>(dataEntities.length);
        Set<Object> planentryids = new HashSet<>(64);
        Set<Object> addnewplanids = new HashSet<>(dataEntities.length);
        Map<Object, DynamicObject> changeDataMap = new HashMap<>(64);
        Map<Object, DynamicObject> changebillDataMap = new HashMap<>(64);
        Map<Object, Map<Object, DynamicObject>> addnewDataMap = new HashMap<>(64);
        DynamicObjectCollection entrys = null;
        Map<Object, DynamicObject> addnewentryDataMap = null;

        Set deleteids = new HashSet(64);
        Set addnewids = new HashSet(64);
        Set editids = new HashSet(64);

        for (DynamicObject bill:dataEntities){
            // A plan referenced by several change bills in one batch maps to the last of them
            // here, while planids keeps each id once.
            changebillDataMap.put(bill.get("planid"),bill);
            planids.add(bill.get("planid"));
            entrys = bill.getDynamicObjectCollection("entryentity1");
            addnewentryDataMap = new HashMap<>(64);
            for (DynamicObject entry :entrys){
                String changetype =  entry.getString("changetype");
                // Change type 2 is a new row with no plan entry yet, so it is keyed by the change
                // entry's own id and grouped per plan; type 3 deletes an existing plan entry; any
                // other value, including null, is treated as an edit keyed by planentryid1.
                if ("2".equals(changetype)){
                    addnewids.add(entry.getPkValue());
                    addnewentryDataMap.put(entry.getPkValue(),entry);
                    addnewplanids.add(bill.get("planid"));
                    continue;
                }else if ("3".equals(changetype)){
                    planentryids.add(entry.get("planentryid1"));
                    deleteids.add(entry.get("planentryid1"));
                    continue;
                }
                planentryids.add(entry.get("planentryid1"));
                changeDataMap.put(entry.get("planentryid1"),entry);
                editids.add(entry.get("planentryid1"));

            }
            // Every bill gets a map here, which is empty when the bill has no new rows.
            addnewDataMap.put(bill.get("planid"),addnewentryDataMap);
        }

        String changeEntityname = billEntityType.getName();
        String entityname = StrategyMapConstant.getPlanBillByChange(changeEntityname);
        // Returning here skips all loads and saves and leaves the option variables unset, so
        // afterExecuteOperationTransaction pushes nothing.
        if (StringUtils.isEmpty(entityname) || StringUtils.isEmpty(changeEntityname))
            return;
        QFilter idFiler = new QFilter("id", QCP.in, planids);
        // The entry filter is added only when edited or deleted rows exist; plans that get added
        // rows are loaded by id alone.
        if (planentryids.size() > 0) {
            idFiler.and(new QFilter("entryentity.id", QCP.in, planentryids).or(new QFilter("id", QCP.in, addnewplanids)));
        }
        DynamicObject[] plandatacol = BusinessDataServiceHelper.load(entityname, "id," + getSelector(),
                idFiler.toArray());
        // Task bills are closed for edited and deleted plan entries but not for new rows, and this
        // happens before any plan values change.
        Set<String> inprocessids = closedJob(planentryids, entityname);
        doEditData(editids,plandatacol,changeDataMap,changebillDataMap);
        doDeleteData(deleteids,plandatacol);
        doAddnewData(addnewids,plandatacol,addnewDataMap);

        // Plans are saved once, after the three hooks have changed them.
        SaveServiceHelper.save(plandatacol);

        // The variables are string-valued, so the plan ids travel as JSON to the after-transaction
        // step.
        getOption().setVariableValue("entityname", entityname);
        getOption().setVariableValue("planids", SerializationUtils.toJsonString(planids));

        if (inprocessids != null && inprocessids.size() > 0) {
            // Abandonment failures are only logged, so a workflow that cannot be stopped does not
            // fail the audit.
            try (TXHandle txHandle = TX.requiresNew()) {
                for (String businessKey : inprocessids) {
                    WorkflowServiceHelper.abandonByBusienssKey(businessKey);
                }
            }catch (Exception e1){
                log.error("@@@终止任务单工作流失败-->" + ExceptionUtil.getStackTrace(e1));
            }
        }

    }

    /**
     * Reads back the variables stored by endOperationTransaction and pushes only when plan ids
     * were stored.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e)
    {
        Map<String, String> variables = getOption().getVariables();
        String entityname = variables.get("entityname");
        String planids = variables.get("planids");
        if (StringUtils.isNotEmpty(planids)) {
            Set<Object> ids = SerializationUtils.fromJsonString(planids, Set.class);
            push(entityname, ids);
        }
    }

    /**
     * 关闭任务单
     * @param planentryids
     * @param entityname
     */
    private Set<String> closedJob(Set<Object> planentryids,String entityname){

        // Task bills are found by a sourceentryid that matches an edited or deleted plan entry id.
        // Each one found gets jobstatus E whether or not it is in a workflow, and the ids of those
        // in a workflow are returned as business keys for abandonment after the plans are saved.
        String jobEntityname = StrategyLayDownHelper.getJobByPlan(entityname);

        DynamicObject[] jobdatacol = BusinessDataServiceHelper.load(jobEntityname,
                "id,jobstatus,billstatus,sourceentryid", new QFilter("sourceentryid", QCP.in, planentryids).toArray());

        Set<String> inprocessids = new HashSet<>();
        for (DynamicObject jobdata : jobdatacol) {
            jobdata.set("jobstatus", "E");
            // 收集流程中的任务单，稍后终止其工作流
            boolean isinprocess = WorkflowServiceHelper.inProcess(jobdata.getPkValue().toString());
            if (isinprocess) {
                inprocessids.add(jobdata.getPkValue().toString());
            }
        }
        SaveServiceHelper.save(jobdatacol);
        return  inprocessids;
    }


    /**
     * 取得查询引擎的字段，提供扩展
     */
    protected String getSelector()
    {
        // The plan entry fields that doEditData writes, plus pushstatus, are listed here so they
        // are loaded with the plans.
        return "id,entryentity,entryentity.person,entryentity.dpt,entryentity.starttime,entryentity.endtime,entryentity.note,entryentity.pushstatus";
    }

    protected void doDeleteData(Set deleteids, DynamicObject[] plandatacol) {

    }

    protected void doAddnewData(Set addnewids, DynamicObject[] plandatacol, Map<Object, Map<Object, DynamicObject>> addnewDataMap) {
    }

    protected void doEditData(Set editids, DynamicObject[] plandatacol, Map<Object, DynamicObject> changeDataMap,
                              Map<Object, DynamicObject> changebillDataMap) {
        // Change bills are looked up by plan id, the key of changebillDataMap. Only entries whose
        // id is in editids are overwritten; other entries, including rows marked for delete, stay
        // as loaded.
        for (DynamicObject plandata : plandatacol) {

            DynamicObject changebilldata = changebillDataMap.get(plandata.getPkValue());

            setPropValue(changebilldata,getChangeFileds(),plandata,"");

            DynamicObjectCollection entrys = plandata.getDynamicObjectCollection("entryentity");
            for (DynamicObject planentry : entrys){
                Object planentryid = planentry.getPkValue();

                if (! editids.contains(planentryid)) {
                    continue;
                }
                DynamicObject changedata = changeDataMap.get(planentryid);

                setPropValue(changedata,getChangeEntryFileds(),planentry,"1");
                // Resetting pushstatus to 0 lets the entry pass push's filter of pushstatus not
                // equal to 1, so a new task bill is pushed for it.
                planentry.set("pushstatus","0");
            }
        }
    }

    /**
     * 下游变更单推送
     * 
     * @param entityname
     * @param planids
     */
    public void push(String entityname, Set<Object> planids)
    {
        QFilter idFiler = new QFilter("id", QCP.in, planids);
        idFiler.and(new QFilter("entryentity.pushstatus", QCP.not_equals, "1"));  //过滤已下推单据
        // The query returns one row per matching plan entry, and each row becomes one selected row
        // for the conversion.
        DynamicObjectCollection entrys = QueryServiceHelper.query(entityname, "id,entryentity.id", idFiler.toArray());

        List<ListSelectedRow> selectedRowList = new ArrayList<>(planids.size());
        for (DynamicObject entry : entrys) {
            ListSelectedRow row = new ListSelectedRow(entry.get("id"));
            row.setEntryEntityKey("entryentity");
            row.setEntryPrimaryKeyValue(entry.get("entryentity.id"));
            selectedRowList.add(row);
        }

        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(entityname);
        // The target is the task bill entity mapped from the plan entity, the same entity that
        // closedJob closes.
        pushArgs.setTargetEntityNumber(StrategyLayDownHelper.getJobByPlan(entityname));
        pushArgs.setBuildConvReport(false);
        pushArgs.setShowReport(true);
        pushArgs.setAutoSave(true);
        pushArgs.setSelectedRows(selectedRowList);

        try {
            ConvertOperationResult result = ConvertServiceHelper.pushAndSave(pushArgs);
            // A push of selected rows that fails without throwing is raised the same way.
            if (!selectedRowList.isEmpty() && !result.isSuccess()) {
                throw new KDBizException(result.getMessage());
            }
        }
        catch (Exception e) {
            // Any failure, including the KDBizException raised above, is rethrown as one
            // KDException that carries a localized message and the original message as its
            // argument.
            throw new KDException(new ErrorCode("push error", ResManager.loadKDString("生成变更单发生了错误，请重新生成。", "SupplyPlanChangeEdit_1", "scm-mcm", new Object[0])),
                    new Object[] { e.getMessage() });
        }
    }

    private void setPropValue(DynamicObject changedata,String[] changefileds,DynamicObject entry,String endkey){
        // Example: with endkey 1 and field person, the value of person1 on the change entry is
        // written to person on the plan entry; an empty endkey copies header fields of the same
        // name. A null change row or field list leaves the target unchanged.
        if (changefileds == null || changefileds.length == 0 || changedata == null){
            return;
        }
        for (String filed:changefileds){
            Object value = changedata.get(filed + endkey);
            entry.set(filed,value);
        }
    }

    protected String[] getChangeFileds(){
        // Returning null makes the header copy in doEditData do nothing.
        return null;
    }

    protected String[] getChangeEntryFileds(){
        // Each name must exist on the plan entry and, with suffix 1, on the change entry, matching
        // the keys prepared in onPreparePropertys.
        return new String[] {"person","dpt","starttime","endtime","note"};
    }
}
