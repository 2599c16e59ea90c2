/*
 * Keeps the dependent entry fields on the supply layout strategy form consistent. When
 * strategytype changes on a row, that row's grade and coach are cleared. When type changes, its
 * category and material are cleared.
 */
package kd.scm.mcm.formplugin.edit;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * 供应布局策略-表单插件
 */
public class SupplyLayoutStrategyEdit extends IgnoreBlankEditPlugIn {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSets = e.getChangeSet();
        // The base handler runs first; the clearing below then acts on each changed row.
        super.propertyChanged(e);
        for (ChangeData data : changeSets) {
            int rowIndex = data.getRowIndex();
            Object newValue = data.getNewValue();
            Object oldValue = data.getOldValue();

            // Clearing to null or setting the same value resets nothing, so removing a strategy
            // type keeps that row's grade and coach.
            if (newValue == null || newValue.equals(oldValue)) {
                continue;
            }
            switch (name) {
                case "strategytype":
                    clearEntry(rowIndex);
                    break;
                case "type":
                    // Category and material are cleared only on the row that changed; other rows
                    // keep their values.
                    getModel().setValue("category", null, rowIndex);
                    getModel().setValue("material", null, rowIndex);
                    break;
            }
        }
    }

    /**
     * 清空该行的等级和辅导字段
     *
     * @param rowIndex 行号
     */
    private void clearEntry(int rowIndex) {
        IDataModel model = this.getModel();
        model.setValue("grade", null, rowIndex);
        model.setValue("coach", null, rowIndex);
    }

}
