package org.synorel.businessdata.component;

import java.sql.SQLException;

import org.synorel.util.db.DBConnectionTrans;

/**
 * Reads component content from the package database.
 */
public interface IBTComponentAccess {

    /**
     * @param schema the package schema name, without the trailing dot
     * @return the uncompressed content of the component, or null if the package has no such
     *         component
     */
    byte[] getComponentValue(DBConnectionTrans conn, String schema, String pkgId, String compId)
            throws SQLException;

    /**
     * Same as {@link #getComponentValue(DBConnectionTrans, String, String, String)} with the
     * connection and schema this access object was made with.
     */
    byte[] getComponentValue(String pkgId, String compId) throws SQLException;
}
