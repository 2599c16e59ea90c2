// Stand-in for the platform's grouped data set: aggregates run in H2, reduce functions in Java.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Sql;

public class GroupbyDataSet {

	private final DataSet source;
	private final String[] keys;
	private final List<String> aggregates = new ArrayList<>();

	GroupbyDataSet(DataSet source, String[] keys) {
		this.source = source;
		this.keys = keys;
	}

	public GroupbyDataSet sum(String field) {
		return sum(field, field);
	}

	public GroupbyDataSet sum(String field, String alias) {
		aggregates.add("sum(" + field + ") " + alias);
		return this;
	}

	public GroupbyDataSet countDistinct(String[] fields, String alias) {
		aggregates.add("count(distinct " + String.join(",", fields) + ") " + alias);
		return this;
	}

	public DataSet finish() {
		String groupBy = String.join(",", keys);
		List<String> select = new ArrayList<>(Arrays.asList(keys));
		select.addAll(aggregates);
		return Sql.group(source, String.join(",", select), groupBy);
	}

	public DataSet reduceGroup(ReduceGroupFunctionWithCollector function) {
		RowMeta meta = source.getRowMeta();
		Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
		for (Row row : source) {
			List<Object> key = new ArrayList<>();
			for (String field : keys) {
				key.add(row.get(field));
			}
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
		}
		List<Object[]> result = new ArrayList<>();
		for (List<Row> group : groups.values()) {
			Iterator<Row> iterator = group.iterator();
			function.reduce(iterator, values -> result.add(values.clone()));
		}
		return new DataSet(meta == null ? null : function.getResultRowMeta(), result);
	}
}
