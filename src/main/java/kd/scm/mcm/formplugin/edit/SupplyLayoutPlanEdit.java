/*
 * Uses the IgnoreBlankEditPlugIn behaviour for the supply layout plan form and adds nothing after
 * binding.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.EventObject;

/**
 * 供应布局规划计划-表单插件
 */
public class SupplyLayoutPlanEdit extends IgnoreBlankEditPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

}
