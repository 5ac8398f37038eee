package org.synorel.ibt.delivery.common.serverdata;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks the values of personal data fields in text that is written to the logs: a value given as
 * {@code <field>value</field>}, {@code field=value} or {@code "field":"value"} is replaced by
 * {@link #MASK}.
 */
public class DataMasker implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String MASK = "*****";

    /** field name -> pattern of its values */
    private Map<String, Pattern> mapMasking = new LinkedHashMap<String, Pattern>();

    /**
     * Sets the fields whose values are masked.
     *
     * @param fieldNames the field names; null masks nothing
     */
    public synchronized void populateMapMasking(List<String> fieldNames) {
        mapMasking.clear();
        if (fieldNames != null) {
            for (String field : fieldNames) {
                String f = Pattern.quote(field.trim());
                mapMasking.put(field.trim(), Pattern.compile("(<" + f + ">)[^<]*(</" + f + ">)|(\\b" + f
                        + "\\s*=\\s*)[^,;\\s\\]}]*|(\"" + f + "\"\\s*:\\s*\")[^\"]*(\")"));
            }
        }
    }

    /**
     * @return the text with the values of the masked fields replaced; null stays null
     */
    public synchronized String maskData(String data) {
        if (data == null) {
            return null;
        }
        String masked = data;
        for (Pattern p : mapMasking.values()) {
            Matcher m = p.matcher(masked);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String replacement;
                if (m.group(1) != null) {
                    replacement = m.group(1) + MASK + m.group(2);
                } else if (m.group(3) != null) {
                    replacement = m.group(3) + MASK;
                } else {
                    replacement = m.group(4) + MASK + m.group(5);
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(sb);
            masked = sb.toString();
        }
        return masked;
    }
}
