/*
 * Couples a person field and a department field on a bill. Both F7 selectors get listeners in
 * registerListener. Changing the person resets the department to a default taken from the person's
 * entryentity rows. Opening either F7 is narrowed by the value already in the other field at the
 * same row. The two field keys come from overridable getters, so subclasses reuse all of this for
 * other fields.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 选择人员后将部门改为人员隶属的默认部门
 *
 */
public class StrategyPersonOrgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener{

	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 获取控件
        OrgEdit dpt = this.getView().getControl(getDptPropertyName());
        UserEdit person = this.getView().getControl(getPersonPropertyName());
        // 注册监听事件
        dpt.addBeforeF7SelectListener(this);
        person.addBeforeF7SelectListener(this);
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        super.propertyChanged(e);
        if(StringUtils.equals(name, getPersonPropertyName())){
            ChangeData[] changeSet = e.getChangeSet();
            getModel().beginInit();
            for (ChangeData changeData : changeSet) {
            	// defaultId starts at 0 for each change, and 0 is what gets written when no
            	// department can be chosen, including when the person is cleared.
            	long defaultId=0;
            	Object newValue = changeData.getNewValue();
                Object value = getModel().getValue(getDptPropertyName(), changeData.getRowIndex());
                if(newValue instanceof DynamicObject){
                	DynamicObjectCollection deptRows = ((DynamicObject) newValue).getDynamicObjectCollection("entryentity");
                	// A single department row is taken directly. With several rows, the current
                	// department is kept only if it is among them. For example, rows 10 and 20
                	// with current department 20 keep 20, while current department 30 gives 0.
                	if(deptRows.size()==1) {
                		defaultId =deptRows.get(0).getLong("dpt_id");
                	}else if(deptRows.size()>1 && value != null) {
                		long dptId = ((DynamicObject)value).getLong("id");
                		for(DynamicObject deptRow : deptRows) {
                			long dpt_id = deptRow.getLong("dpt_id");
                			if(dptId==dpt_id) {
                				defaultId=dpt_id;
                			}
                		}
                	}
                }
                // A row index of -1 marks a header field, so the value is set without a row index;
                // otherwise the matching entry row is updated.
                if(changeData.getRowIndex()==-1){
                	getModel().setValue(getDptPropertyName(), defaultId);
                }else {
                	getModel().setValue(getDptPropertyName(), defaultId, changeData.getRowIndex());
                }
            }
            getModel().endInit();
            // After endInit the whole view is refreshed, since the department was set in init
            // mode.
            this.getView().updateView();
        }
    }

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String name = e.getProperty().getName();
		List<QFilter> customQFilters = e.getCustomQFilters();
		int row = e.getRow();
		// Only the two coupled fields are handled; any other F7 passes through unchanged.
		if(StringUtils.equals(name, getPersonPropertyName()) || StringUtils.equals(name, getDptPropertyName())) {
			// 按已选的人员或部门设置过滤
			Object baseData = getModel().getValue(StringUtils.equals(getPersonPropertyName(), name)?getDptPropertyName():getPersonPropertyName(), row);
			if(baseData instanceof DynamicObject){
				if(StringUtils.equals(name, getDptPropertyName())){
					// The department F7 is restricted to the dpt_id values in the selected
					// person's entryentity rows.
					DynamicObjectCollection dpts = ((DynamicObject) baseData).getDynamicObjectCollection("entryentity");
					Set<Long> dptIds = new HashSet<>(dpts.size());
					for(DynamicObject dpt : dpts){
						long dptId = dpt.getLong("dpt_id");
						dptIds.add(dptId);
					}
					QFilter qFilter = new QFilter("id", "in", dptIds);
					customQFilters.add(qFilter);
				}else{
					// The person F7 receives the selected department's id as the initRootOrgId
					// custom parameter of the selection form.
					long dptId = ((DynamicObject)baseData).getLong("id");
					// 配置ID传参
					Map<String, Object> customParams = e.getFormShowParameter().getCustomParams();
					customParams.put("initRootOrgId", dptId);
				}
			}
			// 设置为单选，所有选择列表都不支持多选
			((ListShowParameter) e.getFormShowParameter()).setMultiSelect(false);
		}
	}
	
	/**
	 * 获取部门属性名称
	 */
	protected String getDptPropertyName(){
	    // StrategyPlanPersonOrgEdit overrides this key with dpt1.
	    return "dpt";
	}
	
	/**
	 * 获取人员属性名称
	 */
    protected String getPersonPropertyName(){
        // StrategyPlanPersonOrgEdit overrides this key with person1.
        return "person";
    }

}
