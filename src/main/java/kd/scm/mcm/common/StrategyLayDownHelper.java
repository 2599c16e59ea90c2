/*
 * Drives the flow from sourcing strategies to plans, jobs and change bills. It pushes selected
 * source bills into a target entity through BOTP conversion and then opens, lists or reports the
 * result. It maps entity numbers between strategy, plan, job, change bill and report, and closes
 * plans. It appends feedback rows to jobs before running audit or unsubmit on them, copies
 * attachment records, and builds year lists. The only static state is the logger; all other data
 * is passed in per call, and doPushAndShow only builds selected rows before handing off to
 * doPushAndShowByEntry.
 */
package kd.scm.mcm.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 策略下推时候的帮助类
 */
public class StrategyLayDownHelper {
    private static Log log = LogFactory.getLog(StrategyLayDownHelper.class);

    /**
     *下推的方法，主要用于按钮下推
     * @param view
     * @param sourceEntityNumber
     * @param targetEntityNumber
     * @param operateKey
     * @param ids 参与下推的单据ID
     */
    public static void doPushAndShow(IFormView view, String sourceEntityNumber, String targetEntityNumber, String operateKey, Set<Object> ids) {
        // 1.根据单据ID组装下推的选中行
        List<ListSelectedRow> selectedRowList = new ArrayList<>(16);
        // Each id becomes a selected row carrying only its primary key; the input is a Set, so no
        // row is repeated, and an empty set yields an empty row list.
        for (Object id : ids) {
            ListSelectedRow listSelectedRow = new ListSelectedRow();
            listSelectedRow.setPrimaryKeyValue(id);
            selectedRowList.add(listSelectedRow);
        }
        // All checks, the conversion and the display of the result happen in the by-entry variant.
        doPushAndShowByEntry(view, sourceEntityNumber, targetEntityNumber, operateKey,selectedRowList);
    }

