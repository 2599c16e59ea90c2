// Stand-in for the platform's resource manager: returns the given text, filling {0}.. when args are passed.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
	public static String loadKDString(String text, String key, String module, Object... args) {
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		String result = text;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	public static LocaleString getLocaleString(String text, String key, String module) {
		return new LocaleString(text);
	}
}
