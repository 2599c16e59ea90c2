// Stand-in host machinery: the in-memory data store of one JVM (saved bills and base data, by entity and id).
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public final class Store {

	private static final Map<String, Map<Long, DynamicObject>> DATA = new ConcurrentHashMap<>();
	private static final AtomicLong IDS = new AtomicLong(100000L);
	/** Entity -> the last bill number given; a delete does not lower it. */
	private static final Map<String, AtomicLong> NUMBERS = new ConcurrentHashMap<>();

	private Store() {
	}

	public static long genId() {
		return IDS.incrementAndGet();
	}

	/** Empties the store and starts the bill numbers again. */
	public static void clear() {
		DATA.clear();
		NUMBERS.clear();
	}

	private static Map<Long, DynamicObject> table(String entity) {
		return DATA.computeIfAbsent(Meta.storage(entity), key -> new LinkedHashMap<>());
	}

	/** A copy of the stored object, or null. */
	public static synchronized DynamicObject find(String entity, Object id) {
		DynamicObject stored = id == null ? null : table(entity).get(toLong(id));
		if (stored == null) {
			return null;
		}
		DynamicObject copy = new DynamicObject(Meta.type(entity));
		copyInto(stored, copy);
		return copy;
	}

	/** The stored objects themselves, for reading only. */
	public static synchronized List<DynamicObject> rows(String entity) {
		return new ArrayList<>(table(entity).values());
	}

	/** Gives the object, its rows and a blank bill number their values, then stores a copy. */
	public static synchronized DynamicObject save(DynamicObject object) {
		DynamicObjectType type = object.getDynamicObjectType();
		assignIds(object);
		if (type.getProperty("billno") != null && (object.getString("billno") == null || object.getString("billno").trim().isEmpty())) {
			object.set("billno", type.getName().toUpperCase() + "-" + String.format("%06d", NUMBERS.computeIfAbsent(type.getName(), key -> new AtomicLong()).incrementAndGet()));
		}
		DynamicObjectType storedType = Meta.type(Meta.storage(type.getName()));
		DynamicObject stored = new DynamicObject(storedType == null ? type : storedType);
		copyInto(object, stored);
		table(type.getName()).put(toLong(object.getPkValue()), stored);
		return object;
	}

	public static synchronized void delete(String entity, Object id) {
		table(entity).remove(toLong(id));
	}

	/** Gives the object and its rows ids, as the platform does before a save is validated. */
	public static void prepare(DynamicObject object) {
		assignIds(object);
	}

	private static void assignIds(DynamicObject object) {
		if (object.containsProperty("id") && toLong(object.getPkValue()) == 0L) {
			object.set("id", genId());
		}
		for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
			if (property instanceof EntryProp) {
				int seq = 1;
				for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
					if (row.containsProperty("seq")) {
						row.set("seq", seq++);
					}
					assignIds(row);
				}
			}
		}
	}

	/** A deep copy; base-data references are kept by id and read again when used. */
	public static DynamicObject copy(DynamicObject source) {
		DynamicObject target = new DynamicObject(source.getDynamicObjectType());
		copyInto(source, target);
		return target;
	}

	/** Copies the values of the fields both types have. */
	private static void copyInto(DynamicObject source, DynamicObject target) {
		for (IDataEntityProperty property : target.getDynamicObjectType().getProperties()) {
			String name = property.getName();
			if (!source.containsProperty(name)) {
				continue;
			}
			if (property instanceof BasedataProp) {
				target.set(name, source.get(name + "_id"));
			} else if (property instanceof EntryProp) {
				DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
				for (DynamicObject row : source.getDynamicObjectCollection(name)) {
					copyInto(row, rows.addNew());
				}
			} else {
				target.set(name, source.get(name));
			}
		}
	}

	static long toLong(Object id) {
		if (id instanceof DynamicObject) {
			return toLong(((DynamicObject) id).getPkValue());
		}
		if (id instanceof Number) {
			return ((Number) id).longValue();
		}
		return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
	}

	/** The entity names that have stored objects. */
	static Collection<String> entities() {
		return DATA.keySet();
	}
}
