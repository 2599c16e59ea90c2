// Stand-in for the platform's data-entity serializer: rows to a string and back for a given type.
package kd.bos.servicehelper.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializeUtil {
	// later: engine
	public static String serialize(Object[] dataEntities, DynamicObjectType type) {
		return null;
	}

	// later: engine
	public static Object[] deserialize(String text, DynamicObjectType type) {
		return new Object[0];
	}
}
