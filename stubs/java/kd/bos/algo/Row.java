// Stand-in for the platform's data-set row: values by column name or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {

	private final RowMeta meta;
	private final Object[] values;

	public Row(RowMeta meta, Object[] values) {
		this.meta = meta;
		this.values = values;
	}

	public Object get(int index) {
		return values[index];
	}

	public Object get(String name) {
		return values[meta.getFieldIndex(name)];
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Long getLong(String name) {
		Object value = get(name);
		return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
	}

	public Integer getInteger(String name) {
		Object value = get(name);
		return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
	}

	public Double getDouble(String name) {
		Object value = get(name);
		return value == null ? null : value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? null : new BigDecimal(value.toString());
	}

	public Boolean getBoolean(String name) {
		Object value = get(name);
		return value == null ? null : value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equals(value.toString());
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}
}
