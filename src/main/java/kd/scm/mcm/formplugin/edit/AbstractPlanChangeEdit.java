/*
 * Shared form logic for plan pages that turn entry edits into a change bill, with subclasses
 * naming the plan entity, the change entity and the tracked header and entry fields. After a
 * successful "createchangebill" operation, the saved bill is reloaded and edited entries are found
 * by comparing values. Entries with downstream jobs in statuses B or C are rejected. push then
 * flattens the edits into string variables that the conversion plugin applies to the generated
 * bill, which is saved, submitted and opened. Rows with such jobs are also locked when the page
 * binds data.
 */
package kd.scm.mcm.formplugin.edit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.mcm.common.IOperationConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

public abstract class AbstractPlanChangeEdit extends AbstractFormPlugin {

    /**
     * Asks which entry keys have jobs in statuses B or C and disables the editable columns of
     * those rows. seq is 1-based, so seq - 1 is the grid row index.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject model = this.getModel().getDataEntity(true);
        DynamicObjectCollection entrys = model.getDynamicObjectCollection("entryentity");
        Set<Object> planentryids = new HashSet<>(entrys.size());
        for (DynamicObject entry : entrys) {
            planentryids.add(entry.getPkValue());
        }
        Set submitPlans = StrategyLayDownHelper.getJob(getEntityName(), planentryids, new String[]{"B", "C"});

        for (DynamicObject entry : entrys) {
            if (submitPlans.contains(entry.getPkValue())) {
                this.getView().setEnable(false, entry.getInt("seq") - 1, new String[]{"person", "dpt", "starttime", "endtime", "note"});
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        Object id = this.getModel().getValue("id");

        boolean isSuccess = e.getOperationResult() != null && e.getOperationResult().isSuccess();

        // The change bill is built only when the operation itself succeeded. The bill is reloaded
        // with just the id, entry ids and tracked fields so page values can be compared with
        // stored ones. A missing bill ends silently.
        if (isSuccess && operateKey.equals("createchangebill")) {

            DynamicObject olddata = BusinessDataServiceHelper.loadSingle(getEntityName(), "id,entryentity,entryentity.entryid," + getSelector(), new QFilter("id", "=", Long.parseLong(id.toString())).toArray());
            if (olddata == null) {
                return;
            }
            List<Object> entryids = this.getChangeEntryData(olddata);
            // No changed entry means there is nothing to convert, so the user gets a business
            // error instead of an empty change bill.
            if (entryids != null && entryids.size() == 0) {
                String msg = ResManager.loadKDString("不存在变更信息，无法生成变更单。", "SupplyPlanChangeEdit_0", "scm-mcm", new Object[]{});
                throw new KDBizException(msg);
            }

            // Added and deleted rows play no part in this path, so both are passed as null.
            this.checkJob(entryids, null);
            this.push(entryids, null, null);
        }
    }

    //校验变更时是否有任务状态为完成或审批通过
    protected void checkJob(List<Object> entryIds, List<Object> deleteids) {
        // Edited and deleted ids are checked together, and no lookup is made when both are null or
        // empty.
        Set changePlanEntryIds = new HashSet(64);
        if (entryIds != null && entryIds.size() > 0) {
            changePlanEntryIds.addAll(entryIds);
        }
        if (deleteids != null && deleteids.size() > 0) {
            changePlanEntryIds.addAll(deleteids);
        }
        if(changePlanEntryIds.size()>0){
            boolean hasChangePlan = StrategyLayDownHelper.checkHasJobByEntry(getEntityName(), changePlanEntryIds, new String[]{"C", "B"});
            if (hasChangePlan) {
                String msg = ResManager.loadKDString("存在下游任务已为“执行完成待审批或审批通过”状态，请刷新后重新编辑变更内容。", "SupplyPlanChangeEdit_2", "scm-mcm", new Object[]{});
                throw new KDBizException(msg);
            }
        }
    }



    /**
     * Returns ids of existing entries whose change fields differ from the saved bill; an id is
     * added once, at its first changed field. Added rows (changetype "2") have no saved row and
     * are skipped.
     */
    protected List<Object> getChangeEntryData(DynamicObject olddata) {
        // Stored entries are keyed by primary key parsed to Long, the same form used below to find
        // each page row's stored counterpart.
        DynamicObjectCollection oldentrys = olddata.getDynamicObjectCollection("entryentity");
        Map<Long, DynamicObject> oldDataMap = new HashMap(oldentrys.size());

        for (DynamicObject obj : oldentrys) {
            oldDataMap.put(Long.parseLong(obj.getPkValue().toString()), obj);
        }

        DynamicObject data = this.getModel().getDataEntity(true);
        String[] entrychangeFileds = this.getChangeEntryFileds();

        DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentity");
        List<Object> entryids = new ArrayList<>(entrys.size());
        for (DynamicObject entry : entrys) {

            Object changetype = entry.get("changetype");
            if (changetype != null && changetype.equals("2")) {
                continue;
            }
            Long pk = Long.parseLong(entry.getPkValue().toString());
            DynamicObject oldrow = oldDataMap.get(pk);
            for (String filed : entrychangeFileds) {
                if (CommonUtil.isRealChanged(oldrow.get(filed), entry.get(filed))) {
                    entryids.add(entry.getPkValue());
                    break;
                }
            }
        }
        return entryids;
    }


