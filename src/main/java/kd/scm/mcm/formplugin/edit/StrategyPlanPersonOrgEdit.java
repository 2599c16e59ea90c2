/*
 * Reuses the person-to-department coupling of StrategyPersonOrgEdit for the fields person1 and
 * dpt1 by overriding only the two key getters.
 */
package kd.scm.mcm.formplugin.edit;

import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * 选择人员后将部门改为人员隶属的默认部门
 *
 */
public class StrategyPlanPersonOrgEdit extends StrategyPersonOrgEdit implements BeforeF7SelectListener{

	/**
	 * 获取部门属性名称
	 */
	@Override
	protected String getDptPropertyName(){
	    return "dpt1";
	}
	
	/**
	 * 获取人员属性名称
	 */
    @Override
    protected String getPersonPropertyName(){
        return "person1";
    }

}
