package org.synorel.ibt.delivery.common;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Converts objects to and from JSON. Failures are thrown as {@link IllegalArgumentException}.
 */
public final class JsonifyUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JsonifyUtil() {
    }

    public static String jsonify(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert to JSON: " + e.getMessage(), e);
        }
    }

    public static Object unjsonify(String json, Class<?> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to read " + type.getName() + " from JSON: " + e.getMessage(), e);
        }
    }

    /**
     * @return the JSON object as a map of its fields
     */
    public static Map<String, Object> unjsonifyTypeReference(String json) {
        try {
            return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to read a map from JSON: " + e.getMessage(), e);
        }
    }
}
