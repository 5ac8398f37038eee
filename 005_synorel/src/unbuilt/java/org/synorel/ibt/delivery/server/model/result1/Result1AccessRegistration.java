/*
 * Reads and writes registration records in the APNTMT table and per-site package registration
 * counters in the SITE_REG table, and loads package mappings and site-type prefixes from lookup
 * tables. Each public method opens its own connection through getConnection, builds its SQL, and
 * closes its JDBC objects through closeSqlObject in a finally block. Registration and extra
 * registration data are stored as XML produced by ServerUtility.toXML and read back with
 * ServerUtility.fromXML; when those XML columns are null, the data comes from
 * ServerUtility.getCompleteRegDataFromNasDir instead. Any SQLException is logged and rethrown
 * wrapped in DatabaseAccessException. That exception is unchecked, since methods with no throws
 * clause raise it.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.PackageSchedule;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Result1 Access Registration.
 */
public class Result1AccessRegistration extends Result1AccessBase implements Result1AccessRegistrationIF {

  /**
   * Shared by every method. Some debug messages carry the full SQL text or serialized XML, and
   * some info messages carry appointment identifiers.
   */
  private static final Logger logger = LoggerFactory.getLogger(Result1AccessRegistration.class);

  /**
   * Serial version uid.
   */
  private static final long serialVersionUID = 8892348270025713031L;