    /**
     * 生成变更单
     *
     * @param entryIds 可以为空
     */
    public List<Object> push(List<Object> entryIds, Set<DynamicObject> addentrys, List<Object> deleteids) {
        // Pushes from the plan entity to the change entity with automatic save. Each edited and
        // deleted entry id becomes a selected row of this bill's entryentity, and the map from
        // getPushData travels with the push as custom parameters.
        List<Object> pks = null;
        String srcEntityKey = this.getEntityName();
        String targetEntityKey = this.getChangeEntityName();

        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntityKey);
        pushArgs.setTargetEntityNumber(targetEntityKey);
        pushArgs.setBuildConvReport(false);

        Map<String, String> pushdata = this.getPushData(entryIds, addentrys);

        List<ListSelectedRow> selectedRowList = new ArrayList(entryIds.size());
        Object billid = this.getModel().getValue("id");
        if (entryIds != null && entryIds.size() > 0) {
            for (Object entryid : entryIds) {
                ListSelectedRow row = new ListSelectedRow(billid);
                row.setEntryEntityKey("entryentity");
                row.setEntryPrimaryKeyValue(Long.parseLong(entryid.toString()));
                selectedRowList.add(row);
            }
        }
        if (deleteids != null && deleteids.size() > 0) {
            for (Object entryid : deleteids) {
                ListSelectedRow row = new ListSelectedRow(billid);
                row.setEntryEntityKey("entryentity");
                row.setEntryPrimaryKeyValue(Long.parseLong(entryid.toString()));
                selectedRowList.add(row);
            }
        }
        // With no edited or deleted entries, one bill-level row is selected. onlyaddnew then tells
        // the conversion plugin to clear the copied entries, so the change bill holds only added
        // rows.
        if (selectedRowList.size() == 0) {
            ListSelectedRow row = new ListSelectedRow(billid);
            selectedRowList.add(row);
            pushdata.put("onlyaddnew", "true");
        }


        pushArgs.setShowReport(true);
        //主数据后台直接保存
        pushArgs.setAutoSave(true);
        pushArgs.setCustomParams(pushdata);

