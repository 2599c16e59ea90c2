// Stand-in for the platform's ORM string helpers.
package kd.bos.orm.util;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
