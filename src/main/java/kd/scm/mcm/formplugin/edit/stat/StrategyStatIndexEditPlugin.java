/*
 * Drives the strategy analysis index page: five cards, one per stat type, show counts, and six
 * detail forms load into containers below them. On creation it highlights the default card, sets
 * the year to the current year and the creating org to a permitted org, copies those fields into
 * the page cache, and then lets the parent compute the counts. Counts come from
 * IStrategyStatService using filters the parent builds from that cache, so the queries read the
 * cache and not the model. Card clicks move the highlight and reload the detail forms through a
 * client callback, and clicks on a count open the matching strategy list.
 */
package kd.scm.mcm.formplugin.edit.stat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.mcm.business.IStrategyStatService;
import kd.scm.mcm.business.impl.StrategyStatServiceImpl;
import kd.scm.mcm.common.IMCMConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyStatIndexEditPlugin extends StrategyStatFilterEdit implements BeforeF7SelectListener {


    /**
     * 卡片选中的背景图片 路径
     */
    private static final String SELECTED_BACKGROUND_IMAGE = "/images/pc/cardbackground/gyl_ghbljk_252_183.png";
    /**
     * 卡片未选中的背景图片 路径
     */
    private static final String UNSELECT_BACKGROUND_IMAGE = "/images/pc/cardbackground/gyl_cyhjk_252_183.png";

    /**
     * 卡片对应的统计类型
     */
    private final static Map<String, String> CARD_STAT_TYPE_MAP = new HashMap<>(5);
    static {
        // Keys are card container keys and values are stat types. Every key is its value plus
        // _panelap, and switchStyle relies on this when it rebuilds the container key from the
        // stat type.
        CARD_STAT_TYPE_MAP.put("supplylay_panelap", "supplylay");
        CARD_STAT_TYPE_MAP.put("improve_panelap", "improve");
        CARD_STAT_TYPE_MAP.put("diff_panelap", "diff");
        CARD_STAT_TYPE_MAP.put("supplyscale_panelap", "supplyscale");
        CARD_STAT_TYPE_MAP.put("reduce_panelap", "reduce");
    }

    // 卡片1
    private static final String[] STAT_INDEX_LABEL1 =
        new String[]{"_label", "_plantitle", "_orgtitle", "_jobtitle", "_supplytitle",
    };
    // 卡片2
    private static final String[] STAT_INDEX_LABEL2 = new String[]{
    		"_planvalue", "_jobvalue", "_orgvalue", "_supplyvalue",
    };
    /**
     * The label arrays hold suffixes that are joined to a stat type to form control keys, so
     * improve plus _planvalue gives improve_planvalue. LABEL2 and LABEL3 receive counts, and all
     * four sets get card font colours.
     */
    private static final String[] STAT_INDEX_LABEL4 = new String[]{
    		 "_title", "_titlevalue",
    };
    
    /**
     * The _num label shows a card's main count and, once its click listener is registered, opens
     * the strategy list.
     */
    private static final String[] STAT_INDEX_LABEL3 = new String[]{ "_num"};
    /**
     * Container keys for the six detail forms; getStatDetailEntity maps each key to a form id.
     */
    private static final String[] STAT_DETAIL_PAGE =
        new String[]{"statpage1", "statpage2", "statpage3", "statpage4", "statpage5", "statpage6",
    };
    /**
     * Arguments of the permission query. The same values serve both to choose the default org and
     * to limit the org pickers.
     */
    private static final String VIEW_FORM = "15";
    private static final String VIEW_APP_ID = "32WSHW0OE+O7";
    private static final String VIEW_ENTITY = "mcm_strategy_statindex";
    private static final String VIEW_ITEM_ID = "1JBQ8FS1/MM1";




    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 为基础资料注册 监听事件
        MulBasedataEdit org = this.getControl("org");
        MulBasedataEdit exeorg = this.getControl("exeorg");

        // Both org pickers share beforeF7Select, which limits them to permitted orgs.
        org.addBeforeF7SelectListener(this::beforeF7Select);
        exeorg.addBeforeF7SelectListener(this::beforeF7Select);

        // 注册按钮[实时更新]
        Button realtimequery = this.getControl("realtimequery");
        realtimequery.addClickListener(this);
        // 注册卡片及卡片数值的点击事件
        CARD_STAT_TYPE_MAP.entrySet().forEach(info -> {
        	// key 格式：supplylay_panelap，value 为统计类型
        	String value = info.getValue();
        	// Each stat type registers its count label (for example supplylay_num) and its card
        	// container, so click receives both kinds of keys.
        	addClickListeners(new String[]{value + "_num"});
            addClickListeners(new String[]{info.getKey()});
        });


    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 加载年份
        ComboEdit comboEdit = this.getControl("year");
        // The default year is the first combo item of the year property's metadata. It falls back
        // to IMCMConstant.MCM_DEFAULT_YEAR when the property is not a combo or has no items.
        DynamicProperty year = this.getView().getModel().getDataEntity().getDynamicObjectType().getProperty("year");
        String defaultValue = IMCMConstant.MCM_DEFAULT_YEAR;
        if (year instanceof ComboProp) {
            List<ValueMapItem> comboItems = ((ComboProp) year).getComboItems();
            if (comboItems.size() > 0) {
                ValueMapItem valueMapItem = comboItems.get(0);
                defaultValue = valueMapItem.getValue();
            }
        }
        List<ComboItem> comboItems = StrategyLayDownHelper.getYearComboItem(defaultValue);
        comboEdit.setComboItems(comboItems);
        comboEdit.setMustInput(true); // 必填

    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // 默认为战略分解-供应布局
        String statType = getStatType();
        // 默认选中的为供应布局
        this.switchStyle(statType, true);

        // 年份默认显示为当年
        Calendar instance = Calendar.getInstance();
        // The current year comes from TimeServiceHelper.now() and is set as a string, the form the
        // combo values take.
        instance.setTime(TimeServiceHelper.now());
        int endYear = instance.get(Calendar.YEAR);

        // 初始化数据，即是设置年份的值为当年
        this.getModel().setValue("year", String.valueOf(endYear));

        // 获取当前权限对象有权限的组织
        HasPermOrgResult permissionOrgs =
            PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), VIEW_FORM, VIEW_APP_ID, VIEW_ENTITY, VIEW_ITEM_ID,
                true);
        // 获取当前权限对象可操作的权限组织集合
        List<Long> hasPermOrgs = permissionOrgs.getHasPermOrgs();

        // With neither a permitted org nor all-org permission, org stays empty and nothing is
        // cached. The filters built in super then find no year or org in this view's own cache.
        if (hasPermOrgs.size() > 0 || permissionOrgs.hasAllOrgPerm()) {

            // The user's current org is used when it is among the permitted orgs or when every org
            // is permitted. Otherwise the first permitted org is used.
            if (hasPermOrgs.contains(RequestContext.get().getOrgId()) || permissionOrgs.hasAllOrgPerm()) {
                this.getModel().setValue("org", new Long[]{RequestContext.get().getOrgId()});
            } else {
                this.getModel().setValue("org", new Long[]{hasPermOrgs.get(0)});
            }
            // 将组织的值和年份放入到缓存中
            this.putParamToCache();
        }

        // super shows the loading tip and runs doGetAndCreateStatInfo, so it must come after
        // putParamToCache, whose values those filters read.
        super.afterCreateNewData(e);

    }

    @Override
    protected void doGetAndCreateStatInfo() {

        // 获取所有的统计类型中的数量，并在终端进行展示
        IStrategyStatService strategyStatService = this.getStrategyStatService();

        // Results for all five stat types are merged into one map. setStatLabelValue then looks
        // them up by stat type plus suffix, such as reduce_num.
        Map<String, Object> statMap = new HashMap<>();
        CARD_STAT_TYPE_MAP.entrySet().forEach(info -> {

        	String value = info.getValue();

        	// The strategy filter is the same for every stat type. The plan and job filters join
        	// through the entities that the type maps to.
        	QFilter strategyFilter = getStrategyFilter();
        	QFilter strategyPlanFilter = getStrategyPlanFilter(value);
        	QFilter strategyJobFilter = getStrategyJobFilter(value);

            Map<String, Object> strategyStatInfo = strategyStatService.getStrategyStatInfo(value, strategyFilter,strategyPlanFilter, strategyJobFilter);

            statMap.putAll(strategyStatInfo);
        });

        // 设置标签的值
        CARD_STAT_TYPE_MAP.entrySet().forEach(info -> {

        	String value = info.getValue();
            setStatLabelValue(value, STAT_INDEX_LABEL2, statMap);
            setStatLabelValue(value, STAT_INDEX_LABEL3, statMap);

        });
        // Queues the clientCallBack event, whose handler reloads the six detail forms.
        this.getView().addClientCallBack("clientCallBack");
    }

    private IStrategyStatService getStrategyStatService() {
        return new StrategyStatServiceImpl();
    }

    /**
     * 设置标签的值
     *
     * @param value   统计类型
     * @param labels  标签后缀
     * @param statMap 统计的结果map
     */
    private void setStatLabelValue(String value, String[] labels, Map<String, Object> statMap) {

        // Keys missing from statMap show as 0, and suffixes with no matching label control are
        // skipped.
        if (statMap == null) {
            return;
        }
        for (String label : labels) {
            Label label1 = this.getControl(value + label);
            Object orDefault = statMap.getOrDefault(value + label, "0");
            if (label1 != null) {
                label1.setText(String.valueOf(orDefault));
            }
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control)e.getSource();
        String key = control.getKey();
        // 如果是卡片的点击，则进行处理
        String statType = CARD_STAT_TYPE_MAP.get(key);
        // Only card containers are map keys, so _num labels map to null and skip the org check
        // below. Card clicks and realtimequery are refused with a tip when neither org field has a
        // value.
        if (StringUtils.isNotBlank(statType) || StringUtils.equals(key, "realtimequery")) {
            // 检查是否已选组织、执行组织
            MulBasedataDynamicObjectCollection orgs = (MulBasedataDynamicObjectCollection)this.getModel().getValue("org");
            MulBasedataDynamicObjectCollection exeorgs = (MulBasedataDynamicObjectCollection)this.getModel().getValue("exeorg");

            if ((orgs == null || orgs.size() == 0) && (exeorgs == null || exeorgs.size() == 0)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("请选择“策略创建组织”或“策略执行组织”。", "StrategyStatIndexEditPlugin_0", "scm-mcm", new Object[0]));
                return;
            }
        }

        // 改变样式
        if (StringUtils.isNotBlank(statType)) {
            // 设置鼠标选中的数据类型
            this.getPageCache().put("stattype", statType);
            this.switchStyle(statType, true);
            this.getView().addClientCallBack("clientCallBack");

        }

        // 点击实时更新，刷新参数时需要将缓存的值覆盖掉
        if (StringUtils.equals(key, "realtimequery")) {
            // 当进行统计信息计算时，需要将界面中的值在进行更新一次，更新列表的数据
            this.putParamToCache();
            this.doGetAndCreateStatInfo();
        }

        // 在指标进行点击时，进行数值数据展示
        if (key.indexOf("_num") > 0) {
            key = key.replace("_num", "");
            // 根据不同的类型打开表单列表
            IStrategyStatService strategyStatService = this.getStrategyStatService();
            String strategy = strategyStatService.getTargetEntityName(key, "strategy");
            if (StringUtils.isNotBlank(strategy)) {
                QFilter strategyFilter = this.getStrategyFilter();
                this.showTargetForm(strategyFilter, strategy);
            }
        }
    }

    /**
     * 将界面中的值放入到本地缓存
     */
    private void putParamToCache() {

        // Values are stored as strings: the year through String.valueOf, and each org field as a
        // JSON array of ids that getParamValue parses back into a List.
        Object year = this.getModel().getValue("year");
        // 将年份上的值取到页面中
        this.getView().getPageCache().put("year", String.valueOf(year));

        // 将组织和执行组织存储到缓存中
        List<Object> orgs  = getMulBaseDataIds("org");
        List<Object> exeorgs  = getMulBaseDataIds("exeorg");
        this.getPageCache().put("exeorg", SerializationUtils.toJsonString(exeorgs));
        this.getPageCache().put("org", SerializationUtils.toJsonString(orgs));

    }

    private List<Object> getMulBaseDataIds(String fieldKey) {
        // Each row of a multi-basedata field holds the referenced id under fbasedataid_id. An
        // empty selection gives an empty list, which the filters treat as no org condition.
        MulBasedataDynamicObjectCollection orgs = (MulBasedataDynamicObjectCollection)this.getModel().getValue(fieldKey);
        List<Object> baseDatas  = new ArrayList<>(orgs.size());
        for (DynamicObject baseData : orgs) {
            baseDatas.add(baseData.getLong("fbasedataid_id"));
        }
        return baseDatas;
    }

    /**
     * 客户端回调事件处理
     *
     * @param e ClientCallBackEvent
     */
    public void clientCallBack(ClientCallBackEvent e) {

        // Only the callback name queued by addClientCallBack triggers the reload.
        if (e.getName().equals("clientCallBack")) {
            showAllStatDetailPage();
        }

    }

    /**
     * 显示全部的详情页面
     */
    private void showAllStatDetailPage() {

        // Each detail form opens in edit status inside the container with the same key. Pages that
        // map to a blank form id are skipped.
        for (String subPage : STAT_DETAIL_PAGE) {
            String statDetailEntity = getStatDetailEntity(subPage);
            if (StringUtils.isNotBlank(statDetailEntity)) {
                FormShowParameter param = new FormShowParameter();
                param.setFormId(statDetailEntity);
                param.getOpenStyle().setShowType(ShowType.InContainer);
                param.getOpenStyle().setTargetKey(subPage);
                param.setStatus(OperationStatus.EDIT);
                this.getView().showForm(param);
            }
        }
    }

    /**
     * 获取当前统计页面对应的详情页面
     *
     * @param flexPanelAp 详情页面标识
     * @return 表单标识
     */
    private String getStatDetailEntity(String flexPanelAp) {
        // Fixed mapping from container key to detail form id; an unknown key gives an empty
        // string.
        switch (flexPanelAp) {
            case "statpage1":
                return "mcm_strategy_jobpie";
            case "statpage2":
                return "mcm_strategy_jobexecute";
            case "statpage3":
                return "mcm_strategy_jobtop5";
            case "statpage4":
                return "mcm_strategy_jobpasstop";
            case "statpage5":
                return "mcm_strategy_jobwarm";
            case "statpage6":
                return "mcm_strategy_jobtop10";
            default:
                return "";
        }
    }

    /**
     * 选中恢复样式
     *
     * @param statType 统计类型
     * @param selected 选中
     */
    private void switchStyle(String statType, boolean selected) {

        // 逻辑，当选中某个卡片，则其他卡片需要进行置成灰色，对选中的卡片进行高亮显示
        for (Map.Entry<String, String> next : CARD_STAT_TYPE_MAP.entrySet()) {
            // next's key: supplylay_panelap
        	// 供应布局 value: supplylay
        	String value = next.getValue();
            // 获取卡片
            Container panelAp = this.getControl(value + "_panelap");
            // The chosen card gets the selected image, and its _selected marker is shown when
            // selected is true. The font flag passed is the opposite of selected, and
            // setCardFontStyle uses its first colour on true. So switchStyle("diff", true) gives
            // the diff card white text with a weight-600 count, while the other cards get grey
            // text with an orange weight-300 count.
            if (StringUtils.equals(value, statType)) {
                // 设置选中的背景图片
                panelAp.setBackgroundImg(SELECTED_BACKGROUND_IMAGE);
                // 设置选中的背景色是否可见
                this.getView().setVisible(selected, new String[]{value + "_selected",});
                // 设置字体颜色
                setCardFontStyle(value, !selected);
            } else {
                // 设置未选中的背景
                panelAp.setBackgroundImg(UNSELECT_BACKGROUND_IMAGE);
                this.getView().setVisible(!selected, new String[]{value + "_selected",});
                // 设置字体颜色为灰色
                setCardFontStyle(value, selected);
            }
        }

        // Also records statType, so after both afterCreateNewData and click, stattype names the
        // highlighted card.
        this.getPageCache().put("stattype", statType);

    }

    /**
     * In each label set the first colour applies when selected is true, and the second colour,
     * white, applies otherwise.
     */
    private void setCardFontStyle(String statType, boolean selected) {
        setCardFontStyle(STAT_INDEX_LABEL1, statType, selected, "#979797", "#FFFFFF");
        setCardFontStyle(STAT_INDEX_LABEL2, statType, selected, "#666666", "#FFFFFF");
        setCardFontStyle(STAT_INDEX_LABEL4, statType, selected, "#666666", "#FFFFFF");
        setCardFontStyle(STAT_INDEX_LABEL3, statType, selected, "#FF7400", "#FFFFFF");
    }

    /**
     * 是选中或者未选中是卡片的样式
     *
     * @param labels        标签
     * @param statType       卡片统计类型：supplylay
     * @param selected      是否选中，true为选中
     * @param selectedColor 选中颜色
     * @param unselectColor 未选中颜色
     */
    private void setCardFontStyle(String[] labels, String statType, boolean selected, String selectedColor, String unselectColor) {

        for (String label : labels) {
            Map<String, Object> titleParam = new HashMap<>(1);
            // fc sets the font colour. For _num labels, fw also sets the weight: 300 when selected
            // is true and 600 otherwise. Control keys are statType plus suffix, for example
            // diff_title.
            titleParam.put("fc", selected ? selectedColor : unselectColor);
            if (label.equals("_num")) {
                titleParam.put("fw", selected ? "300" : "600");
            }
            this.getView().updateControlMetadata(statType + label, titleParam);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        String name = e.getProperty().getName();

        switch (name) {
            case "org":
            case "exeorg":
                ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
                // Both pickers allow several orgs, and putParamToCache stores every selected id.
                formShowParameter.setMultiSelect(true);
                // 过滤数据，只有权限的组织
                HasPermOrgResult permissionOrgs =
                        PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), VIEW_FORM, VIEW_APP_ID, VIEW_ENTITY, VIEW_ITEM_ID,
                            true);
                // 获取当前权限对象可操作的权限组织集合
                List<Long> hasPermOrgs = permissionOrgs.getHasPermOrgs();
                // The F7 list is limited to the ids in hasPermOrgs for the same permission item
                // used when the page is created, unless every org is permitted.
                if (!permissionOrgs.hasAllOrgPerm()) {
                    QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                    List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
                    qFilters.add(orgFilter);
                }
                break;
            default:
                break;
        }
    }
}
