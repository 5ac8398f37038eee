package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ApplicationVersionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.NDCRestServiceLookUp;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC access to the appointment, application-version and cache-proxy tables. Each method opens
 * its own connection and closes it in a finally block, so no connection or statement outlives a
 * call.
 */
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase
		implements Result1AccessUtilitiesIF {
	private static final long serialVersionUID = 1085077291577582094L;
	private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

	private static final int STN_LOG_DATA_MAX = 256;

	@Override
	public void updateAppointmentVersion(String candidateId, String regSysId, int version) {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			// The schema name is prefixed directly to the table name, so getSchemaName() must end
			// with its own separator. For example, "ABC." gives "ABC.APNTMT".
			sqlStmt = "UPDATE " + getSchemaName() + "APNTMT "
					+ "SET APLCTN_VRSN_CDE= ?  " + "WHERE APNTMT_NO = ? AND  REG_SYS_ID= ? ";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setInt(1, version);
			stmt.setString(2, candidateId);
			stmt.setString(3, regSysId);
			// The update count is ignored. An appointment and registration pair that matches no
			// row changes nothing and raises no error.
			stmt.executeUpdate();
		} catch (SQLException e) {
			// The SQL text goes into the exception message so the failing statement shows up in
			// the trace.
			throw new DatabaseAccessException("updateAppointmentVersion()" + '\n' + sqlStmt, e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public ApplicationVersionData getApplicationVersionData(int versionId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try {
			conn = getConnection();
			String sql = "SELECT APLCTN_VRSN_CDE,APLCTN_VRSN_NAM,APLCTN_VRSN_BLOB " + "FROM "
					+ getSchemaName() + "APLCTN_VRSN WHERE APLCTN_VRSN_CDE= ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, versionId);
			resultSet = stmt.executeQuery();
			// Only the first matching row is read, and null means the version code does not exist.
			if (!resultSet.next()) {
				return null;
			}
			ApplicationVersionData data = new ApplicationVersionData(resultSet.getInt("APLCTN_VRSN_CDE"),
					resultSet.getString("APLCTN_VRSN_NAM"));
			// The whole blob is read into a byte array, so the full application payload is held in
			// memory.
			data.setData(resultSet.getBytes("APLCTN_VRSN_BLOB"));
			return data;
		} catch (SQLException e) {
			Log.error("getApplicationVersionData()", e);
			throw new DatabaseAccessException("getApplicationVersionData()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public List<ApplicationVersionData> getApplicationVersionData() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// Rows come newest code first, highest APLCTN_VRSN_CDE at index 0. An empty table
			// gives an empty list, not null.
			resultSet = stmt.executeQuery("SELECT APLCTN_VRSN_CDE,APLCTN_VRSN_NAM,APLCTN_VRSN_BLOB "
					+ "FROM " + getSchemaName() + "APLCTN_VRSN ORDER BY APLCTN_VRSN_CDE DESC");
			List<ApplicationVersionData> resultList = new ArrayList<ApplicationVersionData>();
			while (resultSet.next()) {
				ApplicationVersionData data = new ApplicationVersionData(resultSet.getInt("APLCTN_VRSN_CDE"),
						resultSet.getString("APLCTN_VRSN_NAM"));
				data.setData(resultSet.getBytes("APLCTN_VRSN_BLOB"));
				resultList.add(data);
			}
			return resultList;
		} catch (SQLException e) {
			Log.error("getApplicationVersionData()", e);
			throw new DatabaseAccessException("getApplicationVersionData()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public TestAppointmentData[] getAppointmentByInstance(final int appVersion, final String instanceName, final int status) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID,APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,"
					+ "APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,"
					+ "LNCH_MDE_CDE,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,"
					+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_STRT_TS,EXTRNL_APNTMT_NO FROM "
					+ getSchemaName() + "APNTMT "
					+ "WHERE APLCTN_VRSN_CDE= ?  AND " + "TST_INSTNC_NAM=  ? AND APNTMT_STS_TYP_CDE= ?";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setInt(1, appVersion);
			stmt.setString(2, instanceName);
			stmt.setInt(3, status);
			resultSet = stmt.executeQuery();
			ArrayList<TestAppointmentData> list = new ArrayList<TestAppointmentData>();
			while (resultSet.next()) {
				TestAppointmentData data = new TestAppointmentData(
				             resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"),
				             appVersion,status,resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				// The instance name is not selected; it comes from the argument, which every
				// returned row matched in the WHERE clause.
				data.setInstanceName(instanceName);
				data.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				data.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
				data.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				data.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				data.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				data.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				data.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				data.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				data.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				data.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				data.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				data.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				data.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				list.add(data);
			}
			// The result is null, not an empty array, when no row matches, so callers must
			// null-check before reading the length.
			TestAppointmentData[] appointmentList = null;
			if (list.size()>0) {
				appointmentList = new TestAppointmentData[list.size()];
				list.toArray(appointmentList);
			}
			return appointmentList;		
		} catch (SQLException e) {
			Log.error("getAppointmentByInstance(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentByInstance()", e);
		} finally {
			// Close in reverse order of opening: result set, then statement, then connection.
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public TestAppointmentData[] getAppointmentByTestCenter(final int appVersion, final String testCenter, final int status) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID,APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,"
					+ "APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,"
					+ "TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,"
					+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,EXTRNL_APNTMT_NO FROM "
					+ getSchemaName() + "APNTMT "
					+ "WHERE APLCTN_VRSN_CDE=" + appVersion + " AND " + "TST_CNTR_CDE= ?"
					+ " AND APNTMT_STS_TYP_CDE=" + status;
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, testCenter);
			resultSet = stmt.executeQuery();
			ArrayList<TestAppointmentData> list = new ArrayList<TestAppointmentData>();
			while (resultSet.next()) {
				TestAppointmentData data = new TestAppointmentData(
				             resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"),
				             appVersion,status,resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				// Status, version and test center are filter values, so they are copied from the
				// arguments instead of being selected. Status and version are also set again after
				// the constructor already set them.
				data.setStatusCode(status);
				data.setApplicationVersion(appVersion);
				data.setTestCenterCode(testCenter);
				data.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				data.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
				data.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				data.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				data.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				data.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				data.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				data.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				data.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				data.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				data.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));				
				list.add(data);
			}
			// Returns null rather than an empty array when nothing matches, the same as the other
			// appointment lookups.
			TestAppointmentData[] appointmentList = null;
			if (list.size()>0) {
				appointmentList = new TestAppointmentData[list.size()];
				list.toArray(appointmentList);
			}
			return appointmentList;		
		} catch (SQLException e) {
			Log.error("getAppointmentByTestCenter(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentByTestCenter()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public TestAppointmentData[] getAppointmentByPackage(final String pkgId, final String regSysId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			sqlStmt = "SELECT APNTMT_NO,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,TST_CNTR_CDE,"
					+ "APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,"
					+ "TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,"
					+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,"
					+ "TST_STRT_TS,EXTRNL_APNTMT_NO FROM "
					+ getSchemaName() + "APNTMT "
					+ "WHERE APLCTN_VRSN_CDE=" + ServerUtility.getSystemVersionId() + " AND CMPNT_PKG_CDE= ? AND REG_SYS_ID= ?";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, pkgId);
			stmt.setString(2, regSysId);
			resultSet = stmt.executeQuery();
			ArrayList<TestAppointmentData> list = new ArrayList<TestAppointmentData>();
			while (resultSet.next()) {	
				// The registration id and version come from the filter values rather than columns.
				// The version is read again for each row, so it is assumed not to change during
				// the loop.
				TestAppointmentData data = new TestAppointmentData(
				             resultSet.getString("APNTMT_NO"), regSysId,
				             ServerUtility.getSystemVersionId(), resultSet.getInt("APNTMT_STS_TYP_CDE"),
				             resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				data.setPackageId(pkgId);
				data.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				data.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
				data.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				data.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				data.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				data.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				data.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				data.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				data.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				data.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				data.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				data.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				list.add(data);
			}
			// A package with no appointments for this registration system yields null, not an
			// empty array.
			TestAppointmentData[] appointmentList = null;
			if (list.size()>0) {
				appointmentList = new TestAppointmentData[list.size()];
				list.toArray(appointmentList);
			}
			return appointmentList;			
		} catch (SQLException e) {
			Log.error("getAppointmentByPackage(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentByPackage()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	
	@Override
	public boolean updateAppointmentStatusConditional(String candidateId, String regSysId, int expectedStatus, int newStatus, 
			String expectedSubstatus, String subStatus, int testModeCode, Timestamp expectedLastStatusUpdated) {
		return false;
	}
	
			

	public String generateSQLWhereClause(String searchType, String candidateId, String prometricId,
			String centerCode, String adminCode, String stnAdminCode, int appVersion, List<String> ibtProgramCodeList,
			List<String> ibtSubprogramCodeList, List<String> regSysIdList, List<Integer> statusList,
			List<Integer> launchModeList, List<String> pkgList, String startDate, String endDate, String startAdminDate,
			String endAdminDate, String sortField, String instanceName, int numberOfDays, String launchType,
			List<String> rpVendorList, List<Integer> videoStatusList) {

		// Convenience overload. It passes every argument through unchanged and adds 0 as the final
		// argument.
		return generateSQLWhereClause(searchType, candidateId, prometricId, centerCode, adminCode, stnAdminCode, appVersion, ibtProgramCodeList,
				ibtSubprogramCodeList, regSysIdList, statusList, launchModeList, pkgList, startDate, endDate, startAdminDate,
				endAdminDate, sortField, instanceName, numberOfDays, launchType, rpVendorList, videoStatusList, 0);
	}

	
	@Override
	public String getCacheProxyURL(String candidateId, String regSysId) {
	  	String localServerName = null;
	  	// In cloud mode the local server name comes from the remote admin service; otherwise it is
	  	// read from this server's APNTMT table. Either path may give null, and that name is then
	  	// used as the proxy key.
	  	if (ServerProperties.isServerCloudMode()) {
	  		localServerName = NDCRestServiceLookUp.getIasAdminRestClientImpl().getLocalServerName(candidateId, regSysId);
	  	} else {
	  		localServerName = this.getLocalServerName(candidateId, regSysId);
	  	}
		return this.getCacheProxyUrlTxt(localServerName);	
	}

	/**
	 * Looks up the cache proxy URL for a local server name, returning null when no proxy row has
	 * that key.
	 */
	public String getCacheProxyUrlTxt(String localServerName) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			// This lookup uses ServerUtility's connection and ServerProperties' schema, not the
			// base class's getConnection() and getSchemaName(), so the proxy table is reached the
			// same way whichever path supplied the name.
			conn = ServerUtility.getDBConnection();
			sqlStmt = "SELECT b.CCHE_PRXY_URL_TXT " + "FROM " + ServerProperties.getDbSchemaName()
					+ "CCHE_PRXY b WHERE b.CCHE_PRXY_NO  = ? ";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, localServerName);			
			resultSet = stmt.executeQuery();

			if (!resultSet.next()) {
				return null;
			}
			return resultSet.getString("CCHE_PRXY_URL_TXT");
		} catch (SQLException e) {
			// Failures are logged at info level here but still rethrown as
			// DatabaseAccessException.
			Log.info("getCacheProxyURL(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getCacheProxyURL()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}		
	}


	@Override
	public String getLocalServerName(String candidateId, String regSysId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			sqlStmt = "SELECT a.LCL_SRVR_NAM " + "FROM " + getSchemaName()
					+ "APNTMT a WHERE a.APNTMT_NO= ? AND REG_SYS_ID= ?";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, candidateId);
			stmt.setString(2, regSysId);
			resultSet = stmt.executeQuery();

			// Only the first row is used; the appointment number and registration id are expected
			// to identify one appointment.
			if (!resultSet.next()) {
				return null;
			}
			return resultSet.getString("LCL_SRVR_NAM");
		} catch (SQLException e) {
			Log.info("getCacheProxyURL(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getCacheProxyURL()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

}
