package org.synorel.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC connection used for one unit of work: queries, updates, then commit or rollback and
 * close. Made by {@link DBConnectionTransFactory}.
 */
public class DBConnectionTrans {

    private final Connection connection;

    DBConnectionTrans(Connection connection) {
        this.connection = connection;
    }

    /** The wrapped connection. */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Runs the query and reads all its rows.
     */
    public DBData executeQuery(String sql) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            try {
                return new DBData(rs);
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * @return the number of rows changed
     */
    public int executeUpdate(String sql) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            return stmt.executeUpdate(sql);
        } finally {
            stmt.close();
        }
    }

    /**
     * Runs the statement with the values bound, in order, to its ? parameters.
     *
     * @return the number of rows changed
     */
    public int executePreparedUpdate(String sql, Object[] params) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            return stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    /** Closes the connection. */
    public void close() throws SQLException {
        connection.close();
    }
}
