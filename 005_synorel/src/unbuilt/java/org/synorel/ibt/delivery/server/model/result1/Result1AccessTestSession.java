/*
 * Reads and writes appointment data in three tables: the main APNTMT row, the TST_INSTNC history
 * rows and the APNTMT_SESN_REC session records. Each record is keyed by the pair APNTMT_NO and
 * REG_SYS_ID, filled from candidateId and registrationSystemId. Every public method opens its own
 * connection through getConnection and prefixes table names with getSchemaName. It turns an
 * SQLException into a DatabaseAccessException, except getAppointmentId, which rethrows. It closes
 * its JDBC objects in finally. The status and launch-mode writers first read the stored row
 * through getAppointmentData, then write APNTMT, then append a history row through
 * insertInstanceData, and each of these calls uses its own connection. Session records hold whole
 * serialized TestSessionData objects as blobs, keyed by a type code and a sequence number.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.RegistrationProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerPropertiesBase;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helpers called without a qualifier (getConnection, getSchemaName, setValue, getSetValue,
 * closeSqlObject, getClassName) are not declared here, so they come from Result1AccessBase or its
 * supertypes. The only field is the static logger, so calls do not share state through this
 * object.
 */
public class Result1AccessTestSession extends Result1AccessBase implements Result1AccessTestSessionIF{
	private static final long serialVersionUID = 5398555387661788222L;
	/** The logger for this class. */
	private final static Logger logger = LoggerFactory.getLogger(Result1AccessTestSession.class);

	/**
	 * Deletes the appointment's history rows, then its session records, then the APNTMT row, all
	 * on one connection, and leaves the appointment row until last. When deleteResultData is true
	 * it also removes result data through ResultDataProcess, but only after all three deletes have
	 * run. An SQLException in any delete skips the later steps, including the result data. Ids
	 * that match no rows are not an error, because the update counts are ignored.
	 */
	@Override
	public void deleteRecovery(String candidateId, String registrationSystemId, boolean deleteResultData) {
		Connection connection = null;

		try {
			connection = getConnection();

			// Delete records in TST_INSTNC
			deleteAppointmentRows(connection, "TST_INSTNC", candidateId, registrationSystemId);

			// Delete all records in APNTMT_SESN_REC
			deleteAppointmentRows(connection, "APNTMT_SESN_REC", candidateId, registrationSystemId);

			// Delete a record in APNTMT
			deleteAppointmentRows(connection, "APNTMT", candidateId, registrationSystemId);

			// ResultDataProcess gets only the two ids and not this connection, so it does its own
			// work apart from the SQL above.
			if (deleteResultData)
				ResultDataProcess.deleteResultData(candidateId, registrationSystemId);

			logger.debug("deleteRecovery(): deleting recovered data is success");
		}

		catch (SQLException exception) {
			logger.error("deleteRecovery()", exception);
			throw new DatabaseAccessException("deleteRecovery()", exception);
		} finally {
			// Only the connection is closed here, because deleteAppointmentRows closes each
			// statement it creates.
			closeSqlObject(connection);
		}
	}

	/**
	 * The table name is joined into the SQL text rather than bound, so only the three fixed names
	 * passed by deleteRecovery reach it. The SQLException propagates so that the caller wraps it.
	 * The finally block closes the statement even when executeUpdate throws.
	 */
	private void deleteAppointmentRows(Connection connection, String tableName, String candidateId,
			String registrationSystemId) throws SQLException {
		PreparedStatement preparedStatement = null;

		try {
			preparedStatement = connection.prepareStatement("DELETE FROM " + getSchemaName() + tableName
					+ " WHERE APNTMT_NO=? AND REG_SYS_ID=?");
			preparedStatement.setString(1, candidateId);
			preparedStatement.setString(2, registrationSystemId);
			preparedStatement.executeUpdate();
		} finally {
			closeSqlObject(preparedStatement);
		}
	}

	/**
	 * Returns null when no APNTMT row matches the key pair. Otherwise it returns a
	 * TestAppointmentData built from the first row. Integer columns read through getInt come back
	 * as 0 when they are SQL NULL, so a missing package number or launch mode reads as 0, not as
	 * absent. The photo blob is selected and read only when withCandidatePhoto is true; the
	 * writers in this class pass false to skip that column.
	 */
	@Override
	public TestAppointmentData getAppointmentData(String candidateId, String registrationSystemId,
			boolean withCandidatePhoto) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		TestAppointmentData appointmentData = null;

		try {
			connection = getConnection();

			sql = "SELECT APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,"
					+ "APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM,TST_CNFGN_VRSN_TXT,EXCL_FRM_TXT,"
					+ "APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,"
					+ "TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,EXTRNL_APNTMT_NO,"
					+ "TST_STRT_TS,LNCH_MDE_CDE,LCL_SRVR_NAM,RSLT_SB_DIRCTY_NAM,DLVY_TMPLT_ID,SCR_VRSN_TXT,"
					+ "ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,MLTPL_DY_TST_FLG,TST_ADM_DTE";
			// This flag adds the photo column to the SELECT, and the flag at the read below
			// fetches it. Both checks must stay in step, because getBytes on a column that was not
			// selected throws an SQLException.
			if (withCandidatePhoto)
				sql += ",APNTMT_PHOTO_BLOB";
			sql += " FROM " + getSchemaName() + "APNTMT " + "WHERE APNTMT_NO=? "
					+ "AND REG_SYS_ID=?";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			// Only the first row is read, on the assumption that the key pair identifies one
			// appointment.
			if (resultSet.next()) {
				appointmentData = new TestAppointmentData(candidateId, registrationSystemId,
						resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"),
						resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

				appointmentData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				appointmentData.setObjectCode(resultSet.getInt("APNTMT_PRBL_OBJ_NO"));
				appointmentData.setFormCode(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				appointmentData.setTestConfigInfo(resultSet.getString("TST_CNFGN_VRSN_TXT"));
				appointmentData.setExcludeForms(resultSet.getString("EXCL_FRM_TXT"));
				appointmentData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				appointmentData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				appointmentData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				appointmentData.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				appointmentData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				appointmentData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				appointmentData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				appointmentData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				appointmentData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				appointmentData.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				appointmentData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				appointmentData.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				appointmentData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
				appointmentData.setCacheProxyId(resultSet.getString("LCL_SRVR_NAM"));
				appointmentData.setResultDirectory(resultSet.getString("RSLT_SB_DIRCTY_NAM"));
				appointmentData.setDeliveryTemplateId(resultSet.getString("DLVY_TMPLT_ID"));
				appointmentData.setSkmVersion(resultSet.getString("SCR_VRSN_TXT"));
				appointmentData.setAcdId(resultSet.getString("ADM_CNTRL_DFNTN_ID"));
				appointmentData.setAcdVersion(resultSet.getInt("ADM_CNTRL_DFNTN_VRSN_NO"));
				// A NULL flag leaves the multi-day setting untouched. Otherwise only the exact
				// text "Y" gives true, so "N", "y" or any other value gives false because equals
				// is case-sensitive.
				String multiDayTestFlag = resultSet.getString("MLTPL_DY_TST_FLG");
				if (multiDayTestFlag != null)
					appointmentData.setMultiDayTest(multiDayTestFlag.equals("Y"));

				appointmentData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));

				if (withCandidatePhoto)
					appointmentData.setCandidatePhoto(resultSet.getBytes("APNTMT_PHOTO_BLOB"));
			}
		}

