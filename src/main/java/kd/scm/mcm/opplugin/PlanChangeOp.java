/*
 * Operation plugin for plan change that loads the entry "entryentity" and registers two
 * validators, PlanChange4JobStatusValidator and then PlanChangeValidator, in that order, so both
 * can check the bill before the change proceeds.
 */
package kd.scm.mcm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scm.mcm.opplugin.validate.PlanChange4JobStatusValidator;
import kd.scm.mcm.opplugin.validate.PlanChangeValidator;

public final class PlanChangeOp extends AbstractOperationServicePlugIn
{
	public void onPreparePropertys(PreparePropertysEventArgs e)
	{
		e.getFieldKeys().add("entryentity");
	}
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
	    e.addValidator(new PlanChange4JobStatusValidator());
	    e.addValidator(new PlanChangeValidator());
	}
}
