/*
 * Submit operation plugin shared by more than one plan type. It picks the fields to load by the
 * bill entity name and registers SupplyLayoutSubmitValidator to check them.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scm.mcm.opplugin.validate.SupplyLayoutSubmitValidator;

public final class StrategyExecuteDetailSubmitOp extends AbstractOperationServicePlugIn {
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    // mcm_supplylayout adds the entry strategy type. mcm_differentiation_plan adds the strategy
    // info rows' category level, policy type and seq, plus the entry category level and policy
    // type. Any other name gets only the common fields below.
    String name = this.billEntityType.getName();
    if ("mcm_supplylayout".equals(name))
    {
    	e.getFieldKeys().add("entryentity.strategytype");
    }
    if ("mcm_differentiation_plan".equals(name))
    {
      e.getFieldKeys().add("strategyinfo.categorylevel_stgy");
      e.getFieldKeys().add("strategyinfo.policytype_stgy");
      e.getFieldKeys().add("strategyinfo.seq");
      e.getFieldKeys().add("entryentity.categorylevel");
      e.getFieldKeys().add("entryentity.policytype");
    }
    // Type, category, material, supplier and seq are loaded for every entity name.
    e.getFieldKeys().add("entryentity.type");
    e.getFieldKeys().add("entryentity.category");
    e.getFieldKeys().add("entryentity.material");
    e.getFieldKeys().add("entryentity.supplier");
    
    e.getFieldKeys().add("entryentity.seq");
  }
 
  @Override
  public void onAddValidators(AddValidatorsEventArgs e) {
    e.addValidator(new SupplyLayoutSubmitValidator());
  }
}
