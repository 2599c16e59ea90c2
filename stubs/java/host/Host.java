// Stand-in host machinery: the facade through which a user's actions reach the forms.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/**
 * Sign-in and rights, opening forms and lists, selecting rows, clicking, opening a field's F7, uploads and chart
 * clicks, for the start and the tests.
 */
public final class Host {

	private static final Set<String> GRANTS = new HashSet<>();
	private static final List<Long> PERM_ORGS = new ArrayList<>();
	private static final Path FILES;

	static {
		try {
			FILES = Files.createTempDirectory("host");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Host() {
	}

	/** Empties the store, the rights and the session. */
	public static void reset() {
		Store.clear();
		Flow.clear();
		GRANTS.clear();
		PERM_ORGS.clear();
		RequestContext.set(new RequestContext(0L, 0L));
	}

	/** The host's folders for files: "temp" holds uploads, "files" stands for the file service. */
	public static Path files(String area) {
		return FILES.resolve(area);
	}

	/** Uploads a file into a form's attachment panel: it lands in the panel's data as a temporary file. */
	public static Map<String, Object> upload(View view, String panelKey, String name, byte[] bytes) {
		Path file = files("temp").resolve(UUID.randomUUID().toString()).resolve(name);
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, Object> attachment = new HashMap<>();
		attachment.put("name", name);
		attachment.put("size", (long) bytes.length);
		attachment.put("url", file.toUri().toString());
		((AttachmentPanel) view.getControl(panelKey)).getAttachmentData().add(attachment);
		return attachment;
	}

	public static void signIn(long userId, long orgId) {
		RequestContext.set(new RequestContext(userId, orgId));
	}

	/** Grants the signed-in user a right (a permission item) on an entity, in the given orgs. */
	public static void grant(String entity, String permItem, Long... orgs) {
		GRANTS.add(RequestContext.get().getCurrUserId() + "/" + entity + "/" + permItem);
		for (Long org : orgs) {
			if (!PERM_ORGS.contains(org)) {
				PERM_ORGS.add(org);
			}
		}
	}

	public static boolean granted(long userId, String entity, String permItem) {
		return GRANTS.contains(userId + "/" + entity + "/" + permItem);
	}

	public static List<Long> permOrgs(long userId) {
		return userId == RequestContext.get().getCurrUserId() ? new ArrayList<>(PERM_ORGS) : new ArrayList<>();
	}

	/** Saves a new object of an entity with the given field values (name, value, name, value, ...). */
	public static DynamicObject save(String entity, Object... values) {
		DynamicObject object = new DynamicObject(Meta.type(entity));
		for (int i = 0; i < values.length; i += 2) {
			object.set((String) values[i], values[i + 1]);
		}
		return Store.save(object);
	}

	public static View newBill(String formId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setStatus(OperationStatus.ADDNEW);
		return View.open(parameter, null);
	}

	public static View openBill(String formId, Object pk, Map<String, Object> customParams) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pk);
		parameter.setStatus(OperationStatus.EDIT);
		if (customParams != null) {
			parameter.getCustomParams().putAll(customParams);
		}
		return View.open(parameter, null);
	}

	public static View openList(String billFormId) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(billFormId);
		return View.open(parameter, null);
	}

	/** Selects whole bills in a list. */
	public static void select(View list, Object... pks) {
		list.selectedRows.clear();
		for (Object pk : pks) {
			list.selectedRows.add(new ListSelectedRow(pk));
		}
	}

	/** Selects one entry row of a bill in a list. */
	public static void selectEntry(View list, Object pk, String entryKey, Object entryPk) {
		ListSelectedRow row = new ListSelectedRow(pk);
		row.setEntryEntityKey(entryKey);
		row.setEntryPrimaryKeyValue(entryPk);
		list.selectedRows.add(row);
	}

	/** Clicks a control with the parameters the client sends (name, value, ...): its click listeners hear it. */
	public static void click(View view, String key, Object... params) {
		Map<String, Object> paramsMap = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			paramsMap.put((String) params[i], params[i + 1]);
		}
		Control control = view.getControl(key);
		if (control == null) {
			control = new Control();
			control.setKey(key);
		}
		for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
			listener.click(new ClickEvent(control, paramsMap));
		}
		view.answerClientCallBacks();
	}

	/** Clicks an item (a slice, bar or category) of a chart: the chart's click listeners hear it. */
	public static void chartClick(View view, String chartKey, String itemName) {
		Control chart = view.getControl(chartKey);
		for (ClickListener listener : new ArrayList<>(chart.getClickListeners())) {
			listener.click(new kd.bos.form.control.events.ChartClickEvent(chart, itemName));
		}
	}

	/** Clicks a hyperlink cell of a grid or report list: its hyperlink listeners hear it. */
	public static void hyperLinkClick(View view, String gridKey, String field, int row) {
		Control grid = view.getControl(gridKey);
		List<kd.bos.form.events.HyperLinkClickListener> listeners = grid instanceof kd.bos.report.ReportList
				? ((kd.bos.report.ReportList) grid).getHyperClickListeners() : ((kd.bos.form.control.EntryGrid) grid).getHyperClickListeners();
		for (kd.bos.form.events.HyperLinkClickListener listener : new ArrayList<>(listeners)) {
			listener.hyperLinkClick(new kd.bos.form.events.HyperLinkClickEvent(grid, field, row));
		}
	}

	/** The bills or base data a look-up list shows. */
	public static List<Object> lookUp(ListShowParameter parameter) {
		return View.open(parameter, null).rows;
	}

	/** Opens a base-data field's F7: the look-up list as the field's beforeF7Select listeners leave it. */
	public static ListShowParameter f7(View view, String field, int row) {
		BasedataEdit edit = view.getControl(field);
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(((BasedataProp) edit.getProperty()).getBaseEntityId());
		parameter.setLookUp(true);
		parameter.setMultiSelect(true);
		BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, edit.getProperty(), row, parameter);
		for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
			listener.beforeF7Select(event);
		}
		parameter.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
		return parameter;
	}
}
