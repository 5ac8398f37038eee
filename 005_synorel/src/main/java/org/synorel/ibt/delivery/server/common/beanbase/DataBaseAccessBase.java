package org.synorel.ibt.delivery.server.common.beanbase;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import javax.ejb.EJBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for those beans that access database directly. The class provides
 * several utility methods that deal with database operations.
 *
 */
public abstract class DataBaseAccessBase extends ClassBase {
  /**
   * Shared by every subclass; the failures logged here are also rethrown to the caller.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DataBaseAccessBase.class);

  /**
   * Close {@link ResultSet} object
   * @param resultSet The SQL ResultSet object that needs to be closed
   * @throws EJBException If there is exception in closing the object
   */
  protected void closeSqlObject(ResultSet resultSet) {
    try {
      if (resultSet != null) {
        resultSet.close();
      }// end if
    } catch (SQLException e) {
      // The checked SQLException is wrapped in the unchecked EJBException, so callers need no
      // throws clause.
      LOGGER.error("Closing SQL ResultSet object is failed", e);
      // Callers closing several objects in a row stop at the first close that fails.
      throw new EJBException("Closing SQL ResultSet object is failed", e);
    }// end try-catch
  }// end closeSqlObject

  /**
   * Close {@link Statement} object
   * @param statement The SQL Statement object that needs to be closed
   * @throws EJBException If there is exception in closing the object
   */
  protected void closeSqlObject(Statement statement) {
    try {
      if (statement != null) {
        statement.close();
      }// end if
    } catch (SQLException e) {
      LOGGER.error("Closing SQL Statement object are failed", e);
      throw new EJBException("Closing SQL Statement object are failed", e);
    }// end try-catch
  }// end closeSqlObject

  /**
   * Close {@link PreparedStatement} object
   * @param statement The SQL PreparedStatement object that needs to be closed
   * @throws EJBException If there is exception in closing the object
   */
  protected void closeSqlObject(PreparedStatement statement) {
    try {
      if (statement != null) {
        statement.close();
      }// end if
    } catch (SQLException e) {
      LOGGER.error("Closing SQL PreparedStatement object are failed", e);
      throw new EJBException("Closing SQL PreparedStatement object are failed", e);
    }// end try-catch
  }// end closeSqlObject

  /**
   * Close {@link Connection} object
   * @param connection The SQL Connection object that needs to be closed
   * @throws EJBException If there is exception in closing the object
   */
  protected void closeSqlObject(Connection connection) {
    try {
      if (connection != null) {
        connection.close();
      }// end if
    } catch (SQLException e) {
      LOGGER.error("Closing SQL Connection object are failed", e);
      throw new EJBException("Closing SQL Connection object are failed", e);
    }// end try-catch
  }// end closeSqlObject

  /**
   * This method gets the String value to set (update), handles the case
   * when the argument is null.
   * @param value String value to set, may be null.
   * @return If value is null, returns "null",
   *   Else, returns the single quoted text with embedded quotes escaped
   */
  protected String getSetValue(final String value) {
    if (null == value) {
      return "null";
    }// end if
    // Single quotes are doubled, so it's becomes 'it''s' and stays one literal.
    return "'" + value.replace("'", "''") + "'";
  }// end getSetValue

  /**
   * This method gets the int value to set (update), handles the case
   * when the argument is 0.
   * @param value int value to set
   * @return If value is 0, returns "null",
   *   Else, returns the value.
   */
  protected String getSetValue(final int value) {
    // For example, 0 gives the text null and 42 gives 42.
    if (0 == value) {
      return "null";
    }// end if
    return String.valueOf(value);
  }// end getSetValue

  /**
   * This method gets the double value to set (update), handles the case
   * when the argument is 0.
   * @param value double value to set
   * @return If value is 0, returns "null",
   *   Else, returns the value.
   */
  protected String getSetValue(final double value) {
    // Both 0.0 and -0.0 compare equal to 0 and become null.
    if (0 == value) {
      return "null";
    }// end if
    return String.valueOf(value);
  }// end getSetValue

  /**
   * This method sets the String value in update/insert SQL statements, handles the case
   * when the argument is null.
   * @param preparedStatement Prepared statement object
   * @param index The index in the prepared statement
   * @param value String value to set, may be null.
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final String value) throws SQLException {
    if (null == value) {
      preparedStatement.setNull(index, Types.VARCHAR);
    }// end if
    else {
      preparedStatement.setString(index, value);
    }// end else
  }// end setValue

  /**
   * This method sets the int value in update/insert SQL statements, handles the case
   * when the argument is 0.
   * @param preparedStatement Prepared statement object
   * @param index The index in the prepared statement
   * @param value int value to set
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final int value) throws SQLException {
    // Zero and null share one meaning here, so a real 0 is stored as SQL NULL.
    if (0 == value) {
      preparedStatement.setNull(index, Types.NUMERIC);
    }// end if
    else {
      preparedStatement.setInt(index, value);
    }// end else
  }// end setValue

  /**
   * This method sets the double value in update/insert SQL statements, handles the case
   * when the argument is 0.
   * @param preparedStatement Prepared statement object
   * @param index The index in the prepared statement
   * @param value double value to set
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final double value) throws SQLException {
    // As with the int overload, 0.0 is stored as SQL NULL.
    if (0 == value) {
      preparedStatement.setNull(index, Types.DOUBLE);
    }// end if
    else {
      preparedStatement.setDouble(index, value);
    }// end else
  }// end setValue

  /**
   * This method sets the Timestamp value in update/insert SQL statements, handles the case
   * when the argument is null.
   * @param preparedStatement Prepared statement object
   * @param index The index in the prepared statement
   * @param value Timestamp value to set
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final Timestamp value) throws SQLException {
    if (null == value) {
      preparedStatement.setNull(index, Types.TIMESTAMP);
    }// end if
    else {
      preparedStatement.setTimestamp(index, value);
    }// end else
  }// end setValue

  /**
   * This method sets the byte array value in update/insert SQL statements, handles the case
   * when the argument is null.
   * @param preparedStatement Prepared statement object
   * @param index The index in the prepared statement
   * @param value byte array value to set
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final byte[] value) throws SQLException {
    if (null == value) {
      // The SQL type for null must match the column type, or some drivers reject the call.
      preparedStatement.setNull(index, Types.BLOB);
    }// end if
    else {
      preparedStatement.setBytes(index, value);
    }// end else
  }// end setValue
  /**
   * Sets an int value that is stored as it is, 0 included.
   */
  protected void setValueNoNull(final PreparedStatement preparedStatement,
      final int index, final int value) throws SQLException {
    preparedStatement.setInt(index, value);
  }// end setValueNoNull

  /**
   * Sets a flag as "Y" or "N".
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final boolean value) throws SQLException {
    preparedStatement.setString(index, value ? "Y" : "N");
  }// end setValue

  /**
   * Sets a calendar as a timestamp, handles the case when the argument is null.
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final Calendar value) throws SQLException {
    setValue(preparedStatement, index, (null == value) ? null : new Timestamp(value.getTimeInMillis()));
  }// end setValue

  /**
   * Sets a CLOB value, handles the case when the argument is null.
   */
  protected void setValue(final PreparedStatement preparedStatement,
      final int index, final Clob value) throws SQLException {
    if (null == value) {
      preparedStatement.setNull(index, Types.CLOB);
    }// end if
    else {
      preparedStatement.setClob(index, value);
    }// end else
  }// end setValue
}// end class
