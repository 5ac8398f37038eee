package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the candidate request the current thread is working on (such as the secret key
 * of a candidate's test session), dropped when the request is done.
 */
public class ThreadLocalContextHolder {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	/**
	 * @return the key the secret key of a candidate's test session is kept under
	 */
	public static String getSecretKey(String id, String regSysId) {
		return "SecretKey:" + id + ":" + regSysId;
	}

	public static Object get(String key) {
		return CONTEXT.get().get(key);
	}

	public static void put(String key, Object value) {
		CONTEXT.get().put(key, value);
	}

	/**
	 * Drops every value of the current thread.
	 */
	public static void cleanupThread() {
		CONTEXT.remove();
	}
}
