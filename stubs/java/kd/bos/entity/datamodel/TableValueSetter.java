// Stand-in for the platform's table value setter: values for new entry rows, by field and row index.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
	private final String[] fields;
	private final List<Map<String, Object>> rows = new ArrayList<>();

	public TableValueSetter(String... fields) {
		this.fields = fields;
	}

	public void set(String field, Object value, int rowIndex) {
		while (rows.size() <= rowIndex) {
			rows.add(new LinkedHashMap<>());
		}
		rows.get(rowIndex).put(field, value);
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}
}