		catch (SQLException exception) {
			// The SQL text is logged with the exception so that the failing statement, including
			// the schema prefix, can be seen.
			logger.error("getAppointmentData()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException("getAppointmentData()", exception);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return appointmentData;
	}

	/**
	 * Records a launch mode for an appointment and creates the APNTMT row with status 0 when none
	 * exists. If the stored row exists and RegistrationProcess.isTestStartable returns any
	 * non-null value, the method returns without writing anything. Otherwise it inserts or updates
	 * APNTMT and always appends a history row with test mode 1, status 0 and the substatus
	 * ServerUtility derives from the final launch mode. The read, the APNTMT write and the history
	 * insert each run on their own connection.
	 */
	@Override
	public void setLaunchMode(String candidateId, String registrationSystemId, int launchMode, int applicationVersion,
			String cacheProxyId, long systemTime) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;

		try {
			TestAppointmentData appointmentData = getAppointmentData(candidateId, registrationSystemId, false);

			// An early return here writes neither the launch mode nor a history row.
			if (appointmentData != null)
				if (RegistrationProcess.isTestStartable(appointmentData) != null)
					return;

			// Zero means no time was supplied, so the current time is used. The same instant is
			// later used both for APNTMT_STS_LST_UPDT_TS on insert and for the history row
			// timestamp.
			if (systemTime == 0)
				systemTime = System.currentTimeMillis();

			// A stored launch mode of 3 or 4 is kept
			if (appointmentData != null && (appointmentData.getLaunchMode() == 3
					|| appointmentData.getLaunchMode() == 4))
				launchMode = appointmentData.getLaunchMode();

			// Example: with a stored launch mode of 4 and a requested 2, the rule above writes 4,
			// and the history substatus is also derived from 4.
			Timestamp systemTimestamp = new Timestamp(systemTime);
			connection = getConnection();

			// New row: the application version, status 0 and the launch mode are joined into the
			// SQL as numbers, so only the key pair, the timestamp and cacheProxyId are bound, at
			// positions 1 to 4.
			if (appointmentData == null) {
				sql = "INSERT INTO " + getSchemaName() + "APNTMT " + "(APNTMT_NO," + "REG_SYS_ID,"
						+ "APLCTN_VRSN_CDE," + "APNTMT_STS_TYP_CDE," + "LNCH_MDE_CDE," + "APNTMT_STS_LST_UPDT_TS,"
						+ "LCL_SRVR_NAM) " + "VALUES (?,?,"
						+ applicationVersion + "," + 0 + "," + launchMode
						+ ",?,?)";

				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setString(1, candidateId);
				preparedStatement.setString(2, registrationSystemId);
				setValue(preparedStatement, 3, systemTimestamp);
				setValue(preparedStatement, 4, cacheProxyId);
				preparedStatement.execute();
			} else {
				sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET LNCH_MDE_CDE=" + launchMode;
				// LCL_SRVR_NAM is changed only when a proxy id is given, so a null argument keeps
				// the stored value instead of clearing it.
				if (cacheProxyId != null)
					sql += ",LCL_SRVR_NAM=?";
				sql += " WHERE APNTMT_NO=? AND " + "REG_SYS_ID=?";

				preparedStatement = connection.prepareStatement(sql);
				// The running index keeps the placeholders aligned. With a proxy id, 1 is the
				// proxy, 2 the candidate and 3 the registration system. Without one, 1 is the
				// candidate and 2 the registration system.
				int index = 1;
				if (cacheProxyId != null)
					preparedStatement.setString(index++, cacheProxyId);
				preparedStatement.setString(index++, candidateId);
				preparedStatement.setString(index, registrationSystemId);
				preparedStatement.execute();
			}

			// Chooses the server name for the history row: the argument if given, then the stored
			// value (only when a row existed before), then this server's id. On the insert path
			// appointmentData is null, so a null argument always falls through to the server id.
			if (cacheProxyId == null && appointmentData != null && appointmentData.getCacheProxyId() != null)
				cacheProxyId = appointmentData.getCacheProxyId();
			else if (cacheProxyId == null)
				cacheProxyId = ServerProperties.getServerId();

			InstanceRecordData recordData = new InstanceRecordData(candidateId, registrationSystemId, cacheProxyId,
					1, 0, ServerUtility.getSubstatus(launchMode));
			recordData.setTimestamp(systemTimestamp);
			insertInstanceData(recordData);
		}

		catch (SQLException sqlException) {
			logger.error("setLaunchMode()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("setLaunchMode()", sqlException);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Inserts a full APNTMT row when none exists, or updates the existing one, and returns the
	 * same object it was given. On the update path the test start date on that object may have
	 * been replaced with the stored one. Before any SQL runs it removes a version prefix from the
	 * result directory, and it logs a missing admin code or admin date without stopping. A history
	 * row follows on insert, or on update when the status changes to a nonzero value, unless
	 * testMode is -1.
	 */
	@Override
	public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appointmentData, int testMode) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;
		String rsltSubDir = null;

		if (appointmentData != null) {
			rsltSubDir = appointmentData.getResultDirectory();

			// Strips "<applicationVersion>/" first and "<systemVersion>/" second, each at most
			// once. Example: "12/12/dir" with both versions equal to 12 becomes "12/dir" after the
			// first check and "dir" after the second. Only this stripped value is written; the
			// directory stored on the object stays unchanged.
			if (rsltSubDir != null && rsltSubDir.startsWith(appointmentData.getApplicationVersion() + "/"))
			{
				rsltSubDir = rsltSubDir.substring((appointmentData.getApplicationVersion() + "/").length());
			}

			if (rsltSubDir != null && rsltSubDir.startsWith(ServerPropertiesBase.getSystemVersion() + "/"))
			{
				rsltSubDir = rsltSubDir.substring((ServerPropertiesBase.getSystemVersion() + "/").length());
			}
			// These checks only log. The insert still writes whatever admin code and date are
			// present, while the update leaves out TST_ADM_DTE when the date is null, so the
			// stored date is kept.
			if (appointmentData.getAdminCode() == null || appointmentData.getAdminCode().equals(""))
			{
				logger.info("Error : AdminCode is null! ");
			}
			if (appointmentData.getAdminDate() == null)
			{
				logger.info("Error : AdminDate is null! ");
			}
		}
		
		try
		{ 
			// The argument is dereferenced here and throughout, so a null appointmentData is not
			// supported past this point even though the block above checks for it.
			logger.debug("createOrUpdateAppointment(): appointment = {}/{}, status = {} @ version {}",
					appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId(),
					appointmentData.getStatusCode(), appointmentData.getApplicationVersion());

			// Reads the stored row without the photo, on a separate connection, to choose between
			// insert and update and to supply the previous state for the restart reason.
			TestAppointmentData appointmentDataRec = getAppointmentData(appointmentData.getCandidateId(),
					appointmentData.getRegistrationSystemId(), false);

			connection = getConnection();

			// Starts true so that the insert path always qualifies for a history row. Only the
			// status comparison on the update path clears it.
			boolean newInstance = true;

			if (appointmentDataRec == null) {
				// The application version and status code are joined into the SQL as numbers, and
				// the other 28 columns are placeholders 3 to 30 in column order. Adding a column
				// means changing the column list, the placeholder list and the setValue index, all
				// three in the same position.
				sql = "INSERT INTO " + getSchemaName() + "APNTMT " + "(APNTMT_NO,"
						+ "REG_SYS_ID,"
						+ "APLCTN_VRSN_CDE,"
						+ "APNTMT_STS_TYP_CDE,"
						+ "APNTMT_STS_LST_UPDT_TS,"
						+ "CMPNT_PKG_CDE,"
						+ "APNTMT_PRBL_OBJ_NO,"
						+ "PRBL_OBJ_FRM_NAM,"
						+ "TST_CNFGN_VRSN_TXT,"
						+ "EXCL_FRM_TXT,"
						+ "APNTMT_SB_STS_TXT,"
						+ "TST_ADM_CDE,"
						+ "STN_ADM_CDE,"
						+ "STN_PGM_CDE,"
						+ "TST_PKG_NO,"
						+ "APNTMT_PRMTRC_NO,"
						+ "TST_CNTR_CDE,"
						+ "TST_CNTR_LAB_CDE,"
						+ "TST_CNTR_SEAT_CDE,"
						+ "TST_INSTNC_NAM," + "EXTRNL_APNTMT_NO," + "TST_STRT_TS," + "LNCH_MDE_CDE," + "LCL_SRVR_NAM,"
						+ "RSLT_SB_DIRCTY_NAM," + "DLVY_TMPLT_ID," + "SCR_VRSN_TXT," + "ADM_CNTRL_DFNTN_ID,"
						+ "ADM_CNTRL_DFNTN_VRSN_NO," + "MLTPL_DY_TST_FLG,"
						+ "TST_ADM_DTE,"  
						+ "APNTMT_PHOTO_BLOB) "+"VALUES ("

						+ "?," + "?," + appointmentData.getApplicationVersion()
						+ "," + appointmentData.getStatusCode() + ","

						// APPT STATUS UPDATED
						+ "?,"

						// CMPNT_PKG_CDE
						+ "?,"

						// APNTMT_PRBL_OBJ_NO
						+ "?,"

						// PRBL_OBJ_FRM_NAM
						+ "?,"

						// TST_CNFGN_VRSN_TXT
						+ "?,"

						// EXCL_FRM_TXT
						+ "?,"

						// APNTMT_SB_STS_TXT
						+ "?,"

						// TST_ADM_CDE
						+ "?,"

						// STN_ADM_CDE
						+ "?,"

						// STN_PGM_CDE
						+ "?,"

						// TST_PKG_NO
						+ "?,"

						// APNTMT_PRMTRC_NO
						+ "?,"

						// TST_CNTR_CDE
						+ "?,"

						// TST_CNTR_LAB_CDE
						+ "?,"

						// TST_CNTR_SEAT_CDE
						+ "?,"

						// TST_INSTNC_NAM
						+ "?,"

						// EXTRNL_APNTMT_NO
						+ "?,"

						// TST_STRT_TS
						+ "?,"

						// LNCH_MDE_CDE
						+ "?,"

						// LCL_SRVR_NAM
						+ "?,"

						// RSLT_SB_DIRCTY_NAM
						+ "?,"

						// DLVY_TMPLT_ID
						+ "?,"

						// SCR_VRSN_TXT
						+ "?,"

						// ADM_CNTRL_DFNTN_ID
						+ "?,"

						// ADM_CNTRL_DFNTN_VRSN_NO
						+ "?,"

						// MLTPL_DY_TST_FLG
						+ "?," +
						// TST_ADM_DTE
						"?," +
						// APNTMT_PHOTO_BLOB
						"?)";

				// Each setValue index below must match the column order of the INSERT above, with
				// position 1 the candidate id and position 30 the photo.
				preparedStatement = connection.prepareStatement(sql);

				preparedStatement.setString(1, appointmentData.getCandidateId());

				preparedStatement.setString(2, appointmentData.getRegistrationSystemId());

				// appt status updated
				setValue(preparedStatement, 3, appointmentData.getStatusUpdated());
				
				setValue(preparedStatement, 4, appointmentData.getPackageId());

				setValue(preparedStatement, 5, appointmentData.getObjectCode());

				setValue(preparedStatement, 6, appointmentData.getFormCode());

				setValue(preparedStatement, 7, appointmentData.getTestConfigInfo());

				setValue(preparedStatement, 8, appointmentData.getExcludeForms());

				setValue(preparedStatement, 9, appointmentData.getSubStatus());

				setValue(preparedStatement, 10, appointmentData.getAdminCode());

				setValue(preparedStatement, 11, appointmentData.getStnAdminCode());

				setValue(preparedStatement, 12, appointmentData.getStnProgramCode());

				setValue(preparedStatement, 13, appointmentData.getPackageCode());

				setValue(preparedStatement, 14, appointmentData.getPrometricAppointId());

				setValue(preparedStatement, 15, appointmentData.getTestCenterCode());

				setValue(preparedStatement, 16, appointmentData.getTestCenterLabCode());

				setValue(preparedStatement, 17, appointmentData.getTestCenterSeatCode());

				setValue(preparedStatement, 18, appointmentData.getInstanceName());

				setValue(preparedStatement, 19, appointmentData.getExtAppointId());

				setValue(preparedStatement, 20, appointmentData.getTestStartDate());

				setValue(preparedStatement, 21, appointmentData.getLaunchMode());

				setValue(preparedStatement, 22, appointmentData.getCacheProxyId());

				// Binds the directory stripped at the top of the method, not getResultDirectory,
				// so a version prefix is never stored.
				setValue(preparedStatement, 23, rsltSubDir);

				setValue(preparedStatement, 24, appointmentData.getDeliveryTemplateId());

				setValue(preparedStatement, 25, appointmentData.getSkmVersion());

				setValue(preparedStatement, 26, appointmentData.getAcdId());

				setValue(preparedStatement, 27, appointmentData.getAcdVersion());

				// The insert always writes the flag: null or false gives "N" and only true gives
				// "Y". The update instead leaves the column out when the value is null.
				String flagMultiDayTest = "N";

				if (appointmentData.isMultiDayTest() != null)
				{
					if (appointmentData.isMultiDayTest())
					{
						flagMultiDayTest = "Y";
					}
				}

				setValue(preparedStatement, 28, flagMultiDayTest);

				setValue(preparedStatement, 29, appointmentData.getAdminDate());

				setValue(preparedStatement, 30, appointmentData.getCandidatePhoto());

				preparedStatement.execute();
			} 
			else
			{
				// The update alone does not produce a history row when the incoming status equals
				// the stored status or is 0. Example: stored status S with incoming S, or incoming
				// 0, writes no history row, while any other incoming status writes one.
				if (appointmentData.getStatusCode() == appointmentDataRec.getStatusCode()
						|| appointmentData.getStatusCode() == 0)
					newInstance = false;

					// The SQL is built for every update; only the line above depends on the if.
					// TST_STRT_TS is set only while the stored start date is null, so a recorded
					// start time is never overwritten. TST_ADM_DTE is set only when an admin date
					// is supplied. The object and package numbers are joined through getSetValue
					// rather than bound.
					sql = "UPDATE " + getSchemaName() + "APNTMT " 
							+ "SET APLCTN_VRSN_CDE=" + appointmentData.getApplicationVersion() + ","
							+ "APNTMT_STS_TYP_CDE=" + appointmentData.getStatusCode() + ","
							+ "APNTMT_STS_LST_UPDT_TS=?,"
							
							+ ( appointmentDataRec.getTestStartDate() == null ? "TST_STRT_TS=?," : "")
							
							+ ( appointmentData.getAdminDate() != null ? "TST_ADM_DTE=?," : "") 
							+ "CMPNT_PKG_CDE=?,"
							+ "APNTMT_PRBL_OBJ_NO="
							+ getSetValue(appointmentData.getObjectCode()) 
							+ ","
							+ "APNTMT_SB_STS_TXT=?,"
							+ "TST_ADM_CDE=?,"
							+ "STN_ADM_CDE=?,"
							+ "STN_PGM_CDE=?,"
							+ "TST_PKG_NO="
							+ getSetValue(appointmentData.getPackageCode()) 
							+ ","
							+ "APNTMT_PRMTRC_NO=?,"
							+ "TST_CNTR_CDE=?,"
							+ "TST_CNTR_LAB_CDE=?,"
							+ "TST_CNTR_SEAT_CDE=?,"
							+ "TST_INSTNC_NAM=?,"
							+ "EXTRNL_APNTMT_NO=?";

				// Add PRBL_OBJ_FRM_NAM

				if (appointmentData.getFormCode() != null)
				{
					// From here on, each optional column is appended only when its incoming value
					// is present: non-null for text, above 0 for launch mode, nonzero for the
					// version number, and not blank for the directory. An absent value therefore
					// keeps the stored column instead of clearing it.
					sql += ",PRBL_OBJ_FRM_NAM=?";
				}

				// Add TST_CNFGN_VRSN_TXT

				if (appointmentData.getTestConfigInfo() != null)
				{
					sql += ",TST_CNFGN_VRSN_TXT=?";
				}

				// Add EXCL_FRM_TXT

				if (appointmentData.getExcludeForms() != null)
				{
					sql += ",EXCL_FRM_TXT=?";
				}

				// Add LNCH_MDE_CDE

				if (appointmentData.getLaunchMode() > 0)
				{
					// The launch mode is joined into the SQL as a number and has no placeholder,
					// so the binding section below has no matching step for it.
					sql += ",LNCH_MDE_CDE=" + appointmentData.getLaunchMode();
				}

				// Add LCL_SRVR_NAM

				if (appointmentData.getCacheProxyId() != null)
				{
					sql += ",LCL_SRVR_NAM=?";
				}

				// Add DLVY_TMPLT_ID

				if (appointmentData.getDeliveryTemplateId() != null)
				{
					sql += ",DLVY_TMPLT_ID=?";
				}

				// Add SCR_VRSN_TXT

				if (appointmentData.getSkmVersion() != null)
				{
					sql += ",SCR_VRSN_TXT=?";
				}

				// Add ADM_CNTRL_DFNTN_ID

				if (appointmentData.getAcdId() != null)
				{
					sql += ",ADM_CNTRL_DFNTN_ID=?";
				}

				// Add ADM_CNTRL_DFNTN_VRSN_NO

				if (appointmentData.getAcdVersion() != 0)
				{
					// Also joined into the SQL as a number, so no placeholder index is used.
					sql += ",ADM_CNTRL_DFNTN_VRSN_NO=" + appointmentData.getAcdVersion();
				}

				// Add MLTPL_DY_TST_FLG

				if (appointmentData.isMultiDayTest() != null)
				{
					// Written as a quoted 'Y' or 'N' literal, without a placeholder. A null flag
					// leaves the stored value unchanged.
					sql += ",MLTPL_DY_TST_FLG='" + (appointmentData.isMultiDayTest() ? "Y" : "N") + "'";
				}

				// Add RSLT_SB_DIRCTY_NAM

				if (rsltSubDir != null && rsltSubDir.trim().length() > 0)
				{
					// A value made only of spaces is skipped because of the trim test, but a
					// non-blank value is bound untrimmed, with any surrounding spaces kept.
					sql += ",RSLT_SB_DIRCTY_NAM=?";
				}

				sql += " WHERE APNTMT_NO=? AND REG_SYS_ID=?";
				
				// The bindings must follow the placeholder order above: status timestamp, optional
				// start date, optional admin date, eleven fixed text columns, the optional text
				// columns in the order they were appended, then the key pair. Columns joined into
				// the SQL as numbers or literals take no index.
				preparedStatement = connection.prepareStatement(sql);

				// parameter index for the prepared statement
				int i = 1;

				// A missing status-change time is replaced with the current time rather than bound
				// as null.
				if (appointmentData.getStatusUpdated() == null)
				{
					setValue(preparedStatement, i++, new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));
				}
				else
				{
					setValue(preparedStatement, i++, appointmentData.getStatusUpdated());
				}

				// Uses the same test as the SQL builder, so a placeholder exists exactly when this
				// binds. When the stored start date exists, it is copied onto the incoming object
				// so that the returned data matches the database.
				if (appointmentDataRec.getTestStartDate() == null)
				{
					setValue(preparedStatement, i++, appointmentData.getTestStartDate());
				}
				else
				{
					appointmentData.setTestStartDate(appointmentDataRec.getTestStartDate());
				}

				// If the admin date has a value, use it for the update
				if (appointmentData.getAdminDate() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getAdminDate());
				}

				// These eleven bindings match the fixed placeholders from CMPNT_PKG_CDE to
				// EXTRNL_APNTMT_NO, skipping the two numeric columns joined into the SQL.
				setValue(preparedStatement, i++, appointmentData.getPackageId());
				setValue(preparedStatement, i++, appointmentData.getSubStatus());
				setValue(preparedStatement, i++, appointmentData.getAdminCode());
				setValue(preparedStatement, i++, appointmentData.getStnAdminCode());
				setValue(preparedStatement, i++, appointmentData.getStnProgramCode());
				setValue(preparedStatement, i++, appointmentData.getPrometricAppointId());
				setValue(preparedStatement, i++, appointmentData.getTestCenterCode());
				setValue(preparedStatement, i++, appointmentData.getTestCenterLabCode());
				setValue(preparedStatement, i++, appointmentData.getTestCenterSeatCode());
				setValue(preparedStatement, i++, appointmentData.getInstanceName());
				setValue(preparedStatement, i++, appointmentData.getExtAppointId());

				if (appointmentData.getFormCode() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getFormCode());
				}

				if (appointmentData.getTestConfigInfo() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getTestConfigInfo());
				}

