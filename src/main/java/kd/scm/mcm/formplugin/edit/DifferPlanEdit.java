/*
 * Edits a plan whose entry rows are built from a selected strategy row. Adding an entry row is
 * refused unless a strategy row is ticked, and each new row then copies the category level, policy
 * fields and start and end dates of the first ticked strategy row. The category and material
 * lookups are limited to items linked in bd_categorylevel to the row's category level, enabled and
 * with status C. Clearing a row's material clears its category, and choosing a material while type
 * is "1" switches type to "2".
 */
package kd.scm.mcm.formplugin.edit;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;

public class DifferPlanEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Either control may be absent from the layout, hence the null checks; both share the one
        // F7 handler.
        BasedataEdit material = this.getView().getControl("material");
        BasedataEdit category = this.getView().getControl("category");
        if (category != null)
            category.addBeforeF7SelectListener(this::beforeF7Select);
        if (material != null)
            material.addBeforeF7SelectListener(this::beforeF7Select);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only newentry is checked; every other operation passes untouched.
        switch (operateKey) {
            case "newentry":
                // 新增行需要先选中一条策略，否则返回提示
                EntryGrid strategyGrid = getControl("strategyinfo");
                int[] selectRows = strategyGrid.getSelectRows();
                // Cancelling here means the operation adds no row.
                if (selectRows.length == 0) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请先勾选一条策略信息。", "DifferPlanEdit_0", "scm-mcm", new Object[0]));
                    args.setCancel(true);
                    return;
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
        switch (name) {
            case "material":
                // 物料清空时清空类别；选了物料且类型为"1"时改为"2"
                getModel().beginInit();
                for (ChangeData changeData : changeSet) {
                    Object newValue = changeData.getNewValue();
                    Object type = getModel().getValue("type", changeData.getRowIndex());
                    // Example: clearing material on row 3 clears category on row 3; choosing a
                    // material on a row whose type is "1" sets it to "2", while other types are
                    // left as they are.
                    if (newValue == null) {
                        getModel().setValue("category", null, changeData.getRowIndex());
                    } else if ("1".equals(type)) {
                        getModel().setValue("type", "2", changeData.getRowIndex());
                    }
                }
                getModel().endInit();
                this.getView().updateView("entryentity");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        String name = entryProp.getName();
        if (StringUtils.equals("entryentity", name)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            EntryGrid strategyGrid = this.getControl("strategyinfo");
            int[] selectRows = strategyGrid.getSelectRows();
            DynamicObjectCollection strategyinfo = this.getModel().getDataEntity(true).getDynamicObjectCollection("strategyinfo");
            if (selectRows.length > 0) {
                // When several strategy rows are ticked, only the first is used.
                DynamicObject dynamicObject = strategyinfo.get(selectRows[0]);
                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    // Both the id and the object are set for the category level; beforeF7Select
                    // reads categorylevel_id to filter the lookups.
                    getModel().setValue("categorylevel_id", dynamicObject.getLong("categorylevel_stgy_id"), rowIndex);
                    getModel().setValue("categorylevel", dynamicObject.getDynamicObject("categorylevel_stgy"), rowIndex);
                    getModel().setValue("policytype", dynamicObject.getString("policytype_stgy"), rowIndex);
                    getModel().setValue("policy", dynamicObject.getString("policy_stgy"), rowIndex);
                    getModel().setValue("policy_tag", dynamicObject.getString("policy_stgy_tag"), rowIndex);
                    getModel().setValue("starttime", dynamicObject.getDate("starttime_stgy"), rowIndex);
                    getModel().setValue("endtime", dynamicObject.getDate("endtime_stgy"), rowIndex);
                }
            }
        }
    }

    // 类别和物料的F7过滤
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        switch (name) {
            case "category":
            case "material":
                List<QFilter> customQFilters = e.getCustomQFilters();
                QFilter qFilter = null;
                int row = e.getRow();
                Object categorylevel = getModel().getValue("categorylevel_id", row);
                // Builds the condition on bd_categorylevel: grade equal to the row's category
                // level id, enabled true and status C.
                QFilter qFilter1 = new QFilter("bd_categorylevel.grade", "=", categorylevel);
                qFilter1.and("bd_categorylevel.enable", "=", Boolean.TRUE);
                qFilter1.and("bd_categorylevel.status", "=", "C");
                // The same condition is inner-joined on either the category or the material
                // column, so only ids with a matching bd_categorylevel record stay in the lookup.
                if ("category".equals(name))
                    qFilter = QFilter.join("id", "bd_categorylevel.category", qFilter1, ORMHint.JoinHint.INNER, true);
                else
                    qFilter = QFilter.join("id", "bd_categorylevel.material", qFilter1, ORMHint.JoinHint.INNER, true);
                customQFilters.add(qFilter);
                break;
            default:
                break;
        }
    }

}