        pushArgs.setSelectedRows(selectedRowList);
        ConvertOperationResult result = null;
        // Any push failure is rethrown as a KDException with a localized message and the original
        // message as its argument.
        try {
            result = ConvertServiceHelper.pushAndSave(pushArgs);
        } catch (Exception e) {

            throw new KDException(new ErrorCode("push error",
                    ResManager.loadKDString("生成变更单发生了错误，请重新生成。", "SupplyPlanChangeEdit_1", "scm-mcm", new Object[]{})),
                    new Object[]{e.getMessage()});
        }
        // On success with at least one target bill, all target bills are submitted and the first
        // is opened read-only in a new main tab. This page is then closed. Otherwise the
        // conversion report or an error notification is shown.
        if (result.isSuccess() && result.getTargetBillIds().iterator().hasNext()) {
            Object targetbillid = result.getTargetBillIds().iterator().next();
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict", String.valueOf(false));
            //提交变更单
            OperationServiceHelper.executeOperate(IOperationConstant.SUBMIT, this.getChangeEntityName(), result.getTargetBillIds().toArray(new Object[0]), option);
            //打开变更单
            OpenFormUtil.openBasePage(this.getView(), this.getChangeEntityName(), targetbillid, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
            this.getView().close();

        } else {
            this.showReport(pushArgs, result);
        }
        return pks;
    }

    /**
     * Turning off the data-change check lets the page close after push without asking about
     * unsaved edits.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
    }

    /**
     * Edited values come first, then the subclass hooks for added and deleted rows. Last come the
     * comma-joined header and entry field lists that the plugin splits back from "changefiled" and
     * "entrychangefiled".
     */
    protected Map<String, String> getPushData(List<Object> entryIds, Set<DynamicObject> addentrys) {
        Map<String, String> pushdata = new HashMap();
        this.setEditEntryData(pushdata, entryIds);
        this.setAddnewData(pushdata, addentrys);
        this.setDeleteData(pushdata);
        pushdata.put("entrychangefiled", this.getChangefiledstr(this.getChangeEntryFileds()));
        pushdata.put("changefiled", this.getChangefiledstr(this.getChangeFileds()));
        return pushdata;
    }


    /**
     * Entry values are written as "<id>_<field>" and header values as "head_<field>". editids
     * keeps a trailing comma, for example "1001,1002,". Matching needs entryIds to hold Long
     * values.
     */
    protected void setEditEntryData(Map<String, String> pushdata, List<Object> entryIds) {
        DynamicObject data = this.getModel().getDataEntity(true);
        String[] entrychangeFileds = this.getChangeEntryFileds();
        DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentity");
        StringBuilder editids = new StringBuilder(1024);
        for (DynamicObject entry : entrys) {
            Long pk = Long.parseLong(entry.getPkValue().toString());
            if (entryIds.contains(pk)) {
                this.setPushdata(pushdata, entrychangeFileds, pk.toString(), entry);
                editids.append(entry.getPkValue().toString()).append(",");
            }
        }

        DynamicObject changedata = this.getModel().getDataEntity(true);
        String[] changeFileds = this.getChangeFileds();
        this.setPushdata(pushdata, changeFileds, "head", changedata);

        pushdata.put("editids", editids.toString());
    }

    protected void setAddnewData(Map<String, String> pushdata, Set<DynamicObject> addentrys) {
        return;
    }

    /**
     * Hook for subclasses to add deleted-row data, which the diff conversion plugin reads from
     * "deletePlanEntryids". The base page adds nothing.
     */
    protected void setDeleteData(Map<String, String> pushdata) {
        return;
    }


    /**
     * Turns each value into a string the conversion plugin can parse back. Objects become their
     * primary key, and BigDecimal uses plain notation, so 1E+3 becomes "1000". Dates use
     * yyyy-MM-dd HH:mm:ss. Null is stored rather than skipped, so the target field is set to null.
     */
    protected void setPushdata(Map<String, String> pushdata, String[] changeFileds, String key, DynamicObject data) {
        for (String filed : changeFileds) {
            Object value = data.get(filed);
            if (value == null) {
                pushdata.put(key + "_" + filed, null);
            } else if (value instanceof DynamicObject) {
                pushdata.put(key + "_" + filed, ((DynamicObject) value).getPkValue().toString());
            } else if (value instanceof BigDecimal) {
                pushdata.put(key + "_" + filed, ((BigDecimal) value).toPlainString());
            } else if (value instanceof Date) {
                pushdata.put(key + "_" + filed, DateUtil.date2str((Date) value, "yyyy-MM-dd HH:mm:ss"));
            } else {
                pushdata.put(key + "_" + filed, value.toString());
            }
        }
    }

