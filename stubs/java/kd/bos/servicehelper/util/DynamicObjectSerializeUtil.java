// Stand-in for the platform's data-entity serializer: rows of a type to a JSON string and back.
package kd.bos.servicehelper.util;

import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectSerializeUtil {

	public static String serialize(Object[] dataEntities, DynamicObjectType type) {
		JSONArray rows = new JSONArray();
		for (Object dataEntity : dataEntities) {
			DynamicObject row = (DynamicObject) dataEntity;
			JSONObject values = new JSONObject();
			for (IDataEntityProperty property : type.getProperties()) {
				String name = property.getName();
				// Entries are written as null and base data only as its id, so neither comes back
				// whole from deserialize, unlike the platform serializer, which keeps the full
				// object.
				Object value = property instanceof BasedataProp ? row.get(name + "_id") : property instanceof EntryProp ? null : row.get(name);
				values.put(name, value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue()
						: value instanceof Date ? ((Date) value).getTime() : value);
			}
			rows.add(values);
		}
		return rows.toJSONString();
	}

	public static Object[] deserialize(String text, DynamicObjectType type) {
		JSONArray rows = JSONArray.parseArray(text);
		Object[] result = new Object[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = new DynamicObject(type);
			JSONObject values = rows.getJSONObject(i);
			for (String name : values.keySet()) {
				Object value = values.get(name);
				row.set(name, value != null && type.getProperty(name) instanceof DateProp ? new Date(values.getLongValue(name)) : value);
			}
			result[i] = row;
		}
		return result;
	}
}
