// Stand-in host machinery: convert (push) rules from the metadata, and the page cache of pushed bills.
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public final class Convert {

	private static final Map<String, DynamicObject> PAGES = new ConcurrentHashMap<>();

	private Convert() {
	}

	/** The bill a push left in the page cache under this page id. */
	static DynamicObject cached(String pageId) {
		return PAGES.get(pageId);
	}
}
