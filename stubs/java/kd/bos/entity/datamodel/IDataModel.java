// Stand-in for the platform's data model API: the data behind a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
	DynamicObject getDataEntity();

	DynamicObject getDataEntity(boolean includeEntry);

	Object getValue(String key);

	Object getValue(String key, int rowIndex);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int rowIndex);

	void beginInit();

	void endInit();

	void setDataChanged(boolean changed);

	void deleteEntryData(String entryKey);
}
