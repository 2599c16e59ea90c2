/*
 * Save operation for strategy layouts. It loads the entry type, category, material, supplier and
 * sequence fields plus "year", and registers StrategyBaseDataValidator to check each bill before
 * saving.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scm.mcm.opplugin.validate.StrategyBaseDataValidator;

/****
 * 策略保存操作
 */
public final class StrategyLayDownSaveOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("entryentity.type");
        e.getFieldKeys().add("entryentity.category");
        e.getFieldKeys().add("entryentity.material");
        e.getFieldKeys().add("entryentity.supplier");
        e.getFieldKeys().add("entryentity.seq");
        e.getFieldKeys().add("year");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        // Registered on every save, so each saved bill goes through this validator.
        e.addValidator(new StrategyBaseDataValidator());
    }
}
