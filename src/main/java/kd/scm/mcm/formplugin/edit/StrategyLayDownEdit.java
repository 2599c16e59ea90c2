/*
 * Drives a strategy lay-down bill form. It locks the form read-only when billstatus is "D", and
 * adjusts the toolbar from the "change" and "history" custom parameters it was opened with. It
 * passes the "change" parameter into submit, and keeps entry-row category and type in step with
 * material. After a successful operation it pushes unreleased org entry rows, pushes the bill into
 * a change copy of the same entity, or opens the related history bills. The history view sets the
 * same "history" parameter that afterBindData checks to hide bar_history.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BillFormUtil;
import kd.scm.mcm.common.IOperationConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyLayDownEdit extends IgnoreBlankEditPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // When billstatus equals "D", the form switches to view status and the data-changed flag
        // is cleared, so the bill opens as unmodified and cannot be edited.
        Object billstatus = this.getModel().getDataEntity().get("billstatus");
        if ("D".equals(billstatus)) {
            this.getView().setStatus(OperationStatus.VIEW);// 设为只读
            this.getModel().setDataChanged(false);// 设未修改
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 控制按钮
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Custom parameters may be absent, so both checks below are guarded by this null test.
        if (customParams != null) {
            // Only the presence of the "change" key matters, not its value; such a form hides
            // every listed toolbar item and keeps org from being edited.
            if (customParams.containsKey("change")) {
                this.getView().setVisible(false, "bar_new", "bar_del", "bar_save", "bar_modify", "bar_audit",
                    "baritemap", "bar_end", "bar_pushplan", "bar_change", "bar_history");
                this.getView().setEnable(Boolean.valueOf(false), "org");
            }
            // Any non-null "history" value hides the history button, so a history bill cannot open
            // further history from itself.
            Object history = customParams.get("history");
            if (history != null) {
                this.getView().setVisible(false, "bar_history");
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // The event source is cast to AbstractOperate to read the operation key and, on submit,
        // its option.
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (operateKey) {
            case IOperationConstant.SUBMIT:
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                // For a change form, the "change" parameter is copied as a string into the submit
                // operation's option variables. That makes it available to the operation, and
                // bar_audit, hidden in afterBindData, is shown again.
                if (formShowParameter.getCustomParams().containsKey("change")) {
                    ((AbstractOperate) e.getSource()).getOption().setVariableValue("change",
                        String.valueOf(formShowParameter.getCustomParams().get("change")));
                    this.getView().setVisible(true, "bar_audit");

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the "material" field is handled; any other property change falls through with no
        // effect.
        switch (name) {
            case "material":
                // The setValue calls below run in init mode, and the entry grid is refreshed
                // explicitly with updateView once endInit is called.
                this.getModel().beginInit();

                for (ChangeData changeData : changeSet) {
                    Object newValue = changeData.getNewValue();
                    DataEntityPropertyCollection properties = this.getView().getModel().getDataEntity().getDynamicObjectType().getProperties();
                    // The entryentity collection and its type field are checked first, so a bill
                    // type lacking either is skipped instead of failing on getValue.
                    if (properties.containsKey("entryentity")) {
                        DynamicObjectCollection entryEntity = this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                        DataEntityPropertyCollection entryProperties = entryEntity.getDynamicObjectType().getProperties();
                        if (entryProperties.containsKey("type")) {
                            Object type = this.getModel().getValue("type", changeData.getRowIndex());
                            // For example, clearing material on row 3 clears category on row 3.
                            // Picking a material on a row whose type is "1" sets type to "2", and
                            // any other type is left alone.
                            if (newValue == null) {
                                this.getModel().setValue("category", null, changeData.getRowIndex());
                            } else if ("1".equals(type)) {
                                this.getModel().setValue("type", "2", changeData.getRowIndex());
                            }
                        }
                    }
                }
                this.getModel().endInit();
                this.getView().updateView("entryentity");
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A null or failed operation result ends the method before any follow-up action.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // The id is read from the fully loaded data entity and is used only by the "change"
        // branch.
        long sourceId = this.getModel().getDataEntity(true).getLong("id");
        Set<Object> ids = new HashSet<>(1);
        switch (operateKey) {
            case IOperationConstant.PUSH_PLAN:
                // PUSH_PLAN works on org entry rows that are not yet released. When none are left,
                // a tip is shown and nothing is pushed.
                List<ListSelectedRow> selectedRowList = getSelectedRow();
                if (selectedRowList.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("所选择数据不符合下达条件。", "StrategyLayDownList_2", "scm-mcm", new Object[0]));
                    return;
                }
                // The current entity is the source and the helper's getTargetPlan result is the
                // target; the bill is then refreshed so that changed push statuses show.
                StrategyLayDownHelper.doPushAndShowByEntry(this.getView(), this.getView().getEntityId(), StrategyLayDownHelper.getTargetPlan(this.getView().getEntityId()), operateKey, selectedRowList);
                this.getView().invokeOperation(IOperationConstant.REFRESH);
                break;
            case "change":
                ids.add(sourceId);
                // A change pushes this single bill to the same entity id, so source and target are
                // identical.
                StrategyLayDownHelper.doPushAndShow(this.getView(), this.getView().getEntityId(), this.getView().getEntityId(), operateKey, ids);
                break;
            case "historyview":
                Object pkValue = this.getModel().getValue("id");
                // Only id and originbill of the current bill are queried; when no row comes back,
                // nothing is shown.
                DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getView().getEntityId(), "id,originbill", new QFilter[]{new QFilter("id", "=", pkValue)});
                if (dynamicObject != null) {
                    Long originbill = dynamicObject.getLong("originbill");
                    // An originbill of 0 means the current bill has no origin, so its own id is
                    // used as the root of the history.
                    if (originbill.longValue() == 0L) {
                        originbill =  (Long) this.getModel().getValue("id");
                    }

                    // For bill 200 with originbill 100, the conditions are originbill = 100, or id
                    // = 100, and id != 200.
                    QFilter qFilter = new QFilter("originbill", "=", originbill);
                    qFilter.or("id", "=", originbill);
                    qFilter.and("id", "!=", pkValue);
                    DynamicObjectCollection historys = QueryServiceHelper.query(this.getView().getEntityId(), "id,billstatus", new QFilter[]{qFilter});

                    // Exactly one match opens that bill in view status in a new main tab; several
                    // matches open a list filtered by the same conditions; none gives a tip. Both
                    // opened forms carry the "history" flag.
                    if (historys.size() == 1) {
                        DynamicObject dynamicObject1 = historys.get(0);
                        FormShowParameter parameter = BillFormUtil.assembleShowBillFormParam(this.getView().getEntityId(), ShowType.MainNewTabPage, OperationStatus.VIEW, dynamicObject1.getLong("id"), new HashMap<>(), null);
                        parameter.setCustomParam("history", "true");
                        this.getView().showForm(parameter);
                    } else if (historys.size() > 1) {
                        ListShowParameter listShowParameter = BillFormUtil.assembleShowListFormParam(this.getView().getEntityId(), null, null);
                        listShowParameter.setCustomParam("history", "true");
                        listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                        this.getView().showForm(listShowParameter);
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("无相关数据。", "StrategyLayDownList_1", "scm-mcm", new Object[0]));
                    }
                }
                break;
            case "end":
                // A successful "end" only refreshes the form so that the new state is shown.
                this.getView().invokeOperation(IOperationConstant.REFRESH);
                break;
            default:
                break;
        }
    }

    /**
     * 获取单据中未下达的组织分录行，返回为ListSelectedRow
     */
    private List<ListSelectedRow> getSelectedRow() {
        // One ListSelectedRow is built per org entry row, keyed by the bill pk and the entry pk
        // under entryentityorg, which is the shape the push helper receives.
        List<ListSelectedRow> selectedRowList = new ArrayList<>(16);
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentityorg");
        ListSelectedRow listSelectedRow = null;
        for (DynamicObject entry : entrys) {
            // pushstatus is compared with the string "1"; null or any other value counts as not
            // released.
            if (!"1".equals(entry.get("pushstatus"))) {
                // 该行未下达则加入选择行
                listSelectedRow = new ListSelectedRow(data.getPkValue());
                listSelectedRow.setEntryEntityKey("entryentityorg");
                listSelectedRow.setEntryPrimaryKeyValue(entry.getPkValue());
                selectedRowList.add(listSelectedRow);
            }
        }

        // The list is empty when every org row is released or there are no org rows; the PUSH_PLAN
        // branch checks for that.
        return selectedRowList;
    }
}
