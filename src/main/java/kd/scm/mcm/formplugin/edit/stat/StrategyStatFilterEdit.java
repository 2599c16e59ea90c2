/*
 * Builds ORM query filters for the strategy analysis cards from selections held in page caches,
 * and offers helpers for the subclass that shows the counts. afterCreateNewData shows a loading
 * tip, runs the abstract doGetAndCreateStatInfo and then hides the tip. Every strategy, plan and
 * job filter starts from filter(). filter() reads year, org and exeorg through getParamValue from
 * this view's page cache or its parent's, so those keys must be cached before any filter is built.
 * getQuarterFilter narrows the job filter to one quarter by planned end time. showTargetForm opens
 * a list of the target entity with a given filter.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.scm.mcm.common.StrategyLayDownHelper;

/**
 * 战略分析-概况抽象插件
 *
 */
abstract class StrategyStatFilterEdit extends GridCardPlugin {

	/**
	 * Quarter codes in calendar order. A code's index times three gives its zero-based starting
	 * month, so Q2 (index 1) starts at month 3, which is April.
	 */
	private static final List<String> QUARTER = new ArrayList<>(4);

	static {
		QUARTER.add("Q1");
		QUARTER.add("Q2");
		QUARTER.add("Q3");
		QUARTER.add("Q4");
	}

	private static final Log logger = LogFactory.getLog(StrategyStatFilterEdit.class);

	private final static String STAT_TYPE = "stattype";

	@Override
	public void afterCreateNewData(EventObject e) {

		// 显示“正在加载中，请稍后”
		this.getView().showLoading(ResManager.getLocaleString("正在加载中，请稍后。", "StrategyStatFilterEdit_0", "scm-mcm"));
		// The subclass builds its filters here, so the year and org values must already be in the
		// page cache when this event runs.
		doGetAndCreateStatInfo();
		this.getView().hideLoading();
	}

	/**
	 * 执行获取和数据构造操作
	 */
	protected abstract void doGetAndCreateStatInfo();

	/**
	 * 获取参数的值
	 *
	 * @param view  渲染页面
	 * @param name  字段名称
	 * @param isList 列表或基础资料类型
	 * @return 结果
	 */
	protected final Object getParamValue(IFormView view, String name, boolean isList, int deep) {
		// Looks in the given view's page cache first, and if the value is blank, in its parent's.
		// Callers pass deep 0, so the search stops after the parent (deep 1); a null view or a
		// value missing from both caches returns null. With isList the cached string is parsed as
		// a JSON list, which is how org and exeorg come back as List.
		if (view == null) {
			return null;
		}
		String paramValue = view.getPageCache().get(name);
		if (deep < 2) {
			if (StringUtils.isBlank(paramValue)) {
				return getParamValue(view.getParentView(), name, isList, deep + 1);
			} else {
				if (isList) {
					return SerializationUtils.fromJsonString(paramValue, List.class);
				}
				return paramValue;
			}
		}
		return null;
	}

	/**
	 * 获取战略过滤条件
	 *
	 * @return QFilter
	 */
	public final QFilter getStrategyFilter() {

		// Starts from the year condition plus entryentityorg.exeorg in the selected execution
		// orgs, then adds the creating org and the isuse flag. An empty org list adds no org
		// condition, so every creating org matches for that year.
		QFilter filter = filter("entryentityorg.exeorg", "", false);
		Object org = getParamValue(getView(), "org", true, 0);
		if (filter != null) {
			if (org instanceof List && ((List<?>) org).size() > 0) {
				filter.and("org", "in", org);
			}
			filter.and("isuse", "=", Boolean.TRUE);
		}
		return filter;
	}

	/**
	 * 战略规划过滤条件
	 *
	 * @param statType 统计类型
	 * @return QFilter
	 */
	public final QFilter getStrategyPlanFilter(String statType) {

		// The year filter is joined to the strategy entity of statType whose org is in the
		// selected creating orgs. The plan's own org is then matched against the execution-org
		// selection, not the creating-org one.
		QFilter qFilter = filter("sourcebill", statType, true);
		Object exeorg = getParamValue(getView(), "exeorg", true, 0);
		if (qFilter != null) {
			if (exeorg instanceof List && ((List<?>) exeorg).size() > 0) {
				qFilter.and("org", "in", exeorg);
			}
			qFilter.and("billstatus", "in", new String[]{"A", "B", "C"});
		}
		return qFilter;
	}

	/**
	 * 战略分解作业过滤条件
	 *
	 * @param statType 统计类型
	 * @return QFilter
	 */
	public final QFilter getStrategyJobFilter(String statType) {

		// Same shape as the plan filter, but it joins through strategyid and restricts job status
		// instead of bill status.
		QFilter filter = filter("strategyid", statType, true);
		Object exeorg = getParamValue(getView(), "exeorg", true, 0);
		if (filter != null && exeorg instanceof List && ((List<?>) exeorg).size() > 0) {
			filter.and("org", "in", exeorg);
		}
		if (filter != null) {
			filter.and("jobstatus", "in", new String[]{"A", "B", "C", "D"});
		}
		return filter;
	}

