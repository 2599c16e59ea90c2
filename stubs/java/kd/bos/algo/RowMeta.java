// Stand-in for the platform's data-set header: column names and types.
package kd.bos.algo;

public class RowMeta {

	private final String[] fieldNames;
	private final DataType[] dataTypes;

	public RowMeta(String[] fieldNames, DataType[] dataTypes) {
		this.fieldNames = fieldNames;
		this.dataTypes = dataTypes;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public DataType[] getDataTypes() {
		return dataTypes;
	}

	public int getFieldIndex(String name) {
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(name)) {
				return i;
			}
		}
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase(name.trim())) {
				return i;
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}
}
