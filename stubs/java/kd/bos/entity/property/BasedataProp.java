// Stand-in for the platform's base-data reference property (also org and user fields).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

	private final String baseEntityId;

	public BasedataProp(String name, String baseEntityId) {
		super(name, "basedata", null);
		this.baseEntityId = baseEntityId;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}
}
