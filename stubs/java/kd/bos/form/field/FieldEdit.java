// Stand-in for the platform's field editor control: a control bound to a property.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	private String fieldKey;
	private IDataEntityProperty property;
	private boolean mustInput;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public void setProperty(IDataEntityProperty property) {
		this.property = property;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}
}
