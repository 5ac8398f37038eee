package org.synorel.ibt.delivery.common.serverdata;

import java.util.HashMap;

/**
 * Named string values of the server, such as its version.
 */
public class StringMapData implements ServerData {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> values = new HashMap<String, String>();

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    /**
     * @return the value, or null if none is set
     */
    public String getValue(String name) {
        return values.get(name);
    }
}
