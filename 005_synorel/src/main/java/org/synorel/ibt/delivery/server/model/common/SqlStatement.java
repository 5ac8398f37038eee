/*
 * Runs one SQL string against a JDBC connection. A subclass passes the SQL to the constructor, can
 * override prepareStatement to bind parameters and processQuery to consume rows, then calls one of
 * the final execute methods. Each execute method closes the result set, the statement and the
 * connection in its finally block, so an instance runs one statement before its connection is
 * gone. Any failure is logged with the SQL text and rethrown as CandidateProcessException, so
 * callers never see a checked SQLException.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SqlStatement {

	private static final Logger log = LoggerFactory.getLogger(SqlStatement.class);

	private Connection connection;
	/**
	 * Holds either the plain or the prepared statement of the current run, so the same finally
	 * code can close whichever kind was opened.
	 */
	private Statement statement;
	private ResultSet resultSet;
	private String sql;

	public SqlStatement(Connection conn, String sql) {
		this.connection = conn;
		this.sql = sql;
	}

	/**
	 * Called once per row while the cursor is on that row. The default ignores the row, so a query
	 * run without an override only walks the result set.
	 */
	public void processQuery(ResultSet resultsetIn) throws SQLException {
		return;
	}

	public final void executeQuery() {

		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);

			while (resultSet.next()) {

				processQuery(resultSet);
			}

		} catch (Exception ex) {

			log.error("{}", "Error executing query: " + sql);
			throw new CandidateProcessException("SqlStatement.executeQuery()",
					ex);

		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
				// Closing here leaves the connection unusable after this call, so a second execute
				// on the same instance fails when it creates its statement. A close failure thrown
				// below replaces any exception already leaving the try block.
				if (connection != null)
					connection.close();
			} catch (SQLException se) {
				log.error("Error during closing SQL");
				throw new CandidateProcessException(
						"SqlStatement.executeQuery()", se);
			}
		}
	}

	/**
	 * Sets the parameters of the prepared statement of executePreparedQuery; no parameters by
	 * default.
	 */
	public void prepareStatement(PreparedStatement preparedStatement) throws SQLException {
		return;
	}

	/**
	 * Runs the query as a prepared statement with the parameters set by prepareStatement, and
	 * passes each row to processQuery.
	 */
	public final void executePreparedQuery() {

		try {
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			// Stored in the field before binding, so the finally block still closes it if
			// prepareStatement throws.
			statement = preparedStatement;
			prepareStatement(preparedStatement);
			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {

				processQuery(resultSet);
			}

		} catch (Exception ex) {

			log.error("{}", "Error executing query: " + sql);
			throw new CandidateProcessException("SqlStatement.executePreparedQuery()",
					ex);

		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException se) {
				log.error("Error during closing SQL");
				throw new CandidateProcessException(
						"SqlStatement.executePreparedQuery()", se);
			}
		}
	}

	public final void executeSql() {

		try {
			statement = connection.createStatement();

			// The boolean result is ignored and no rows reach processQuery, so this suits updates
			// and other statements run only for their effect.
			statement.execute(sql);

		} catch (Exception ex) {

			log.error("{}", "Error while executing: " + sql);
			throw new CandidateProcessException("SqlStatement.executeSql()", ex);

		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException se) {
				log.error("Error during closing SQL");
				throw new CandidateProcessException("SqlStatement.executeSql()",
						se);
			}
		}
	}
}
