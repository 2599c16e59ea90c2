// Stand-in host machinery: the facade through which a user's actions reach the forms (sign-in and rights,
// opening forms and lists, selecting rows, clicking, opening a field's F7), for the start and the tests.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public final class Host {

	private static final Set<String> GRANTS = new HashSet<>();
	private static final List<Long> PERM_ORGS = new ArrayList<>();

	private Host() {
	}

	/** Empties the store, the rights and the session. */
	public static void reset() {
		Store.clear();
		GRANTS.clear();
		PERM_ORGS.clear();
		RequestContext.set(new RequestContext(0L, 0L));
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

	/** Clicks a control: its click listeners hear it. */
	public static void click(View view, String key) {
		Control control = view.getControl(key);
		if (control == null) {
			control = new Control();
			control.setKey(key);
		}
		for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
			listener.click(new ClickEvent(control, new HashMap<>()));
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
