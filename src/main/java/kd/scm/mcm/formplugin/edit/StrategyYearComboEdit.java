/*
 * Fills the year drop-down with choices from StrategyLayDownHelper and handles clicks on it.
 * beforeBindData registers this plugin as the click listener and rebuilds the items on every bind.
 * click copies the year carried in the click parameters into the model.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * 年度下拉框
 */
public class StrategyYearComboEdit extends AbstractBillPlugIn implements ClickListener {
    @Override
    public void beforeBindData(EventObject e) {
        // The listener is added before super.beforeBindData so clicks on the year field reach this
        // plugin's click method.
        ComboEdit year = this.getControl("year");
        year.addClickListener(this);

        super.beforeBindData(e);
        setYearCombo();
    }

    private void setYearCombo() {
        Object isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
        //从缓存获取当前页面年份
        String cachedYear = this.getView().getPageCache().get("year");
        String year = null;
        if (isCopy != null) {
             // A copied bill ignores the copied year, so its default becomes the current year
             // below.
             year = null;
        } else {
            year = (String)this.getView().getModel().getValue("year");
        }
        ComboEdit comboEdit = this.getControl("year");
        List<ComboItem> comboItems = StrategyLayDownHelper.getYearComboItem(cachedYear == null ? year : cachedYear);
        comboEdit.setComboItems(comboItems);
        comboEdit.setMustInput(true);
        Calendar instance = Calendar.getInstance();
        instance.setTime(TimeServiceHelper.now());
        int endYear = instance.get(Calendar.YEAR);
        // A blank or null year, whether from a copy or a new bill, falls back to the year of the
        // server time.
        if(StringUtils.isBlank(year)){
            year = String.valueOf(endYear);
        }
        // The default value is keyed by the field name year. Only the default changes; the model
        // value already bound is not overwritten here.
        Map<String, Object> map = new HashMap(16);
        map.put("year", year);
        comboEdit.setDefaultValue(map);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if(source instanceof ComboEdit){
            String fieldKey = ((ComboEdit) source).getFieldKey();
            if("year".equals(fieldKey)){
                if(evt instanceof ClickEvent){
                    Map<String, Object> paramsMap = ((ClickEvent)evt).getParamsMap();
                    // A click without parameters leaves the model's year unchanged.
                    if(paramsMap!= null){
                        this.getModel().setValue("year", paramsMap.get("year"));
                    }
                }
            }
        }
    }
}
