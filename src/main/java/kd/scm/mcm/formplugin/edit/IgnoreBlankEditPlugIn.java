/*
 * Trims leading and trailing spaces from name, billno and any subclass-listed fields just before a
 * save or submit, so those values are stored without edge whitespace.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.util.CollectionUtils;
import kd.scm.mcm.common.IOperationConstant;

public class IgnoreBlankEditPlugIn extends AbstractBillPlugIn {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        //保存或提交时,去除相关字段的首尾空格
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        if (IOperationConstant.SAVE.equals(operateKey) || IOperationConstant.SUBMIT.equals(operateKey)) {
            IDataModel model = this.getModel();
            // Blank values are left alone; a value like "  A01 " is written back as "A01".
            if (StringUtils.isNotBlank(model.getValue("name"))) {
                model.setValue("name", StringUtils.trim(model.getValue("name").toString()));
            }
            if (StringUtils.isNotBlank(model.getValue("billno"))) {
                model.setValue("billno", StringUtils.trim(model.getValue("billno").toString()));
            }
            // The default list is null, so only name and billno are trimmed unless a subclass
            // returns field keys; blank keys in that list are skipped.
            List<String> extFields = this.getExtFields();
            if (CollectionUtils.isNotEmpty(extFields)) {
                for (String extField : extFields) {
                    if (StringUtils.isNotBlank(extField) && StringUtils.isNotBlank(model.getValue(extField))) {
                        model.setValue(extField, StringUtils.trim(model.getValue(extField).toString()));
                    }
                }
            }
        }
    }

    /**
     * 业务如需扩展,则重写此方法,返回:扩展字段的字段标识,如:code
     */
    public List<String> getExtFields() {
        return null;
    }
}