    /**
     *下推的方法，主要用于按钮下推
     * @param view
     * @param sourceEntityNumber
     * @param targetEntityNumber
     * @param operateKey
     * @param selectedRowList 参考下推的数据
     */
    public static void doPushAndShowByEntry(IFormView view, String sourceEntityNumber, String targetEntityNumber, String operateKey, List<ListSelectedRow> selectedRowList) {

        // Without a view there is nowhere to show results or tips, so nothing is pushed at all.
        if (view == null) {
            return;
        }
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(sourceEntityNumber);
        pushArgs.setTargetEntityNumber(targetEntityNumber);
        // The conversion report is built so that, on failure, each SourceBillReport carries the
        // fail message gathered below.
        pushArgs.setBuildConvReport(true);
        pushArgs.setHasRight(true);
        pushArgs.setSelectedRows(selectedRowList);

        // For a source outside the five known strategies this is "", which skips the change checks
        // below.
        String targetPlan = getTargetPlan(sourceEntityNumber);
        // 判断下游任务是否已全部审批通过，还有是否有计划正在变更，如果有就不能下推
        if(StringUtils.equals(operateKey, "change") && StringUtils.isNotBlank(targetPlan)){
            // The change checks need plain primary keys rather than selected rows, so they are
            // copied into a list.
            List<Object> primaryKeys = new ArrayList<>(1);
            for (ListSelectedRow listSelectedRow : selectedRowList) {
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                primaryKeys.add(primaryKeyValue);
            }
            // 检查当前制定单的下游任务是否全部审批通过
            boolean allJobPass = isAllJobPass(view, primaryKeys, targetPlan);
            // isAllJobPass has already shown its tip when it returns true, so this return only
            // stops the push.
            if(allJobPass){
                return;
            }else{
                // 检查当前制定单是否有在途的变更单
                boolean hasPlanChangeBill = hasPlanChangeBill(view, primaryKeys, targetPlan);
                // A change bill still in status A or B also stops the push; hasPlanChangeBill
                // shows the tip itself.
                if(hasPlanChangeBill) return;
            }
        }
        try {
            ConvertOperationResult convertResult = null;
            // PUSH_PLAN saves the targets at once and passes the target entity as a custom
            // parameter; every other key only converts, so an unsaved result is reached through
            // its cached page id instead of a bill id.
            if (StringUtils.equals(operateKey, IOperationConstant.PUSH_PLAN)) {
                pushArgs.getCustomParams().put("targetEntity",targetEntityNumber);
                convertResult = ConvertServiceHelper.pushAndSave(pushArgs);
            } else {
                convertResult = ConvertServiceHelper.push(pushArgs);
            }

            // Success needs at least one produced target, counting saved ids plus cached pages.
            // For example, isSuccess with 0 ids and 0 pages falls through to the failure branch.
            if (convertResult.isSuccess() && convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() != 0) {
                // Exactly one target (say 1 id + 0 pages) opens directly; two or more go to the
                // multi-target display. A PUSH_PLAN push shows neither and only notifies.
                if (convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 1) {
                    // 视图一级下推不需要显示
                    if (!StringUtils.equals(operateKey, IOperationConstant.PUSH_PLAN)) {
                        showTargetBill(view, pushArgs, convertResult, operateKey);
                    }
                } else {
                    // 视图一级下推不需要显示
                    if (!StringUtils.equals(operateKey, IOperationConstant.PUSH_PLAN)) {
                        Push.showMultiTargetBills(view, pushArgs, convertResult, false);
                    }
                }
                view.showSuccessNotification(ResManager.loadKDString("下推成功。", "StrategyLayDownHelper_1", "scm-mcm"));
                // A list is refreshed and a form is redrawn so that the pushed state of the source
                // rows becomes visible.
                if (view instanceof ListView) {
                    ((ListView) view).refresh();
                } else {
                    view.updateView();
                }
            } else {
                // The fail messages of all source reports are joined with no separator, then the
                // overall message is appended; the report dialog appears only when all of them are
                // blank.
                List<SourceBillReport> billReports = convertResult.getBillReports();
                StringBuilder sbBuilder = new StringBuilder();
                for (SourceBillReport billReport : billReports) {
                    String failMessage = billReport.getFailMessage();
                    sbBuilder.append(failMessage);
                }
                if (StringUtils.isNotBlank(convertResult.getMessage())) {
                    sbBuilder.append(convertResult.getMessage());
                }
                // 如果失败就给个通知
                if (StringUtils.isNotBlank(sbBuilder.toString())) {
                    view.showTipNotification(sbBuilder.toString());
                } else {
                    // 没有失败信息时显示下推报告
                    Push.showReport(view, pushArgs, convertResult);
                }
            }
        } catch (Exception e) {
            // Every exception in the push, including one raised while showing results, surfaces as
            // a KDException whose argument is the original message.
            throw new KDException(
                new ErrorCode("push error", ResManager.loadKDString("下推发生了错误，请再次执行。","StrategyLayDownHelper_0", "scm-mcm")),
                new Object[] { e.getMessage() });
        }
    }

