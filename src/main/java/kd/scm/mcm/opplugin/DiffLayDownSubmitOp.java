/*
 * Submit operation plugin that loads the "entryentity" rows with their category level and policy
 * type. It registers DiffLayoutSubmitValidator, so the validator has those fields to check.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scm.mcm.opplugin.validate.DiffLayoutSubmitValidator;

public final class DiffLayDownSubmitOp extends AbstractOperationServicePlugIn
{
	public void onPreparePropertys(PreparePropertysEventArgs e)
	{
		e.getFieldKeys().add("entryentity");
    	e.getFieldKeys().add("entryentity.categorylevel");
    	e.getFieldKeys().add("entryentity.policytype");
	}
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
	    e.addValidator(new DiffLayoutSubmitValidator());
	}
}
