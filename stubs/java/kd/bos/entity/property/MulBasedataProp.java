// Stand-in for the platform's multi-base-data property: rows holding fbasedataid references.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends EntryProp {

	private final String baseEntityId;

	public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
		super(name, itemType);
		this.baseEntityId = baseEntityId;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}
}
