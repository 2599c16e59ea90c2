// Stand-in for the platform's list filter column: a field and its default value.
package kd.bos.filter;

public class FilterColumn {
	private String fieldName;
	private Object defaultValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
