// Stand-in for the platform's row collection: entry rows, or the rows of a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;
	private transient DynamicObjectType itemType;
	private transient Object parent;

	public DynamicObjectCollection() {
	}

	public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
		this.itemType = itemType;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return itemType;
	}

	public Object getParent() {
		return parent;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(itemType);
		add(row);
		return row;
	}

	@Override
	public boolean add(DynamicObject row) {
		row.setParent(parent);
		if (row.containsProperty("seq")) {
			row.set("seq", size() + 1);
		}
		return super.add(row);
	}
}
