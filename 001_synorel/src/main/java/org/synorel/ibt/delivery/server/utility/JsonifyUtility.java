package org.synorel.ibt.delivery.server.utility;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses jackson library to serialize and deserialize POJOs into JSON using
 * private field introspection rather than expecting getters/setters. This class
 * is thread safe.
 */
public class JsonifyUtility {


    private static final Logger logger = LoggerFactory
            .getLogger(JsonifyUtility.class);

    /**
     * Package-private and shared by all callers; ObjectMapper is thread-safe once configured, and
     * it is configured only in the static block.
     */
    static ObjectMapper mapper;

    static {
        // Only fields are serialized, whatever their visibility, so getters and setters neither
        // add nor rename properties.
        mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD,
                Visibility.ANY)
        .setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
        .setVisibility(PropertyAccessor.SETTER, Visibility.NONE)
        .setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE);

        // Unknown JSON properties are ignored, so extra fields from newer senders do not break
        // deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
    }

    /**
     * Serialize a given object to JSON
     * 
     * @param obj
     *            object to serialize
     * @throws IllegalStateException
     *             if jsonify fails
     */
    public static String jsonify(Object obj) {

        StringWriter sw = new StringWriter();
        try {
            mapper.writeValue(sw, obj);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sw.toString();
    }

    /**
     * unjsonify -- deserialize json to...
     * 
     * @param json
     *            string version of json
     * @param classobj
     *            a java class object for the type of object to return
     * @return object representing json
     * @throws IllegalStateException
     *             if unjsonify fails
     */
    public static Object unjsonify(String json, @SuppressWarnings("rawtypes") Class classobj) {
        Object map = null;
        try {
            // A null json throws NullPointerException here, which is wrapped as "Failed to
            // unjsonify".
            InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
            map = mapper.readValue(is, classobj);
        }
        catch ( UnsupportedEncodingException e1 ) {
            throw new IllegalStateException("UTF-8 Failed to unjsonify", e1);
        }
        catch (Exception e) {
            throw new IllegalStateException("Failed to unjsonify", e);
        }
        return map;
    }
    
    public static String getErrorAsJSONString(Integer statusCode, String errorMessage){
      // Only backslash, double quote and newline are escaped; backslash must come first, or the
      // backslashes added for quotes would be doubled.
      errorMessage=(errorMessage==null)?"":errorMessage;
      errorMessage=errorMessage.replace("\\", "\\\\").replace("\"", "\\\"");
      errorMessage=errorMessage.replace("\n", "\\n");
      // statusCode is quoted, so it appears as a JSON string; a null code becomes "null".
      return "{\"statusCode\":\""+statusCode+"\",\"message\":\""+errorMessage+"\"}";
    }

}
