package org.synorel.util.db;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a {@link DBData}; columns are found by name, ignoring case.
 */
public class DBRow {

    private final Map<String, Object> values = new HashMap<String, Object>();

    void put(String column, Object value) {
        values.put(column.toUpperCase(), value);
    }

    /**
     * @return the column's value as text, or null for SQL NULL
     */
    public String getString(String column) {
        Object value = values.get(column.toUpperCase());
        return value == null ? null : value.toString();
    }
}
