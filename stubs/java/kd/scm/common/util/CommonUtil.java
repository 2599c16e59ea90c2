// Stand-in for the supply-chain common module's general helper.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonUtil {
	public static List<String> str2List(String text, String separator) {
		List<String> list = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			return list;
		}
		for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
			if (!part.isEmpty()) {
				list.add(part);
			}
		}
		return list;
	}

	public static String[] str2Strings(String text, String separator) {
		return str2List(text, separator).toArray(new String[0]);
	}

	// Null and empty text count as the same value; numbers compare by value, base data by pk.
	public static boolean isRealChanged(Object oldValue, Object newValue) {
		Object a = normalize(oldValue);
		Object b = normalize(newValue);
		if (a == null || b == null) {
			return a != b;
		}
		if (a instanceof BigDecimal && b instanceof BigDecimal) {
			return ((BigDecimal) a).compareTo((BigDecimal) b) != 0;
		}
		return !a.equals(b);
	}

	private static Object normalize(Object value) {
		if (value instanceof DynamicObject) {
			return normalize(((DynamicObject) value).getPkValue());
		}
		if (value instanceof String && ((String) value).isEmpty()) {
			return null;
		}
		if (value instanceof Number && !(value instanceof BigDecimal)) {
			return new BigDecimal(value.toString());
		}
		return value;
	}
}
