/*
 * Filters batch-imported strategy layout rows before handing the rest to the platform's save. Each
 * row must have a "year" that is one of the values from StrategyLayDownHelper.getYearComboItem.
 * Each entry row must also have a required field chosen by "strategytype": "supplier" for type
 * "2", and "suppliergrade" for any other type. A row with any error is logged as failed at its
 * start index and dropped, and the remaining rows are saved as usual.
 */
package kd.scm.mcm.opplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * 策略下达导入插件
 */
public class StrategyLayDownImportOp extends BatchImportPlugin {

    public StrategyLayDownImportOp(){ }

    /**
     * 保存
     * @param rowDatas 行数据
     * @param logger 导入日志
     * @return 保存结果
     */
    @Override
    protected ApiResult save(List<ImportBillData> rowDatas, ImportLogger logger) {
        // 删除不合法行
        Iterator<ImportBillData> importBillDatas = rowDatas.iterator();
        // The iterator's own remove drops rows while iterating without a
        // ConcurrentModificationException.
        while (importBillDatas.hasNext()) {
            ImportBillData next = importBillDatas.next();
            if(!this.validate(next,logger)){
                importBillDatas.remove();
            }
        }

        // rowDatas now holds only valid rows and may be empty when every row failed.
        return super.save(rowDatas, logger);
    }

    /**
     * 校验业务数据
     * @param rowdata   导入的行数据
     * @param logger    日志
     * @return boolean
     */
    private boolean validate(ImportBillData rowdata,ImportLogger logger){
        StringBuilder sb = new StringBuilder();
        // 业务相关的数据处理校验
        List<ComboItem> yearComboItem = StrategyLayDownHelper.getYearComboItem(null);
        Map<String,String> years = new HashMap<>(3);
        for(ComboItem comboItem : yearComboItem){
            // The key and the value are both the combo value, so the map only serves as a lookup
            // of allowed years.
            years.put(comboItem.getValue(),comboItem.getValue());
        }
        JSONObject data = rowdata.getData();
        String year = (String)data.get("year");
        String value = years.get(year);
        // A missing year and a year not in the list both give null here.
        if(value == null){
            sb.append(ResManager.loadKDString("请输入有效的策略年份。","StrategyLayDownImportOp_1","bd-pbd-opplugin", new Object[0])).append(System.lineSeparator());
        }
        preDeal(sb,data);
        if(sb.length() > 0){
            // All messages for the row are logged together as a single failure.
            logger.log(rowdata.getStartIndex(),sb.toString()).fail();
            return false;
        }
        return true;
    }

    private void preDeal(StringBuilder sb,JSONObject row1){
        Object strategytype = row1.get("strategytype");// 策略类型
        // When the strategy type is absent, the entry checks are skipped completely.
        if(strategytype == null){
            return;
        }
        JSONArray entryentity = row1.getJSONArray("entryentity");
        String mustInputPro = null;
        String message = null;
        // This compares against the string "2". A numeric 2 in the JSON is not equal to it and
        // falls through to the "suppliergrade" check.
        if("2".equals(strategytype)){
            mustInputPro = "supplier";
            message = ResManager.loadKDString("分录第%1$s行请输入供应商信息。","StrategyLayDownImportOp_2","bd-pbd-opplugin", new Object[0]);
        }else{
            mustInputPro = "suppliergrade";
            message = ResManager.loadKDString("分录第%1$s行请输入供应商分级。","StrategyLayDownImportOp_3","bd-pbd-opplugin", new Object[0]);
        }
        if(entryentity != null){
            for(int i = 0 ; i < entryentity.size() ;i ++){
                JSONObject obj = (JSONObject)entryentity.get(i);
                // Null entries are skipped and not reported.
                if(obj != null){
                    JSONObject jsonObject = obj.getJSONObject(mustInputPro);
                    if(jsonObject == null){
                        // Row numbers are 1-based: the entry at i = 2 is reported as row 3.
                        // Messages from several entries are appended with no separator between
                        // them.
                        sb.append(String.format(message,i+1));
                    }
                }
            }
        }
    }
}