  /**
   * Doubles single quotes so that a value can be embedded in an SQL string literal.
   */
  private static String escapeSqlLiteral(String value) {
    // Each single quote becomes two, so "O'Brien" becomes "O''Brien" and the value stays inside
    // the surrounding quotes of the literal. A null argument returns null, which StringBuilder and
    // string concatenation then write as the text null between the quotes.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Verify the desired registration. @param appointmentNo the appointment number. @param
   * registrationSystemId the registration system ID. @return true if the registration exists.
   * @exception RegistrationException if the operation fails.
   */
  @Override
  public boolean verifyRegistration(String appointmentNo, String registrationSystemId)
      throws RegistrationException {
    // Stays false unless exactly one matching row is counted.
    boolean result = false;
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      // Each call takes a new connection, so methods that call verifyRegistration while holding
      // their own connection use two at once.
      connection = getConnection();
      statement = connection.createStatement();
      StringBuilder queryBuffer = new StringBuilder(1024);
      // The schema name is concatenated directly in front of the table name, so any separator it
      // needs must already be part of the value getSchemaName returns.
      queryBuffer.append("    SELECT COUNT(*) FROM ").append(getSchemaName()).append("APNTMT ");
      // The key values are embedded as quoted literals after escaping, not bound as parameters.
      queryBuffer.append("  WHERE APNTMT_NO='").append(escapeSqlLiteral(appointmentNo)).append("'");
      queryBuffer.append(" AND REG_SYS_ID='").append(escapeSqlLiteral(registrationSystemId)).append("'");

      resultSet = statement.executeQuery(queryBuffer.toString());
      if (resultSet.next()) {
        int regCount = resultSet.getInt(1);
        // Only a count of exactly 1 counts as registered. A count of 0 returns false, and so does
        // a count of 2 or more. createRegistration and updateRegistration rely on this test to
        // decide whether a row exists.
        if (regCount == 1) {
          resultSet.close();
          statement.close();
          result = true;
        }
      }
    } catch (SQLException exception) {
      logger.error("verifyRegistration()", exception);
      // The SQLException is logged and then rethrown as the cause of a DatabaseAccessException,
      // which carries the method name as its message.
      throw new DatabaseAccessException("verifyRegistration()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return result;
  }

  /**
   * Get the desired photo. @param appointmentNo the appointment number. @param registrationSystemId
   * the registration system ID. @return return the desired photo. @exception RegistrationException
   * if the operation fails.
   */
  @Override
  public byte[] getPhoto(String appointmentNo, String registrationSystemId)
      throws RegistrationException {
    // Stays null if the row exists but its photo column is SQL NULL, because getBytes returns null
    // in that case.
    byte[] photoContents = null;
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();
      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("    SELECT APNTMT_PHOTO_BLOB FROM ").append(getSchemaName()).append("APNTMT ");
      queryBuffer.append("  WHERE APNTMT_NO='").append(escapeSqlLiteral(appointmentNo)).append("'");
      queryBuffer.append(" AND REG_SYS_ID='").append(escapeSqlLiteral(registrationSystemId)).append("'");

      resultSet = statement.executeQuery(queryBuffer.toString());
      // Only the first matching row is read, and any further matches are ignored.
      if (resultSet.next()) {
        photoContents = resultSet.getBytes(1);
        resultSet.close();
        statement.close();
      } else {
        // A missing registration is reported by throwing an SQLException. The catch block below
        // turns it into a DatabaseAccessException, not a RegistrationException.
        throw new SQLException("Error while retrieving photo for [" + appointmentNo + ","
                               + registrationSystemId + "]");
      }
    } catch (SQLException exception) {
      logger.error("getPhoto()", exception);
      throw new DatabaseAccessException("getPhoto()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return photoContents;
  }

  /**
   * Not supported by this implementation; always returns null.
   */
  @Override
  public byte[] getPhotoLocal(String appointmentNo, String registrationSystemId)
      throws RegistrationException {
    return null;
  }

  /**
   * Save the desired photo. @param appointmentNo the appointment number. @param registrationSystemId
   * the registration system ID. @param photo the photo. @exception RegistrationException if the
   * operation fails.
   */
  @Override
  public void savePhoto(String appointmentNo, String registrationSystemId, byte[] photo)
      throws RegistrationException {
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      // This connection stays open while verifyRegistration opens and closes its own.
      connection = getConnection();
      statement = connection.createStatement();

      // The registration must match exactly one row. RegistrationException is not an SQLException,
      // so it passes through the catch block unchanged.
      if (!verifyRegistration(appointmentNo, registrationSystemId)) {
        logger.info("savePhoto() : Registration not found for [{}, {}], so the savePhoto "
                    + "attempt FAILED.", appointmentNo, registrationSystemId);
        throw new RegistrationException("Registration not found.");
      }

      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("UPDATE ").append(getSchemaName()).append("APNTMT ");
      queryBuffer.append("SET APNTMT_PHOTO_BLOB = ? ");
      // The photo is bound as the one placeholder, while the keys are written into the SQL as
      // escaped literals.
      queryBuffer.append("WHERE APNTMT_NO = '").append(escapeSqlLiteral(appointmentNo)).append("' AND ");
      queryBuffer.append("REG_SYS_ID = '").append(escapeSqlLiteral(registrationSystemId)).append("'");

      preparedStatement = connection.prepareStatement(queryBuffer.toString());
      // Parameter index 1 is the only placeholder in the statement, the one in the SET clause.
      setValue(preparedStatement, 1, photo);
      // The number of rows updated is not checked here; the earlier verifyRegistration call is the
      // only existence check.
      preparedStatement.execute();

      logger.debug("savePhoto(): Save image");
    } catch (SQLException exception) {
      logger.error("savePhoto()", exception);
      throw new DatabaseAccessException("savePhoto()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
  }

  /**
   * Get the results sub directory file path for desired applicant. @param appointmentNo the appointment
   * number. @param registrationSystemId the registration system ID. @return ...the results sub
   * directory file path. @exception RegistrationException if the method fails.
   */
  @Override
  public String getResultSubDir(String appointmentNo, String registrationSystemId)
      throws RegistrationException {
    // Returned as null when the column holds SQL NULL for an existing row.
    String resultSubDirName = null;
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();
      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("    SELECT RSLT_SB_DIRCTY_NAM FROM ").append(getSchemaName())
          .append("APNTMT ");
      queryBuffer.append("  WHERE APNTMT_NO='").append(escapeSqlLiteral(appointmentNo)).append("'");
      queryBuffer.append(" AND REG_SYS_ID='").append(escapeSqlLiteral(registrationSystemId)).append("'");

      resultSet = statement.executeQuery(queryBuffer.toString());
      // The first matching row supplies the directory name.
      if (resultSet.next()) {
        resultSubDirName = resultSet.getString(1);
        resultSet.close();
        statement.close();
      } else {
        // No matching row raises an SQLException, which the catch block wraps in
        // DatabaseAccessException.
        throw new SQLException("Error while retrieving NAS directory for ["
                               + appointmentNo + "," + registrationSystemId + "]");
      }
    } catch (SQLException exception) {
      logger.error("getResultSubDir()", exception);
      throw new DatabaseAccessException("getResultSubDir()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return resultSubDirName;
  }

  /**
   * Get the next quick launch sequence value. @return the next quick launch sequence value. @exception
   * DatabaseAccessException if the method fails.
   */
  @Override
  public int getQuickLaunchNextSeqNumber() {
    // Returned unchanged if the query produces no row.
    int nextSequence = -1;
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();
      StringBuilder queryBuffer = new StringBuilder(1024);
      // Reading NEXTVAL advances the schema-prefixed sequence on every call, so each call consumes
      // a value even if the caller discards it. DUAL has exactly one row, so the query yields one
      // value.
      queryBuffer.append("SELECT ").append(getSchemaName()).append("QUICK_LAUNCH_APNTMT_SEQ.NEXTVAL FROM DUAL");

      resultSet = statement.executeQuery(queryBuffer.toString());
      // The break limits the loop to the first row, so it works as a single if.
      while (resultSet.next()) {
        nextSequence = resultSet.getInt(1);
        break;
      }
    } catch (SQLException exception) {
      logger.error("getQuickLaunchNextSeqNumber()", exception);
      throw new DatabaseAccessException("getQuickLaunchNextSeqNumber()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return nextSequence;
  }

  /**
   * Create the iBT registration. @param regData the registration data. @param exRegData the extra
   * registration data. @exception RegistrationException if the operation fails.
   */
  @Override
  public void createRegistration(RegData regData, ExtraRegData exRegData)
      throws RegistrationException {
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    // Computed before the try block, so anything thrown by isMultiDayTest is not logged or wrapped
    // by the catch below. The flag is stored as the text Y or N.
    String multiDayTestFlag = ServerUtility.isMultiDayTest(regData) ? "Y" : "N";

    try {
      String appointmentId = regData.getAppointmentId();
      String registrationSystemId = regData.getRegistrationSystemId();
      connection = getConnection();
      statement = connection.createStatement();

      // A registration that already matches exactly one row is refused. With zero matches the
      // insert goes ahead.
      if (verifyRegistration(appointmentId, registrationSystemId)) {
        logger.info("createRegistration() : ERROR : Registration already exists for [{}, {}], "
                    + "so this create attempt FAILED.", appointmentId, registrationSystemId);
        logger.info("createRegistration() : ERROR : Please use updateRegistration() or delete first!");
        throw new RegistrationException("Registration already exists.");
      }

      // The column list and the binding order below must stay aligned: twelve columns, twelve
      // placeholders, bound in positions 1 to 12.
      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("INSERT INTO ").append(getSchemaName()).append("APNTMT ");
      queryBuffer.append("(").append("APNTMT_NO,").append("REG_SYS_ID,");
      queryBuffer.append("CMPNT_PKG_CDE,").append("TST_ADM_CDE,");
      queryBuffer.append("TST_CNTR_CDE,").append("APNTMT_STS_TYP_CDE,");
      queryBuffer.append("APLCTN_VRSN_CDE,").append("APNTMT_STS_LST_UPDT_TS,");
      queryBuffer.append("REG_DTA_REQD_TXT,").append("REG_DTA_MISC_TXT,");
      queryBuffer.append("TST_ADM_DTE,").append("MLTPL_DY_TST_FLG");
      queryBuffer.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

      preparedStatement = connection.prepareStatement(queryBuffer.toString());
      // seq runs from 1 to 12. The last binding uses seq without incrementing it, so the flag
      // lands in position 12.
      int seq = 1;
      setValue(preparedStatement, seq++, appointmentId);
      setValue(preparedStatement, seq++, registrationSystemId);
      setValue(preparedStatement, seq++, regData.getTestPackageCode());
      setValue(preparedStatement, seq++, regData.getAdministrationId());
      setValue(preparedStatement, seq++, regData.getTestCenter().getTestCenterCode());
      // A new registration starts with status type code 0.
      preparedStatement.setInt(seq++, 0);
      setValue(preparedStatement, seq++, ServerProperties.getSystemVersion());
      // Sets TimeStamp to now
      setValue(preparedStatement, seq++, new Timestamp(System.currentTimeMillis()));
      // regData XML goes into REG_DTA_REQD_TXT and exRegData XML into REG_DTA_MISC_TXT. These are
      // the columns that getRegistrationData, getExtraRegData and findRegistrations parse back.
      preparedStatement.setObject(seq++, ServerUtility.toXML(regData));
      preparedStatement.setObject(seq++, ServerUtility.toXML(exRegData));
      // The admin date is stored from the Calendar's millisecond value, so both date and time of
      // day are passed to the driver.
      preparedStatement.setTimestamp(seq++, new Timestamp((regData.getAdminDate()).getTimeInMillis()));
      preparedStatement.setString(seq, multiDayTestFlag);

      preparedStatement.execute();

      // After the APNTMT insert runs, an instance record is written through a separate
      // Result1AccessTestSession. It carries the same keys, this server's id, the literal values 1
      // and 0, an empty string, and the test center code. If that write throws, the APNTMT insert
      // has already been executed on this connection.
      InstanceRecordData instance = new InstanceRecordData(appointmentId,
                                                           registrationSystemId,
                                                           ServerProperties.getServerId(),
                                                           1,
                                                           0,"");
      instance.setTestCenterCode(regData.getTestCenter().getTestCenterCode());
      new Result1AccessTestSession().insertInstanceData(instance);
    } catch (SQLException exception) {
      logger.error("createRegistration()", exception);
      throw new DatabaseAccessException("createRegistration()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
  }

  /**
   * Update a previous IBT Registrations. @param regData the registration data. @param exRegData the
   * extra registration data. @exception RegistrationException if the method fails.
   */
  @Override
  public void updateRegistration(RegData regData, ExtraRegData exRegData)
      throws RegistrationException {
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      String appointmentId = regData.getAppointmentId();
      String registrationSystemId = regData.getRegistrationSystemId();
      // Unlike createRegistration, the flag is computed inside the try block here.
      String multiDayTestFlag = ServerUtility.isMultiDayTest(regData) ? "Y" : "N";
      connection = getConnection();
      statement = connection.createStatement();

      // The update requires exactly one matching row. Zero matches, or two or more, raise
      // RegistrationException, which is not caught below.
      if (!verifyRegistration(appointmentId, registrationSystemId)) {
        logger.info("updateRegistration() : Registration not found for [{}, {}], so this update "
                    + "attempt FAILED.", appointmentId, registrationSystemId);
        throw new RegistrationException("Registration not found.");
      }

      StringBuilder queryBuffer = new StringBuilder(1024);
      // Every column is rewritten, including the two key columns, which receive the same values
      // used in the WHERE clause. The status code goes back to 0 and the timestamp is refreshed.
      // Only the WHERE keys are escaped literals; everything else is bound.
      queryBuffer.append("UPDATE ").append(getSchemaName()).append("APNTMT SET ")
          .append(" APNTMT_NO = ? ,").append(" REG_SYS_ID = ?,").append(" CMPNT_PKG_CDE = ?,")
          .append(" TST_ADM_CDE = ?,").append(" TST_CNTR_CDE = ?,").append(" APNTMT_STS_TYP_CDE = ?,")
          .append(" APLCTN_VRSN_CDE = ?,")
          .append(" APNTMT_STS_LST_UPDT_TS = ?,")
          .append(" REG_DTA_REQD_TXT = ?,").append(" REG_DTA_MISC_TXT = ?,")
          .append(" TST_ADM_DTE = ?,").append(" MLTPL_DY_TST_FLG = ?")
          .append(" WHERE APNTMT_NO = '").append(escapeSqlLiteral(appointmentId))
          .append("' ").append(" AND REG_SYS_ID = '").append(escapeSqlLiteral(registrationSystemId))
          .append("'");

      preparedStatement = connection.prepareStatement(queryBuffer.toString());
      // Binding positions 1 to 12 follow the same order as in createRegistration, ending at
      // MLTPL_DY_TST_FLG.
      int seq = 1;
      setValue(preparedStatement, seq++, appointmentId);
      setValue(preparedStatement, seq++, registrationSystemId);
      setValue(preparedStatement, seq++, regData.getTestPackageCode());
      setValue(preparedStatement, seq++, regData.getAdministrationId());
      setValue(preparedStatement, seq++, regData.getTestCenter().getTestCenterCode());
      // Each update resets the status type code to 0, whatever it was before.
      preparedStatement.setInt(seq++, 0);
      setValue(preparedStatement, seq++, ServerProperties.getSystemVersion());
      // Sets TimeStamp to now
      setValue(preparedStatement, seq++, new Timestamp(System.currentTimeMillis()));
      preparedStatement.setObject(seq++, ServerUtility.toXML(regData));
      preparedStatement.setObject(seq++, ServerUtility.toXML(exRegData));
      preparedStatement.setTimestamp(seq++, new Timestamp((regData.getAdminDate()).getTimeInMillis()));
      preparedStatement.setString(seq, multiDayTestFlag);

      preparedStatement.execute();

      // An instance record is inserted again with the same values as createRegistration, through
      // insertInstanceData rather than an update call.
      InstanceRecordData instance = new InstanceRecordData(appointmentId,
                                                           registrationSystemId,
                                                           ServerProperties.getServerId(),
                                                           1,
                                                           0,"");
      instance.setTestCenterCode(regData.getTestCenter().getTestCenterCode());
      new Result1AccessTestSession().insertInstanceData(instance);
    } catch (SQLException exception) {
      logger.error("updateRegistration()", exception);
      throw new DatabaseAccessException("updateRegistration()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
  }

  /**
   * Get the registration for the desired applicant. @param appointmentNo the appointment number.
   * @param registrationSystemId the registration system ID. @return the registration data. @exception
   * RegistrationException if the operation fails.
   */
  @Override
  public RegData getRegistrationData(String appointmentNo, String registrationSystemId)
      throws RegistrationException {

    RegData regData = null;
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();

      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("    SELECT REG_DTA_REQD_TXT FROM ").append(getSchemaName())
          .append("APNTMT ");
      queryBuffer.append("  WHERE APNTMT_NO='").append(escapeSqlLiteral(appointmentNo)).append("'");
      queryBuffer.append(" AND REG_SYS_ID='").append(escapeSqlLiteral(registrationSystemId)).append("'");
      resultSet = statement.executeQuery(queryBuffer.toString());

      // A matching row is parsed from REG_DTA_REQD_TXT if that column is non-null. Otherwise the
      // data is fetched from the NAS directory store.
      if (resultSet.next()) {
        if (resultSet.getString(1) != null) {
          String regDataXml = resultSet.getString(1);
          // replaceAll takes a regular expression, but this pattern has no special characters, so
          // every occurrence is replaced as plain text. For example, "<RegData-ADAParameter>"
          // becomes "<RegData_-ADAParameter>" before fromXML parses it.
          regDataXml = regDataXml.replaceAll("RegData-ADAParameter", "RegData_-ADAParameter");
          regData = (RegData) ServerUtility.fromXML(regDataXml);
        } else {
         // retrieve regdata from NAS Directory Store.
          CompleteRegistrationData compData=ServerUtility.getCompleteRegDataFromNasDir(appointmentNo,
                                                                                       registrationSystemId);
          // If getCompleteRegDataFromNasDir returns null, the resulting NullPointerException is
          // caught by the generic handler below and wrapped as RegistrationException.
          regData = compData.getRegData();
        }
        resultSet.close();
        statement.close();
      } else {
        // Thrown inside the try block, so the generic Exception handler catches it. The caller
        // receives it as the cause of a new RegistrationException that carries a different
        // message.
        throw new RegistrationException("Registration not found.");
      }
    } catch (SQLException sqlException) {
      logger.error("getRegistrationData()", sqlException);
      throw new DatabaseAccessException("getRegistrationData()", sqlException);
    } catch (Exception exception) {
      throw new RegistrationException("Exception getting reg data from IBT server:", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return regData;
  }

  /**
   * Find all registrations that match the specified criteria. @param searchSql the search criteria.
   * @return an array of registrations matching the search. @exception DatabaseAccessException if the
   * operation fails.
   */
  @Override
  public CompleteRegistrationData[] findRegistrations(String searchSql) {
    // The result list is a raw ArrayList and is converted to a typed array at the end.
    ArrayList regMatches = new ArrayList();
    CompleteRegistrationData regData = null;
    ExtraRegData extraRegData = null;
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;
    RegData registration_data = null;
    try {

      String sqlSelectElements = "REG_SYS_ID, "
          + "APNTMT_NO, REG_DTA_REQD_TXT, REG_DTA_MISC_TXT";
      // searchSql is inserted verbatim after WHERE and must be a complete predicate over the
      // APNTMT (and DUAL) columns. Because DUAL has one row, the cross join does not multiply the
      // result.
      String sqlStr = "   SELECT " + sqlSelectElements + " FROM " + getSchemaName()
          + "APNTMT, DUAL WHERE " + searchSql;

      connection = getConnection();
      statement = connection.createStatement();
      logger.debug("FindRegistrations : executing {}", sqlStr);
      resultSet = statement.executeQuery(sqlStr);
      String regSysID = "";
      String appointmentID = "";
      // Each row is handled in its own try block, so a failure on one row skips only that row.
      while (resultSet.next()) {

        try {
          // The keys are read first so that the error message in the catch block can name the row
          // being processed.
          regSysID = resultSet.getString("REG_SYS_ID");
          appointmentID = resultSet.getString("APNTMT_NO");
          logger.info("Result1AccessRegistrationBean.findRegistrations:appointment found: {}.{}", regSysID, appointmentID);
          if (resultSet.getString("REG_DTA_REQD_TXT") != null) {
            String regDataXml = resultSet.getString("REG_DTA_REQD_TXT");
            // This is the same text replacement that getRegistrationData applies before parsing
            // RegData XML.
            regDataXml = regDataXml.replaceAll("RegData-ADAParameter",
              "RegData_-ADAParameter");
            registration_data = (RegData) ServerUtility.fromXML(regDataXml);
          } else {
            // Try to retrieve regData from NAS Dir store
            CompleteRegistrationData cData = ServerUtility.
                getCompleteRegDataFromNasDir(appointmentID, regSysID);
            registration_data = cData.getRegData();
            logger.debug("FindRegistrations: Obtained reg data from NAS for appointmentId [{}]",
                    appointmentID);
          }
          if (resultSet.getString("REG_DTA_MISC_TXT") != null) {
            String extraRegStr = resultSet.getString("REG_DTA_MISC_TXT");
            extraRegData = (ExtraRegData) ServerUtility.fromXML(extraRegStr);
          } else {
            // Try to retrieve extraRegData from NAS Dir store
            CompleteRegistrationData cData = ServerUtility.
                getCompleteRegDataFromNasDir(appointmentID, regSysID);
            extraRegData = cData.getExtraRegData();
            logger.debug("FindRegistrations :Obtained extra reg data from NAS for appointmentId [{}]",
                    appointmentID);

          }
          // Each match pairs the RegData with its ExtraRegData. Both are reassigned on every row
          // that gets this far, so no values carry over from the previous row.
          regData = new CompleteRegistrationData(registration_data, extraRegData);

          logger.debug("FindRegistrations: Found one matching record with appointmentId [{}]",
                  registration_data.getAppointmentId());

          regMatches.add(regData);
        } catch (Exception exception) {
          String errStr = "Result1AccessRegistrationBean.findRegistrations:Skipping error Appointment = "
              + regSysID + "." + appointmentID + ", RegData/ExtraRegData unmarshal problem.";
          logger.error("{}", errStr, exception);
          ServerUtility.sendEmailAlert("Error finding registration", errStr);
        }
      }
      resultSet.close();
      statement.close();
    } catch (SQLException exception) {
      logger.error("findRegistrations()", exception);
      throw new DatabaseAccessException("findRegistrations()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }

    // An empty array is returned when no row matches or when every row was skipped.
    CompleteRegistrationData[] regArray =
              (CompleteRegistrationData[]) regMatches.toArray(new CompleteRegistrationData[regMatches.
                                                  size()]);

    return regArray;
  }

  /**
   * Get the extra registration data. @param appointmentNo the appointment number. @param registrationSystemId
   * the registration system id. @return the extra registration data. @exception RegistrationException
   * if the operation fails.
   */
  @Override
  public ExtraRegData getExtraRegData(String appointmentNo, String registrationSystemId)
      throws RegistrationException {

    ExtraRegData extraRegData = null;
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();
      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("    SELECT REG_DTA_MISC_TXT FROM ").append(getSchemaName())
          .append("APNTMT ");
      queryBuffer.append("  WHERE APNTMT_NO='").append(escapeSqlLiteral(appointmentNo)).append("'");
      queryBuffer.append(" AND REG_SYS_ID='").append(escapeSqlLiteral(registrationSystemId)).append("'");
      resultSet = statement.executeQuery(queryBuffer.toString());

      if (resultSet.next()) {
        // No text replacement is applied to the extra-data XML before parsing, unlike the RegData
        // path.
        if (resultSet.getString(1) != null) {
          String extraRegXML = resultSet.getString(1);
          extraRegData = (ExtraRegData) ServerUtility.fromXML(extraRegXML);
        } else {
          // Try to retrieve extra regData from NAS Dir Store

          CompleteRegistrationData cData = ServerUtility.getCompleteRegDataFromNasDir(appointmentNo,
                                                                                      registrationSystemId);
          // The ExtraRegData part comes from the NAS store, and the RegData part it also returns
          // is discarded.
          extraRegData = cData.getExtraRegData();
          logger.debug("FindRegistrations :Obtained extra reg data from NAS for appointmentId [{}]",
                                appointmentNo);
        }
        resultSet.close();
        statement.close();
      } else {
        // Like the not-found case in getRegistrationData, this reaches the caller wrapped by the
        // generic Exception handler below.
        throw new RegistrationException("Registration not found.");
      }
    } catch (SQLException sqlException) {
      logger.error("getExtraRegData()", sqlException);
      throw new DatabaseAccessException("getExtraRegData()", sqlException);
    } catch (Exception exception) {
      throw new RegistrationException("Exception getting extra reg data from IBT server:",
          exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return extraRegData;
  }

  /**
   * Delete the indicated registration. @param appointmentNo the appointment number. @param registrationSystemId
   * the registration system id. @exception RegistrationException if the operation fails.
   */
  @Override
  public void deleteRegistration(String appointmentNo, String registrationSystemId)
      throws RegistrationException {
    Connection connection = null;
    Statement statement = null;
    PreparedStatement preparedStatement = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();
      StringBuilder queryBuffer = new StringBuilder(1024);
      queryBuffer.append("    DELETE FROM ").append(getSchemaName()).append("APNTMT ");
      queryBuffer.append("  WHERE APNTMT_NO='").append(escapeSqlLiteral(appointmentNo)).append("'");
      queryBuffer.append(" AND REG_SYS_ID='").append(escapeSqlLiteral(registrationSystemId)).append("'");

      // executeUpdate returns the number of rows deleted.
      int deleteCount = statement.executeUpdate(queryBuffer.toString());
      // Zero rows and more than one row both raise RegistrationException, which passes through the
      // SQLException handler unchanged. In the many-row case the DELETE has already executed.
      if (deleteCount != 1) {
        throw new RegistrationException("Registration not found.");
      }
    } catch (SQLException exception) {
      // Failures here are logged at info level rather than error.
      logger.info("deleteRegistration()", exception);
      throw new DatabaseAccessException("deleteRegistration()", exception);
    } finally {
      closeSqlObject(preparedStatement);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
  }

  /**
   * Increment the site registration count for the indicated package. @param testCenterCode the test
   * center code. @param pkgCode the package code. @param adminDate the administration date. @return the
   * updated site package registration count. @exception RegistrationException if the operation fails.
   */
  @Override
  public int incrementPkgRegCountForSite(String testCenterCode, String pkgCode, Calendar adminDate)
      throws RegistrationException {
    int count = -1;
    // Declared outside the try block so the catch can log whichever statement (SELECT, UPDATE or
    // INSERT) was assigned last before the failure.
    String sqlStr = "";

    // The date is formatted with zero-padded two-digit month and day and a four-digit year,
    // matching the MM/DD/YYYY mask in TO_DATE. Formatting uses the JVM's default time zone.
    String date = new SimpleDateFormat("MM/dd/yyyy").format(adminDate.getTime());

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();

      sqlStr = "   SELECT REG_CNT FROM " + getSchemaName() + "SITE_REG ";
      // The same WHERE text is reused for the SELECT and the UPDATE, so both address the same test
      // center, package and date row.
      String sqlWhereElements = " WHERE TST_CNTR_CDE = '" + escapeSqlLiteral(testCenterCode)
          + "' AND CMPNT_PKG_CDE = '" + escapeSqlLiteral(pkgCode) + "' AND TST_ADM_DTE = TO_DATE('"
          + date + "','MM/DD/YYYY')";

      resultSet = statement.executeQuery(sqlStr + sqlWhereElements);
      if (resultSet.next()) {

        // The count is read before the increment. The returned value is computed from it, not
        // re-read after the update.
        count = resultSet.getInt(1);
        resultSet.close();
        sqlStr = " UPDATE " + getSchemaName() + "SITE_REG SET REG_CNT = REG_CNT + 1 ";
        statement.executeUpdate(sqlStr + sqlWhereElements);
        // A stored count of 4 is updated to 5 in the table, and 5 is returned.
        count++;
      } else {
        // With no row for this key, a new row is inserted with count 1, and 1 is returned.
        sqlStr = " INSERT INTO " + getSchemaName() + "SITE_REG "
            + " (TST_CNTR_CDE, TST_ADM_DTE, CMPNT_PKG_CDE, REG_CNT) "
            + " VALUES " + " ('" + escapeSqlLiteral(testCenterCode) + "',TO_DATE('" + date
            + "','MM/DD/YYYY'),'" + escapeSqlLiteral(pkgCode) + "',1)";

        statement.execute(sqlStr);
        count = 1;
      }
    } catch (SQLException exception) {
      logger.error("incrementPkgRegCountForSite() Exception on executing sql: {}", sqlStr, exception);
      throw new DatabaseAccessException("incrementPkgRegCountForSite()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return count;
  }

  /**
   * Decrement the site registration count by 1 for the specified package. @param testCenterCode
   * the test center. @param pkgCode the package. @param adminDate the admin date. @return the new
   * registration count. @exception RegistrationException if the operation fails.
   */
  @Override
  public int decrementPkgRegCountForSite(String testCenterCode, String pkgCode, Calendar adminDate)
      throws RegistrationException {
    int count = -1;

    String date = new SimpleDateFormat("MM/dd/yyyy").format(adminDate.getTime());

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();

      String sqlStr = "   SELECT REG_CNT FROM " + getSchemaName() + "SITE_REG ";

      String sqlWhereElements = " WHERE TST_CNTR_CDE = '" + escapeSqlLiteral(testCenterCode)
          + "' AND CMPNT_PKG_CDE = '" + escapeSqlLiteral(pkgCode) + "' AND TST_ADM_DTE = TO_DATE('"
          + date + "','MM/DD/YYYY')";
      resultSet = statement.executeQuery(sqlStr + sqlWhereElements);
      if (resultSet.next()) {
        // For example, a stored count of 3 is updated to 2, and 2 is returned.
        count = resultSet.getInt(1);
        resultSet.close();
        // With a stored count of 1, the row is deleted. The UPDATE below then matches no row, and
        // the method returns 0.
        if (count == 1) // need to delete this row because
                        // decrement is going to set REG_CNT TO 0
        {
          sqlStr = " DELETE FROM " + getSchemaName() + "SITE_REG " + sqlWhereElements;
          statement.execute(sqlStr);
        }
        // A stored count of 0 or below gets no write at all, but the return value is still one
        // less: 0 returns -1.
        if (count >= 1) {
          sqlStr = " UPDATE " + getSchemaName() + "SITE_REG SET REG_CNT = REG_CNT - 1 ";
          statement.executeUpdate(sqlStr + sqlWhereElements);
        }
        count--;

      } else {
        // A missing row raises RegistrationException, which is not caught by the SQLException
        // handler.
        throw new RegistrationException(
            "ERROR! : Attempted to decrement on non-existing row");
      }
    } catch (SQLException exception) {
      logger.error("decrementPkgRegCountForSite()", exception);
      throw new DatabaseAccessException("decrementPkgRegCountForSite()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }

    return count;
  }

  /**
   * Set the site registration count for the indicated package. This method will increase or decrease
   * the package registration count. @param testCenterCode the test center code. @param pkgCode the
   * package code. @param adminDate the administration date. @param recount the new count. @return the
   * previous package registration count (0 if a new row was inserted, -1 if no row existed and
   * none was written). @exception RegistrationException if the SQL update fails.
   */
  @Override
  public int setPkgRegCountForSite(String testCenterCode, String pkgCode,
                                       Calendar adminDate, int recount)
      throws RegistrationException {
    int count = -1;

    // The date is formatted the same way as in incrementPkgRegCountForSite, so all three counter
    // methods address rows by the same key text.
    String date = new SimpleDateFormat("MM/dd/yyyy").format(adminDate.getTime());

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();

      String sqlStr = "   SELECT REG_CNT FROM " + getSchemaName() + "SITE_REG ";
      String sqlWhereElements = " WHERE TST_CNTR_CDE = '" + escapeSqlLiteral(testCenterCode)
          + "' AND CMPNT_PKG_CDE = '" + escapeSqlLiteral(pkgCode) + "' AND TST_ADM_DTE = TO_DATE('"
          + date + "','MM/DD/YYYY')";
      // The SELECT runs before recount is validated.
      resultSet = statement.executeQuery(sqlStr + sqlWhereElements);
      // A negative recount raises an SQLException, which is wrapped as DatabaseAccessException,
      // and nothing is written.
      if (recount < 0) {
        throw new SQLException(
            "Updating SITE_REG with a negative REG_CNT is not supported");
      }
      // A recount of 0 deletes an existing row and returns its old count. If no row exists,
      // nothing is written and -1 is returned.
      if (recount == 0) {
        if (resultSet.next()) {
          count = resultSet.getInt(1);
          resultSet.close();
          sqlStr = " DELETE FROM " + getSchemaName() + "SITE_REG ";
          statement.execute(sqlStr + sqlWhereElements);
        }
      } else if (recount > 0) {
        // A positive recount overwrites an existing row and returns the old value. For example, a
        // stored 7 with recount 3 leaves 3 in the table and returns 7.
        if (resultSet.next()) {
          count = resultSet.getInt(1);
          resultSet.close();
          // recount is an int that has already been checked positive, so it is concatenated
          // directly as a numeric literal.
          sqlStr = " UPDATE " + getSchemaName() + "SITE_REG SET REG_CNT = " + recount;
          statement.executeUpdate(sqlStr + sqlWhereElements);
        } else {
          // With no existing row, a new row is inserted with recount as its count, and 0 is
          // returned.
          count = 0;
          String insertSqlStr = " INSERT INTO " + getSchemaName() + "SITE_REG "
              + " (TST_CNTR_CDE, TST_ADM_DTE, CMPNT_PKG_CDE, REG_CNT) "
              + " VALUES  ('" + escapeSqlLiteral(testCenterCode) + "',TO_DATE('" + date
              + "','MM/DD/YYYY'),'" + escapeSqlLiteral(pkgCode) + "'," + recount + ")";

          statement.execute(insertSqlStr);
        }
      }
    } catch (SQLException exception) {
      logger.error("setPkgRegCountForSite()", exception);
      throw new DatabaseAccessException("setPkgRegCountForSite()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }

    return count;
  }

  /**
   * Set the external appointment number. @param appointmentNo the appointment number. @param registrationSystemId
   * the registration system id. @param externalApptNo the external appointment number. @return an
   * integer result code. @exception RegistrationException if the operation fails.
   */
  public int setExternalApptNum(String appointmentNo, String registrationSystemId,
                                String externalApptNo)
      throws RegistrationException {
    // Nothing reassigns this value, so every normal return gives -1.
    int result = -1;
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();

      String sqlStr = " UPDATE " + getSchemaName() + "APNTMT "
          + " SET EXTRNL_APNTMT_NO = '" + escapeSqlLiteral(externalApptNo) + "'"
          + " WHERE APNTMT_NO = '" + escapeSqlLiteral(appointmentNo) + "' "
          + " AND REG_SYS_ID =  '" + escapeSqlLiteral(registrationSystemId) + "' ";

      // The number of affected rows is not checked, so keys that match no row complete without an
      // error.
      statement.execute(sqlStr);
    } catch (SQLException exception) {
      logger.error("setExternalApptNo", exception);
      throw new DatabaseAccessException("setExternalApptNo()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return result;
  }

  /**
   * Get the external appointment number. @param appointmentNo the appointment number. @param registrationSystemId
   * the registration system id. @return the external appointment number. @exception DatabaseAccessException
   * if the operation fails.
   */
  public String getExternalApptNum(String appointmentNo, String registrationSystemId) {
    String externalApptNum = null;
    int result = -1;
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try {
      connection = getConnection();
      statement = connection.createStatement();

      String sqlStr = " SELECT EXTRNL_APNTMT_NO FROM " + getSchemaName()
          + "APNTMT ";

      String whereClause = " WHERE APNTMT_NO = '" + escapeSqlLiteral(appointmentNo) + "' "
          + " AND REG_SYS_ID = '" + escapeSqlLiteral(registrationSystemId) + "' ";

      resultSet = statement.executeQuery(sqlStr + whereClause);
      // The value is read by column name. It comes back null if the column is SQL NULL.
      if (resultSet.next()) {
        externalApptNum = resultSet.getString("EXTRNL_APNTMT_NO");
        resultSet.close();
        statement.close();
      } else {
        // No matching row raises an SQLException, which the catch below wraps in
        // DatabaseAccessException.
        throw new SQLException("Error while retrieving external appt number for ["
                               + appointmentNo + "," + registrationSystemId + "]");
      }
    } catch (SQLException exception) {
      logger.error("getExternalApptNo", exception);
      throw new DatabaseAccessException("getExternalApptNo()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }

    return externalApptNum;
  }

  /**
   * Collects SITE_REG package codes and admin dates for one test center, limited to dates from
   * yesterday through lastDate, both inclusive. If lastDate is earlier than yesterday, the range
   * is empty and the Vector comes back empty.
   */
  @Override
  public Vector<PackageSchedule> getPackageSchedule(String testCenterCode, Date lastDate) {
    Vector<PackageSchedule> packageList = new Vector<PackageSchedule>();

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    Calendar.getInstance();
    // Yesterday is measured from the current time in the JVM's default time zone.
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DAY_OF_MONTH, -1);
    // Calendar.MONTH is zero-based, so 1 is added. Month and day are not zero-padded: month index
    // 0 and day 7 give "1/7/" followed by the year.
    String minDate =
     "" + (1 + yesterday.get(Calendar.MONTH)) + "/" + yesterday.get(Calendar.DAY_OF_MONTH) + "/"
                  + yesterday.get(Calendar.YEAR);

    Calendar lastAdminDate = Calendar.getInstance();
    lastAdminDate.setTime(lastDate);
    // The upper bound is built the same way, from the date supplied by the caller.
    String maxDate = "" + (1 + lastAdminDate.get(Calendar.MONTH)) + "/"
                    + lastAdminDate.get(Calendar.DAY_OF_MONTH) + "/"
                    + lastAdminDate.get(Calendar.YEAR);

    try {
      connection = getConnection();
      statement = connection.createStatement();
      // TO_CHAR returns the admin date as MM/DD/YYYY text, which is parsed back into a Calendar
      // below.
      String sqlStr =
          " SELECT CMPNT_PKG_CDE, TO_CHAR(TST_ADM_DTE,'MM/DD/YYYY')  FROM "
          + getSchemaName() + "SITE_REG "
          + " WHERE TST_CNTR_CDE = '" + escapeSqlLiteral(testCenterCode) + "'"
          + " AND TST_ADM_DTE <= TO_DATE('" + maxDate + "','MM/DD/YYYY')"
          + " AND TST_ADM_DTE >= TO_DATE('" + minDate + "','MM/DD/YYYY')";

      resultSet = statement.executeQuery(sqlStr);
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
      sdf.setLenient(true);
      logger.debug("CP Package List from the local Registration Subsystem follows:");
      while (resultSet.next()) {
        PackageSchedule pkgSched = new PackageSchedule();
        Calendar admDate = Calendar.getInstance();
        // A parse failure is caught by the generic handler and rethrown as
        // DatabaseAccessException.
        admDate.setTime(sdf.parse(resultSet.getString(2)));
        pkgSched.setAdminDate(admDate);
        pkgSched.setTestPackageCode(resultSet.getString(1));
        logger.debug("{}", pkgSched.toString());
        packageList.addElement(pkgSched);
      }
    } catch (SQLException se) {
      logger.error("getPackageScheduleForSite()", se);
      throw new DatabaseAccessException("getPackageScheduleForSite()", se);
    } catch (Exception e) {
      logger.error("getPackageScheduleForSite()", e);
      throw new DatabaseAccessException("getPackageScheduleForSite()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return packageList;

  }

  /**
   * read table to get Test package information
   * and return it as a list of package mappings.
   * @return ArrayList the list of test package mappings
   */
  @Override
  public ArrayList<PackageMapping> loadTestCodeMap() {
    // Entries are added in the order the query returns them, and rows skipped below are left out.
    ArrayList<PackageMapping> testCodeMap = new ArrayList<PackageMapping>();
    logger.debug("loadTestCodeMap(): built package mapping");
    Connection connection = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String query = null;
    try {

      connection = getConnection();
      // perform a join with TST_PKG_ADM to
      // eliminate packages that expired more than two days ago
      query = "SELECT TST_PKG_MAPPNG.TST_MAPPNG_NAM,"
              + "TST_PKG_MAPPNG.CMPNT_PKG_CDE,"
              + "TST_PKG_MAPPNG.MAPPNG_COND_CDE,"
              + "TST_PKG_ADM.TST_PKG_LD_DTE, TST_PKG_ADM.TST_PKG_EXPRTN_DTE" +
                " FROM " + getSchemaName() + "TST_PKG_MAPPNG," + getSchemaName() + "TST_PKG_ADM " +
              "WHERE TST_PKG_ADM.TST_PKG_EXPRTN_DTE > ? AND " +
                    "TST_PKG_MAPPNG.CMPNT_PKG_CDE = TST_PKG_ADM.CMPNT_PKG_CDE (+)";
      logger.debug("loadTestCodeMap(): sql = {}", query);

      stmt = connection.prepareStatement(query);
      // 172800000 milliseconds is 2 × 24 × 60 × 60 × 1000, which is 48 hours, so the cutoff is the
      // current time minus two days, bound as a java.sql.Date.
      stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()
                        - 172800000L));
      rs = stmt.executeQuery();
      while (rs.next()) {
        PackageMapping ptDO = new PackageMapping();
        ptDO.setFriendlyName(rs.getString("TST_MAPPNG_NAM"));
        ptDO.setPkgId(rs.getString("CMPNT_PKG_CDE"));
        ptDO.setConditionCode(rs.getString("MAPPNG_COND_CDE"));
        Timestamp ldDate = rs.getTimestamp("TST_PKG_LD_DTE");
        // Rows whose load date is null are logged and left out of the list.
        if (ldDate == null) {
          // packages without a load date are skipped
          String exemplar = (ptDO.getFriendlyName() +
                            "                       ").substring(0,23);

          logger.info("Ignore map entry : PkgId {} aka {} because load data is null",
              ptDO.getPkgId(), exemplar);
          continue;
        } else {
          ptDO.setLoadDate(ldDate.getTime());
          // The WHERE clause requires the expiration date to be later than the cutoff, and a null
          // value fails that comparison, so this timestamp is not null here.
          ptDO.setExpirationDate(rs.getTimestamp("TST_PKG_EXPRTN_DTE").getTime());
        }
        testCodeMap.add(ptDO);
        String exemplar = (ptDO.getFriendlyName() +
                        "                       ").substring(0,23);

        logger.info("Inserted map entry : PkgId {} aka {}", ptDO.getPkgId(), exemplar);
        // Each accepted mapping is also serialized to XML, but only into the debug log.
        logger.debug("Details : \n\n{}\n\n", ServerUtility.toXML(ptDO));
      }
    } catch (SQLException sex) {
      // Only the query text is logged here. The SQLException goes out as the cause of the
      // DatabaseAccessException.
      logger.error("loadTestCodeMap(): {}", query);
      throw new DatabaseAccessException("loadTestCodeMap()",sex);
    } finally {
      closeSqlObject(rs);
      closeSqlObject(stmt);
      closeSqlObject(connection);
    }

    logger.debug("loadTestCodeMap(): returning map of size {}",testCodeMap.size());
    return testCodeMap;
  }

  /**
   * obtain the site types by prefix. @return a HashMap of site types by prefix.
   * @exception DatabaseAccessException if the site types cannot be obtained
   */
  @Override
  public HashMap<String, String> getSiteTypeMapByPrefix() {
    // put the contents into a HashMap
    HashMap<String, String> prefixMap = new HashMap<String, String>();
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;
    try {
      connection = getConnection();
      statement = connection.createStatement();
      // Each TSTG_PGM row pairs a package prefix with a test center type code.
      resultSet = statement.executeQuery("SELECT TST_PKG_PRFX_CDE,TST_CNTR_TYP_CDE FROM " +
                                        getSchemaName() +
                                          "TSTG_PGM ");
      while (resultSet.next()) {
        String prefix = resultSet.getString(1);
        // Type codes for a repeated prefix are appended with a single space between them. Rows
        // (A,1), (A,3) and (B,2) produce A mapped to "1 3" and B mapped to "2", in the order the
        // rows arrive.
        String siteTypesOldValue = prefixMap.get(prefix);
        String siteTypesAppendArgOne =
              siteTypesOldValue == null ? "" : siteTypesOldValue + " ";
        // getInt returns 0 when the type column is SQL NULL, so a null type appears as 0 in the
        // list.
        String siteTypesAppendArgTwo = siteTypesAppendArgOne + resultSet.getInt(2);
        logger.info("Adding [{}] = [{}] to prefixMap",prefix,siteTypesAppendArgTwo);
        prefixMap.put(prefix, siteTypesAppendArgTwo);
      }

    } catch (SQLException exception) {
      logger.error("getSiteTypeMapByPrefix()", exception);
      throw new DatabaseAccessException("getSiteTypeMapByPrefix()", exception);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(statement);
      closeSqlObject(connection);
    }
    return prefixMap;

  }

}