				if (appointmentData.getExcludeForms() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getExcludeForms());
				}

				if (appointmentData.getCacheProxyId() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getCacheProxyId());
				}

				if (appointmentData.getDeliveryTemplateId() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getDeliveryTemplateId());
				}

				if (appointmentData.getSkmVersion() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getSkmVersion());
				}

				if (appointmentData.getAcdId() != null)
				{
					setValue(preparedStatement, i++, appointmentData.getAcdId());
				}

				if (rsltSubDir != null && rsltSubDir.trim().length() > 0)
				{
					setValue(preparedStatement, i++, rsltSubDir);
				}

				// The key pair always takes the last two placeholders. For example, with no
				// optional parts present, the candidate id lands at index 13 and the registration
				// system at index 14.
				preparedStatement.setString(i++, appointmentData.getCandidateId());
				preparedStatement.setString(i, appointmentData.getRegistrationSystemId());

				preparedStatement.execute();
			}

			// A testMode of -1 suppresses the history row even for a new appointment. The row
			// records this server's id, not the appointment's cache proxy id, and gets the stored
			// record (null on the insert path) so that a restart reason can be derived from it.
			if (newInstance && testMode != -1) {
				logger.debug("createOrUpdateAppointment(): inserting new instance history record");
				final InstanceRecordData instanceData = new InstanceRecordData(appointmentData.getCandidateId(),
						appointmentData.getRegistrationSystemId(), ServerProperties.getServerId(), testMode,
						appointmentData.getStatusCode(), appointmentData.getSubStatus());
				instanceData.setPrometricAppointId(appointmentData.getPrometricAppointId());
				instanceData.setTestCenterCode(appointmentData.getTestCenterCode());
				instanceData.setTestCenterLabCode(appointmentData.getTestCenterLabCode());
				instanceData.setTestCenterSeatCode(appointmentData.getTestCenterSeatCode());
				instanceData.setRestartReason(appointmentDataRec);

				insertInstanceData(instanceData);
			}
		} catch (final SQLException sqlException) {
			logger.error("createOrUpdateAppointment()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("createOrUpdateAppointment()", sqlException);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
		return appointmentData;
	}

	/**
	 * Overwrites the result directory of one appointment as given, without the version-prefix
	 * stripping done in createOrUpdateAppointment. An unknown key pair updates no rows and raises
	 * no error.
	 */
	@Override
	public void updateResultDataDirectory(String candidateId, String registrationSystemId, String rsltSubDir) {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET RSLT_SB_DIRCTY_NAM=? "
					+ "WHERE APNTMT_NO=? AND REG_SYS_ID=?";

			statement = connection.prepareStatement(sql);
			statement.setString(1, rsltSubDir);
			statement.setString(2, candidateId);
			statement.setString(3, registrationSystemId);
			statement.executeUpdate();
		}

		catch (SQLException sqlException) {
			logger.error("updateResultDataDirectory()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("updateResultDataDirectory()", sqlException);
		} finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Reads the stored row first so that the history row's restart reason reflects the state
	 * before the update. It then sets the status, the status time (the given one or now), the
	 * substatus and TST_INSTNC_NAM, and appends a history row. No APNTMT row is created when none
	 * exists, yet the history row is still inserted.
	 */
	@Override
	public void updateAppointmentStatus(String candidateId, String registrationSystemId, int statusCode,
			String subStatus, Timestamp statusUpdated, int testMode) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;

		try {
			logger.debug("updateAppointmentStatus(): update appointment = {}/{} to status = {}", candidateId,
					registrationSystemId, statusCode);
			TestAppointmentData appointmentData = getAppointmentData(candidateId, registrationSystemId, false);

			connection = getConnection();

			sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET APNTMT_STS_TYP_CDE=" + statusCode + ","
					+ "APNTMT_STS_LST_UPDT_TS=?," + "APNTMT_SB_STS_TXT=?,"
					+ "TST_INSTNC_NAM=? " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=?";

			preparedStatement = connection.prepareStatement(sql);

			if (statusUpdated != null) {
				setValue(preparedStatement, 1, statusUpdated);
			} else {
				setValue(preparedStatement, 1, new Timestamp(System.currentTimeMillis()));
			}

			preparedStatement.setString(2, subStatus);
			// TST_INSTNC_NAM receives this server's id, not a caller-supplied name.
			preparedStatement.setString(3, ServerProperties.getServerId());
			preparedStatement.setString(4, candidateId);
			preparedStatement.setString(5, registrationSystemId);

			preparedStatement.executeUpdate();
			preparedStatement.close();

			InstanceRecordData instanceRecordData = new InstanceRecordData(candidateId, registrationSystemId,
					ServerProperties.getServerId(), testMode, statusCode, subStatus);

			instanceRecordData.setRestartReason(appointmentData);
			insertInstanceData(instanceRecordData);
		}

		catch (SQLException sqlException) {
			logger.error("updateAppointmentStatus()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("updateAppointmentStatus()", sqlException);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Works like the shorter overload, but also writes the three test center codes to APNTMT and
	 * copies them to the history row. Null codes are passed to setString unchanged, so they
	 * replace the stored codes.
	 */
	@Override
	public void updateAppointmentStatus(String candidateId, String registrationSystemId, int statusCode,
			String subStatus, Timestamp statusUpdated, String testCenterCode, String testCenterLabCode,
			String testCenterSeatCode, int testMode) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;

		try {
			logger.debug("updateAppointmentStatus(): update appointment with test center info = {}/{} to status = {}",
					candidateId, registrationSystemId, statusCode);
			TestAppointmentData appointmentData = getAppointmentData(candidateId, registrationSystemId, false);

			connection = getConnection();

			sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET APNTMT_STS_TYP_CDE=" + statusCode + ","
					+ "APNTMT_STS_LST_UPDT_TS=?," + "APNTMT_SB_STS_TXT=?,"
					+ "TST_CNTR_CDE=?," + "TST_CNTR_LAB_CDE=?,"
					+ "TST_CNTR_SEAT_CDE=?," + "TST_INSTNC_NAM=? "
					+ "WHERE APNTMT_NO=? AND "
					+ "REG_SYS_ID=?";

			preparedStatement = connection.prepareStatement(sql);

			if (statusUpdated != null) {
				setValue(preparedStatement, 1, statusUpdated);
			} else {
				setValue(preparedStatement, 1, new Timestamp(System.currentTimeMillis()));
			}

			preparedStatement.setString(2, subStatus);
			preparedStatement.setString(3, testCenterCode);
			preparedStatement.setString(4, testCenterLabCode);
			preparedStatement.setString(5, testCenterSeatCode);
			preparedStatement.setString(6, ServerProperties.getServerId());
			preparedStatement.setString(7, candidateId);
			preparedStatement.setString(8, registrationSystemId);

			preparedStatement.executeUpdate();
			preparedStatement.close();

			InstanceRecordData instanceRecordData = new InstanceRecordData(candidateId, registrationSystemId,
					ServerProperties.getServerId(), testMode, statusCode, subStatus);
			instanceRecordData.setTestCenterCode(testCenterCode);
			instanceRecordData.setTestCenterLabCode(testCenterLabCode);
			instanceRecordData.setTestCenterSeatCode(testCenterSeatCode);
			instanceRecordData.setRestartReason(appointmentData);
			insertInstanceData(instanceRecordData);
		}

		catch (SQLException sqlException) {
			logger.error("updateAppointmentStatus()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("updateAppointmentStatus()", sqlException);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Unlike the other overloads, this one first creates a missing appointment through
	 * createOrUpdateAppointment with test mode 12. That call adds a history row for the new
	 * appointment, and after that this method writes the status, substatus and the given instance
	 * name. It appends no history row of its own, so an existing appointment gets only the APNTMT
	 * update.
	 */
	@Override
	public void updateAppointmentStatus(String candidateId, String registrationSystemId, int statusCode,
			String subStatus, Timestamp statusUpdated, String instanceName) {
		logger.debug("updateAppointmentStatus(): update appointment with instance = {}/{} to status = {}", candidateId,
				registrationSystemId, statusCode);

		if (getAppointmentData(candidateId, registrationSystemId, false) == null) {
			TestAppointmentData newAppointmentData = new TestAppointmentData(candidateId, registrationSystemId,
					ServerUtility.getSystemVersionId(), 0, statusUpdated, "", instanceName);
			createOrUpdateAppointment(newAppointmentData, 12);
		}

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;

		// The creation above has already committed through its own connections, so this update
		// runs on a fresh connection after it.
		try {
			connection = getConnection();

			sql = "UPDATE " + getSchemaName() + "APNTMT SET " + "APNTMT_STS_TYP_CDE=" + statusCode + ","
					+ "APNTMT_STS_LST_UPDT_TS=?," + "APNTMT_SB_STS_TXT=?," + "TST_INSTNC_NAM=? "
					+ "WHERE APNTMT_NO=? AND REG_SYS_ID=?";

			preparedStatement = connection.prepareStatement(sql);

			if (statusUpdated != null) {
				setValue(preparedStatement, 1, statusUpdated);
			} else {
				setValue(preparedStatement, 1, new Timestamp(System.currentTimeMillis()));
			}

			preparedStatement.setString(2, subStatus);
			preparedStatement.setString(3, instanceName);
			preparedStatement.setString(4, candidateId);
			preparedStatement.setString(5, registrationSystemId);

			preparedStatement.executeUpdate();
			preparedStatement.close();
		}

		catch (SQLException sqlException) {
			logger.error("updateAppointmentStatus()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("updateAppointmentStatus()", sqlException);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Returns true when at least one session record of type 7 exists for the appointment. A COUNT
	 * query always returns one row, so the false at the end covers the zero count.
	 */
	@Override
	public boolean isLRCExist(String candidateId, String registrationSystemId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT COUNT(*) FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_REC_TYP_CDE=" + 7;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				if (resultSet.getInt(1) > 0)
					return true;
			}
		}

		catch (SQLException sqlException) {
			logger.error("isLRCExist()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("isLRCExist()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return false;
	}

	/**
	 * Returns true at once if isLRCExist does. Otherwise it scans every type-3 session record and
	 * returns true on the first stored instruction that is not one of the five status, alert or
	 * log classes listed below. Example: records holding only WorkstationStatus and ServerStatus
	 * instructions give false. Returning from inside the loop still runs the finally block, so the
	 * result set, statement and connection are closed.
	 */
	@Override
	public boolean isDeltaExist(String candidateId, String registrationSystemId) {
		if (isLRCExist(candidateId, registrationSystemId))
			return true;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT APNTMT_SESN_OBJ_BLOB FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_REC_TYP_CDE=" + 3;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				// Decoding takes two steps: the blob becomes a TestSessionData, then its delta
				// bytes are uncompressed using the stored uncompressed size and deserialized into
				// an instruction array.
				TestSessionData testSessionData = (TestSessionData) ServerUtility
						.convertByteToObject(resultSet.getBytes("APNTMT_SESN_OBJ_BLOB"));

				ServerInstruction[] serverInstructions = (ServerInstruction[]) ServerUtility
				.convertByteToObject(
						ServerUtility.uncompressData(
						testSessionData.getDeltaData(),
						testSessionData.getUncompressedSize()
						)
						);

				// A null instruction array is passed over and the scan moves on to the next
				// record.
				if (serverInstructions != null) {
					for (int i = 0; i < serverInstructions.length; i++) {
						if (!(serverInstructions[i] instanceof WorkstationStatus)
								&& !(serverInstructions[i] instanceof ServerStatus)
								&& !(serverInstructions[i] instanceof ClientAdminAlert)
								&& !(serverInstructions[i] instanceof ClientStatusAlert)
								&& !(serverInstructions[i] instanceof PrintServerLogMessage))
							return true;
					}
				}
			}
		}

		catch (SQLException sqlException) {
			logger.error("isDeltaExist()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("isDeltaExist()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return false;
	}

	/**
	 * Fetches the one record with the given sequence number and type, or returns null. The
	 * dataType argument is copied onto the deserialized object, so the returned object reports the
	 * queried type whatever its serialized copy holds. The sequence number and type are joined
	 * into the SQL as numbers.
	 */
	@Override
	public TestSessionData getSessionRecordData(String candidateId, String registrationSystemId, int seqNo,
			int dataType) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		TestSessionData testSessionData = null;

		try {
			connection = getConnection();

			sql = "SELECT APNTMT_SESN_REC_TYP_CDE,APNTMT_SESN_OBJ_BLOB FROM " + getSchemaName() + "APNTMT_SESN_REC "
					+ "WHERE APNTMT_NO=? AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_SEQ_NO=" + seqNo + " AND APNTMT_SESN_REC_TYP_CDE=" + dataType;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				testSessionData = (TestSessionData) ServerUtility
						.convertByteToObject(resultSet.getBytes("APNTMT_SESN_OBJ_BLOB"));

				testSessionData.setDataType(dataType);
			}
		}

		catch (SQLException sqlException) {
			logger.error("getSessionRecordData()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("getSessionRecordData()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return testSessionData;
	}

	/**
	 * The subquery finds the highest sequence number for this appointment and type, and the outer
	 * query loads that record, so the key pair is bound twice: positions 1 and 2 for the outer
	 * query, 3 and 4 for the inner one. Returns null when the appointment has no record of that
	 * type.
	 */
	@Override
	public TestSessionData getSessionLastRecordDataByType(String candidateId, String registrationSystemId,
			int dataType) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT APNTMT_SESN_OBJ_BLOB FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_REC_TYP_CDE=" + dataType + " AND " + "APNTMT_SESN_SEQ_NO IN ("
					+ "SELECT MAX(APNTMT_SESN_SEQ_NO) " + "FROM " + getSchemaName() + "APNTMT_SESN_REC "
					+ "WHERE APNTMT_NO=? AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_REC_TYP_CDE=" + dataType + ")";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			statement.setString(3, candidateId);
			statement.setString(4, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				TestSessionData testSessionData = (TestSessionData) ServerUtility
						.convertByteToObject(resultSet.getBytes("APNTMT_SESN_OBJ_BLOB"));

				testSessionData.setDataType(dataType);
				return testSessionData;
			}
		}

		catch (SQLException sqlException) {
			logger.info("getSessionLastRecordDataByType()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException(getClassName() + ".getSessionLastRecordDataByType()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return null;
	}

	/**
	 * Returns the records of one type in ascending sequence order, each tagged with the queried
	 * type. When there are none, the result is null, not an empty array. Example: three matching
	 * rows give an array of length 3, ordered by APNTMT_SESN_SEQ_NO.
	 */
	@Override
	public TestSessionData[] getSessionRecordDataByType(String candidateId, String registrationSystemId, int dataType) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		TestSessionData[] testSessions = null;
		ArrayList<TestSessionData> testSessionList = null;

		try {
			connection = getConnection();

			sql = "SELECT APNTMT_SESN_OBJ_BLOB FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_REC_TYP_CDE=" + dataType + " ORDER BY " + "APNTMT_SESN_SEQ_NO";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			testSessionList = new ArrayList<TestSessionData>();

			while (resultSet.next()) {
				TestSessionData testSessionData = (TestSessionData) ServerUtility
						.convertByteToObject(resultSet.getBytes("APNTMT_SESN_OBJ_BLOB"));
				testSessionData.setDataType(dataType);
				testSessionList.add(testSessionData);
			}

			if (testSessionList.size() > 0) {
				testSessions = new TestSessionData[testSessionList.size()];
				testSessionList.toArray(testSessions);
			}
		}

		catch (SQLException sqlException) {
			logger.info("getSessionRecordDataByType()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("getSessionRecordDataByType()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return testSessions;
	}

	/**
	 * The type, sequence and both sizes are joined into the SQL as numbers, and the key pair,
	 * timestamp and serialized object are bound. When the insert fails with a message containing
	 * "unique constraint", the existing record with the same type and sequence is deleted and the
	 * insert is tried again once. So a duplicate replaces the stored record, and any other failure
	 * is thrown.
	 */
	@Override
	public void insertSessionRecordData(TestSessionData testSessionData) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		String insertClause = "INSERT INTO " + getSchemaName() + "APNTMT_SESN_REC " + "(APNTMT_NO,"
				+ "REG_SYS_ID,"
				+ "APNTMT_SESN_REC_TYP_CDE,"
				+ "APNTMT_SESN_SEQ_NO,"
				+ "APNTMT_SESN_TS,"
				+ "APNTMT_SESN_OBJ_SZ_NO," 
				+ "APNTMT_SESN_OBJ_CMPRS_SZ_NO,"
				+ "APNTMT_SESN_OBJ_BLOB) " + "VALUES (" 
				+ "?," 
				+ "?," 
				+testSessionData.getDataType() + "," 
				+ testSessionData.getRecordSeq() + "," 
				+ "?,"
				+ testSessionData.getUncompressedSize() + "," 
				+ testSessionData.getCompressedSize() + ","
				+ "?)";

		try {
			connection = getConnection();
			preparedStatement = connection.prepareStatement(insertClause);

			// The timestamp is set on the caller's object before it is serialized, so the blob and
			// APNTMT_SESN_TS hold the same time.
			if (testSessionData.getTimestamp() == null)
			{
				testSessionData.setTimestamp(new Timestamp(System.currentTimeMillis()));
			}

			preparedStatement.setString(1, testSessionData.getCandidateId());
			preparedStatement.setString(2, testSessionData.getRegistrationSystemId());
			setValue(preparedStatement, 3, testSessionData.getTimestamp());
			setValue(preparedStatement, 4, ServerUtility.convertObjectToByte(testSessionData));
			preparedStatement.execute();
			logger.debug("insertSessionRecordData()\nSQL = {}", insertClause);
		}

		catch (SQLException exception) {
			// The duplicate case is recognised only by this text in the driver's message. A
			// message worded differently goes to the else branch and is thrown.
			if (exception.getMessage().indexOf("unique constraint") != -1) {
				// This delete runs on its own connection through deleteSessionRecordBySeq, and the
				// insert is then retried on the connection kept open from the first attempt.
				deleteSessionRecordBySeq(testSessionData.getCandidateId(), testSessionData.getRegistrationSystemId(),
						testSessionData.getDataType(), testSessionData.getRecordSeq());

				try {
					closeSqlObject(preparedStatement);
					preparedStatement = connection.prepareStatement(insertClause);

					if (testSessionData.getTimestamp() == null)
					{
						testSessionData.setTimestamp(new Timestamp(System.currentTimeMillis()));
					}

					preparedStatement.setString(1, testSessionData.getCandidateId());
					preparedStatement.setString(2, testSessionData.getRegistrationSystemId());
					setValue(preparedStatement, 3, testSessionData.getTimestamp());
					setValue(preparedStatement, 4, ServerUtility.convertObjectToByte(testSessionData));
					preparedStatement.execute();
					logger.error("insertSessionRecordData(): SQL = {}", insertClause);
				}

				catch (SQLException restartException) {
					logger.error("insertSessionRecordData()\nSQL = {}", insertClause, restartException);
					throw new DatabaseAccessException(getClassName() + ".insertSessionRecordData()",
							restartException);
				}
			} else {
				logger.error("insertSessionRecordData()\nSQL = {}", insertClause, exception);
				throw new DatabaseAccessException("insertSessionRecordData()", exception);
			}
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Returns one more than the highest sequence number among session records whose type is not 3,
	 * 7 or 8. Example: a highest value of 1004 gives 1005. When no record matches, MAX yields a
	 * single SQL NULL row, getInt reads it as 0, and the result is 1.
	 */
	@Override
	public int getSessionRecordNextSeq(String candidateId, String registrationSystemId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT MAX(APNTMT_SESN_SEQ_NO) FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? AND "
					+ "APNTMT_SESN_REC_TYP_CDE <> " + 3 + " AND "
					+ "APNTMT_SESN_REC_TYP_CDE <> " + 7 + " AND "
					+ "APNTMT_SESN_REC_TYP_CDE <> " + 8;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next())
				return resultSet.getInt(1) + 1;
		}

		catch (SQLException exception) {
			logger.error("getSessionRecordNextSeq()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException(getClassName() + ".getSessionRecordNextSeq()", exception);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return 1000; // Seq# starts at 1000 when no row is returned
	}

	/**
	 * Returns the highest sequence number among records of types 3, 7 and 8, the types that
	 * getSessionRecordNextSeq leaves out. When none exist, MAX yields NULL, which getInt reads as
	 * 0.
	 */
	@Override
	public int getSessionRecordDeltaMaxSeq(String candidateId, String registrationSystemId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT MAX(APNTMT_SESN_SEQ_NO) FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? AND "
					+ "(APNTMT_SESN_REC_TYP_CDE=" + 3 + " OR "
					+ "APNTMT_SESN_REC_TYP_CDE=" + 7 + " OR "
					+ "APNTMT_SESN_REC_TYP_CDE=" + 8 + ")";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next())
				return resultSet.getInt(1);
		}

		catch (SQLException exception) {
			logger.info("getSessionRecordDeltaMaxSeq()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException(getClassName() + ".getSessionRecordDeltaMaxSeq()", exception);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return 0;
	}

	/**
	 * Deletes every session record of one type for the appointment. Matching nothing is not an
	 * error.
	 */
	@Override
	public void deleteSessionRecordByType(String candidateId, String registrationSystemId, int dataType) {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "DELETE FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=? AND "
					+ "REG_SYS_ID=? AND " + "APNTMT_SESN_REC_TYP_CDE=" + dataType;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			statement.execute();
		}

		catch (SQLException sqlException) {
			logger.error("deleteSessionRecordByType()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("deleteSessionRecordByType()", sqlException);
		} finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Deletes a single record identified by type and sequence number. insertSessionRecordData
	 * calls this to clear a duplicate before retrying.
	 */
	@Override
	public void deleteSessionRecordBySeq(String candidateId, String registrationSystemId, int dataType, int recordSeq) {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "DELETE FROM " + getSchemaName() + "APNTMT_SESN_REC " + "WHERE APNTMT_NO=? AND "
					+ "REG_SYS_ID=? AND " + "APNTMT_SESN_REC_TYP_CDE=" + dataType
					+ " AND " + "APNTMT_SESN_SEQ_NO=" + recordSeq;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			statement.execute();
		}

		catch (SQLException sqlException) {
			logger.error("deleteSessionRecordBySeq()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("deleteSessionRecordBySeq()", sqlException);
		} finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Changes the type of the record at recordSeq from currentDataType to replaceDataType. When a
	 * record with the target type already exists at that sequence number, nothing changes and the
	 * source record keeps its current type. The check and the update run on separate connections.
	 */
	@Override
	public void updateSessionRecordType(String candidateId, String registrationSystemId, int recordSeq,
			int currentDataType, int replaceDataType) {
		if (getSessionRecordData(candidateId, registrationSystemId, recordSeq, replaceDataType) != null)
			return;

		Connection connection = null;
		PreparedStatement statement = null;
		String sql = null;

		try {
			connection = getConnection();
			sql = "UPDATE " + getSchemaName() + "APNTMT_SESN_REC " + "SET APNTMT_SESN_REC_TYP_CDE="
					+ replaceDataType + " WHERE APNTMT_NO=? AND " + "REG_SYS_ID=?"
					+ " AND " + "APNTMT_SESN_SEQ_NO=" + recordSeq + " AND "
					+ "APNTMT_SESN_REC_TYP_CDE=" + currentDataType;
			logger.debug("updateSessionRecordType(): SQL = {}", sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			statement.execute();
		}

		catch (SQLException sqlException) {
			logger.info("updateSessionRecordType()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("updateSessionRecordType()", sqlException);
		} finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Returns true when any history row of the appointment has status 500 or 504. The current
	 * APNTMT status is not consulted.
	 */
	@Override
	public boolean isCompleteTest(String candidateId, String registrationSystemId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT COUNT(*) FROM " + getSchemaName() + "TST_INSTNC " + " WHERE APNTMT_NO=?"
					+ " AND " + "REG_SYS_ID=? AND " + "(APNTMT_STS_TYP_CDE="
					+ 500 + " OR "
					+ "APNTMT_STS_TYP_CDE=" + 504 + ")";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				if (resultSet.getInt(1) > 0)
					return true;
			}
		}

		catch (SQLException exception) {
			logger.error("isCompleteTest()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException("isCompleteTest()", exception);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return false;
	}

	/**
	 * Returns the appointment's history rows in ascending sequence order, with the test center
	 * fields copied onto each. When there are no rows the list is empty, never null.
	 */
	@Override
	public ArrayList<InstanceRecordData> getInstanceData(String candidateId, String registrationSystemId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT TST_INSTNC_SEQ_NO,TST_INSTNC_STRT_TS,TST_INSTNC_NAM,TST_MDE_CDE,APNTMT_STS_TYP_CDE,"
					+ "APNTMT_SB_STS_TXT,RSTRT_RSN_CDE,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,"
					+ "TST_CNTR_SEAT_CDE " + "FROM " + getSchemaName() + "TST_INSTNC " + "WHERE APNTMT_NO = ?"
					+ " AND " + "REG_SYS_ID=? "
					+ "ORDER BY TST_INSTNC_SEQ_NO";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();
			ArrayList<InstanceRecordData> instanceList = new ArrayList<InstanceRecordData>();

			while (resultSet.next()) {
				InstanceRecordData instanceRecordData = new InstanceRecordData(candidateId, registrationSystemId,
						resultSet.getInt("TST_INSTNC_SEQ_NO"), resultSet.getTimestamp("TST_INSTNC_STRT_TS"),
						resultSet.getString("TST_INSTNC_NAM"), resultSet.getInt("TST_MDE_CDE"),
						resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getString("APNTMT_SB_STS_TXT"),
						resultSet.getInt("RSTRT_RSN_CDE"));
				instanceRecordData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				instanceRecordData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				instanceRecordData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				instanceRecordData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				instanceList.add(instanceRecordData);
			}

			return instanceList;
		}

		catch (SQLException sqlException) {
			logger.info("getInstanceData()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("getInstanceData()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Gives the history row the next sequence number and writes that number back onto the caller's
	 * object before inserting. The test mode, status, restart reason and sequence are joined into
	 * the SQL as numbers. A null timestamp is replaced with the current time. The MAX read and the
	 * insert are separate statements on one connection.
	 */
	@Override
	public void insertInstanceData(InstanceRecordData instanceRecordData) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();
			sql = "SELECT MAX(TST_INSTNC_SEQ_NO) FROM " + getSchemaName() + "TST_INSTNC " + "WHERE APNTMT_NO = ?"
					+ " AND " + "REG_SYS_ID=?";

			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, instanceRecordData.getCandidateId());
			preparedStatement.setString(2, instanceRecordData.getRegistrationSystemId());
			preparedStatement.execute();
			resultSet = preparedStatement.getResultSet();

			// Example: existing sequence numbers 1, 2 and 3 give 4. With no history rows, MAX is
			// NULL, getInt reads 0, and the first row gets 1.
			if (resultSet.next())
				instanceRecordData.setSeqenceNum(resultSet.getInt(1) + 1);

			// The query objects are closed here because the same variables are reused for the
			// insert, and the finally block only sees the last values assigned.
			closeSqlObject(resultSet);
			closeSqlObject(preparedStatement);

			sql = "INSERT INTO " + getSchemaName() + "TST_INSTNC " + "(APNTMT_NO," + "REG_SYS_ID,"
					+ "TST_MDE_CDE,"
					+ "TST_INSTNC_NAM,"
					+ "APNTMT_STS_TYP_CDE,"
					+ "APNTMT_SB_STS_TXT,"
					+ "RSTRT_RSN_CDE,"
					+ "TST_INSTNC_SEQ_NO,"
					+ "TST_INSTNC_STRT_TS,"
					+ "APNTMT_PRMTRC_NO,"
					+ "TST_CNTR_CDE,"
					+ "TST_CNTR_LAB_CDE,"
					+ "TST_CNTR_SEAT_CDE) " + "VALUES (?,?,"
					+ instanceRecordData.getTestMode() + ",?,"
					+ instanceRecordData.getStatusCode() + ",?,"
					+ instanceRecordData.getRestartReason() + ","
					+ instanceRecordData.getSeqenceNum() + "," 
					+ "?,?,?,?,?)";

			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, instanceRecordData.getCandidateId());
			preparedStatement.setString(2, instanceRecordData.getRegistrationSystemId());
			preparedStatement.setString(3, instanceRecordData.getInstanceName());
			preparedStatement.setString(4, instanceRecordData.getSubStatusCode());

			if (instanceRecordData.getTimestamp() == null)
				setValue(preparedStatement, 5, new Timestamp(System.currentTimeMillis()));
			else {
				setValue(preparedStatement, 5, instanceRecordData.getTimestamp());
			}

			setValue(preparedStatement, 6, instanceRecordData.getPrometricAppointId());
			setValue(preparedStatement, 7, instanceRecordData.getTestCenterCode());
			setValue(preparedStatement, 8, instanceRecordData.getTestCenterLabCode());
			setValue(preparedStatement, 9, instanceRecordData.getTestCenterSeatCode());
			preparedStatement.execute();
		}

		catch (SQLException exception) {
			logger.error("insertInstanceData()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException("insertInstanceData()", exception);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Counts history rows with status 34. isLRCExist, by contrast, looks at session records of
	 * type 7.
	 */
	@Override
	public int getLRCCount(String candidateId, String registrationSystemId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT COUNT(*) FROM " + getSchemaName() + "TST_INSTNC " + "WHERE APNTMT_NO=?"
					+ " AND REG_SYS_ID=? " + "AND APNTMT_STS_TYP_CDE="
					+ 34;

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				return resultSet.getInt(1);
			}
		}

		catch (SQLException sqlException) {
			logger.info("getLRCCount()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("getLRCCount()", sqlException);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return 0;
	}

	/**
	 * Counts history rows with any given status. COUNT always returns a row, so an appointment
	 * without history yields 0 from the query itself.
	 */
	@Override
	public int getStatusCount(String candidateId, String registrationSystemId, int statusCode) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;

		try {
			connection = getConnection();

			sql = "SELECT COUNT(*) " + "FROM " + getSchemaName() + "TST_INSTNC " + "WHERE APNTMT_NO = ?"
					+ " AND " + "REG_SYS_ID=? "
					+ "AND APNTMT_STS_TYP_CDE = " + statusCode + "";

			statement = connection.prepareStatement(sql);
			statement.setString(1, candidateId);
			statement.setString(2, registrationSystemId);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				return resultSet.getInt(1);
			}
		}

		catch (SQLException exception) {
			logger.error("getStatusCount()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException("getStatusCount()", exception);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return 0;
	}

	/**
	 * Overwrites both registration text columns on every call. A null value is bound as a CLOB
	 * null, and a non-null string goes through setObject, which lets the driver choose the type
	 * mapping.
	 */
	@Override
	public void updateRegistrationData(String candidateId, String registrationSystemId, String requiredData,
			String miscData) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;

		try {
			connection = getConnection();
			sql = "UPDATE " + getSchemaName() + "APNTMT SET " + "REG_DTA_REQD_TXT = ?,"
					+ "REG_DTA_MISC_TXT = ? " + "WHERE APNTMT_NO = ? AND "
					+ "REG_SYS_ID = ?";

			preparedStatement = connection.prepareStatement(sql);
			if(requiredData==null)
			{
				preparedStatement.setNull(1, java.sql.Types.CLOB);
			}
			else
			{
				preparedStatement.setObject(1, requiredData);
			}
			
			if(miscData==null)
			{
				preparedStatement.setNull(2, java.sql.Types.CLOB);
			}
			else
			{
				preparedStatement.setObject(2, miscData);
			}

			preparedStatement.setString(3, candidateId);
			preparedStatement.setString(4, registrationSystemId);

			preparedStatement.execute();
		}

		catch (SQLException exception) {
			logger.info("updateRegistrationData()\nSQL = {}", sql, exception);
			throw new DatabaseAccessException("updateRegistrationData()", exception);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Finds the appointment whose result directory is "<name>.processed" or starts with "<name>~",
	 * within the given registration system and package, limited to the current system version.
	 * Example: for "abc" the rows "abc.processed" and "abc~2" both match. The result is
	 * {APNTMT_NO, directory}, with a null directory returned as "", or null when nothing matches.
	 * Any exception, including the one for several matches, is logged and rethrown unwrapped.
	 */
	public String[] getAppointmentId(String processedResultDataDirectoryName, String registrationSystemId,
			String packageId) throws Exception {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		String appointmentId[] = null;
		int noAppointments = 0;

		try {
			connection = getConnection();

			sql = "SELECT RSLT_SB_DIRCTY_NAM,APNTMT_NO FROM " + getSchemaName() + "APNTMT " + "WHERE REG_SYS_ID=?"
					+ " AND " + "CMPNT_PKG_CDE=? AND "
					+ "(RSLT_SB_DIRCTY_NAM=?" + " OR RSLT_SB_DIRCTY_NAM LIKE ?"
					+ ") " + "AND APLCTN_VRSN_CDE="
					+ ServerProperties.getSystemVersion();

			statement = connection.prepareStatement(sql);
			statement.setString(1, registrationSystemId);
			statement.setString(2, packageId);
			statement.setString(3, processedResultDataDirectoryName + ".processed");
			statement.setString(4, processedResultDataDirectoryName + "~%");
			resultSet = statement.executeQuery();

			// The loop keeps only the last row's values but counts every row, so the duplicate
			// check after the loop sees the full number of matches.
			while (resultSet.next()) {
				String rsltSubDir = resultSet.getString("RSLT_SB_DIRCTY_NAM");

				if (rsltSubDir == null)
					rsltSubDir = "";

				appointmentId = new String[] { resultSet.getString("APNTMT_NO"), rsltSubDir };

				noAppointments++;
			}

			// Two or more matching rows raise this error inside the try, so the catch below logs
			// it and rethrows it, and the caller never gets a partial result.
			if (noAppointments > 1)
				throw new ResultDataProcessException("There are more than one rows with SQL = " + sql);
		}

		catch (Exception exception) {
			logger.info("getAppointmentId()\nSQL = {}", sql, exception);
			throw exception;
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

		return appointmentId;
	}

	/**
	 * Update the appointment status without substatus data.
	 * 
	 * @param candidateId
	 * @param registrationSystemId
	 * @param statusCode
	 * @param statusUpdated
	 */
	public void updateAppointmentStatus(String candidateId, String registrationSystemId, int statusCode,
			Timestamp statusUpdated) {
		// Updates only the status and its timestamp. It reads no stored row, writes no history
		// row, and leaves the substatus and instance name as they are. Unlike the other overloads,
		// it binds statusUpdated as given, with no fallback to the current time.
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String sql = null;

		try {
			logger.debug("updateAppointmentStatus(): update appointment without substatus = {}/{} to status = {}",
					candidateId, registrationSystemId, statusCode);
			connection = getConnection();

			sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET APNTMT_STS_TYP_CDE=" + statusCode + ","
					+ "APNTMT_STS_LST_UPDT_TS=? " + "WHERE APNTMT_NO=? AND "
					+ "REG_SYS_ID=?";

			preparedStatement = connection.prepareStatement(sql);
			setValue(preparedStatement, 1, statusUpdated);
			preparedStatement.setString(2, candidateId);
			preparedStatement.setString(3, registrationSystemId);

			preparedStatement.executeUpdate();
		}

		catch (SQLException sqlException) {
			logger.info("updateAppointmentStatus()\nSQL = {}", sql, sqlException);
			throw new DatabaseAccessException("updateAppointmentStatus()", sqlException);
		} finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}
}
