package org.synorel.util.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query result, read into memory so the statement can be closed.
 */
public class DBData {

    private final List<DBRow> rows = new ArrayList<DBRow>();

    /**
     * Reads all remaining rows of the result set.
     */
    public DBData(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            DBRow row = new DBRow();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
    }

    public int getNumberRows() {
        return rows.size();
    }

    public List<DBRow> getAllRows() {
        return rows;
    }
}
