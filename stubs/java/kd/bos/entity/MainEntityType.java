// Stand-in for the platform's bill/form entity type, built from the form's metadata.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

	private final LocaleString displayName;

	public MainEntityType(String name, String caption) {
		super(name);
		this.displayName = new LocaleString(caption);
	}

	public LocaleString getDisplayName() {
		return displayName;
	}
}
