// Stand-in for the platform's entity type: a named set of properties (head, entry row or query row).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

	private final String name;
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public DynamicProperty getProperty(String name) {
		IDataEntityProperty property = properties.get(name);
		return (DynamicProperty) property;
	}

	public void addProperty(DynamicProperty property) {
		properties.add(property);
	}

	@Override
	public String toString() {
		return name;
	}
}
