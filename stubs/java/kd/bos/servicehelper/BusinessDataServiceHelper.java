// Stand-in for the platform's bill loading service: whole bills from the host's store, whatever the selector names.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Meta;
import host.Sql;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(Meta.type(entityName));
	}

	public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
		List<DynamicObject> result = new ArrayList<>();
		for (Object pk : pkArray) {
			DynamicObject object = Store.find(type.getName(), pk);
			if (object != null) {
				result.add(object);
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return load(Sql.ids(entityName, filters).toArray(), Meta.type(entityName));
	}

	public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
		DynamicObject[] objects = load(entityName, selectProperties, filters);
		return objects.length == 0 ? null : objects[0];
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return Store.find(entityName, pk);
	}

	/**
	 * Each call reads the host's store afresh and keeps nothing between calls, unlike the
	 * platform, which serves these objects from its cache.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject object : load(entityName, selectProperties, filters)) {
			result.put(object.getPkValue(), object);
		}
		return result;
	}
}
