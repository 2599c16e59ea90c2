/*
 * Runs the change form for the differentiation plan by configuring the abstract plan change plugin
 * and tracking row edits. The getters name the source entity mcm_differentiation_plan, the change
 * bill mcm_diffplan_changebill, and the header and entry fields that may change. Loaded rows have
 * category, type, material and supplier disabled, while rows added with a strategy row selected
 * are marked changetype "2" and enabled. Keys of deleted saved rows collect in the page cache
 * under deleteids. After createchangebill succeeds, the saved plan is reloaded, changed, added and
 * deleted rows are gathered, the inherited checkJob and push run, and setAddnewData and
 * setDeleteData write added rows and deleted ids into a push data map.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scm.common.util.CommonUtil;

public class DiffPlanChangeEdit extends AbstractPlanChangeEdit {

    /**
     * Only changereason on the header is offered for change; the trailing comma in the array
     * literal adds no element.
     */
    @Override
    protected String[] getChangeFileds() {
        return new String[]{"changereason",};
    }

    /**
     * Entry fields editable on existing rows; category, type, material and supplier are absent
     * here and are disabled per row in afterBindData.
     */
    @Override
    protected String[] getChangeEntryFileds() {
        return new String[]{"person", "dpt", "starttime", "endtime", "note"};
    }

    @Override
    protected String getEntityName() {
        return "mcm_differentiation_plan";
    }

    @Override
    protected String getChangeEntityName() {
        return "mcm_diffplan_changebill";
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        DynamicObject model = this.getModel().getDataEntity(true);
        DynamicObjectCollection entrys = model.getDynamicObjectCollection("entryentity");
        int rows = entrys.size();
        // Disables the four identity columns on each row present at bind time, so existing rows
        // expose only the change fields.
        for (int i = 0; i < rows; i++) {
            getView().setEnable(false, i, "category", "type", "material", "supplier");
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // 增加行处理，变更类型为新增
        EntryProp entryProp = e.getEntryProp();
        String name = entryProp.getName();
        if (StringUtils.equals("entryentity", name)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            EntryGrid strategyGrid = this.getControl("strategyinfo");
            int[] selectRows = strategyGrid.getSelectRows();
            // Without a selected strategy row nothing is written, so the new row gets no
            // changetype "2" and getAddEntryData will not collect it.
            if (selectRows.length > 0) {
                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    // Changetype "2" is the marker getAddEntryData looks for; the identity columns
                    // are enabled so the new row can be filled in.
                    getModel().setValue("changetype", "2", rowIndex);
                    getView().setEnable(true, rowIndex, "category", "type", "material", "supplier");
                }
            }
        }
    }

    @Override
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        String name = entryProp.getName();
        if (StringUtils.equals("entryentity", name)) {
            // The cache holds a running comma-terminated list kept across deletions, e.g. deleting
            // saved rows 101 and then 102 leaves "101,102,".
            String deleteids = getPageCache().get("deleteids");
            if (deleteids == null) {
                deleteids = "";
            }
            StringBuilder ids = new StringBuilder(deleteids);
            int[] rowIndexs = e.getRowIndexs();
            if (rowIndexs.length > 0) {
                DynamicObject model = this.getModel().getDataEntity(true);
                DynamicObjectCollection entrys = model.getDynamicObjectCollection("entryentity");
                for (int rowIndex : rowIndexs) {
                    // This runs before removal, so the row indexes still point at the rows being
                    // deleted.
                    DynamicObject entry = entrys.get(rowIndex);
                    Object entryid = entry.getPkValue();
                    // A row with no key or key 0 was never saved, so it needs no delete
                    // instruction.
                    if (entryid == null || "0".equals(entryid.toString())) {
                        continue;
                    }
                    ids.append(entryid).append(",");
                }
            }
            getPageCache().put("deleteids", ids.toString());
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String operateKey = e.getOperateKey();
        Object id = getModel().getValue("id");
        // A missing operation result counts as failure, so nothing is pushed.
        boolean isSuccess = (e.getOperationResult() == null ? false : e.getOperationResult().isSuccess());
        if (isSuccess && operateKey.equals("createchangebill")) {
            // Reloads the stored plan, with id, its entries and the fields from the inherited
            // getSelector, as the baseline given to getChangeEntryData.
            DynamicObject olddata = BusinessDataServiceHelper.loadSingle(getEntityName(),
                    "id,entryentity," + "entryentity.entryid," + this.getSelector(),
                    new QFilter("id", "=", Long.parseLong(id.toString())).toArray());
            if (olddata == null) {// 页面没有保存的值
                return;
            }
            List<Object> entryids = this.getChangeEntryData(olddata);// 已经存在的行信息
            Set<DynamicObject> addentrys = this.getAddEntryData();// 新增的行信息
            String deleteids = getPageCache().get("deleteids");
            // Rejects only when all three are empty: no changed existing rows, no cached deletions
            // and no changetype "2" rows; a null entryids list skips this check.
            if (entryids != null && entryids.size() == 0 && StringUtils.isEmpty(deleteids) && addentrys.size() == 0) {
                String msg = ResManager.loadKDString("不存在变更信息，无法生成变更单。", "SupplyPlanChangeEdit_0",
                        "scm-mcm", new Object[0]);
                e.getOperationResult().addErrorInfo(new OperateErrorInfo(msg, ErrorLevel.Info, id));
                // The message is recorded on the operation result and also thrown, so checkJob and
                // push do not run.
                throw new KDBizException(msg);
            }
            // Splits the cached comma list, e.g. "101,102,", into separate ids.
            List deleteidList = CommonUtil.str2List(deleteids, ",");
            this.checkJob(entryids, deleteidList);
            push(entryids, addentrys, deleteidList);
        }
    }

    /**
     * 新增行数据
     */
    private Set<DynamicObject> getAddEntryData() {
        // Scans the live form rows and keeps those marked changetype "2"; rows with no changetype
        // are skipped before toString is called on it.
        DynamicObject model = this.getModel().getDataEntity(true);
        DynamicObjectCollection entrys = model.getDynamicObjectCollection("entryentity");
        Set<DynamicObject> addentrys = new HashSet<>(16);
        for (DynamicObject entry : entrys) {
            if (entry.get("changetype") == null) {
                continue;
            }
            String type = entry.get("changetype").toString();
            if ("2".equals(type)) {
                addentrys.add(entry);
            }
        }
        return addentrys;
    }

    @Override
    protected void setAddnewData(Map<String, String> pushdata, Set<DynamicObject> addentrys) {
        // With no added rows nothing is written, so pushdata then has no addentrys key.
        if (addentrys == null || addentrys.size() == 0) {
            return;
        }
        // The first element supplies the row type because every collected row comes from the same
        // entryentity collection; the whole set is serialized into one string.
        DynamicObject entry = addentrys.iterator().next();
        String entrys = DynamicObjectSerializeUtil.serialize(addentrys.toArray(), entry.getDynamicObjectType());
        pushdata.put("addentrys", entrys);
    }

    @Override
    protected void setDeleteData(Map<String, String> pushdata) {
        // Passes the cached comma list through unchanged under deletePlanEntryids, and only when
        // at least one saved row was deleted.
        String deleteids = getPageCache().get("deleteids");
        if (!StringUtils.isEmpty(deleteids)) {
            pushdata.put("deletePlanEntryids", deleteids);
        }
    }
}
