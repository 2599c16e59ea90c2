// Stand-in host machinery: an open form or list, running the plug-ins' events and recording what they show.
package host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * It builds the model from metadata, runs the plug-ins' events in the platform's order and records what they show, so
 * a run can read it back.
 */
public class View implements IFormView {

	private static final AtomicLong PAGES = new AtomicLong();
	private static final String[] CONTROL_PACKAGES = { "kd.bos.form.field.", "kd.bos.form.control.", "kd.bos.form.chart.",
			"kd.bos.form.container.", "kd.bos.ext.form.container.", "kd.bos.report." };

	private final FormShowParameter parameter;
	private final String entityId;
	private final JSONObject meta;
	private final Model model;
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final Map<String, String> pageCache = new HashMap<>();
	private final Map<String, Control> controls = new HashMap<>();
	private final View parent;
	private OperationStatus status;
	private boolean closed;
	/** What the view showed: "tip: ...", "error: ...", "success: ...", "message: ...". */
	public final List<String> messages = new ArrayList<>();
	public final Map<String, Boolean> visible = new HashMap<>();
	public final Map<String, Boolean> enabled = new HashMap<>();
	public final List<View> shownForms = new ArrayList<>();
	public final List<String> clientCallBacks = new ArrayList<>();
	public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
	public boolean loading;
	private int answeredCallBacks;
	/** Of a list view: the selected rows, the bills it shows, and the filter columns it offered. */
	public final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	public final List<Object> rows = new ArrayList<>();
	public FilterContainerInitArgs filterContainer;
	public ListColumnCompareTypesSetEvent yearColumn;

