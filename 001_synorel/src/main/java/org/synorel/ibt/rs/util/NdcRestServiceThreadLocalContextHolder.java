package org.synorel.ibt.rs.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of the REST request the current thread serves (e.g. region_key, the region of the
 * request), for the code that handles it further down.
 */
public class NdcRestServiceThreadLocalContextHolder {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(LinkedHashMap::new);

	public static void put(String key, Object value) {
		CONTEXT.get().put(key, value);
	}

	/** The value put last on this thread, or null. */
	public static Object get() {
		Object value = null;
		for (Object v : CONTEXT.get().values()) {
			value = v;
		}
		return value;
	}

	public static void threadCleanupKey(String key) {
		CONTEXT.get().remove(key);
	}
}