    /**
     * Joins the fields with commas and cuts the trailing one, so {"person", "dpt"} gives
     * "person,dpt". The array must hold at least one field.
     */
    protected String getChangefiledstr(String[] entrychangeFileds) {
        StringBuilder selector = new StringBuilder();
        for (String filed : entrychangeFileds) {
            selector.append(filed).append(",");
        }
        return selector.toString().substring(0, selector.toString().length() - 1);
    }

    /**
     * Header fields are used as they are, and entry fields get the "entryentity." prefix. Header
     * {"name"} and entry {"person"} give "name,entryentity.person", which afterDoOperation appends
     * after the id fields.
     */
    protected String getSelector() {
        StringBuilder selector = new StringBuilder();
        String[] changeFileds = this.getChangeFileds();
        for (String filed : changeFileds) {
            selector.append(filed).append(",");
        }
        String[] entrychangeFileds = this.getChangeEntryFileds();
        for (String filed : entrychangeFileds) {
            selector.append("entryentity.").append(filed).append(",");
        }
        return selector.toString().substring(0, selector.toString().length() - 1);
    }

    /**
     * 展示转换报告
     */
    public void showReport(final AbstractConvertServiceArgs convertArgs, final ConvertOperationResult convertResult) {
        // With no report entries, the result message is shown, or a generic hint about required
        // fields and numbering rules if that message is empty.
        if (convertResult.getReports().size() == 0) {
            if (StringUtils.isEmpty(convertResult.getMessage())) {
                this.getView().showErrorNotification(ResManager.loadKDString("生成变更单发生了错误，请检查变更单必录项是否填写或者编码规则是否启用。", "SupplyPlanChangeEdit_3", "scm-mcm", new Object[]{}));
            } else {
                this.getView().showErrorNotification(convertResult.getMessage());
            }
            return;
        }
        // 把下推结果保存到缓存中
        String resultJson = SerializationUtils.toJsonString(convertResult);
        // The serialized result is cached under "ConvertOperationResult", and the report form gets
        // this page id as convertresultpageid.
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put("ConvertOperationResult", resultJson);
        // 显示转换报告
        FormShowParameter showParameter = new FormShowParameter();
        // Opens botp_convertreport as an 850 by 410 modal dialog for the target entity.
        showParameter.setFormId("botp_convertreport");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(new StyleCss());
        showParameter.getOpenStyle().getInlineStyleCss().setHeight("410");
        showParameter.getOpenStyle().getInlineStyleCss().setWidth("850");
        showParameter.setShowTitle(true);
        showParameter.getCustomParams().put("convertresultpageid", this.getView().getPageId());
        showParameter.getCustomParams().put("targetentitynumber", convertArgs.getTargetEntityNumber());
        showParameter.getCustomParams().put("releaseresult", String.valueOf(true));
        this.getView().showForm(showParameter);
    }

    /**
     * Plan entity key, used for loading, job checks and as the push source.
     */
    protected abstract String getEntityName();

    /**
     * Change bill entity that push targets, submits and opens.
     */
    protected abstract String getChangeEntityName();

    /**
     * Header fields tracked for change, sent with the "head" prefix.
     */
    protected abstract String[] getChangeFileds();

    /**
     * Entry fields compared with the stored bill and sent for each entry id.
     */
    protected abstract String[] getChangeEntryFileds();

}
