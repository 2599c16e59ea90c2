/*
 * Narrows the selection lists that base-data fields open on strategy coaching standard bills.
 * registerListener attaches this plugin to the supplier, material, category and supplier grade
 * fields where they exist. beforeF7Select then applies a group-standard or tree filter to the
 * list, depending on which field opened it.
 */
package kd.scm.mcm.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.sdk.sdkutil.GroupStandardUtil;
import kd.scm.mcm.common.IMCMConstant;

/**
 * 用于战略辅导标准单据的通用
 * 用于基础资料字段或者字段
 */
public class StrategyStandarBaseDataEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
	//注册事件
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//注册 供应商编辑框
		this.bindBaseDataEditBF7Listener("supplier");
		//注册 物料编辑框
		this.bindBaseDataEditBF7Listener("material");

		this.bindBaseDataEditBF7Listener("category");

		this.bindBaseDataEditBF7Listener("category");

		this.bindBaseDataEditBF7Listener("suppliergrade");
	}

	//给字段设置监听
	private void bindBaseDataEditBF7Listener(String property) {
		// The null check lets forms that lack one of these fields use the plugin without failing.
		BasedataEdit basedataEdit = (BasedataEdit) this.getControl(property);
		if (basedataEdit != null) {
			basedataEdit.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String name = beforeF7SelectEvent.getProperty().getName();

		ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

		switch (name) {
			case "supplier":
				// Supplier lists get the supplier group standard applied to their show parameter.
				GroupStandardUtil.getSupplierGroupStandard(showParameter);
				break;
			case "category":
			// Category and material share one case, so both lists get the material group standard
			// for the mcm application.
			case "material":
				GroupStandardUtil.getMaterialGroupStandard(showParameter,IMCMConstant.MCM_APP);
				break;
			case "suppliergrade":
				// Supplier grade lists are limited by their tree filter to entries numbered B0110.
				showParameter.getTreeFilterParameter().getQFilters().add(new QFilter("number", "=", "B0110"));
		}
	}
}
