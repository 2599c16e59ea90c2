// Stand-in for the platform's query service: rows of field paths and expressions over the host's store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import host.Sql;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
		return Sql.query(entityName, selectFields, filters, orderBys, -1);
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null);
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
		DataSet dataSet = Sql.query(entityName, selectFields, filters, orderBys, -1);
		RowMeta meta = dataSet.getRowMeta();
		DynamicObjectType type = new DynamicObjectType(entityName);
		for (int i = 0; i < meta.getFieldNames().length; i++) {
			type.addProperty(new DynamicProperty(meta.getFieldNames()[i], "query", null));
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		for (Row row : dataSet) {
			DynamicObject object = new DynamicObject(type);
			for (int i = 0; i < meta.getFieldNames().length; i++) {
				object.set(meta.getFieldNames()[i], row.get(i));
			}
			rows.add(object);
		}
		return rows;
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return !Sql.ids(entityName, filters).isEmpty();
	}
}
