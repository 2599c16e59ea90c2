/*
 * Drives the strategy report form: it checks and packages the query conditions, limits the org and
 * strategy pickers, and opens the job list when a counter cell is clicked. registerListener hooks
 * the two F7 pickers and the grid hyperlink, and afterCreateNewData presets the year and the
 * creating org. verifyQuery turns the form values into the SupplyLayoutReportParam that
 * AbstractReportHandle reads. hyperLinkClick hands counter columns to showDetailRpt. showDetailRpt
 * filters by strategy, executing org and status, checks query permission on that org, and opens
 * the job list with StrategyPlan4ReportList attached.
 */
package kd.scm.mcm.report;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.mcm.common.IMCMConstant;
import kd.scm.mcm.common.StrategyLayDownHelper;

public class StrategyReportPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {
    public StrategyReportPlugin() {
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The name and corg pickers share beforeF7Select, which tells them apart by property name.
        BasedataEdit f7 = (BasedataEdit)this.getView().getControl("name");
        f7.addBeforeF7SelectListener(this);
        BasedataEdit corg = (BasedataEdit)this.getView().getControl("corg");
        corg.addBeforeF7SelectListener(this);
        ReportList grid = (ReportList)this.getView().getControl("reportlistap");
        grid.addHyperClickListener(this);
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        // A failed base check stops the query before this plugin's own rules run.
        boolean flag = super.verifyQuery(queryParam);
        if (!flag) {
            return false;
        }

        FilterInfo filter = queryParam.getFilter();
        String createorg = filter.getString("corg");
        // The creating org is mandatory because getPageFilter always filters by it, so a tip is
        // shown and the query is refused.
        if (StringUtils.isEmpty(createorg)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择创建组织。", "SupplyLayoutReportTransform_0", "scm-mcm", new Object[0]));
            return false;
        } else {
            ReportQueryParam param = this.getQueryParam();
            SupplyLayoutReportParam reportParam = this.buildRptParam();
            // Stored under the class name, the same key AbstractReportHandle.setupCtx reads back.
            param.getCustomParam().put(SupplyLayoutReportParam.class.getName(), reportParam);
            return true;
        }
    }

    public SupplyLayoutReportParam buildRptParam() {
        IDataModel model = this.getModel();
        SupplyLayoutReportParam reportParam = new SupplyLayoutReportParam();
        reportParam.setCreateorgs(this.getBaseDataIds("corg"));
        if (null != model.getValue("name")) {
            // The strategy is passed by its display name, and getPageFilter matches on name
            // equality, so every strategy with that name is included.
            String name = ((DynamicObject)model.getValue("name")).get("name").toString();
            reportParam.setName(name);
        }

        List<Long> mexeorgs = this.getBaseDataIds("mexeorg");
        // An empty executing org selection stays unset, so no exeorg condition is added.
        if (!mexeorgs.isEmpty()) {
            reportParam.setExeorg(mexeorgs);
        }

        if (null != model.getValue("year")) {
            reportParam.setYear(model.getValue("year").toString());
        }

        return reportParam;
    }

    /**
     * Reads a multi-select basedata field and returns the primary key of each entry's fbasedataid;
     * for example, two orgs with ids 1 and 2 give [1, 2], and a null value gives an empty list.
     */
    public List<Long> getBaseDataIds(String filedname) {
        DynamicObjectCollection dys = (DynamicObjectCollection)this.getModel().getValue(filedname);
        List<Long> ids = new ArrayList(20);
        if (dys != null) {
            for (DynamicObject dy : dys) {
                ids.add(Long.parseLong(((DynamicObject)dy.get("fbasedataid")).getPkValue().toString()));
            }
        }

        return ids;
    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The year combo's first configured value replaces the IMCMConstant default when one
        // exists, and is cached for setYearItemInfo.
        DynamicProperty year = this.getView().getModel().getDataEntity().getDynamicObjectType().getProperty("year");
        String defaultValue = IMCMConstant.MCM_DEFAULT_YEAR;
        if (year instanceof ComboProp) {
            List<ValueMapItem> comboItems = ((ComboProp)year).getComboItems();
            if (comboItems.size() > 0) {
                ValueMapItem valueMapItem = comboItems.get(0);
                defaultValue = valueMapItem.getValue();
            }
        }

        this.getView().getPageCache().put("year", defaultValue);
        this.setYearItemInfo();
        Long orgId = RequestContext.get().getOrgId();
        // The creating org defaults to the user's current org, so the first query can pass
        // verifyQuery.
        this.getModel().setValue("corg", new Object[]{orgId});
    }

