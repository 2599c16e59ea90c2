/*
 * Resets a row's category and material whenever that row's type field changes to a different
 * value, so picks made under the old type are dropped; other property changes only reach the
 * parent handler.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.Objects;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ImproveStrategyEdit extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        super.propertyChanged(e);
        for (ChangeData data : changeSet) {
            int rowIndex = data.getRowIndex();
            Object newValue = data.getNewValue();
            Object oldValue = data.getOldValue();
            // Change records whose new and old values are equal are skipped, so reselecting the
            // same type keeps the row's category and material.
            if (Objects.equals(newValue, oldValue)) continue;
            switch (name) {
                case "type":
                    this.getModel().setValue("category", null, rowIndex);
                    this.getModel().setValue("material", null, rowIndex);
                    break;
                default:
                    break;
            }
        }
    }
}
