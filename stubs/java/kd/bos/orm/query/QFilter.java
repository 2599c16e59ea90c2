// Stand-in for the platform's query filter: a comparison on a field path, nested with and / or; the host's query engine runs it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.ORMHint;

public class QFilter {

	private String property;
	private final String cp;
	private final Object value;
	private final List<Object[]> nests = new ArrayList<>();

	/** A filter on another entity's field: property in (select joinField from joinEntity where filter). */
	public static class Join {

		public final String entity;
		public final String field;
		public final QFilter filter;

		Join(String entity, String field, QFilter filter) {
			this.entity = entity;
			this.field = field;
			this.filter = filter;
		}
	}

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/** An SQL condition over field paths, with ? for each value. */
	public static QFilter of(String expression, Object... values) {
		return new QFilter(expression, null, values);
	}

	public static QFilter join(String property, String joinPath, QFilter filter, ORMHint.JoinHint hint, boolean flag) {
		int dot = joinPath.indexOf('.');
		return new QFilter(property, "join", new Join(joinPath.substring(0, dot), joinPath.substring(dot + 1), filter));
	}

	public static QFilter join(String property, String joinPath, QFilter filter) {
		return join(property, joinPath, filter, ORMHint.JoinHint.INNER, true);
	}

	public QFilter and(QFilter filter) {
		if (filter != null) {
			nests.add(new Object[] { "AND", filter });
		}
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(QFilter filter) {
		if (filter != null) {
			nests.add(new Object[] { "OR", filter });
		}
		return this;
	}

	public QFilter or(String property, String cp, Object value) {
		return or(new QFilter(property, cp, value));
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	public void __setProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}

	/** The comparison; null for a filter made by of(), "join" for one made by join(). */
	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** Each nested filter as {"AND" or "OR", QFilter}, applied in order. */
	public List<Object[]> getNests() {
		return nests;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
		for (Object[] nest : nests) {
			text.insert(0, "(").append(") ").append(nest[0]).append(" (").append(nest[1]).append(')');
		}
		return text.toString();
	}
}