    private void setYearItemInfo() {
        ComboEdit comboEdit = (ComboEdit)this.getControl("year");
        IDataEntityProperty property = comboEdit.getProperty();
        // The cached year is used only when the control's property has no combo items.
        String firstItem = this.getView().getPageCache().get("year");
        if (property instanceof ComboProp) {
            List<ValueMapItem> comboItems = ((ComboProp)property).getComboItems();
            if (comboItems.size() > 0) {
                firstItem = comboItems.get(0).getValue();
            }
        }

        // The year list is rebuilt by the helper from the first item, then the current server year
        // is selected.
        List<ComboItem> comboItems = StrategyLayDownHelper.getYearComboItem(firstItem);
        comboEdit.setComboItems(comboItems);
        Calendar instance = Calendar.getInstance();
        instance.setTime(TimeServiceHelper.now());
        int endYear = instance.get(Calendar.YEAR);
        this.getView().getModel().setValue("year", String.valueOf(endYear));
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        ListFilterParameter showParameter = ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter();
        if ("corg".equals(fieldKey)) {
            String entity = this.getView().getEntityId();
            // Without permission on all orgs, the picker lists only the orgs the user holds
            // permission for.
            HasPermOrgResult permissionOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", "32WSHW0OE+O7", entity, "47150e89000000ac", true);
            if (!permissionOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = permissionOrgs.getHasPermOrgs();
                showParameter.setFilter(new QFilter("id", "in", hasPermOrgs));
            }
        } else if ("name".equals(fieldKey)) {
            List<Long> ids = this.getBaseDataIds("corg");
            // The strategy picker needs creating orgs; without them it is cancelled with a tip.
            if (ids == null || ids.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择创建组织。", "SupplyLayoutReportTransform_0", "scm-mcm", new Object[0]));
                e.setCancel(true);
            }

            // Limits strategies to those created by the chosen orgs.
            showParameter.setFilter(new QFilter("createorg", "in", ids));
        }

    }

    public void hyperLinkClick(HyperLinkClickEvent e) {
        String field = e.getFieldName();
        // These are the same six counter columns that AbstractReportHandle.buildShowColumn makes
        // clickable.
        if ("totalcount".equals(field) || "doingcount".equals(field) || "submitcount".equals(field) || "auditedcount".equals(field) || "rejectcount".equals(field) || "chutcount".equals(field)) {
            this.showDetailRpt(e, field);
        }

    }

    private void showDetailRpt(HyperLinkClickEvent e, String field) {
        String entity = this.getView().getEntityId();
        // fomid is the job list form that StrategyLayDownHelper maps to this report entity.
        String fomid = getJobByReport(entity);
        int index = e.getRowIndex();
        ReportList grid = (ReportList)this.getView().getControl("reportlistap");
        DynamicObject data = grid.getReportModel().getRowData(index);
        if (data != null) {
            Map<String, Object> paramMap = new HashMap();
            paramMap.put("isfromreport", true);
            long strategyid = data.getLong("strategyid");
            // key makes the page id unique per strategy, counter and executing org; for example,
            // strategy 100, doingcount and exeorg 7 give 100doingcount7, so each combination opens
            // its own tab.
            String key = strategyid + field;
            QFilter qFilter = new QFilter("strategyid", "=", strategyid);
            paramMap.put("strategyid", strategyid);
            Object exeorg = null;
            // Rows without an executing org skip the permission check and are allowed.
            int haspermission = 1;
            if (null != data.get("exeorg") && data.getDynamicObject("exeorg").getPkValue() != null) {
                exeorg = data.getDynamicObject("exeorg").getPkValue();
                paramMap.put("org.id", exeorg);
                qFilter.and(new QFilter("org.id", "=", exeorg));
                key = key + data.getDynamicObject("exeorg").getPkValue();
                haspermission = PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(), Long.parseLong(exeorg.toString()), fomid, "47150e89000000ac");
            }

            String formname = MetadataServiceHelper.getDataEntityType(fomid).getDisplayName().getLocaleValue();
            // A result of 0 from checkFunctionPermission means no query permission on that org for
            // the job form, so a message is shown instead of the list.
            if (haspermission == 0) {
                String msg = ResManager.loadKDString("无“{0}”的“查询”权限，请联系管理员。", "StrategyReportPlugin_1", "scm-mcm", new Object[]{formname});
                this.getView().showMessage(msg);
            } else {
                String jobstatus = null;
                // Maps the counter to the job status it counts; totalcount adds no status filter.
                switch (field) {
                    case "doingcount":
                        jobstatus = "A";
                        break;
                    case "submitcount":
                        jobstatus = "B";
                        break;
                    case "auditedcount":
                        jobstatus = "C";
                        break;
                    case "rejectcount":
                        jobstatus = "D";
                        break;
                    case "chutcount":
                        jobstatus = "E";
                        break;
                    case "totalcount":
                    default:
                        break;
                }
                if (StringUtils.isNotEmpty(jobstatus)) {
                    qFilter.and(new QFilter("jobstatus", "=", jobstatus));
                    paramMap.put("jobstatus", jobstatus);
                }

                paramMap.put("isfromreport", true);
                ListShowParameter lsp = new ListShowParameter();
                lsp.setShowTitle(true);
                lsp.setShowFilter(false);
                lsp.setBillFormId(fomid);
                lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The filter narrows the list, and the custom params let StrategyPlan4ReportList
                // preset its filter panel.
                lsp.getListFilterParameter().setFilter(qFilter);
                lsp.setCustomParams(paramMap);
                lsp.setPageId(fomid + key + this.getView().getPageId());
                lsp.addCustPlugin("kd.scm.mcm.report.StrategyPlan4ReportList");
                this.getView().showForm(lsp);
            }
        }
    }

    public void setSortAndFilter(List<SortAndFilterEvent> list) {
        super.setSortAndFilter(list);
        for (SortAndFilterEvent event : list) {
            String key = event.getColumnName();
            // Only these five head columns can be sorted and filtered; three of them are renamed
            // to source paths in AbstractReportHandle.setBaseDataHeadFilter.
            if (!"createorg".equals(key) && !"exeorg".equals(key) && !"strategyname".equals(key) && !"version".equals(key) && !"year".equals(key)) {
                continue;
            }

            event.setSort(true);
            event.setFilter(true);
        }
    }

    public static String getJobByReport(String entity) {
        return StrategyLayDownHelper.getJobByReport(entity);
    }
}
