// Stand-in host machinery: the data model of an open form; value changes raise the plug-ins' events.
package host;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Model extends AbstractFormDataModel {

	private final View view;
	private DynamicObject data;
	private int initLevel;
	private boolean dataChanged;
	/** The focused row of each entry, used when a value of an entry field is read or set without a row. */
	private final Map<String, Integer> focus = new HashMap<>();

	Model(View view, DynamicObject data) {
		this.view = view;
		this.data = data;
	}

	/** A new bill with the platform's defaults: the current org and user, the creation time. */
	static DynamicObject createNew(DynamicObjectType type) {
		DynamicObject data = new DynamicObject(type);
		RequestContext context = RequestContext.get();
		if (data.containsProperty("org") && context.getOrgId() != 0L && type.getProperty("org") instanceof kd.bos.entity.property.BasedataProp) {
			data.set("org", context.getOrgId());
		}
		if (data.containsProperty("creator") && context.getCurrUserId() != 0L) {
			data.set("creator", context.getCurrUserId());
		}
		if (data.containsProperty("createtime")) {
			data.set("createtime", new Date());
		}
		return data;
	}

	void setData(DynamicObject data) {
		this.data = data;
	}

	@Override
	public DynamicObject getDataEntity() {
		return data;
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		return data;
	}

	/** The entry path ("" for the head) whose rows hold the field. */
	String entryOf(String key) {
		return entryOf(data.getDynamicObjectType(), key.endsWith("_id") ? key.substring(0, key.length() - 3) : key, "");
	}

	private static String entryOf(DynamicObjectType type, String key, String prefix) {
		if (type.getProperty(key) != null) {
			return prefix;
		}
		for (IDataEntityProperty property : type.getProperties()) {
			if (property instanceof EntryProp) {
				String path = prefix.isEmpty() ? property.getName() : prefix + "." + property.getName();
				String found = entryOf(((EntryProp) property).getDynamicCollectionItemPropertyType(), key, path);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The rows of an entry (a sub-entry's rows under its parent's focused row). */
	public DynamicObjectCollection getEntryEntity(String entry) {
		DynamicObject owner = data;
		String[] names = entry.split("\\.");
		for (int i = 0; i < names.length - 1; i++) {
			owner = owner.getDynamicObjectCollection(names[i]).get(getFocusRow(names[i]));
		}
		return owner.getDynamicObjectCollection(names[names.length - 1]);
	}

	public int getFocusRow(String entry) {
		return focus.getOrDefault(entry, 0);
	}

	public void setFocusRow(String entry, int row) {
		focus.put(entry, row);
	}

	private DynamicObject owner(String key, int rowIndex) {
		String entry = entryOf(key);
		if (entry == null) {
			throw new IllegalArgumentException(data.getDynamicObjectType().getName() + " has no field " + key);
		}
		if (entry.isEmpty()) {
			return data;
		}
		DynamicObjectCollection rows = getEntryEntity(entry);
		int row = rowIndex < 0 ? getFocusRow(entry.substring(entry.lastIndexOf('.') + 1)) : rowIndex;
		return row < rows.size() ? rows.get(row) : null;
	}

	@Override
	public Object getValue(String key) {
		return getValue(key, -1);
	}

	@Override
	public Object getValue(String key, int rowIndex) {
		DynamicObject owner = owner(key, rowIndex);
		return owner == null ? null : owner.get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		setValue(key, value, -1);
	}

	@Override
	public void setValue(String key, Object value, int rowIndex) {
		DynamicObject owner = owner(key, rowIndex);
		if (owner == null) {
			return;
		}
		String name = key.endsWith("_id") && owner.getDynamicObjectType().getProperty(key) == null ? key.substring(0, key.length() - 3) : key;
		Object oldValue = owner.get(name);
		if (value instanceof Object[] && owner.getDynamicObjectType().getProperty(name) instanceof kd.bos.entity.property.MulBasedataProp) {
			// a multi-select base-data field takes the ids of its base data
			DynamicObjectCollection rows = new DynamicObjectCollection(((EntryProp) owner.getDynamicObjectType().getProperty(name)).getDynamicCollectionItemPropertyType(), owner);
			for (Object id : (Object[]) value) {
				rows.addNew().set("fbasedataid", id);
			}
			value = rows;
		}
		owner.set(key, value);
		dataChanged = true;
		if (initLevel == 0) {
			int row = rowIndex < 0 && !entryOf(key).isEmpty() ? getFocusRow(entryOf(key)) : rowIndex;
			PropertyChangedArgs args = new PropertyChangedArgs(owner.getDynamicObjectType().getProperty(name),
					new ChangeData[] { new ChangeData(row, oldValue, owner.get(name)) });
			for (AbstractFormPlugin plugin : view.plugins()) {
				plugin.propertyChanged(args);
			}
		}
	}

	/** Adds a row to an entry and raises afterAddRow; returns its index. */
	public int createNewEntryRow(String entry) {
		DynamicObjectCollection rows = getEntryEntity(entry);
		rows.addNew();
		int index = rows.size() - 1;
		setFocusRow(entry, index);
		// This stub raises only afterAddRow, and only after the row already exists, whereas the
		// platform's model also raises beforeAddRow to the plug-ins before it adds the row.
		AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProp(entry), new RowDataEntity[] { new RowDataEntity(index) });
		for (AbstractFormPlugin plugin : view.plugins()) {
			plugin.afterAddRow(args);
		}
		return index;
	}

	/** Raises beforeDeleteRow, then removes the row. */
	public void deleteEntryRow(String entry, int rowIndex) {
		BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(entryProp(entry), new int[] { rowIndex });
		for (AbstractFormPlugin plugin : view.plugins()) {
			plugin.beforeDeleteRow(args);
		}
		// The row is removed and nothing further is raised, whereas the platform's model follows
		// the removal with afterDeleteRow to the plug-ins.
		getEntryEntity(entry).remove(rowIndex);
	}

	private EntryProp entryProp(String entry) {
		String name = entry.substring(entry.lastIndexOf('.') + 1);
		DynamicObjectCollection rows = getEntryEntity(entry);
		Object parent = rows.getParent();
		return (EntryProp) ((DynamicObject) parent).getDynamicObjectType().getProperty(name);
	}

	@Override
	public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		int[] indexes = new int[valueSetter.getRows().size()];
		for (int i = 0; i < indexes.length; i++) {
			DynamicObject row = rows.addNew();
			for (Map.Entry<String, Object> value : valueSetter.getRows().get(i).entrySet()) {
				row.set(value.getKey(), value.getValue());
			}
			indexes[i] = rows.size() - 1;
		}
		return indexes;
	}

	@Override
	public void beginInit() {
		initLevel++;
	}

	@Override
	public void endInit() {
		initLevel--;
	}

	@Override
	public void setDataChanged(boolean changed) {
		dataChanged = changed;
	}

	public boolean isDataChanged() {
		return dataChanged;
	}

	@Override
	public void deleteEntryData(String entryKey) {
		getEntryEntity(entryKey).clear();
	}
}
