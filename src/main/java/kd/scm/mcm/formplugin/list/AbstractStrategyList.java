/*
 * Seeds the page cache with a default year, then replaces the options of every filter column and
 * list column keyed "year" with years built by StrategyLayDownHelper. Both the filter panel and
 * the list column anchor on the first option the column already carries, and fall back to the
 * cached default only when there is none. The subclasses inherit this behaviour.
 */
package kd.scm.mcm.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.util.CollectionUtils;
import kd.scm.mcm.common.IMCMConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 *
 * 策略列表公共方法
 *
 */
public class AbstractStrategyList extends AbstractListPlugin {

	@Override
	public void initialize() {
		// filterContainerInit and listColumnCompareTypesSet both read this key, so it must be
		// stored first; it is only the fallback used when a column has no options of its own.
		getView().getPageCache().put("year", IMCMConstant.MCM_DEFAULT_YEAR);
	}

	/**
	 *
	 * 默认年度查询数据
	 *
	 * @param args
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		String firstItem = getView().getPageCache().get("year");
		// 设置普通过滤项
		for (FilterColumn commonFilterColumn : commonFilterColumns) {
			setYearItemInfo(commonFilterColumn, firstItem);
		}
		// 设置方案过滤项
		List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
		for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
			setYearItemInfo(schemeFilterColumn, firstItem);
		}
		super.filterContainerInit(args);
	}

	/**
	 * Only the "year" field is touched; other names fall through the switch. The new empty list is
	 * installed on the column before it is filled, so the column sees the items added below
	 * through the same reference.
	 */
	private void setYearItemInfo(FilterColumn filterColumn, String firstItem) {
		String fieldName = filterColumn.getFieldName();
		switch (fieldName) {
			case "year":
				List<ComboItem> comboItems = null;
				List<ComboItem> yearComboItem = new ArrayList<>();
				if (filterColumn instanceof SchemeFilterColumn) {
					SchemeFilterColumn yearColumn = (SchemeFilterColumn) filterColumn;
					comboItems = yearColumn.getComboItems();
					yearColumn.setComboItems(yearComboItem);
				} else if (filterColumn instanceof CommonFilterColumn) {
					CommonFilterColumn yearColumn = (CommonFilterColumn) filterColumn;
					comboItems = yearColumn.getComboItems();
					yearColumn.setComboItems(yearComboItem);
				}

				// If the metadata lists "2020" first, for example, the helper builds from "2020"
				// instead of the cached default.
				if (comboItems != null && comboItems.size() > 0) {
					firstItem = comboItems.get(0).getValue();
				}
				yearComboItem.addAll(StrategyLayDownHelper.getYearComboItem(firstItem));
				break;
		}
	}

	@Override
	public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
		if ("year".equals(args.getListFieldKey())) {
			String defaultYear = getView().getPageCache().get("year");
			List<ValueMapItem> comboItems = args.getComboItems();
			if (CollectionUtils.isNotEmpty(comboItems)) {
				ValueMapItem valueMapItem = comboItems.get(0);
				if (valueMapItem != null) {
					defaultYear = valueMapItem.getValue();
				}
			}
			// Clearing first means the helper's values replace the metadata values instead of
			// being appended to them. The anchor value was read out above, before the clear.
			args.getComboItems().clear();
			args.getComboItems().addAll(StrategyLayDownHelper.getYearValueMapItem(defaultYear));
		}
		super.listColumnCompareTypesSet(args);
	}
}
