// Stand-in host machinery: the query engine; bills become rows, the SQL parts run in an in-memory H2.
package host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Bills are flattened into one row per innermost entry row selected, and the SQL parts (select expressions, filters,
 * grouping, joins, order) run in an in-memory H2 with the values as parameters.
 */
public final class Sql {

	private static final Pattern TOKEN = Pattern.compile(
			"'(?:[^']|'')*'|[A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)*|\\d+(?:\\.\\d+)?|\\s+|.");
	private static final Set<String> KEYWORDS = new LinkedHashSet<>(Arrays.asList("case", "when", "then", "else",
			"end", "and", "or", "not", "null", "is", "in", "as", "like", "between", "true", "false", "distinct", "desc",
			"asc", "exists", "nulls", "first", "last"));
	private static Connection connection;
	private static int tableCount;

	private Sql() {
	}

	/** Rows of an entity's stored bills: select items are field paths or SQL expressions with an optional alias. */
	public static DataSet query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
		MainEntityType type = Meta.type(entity);
		if (type == null) {
			throw new IllegalArgumentException("unknown entity " + entity);
		}
		List<String[]> items = items(selectFields);
		Set<String> paths = new LinkedHashSet<>();
		for (String[] item : items) {
			paths.addAll(identifiers(item[0]));
		}
		if (orderBy != null) {
			paths.addAll(identifiers(orderBy));
		}
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			filterPaths(filter, paths);
		}
		// The platform's query engine runs the query against the business database, but here every
		// stored bill of the entity is expanded in memory into one row per combination of the
		// entry rows the paths touch, and the select, filter, order and limit run in an in-memory
		// H2 over those rows.
		DataSet flat = flatten(type, paths);
		List<Object> params = new ArrayList<>();
		Map<String, DataType> types = types(flat.getRowMeta());
		StringBuilder where = new StringBuilder("1=1");
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			if (filter != null) {
				where.append(" AND (").append(where(filter, types, params)).append(')');
			}
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < items.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(rewrite(items.get(i)[0], types)).append(" AS ").append(quote(items.get(i)[1]));
		}
		sql.append(" FROM {0} WHERE ").append(where);
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			sql.append(" ORDER BY ").append(rewrite(orderBy, types));
		}
		if (top >= 0) {
			sql.append(" LIMIT ").append(top);
		}
		return run(sql.toString(), params, flat);
	}

	/** The distinct ids of the bills that the filters pick. */
	public static List<Object> ids(String entity, QFilter[] filters) {
		Set<Object> ids = new LinkedHashSet<>();
		for (Row row : query(entity, "id", filters, null, -1)) {
			ids.add(row.get("id"));
		}
		return new ArrayList<>(ids);
	}

	public static DataSet select(DataSet source, String selectFields, String orderBy) {
		Map<String, DataType> types = types(source.getRowMeta());
		StringBuilder sql = new StringBuilder("SELECT ");
		if ("*".equals(selectFields)) {
			sql.append('*');
		} else {
			List<String[]> items = items(selectFields);
			for (int i = 0; i < items.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(rewrite(items.get(i)[0], types)).append(" AS ").append(quote(items.get(i)[1]));
			}
		}
		sql.append(" FROM {0}");
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(rewrite(orderBy, types));
		}
		return run(sql.toString(), new ArrayList<>(), source);
	}

	public static DataSet group(DataSet source, String selectFields, String groupBy) {
		Map<String, DataType> types = types(source.getRowMeta());
		StringBuilder sql = new StringBuilder("SELECT ");
		List<String[]> items = items(selectFields);
		for (int i = 0; i < items.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(rewrite(items.get(i)[0], types)).append(" AS ").append(quote(items.get(i)[1]));
		}
		sql.append(" FROM {0} GROUP BY ").append(rewrite(groupBy, types));
		return run(sql.toString(), new ArrayList<>(), source);
	}

	public static DataSet leftJoin(DataSet left, DataSet right, List<String[]> on, String[] leftFields, String[] rightFields) {
		Map<String, DataType> leftTypes = types(left.getRowMeta());
		Map<String, DataType> rightTypes = types(right.getRowMeta());
		List<String> select = new ArrayList<>();
		for (String field : leftFields) {
			select.add("L." + rewrite(field, leftTypes) + " AS " + quote(field));
		}
		for (String field : rightFields) {
			select.add("R." + rewrite(field, rightTypes) + " AS " + quote(field));
		}
		List<String> conditions = new ArrayList<>();
		for (String[] pair : on) {
			conditions.add("L." + rewrite(pair[0], leftTypes) + " = R." + rewrite(pair[1], rightTypes));
		}
		String sql = "SELECT " + String.join(", ", select) + " FROM {0} L LEFT JOIN {1} R ON " + String.join(" AND ", conditions);
		return run(sql, new ArrayList<>(), left, right);
	}

	// ---- select lists and expressions

	/** Each select item as {expression, alias}. */
	static List<String[]> items(String selectFields) {
		List<String[]> items = new ArrayList<>();
		int depth = 0;
		int start = 0;
		List<String> tokens = tokens(selectFields);
		StringBuilder current = new StringBuilder();
		for (String token : tokens) {
			if (token.equals("(")) {
				depth++;
			} else if (token.equals(")")) {
				depth--;
			}
			if (token.equals(",") && depth == 0) {
				items.add(item(current.toString()));
				current.setLength(0);
			} else {
				current.append(token);
			}
		}
		if (current.toString().trim().length() > 0 || start > 0) {
			items.add(item(current.toString()));
		}
		return items;
	}

	private static String[] item(String text) {
		List<String> tokens = new ArrayList<>();
		for (String token : tokens(text)) {
			if (!token.trim().isEmpty()) {
				tokens.add(token);
			}
		}
		int n = tokens.size();
		if (n >= 2 && isIdentifier(tokens.get(n - 1)) && !KEYWORDS.contains(tokens.get(n - 1).toLowerCase())) {
			String prev = tokens.get(n - 2);
			String alias = tokens.get(n - 1);
			int cut = text.lastIndexOf(alias);
			if (prev.equalsIgnoreCase("as")) {
				cut = text.substring(0, cut).toLowerCase().lastIndexOf("as");
				return new String[] { text.substring(0, cut).trim(), alias };
			}
			if (isIdentifier(prev) || prev.equals(")") || prev.startsWith("'") || Character.isDigit(prev.charAt(0))) {
				return new String[] { text.substring(0, cut).trim(), alias };
			}
		}
		return new String[] { text.trim(), text.trim() };
	}

	private static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		return tokens;
	}

	private static boolean isIdentifier(String token) {
		return Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
	}

	/** The field paths an expression names: identifiers that are neither keywords nor functions. */
	static List<String> identifiers(String expression) {
		List<String> result = new ArrayList<>();
		List<String> tokens = tokens(expression);
		for (int i = 0; i < tokens.size(); i++) {
			if (isPath(tokens, i)) {
				result.add(tokens.get(i));
			}
		}
		return result;
	}

	private static boolean isPath(List<String> tokens, int i) {
		String token = tokens.get(i);
		if (!isIdentifier(token) || KEYWORDS.contains(token.toLowerCase())) {
			return false;
		}
		int next = i + 1;
		while (next < tokens.size() && tokens.get(next).trim().isEmpty()) {
			next++;
		}
		return next >= tokens.size() || !tokens.get(next).equals("(");
	}

	/** The expression with each field path replaced by its quoted column. */
	static String rewrite(String expression, Map<String, DataType> columns) {
		StringBuilder result = new StringBuilder();
		List<String> tokens = tokens(expression);
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			result.append(isPath(tokens, i) ? quote(column(token, columns)) : token);
		}
		return result.toString();
	}

	private static String column(String name, Map<String, DataType> columns) {
		if (columns.containsKey(name)) {
			return name;
		}
		for (String column : columns.keySet()) {
			if (column.equalsIgnoreCase(name)) {
				return column;
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + columns.keySet());
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "") + '"';
	}

	private static Map<String, DataType> types(RowMeta meta) {
		Map<String, DataType> types = new LinkedHashMap<>();
		for (int i = 0; i < meta.getFieldNames().length; i++) {
			types.put(meta.getFieldNames()[i], meta.getDataTypes()[i]);
		}
		return types;
	}

	// ---- filters

	private static void filterPaths(QFilter filter, Set<String> paths) {
		if (filter == null) {
			return;
		}
		if (filter.getCP() == null) {
			paths.addAll(identifiers(filter.getProperty()));
		} else if (isIdentifier(filter.getProperty())) {
			paths.add(filter.getProperty());
		}
		for (Object[] nest : filter.getNests()) {
			filterPaths((QFilter) nest[1], paths);
		}
	}

	private static String where(QFilter filter, Map<String, DataType> types, List<Object> params) {
		String sql = condition(filter, types, params);
		for (Object[] nest : filter.getNests()) {
			sql = "(" + sql + ") " + nest[0] + " (" + where((QFilter) nest[1], types, params) + ")";
		}
		return sql;
	}

	private static String condition(QFilter filter, Map<String, DataType> types, List<Object> params) {
		String property = filter.getProperty();
		String cp = filter.getCP();
		Object value = filter.getValue();
		if (cp == null) {
			params.addAll(Arrays.asList((Object[]) value));
			return rewrite(property, types);
		}
		DataType type = isIdentifier(property) ? types.get(column(property, types)) : null;
		String left = type == null ? property : quote(column(property, types));
		cp = cp.trim().toLowerCase();
		if (cp.equals("join")) {
			QFilter.Join join = (QFilter.Join) value;
			List<Object> values = new ArrayList<>();
			for (Row row : query(join.entity, join.field, join.filter.toArray(), null, -1)) {
				values.add(row.get(join.field));
			}
			value = values;
			cp = "in";
		}
		if (cp.equals("in") || cp.equals("not in")) {
			Collection<?> values = values(value);
			if (values.isEmpty()) {
				return cp.equals("in") ? "1=0" : "1=1";
			}
			StringBuilder sql = new StringBuilder(left).append(' ').append(cp).append(" (");
			int i = 0;
			for (Object item : values) {
				sql.append(i++ == 0 ? "?" : ", ?");
				params.add(convert(item, type));
			}
			return sql.append(')').toString();
		}
		if (value == null && (cp.equals("=") || cp.equals("!=") || cp.equals("<>"))) {
			return left + (cp.equals("=") ? " IS NULL" : " IS NOT NULL");
		}
		params.add(convert(value, type));
		return left + " " + cp + " ?";
	}

	private static Collection<?> values(Object value) {
		if (value instanceof Collection) {
			return (Collection<?>) value;
		}
		List<Object> values = new ArrayList<>();
		if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				values.add(java.lang.reflect.Array.get(value, i));
			}
		} else if (value != null) {
			values.add(value);
		}
		return values;
	}

	/** A value as the column's type wants it. */
	private static Object convert(Object value, DataType type) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		} else if (value instanceof ILocaleString) {
			value = ((ILocaleString) value).getLocaleValue();
		} else if (value instanceof Enum) {
			value = ((Enum<?>) value).name();
		}
		if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
			value = new Timestamp(((java.util.Date) value).getTime());
		}
		if (value == null || type == null) {
			return value;
		}
		if (type == DataType.StringType && !(value instanceof String)) {
			return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
		}
		if (type == DataType.BooleanType && value instanceof String) {
			return "1".equals(value) || "true".equalsIgnoreCase((String) value);
		}
		if ((type == DataType.LongType || type == DataType.IntegerType) && value instanceof String) {
			String text = ((String) value).trim();
			return text.matches("-?\\d+") ? Long.valueOf(text) : value;
		}
		return value;
	}

	// ---- flattening bills into rows

	private static DataSet flatten(MainEntityType type, Set<String> paths) {
		List<String> names = new ArrayList<>(paths);
		List<Object[]> resolved = new ArrayList<>();
		Set<String> entries = new LinkedHashSet<>();
		DataType[] types = new DataType[names.size()];
		for (int i = 0; i < names.size(); i++) {
			Object[] path = resolve(type, names.get(i));
			resolved.add(path);
			types[i] = (DataType) path[2];
			String key = (String) path[0];
			while (!key.isEmpty()) {
				entries.add(key);
				key = key.contains(".") ? key.substring(0, key.lastIndexOf('.')) : "";
			}
		}
		List<Object[]> rows = new ArrayList<>();
		for (DynamicObject bill : Store.rows(type.getName())) {
			for (Map<String, DynamicObject> context : expand(bill, "", entries)) {
				context.put("", bill);
				Object[] row = new Object[names.size()];
				for (int i = 0; i < row.length; i++) {
					Object[] path = resolved.get(i);
					row[i] = convert(value(context.get((String) path[0]), (String[]) path[1]), null);
				}
				rows.add(row);
			}
		}
		return new DataSet(new RowMeta(names.toArray(new String[0]), types), rows);
	}

	/** A path as {entry key, the segments read from that entry's row (or the bill), its data type}. */
	private static Object[] resolve(MainEntityType main, String path) {
		String[] segments = path.split("\\.");
		int i = segments.length > 1 && segments[0].equals(main.getName()) ? 1 : 0;
		DynamicObjectType current = main;
		List<String> entries = new ArrayList<>();
		List<String> rest = new ArrayList<>();
		DataType type = DataType.LongType;
		for (; i < segments.length; i++) {
			String segment = segments[i];
			DynamicProperty property = current.getProperty(segment);
			if (property == null && segment.endsWith("_id") && current.getProperty(segment.substring(0, segment.length() - 3)) instanceof BasedataProp) {
				rest.add(segment);
				type = DataType.LongType;
				break;
			}
			if (property == null || current == null) {
				throw new IllegalArgumentException("no field " + path + " in " + main.getName());
			}
			if (property instanceof EntryProp && rest.isEmpty()) {
				entries.add(segment);
				current = ((EntryProp) property).getDynamicCollectionItemPropertyType();
				type = DataType.LongType;
				continue;
			}
			rest.add(segment);
			if (property instanceof BasedataProp) {
				type = DataType.LongType;
				current = Meta.type(((BasedataProp) property).getBaseEntityId());
			} else {
				type = dataType(property.getKind());
				break;
			}
		}
		if (rest.isEmpty()) {
			rest.add("id");
		}
		return new Object[] { String.join(".", entries), rest.toArray(new String[0]), type };
	}

	private static DataType dataType(String kind) {
		switch (kind) {
		case "long":
			return DataType.LongType;
		case "int":
			return DataType.IntegerType;
		case "decimal":
			return DataType.BigDecimalType;
		case "date":
			return DataType.DateType;
		case "boolean":
			return DataType.BooleanType;
		default:
			return DataType.StringType;
		}
	}

	private static Object value(DynamicObject object, String[] segments) {
		for (int i = 0; object != null && i < segments.length; i++) {
			String segment = segments[i];
			DynamicProperty property = object.getDynamicObjectType().getProperty(segment);
			if (property instanceof BasedataProp) {
				if (i == segments.length - 1 || segments[i + 1].equals("id")) {
					Object id = object.get(segment + "_id");
					return id == null || Long.valueOf(0L).equals(id) ? null : id;
				}
				object = object.getDynamicObject(segment);
			} else {
				return object.get(segment);
			}
		}
		return null;
	}

	/** Every combination of the rows of the entries under the prefix; an empty entry gives one row of nulls. */
	private static List<Map<String, DynamicObject>> expand(DynamicObject object, String prefix, Set<String> entries) {
		List<Map<String, DynamicObject>> result = new ArrayList<>();
		result.add(new HashMap<>());
		for (String key : entries) {
			String parent = key.contains(".") ? key.substring(0, key.lastIndexOf('.')) : "";
			if (!parent.equals(prefix)) {
				continue;
			}
			String name = key.substring(key.lastIndexOf('.') + 1);
			List<Map<String, DynamicObject>> rows = new ArrayList<>();
			for (DynamicObject row : object.getDynamicObjectCollection(name)) {
				for (Map<String, DynamicObject> context : expand(row, key, entries)) {
					context.put(key, row);
					rows.add(context);
				}
			}
			if (rows.isEmpty()) {
				rows.add(new HashMap<>());
			}
			List<Map<String, DynamicObject>> product = new ArrayList<>();
			for (Map<String, DynamicObject> left : result) {
				for (Map<String, DynamicObject> right : rows) {
					Map<String, DynamicObject> both = new HashMap<>(left);
					both.putAll(right);
					product.add(both);
				}
			}
			result = product;
		}
		return result;
	}

	// ---- H2

	private static synchronized DataSet run(String sql, List<Object> params, DataSet... tables) {
		List<String> names = new ArrayList<>();
		try {
			if (connection == null) {
				connection = DriverManager.getConnection("jdbc:h2:mem:host;DB_CLOSE_DELAY=-1");
			}
			for (DataSet table : tables) {
				String name = "T" + (++tableCount);
				names.add(name);
				load(name, table.copy());
				sql = sql.replace("{" + (names.size() - 1) + "}", name);
			}
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (int i = 0; i < params.size(); i++) {
					statement.setObject(i + 1, params.get(i));
				}
				try (ResultSet resultSet = statement.executeQuery()) {
					return read(resultSet);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " in " + sql, e);
		} finally {
			for (String name : names) {
				try (Statement statement = connection.createStatement()) {
					statement.execute("DROP TABLE IF EXISTS " + name);
				} catch (SQLException e) {
					// the table goes with the session anyway
				}
			}
		}
	}

	private static void load(String name, DataSet table) throws SQLException {
		RowMeta meta = table.getRowMeta();
		StringBuilder create = new StringBuilder("CREATE LOCAL TEMPORARY TABLE " + name + " (");
		StringBuilder insert = new StringBuilder("INSERT INTO " + name + " VALUES (");
		for (int i = 0; i < meta.getFieldNames().length; i++) {
			create.append(i == 0 ? "" : ", ").append(quote(meta.getFieldNames()[i])).append(' ').append(meta.getDataTypes()[i].getSqlType());
			insert.append(i == 0 ? "?" : ", ?");
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute(create.append(')').toString());
		}
		try (PreparedStatement statement = connection.prepareStatement(insert.append(')').toString())) {
			for (Row row : table) {
				for (int i = 0; i < meta.getFieldNames().length; i++) {
					statement.setObject(i + 1, convert(row.get(i), meta.getDataTypes()[i]));
				}
				statement.addBatch();
			}
			statement.executeBatch();
		}
	}

	private static DataSet read(ResultSet resultSet) throws SQLException {
		ResultSetMetaData meta = resultSet.getMetaData();
		String[] names = new String[meta.getColumnCount()];
		DataType[] types = new DataType[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = meta.getColumnLabel(i + 1);
			switch (meta.getColumnType(i + 1)) {
			case Types.BIGINT:
				types[i] = DataType.LongType;
				break;
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				types[i] = DataType.IntegerType;
				break;
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				types[i] = DataType.DoubleType;
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				types[i] = DataType.BigDecimalType;
				break;
			case Types.BOOLEAN:
				types[i] = DataType.BooleanType;
				break;
			case Types.TIMESTAMP:
			case Types.DATE:
				types[i] = DataType.DateType;
				break;
			default:
				types[i] = meta.getColumnTypeName(i + 1).startsWith("DECFLOAT") ? DataType.BigDecimalType : DataType.StringType;
			}
		}
		List<Object[]> rows = new ArrayList<>();
		while (resultSet.next()) {
			Object[] row = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				row[i] = resultSet.getObject(i + 1);
			}
			rows.add(row);
		}
		return new DataSet(new RowMeta(names, types), rows);
	}
}
