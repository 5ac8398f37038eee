package org.synorel.util.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Makes {@link DBConnectionTrans} wrappers around JDBC connections.
 */
public final class DBConnectionTransFactory {

    private DBConnectionTransFactory() {
    }

    /**
     * Starts a transaction on the connection: auto-commit is turned off, so changes last only once
     * committed.
     */
    public static DBConnectionTrans create(Connection connection) throws SQLException {
        connection.setAutoCommit(false);
        return new DBConnectionTrans(connection);
    }

    /**
     * Wraps the connection leaving its auto-commit setting as it is, e.g. for reading.
     */
    public static DBConnectionTrans createNoAuto(Connection connection) {
        return new DBConnectionTrans(connection);
    }
}
