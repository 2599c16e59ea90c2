// Stand-in for the platform's before-delete-entry event: the entry about to be cleared.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class BeforeDeleteEntryEventArgs {
	private final EntryProp entryProp;

	public BeforeDeleteEntryEventArgs(EntryProp entryProp) {
		this.entryProp = entryProp;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}
}
