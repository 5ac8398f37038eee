package org.synorel.ibt.delivery.server.model.common;

import java.sql.Connection;

/**
 * Base statement that holds a single object result from a query statement.
 * 
 */
public abstract class SqlStatementSingleResult<T> extends SqlStatement {
  /**
   * Stays null until setResult is called, so null can mean either no row or not yet run.
   */
  private T result = null;

  /**
   * Constructor
   * 
   * @param conn
   *          jdbc connection
   * @param sqlStmt
   *          sql sentence
   */
  public SqlStatementSingleResult(Connection conn, String sqlStmt) {
    // The connection and statement text are passed up unchanged. This class only adds a holder for
    // one result.
    super(conn, sqlStmt);
  }

  /**
   * Get result.
   * 
   * @return the stored result, or null if none was set
   */
  public T getResult() {
    return result;
  }

  /**
   * Set result.
   * 
   * @param result
   *          the result to store
   */
  public void setResult(T result) {
    this.result = result;
  }
}
