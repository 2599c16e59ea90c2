// Stand-in for the platform's data set: rows read once, with the operations the plug-ins call (SQL parts run in H2).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import host.Sql;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

	private final RowMeta meta;
	private final List<Object[]> rows;
	private int position;

	public DataSet(RowMeta meta, List<Object[]> rows) {
		this.meta = meta;
		this.rows = rows;
	}

	public RowMeta getRowMeta() {
		return meta;
	}

	@Override
	public Iterator<Row> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return position < rows.size();
	}

	@Override
	public Row next() {
		return new Row(meta, rows.get(position++));
	}

	@Override
	public void close() {
		position = rows.size();
	}

	/** The rows not yet read, as a data set of their own; this one is left as it is. */
	public DataSet copy() {
		return new DataSet(meta, new ArrayList<>(rows.subList(position, rows.size())));
	}

	public int count(String field, boolean distinct) {
		int index = meta.getFieldIndex(field);
		Set<Object> seen = new HashSet<>();
		int count = 0;
		while (hasNext()) {
			Object value = rows.get(position++)[index];
			if (value != null && (!distinct || seen.add(value))) {
				count++;
			}
		}
		return count;
	}

	public GroupbyDataSet groupBy(String[] fields) {
		return new GroupbyDataSet(this, fields);
	}

	public DataSet select(String... fields) {
		return Sql.select(this, String.join(",", fields), null);
	}

	public DataSet orderBy(String[] fields) {
		return Sql.select(this, "*", String.join(",", fields));
	}

	public DataSet top(int n) {
		List<Object[]> top = new ArrayList<>();
		while (hasNext() && top.size() < n) {
			top.add(rows.get(position++));
		}
		return new DataSet(meta, top);
	}

	public JoinDataSet leftJoin(DataSet right) {
		return new JoinDataSet(this, right);
	}
}
