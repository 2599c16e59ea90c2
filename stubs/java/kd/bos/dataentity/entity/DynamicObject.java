// Stand-in for the platform's data object: field values by name over its entity type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObject {

	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();
	/** Ids of base-data references, resolved to objects when read. */
	private final Map<String, Object> refIds = new HashMap<>();
	private Object parent;

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
		for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
			DynamicProperty property = (DynamicProperty) p;
			if (property.getDefaultValue() != null) {
				values.put(property.getName(), property.getDefaultValue());
			}
		}
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public Object getParent() {
		return parent;
	}

	void setParent(Object parent) {
		this.parent = parent;
	}

	public Object getPkValue() {
		return containsProperty("id") ? get("id") : null;
	}

	public boolean containsProperty(String name) {
		return type.getProperty(name) != null;
	}

	private DynamicProperty property(String name) {
		DynamicProperty property = type.getProperty(name);
		if (property == null) {
			throw new IllegalArgumentException(type.getName() + " has no property " + name);
		}
		return property;
	}

	public Object get(String name) {
		DynamicProperty property = type.getProperty(name);
		if (property == null && name.contains(".")) {
			Object owner = get(name.substring(0, name.indexOf('.')));
			return owner instanceof DynamicObject ? ((DynamicObject) owner).get(name.substring(name.indexOf('.') + 1)) : null;
		}
		if (property == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
			Object ref = values.get(name.substring(0, name.length() - 3));
			Object id = refIds.get(name.substring(0, name.length() - 3));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : (id == null ? 0L : id);
		}
		property = property(name);
		if (property instanceof EntryProp && !values.containsKey(name)) {
			DynamicObjectType itemType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
			DynamicObjectCollection rows = property instanceof MulBasedataProp
					? new MulBasedataDynamicObjectCollection(itemType, this) : new DynamicObjectCollection(itemType, this);
			values.put(name, rows);
		}
		if (property instanceof BasedataProp && values.get(name) == null && refIds.get(name) != null) {
			values.put(name, Store.find(((BasedataProp) property).getBaseEntityId(), refIds.get(name)));
		}
		return values.get(name);
	}

	public void set(String name, Object value) {
		DynamicProperty property = type.getProperty(name);
		if (property == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
			set(name.substring(0, name.length() - 3), value);
			return;
		}
		property = property(name);
		if (property instanceof BasedataProp) {
			values.remove(name);
			refIds.remove(name);
			if (value instanceof DynamicObject) {
				values.put(name, value);
			} else if (value != null && !"".equals(value) && !"0".equals(value.toString())) {
				refIds.put(name, value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(value.toString()));
			}
			return;
		}
		if (property instanceof EntryProp && value instanceof DynamicObjectCollection) {
			DynamicObjectCollection rows = (DynamicObjectCollection) get(name);
			if (rows != value) {
				rows.clear();
				rows.addAll((DynamicObjectCollection) value);
			}
			return;
		}
		if ("localetext".equals(property.getKind()) && value instanceof String) {
			value = new LocaleString((String) value);
		}
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		}
		return value == null ? null : value.toString();
	}

	public ILocaleString getLocaleString(String name) {
		Object value = get(name);
		return value == null || value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value.toString());
	}

	public long getLong(String name) {
		return toNumber(get(name)).longValue();
	}

	public int getInt(String name) {
		return toNumber(get(name)).intValue();
	}

	public Integer getInteger(String name) {
		return toNumber(get(name)).intValue();
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof DynamicObject) {
			return toNumber(((DynamicObject) value).getPkValue());
		}
		if (value == null || value.toString().trim().isEmpty()) {
			return 0L;
		}
		return new BigDecimal(value.toString().trim());
	}

	@Override
	public String toString() {
		return type.getName() + values;
	}
}