    // 判断当前制定计划是否有在途的变更单
    private static boolean hasPlanChangeBill(IFormView view, List<Object> primaryKeys, String targetPlan) {
        // StrategyMapConstant supplies the change-bill entity for this plan.
        String changeBillByPlan = StrategyMapConstant.getChangeBillByPlan(targetPlan);
        // An inner join from the change bill's planid to the plan keeps only change bills whose
        // plan came from one of the selected strategy bills (the plan's sourcebill).
        QFilter qFilter = QFilter.join("planid",targetPlan+".id",new QFilter(targetPlan+".sourcebill","in",primaryKeys), ORMHint.JoinHint.INNER,true);
        // Status A or B counts as in flight; a single matching change bill is enough to block.
        QFilter qFilter1 = new QFilter("billstatus", "in", new String[]{"A", "B"});
        qFilter1.and(qFilter);
        DynamicObject changeBill = QueryServiceHelper.queryOne(changeBillByPlan, "id,planid,version", new QFilter[]{qFilter1});
        if(changeBill!=null){
            view.showTipNotification(ResManager.loadKDString("当前制定单存在在途的计划变更单，不允许变更。","StrategyLayDownHelper_3", "scm-mcm"));
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true only when at least one job exists for the strategies and none is in status A or
     * B. Statuses [C, C] give true and a tip; [C, A] give false; no jobs at all give false, so the
     * push goes ahead.
     */
    private static boolean isAllJobPass( IFormView view, List<Object> primaryKeys, String targetPlan) {
        // targetPlan is non-blank here, so it is one of the five plans and a job entity is always
        // found.
        String jobEntity = getJobByPlan(targetPlan);
        QFilter qFilter = new QFilter("strategyid", "in", primaryKeys);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(jobEntity, "billstatus", new QFilter[]{qFilter});
        boolean flag=true;
        if(dynamicObjects.size()>0){
            for (DynamicObject row : dynamicObjects) {
                String status = row.getString("billstatus");
                if(StringUtils.equals("A",status) || StringUtils.equals("B",status)){
                    flag = false;
                    break;
                }
            }
            if(flag){
                view.showTipNotification(ResManager.loadKDString("下游任务的任务状态全部为“审批通过”，无法发起策略变更。","StrategyLayDownHelper_2", "scm-mcm"));
            }
            return flag;
        }else{
            flag=false;
        }
        return flag;
    }


    /**
     * Opens the single pushed target in a new main tab, as basedata or as a bill depending on the
     * target entity's type.
     */
    private static void showTargetBill(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult, String operateKey) {
        if (view == null) {
            return;
        }
        BillShowParameter showParameter = null;
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
        boolean isBasedata = mainType instanceof BasedataEntityType;
        if (isBasedata) {
            showParameter = new BaseShowParameter();
        } else {
            showParameter = new BillShowParameter();
        }
        showParameter.setFormId(convertResult.loadTargetLayoutFormId());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // An unsaved push has no bill id, so the first cached page opens in ADDNEW; otherwise the
        // first saved id opens in EDIT.
        if (convertResult.getTargetBillIds().isEmpty()) {
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setCachePageId(convertResult.getCachePageIds().get(0));
        } else {
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setPkId(convertResult.getTargetBillIds().iterator().next());
        }
        showParameter.setHasRight(true);
        showParameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
        showParameter.getCustomParams().put("botptag_of_datasource", String.valueOf(true));
        showParameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");
        showParameter.getCustomParams().put("showreport", String.valueOf(false));
        if (StringUtils.isNotBlank(pushArgs.getAppId())) {
            showParameter.getCustomParams().put("checkRightAppId", pushArgs.getAppId());
        }
        // The whole convert result is serialised and stored in this view's page cache under the
        // key ConvertOperationResult before the form is shown.
        String resultJson = SerializationUtils.toJsonString(convertResult);
        IPageCache pageCache = view.getService(IPageCache.class);
        pageCache.put("ConvertOperationResult", resultJson);
        // The operation key is put in as both key and value, so the opened form can test for its
        // presence.
        showParameter.getCustomParams().put(operateKey, operateKey);
        view.showForm(showParameter);
    }

    // 根据策略获取当前发起的目标计划实体
    public static String getTargetPlan(String srcEntity){
        // Maps a strategy entity to the plan it launches. An unknown strategy gives "", and a null
        // argument makes the String switch throw NullPointerException.
        String targetEntity = null;
        switch (srcEntity) {
            case "mcm_supplylayout":
                targetEntity = "mcm_supply_plan";
                break;
            case "mcm_performimpove":
                targetEntity = "mcm_improve_plan";
                break;
            case "mcm_differentiation":
                targetEntity = "mcm_differentiation_plan";
                break;
            case "mcm_supplyrate":
                targetEntity = "mcm_supplyrate_plan";
                break;
            case "mcm_reduce":
                targetEntity = "mcm_reduce_plan";
                break;
            default:
                targetEntity = "";
                break;
        }
        return targetEntity;
    }

    // 根据计划获取下推策略实体
    public static String getLayoutByPlan(String entity) {
        String targetEntity = null;
        // Each of the five plans maps back to its strategy. Any other entity returns "".
        switch (entity) {
            case "mcm_supply_plan":
                targetEntity = "mcm_supplylayout";
                break;
            case "mcm_improve_plan":
                targetEntity = "mcm_performimpove";
                break;
            case "mcm_differentiation_plan":
                targetEntity = "mcm_differentiation";
                break;
            case "mcm_reduce_plan":
                targetEntity = "mcm_reduce";
                break;
            case "mcm_supplyrate_plan":
                targetEntity = "mcm_supplyrate";
                break;
            default:
                targetEntity = "";
                break;
        }
        return targetEntity;
    }

    /**
     * Builds a list page in a new tab for entityNumber, pre-filtered by qFilter, with the built-in
     * filter panel hidden and the caption taken from the entity's display name.
     */
    public static  ListShowParameter createShowParameter(String entityNumber, QFilter qFilter){
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(entityNumber);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setShowTitle(true); // 显示title
        showParameter.setShowFilter(false);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        showParameter.setCaption(mainType.getDisplayName().toString());

        showParameter.getCustomParams().put("isfromreport", "true");
        showParameter.getListFilterParameter().setFilter(qFilter);
        showParameter.setHasRight(true);
        return showParameter;
    }


    /**
     * For each map, a new bd_attachment record is created, saved on its own and linked into attCol
     * as fbasedataid. The caller's maps may be rewritten with the permanent url.
     */
    public static void attToAttachmentFile(List<Map<String, Object>> attachments, DynamicObjectCollection attCol){
        ORM orm = ORM.create();
        for (Map<String, Object> map : attachments) {
            // 1.attObj设置属性，保存
            DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
            attObj.set("name", map.get("name"));
            attObj.set("size", map.get("size"));
            attObj.set("uid", "rc-upload-"+ UUID.randomUUID().toString());
            attObj.set("url", map.get("url"));
            String url = (String)map.get("url");
            attObj.set("tempfile",1);
            // The id must be set before the temp-file transfer below, because that call receives
            // attObj.getPkValue().
            long id = genLonId(orm);
            attObj.set("id",id);
            attObj.set("pageid","");
            attObj.set("number", UUID.randomUUID().toString());
            attObj.set("status","B");
            Date now = TimeServiceHelper.now();
            // The modify time is stored as epoch milliseconds rather than as a Date.
            attObj.set("modifytime",now.getTime());
            attObj.set("creator", UserServiceHelper.getCurrentUserId());
            // 如果是保存到文件服务器的临时文件，则转存为永久文件
            if(AttachmentServiceHelper.isTempAttachment(map)){
                url = AttachmentFieldServiceHelper.saveTempToFileService(String.valueOf(map.get("url")), attObj.getPkValue(), String.valueOf(map.get("name")));
                attObj.set("url",url);
                // 2.这里给个新的URL
                map.put("url",url);
            }
            SaveServiceHelper.save(new DynamicObject[]{attObj});
            attCol.addNew().set("fbasedataid",attObj);
        }
    }

    /**
     * Makes one new bd_attachment record pointing at the same url as att, with a fresh id, uid and
     * number. No file is copied, and a null att does nothing.
     */
    public static void copyAttachmentFile(DynamicObject att, DynamicObjectCollection attCol){
        ORM orm = ORM.create();
        if(att!=null){
            // 1.attObj设置属性，保存
            DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
            attObj.set("name", att.get("name"));
            attObj.set("size", att.get("size"));
            attObj.set("uid", "rc-upload-"+ UUID.randomUUID().toString());
            attObj.set("url", att.get("url"));
            attObj.set("tempfile",1);
            long id = genLonId(orm);
            attObj.set("id",id);
            attObj.set("pageid","");
            attObj.set("number", UUID.randomUUID().toString());
            attObj.set("status","B");
            Date now = TimeServiceHelper.now();
            attObj.set("modifytime",now.getTime());
            attObj.set("creator", UserServiceHelper.getCurrentUserId());
            SaveServiceHelper.save(new DynamicObject[]{attObj});
            attCol.addNew().set("fbasedataid",attObj);
        }
    }

    private static long genLonId(ORM orm) {
        return orm.genLongId("bd_attachment");
    }

    /**
     * Maps a job entity to its plan. Unlike getTargetPlan, an unknown entity gives null rather
     * than "".
     */
    public static String getPlanByJob(String entity){
        String targetEntity = null;
        switch (entity) {
            case "mcm_supplylayout_job":
                targetEntity = "mcm_supply_plan";
                break;
            case "mcm_improve_job":
                targetEntity = "mcm_improve_plan";
                break;
            case "mcm_differentiation_job":
                targetEntity = "mcm_differentiation_plan";
                break;
            case "mcm_supplyrate_job":
                targetEntity = "mcm_supplyrate_plan";
                break;
            case "mcm_reduce_job":
                targetEntity = "mcm_reduce_plan";
                break;
            default:
                targetEntity = null;
                break;
        }
        return targetEntity;
    }

    /**
     * Maps a plan to its job entity, or null for anything else; the check and query methods below
     * pass that result straight into their queries.
     */
    public static String getJobByPlan(String entity) {
        String targetEntity = null;
        switch (entity) {
            case "mcm_supply_plan":
                targetEntity = "mcm_supplylayout_job";
                break;
            case "mcm_improve_plan":
                targetEntity = "mcm_improve_job";
                break;
            case "mcm_differentiation_plan":
                targetEntity = "mcm_differentiation_job";
                break;
            case "mcm_supplyrate_plan":
                targetEntity = "mcm_supplyrate_job";
                break;
            case "mcm_reduce_plan":
                targetEntity = "mcm_reduce_job";
                break;
            default:
                targetEntity = null;
                break;
        }
        return targetEntity;
    }

    /**
     * 设置操作参数
     * @return
     */
    public static OperateOption createOpOption() {
        // Callers may override these variables, as executeResultAudit does with ishasright.
        OperateOption option = OperateOption.create();
        //这里，必须设置是否有权限
        option.setVariableValue("ishasright",String.valueOf(true));
        // 设置不需要严格校验
        option.setVariableValue("isStrict",String.valueOf(false));
        return option;
    }

    /**
     * Finds the ids of targetPlan bills whose property matches any of ids, loads them whole and
     * saves them in one call. Type "1" closes a plan (every entry row gets progress "2" and the
     * bill gets status D); any other type sets jobstatus E.
     */
    public static void saveBillInfo(String targetPlan,  Set<Object> ids, String property, String type) {
        // try-with-resources closes the DataSet even when loading or saving throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(StrategyLayDownHelper.class.getName(), targetPlan, "id", new QFilter[]{new QFilter(property, "in", ids)}, null)) {
            Set<Object> planIds = new HashSet<>();
            for (Row row : dataSet) {
                planIds.add(row.getLong("id"));
            }
            // The new object is built only to obtain the entity's dynamic type for the load.
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(targetPlan);
            DynamicObject[] plans = BusinessDataServiceHelper.load(planIds.toArray(), dynamicObject.getDynamicObjectType());
            for(DynamicObject plan:plans){
                // 区分策略和作业任务
                if("1".equals(type)){
                    DynamicObjectCollection entryentity = plan.getDynamicObjectCollection("entryentity");
                    for(DynamicObject row:entryentity){
                        row.set("progress","2");// 已关闭
                    }
                    plan.set("billstatus","D");// 已关闭
                }else{
                    plan.set("jobstatus","E");// 已关闭
                }
            }
            SaveServiceHelper.save(plans);
        }
    }


    /**
     * Returns the job only when exactly one bill was loaded; otherwise it returns null.
     */
    public static DynamicObject getExecuteJobInfo(Long billId,String targetEntity,Object resultaudit,Object resultauditnote) {
        DynamicObject[] executeJobInfo = getExecuteJobInfo(new Object[]{billId}, targetEntity, resultaudit, resultauditnote);
        if (executeJobInfo != null && executeJobInfo.length == 1) {
            return executeJobInfo[0];
        }
        return null;
    }

    /**
     * Loads each bill and appends one feedback row to its entryentityinfo; nothing is saved here.
     * It returns null only when the entity cannot be instantiated.
     */
    public static DynamicObject[] getExecuteJobInfo(Object[] billIds, String targetEntity, Object resultaudit, Object resultauditnote) {
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject(targetEntity);
        if(entity!=null){
            DynamicObject[] jobInfos = BusinessDataServiceHelper.load(billIds, entity.getDynamicObjectType());
            for (DynamicObject jobInfo : jobInfos) {
                if(jobInfo!=null){
                    DynamicObjectCollection entryentityaudit = jobInfo.getDynamicObjectCollection("entryentityinfo");
                    DynamicObject row = entryentityaudit.addNew();
                    row.set("dealtype","2"); // 执行反馈
                    // Only the String "0" counts as a rejection and gives "3"; any other value,
                    // including an Integer 0, gives "4".
                    row.set("exeresult",(("0".equals(resultaudit))?"3":"4"));
                    row.set("realview",resultauditnote);
                    row.set("replyperson_id", RequestContext.get().getCurrUserId());
                    row.set("replytime", TimeServiceHelper.now());
                }
            }
            return jobInfos;
        }
        return null;
    }

    /**
     * Lists consecutive years starting at defaultYear, or at the current year Y when the default
     * is blank or "0". With Y-2 there are 5 items, Y-2 to Y+2; a blank default gives Y to Y+2; a
     * default of Y or later gives three years from it. A non-numeric default throws
     * NumberFormatException.
     */
    public static List<ComboItem> getYearComboItem(String defaultYear){
        int year = 0;
        int i=3;
        if(StringUtils.isNotBlank(defaultYear)){
            year = Integer.parseInt(defaultYear);
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(TimeServiceHelper.now());
        int endYear = instance.get(Calendar.YEAR);
        if(year!=0){
            // Each year the default lies before Y adds one item, so the list always reaches at
            // least Y+2.
            i = (endYear-year >=1)?endYear-year+i:i;
        }else{
            year = endYear;
        }
        List<ComboItem> comboItems = new ArrayList<>(i);
        for (int j = 0; j < i; j++) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(String.valueOf(year)));
            comboItem.setValue(String.valueOf(year));
            comboItems.add(comboItem);
            year++;
        }
        return comboItems;
    }

