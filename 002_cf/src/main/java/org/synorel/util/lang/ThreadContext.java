package org.synorel.util.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values attached to the current thread, e.g. "CFReqRemoteAddr" or "log.label", so code
 * deep in a request can read what the request's entry point stored.
 */
public final class ThreadContext {

    private static final ThreadLocal<Map<String, Object>> CONTEXT =
        new ThreadLocal<Map<String, Object>>() {
            @Override
            protected Map<String, Object> initialValue() {
                return new HashMap<String, Object>();
            }
        };

    private ThreadContext() {
    }

    public static Object get(String key) {
        return CONTEXT.get().get(key);
    }

    public static void set(String key, Object value) {
        CONTEXT.get().put(key, value);
    }

    public static Object remove(String key) {
        return CONTEXT.get().remove(key);
    }
}