	/**
	 * 获取过滤条件
	 *
	 * @param property       属性
	 * @param statType       统计类型
	 * @param widthStrategy 是否按战略实体的组织关联过滤
	 * @return QFilter
	 */
	private QFilter filter(String property, String statType, boolean widthStrategy) {

		// The year condition is always added, with the cached value used as it is.
		Object year = getParamValue(getView(), "year", false, 0);
		QFilter qFilter = new QFilter("year", "=", year);
		if (widthStrategy) {
			String strategyEntity = getStrategyEntity(statType);
			Object org = getParamValue(getView(), "org", true, 0);
			// The join is skipped when no creating org is selected, or when the helper gives no
			// strategy entity name for statType. In that case only the year condition and nothing
			// on org remains.
			if (org instanceof List && ((List<?>) org).size() > 0 && StringUtils.isNotBlank(strategyEntity)) {
				QFilter qFilter1 = QFilter.join(property, strategyEntity + ".id", new QFilter(strategyEntity + ".org", "in", org));
				qFilter.and(qFilter1);
			}
		} else {
			Object exeorg = getParamValue(getView(), "exeorg", true, 0);
			if (qFilter != null && exeorg instanceof List && ((List<?>) exeorg).size() > 0) {
				qFilter.and(property, "in", exeorg);
			}
		}
		return qFilter;
	}

	/**
	 * 获取战略主实体
	 *
	 * @param statType 统计类型
	 * @return 表单标识
	 */
	private String getStrategyEntity(String statType) {
		return StrategyLayDownHelper.getStatIndexTargetEntityName(statType, "strategy");
	}

	/**
	 * 获取战略主规划实体
	 *
	 * @param statType 统计类型
	 * @return 表单标识
	 */
	protected final String getPlanEntity(String statType) {
		return StrategyLayDownHelper.getStatIndexTargetEntityName(statType, "plan");
	}

	/**
	 * 获取战略主作业实体
	 *
	 * @param statType 统计类型
	 * @return 表单标识
	 */
	protected final String getJobEntity(String statType) {
		return StrategyLayDownHelper.getStatIndexTargetEntityName(statType, "job");
	}

	/**
	 * 从父页面获取当前正在查看的内容的类型。如果找不到，则返回默认的战略分解-供应布局
	 *
	 * @return 数据类型
	 */
	public String getStatType() {

		// Used when this view has no parent or the parent has no stattype cached.
		String statType = "supplylay";
		IFormView parentView = getView().getParentView();
		if (parentView != null) {
			String statType1 = getView().getParentView().getPageCache().get(STAT_TYPE);
			if (StringUtils.isNotBlank(statType1)) {
				statType = statType1;
			}
		}
		return statType;
	}

	/**
	 * 获取年第几季度集合
	 *
	 * @return List<String>
	 */
	protected final List<String> getQuarter() {
		return Collections.unmodifiableList(QUARTER);
	}

	/**
	 * 获取查询季度过滤条件
	 *
	 * @param quarter 季度
	 * @return QFilter
	 */
	protected final QFilter getQuarterFilter(String quarter) {

		String statType = this.getStatType(); // 统计分析的数据类型（供应布局、改进机会……）
		String jobEntity = this.getJobEntity(statType);

		// indexOf returns -1 for a code outside QUARTER. Then no date range is added and the plain
		// job filter is returned.
		int quarterIndex = QUARTER.indexOf(quarter);// 第几季度
		// With no job entity for the stat type, this returns null before any filter is built.
		if (StringUtils.isBlank(jobEntity)) {
			return null;
		}
		Object year = getParamValue(getView(), "year", false, 0);
		Integer yearValue = null;

		QFilter strategyJobFilter = this.getStrategyJobFilter(statType);
		try {
			if (quarterIndex >= 0) {
				// A non-numeric year throws NumberFormatException, which is logged below. The job
				// filter is then returned without the date range.
				yearValue = Integer.valueOf(String.valueOf(year));
				//第几季度开始时间
				Calendar calendar = Calendar.getInstance();
				// Month is zero-based: Q3 (index 2) starts at month 6, which is 1 July,
				// 00:00:00.000.
				calendar.set(yearValue, quarterIndex * 3, 1, 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				//第几季度结束时间
				Calendar clone = (Calendar) calendar.clone();
				// The end bound is the first day of the next quarter and is exclusive. For Q4,
				// month 12 rolls over on the default lenient Calendar to 1 January of the next
				// year. The clone already carries zero milliseconds.
				clone.set(yearValue, (quarterIndex + 1) * 3, 1, 0, 0, 0);
				if (strategyJobFilter != null) {
					strategyJobFilter.and("planendtime", ">=", calendar.getTime());
					strategyJobFilter.and("planendtime", "<", clone.getTime());
				}
			}
		} catch (NumberFormatException e) {
			logger.error("StrategyStatFilterEdit year number format exception:" + e.getMessage());
		}
		return strategyJobFilter;
	}

	/**
	 * 显示目标表单列表
	 *
	 * @param qFilter   过滤条件
	 * @param entity 实体
	 */
	protected final void showTargetForm(QFilter qFilter, String entity) {

		// The creating-org selection is passed as JSON under the custom parameter key org.id.
		// StrategyStatIndexList is attached to the list by its class name.
		ListShowParameter showParameter = StrategyLayDownHelper.createShowParameter(entity, qFilter);
		Object org = getParamValue(getView(), "org", true, 0);
		showParameter.getCustomParams().put("org.id", SerializationUtils.toJsonString(org));
		showParameter.addCustPlugin("kd.scm.mcm.formplugin.list.StrategyStatIndexList");
		getView().showForm(showParameter);
	}
}
