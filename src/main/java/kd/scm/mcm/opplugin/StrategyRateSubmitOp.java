/*
 * Handles submission of a purchase strategy quota bill by loading the strategy type and the entry
 * fields it needs, then registering SupplyRateSubmitValidator to check the submitted bills.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scm.mcm.opplugin.validate.SupplyRateSubmitValidator;

/**
 * 采购策略配额提交操作插件
 */
public final class StrategyRateSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The header type and the entry type, category, material, supplier and sequence fields are
        // loaded with the submitted bills.
        e.getFieldKeys().add("strategytype");
        e.getFieldKeys().add("entryentity.type");
        e.getFieldKeys().add("entryentity.category");
        e.getFieldKeys().add("entryentity.material");
        e.getFieldKeys().add("entryentity.supplier");
        e.getFieldKeys().add("entryentity.seq");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SupplyRateSubmitValidator());
    }
}