    /**
     * Builds the same year range as getYearComboItem, but as ValueMapItems.
     */
    public static List<ValueMapItem> getYearValueMapItem(String defaultYear){
        int year = 0;
        int i=3;
        if(StringUtils.isNotBlank(defaultYear)){
            year = Integer.parseInt(defaultYear);
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(TimeServiceHelper.now());
        int endYear = instance.get(Calendar.YEAR);
        if(year!=0){
            // As in getYearComboItem. Example: defaultYear one year before the current year gives
            // i = 4, from defaultYear through two years after the current year. Two years before
            // gives i = 5, ending two years after the current year.
            i = (endYear-year >=1)?endYear-year+i:i;
        }else{
            year = endYear;
        }
        List<ValueMapItem> comboItems = new ArrayList<>(i);
        for (int j = 0; j < i; j++) {
            ValueMapItem comboItem = new ValueMapItem();
            comboItem.setName(new LocaleString(String.valueOf(year)));
            comboItem.setValue(String.valueOf(year));
            comboItems.add(comboItem);
            year++;
        }
        return comboItems;
    }

    // 根据计划获取当前发起的变更界面
    public static String getChangeUIByplan(String entity){
        // Maps a plan to the form used to start its change; an unknown plan gives "".
        String targetEntity = null;
        switch (entity) {
            case "mcm_supply_plan":
                targetEntity = "mcm_supply_plan_change";
                break;
            case "mcm_improve_plan":
                targetEntity = "mcm_improve_plan_change";
                break;
            case "mcm_differentiation_plan":
                targetEntity = "mcm_diff_plan_change";
                break;
            case "mcm_supplyrate_plan":
                targetEntity = "mcm_supplyrateplan_change";
                break;
            case "mcm_reduce_plan":
                targetEntity = "mcm_reduce_plan_change";
                break;
            default:
                targetEntity = "";
                break;
        }
        return targetEntity;
    }

    // 根据计划获取变更单实体
    public static String getChangeBillUIByplan(String entity){
        // Maps a plan to its change-bill entity; an unknown plan gives "", and
        // checkHasChangingPlan relies on this mapping.
        String targetEntity = null;
        switch (entity) {
            case "mcm_supply_plan":
                targetEntity = "mcm_supplyplan_change";
                break;
            case "mcm_improve_plan":
                targetEntity = "mcm_improveplanchangebill";
                break;
            case "mcm_differentiation_plan":
                targetEntity = "mcm_diffplan_changebill";
                break;
            case "mcm_supplyrate_plan":
                targetEntity = "mcm_supplyrate_changebill";
                break;
            case "mcm_reduce_plan":
                targetEntity = "mcm_reduce_planchangebill";
                break;
            default:
                targetEntity = "";
                break;
        }
        return targetEntity;
    }


    /**
     * 作业处理结果反馈：审批不通过时撤销提交，审批通过时审核单据
     * @param targetEntity
     * @param resultaudit
     * @param resultauditnote
     */
    public static OperationResult executeResultAudit(Long billId, String targetEntity, Object resultaudit, Object resultauditnote){
        // Wraps a single id for the batch variant.
        return executeResultAudit(new Object[]{billId}, targetEntity, resultaudit, resultauditnote);
    }


    /**
     * 作业处理结果反馈：审批不通过时撤销提交，审批通过时审核单据
     * @param targetEntity
     * @param resultaudit
     * @param resultauditnote
     */
    public static OperationResult executeResultAudit(Object[] billIds, String targetEntity, Object resultaudit, Object resultauditnote){
        // The jobs get their feedback row first; the operation then runs on those in-memory
        // objects. The result is null when no entity could be built.
        OperationResult result=null;
        DynamicObject[] jobInfos = getExecuteJobInfo(billIds,targetEntity,resultaudit, resultauditnote);
        if(jobInfos!=null){
            OperateOption opOption = createOpOption();
            // The true value set by createOpOption is overridden to false for this operation.
            opOption.setVariableValue("ishasright",String.valueOf(Boolean.FALSE));
            // A rejection ("0") unsubmits with reject set to D; any other value audits the jobs.
            if("0".equals(resultaudit)){
                opOption.setVariableValue("reject","D");
                result = OperationServiceHelper.executeOperate(IOperationConstant.UNSUBMIT, targetEntity, jobInfos, opOption);
            }else{
                result =  OperationServiceHelper.executeOperate(IOperationConstant.AUDIT, targetEntity, jobInfos, opOption);
            }
        }
        return result;
    }

    /**
     * True when any job created from one of the plan bills (sourcebill) is in one of the given
     * statuses.
     */
    public static boolean checkHasJob(String entityName, Set<Object> planids, String[] status) {
        String jobbillname = getJobByPlan(entityName);
        QFilter filter = new QFilter("sourcebill", "in", planids);
        filter.and(new QFilter("jobstatus", "in", status));
        boolean hasJob = QueryServiceHelper.exists(jobbillname, filter.toArray());
        return hasJob;
    }

    /**
     * The same check as checkHasJob, but matched on plan entry ids through sourceentryid.
     */
    public static boolean checkHasJobByEntry(String entityName, Set<Object> planentryids, String[] status) {
        String jobbillname = getJobByPlan(entityName);
        QFilter filter = new QFilter("sourceentryid", "in", planentryids);
        filter.and(new QFilter("jobstatus", "in", status));
        boolean hasJob = QueryServiceHelper.exists(jobbillname, filter.toArray());
        return hasJob;
    }

    /**
     * entityName here is a job entity, resolved to its plan and then to that plan's change bill.
     * An entity outside the five jobs gives null, and the switch in getChangeBillUIByplan throws
     * NullPointerException on it.
     */
    public static boolean checkHasChangingPlan(String entityName, Set<Object> planentryids) {
        String planbillname = getPlanByJob(entityName);
        String changebillname = getChangeBillUIByplan(planbillname);
        // Change-bill rows that point at any of the plan entries and are still in status A or B
        // make the result true.
        QFilter filter = new QFilter("entryentity1.planentryid1", "in", planentryids);
        filter.and(new QFilter("billstatus", "in", new String[]{"A","B"}));
        boolean hasChangingPlan = QueryServiceHelper.exists(changebillname, filter.toArray());
        return hasChangingPlan;
    }

    /**
     *
     * @param entityName
     * @param planentryids 计划行ID
     * @param status 作业状态
     * @return
     */
    public static Set getJob(String entityName, Set<Object> planentryids, String[] status) {
        // Returns the distinct plan entry ids that have at least one job in the given statuses;
        // the set is empty when none match.
        String jobbillname = getJobByPlan(entityName);
        QFilter filter = new QFilter("sourceentryid", "in", planentryids);
        filter.and(new QFilter("jobstatus", "in", status));
        DynamicObjectCollection col = QueryServiceHelper.query(jobbillname,"sourceentryid",filter.toArray());
        Set entrys = new HashSet(col.size());
        for(DynamicObject row:col){
            entrys.add(row.get("sourceentryid"));
        }
        return entrys;
    }


    /**
     * 校验失败时汇总错误信息并抛出异常
     * @param result
     */
    public static void dealOperationResult(OperationResult result){
        // A null result or one whose validation passed returns quietly. Otherwise every message of
        // every validation error is joined without separators and thrown as a KDBizException, so
        // only validation failures are reported here.
        if(result!=null && !result.getValidateResult().isSuccess()){
            StringBuilder error = new StringBuilder();
            ValidateResultCollection validateResult = result.getValidateResult();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            for(ValidateResult validateError:validateErrors){
                List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                for(OperateErrorInfo errorInfo:allErrorInfo){
                    error.append(errorInfo.getMessage());
                }
            }
            throw new KDBizException(error.toString());
        }
    }

    public static String getJobByReport(String entity) {
        // Maps a report to the job entity it reads; an unknown report gives null.
        String targetEntity = null;
        switch (entity) {
            // 供应格局分析报表
            case "mcm_supplylayout_report":
                targetEntity = "mcm_supplylayout_job";
                break;
            // 企业绩效纵向提升报表
            case "mcm_improve_report":
                targetEntity = "mcm_improve_job";
                break;
            // 企业绩效横向区分报表
            case "mcm_different_report":
                targetEntity = "mcm_differentiation_job";
                break;
            // 供应商管理分析报表
            case "mcm_supplyrate_report":
                targetEntity = "mcm_supplyrate_job";
                break;
            // 企业绩效降本增效报表
            case "mcm_reduce_report":
                targetEntity = "mcm_reduce_job";
                break;
            default:
                targetEntity = null;
                break;
        }
        return targetEntity;
    }

    /**
     * A type of "strategy" gives the strategy entity and "plan" the plan entity; any other type,
     * null included, gives the job entity. For example, ("diff", "plan") gives
     * mcm_differentiation_plan. An unknown statType gives null.
     */
    public static String getStatIndexTargetEntityName(String statType, String type) {
        switch (statType) {
            case "improve":
                return StringUtils.equals(type, "strategy") ? "mcm_performimpove":(StringUtils.equals(type, "plan") ? "mcm_improve_plan" : "mcm_improve_job");
            case "diff":
                return StringUtils.equals(type, "strategy") ? "mcm_differentiation":(StringUtils.equals(type, "plan") ? "mcm_differentiation_plan" : "mcm_differentiation_job");
            case "supplylay":
                return StringUtils.equals(type, "strategy") ?"mcm_supplylayout":(StringUtils.equals(type, "plan") ? "mcm_supply_plan" : "mcm_supplylayout_job");
            case "supplyscale":
                return StringUtils.equals(type, "strategy") ? "mcm_supplyrate":(StringUtils.equals(type, "plan") ? "mcm_supplyrate_plan" : "mcm_supplyrate_job");
            case "reduce":
                return StringUtils.equals(type, "strategy") ?"mcm_reduce":(StringUtils.equals(type, "plan") ? "mcm_reduce_plan" : "mcm_reduce_job");
            default:
                return null;
        }
    }
}
