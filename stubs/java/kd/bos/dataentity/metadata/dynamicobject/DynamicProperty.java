// Stand-in for the platform's field property: name, value kind and default of one field.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

	private final String name;
	/** The value kind: text, localetext, int, long, decimal, date, boolean, combo, basedata, entry, mulbasedata. */
	private final String kind;
	private final Object defaultValue;

	public DynamicProperty(String name, String kind, Object defaultValue) {
		this.name = name;
		this.kind = kind;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