	protected View(FormShowParameter parameter, View parent) {
		this.parameter = parameter;
		this.parent = parent;
		if (parameter.getPageId() == null) {
			parameter.setPageId("page" + PAGES.incrementAndGet());
		}
		this.entityId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
		this.meta = Meta.json(entityId) == null ? new JSONObject() : Meta.json(entityId);
		this.status = parameter.getStatus() == null ? OperationStatus.EDIT : parameter.getStatus();
		MainEntityType type = Meta.type(entityId);
		DynamicObjectType modelType = type == null ? new DynamicObjectType(String.valueOf(entityId)) : type;
		DynamicObject data = null;
		if (!isList() && parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
			data = Store.find(entityId, ((BillShowParameter) parameter).getPkId());
		}
		if (!isList() && parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getCachePageId() != null) {
			data = Convert.cached(((BillShowParameter) parameter).getCachePageId());
		}
		this.model = new Model(this, data == null ? Model.createNew(modelType) : data);
		List<String> classes = new ArrayList<>();
		JSONArray metaPlugins = meta.getJSONArray(isList() ? "listPlugins" : "plugins");
		for (int i = 0; metaPlugins != null && i < metaPlugins.size(); i++) {
			classes.add(metaPlugins.getString(i));
		}
		classes.addAll(parameter.getCustPlugins());
		for (String name : classes) {
			try {
				AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
				plugin.setView(this);
				plugins.add(plugin);
			} catch (ClassNotFoundException e) {
				// a platform plug-in the host does not have
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens a form or list as the platform does and runs its opening events. */
	public static View open(FormShowParameter parameter, View parent) {
		View view = parameter instanceof ListShowParameter ? new ListView(parameter, parent) : new View(parameter, parent);
		EventObject event = new EventObject(view);
		for (AbstractFormPlugin plugin : view.plugins) {
			plugin.initialize();
		}
		for (AbstractFormPlugin plugin : view.plugins) {
			plugin.registerListener(event);
		}
		if (view.isList()) {
			view.initList();
		} else if (view.model.getDataEntity().getPkValue() == null || Long.valueOf(0L).equals(view.model.getDataEntity().getPkValue())) {
			for (AbstractFormPlugin plugin : view.plugins) {
				plugin.afterCreateNewData(event);
			}
		}
		view.bind();
		view.answerClientCallBacks();
		return view;
	}

	/** The client answers the callbacks the plug-ins asked for (addClientCallBack): clientCallBack for each, in order. */
	public void answerClientCallBacks() {
		while (answeredCallBacks < clientCallBacks.size()) {
			// The platform calls clientCallBack only after the client answers, on a later round
			// trip; this stub calls it at once, on the same thread.
			kd.bos.form.events.ClientCallBackEvent event = new kd.bos.form.events.ClientCallBackEvent(this, clientCallBacks.get(answeredCallBacks++));
			for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
				plugin.clientCallBack(event);
			}
		}
	}

	private void bind() {
		EventObject event = new EventObject(this);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.beforeBindData(event);
		}
		for (AbstractFormPlugin plugin : plugins) {
			plugin.afterBindData(event);
		}
	}

	public boolean isList() {
		return parameter instanceof ListShowParameter;
	}

	List<AbstractFormPlugin> plugins() {
		return plugins;
	}

	public View getParent() {
		return parent;
	}

	public boolean isClosed() {
		return closed;
	}

	public OperationStatus getStatus() {
		return status;
	}

	// ---- lists

	private void initList() {
		filterContainer = new FilterContainerInitArgs(this);
		MainEntityType type = Meta.type(entityId);
		if (type != null && type.getProperty("year") instanceof ComboProp) {
			CommonFilterColumn column = new CommonFilterColumn();
			column.setFieldName("year");
			filterContainer.getCommonFilterColumns().add(column);
			yearColumn = new ListColumnCompareTypesSetEvent(this, "year", new ArrayList<>(((ComboProp) type.getProperty("year")).getComboItems()));
		}
		for (AbstractFormPlugin plugin : plugins) {
			((kd.bos.list.plugin.AbstractListPlugin) plugin).filterContainerInit(filterContainer);
			if (yearColumn != null) {
				((kd.bos.list.plugin.AbstractListPlugin) plugin).listColumnCompareTypesSet(yearColumn);
			}
		}
		refresh();
	}

	/** Reads the list's bills again: its filter and tree filter parameters and what setFilter adds. */
	public void refresh() {
		ListShowParameter list = (ListShowParameter) parameter;
		SetFilterEvent event = new SetFilterEvent(this);
		for (AbstractFormPlugin plugin : plugins) {
			((kd.bos.list.plugin.AbstractListPlugin) plugin).setFilter(event);
		}
		List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
		if (list.getListFilterParameter().getFilter() != null) {
			filters.add(list.getListFilterParameter().getFilter());
		}
		filters.addAll(list.getTreeFilterParameter().getQFilters());
		filters.addAll(event.getQFilters());
		rows.clear();
		rows.addAll(Sql.ids(entityId, filters.toArray(new QFilter[0])));
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	// ---- IFormView

	@Override
	public IDataModel getModel() {
		return model;
	}

	public Model model() {
		return model;
	}

	@Override
	public IPageCache getPageCache() {
		return new IPageCache() {
			@Override
			public String get(String key) {
				return pageCache.get(key);
			}

			@Override
			public void put(String key, String value) {
				pageCache.put(key, value);
			}
		};
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	@Override
	public String getEntityId() {
		return entityId;
	}

	@Override
	public String getPageId() {
		return parameter.getPageId();
	}

	@Override
	public IFormView getParentView() {
		return parent;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getControl(String key) {
		if (!controls.containsKey(key)) {
			controls.put(key, createControl(key));
		}
		return (T) controls.get(key);
	}

	/** A control declared in the metadata ("controls": {key: class}), or the editor of a field of the form. */
	private Control createControl(String key) {
		JSONObject declared = meta.getJSONObject("controls");
		String className = declared == null ? null : declared.getString(key);
		DynamicProperty property = field(model.getDataEntity().getDynamicObjectType(), key);
		if (className == null && property != null) {
			className = property instanceof MulBasedataProp ? "MulBasedataEdit" : property instanceof EntryProp ? "EntryGrid"
					: property instanceof BasedataProp ? baseEdit(((BasedataProp) property).getBaseEntityId()) : property instanceof ComboProp ? "ComboEdit" : "FieldEdit";
		}
		if (className == null) {
			return null;
		}
		for (String pkg : CONTROL_PACKAGES) {
			try {
				Control control = (Control) Class.forName(pkg + className).getDeclaredConstructor().newInstance();
				control.setKey(key);
				if (control instanceof FieldEdit) {
					((FieldEdit) control).setFieldKey(key);
					((FieldEdit) control).setProperty(property);
				}
				return control;
			} catch (ClassNotFoundException e) {
				// try the next package
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no control class " + className);
	}

	private static String baseEdit(String baseEntity) {
		return "bos_user".equals(baseEntity) ? "UserEdit" : baseEntity.startsWith("bos_") && baseEntity.endsWith("org") ? "OrgEdit" : "BasedataEdit";
	}

	static DynamicProperty field(DynamicObjectType type, String key) {
		if (type.getProperty(key) != null) {
			return type.getProperty(key);
		}
		for (IDataEntityProperty property : type.getProperties()) {
			if (property instanceof EntryProp && !(property instanceof MulBasedataProp)) {
				DynamicProperty found = field(((EntryProp) property).getDynamicCollectionItemPropertyType(), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<T> type) {
		// Only IPageCache is served here, and any other service type gives null, whereas the
		// platform's view also supplies its other services.
		return type == IPageCache.class ? (T) getPageCache() : null;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(open(parameter, this));
	}

	@Override
	public void showTipNotification(String msg) {
		messages.add("tip: " + msg);
	}

	@Override
	public void showErrorNotification(String msg) {
		messages.add("error: " + msg);
	}

	@Override
	public void showSuccessNotification(String msg) {
		messages.add("success: " + msg);
	}

	@Override
	public void showMessage(String msg) {
		messages.add("message: " + msg);
	}

	@Override
	public void showMessage(String msg, String detail, MessageTypes type) {
		messages.add("message: " + msg + (detail == null ? "" : " " + detail));
	}

	@Override
	public void showLoading(ILocaleString tip) {
		loading = true;
	}

	@Override
	public void hideLoading() {
		loading = false;
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		for (String key : keys) {
			this.visible.put(key, visible);
		}
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enabled.put(key, enable);
		}
	}

	@Override
	public void setEnable(Boolean enable, int rowIndex, String... keys) {
		for (String key : keys) {
			enabled.put(key + "#" + rowIndex, enable);
		}
	}

	@Override
	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	@Override
	public void updateView() {
	}

	@Override
	public void updateView(String key) {
	}

	@Override
	public void updateControlMetadata(String key, Map<String, Object> props) {
		// The properties are kept for the key and replace any kept before, while the platform
		// pushes them to the client's control.
		controlMetadata.put(key, props);
	}

	@Override
	public void addClientCallBack(String name) {
		clientCallBacks.add(name);
	}

	@Override
	public OperationResult invokeOperation(String operateKey) {
		return invokeOperation(operateKey, OperateOption.create());
	}

	/** Runs an operation as a click on its button does: beforeDoOperation, the operation, afterDoOperation. */
	@Override
	public OperationResult invokeOperation(String operateKey, OperateOption option) {
		AbstractOperate operate = new AbstractOperate(operateKey, option) {
		};
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
		for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
			plugin.beforeDoOperation(before);
		}
		if (before.isCancel()) {
			return null;
		}
		OperationResult result = runOperation(operateKey, option);
		for (kd.bos.entity.operate.result.OperateErrorInfo error : result.getAllErrorInfo()) {
			messages.add("error: " + error.getMessage());
		}
		AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
		try {
			for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
				plugin.afterDoOperation(after);
			}
		} catch (kd.bos.exception.KDException e) {
			// the platform shows a plug-in's exception to the user
			messages.add("error: " + e.getMessage());
		}
		return result;
	}

	private OperationResult runOperation(String operateKey, OperateOption option) {
		JSONObject operations = meta.getJSONObject("operations");
		JSONObject operation = operations == null ? null : operations.getJSONObject(operateKey);
		String type = operation == null || "plain".equals(operation.getString("type")) ? operateKey : operation.getString("type");
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		if ("refresh".equals(type)) {
			if (isList()) {
				refresh();
			} else if (Store.find(entityId, model.getDataEntity().getPkValue()) != null) {
				model.setData(Store.find(entityId, model.getDataEntity().getPkValue()));
				bind();
			}
			return result;
		}
		if ("close".equals(type)) {
			close();
			return result;
		}
		if ("newentry".equals(type)) {
			model.createNewEntryRow(operation == null ? "entryentity" : operation.getString("entry"));
			return result;
		}
		if (operation == null) {
			return result;
		}
		if ("push".equals(type)) {
			return push(operation.getString("target"));
		}
		DynamicObject[] bills;
		if (isList()) {
			Map<Object, Object> pks = new LinkedHashMap<>();
			for (ListSelectedRow row : selectedRows) {
				pks.put(row.getPrimaryKeyValue(), row);
			}
			bills = kd.bos.servicehelper.BusinessDataServiceHelper.load(pks.keySet().toArray(), Meta.type(entityId));
		} else {
			bills = new DynamicObject[] { model.getDataEntity() };
		}
		return Ops.run(operateKey, entityId, bills, option);
	}

	/** Pushes the selected bills or entry rows (a form: its own bill) into the target and saves the targets. */
	private OperationResult push(String target) {
		kd.bos.entity.botp.runtime.PushArgs args = new kd.bos.entity.botp.runtime.PushArgs();
		args.setSourceEntityNumber(entityId);
		args.setTargetEntityNumber(target);
		args.setSelectedRows(isList() ? new ArrayList<>(selectedRows)
				: new ArrayList<>(java.util.Collections.singletonList(new ListSelectedRow(model.getDataEntity().getPkValue()))));
		kd.bos.entity.botp.runtime.ConvertOperationResult converted = Convert.push(args, true);
		OperationResult result = new OperationResult();
		result.setSuccess(converted.isSuccess());
		result.getSuccessPkIds().addAll(converted.getTargetBillIds());
		for (kd.bos.entity.botp.runtime.SourceBillReport report : converted.getBillReports()) {
			if (report.getFailMessage() != null && !report.getFailMessage().isEmpty()) {
				result.addErrorInfo(new kd.bos.entity.operate.result.OperateErrorInfo(report.getFailMessage(), null, report.getBillId()));
			}
		}
		return result;
	}

	@Override
	public void close() {
		BeforeClosedEvent event = new BeforeClosedEvent(this);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.beforeClosed(event);
		}
		closed = true;
		CloseCallBack callBack = parameter.getCloseCallBack();
		if (callBack != null && parent != null) {
			ClosedCallBackEvent closedEvent = new ClosedCallBackEvent(this, callBack.getActionId());
			for (AbstractFormPlugin plugin : parent.plugins) {
				if (callBack.getPlugin() == null || plugin == callBack.getPlugin() || plugin.getClass().getName().equals(callBack.getPlugin())) {
					plugin.closedCallBack(closedEvent);
				}
			}
		}
	}
}
