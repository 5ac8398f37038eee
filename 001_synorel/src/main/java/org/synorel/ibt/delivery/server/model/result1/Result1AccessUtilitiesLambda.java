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
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.NDCRestServiceLookUp;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.sql.SQLTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.utility.ServerSql;
import org.synorel.util.encryption.EncryptionHelper;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyInfoData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessStatus;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.synorel.util.classutil.ReflectionUtil;
import java.sql.Types;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import java.util.Collections;
import java.util.Comparator;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.utilities.common.paramdata.CenterWksReportData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.model.common.CollectorUtilData;
import org.synorel.ibt.delivery.server.model.common.SqlStatement;
import org.synorel.ibt.delivery.server.standalone.APCJUploadStatusCollector;
import org.synorel.ibt.rs.util.NdcRestServiceThreadLocalContextHolder;
import java.sql.Clob;
import org.synorel.ibt.delivery.admin.common.TestCenterStationLogData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.paramdata.RtpAppointmentDataCntByPgmCode;
import java.util.Calendar;
import java.util.TimeZone;
import javax.crypto.SecretKey;
import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.localserver.common.LSOfflineStatsEvent;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminInfoData;
import org.synorel.ibt.delivery.common.serverdata.AppointmentEvent;
import org.synorel.ibt.delivery.server.common.IbisContPkgRequest;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageLoadData;
import org.synorel.ibt.delivery.server.utility.XMLGenServerLessRegistry;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt2.cloud.services.rds.domain.ULTestCenter;
import org.synorel.ibt2.cloud.services.rds.domain.ULTestCenterPK;

/**
 * JDBC access to the appointment, application-version and cache-proxy tables. Each method opens
 * its own connection and closes it in a finally block, so no connection or statement outlives a
 * call.
 *
 * Builds SQL where clauses and reads appointment records from the database.
 *
 * Database access methods for delivery weights, admin information and updated admin data.
 *
 * This class is responsible for actually writing data into and reading data from
 * the database for various processes involved in loading the script.
 *
 * Provides utilities to access result process log data.
 *
 * Database access methods for XBT upload logs, appointment station lists, and
 * test session and property override data.
 *
 * Database access methods for note form allocation, appointment lookups, LS offline statistics,
 * and test administration info.
 *
 * JDBC data access for the result1 schema. Each method opens its own connection from getConnection
 * and closes it in finally, unless the caller passed one in. Table names are prefixed with
 * getSchemaName(), which already ends in a dot.
 */
@SuppressWarnings("deprecation")
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {
	private static final long serialVersionUID = 1085077291577582094L;
	/** Logger */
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
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// the status is changed only while the appointment still has the expected status (and sub-status)
			conn = getConnection();
			String sql = "UPDATE " + getSchemaName() + "APNTMT SET APNTMT_STS_TYP_CDE=?,APNTMT_STS_LST_UPDT_TS=?,"
					+ "APNTMT_SB_STS_TXT=?,TST_INSTNC_NAM=? WHERE APNTMT_NO=? AND REG_SYS_ID=? AND APNTMT_STS_TYP_CDE=?";
			if (expectedSubstatus != null && expectedSubstatus.trim().length() > 0)
				sql += " AND APNTMT_SB_STS_TXT=?";
			if (expectedLastStatusUpdated != null)
				sql += " AND APNTMT_STS_LST_UPDT_TS=?";
			stmt = conn.prepareStatement(sql);
			int index = 1;
			setValueNoNull(stmt, index++, newStatus);
			setValue(stmt, index++, new Timestamp(System.currentTimeMillis()));
			setValue(stmt, index++, subStatus);
			setValue(stmt, index++, ServerProperties.getServerId());
			setValue(stmt, index++, candidateId);
			setValue(stmt, index++, regSysId);
			setValueNoNull(stmt, index++, expectedStatus);
			if (expectedSubstatus != null && expectedSubstatus.trim().length() > 0)
				setValue(stmt, index++, expectedSubstatus);
			if (expectedLastStatusUpdated != null)
				setValue(stmt, index++, expectedLastStatusUpdated);
			if (stmt.executeUpdate() == 0) {
				return false;
			}
			ServerUtility.getResult1AccessTestSession().insertInstanceData(new InstanceRecordData(candidateId, regSysId,
					ServerProperties.getServerId(), testModeCode, newStatus, subStatus));
			return true;
		} catch (SQLException e) {
			Log.error("updateAppointmentStatusConditional(): appointment {}", candidateId, e);
			throw new DatabaseAccessException("updateAppointmentStatusConditional()", e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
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

    /**
     * Renders a value as an SQL string literal.
     *
     * @param value String
     *
     * @return String
     */
    private static String quote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Checks that a sort field only consists of column names and ordering keywords.
     *
     * @param sortField String
     *
     * @return String
     */
    private static String orderByColumn(String sortField) {
        if (!sortField.matches("[\\w.,\\s]+")) {
            throw new IllegalArgumentException("Invalid sort field: " + sortField);
        }
        return sortField;
    }

    /**
     * generateSQLWhereClause.
     *
     * @param searchType String
     * @param candidateId String
     * @param prometricId String
     * @param centerCode String
     * @param adminCode String
     * @param stnAdminCode String
     * @param appVersion int
     * @param ibtProgramCodeList List<String>
     * @param ibtSubprogramCodeList List<String>
     * @param regSysIdList List<String>
     * @param statusList List<Integer>
     * @param launchModeList List<Integer>
     * @param pkgList List<String>
     * @param startDate String
     * @param endDate String
     * @param startAdminDate String
     * @param endAdminDate String
     * @param sortField String
     * @param instanceName String
     * @param numberOfDays int
     * @param launchType String
     * @param rpVendorList List<String>
     * @param videoStatusList List<Integer>
     * @param rowNum int
     *
     * @return String
     */
    public String generateSQLWhereClause(String searchType, String candidateId, String prometricId, String centerCode, String adminCode
            , String stnAdminCode, int appVersion
            , List<String> ibtProgramCodeList, List<String> ibtSubprogramCodeList, List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList
            , String startDate, String endDate, String startAdminDate, String endAdminDate, String sortField, String instanceName, int numberOfDays, String launchType, List<String> rpVendorList
            , List<Integer> videoStatusList, int rowNum) {
        String whereClause = "";
        whereClause += " AND APLCTN_VRSN_CDE >= " + ServerProperties.getAppointmentDataCutoffVersion();

        if (candidateId != null && !candidateId.trim().equals("")) {
            if (candidateId.contains("*")) {
                whereClause += " AND APNTMT.APNTMT_NO LIKE " + quote(candidateId.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND APNTMT.APNTMT_NO =" + quote(candidateId);
            }
        }

        if (prometricId != null && !prometricId.trim().equals("")) {
            if (prometricId.contains("*")) {
                whereClause += " AND APNTMT_PRMTRC_NO LIKE " + quote(prometricId.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND APNTMT_PRMTRC_NO = " + quote(prometricId);
            }
        }

        if (centerCode != null && !centerCode.trim().equals("")) {
            if (centerCode.contains("*")) {
                whereClause += " AND TST_CNTR_CDE LIKE " + quote(centerCode.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND TST_CNTR_CDE = " + quote(centerCode);
            }
        }

        if (adminCode != null && !adminCode.trim().equals("")) {
            if (adminCode.contains("*")) {
                whereClause += " AND TST_ADM_CDE like " + quote(adminCode.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND TST_ADM_CDE=" + quote(adminCode);
            }
        }

        if (stnAdminCode != null && !stnAdminCode.trim().equals("")) {
            if (stnAdminCode.contains("*")) {
                whereClause += " AND STN_ADM_CDE like " + quote(stnAdminCode.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND STN_ADM_CDE=" + quote(stnAdminCode);
            }
        }

        if (launchType != null && !launchType.equals("") &&  !launchType.equals("ALL") ) {
            whereClause += " AND TRGT_SYS_NAM = " + quote(launchType);
        }

        if (appVersion > 0) {
            whereClause += " AND APLCTN_VRSN_CDE=" + appVersion;
        }

        if (ibtProgramCodeList != null && ibtProgramCodeList.size() > 0) {
            whereClause +=  " AND TSTG_PGM_ID in (";
            for (String ibtProgramCode : ibtProgramCodeList) {
                whereClause += quote(ibtProgramCode) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (rpVendorList != null && rpVendorList.size() > 0) {
            whereClause +=  " AND VND_ID in (";
            for (String rpVendorcode : rpVendorList) {
                whereClause += quote(rpVendorcode) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (ibtSubprogramCodeList != null && ibtSubprogramCodeList.size() > 0) {
            whereClause +=  " AND SB_PGM_CDE in (";
            for (String ibtSubprogramCode : ibtSubprogramCodeList) {
                whereClause += quote(ibtSubprogramCode) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (regSysIdList != null && regSysIdList.size() > 0) {
            whereClause +=  " AND APNTMT.REG_SYS_ID in (";
            for (String regSysId : regSysIdList) {
                whereClause += quote(regSysId) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (statusList != null && statusList.size() > 0) {
            whereClause +=  " AND APNTMT_STS_TYP_CDE in (";
            for (int status : statusList) {
                whereClause += status + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (videoStatusList != null && videoStatusList.size() > 0) {
            whereClause +=  " AND VID_INTRVW_STS_TYP_CDE in (";
            for (int status : videoStatusList) {
                whereClause += status + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (launchModeList != null && launchModeList.size() > 0) {
            whereClause +=  " AND LNCH_MDE_CDE in (";
            for (int mode : launchModeList) {
                whereClause += mode + ",";
            }

            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (pkgList != null && pkgList.size() > 0) {
            if (pkgList.get(0).startsWith("LIKE")) {
                whereClause +=  " AND CMPNT_PKG_CDE " + pkgList.get(0);
            } else {
                whereClause +=  " AND CMPNT_PKG_CDE in (";
                for (String pkgId : pkgList) {
                    whereClause += quote(pkgId) + ",";
                }
                whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
            }
        }

        if (startDate != null && !startDate.trim().equals("")) {
            if (startDate.equals(endDate)) {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY')+1)";
            } else {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(endDate) + ",'MM/DD/YYYY')+1)";
            }
        }

        if (startAdminDate != null && !startAdminDate.trim().equals("")) {
            if (startAdminDate.equals(endAdminDate)) {
                whereClause += " AND TST_ADM_DTE >= TO_DATE(" + quote(startAdminDate) + ",'MM/DD/YYYY') AND TST_ADM_DTE < (TO_DATE(" + quote(startAdminDate) + ",'MM/DD/YYYY')+1)";
            } else {
                whereClause += " AND TST_ADM_DTE >= TO_DATE(" + quote(startAdminDate) + ",'MM/DD/YYYY') AND TST_ADM_DTE < (TO_DATE(" + quote(endAdminDate) + ",'MM/DD/YYYY')+1)";
            }
        }

        if (!instanceName.equals("All")) {
            whereClause += " AND TST_INSTNC_NAM=" + quote(instanceName);
        }

        if (numberOfDays != -1) {
            whereClause += " AND APNTMT_STS_LST_UPDT_TS > SYSDATE - " + numberOfDays;
        }

        if (searchType.equals("summary")) {
            whereClause += " AND INSTR(CMPNT_PKG_CDE,'DEMO') = 0 AND TST_CNTR_CDE NOT IN('APCN-7592','APCN-9998')";
        }

        if(rowNum > 0) {
            whereClause += " AND ROWNUM <= " + rowNum;
        }

        if (whereClause.length() > 0) {
            whereClause = " WHERE " + whereClause.substring("AND ".length());
        }

        if (sortField != null) {
            whereClause += " ORDER BY APNTMT." + orderByColumn(sortField);
        }

        return whereClause;

    }

    /**
     * generateSQLWhereClauseInCloudMode.
     *
     * @param searchType String
     * @param candidateId String
     * @param prometricId String
     * @param centerCode String
     * @param adminCode String
     * @param stnAdminCode String
     * @param appVersion int
     * @param regSysIdList List<String>
     * @param statusList List<Integer>
     * @param launchModeList List<Integer>
     * @param pkgList List<String>
     * @param startDate String
     * @param endDate String
     * @param startAdminDate String
     * @param endAdminDate String
     * @param sortField String
     * @param instanceName String
     * @param numberOfDays int
     * @param launchType String
     *
     * @return String
     */
    public String generateSQLWhereClauseInCloudMode(String searchType, String candidateId, String prometricId, String centerCode, String adminCode
            , String stnAdminCode, int appVersion
            , List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList
            , String startDate, String endDate, String startAdminDate, String endAdminDate, String sortField, String instanceName, int numberOfDays, String launchType) {
        String whereClause = "";
        whereClause += " AND APLCTN_VRSN_CDE >= " + ServerProperties.getAppointmentDataCutoffVersion();

        if (candidateId != null && !candidateId.trim().equals("")) {
            if (candidateId.contains("*")) {
                whereClause += " AND APNTMT_NO LIKE " + quote(candidateId.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND APNTMT_NO =" + quote(candidateId);
            }
        }

        if (appVersion > 0) {
            whereClause += " AND APLCTN_VRSN_CDE=" + appVersion;
        }

        if (regSysIdList != null && regSysIdList.size() > 0) {
            whereClause +=  " AND REG_SYS_ID in (";
            for (String regSysId : regSysIdList) {
                whereClause += quote(regSysId) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (statusList != null && statusList.size() > 0) {
            whereClause +=  " AND APNTMT_STS_TYP_CDE in (";
            for (int status : statusList) {
                whereClause += status + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (pkgList != null && pkgList.size() > 0) {
            if (pkgList.get(0).startsWith("LIKE")) {
                whereClause +=  " AND CMPNT_PKG_CDE " + pkgList.get(0);
            }
            else{
                whereClause +=  " AND CMPNT_PKG_CDE in (";
                for (String pkgId : pkgList) {
                    whereClause += quote(pkgId) + ",";
                }
                whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
            }
        }

        if (startDate != null && !startDate.trim().equals("")) {
            if (startDate.equals(endDate)) {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY')+1)";
            } else {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(endDate) + ",'MM/DD/YYYY')+1)";
            }
        }

        if (numberOfDays != -1) {
            whereClause += " AND APNTMT_STS_LST_UPDT_TS > SYSDATE - " + numberOfDays;
        }

        if (whereClause.length() > 0) {
            whereClause = " WHERE " + whereClause.substring("AND ".length());
        }

        if (sortField != null) {
            whereClause += " ORDER BY " + orderByColumn(sortField);
        }

        return whereClause;

    }

    /**
     * The getAppointmentData.
     *
     *
     * @param candidateId String
     * @param prometricId String
     * @param centerCode String
     * @param adminCode String
     * @param stnAdminCode String
     * @param appVersion int
     * @param ibtProgramCodeList List<String>
     * @param ibtSubprogramCodeList List<String>
     * @param regSysIdList List<String>
     * @param statusList List<Integer>
     * @param launchModeList List<Integer>
     * @param pkgList List<String>
     * @param startDate String
     * @param endDate String
     * @param adminStartDate String
     * @param adminEndDate String
     * @param sortField String
     * @param instanceName String
     * @param launchType String
     * @param rpVendorIdList List<String>
     * @param videoStatusList List<Integer>
     *
     * @return Appointment Summary List
     */
    @Override
    public ArrayList<TestAppointmentData> getAppointmentData(String candidateId, String prometricId, String centerCode, String adminCode, String stnAdminCode, int appVersion
            , List<String> ibtProgramCodeList, List<String> ibtSubprogramCodeList, List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList
            , String startDate, String endDate, String adminStartDate, String adminEndDate, String sortField, String instanceName, String launchType, List<String> rpVendorIdList
            , List<Integer> videoStatusList) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        try {
            conn = ServerUtility.getDBConnection();
            stmt = conn.createStatement();
            sqlStmt =
                    "SELECT APNTMT.APNTMT_NO,APNTMT.REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,LNCH_MDE_CDE,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_ADM_DTE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,TRGT_SYS_NAM, VID_INTRVW_STS_TYP_CDE,EXTRNL_APNTMT_NO, APNTMT.LST_UPDT_DTM FROM "
                            + getSchemaName() + "APNTMT ";
            if (rpVendorIdList != null && rpVendorIdList.size() > 0) {
                sqlStmt += "INNER JOIN APNTMT_PWD ON APNTMT.APNTMT_NO = APNTMT_PWD.APNTMT_NO AND APNTMT.REG_SYS_ID = APNTMT_PWD.REG_SYS_ID ";
            }

            int maxRowsCount = ServerProperties.getAppointmentStatusMaxCount();
            Log.info("getAppointmentData :: AppointmentStatusMaxCount maxRowsCount = {}", maxRowsCount);
            int connectionTimeout = ServerProperties.getAppointmentsMaxConnectionTimeout();
            Log.info("getAppointmentData :: AppointmentsMaxConnectionTimeout connectionTimeout = {}", connectionTimeout);
            if(connectionTimeout > 0){
                stmt.setQueryTimeout(connectionTimeout);
            }

            sqlStmt += generateSQLWhereClause("status", candidateId, prometricId, centerCode, adminCode, stnAdminCode, appVersion
                    , ibtProgramCodeList, ibtSubprogramCodeList, regSysIdList, statusList, launchModeList, pkgList, startDate, endDate, adminStartDate, adminEndDate, sortField, instanceName, -1, launchType
                    , rpVendorIdList, videoStatusList, maxRowsCount);
            Log.info("SQL FOR STATUS SUMMARY={}", sqlStmt);
            resultSet = stmt.executeQuery(sqlStmt);
            ArrayList<TestAppointmentData> resultList = new ArrayList<TestAppointmentData>();

            while (resultSet.next()) {
            	
                TestAppointmentData resultData = new TestAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"),
                        resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

                resultData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
                resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
                resultData.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
                resultData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
                resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
                resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
                resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
                resultData.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
                resultData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));
                resultData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
                resultData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
                resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
                resultData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
                resultData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
                resultData.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
                resultData.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
                resultData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
                resultData.setVideoInterviewStatus(resultSet.getInt("VID_INTRVW_STS_TYP_CDE"));
                resultData.setTargetSystem(resultSet.getString("TRGT_SYS_NAM"));
                resultData.setLastUpdated(resultSet.getTimestamp("LST_UPDT_DTM"));
                // Replace the stored sub-status with the one built from the latest test instances
                resultData.setSubStatus(this.getSubStatusText(resultData.getCandidateId(), resultData.getRegistrationSystemId(), conn));
                resultList.add(resultData);        
            }

            Log.info("Appointments' resultList rowcount = {}", resultList.size());
            return resultList;
        } catch (SQLTimeoutException ste) {
            Log.error("getAppointmentData(): SQLTimeout Exception : {}", sqlStmt, ste);
            throw new DatabaseAccessException("getAppointmentData()", ste);
        } catch (SQLException e) {
            Log.error("getAppointmentData(): SQLException {}", sqlStmt, e);
            throw new DatabaseAccessException("getAppointmentData()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    
    /**
     * Get the sub-status text of an appointment
     * <p>
     * The sub-status texts of the appointment's latest test instances are
     * joined with ", " in order of their sequence number.
     * 
     * @param  candidateId  the appointment number
     *               
     * @param  regSysId  the registration system id
     * 
     * @param conn 
     *                 the open database connection to use
     * @return the joined sub-status text, or null if none was found or an error occurred
     */
    private String getSubStatusText(String candidateId, String regSysId, java.sql.Connection conn) {
        Log.info("getInstanceData(): candidateId = {}, regSysId = {}", candidateId, regSysId);
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        String subStatusText = null;
         
        if(candidateId != null && regSysId != null && conn != null) {
        	try {
        		sqlStmt =
        				"select  tio.apntmt_no, tio.reg_sys_id, LISTAGG(tio.apntmt_sb_sts_txt, ', ') WITHIN GROUP (ORDER BY tio.tst_instnc_seq_no asc) sub_status_text from "
        						+ "(SELECT count(ti.tst_instnc_seq_no) as tst_count_seq_no, ti.apntmt_no as apntmt_no, ti.reg_sys_id reg_sys_id FROM tst_instnc ti "
        						+ "where ti.apntmt_no = (?) and ti.reg_sys_id = ? group by ti.apntmt_no, ti.reg_sys_id ) temp, "
        						+ "tst_instnc tio where temp.apntmt_no = tio.apntmt_no and temp.reg_sys_id = tio.reg_sys_id and "
        						+ "tio.tst_instnc_seq_no > temp.tst_count_seq_no - 2 group by tio.apntmt_no, tio.reg_sys_id";
        		stmt = conn.prepareStatement(sqlStmt);
        		stmt.setString(1, candidateId);
        		stmt.setString(2, regSysId);
        		Log.debug("getInstanceData(): sqlStmt = {}", sqlStmt);
        		resultSet = stmt.executeQuery();
        
        		if (resultSet.next()) { 
        			subStatusText = resultSet.getString("sub_status_text");
        		}     
        	} catch (Exception ex) {
        		Log.info("getInstanceData(): sqlStmt = {}, error = {}", sqlStmt, ex);
        	} finally {
        		closeSqlObject(resultSet);
        		closeSqlObject(stmt);
        	}
        }
        return subStatusText;
    }

    @Override
    public TreeMap<String, TreeMap<Integer, Integer>> getStatusSummary(String centerCode, String adminCode,
            String stnAdminCode, int appVersion, List<String> ibtProgramCodeList, List<String> ibtSubprogramCodeList,
            List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList,
            String startDate, String endDate, String startAdminDate, String endAdminDate, int numberOfDays,
            String instanceName, List<String> rpVendorIdList, List<Integer> videoStatusList) {

        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            //added join with APNTMT_PWD if rp vendor ids are provided
            sqlStmt = "SELECT /* test status page - adhoc status summary query */  TST_CNTR_CDE, APNTMT_STS_TYP_CDE"
                    + " FROM " + getSchemaName() + "APNTMT ";
            if (rpVendorIdList != null && rpVendorIdList.size() > 0) {
                sqlStmt += "INNER JOIN APNTMT_PWD ON APNTMT.APNTMT_NO = APNTMT_PWD.APNTMT_NO "
                        + "AND APNTMT.REG_SYS_ID = APNTMT_PWD.REG_SYS_ID ";
            }

            int maxRowsCount = ServerProperties.getAppointmentStatusMaxCount();
            Log.info("getStatusSummary :: AppointmentStatusMaxCount maxRowsCount = {}", maxRowsCount);

            //Set query  Timeout
            int connectionTimeout = ServerProperties.getAppointmentsMaxConnectionTimeout();
            Log.info("getAppointmentData :: AppointmentsMaxConnectionTimeout connectionTimeout = {}", connectionTimeout);
            if (connectionTimeout > 0) {
                stmt.setQueryTimeout(connectionTimeout);
            }

            // generate SQL where clause
            sqlStmt += generateSQLWhereClause("summary", null, null, centerCode, adminCode, stnAdminCode, appVersion,
                    ibtProgramCodeList, ibtSubprogramCodeList, regSysIdList, statusList, launchModeList, pkgList,
                    startDate, endDate, startAdminDate, endAdminDate, null, instanceName, numberOfDays, null,
                    rpVendorIdList, videoStatusList, maxRowsCount);

            Log.info("SQL FOR STATUS SUMMARY={}", sqlStmt);

            resultSet = stmt.executeQuery(sqlStmt);

            TreeMap<String, TreeMap<Integer, Integer>> resultMap = new TreeMap<String, TreeMap<Integer, Integer>>();

            while (resultSet.next()) {
                String siteCode = resultSet.getString("TST_CNTR_CDE");
                int statusCode = resultSet.getInt("APNTMT_STS_TYP_CDE");
                TreeMap<Integer, Integer> statusMap = resultMap.get(siteCode);
                if (statusMap == null) {
                    statusMap = new TreeMap<Integer, Integer>();
                    if (statusList != null) {
                        for (int status : statusList) {
                            statusMap.put(status, 0);
                        }
                    } else {
                        for (AppointmentStatusData status : getAppointmentStatusData()) {
                            statusMap.put(status.getStatusCode(), 0);
                        }
                    }
                    resultMap.put(siteCode, statusMap);
                }
                int count = statusMap.get(statusCode) + 1;
                statusMap.put(statusCode, count);
            }
            return resultMap;
        } catch (SQLTimeoutException ste) {
            Log.error("getStatusSummary(): SQLTimeout Exception {}", sqlStmt, ste);
            throw new DatabaseAccessException("getStatusSummary()", ste);
        } catch (SQLException e) {
            Log.error("getStatusSummary(): SQLException {}", sqlStmt, e);
            throw new DatabaseAccessException("getStatusSummary()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public ScoreConfig getScoreConfig(String pkgId, String testSetId, String adminCode, String scoreVersion,
            int scFormatVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        Log.info(
                "getSKMScoreConfig(): pkgId = {}, testSetId = {}, adminCode = {}, eSKMFormatVersion = {}, scoreVersion = {}",
                pkgId, testSetId, adminCode, scFormatVersion, scoreVersion);

        try {
            conn = getConnection();
            String sqlString =

                    "SELECT SCR_CNFGN_SZ_NO,SCR_CNFGN_BLB FROM " + getSchemaName() + "ESKM_SCR_CNFGN_DAT WHERE "
                            + "CMPNT_PKG_CDE=? " + "AND TST_SET_CMPNT_ID=? "
                            + "AND TST_ADM_CDE=? " + "AND SCR_CNFGN_FRMT_VRSN_NBR="
                            + scFormatVersion + " " + "AND SCR_CNFGN_VRSN_NAM=?";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            stmt.setString(4, scoreVersion);
            resultSet = stmt.executeQuery();
            if (resultSet.next() == false) {
                return null;
            }
            int size = resultSet.getInt("SCR_CNFGN_SZ_NO");
            byte[] blob = resultSet.getBytes("SCR_CNFGN_BLB");

            return (ScoreConfig) ServerUtility.convertByteToObject(ServerUtility.uncompressData(blob, size));
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMSCoreConfig()", e);
            return null;
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public ScoreConfigData getScoreConfig(String pkgId, String testSetId, AdminData adminData, String scoreVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        Log.info("getSKMScoreConfig(): pkgId = {}, testSetId = {}, adminCode = {}, scoreVersion = {}", pkgId,
                testSetId, adminData.getAdminCode(), scoreVersion);

        try {
            conn = getConnection();
            String sqlString =
                    "SELECT SCR_CNFGN_VRSN_NAM,CRET_DTM,SCR_CNFGN_SZ_NO,SCR_CNFGN_BLB,SCR_CNFGN_FRMT_VRSN_NBR FROM "
                            + getSchemaName() + "ESKM_SCR_CNFGN_DAT WHERE " + "CMPNT_PKG_CDE=? "
                            + "AND TST_SET_CMPNT_ID=? " + "AND TST_ADM_CDE=? "
                            + "AND SCR_CNFGN_VRSN_NAM=? "
                            + "AND JAR_SPRTD_FRMT_VRSN=" + ServerUtility.getESKMJarFormatVersion() + " "
                            + "AND SCR_CNFGN_FRMT_VRSN_NBR>=" + ServerUtility.getESKMJarFormatVersion();

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminData.getAdminCode());
            stmt.setString(4, scoreVersion);
            resultSet = stmt.executeQuery();
            if (resultSet.next() == false) {
                return null;
            }

            ScoreConfigData data = new ScoreConfigData();
            data.setScoringVersion(resultSet.getString("SCR_CNFGN_VRSN_NAM"));
            data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
            int size = resultSet.getInt("SCR_CNFGN_SZ_NO");
            byte[] blob = resultSet.getBytes("SCR_CNFGN_BLB");
            ScoreConfig sc = (ScoreConfig) ServerUtility.convertByteToObject(ServerUtility.uncompressData(blob, size));
            data.setScoreConfig(sc);
            data.setFormatVersion(resultSet.getInt("SCR_CNFGN_FRMT_VRSN_NBR"));

            data.setAdminCode(adminData.getAdminCode());
            data.setAdminStartDate(adminData.getAdjAdminStartDate());
            data.setAdminEndDate(adminData.getAdjAdminEndDate());
            data.setAdminLoadDate(adminData.getAdminLoadDate());
            data.setAdminExpDate(adminData.getAdminExpDate());
            data.setAdminCreateTime(adminData.getCreateTime());

            return data;
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMSCoreConfig()", e);
            return null;
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public List<ScoreConfigData> getScoreConfigVersions(String pkgId, String testSetId, AdminData adminData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        String sqlString = "";
        try {
            conn = getConnection();
            sqlString = "SELECT SCR_CNFGN_VRSN_NAM,SCR_CNFGN_FRMT_VRSN_NBR,CRET_DTM FROM " + getSchemaName()
                    + "ESKM_SCR_CNFGN_DAT " + "WHERE CMPNT_PKG_CDE=? " + "AND TST_SET_CMPNT_ID=? "
                    + "AND TST_ADM_CDE=? " + "AND JAR_SPRTD_FRMT_VRSN="
                    + ServerUtility.getESKMJarFormatVersion() + " " + "AND SCR_CNFGN_FRMT_VRSN_NBR>="
                    + ServerUtility.getESKMJarFormatVersion();

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminData.getAdminCode());
            resultSet = stmt.executeQuery();
            Map<String, ScoreConfigData> scoreConfigMap = new HashMap<String, ScoreConfigData>();
            while (resultSet.next()) {
                ScoreConfigData data = new ScoreConfigData();
                data.setScoringVersion(resultSet.getString("SCR_CNFGN_VRSN_NAM"));
                data.setFormatVersion(resultSet.getInt("SCR_CNFGN_FRMT_VRSN_NBR"));
                data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
                scoreConfigMap.put(data.getScoringVersion(), data);
            }

            if (scoreConfigMap.size() == 0) {
                return new ArrayList<ScoreConfigData>();
            }

            List<String> removeList = ServerUtility.getOutdatedScoreConfigObject(adminData.getAdjAdminStartDate(),
                    new ArrayList<ScoreConfigData>(scoreConfigMap.values()),
                    "Result1AccessUtilities: Optimizing the ScoreConfig loading list from DB. Admin = "
                            + adminData.getAdminCode());
            for (String ver : removeList) {
                scoreConfigMap.remove(ver);
            }

            return new ArrayList<ScoreConfigData>(scoreConfigMap.values());
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMScoreConfigVersion()", e);
            return new ArrayList<ScoreConfigData>();
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMScoreConfigVersion()\n" + sqlString, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public List<ScoreConfigData> getScoreConfig(String pkgId, String testSetId, AdminData adminData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        String sqlString = "";
        try {
            List<ScoreConfigData> scoreConfigList = getScoreConfigVersions(pkgId, testSetId, adminData);
            if (scoreConfigList.size() == 0) {
                return new ArrayList<ScoreConfigData>();
            }

            conn = getConnection();
            sqlString = "SELECT CRET_DTM,SCR_CNFGN_VRSN_NAM,SCR_CNFGN_FRMT_VRSN_NBR,SCR_CNFGN_SZ_NO,SCR_CNFGN_BLB FROM "
                    + getSchemaName() + "ESKM_SCR_CNFGN_DAT " + "WHERE CMPNT_PKG_CDE=? "
                    + "AND TST_SET_CMPNT_ID=? " + "AND TST_ADM_CDE=? "
                    + "AND (";

            for (ScoreConfigData data : scoreConfigList) {
                sqlString += "SCR_CNFGN_VRSN_NAM=? "
                        + "AND SCR_CNFGN_FRMT_VRSN_NBR=" + data.getFormatVersion() + " OR ";
            }
            // trim the trailing "OR "
            sqlString = sqlString.substring(0, sqlString.length() - 3);
            sqlString += ")";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminData.getAdminCode());
            int paramIndex = 4;
            for (ScoreConfigData data : scoreConfigList) {
                stmt.setString(paramIndex++, data.getScoringVersion());
            }
            resultSet = stmt.executeQuery();

            List<ScoreConfigData> resultList = new ArrayList<ScoreConfigData>();
            while (resultSet.next()) {
                ScoreConfigData data = new ScoreConfigData();
                data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
                data.setScoringVersion(resultSet.getString("SCR_CNFGN_VRSN_NAM"));
                data.setFormatVersion(resultSet.getInt("SCR_CNFGN_FRMT_VRSN_NBR"));
                int size = resultSet.getInt("SCR_CNFGN_SZ_NO");
                byte[] blob = resultSet.getBytes("SCR_CNFGN_BLB");
                ScoreConfig scoreConfig =
                        (ScoreConfig) ServerUtility.convertByteToObject(ServerUtility.uncompressData(blob, size));
                String scVersion =
                        scoreConfig.getTestInfo().getAdminCode() + "." + scoreConfig.getTestInfo().getAdminScoringVersion();
                if (data.getScoringVersion().equals(scVersion) == false) {
                    Log.info("getSKMSCoreConfig(): score version mis-match, sc in DB = {}, sc in Object = {}",
                            data.getScoringVersion(), scVersion);
                    throw new DatabaseAccessException("score version mis-match");
                }
                data.setScoreConfig(scoreConfig);

                data.setAdminCode(adminData.getAdminCode());
                data.setAdminStartDate(adminData.getAdjAdminStartDate());
                data.setAdminEndDate(adminData.getAdjAdminEndDate());
                data.setAdminLoadDate(adminData.getAdminLoadDate());
                data.setAdminExpDate(adminData.getAdminExpDate());
                data.setAdminCreateTime(adminData.getCreateTime());

                resultList.add(data);
            }

            return resultList;
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMSCoreConfig()", e);
            return new ArrayList<ScoreConfigData>();
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()\n" + sqlString, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public boolean isScoreConfigExist(String pkgId, String testSetId, String adminCode, String scoreVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = "";

        try {
            conn = getConnection();
            sqlString =
                    "SELECT COUNT(*) FROM " + getSchemaName() + "ESKM_SCR_CNFGN_DAT WHERE " + "CMPNT_PKG_CDE=? "
                            + "AND TST_SET_CMPNT_ID=? " + "AND TST_ADM_CDE=? "
                            + "AND JAR_SPRTD_FRMT_VRSN=" + ServerUtility.getESKMJarFormatVersion() + " "
                            + "AND SCR_CNFGN_FRMT_VRSN_NBR >= " + ServerUtility.getESKMJarFormatVersion();
            if (scoreVersion != null) {
                sqlString += " AND SCR_CNFGN_VRSN_NAM=?";
            }

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            if (scoreVersion != null) {
                stmt.setString(4, scoreVersion);
            }
            resultSet = stmt.executeQuery();
            return (resultSet.next() && (resultSet.getInt(1) > 0));
        } catch (SQLException e) {
            throw new DatabaseAccessException("isSKMScoreConfigExist()\n" + sqlString, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public void insertScoreConfig(String pkgId,
            String testSetId,
            String adminCode,
            String scoreVersion,
            ScoreConfigData scoreConfig) {
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlString = null;

        try {
            int formatVersion = scoreConfig.getScoreConfig().getTestInfo().getFormatVersion();
            conn = getConnection();

            sqlString = "DELETE FROM " + getSchemaName()
                    + "ESKM_SCR_CNFGN_DAT WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_SET_CMPNT_ID=?"
                    + " AND TST_ADM_CDE=?"
                    + " AND SCR_CNFGN_FRMT_VRSN_NBR='" + formatVersion
                    + "' AND SCR_CNFGN_VRSN_NAM=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            stmt.setString(4, scoreVersion);
            stmt.execute();
            stmt.close();

            byte[]
                    uncompData =
                    ServerUtility.convertObjectToByte(scoreConfig.getScoreConfig());
            byte[] compData = ServerUtility.compressData(uncompData);

            String scoreConfigJarVersion =
                    scoreConfig.getScoreConfig().getTestInfo().getESKMReleaseVersion();
            sqlString = "INSERT INTO " + getSchemaName()
                    + "ESKM_SCR_CNFGN_DAT (CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE,SCR_CNFGN_VRSN_NAM"
                    + ",ESKM_JAR_VRSN,SCR_CNFGN_FRMT_VRSN_NBR,JAR_SPRTD_FRMT_VRSN"
                    + ",APLCTN_VRSN_CDE,SCR_CNFGN_BLB,SCR_CNFGN_SZ_NO"
                    + ",SCR_CNFGN_CMPRSD_SZ_NO,CRET_DTM,CRET_LGN_UID) VALUES " + "(?,?,?,?,?," + formatVersion + ","
                    + ServerUtility.getESKMJarFormatVersion() + "," + ServerUtility.getSystemVersionId() + "," + "?,"
                    + uncompData.length
                    + "," + compData.length + ",?,'iBT')";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            stmt.setString(4, scoreVersion);
            stmt.setString(5, scoreConfigJarVersion);
            setValue(stmt, 6, compData);
            setValue(stmt, 7, scoreConfig.getCreateTimestamp());

            stmt.execute();
        } catch (SQLException e) {
            throw new DatabaseAccessException("insertSKMSCoreConfig()\n" + sqlString, e);
        } finally {
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public long getDeliveryWeightLatestTimestamp(String pkgId, String testSetId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;

        try {
            conn = getConnection();
            sqlString = "SELECT MAX(CRET_DTM) FROM " + getSchemaName()
                    + "TST_CNFGN WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_SET_CMPNT_ID=?";

            String adminCodeParam = null;
            if (adminCode != null) {
                if (adminCode.startsWith("Blocked Forms")) {
                    sqlString += " AND TST_ADM_CDE LIKE ?";
                    adminCodeParam = adminCode + "%";
                } else {
                    sqlString += " AND TST_ADM_CDE=?";
                    adminCodeParam = adminCode;
                }
            }

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            if (adminCodeParam != null) {
                stmt.setString(3, adminCodeParam);
            }
            resultSet = stmt.executeQuery();
            if (resultSet.next() && resultSet.getTimestamp(1) != null) {
                return resultSet.getTimestamp(1).getTime();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Log.error("getTestConfigLatestTimestamp()\n{}", sqlString, e);
            throw new DatabaseAccessException("getTestConfigLatestTimestamp()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

	//--------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------

	//----------------------------------------
	// Methods - global weights
	//----------------------------------------
	@Override
	public List<DeliveryWeight> getDeliveryWeightLatestVersion(String pkgId,
												 String testSetId,
												 String adminCode) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlString = null;
		try {
			conn = getConnection();
			// The same three keys are bound twice: parameters 1 to 3 go to the outer query and 4
			// to 6 to the subquery. Only rows of the highest version are returned, ordered by
			// config number. If no rows match, the list is empty.
			sqlString = "SELECT TST_CNFGN_NO,TST_CNFGN_VRSN_NO,TST_CNFGN_CNSTRNT_TXT," +
					    "TST_CNFGN_TST_FRM_TXT,TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM" +
					    " FROM " + getSchemaName() +
					    "TST_CNFGN WHERE CMPNT_PKG_CDE=?" +
					    " AND TST_SET_CMPNT_ID=?" +
					    " AND TST_ADM_CDE=?" +
					    " AND TST_CNFGN_VRSN_NO=" +
					    "(SELECT MAX(TST_CNFGN_VRSN_NO) FROM " + getSchemaName() +
					    "TST_CNFGN WHERE CMPNT_PKG_CDE=?" +
					    " AND TST_SET_CMPNT_ID=?" +
					    " AND TST_ADM_CDE=?) ORDER BY TST_CNFGN_NO";
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgId);
			stmt.setString(2, testSetId);
			stmt.setString(3, adminCode);
			stmt.setString(4, pkgId);
			stmt.setString(5, testSetId);
			stmt.setString(6, adminCode);
			resultSet = stmt.executeQuery();
			ArrayList<DeliveryWeight> resultList = new ArrayList<>();
			while (resultSet.next()) {
				DeliveryWeight data = new DeliveryWeight();
				data.setPkgId(pkgId);
				data.setTestSetId(testSetId);
				data.setAdminCode(adminCode);
				data.setTestConfigId(resultSet.getInt("TST_CNFGN_NO"));
				data.setVersion(resultSet.getInt("TST_CNFGN_VRSN_NO"));
				data.setConstraint(resultSet.getString("TST_CNFGN_CNSTRNT_TXT"));
				data.setForm(resultSet.getString("TST_CNFGN_TST_FRM_TXT"));
				data.setWeight(resultSet.getDouble("TST_CNFGN_WGT_NO"));
				data.setComment(resultSet.getString("TST_CNFGN_CMT_TXT"));
				data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
				resultList.add(data);
			}
			return resultList;
		}
		catch (SQLException e) {
			Log.error("getTestConfigDataLatestVersion()\n{}", sqlString, e);
			throw new DatabaseAccessException("getTestConfigDataLatestVersion()", e);
		}
		finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}

	}


	@Override
	public ArrayList<DeliveryWeight> getAllDeliveryWeight(String pkgId,
												String testSetId,
												String adminCode) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlString = null;
		try {
			conn = getConnection();
			// Rows come back newest version first, and by config number within each version.
			sqlString = "SELECT TST_CNFGN_NO,TST_CNFGN_VRSN_NO,TST_CNFGN_CNSTRNT_TXT," +
					    "TST_CNFGN_TST_FRM_TXT,TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM" +
					    " FROM " + getSchemaName() +
					    "TST_CNFGN WHERE CMPNT_PKG_CDE=?" +
					    " AND TST_SET_CMPNT_ID=?" +
					    " AND TST_ADM_CDE=?" +
					    " ORDER BY TST_CNFGN_VRSN_NO DESC,TST_CNFGN_NO";
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgId);
			stmt.setString(2, testSetId);
			stmt.setString(3, adminCode);
			resultSet = stmt.executeQuery();
			ArrayList<DeliveryWeight> resultList = new ArrayList<>();
			while (resultSet.next()) {
				DeliveryWeight data = new DeliveryWeight();
				data.setPkgId(pkgId);
				data.setTestSetId(testSetId);
				data.setAdminCode(adminCode);
				data.setTestConfigId(resultSet.getInt("TST_CNFGN_NO"));
				data.setVersion(resultSet.getInt("TST_CNFGN_VRSN_NO"));
				data.setConstraint(resultSet.getString("TST_CNFGN_CNSTRNT_TXT"));
				data.setForm(resultSet.getString("TST_CNFGN_TST_FRM_TXT"));
				data.setWeight(resultSet.getDouble("TST_CNFGN_WGT_NO"));
				data.setComment(resultSet.getString("TST_CNFGN_CMT_TXT"));
				data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
				resultList.add(data);
			}
			return resultList;
		}
		catch (SQLException e) {
			Log.error("getTestConfigData()\n{}", sqlString, e);
			throw new DatabaseAccessException("getTestConfigData()", e);
		}
		finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}

	}


	@Override
	public void insertDeliveryWeight(String pkgId, String testSetId, String adminCode,
							 List<DeliveryWeight> deliveryWeights) {
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement preparedStmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;
		try {
			// A null or empty list returns before any connection is opened.
			if ((deliveryWeights == null) || (deliveryWeights.size() == 0)) { return; }

			conn = getConnection();

			// A version of -1 means: store as the next version after the latest one
			if (deliveryWeights.get(0).getVersion() == -1) {
				sqlStmt = "SELECT MAX(TST_CNFGN_VRSN_NO) FROM " + getSchemaName() +
						  "TST_CNFGN WHERE CMPNT_PKG_CDE=?" +
						  " AND TST_SET_CMPNT_ID=?" +
						  " AND TST_ADM_CDE=?";
				stmt = conn.prepareStatement(sqlStmt);
				stmt.setString(1, pkgId);
				stmt.setString(2, testSetId);
				stmt.setString(3, adminCode);
				resultSet = stmt.executeQuery();
				int lastVersion = 1;
				// MAX over zero rows still returns one row, with SQL NULL. getInt turns that NULL
				// into 0, so the first version stored is 1.
				if (resultSet.next()) { lastVersion = resultSet.getInt(1) + 1; }
				resultSet.close();
				stmt.close();
				for (DeliveryWeight data : deliveryWeights) { data.setVersion(lastVersion); }
			}
			// Every row in the batch gets the same creation time.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			for (DeliveryWeight data : deliveryWeights) { data.setCreateTimestamp(timestamp); }

			sqlStmt = "INSERT INTO " + getSchemaName() +
					  "TST_CNFGN (TST_CNFGN_NO,CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE," +
					  "TST_CNFGN_VRSN_NO,TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT," +
					  "TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM) VALUES " +
					  "(?,?,?,?,?,?,?,?,?,?)";
			preparedStmt = conn.prepareStatement(sqlStmt);
			for (DeliveryWeight data : deliveryWeights) {
				setValue(preparedStmt, 1, data.getTestConfigId());
				setValue(preparedStmt, 2, data.getPkgId());
				setValue(preparedStmt, 3, data.getTestSetId());
				setValue(preparedStmt, 4, data.getAdminCode());
				setValue(preparedStmt, 5, data.getVersion());
				setValue(preparedStmt, 6, data.getConstraint());
				setValue(preparedStmt, 7, data.getForm());
				setValue(preparedStmt, 8, data.getWeight());
				setValue(preparedStmt, 9, data.getComment());
				setValue(preparedStmt,10, data.getCreateTimestamp());
				preparedStmt.addBatch();
			}
			preparedStmt.executeBatch();
		}
		catch (SQLException e) {
			Log.info("insertTestConfigData()\n{}", sqlStmt, e);
			throw new DatabaseAccessException(e);
		}
		finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(preparedStmt);
			closeSqlObject(conn);
		}
	}


	@Override
	public void updateDeliveryWeight(DeliveryWeight deliveryWeight) {
		Connection conn = null;
		PreparedStatement preparedStmt = null;

		String sqlString = null;
		try {
			conn = getConnection();
			sqlString = "UPDATE " + getSchemaName() +
						"TST_CNFGN SET TST_CNFGN_CNSTRNT_TXT=?" +
						",TST_CNFGN_TST_FRM_TXT=?" +
						",TST_CNFGN_WGT_NO=?" +
						",TST_CNFGN_CMT_TXT=?" + ",CRET_DTM=?" +
						" WHERE CMPNT_PKG_CDE=?" +
						" AND TST_SET_CMPNT_ID=?" +
						" AND TST_ADM_CDE=?" +
						" AND TST_CNFGN_NO=" + deliveryWeight.getTestConfigId() +
						" AND TST_CNFGN_VRSN_NO=" + deliveryWeight.getVersion();
			preparedStmt = conn.prepareStatement(sqlString);
			setValue(preparedStmt, 1, deliveryWeight.getConstraint());
			setValue(preparedStmt, 2, deliveryWeight.getForm());
			setValue(preparedStmt, 3, deliveryWeight.getWeight());
			setValue(preparedStmt, 4, deliveryWeight.getComment());
			// CRET_DTM is overwritten with the time of this update, so it no longer holds the
			// insert time.
			setValue(preparedStmt, 5, new Timestamp(System.currentTimeMillis()));
			preparedStmt.setString(6, deliveryWeight.getPkgId());
			preparedStmt.setString(7, deliveryWeight.getTestSetId());
			preparedStmt.setString(8, deliveryWeight.getAdminCode());
			preparedStmt.execute();
		}
		catch (SQLException e) {
			Log.error("updateTestConfigData()\n{}", sqlString, e);
			throw new DatabaseAccessException(e);
		}
		finally {
			closeSqlObject(preparedStmt);
			closeSqlObject(conn);
		}
	}


	@Override
	public void deleteDeliveryWeight(String pkgId,
							 String testSetId,
							 String adminCode,
							 int configId,
							 int version) {
		Connection conn = null;
		PreparedStatement stmt = null;

		String sqlString = null;
		try {
			conn = getConnection();
			// Deletes one config row of one version. Other versions of the same config number are
			// kept.
			sqlString = "DELETE FROM " + getSchemaName() +
					    "TST_CNFGN WHERE TST_CNFGN_NO=" + configId +
					    " AND CMPNT_PKG_CDE=?" +
					    " AND TST_SET_CMPNT_ID=?" +
					    " AND TST_ADM_CDE=?" +
					    " AND TST_CNFGN_VRSN_NO=" + version;
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgId);
			stmt.setString(2, testSetId);
			stmt.setString(3, adminCode);
			stmt.execute();
		}
		catch (SQLException e) {
			Log.error("deleteTestConfigData()\n{}", sqlString, e);
			throw new DatabaseAccessException(e);
		}
		finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	//------------------------------------
	// Methods - admin info and admin data
	//------------------------------------

	@Override
	public List<AdminData> getAdminInfoData(String pkgId,
											String testSetId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		try {
			conn = getConnection();
			String sqlString = "SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM " +
								getSchemaName() + "TST_ADM_INFO WHERE CMPNT_PKG_CDE=?" +
								" AND TST_SET_CMPNT_ID=?" +
								" AND TST_ADM_CDE NOT LIKE 'Blocked Forms%'";
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgId);
			stmt.setString(2, testSetId);
			resultSet = stmt.executeQuery();
			List<AdminData> dataList = new ArrayList<>();
			while (resultSet.next()) {
				AdminData data = new AdminData();
				data.setPkgId(pkgId);
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setAdminName(resultSet.getString("ADM_NAM"));
				data.setAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				data.setAdminEndDate(resultSet.getTimestamp("END_DTE"));
				data.setDeliveryModeCode(resultSet.getString("DLVY_MDE_CDE"));
				data.setIbisProgramCode(resultSet.getString("IBIS_PGM_CDE"));
				data.setTestCode(resultSet.getString("TST_CDE"));
				dataList.add(data);
			}
			return dataList;
		}
		catch (SQLException e) {
			Log.error("getAdminInfoData()", e);
			throw new DatabaseAccessException("getAdminInfoData()", e);
		}
		finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	
	@Override
	public List<AdminData> getUpdatedAdminData(PackageAdminData pkgData) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlString = "";
		try {
			conn = getConnection();
			sqlString = "SELECT ADM_LIST.TST_PKG_ADM_STRT_DTE," +
								"ADM_LIST.TST_PKG_ADM_END_DTE," +
								"ADM_LIST.TST_ADM_EXTNSN_FLG," +
								"TST_ADM_INFO.TST_SET_CMPNT_ID," +
								"TST_ADM_INFO.TST_ADM_CDE," +
								"TST_ADM_INFO.ADM_NAM," +
								"TST_ADM_INFO.STRT_DTE," +
								"TST_ADM_INFO.END_DTE," +
								"TST_ADM_INFO.DLVY_MDE_CDE," +
								"TST_ADM_INFO.IBIS_PGM_CDE," +
								"TST_ADM_INFO.TST_CDE," +
								"TST_ADM_INFO.CRET_DTM" +
						" FROM " + getSchemaName() + "TST_ADM_INFO" +
						" LEFT OUTER JOIN " + getSchemaName() + "ADM_LIST" +
						" ON TST_ADM_INFO.CMPNT_PKG_CDE=ADM_LIST.CMPNT_PKG_CDE" +
						" AND TST_ADM_INFO.TST_ADM_CDE=ADM_LIST.TST_ADM_CDE" +
						" WHERE TST_ADM_INFO.CMPNT_PKG_CDE=?" +
						" AND TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";
			String loadDate = new Timestamp(pkgData.getLoadDate()).toString();
			// The load date goes into the SQL as a literal, not a bind parameter.
			// Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.fffffffff", which fits the FF
			// format. Example: 1700000000123 ms could print as "2023-11-14 22:13:20.123",
			// depending on the JVM time zone.
			String timestamp = "TO_TIMESTAMP ('" + loadDate + "','YYYY-MM-DD HH24:MI:SS.FF')";
			// The LEFT OUTER JOIN leaves TST_PKG_LD_DTE null for admins that have no ADM_LIST row,
			// so those rows are kept along with the ones matching this load date.
			sqlString += " AND (ADM_LIST.TST_PKG_LD_DTE IS NULL OR ADM_LIST.TST_PKG_LD_DTE = " + timestamp + ")";
			Log.info("getUpdatedAdminData(): loadDate = {}, SQL1 = {}", loadDate, sqlString);
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgData.getPkgId());
			resultSet = stmt.executeQuery();
			// test set id -> (admin code -> admin data)
			Map<String,Map<String,AdminData>> dataMap = new HashMap<>();
			while (resultSet.next()) {
				AdminData data = new AdminData();
				data.setPkgId(pkgData.getPkgId());
				Timestamp start = resultSet.getTimestamp("TST_PKG_ADM_STRT_DTE");
				if (start != null) {
					data.setAdjAdminStartDate(start, ServerProperties.getDaysToLoadPreAdmin());
				}
				else {
					// No package-level start date came from ADM_LIST for this row, so the admin is
					// flagged for update instead of getting an adjusted start date.
					data.setUpdate(true);
				}
				Timestamp end = resultSet.getTimestamp("TST_PKG_ADM_END_DTE");
				if (end != null) {
					data.setAdjAdminEndDate(end, ServerProperties.getDaysToExpirePostAdmin());
				}
				String flag = resultSet.getString("TST_ADM_EXTNSN_FLG");
				// Only an exact "Y" counts as extended. A null or any other value reads as not
				// extended.
				data.setAdminExtended((flag != null) && flag.equals("Y"));
				String testSetId = resultSet.getString("TST_SET_CMPNT_ID");
				Map<String,AdminData> map = dataMap.get(testSetId);
				if (map == null) {
					map = new HashMap<>();
					dataMap.put(testSetId, map);
				}
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setAdminName(resultSet.getString("ADM_NAM"));
				data.setAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				data.setAdminEndDate(resultSet.getTimestamp("END_DTE"));
				data.setDeliveryModeCode(resultSet.getString("DLVY_MDE_CDE"));
				data.setIbisProgramCode(resultSet.getString("IBIS_PGM_CDE"));
				data.setTestCode(resultSet.getString("TST_CDE"));
				// Every TST_ADM_INFO row must have a CRET_DTM here, since getTime() is called on
				// it without a null check.
				data.setCreateTime(resultSet.getTimestamp("CRET_DTM").getTime());
				map.put(data.getAdminCode(), data);
				Log.info("getUpdatedAdminData(): admin from SQL1 = {}", data.getAdminCode());
			}

			resultSet.close();
			stmt.close();
			
			String now = new Timestamp(System.currentTimeMillis()).toString();
			// The fraction is cut off because the SS format below has no fraction part. For
			// example, "2024-01-02 03:04:05.678" becomes "2024-01-02 03:04:05".
			// Timestamp.toString() always prints at least ".0", so indexOf(".") always finds a
			// dot.
			now = now.substring(0, now.indexOf("."));
			String currTimestamp = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
			// sqlString is replaced on the next line, so this appended clause never reaches the
			// database.
			sqlString += " AND (ADM_LIST.TST_PKG_ADM_END_DTE IS NULL OR ADM_LIST.TST_PKG_ADM_END_DTE >= " + timestamp + ")";
			// This query reads ADM_LIST rows for this load date whose end date is unset or has not
			// yet passed. It can add admins that the first query missed.
			sqlString = "SELECT TST_PKG_LD_DTE," +
									"TST_ADM_CDE," +
									"TST_PKG_ADM_STRT_DTE," +
									"TST_PKG_ADM_END_DTE," +
									"TST_ADM_EXTNSN_FLG,CRET_DTM" +
						" FROM " + getSchemaName() + "ADM_LIST" +
						" WHERE CMPNT_PKG_CDE=?" +
						" AND ADM_LIST.TST_PKG_LD_DTE = " + timestamp +
						" AND TST_ADM_CDE IS NOT NULL" +
						" AND (ADM_LIST.TST_PKG_ADM_END_DTE IS NULL OR ADM_LIST.TST_PKG_ADM_END_DTE >= " + currTimestamp + ")";
			Log.info("getUpdatedAdminData(): loadDate = {}, SQL2 = {}", loadDate, sqlString);
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgData.getPkgId());
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				// TST_PKG_LD_DTE is never null here, because the WHERE clause matches it against
				// the load timestamp.
				long loadDateInDB = resultSet.getTimestamp("TST_PKG_LD_DTE").getTime();
				String adminCode = resultSet.getString("TST_ADM_CDE");
				Map<String,AdminData> map = null;
				if (dataMap.size() > 0) {
					// Only the first test set's map is taken, from a HashMap, so which one it is
					// has no fixed order. The adminCode check below works across all test sets
					// only while every test set's map holds the same admin codes.
					map = dataMap.entrySet().iterator().next().getValue();
				}
				Log.info("getUpdatedAdminData(): DB loadDate = {}, PAD loadDate = {}", loadDateInDB, pkgData.getLoadDate());
				// The query already filters on this load date, but the millisecond comparison also
				// drops rows whose stored value differs in sub-second precision.
				if (loadDateInDB == pkgData.getLoadDate()) {
					AdminData data = new AdminData();
					data.setPkgId(pkgData.getPkgId());
					data.setAdminCode(adminCode);
					// No null check is made on these dates here, unlike in the first loop.
					// setAdjAdminStartDate and setAdjAdminEndDate get whatever the column holds.
					data.setAdjAdminStartDate(resultSet.getTimestamp("TST_PKG_ADM_STRT_DTE"),
											  ServerProperties.getDaysToLoadPreAdmin());
					data.setAdjAdminEndDate(resultSet.getTimestamp("TST_PKG_ADM_END_DTE"),
											ServerProperties.getDaysToExpirePostAdmin());
					String flag = resultSet.getString("TST_ADM_EXTNSN_FLG");
					data.setAdminExtended((flag != null) && flag.equals("Y"));
					data.setCreateTime(resultSet.getTimestamp("CRET_DTM").getTime());
					// Nothing came back from the first query, so every test set in the package
					// gets a map of its own holding this admin.
					if (map == null) {
						for (String testSetId : pkgData.getTestSetIdList(false)) {
							Map<String,AdminData> map1 = new HashMap<>();
							dataMap.put(testSetId, map1);
							map1.put(data.getAdminCode(), data);
						}
					}
					else if (map != null) {
						if (map.get(adminCode) == null) {
							// The same AdminData instance is put into every test set's map, so
							// changing it through one map changes it in all of them.
							for (Map<String,AdminData> map1 : dataMap.values()) {
								map1.put(data.getAdminCode(), data);
							}
						}
					}
				}
			}
			
			if (dataMap.size() > 0) {
				for (String tssId : dataMap.keySet()) {
					Log.info("getUpdatedAdminData(): before consolidateAdminData(): tssId = {}, admin = {}",
							 tssId, dataMap.get(tssId).keySet());
				}
				// consolidateAdminData gets the admins of the first test set only, plus the full
				// list of test set ids. This assumes every test set's map holds the same admin
				// codes.
				String firstTestSetId = dataMap.keySet().iterator().next();
				Map<String,AdminData> map = dataMap.get(firstTestSetId);
				List<AdminData> list = ServerUtility.consolidateAdminData(pkgData,
																		  new ArrayList<>(dataMap.keySet()),
																		  new ArrayList<>(map.values()),
																		  1, true);
				for (AdminData adminData : list) {
					Log.info("getUpdatedAdminData(): after consolidateAdminData(): admin = {}", adminData.getAdminCode());
				}
				return list;
			}
			else {
				Log.info("getUpdatedAdminData(): empty list");
				return new ArrayList<>();
			}
		}
		catch (SQLException e) {
			Log.error("getUpdatedAdminData() {}", sqlString, e);
			throw new DatabaseAccessException("getUpdatedAdminData()", e);
		}
		finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}


	@Override
	public boolean isUpdateAdmin(String pkgId, String testSetId, long endDate) {
		boolean valid = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		try {
			conn = getConnection();
			String sqlString = "SELECT END_DTE FROM " + getSchemaName() +
					"TST_ADM_INFO WHERE CMPNT_PKG_CDE=?" +
					" AND TST_SET_CMPNT_ID=?" +
					" AND TST_ADM_CDE NOT LIKE 'Blocked Forms%'";
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgId);
			stmt.setString(2, testSetId);
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				Timestamp endTimestamp = resultSet.getTimestamp("END_DTE");
				// The match is on exact milliseconds. Rows with a null END_DTE never match, and
				// with no matching rows the result is false.
				if ((endTimestamp != null) && (endTimestamp.getTime() == endDate)) {
					valid = true;
					break;
				}
			}
		}
		catch (SQLException e) {
			Log.error("isAdminUpdateValid()", e);
			throw new DatabaseAccessException("isAdminUpdateValid()", e);
		}
		finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}

		return valid;
	}

    /**
     * Returns true only when adminCode is listed in ADM_LIST for the package and no TST_ADM_INFO
     * row exists for it under this test set.
     */
    @Override
    public boolean isAdminUpdateValid(final String pkgId, final String testSetId, final String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            // The test set filter sits in the ON clause, not in WHERE, so ADM_LIST rows with no
            // match for this test set still come back, with a null second column. Moving it to
            // WHERE would drop those rows and the method could never return true.
            final String sqlString = "SELECT ADM_LIST.TST_ADM_CDE,TST_ADM_INFO.TST_ADM_CDE FROM " + getSchemaName()
                    + "ADM_LIST LEFT OUTER JOIN " + getSchemaName() + "TST_ADM_INFO ON "
                    + "ADM_LIST.CMPNT_PKG_CDE=TST_ADM_INFO.CMPNT_PKG_CDE AND "
                    + "ADM_LIST.TST_ADM_CDE=TST_ADM_INFO.TST_ADM_CDE AND "
                    + "TST_SET_CMPNT_ID=? WHERE "
                    + "ADM_LIST.CMPNT_PKG_CDE=? ";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, testSetId);
            stmt.setString(2, pkgId);

            resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                final String adminCode1 = resultSet.getString(1);
                final String adminCode2 = resultSet.getString(2);
                // A null second column means the left join found no TST_ADM_INFO row. The admin is
                // listed for the package but not yet stored for this test set.
                if ((adminCode1 != null) && adminCode1.equals(adminCode) && (adminCode2 == null)) {
                    return true;
                }
            }
        } catch (final SQLException e) {
            Log.error("isAdminUpdateValid()", e);
            throw new DatabaseAccessException("isAdminUpdateValid()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return false;
    }


    /**
     * Lists "Blocked Forms" admins for the package and test set that are active within a window
     * around now. The window reaches forward by the pre-admin days and back by the post-admin
     * days.
     */
    @Override
    public List<FormBlockInfo> getBlockFormData(final String pkgId, final String testSetId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();

            long curr = System.currentTimeMillis();
            // check if the blocked form in preadmin mode.
            long s = 24 * 60 * 60 * 1000 * ServerProperties.getDaysToLoadPreAdmin();
            String start = new Timestamp(curr + s).toString();
            // Remove the nano seconds
            start = start.substring(0, start.indexOf("."));
            // Convert string to Oracle date format before comparing
            final String startTime = "TO_TIMESTAMP ('" + start + "','YYYY-MM-DD HH24:MI:SS')";
            // check if the blocked form in postadmin mode
            long e = 24 * 60 * 60 * 1000 * ServerProperties.getDaysToExpirePostAdmin();
            String end = new Timestamp(curr - e).toString();
            // Remove the nano seconds
            end = end.substring(0, end.indexOf("."));
            // Convert string to Oracle date format before comparing
            final String endTime = "TO_TIMESTAMP ('" + end + "','YYYY-MM-DD HH24:MI:SS')";

            // A form qualifies if it starts no later than now plus the pre-admin days and ends no
            // earlier than now minus the post-admin days. The bounds are built into the SQL text,
            // while the keys are bound as parameters.
            final String sqlString = "SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE FROM " + getSchemaName()
                    + "TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND " + "TST_SET_CMPNT_ID=? AND "
                    + "TST_ADM_CDE LIKE 'Blocked Forms%' AND "
                    + "STRT_DTE <= " + startTime + " AND " + "END_DTE >= " + endTime;
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);

            resultSet = stmt.executeQuery();
            final List<FormBlockInfo> list = new ArrayList<>();
            // extract the data
            while (resultSet.next()) {
                final FormBlockInfo data = new FormBlockInfo();
                data.setPkgId(pkgId);
                data.setFormBlockId(resultSet.getString("TST_ADM_CDE"));
                data.setFormBlockName(resultSet.getString("ADM_NAM"));
                data.setStartDate(resultSet.getTimestamp("STRT_DTE"));
                data.setEndDate(resultSet.getTimestamp("END_DTE"));

                list.add(data);
            }
            return list;
        } catch (final SQLException e) {
            Log.error("getBlockFormData()", e);
            throw new DatabaseAccessException("getBlockFormData()", e);
        } finally {
            // close the connection and statements
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * True when at least one TST_ADM_INFO row has this package, test set and admin code. An empty
     * result or a zero count gives false.
     */
    @Override
    public boolean isAdminInfoExist(final String pkgId, final String testSetId, final String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            final String sqlString = "SELECT COUNT(*) FROM " + getSchemaName() + "TST_ADM_INFO WHERE " + "CMPNT_PKG_CDE=?"
                    + " AND " + "TST_SET_CMPNT_ID=? AND " + "TST_ADM_CDE=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);

            resultSet = stmt.executeQuery();

            if (resultSet.next() && (resultSet.getInt(1) > 0)) {
                return true;
            }
        } catch (final SQLException e) {
            Log.error("isAdminInfoExist()", e);
            throw new DatabaseAccessException("isAdminInfoExist()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }

        return false;
    }


    /**
     * Inserts one TST_ADM_INFO row, with the creation time taken from the database clock and the
     * fixed login id 'iBT'.
     */
    @Override
    public void insertAdminInfoData(final String testSetId, final AdminData adminData) {
        Connection conn = null;
        PreparedStatement preparedStmt = null;
        try {
            conn = getConnection();
            final String sqlString = "INSERT INTO " + getSchemaName()
                    + "TST_ADM_INFO "
                    + "(CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE,ADM_NAM,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE,"
                    + "STRT_DTE,END_DTE,CRET_DTM,CRET_LGN_UID) VALUES (?,?,?,?,?,?,?,?,?,SYSDATE,'iBT')";

            Log.debug("insertAdminInfoData: sql = {}", sqlString);

            preparedStmt = conn.prepareStatement(sqlString);
            // String.valueOf turns a null value into the four-character text "null", so a null
            // field is stored as that text rather than as SQL NULL.
            preparedStmt.setString(1, String.valueOf(adminData.getPkgId()));
            preparedStmt.setString(2, String.valueOf(testSetId));
            preparedStmt.setString(3, String.valueOf(adminData.getAdminCode()));
            preparedStmt.setString(4, String.valueOf(adminData.getAdminName()));
            preparedStmt.setString(5, String.valueOf(adminData.getDeliveryModeCode()));
            preparedStmt.setString(6, String.valueOf(adminData.getIbisProgramCode()));
            preparedStmt.setString(7, String.valueOf(adminData.getTestCode()));
            preparedStmt.setTimestamp(8, new Timestamp(adminData.getAdminStartDate()));
            preparedStmt.setTimestamp(9, new Timestamp(adminData.getAdminEndDate()));
            preparedStmt.execute();
        } catch (final SQLException e) {
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Updates the row keyed by package, test set and admin code. The key is bound with
     * String.valueOf in the same way as on insert, so a key stored as "null" is matched by a null
     * value here.
     */
    @Override
    public void updateAdminInfoData(final String testSetId, final AdminData adminData) {
        Connection conn = null;
        PreparedStatement preparedStmt = null;
        try {
            conn = getConnection();
            final String sqlString = "UPDATE " + getSchemaName()
                    + "TST_ADM_INFO SET "
                    + "ADM_NAM=?,DLVY_MDE_CDE=?,IBIS_PGM_CDE=?,TST_CDE=?,STRT_DTE=?,END_DTE=?,LST_UPDT_DTM=SYSDATE,LST_UPDT_LGN_UID='iBT' WHERE "
                    + "CMPNT_PKG_CDE=? AND TST_SET_CMPNT_ID=? AND "
                    + "TST_ADM_CDE=?";

            preparedStmt = conn.prepareStatement(sqlString);
            setValue(preparedStmt, 1, adminData.getAdminName());
            setValue(preparedStmt, 2, adminData.getDeliveryModeCode());
            setValue(preparedStmt, 3, adminData.getIbisProgramCode());
            setValue(preparedStmt, 4, adminData.getTestCode());
            setValue(preparedStmt, 5, new Timestamp(adminData.getAdminStartDate()));
            setValue(preparedStmt, 6, new Timestamp(adminData.getAdminEndDate()));
            preparedStmt.setString(7, String.valueOf(adminData.getPkgId()));
            preparedStmt.setString(8, String.valueOf(testSetId));
            preparedStmt.setString(9, String.valueOf(adminData.getAdminCode()));

            preparedStmt.execute();
        } catch (final SQLException e) {
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * A null adminCode removes every admin row for the package and test set. A non-null one
     * removes only that admin.
     */
    @Override
    public void deleteAdminInfoData(final String pkgId, final String testSetId, final String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            String sqlString = "DELETE FROM " + getSchemaName() + "TST_ADM_INFO WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_SET_CMPNT_ID=?";
            // This logs the statement before the optional admin code clause is appended.
            Log.debug("deleteAdminInfoData: sql = {}", sqlString);
            if (adminCode != null) {
                sqlString += " AND TST_ADM_CDE=?";
            }
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            // The third parameter exists only when the clause was added above. The two null checks
            // must stay in step, or the bind count will not match the SQL.
            if (adminCode != null) {
                stmt.setString(3, adminCode);
            }
            stmt.execute();
        } catch (final SQLException e) {
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Returns the status types ordered by code. It returns null, not an empty array, when the
     * table has no rows.
     */
    @Override
    public AppointmentStatusData[] getAppointmentStatusData() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = ServerUtility.getDBConnection();
            stmt = conn.createStatement();
            final String sqlString = "SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM " + getSchemaName()
                    + "APNTMT_STS_TYP ORDER BY APNTMT_STS_TYP_CDE";

            resultSet = stmt.executeQuery(sqlString);
            final ArrayList<AppointmentStatusData> list = new ArrayList<>();
            while (resultSet.next()) {
                final AppointmentStatusData data = new AppointmentStatusData();
                data.setStatusCode(resultSet.getInt("APNTMT_STS_TYP_CDE"));
                data.setStatusDesc(resultSet.getString("APNTMT_STS_TYP_DESC"));

                list.add(data);
            }
            AppointmentStatusData[] resultList = null;
            if (list.size() > 0) {
                resultList = new AppointmentStatusData[list.size()];
                list.toArray(resultList);
            }
            return resultList;
        } catch (final SQLException e) {
            Log.error("getAppointmentStatusData()", e);
            throw new DatabaseAccessException("getAppointmentStatusData()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Builds at most maxAppointments appointments from the versioned "xml.generation.sql" query.
     * Any exception, not only SQLException, is wrapped in DatabaseAccessException.
     */
    @Override
    public ArrayList<TestAppointmentData> getAppointmentsForXMLGeneration(
            final int appVersion, final int maxAppointments,
            final ArrayList<String> programToIgnore) {
        Log.info("Getting appointments for XML generation");

        // build the list of appointments
        final ArrayList<TestAppointmentData> apptList = new ArrayList<>();
        // get the appointment query
        final String sql = ServerSql.getSql("xml.generation.sql", "" + appVersion);

        // now execute the query
        Connection conn = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            conn = getConnection();
            statement = conn.createStatement();
            Log.info("Running XML appointment query...");
            final long startTime = System.currentTimeMillis();
            resultSet = statement.executeQuery(sql);
            Log.info("XML appointment query completed in {} seconds",
                    (System.currentTimeMillis() - startTime) / 1000.0);
            while (resultSet.next()) {
                final String id = resultSet.getString("APNTMT_NO");
                final int status = resultSet.getInt("APNTMT_STS_TYP_CDE");
                final String subStatus = resultSet.getString("APNTMT_SB_STS_TXT");
                final Timestamp statusTimestamp = resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS");
                final String regSysId = resultSet.getString("REG_SYS_ID");
                final String program = resultSet.getString("TSTG_PGM_ID");

                // skip this appointment if its program is on the ignore list
                if ((program != null) && programToIgnore.contains(program)) {
                    Log.trace(
                            "Ignore appointment (program on ignore list): id = {}, regSysId = {}, program = {}, status = {}, substatus = {}, timestamp = {} ",
                            id, regSysId, program, status, subStatus, statusTimestamp);
                    continue;
                }

                // create the appointment data
                final TestAppointmentData appData = new TestAppointmentData(id, regSysId, resultSet
                        .getInt("APLCTN_VRSN_CDE"),
                        status, statusTimestamp);
                appData.setTestProgramId(program);
                appData.setSubStatus(subStatus);
                appData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));

                final String objectIdString = resultSet.getString("APNTMT_PRBL_OBJ_TXT");
                appData.setPrebuiltObjectIdString(objectIdString);
                appData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));

                appData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));

                appData.setResultDirectory(resultSet.getString("RSLT_SB_DIRCTY_NAM"));

                // add to the list
                Log.trace(
                        "Adding appt: id = {}, regSysId = {}, program = {}, status = {}, substatus = {}, timestamp = {} ",
                        id, regSysId, program, status, subStatus,
                        statusTimestamp);
                apptList.add(appData);

                // check for max appointments
                if (apptList.size() >= maxAppointments) {
                    Log.trace("Appointment list has reached max size of {}, ignoring remaining results",
                            maxAppointments);
                    break;
                }
            }
        } catch (final Exception e) {
            Log.error("getAppointmentsForXMLGeneration()", e);
            throw new DatabaseAccessException("getAppointmentsForXMLGeneration()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(conn);
        }

        Log.info("Returning appointments for XML generation, {} appointments found", apptList.size());

        return apptList;
    }


    /**
     * Returns every TST_PKG_LST row. The list is empty, not null, when there are none.
     */
    @Override
    public ArrayList<TestPkgList> getTestPkgList() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            resultSet = stmt.executeQuery("SELECT CMPNT_PKG_CDE, RUN_MDE_CDE,XML_PRCS_MDE_CDE, XML_PRCS_RUL_CDE FROM "
                    + getSchemaName() + "TST_PKG_LST ");
            final ArrayList<TestPkgList> list = new ArrayList<>();
            while (resultSet.next()) {
                final TestPkgList data = new TestPkgList(resultSet.getString("CMPNT_PKG_CDE"),
                        resultSet.getString("RUN_MDE_CDE"), resultSet.getString("XML_PRCS_MDE_CDE"), resultSet
                        .getString("XML_PRCS_RUL_CDE"));
                list.add(data);
            }
            return list;
        } catch (final SQLException e) {
            Log.error("getTestPkgList()", e);
            throw new DatabaseAccessException("getTestPkgList()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Returns the package's admin data joined with its list entry. It returns null when the
     * package has no admin row or its expiration date is already past. Only the first row is used.
     */
    @Override
    public PackageAdminData getPackageAdminData(final String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            String now = new Timestamp(System.currentTimeMillis()).toString();
            now = now.substring(0, now.indexOf("."));
            // The current time is cut to whole seconds and written into the SQL text, with the
            // same truncation used for the block form window.
            final String timestamp = "TO_DATE ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
            final String sqlString = "SELECT TST_PKG_ADM.CMPNT_PKG_CDE,"
                    + "TST_PKG_ADM.TST_PKG_LD_DTE,"
                    + "TST_PKG_ADM.TST_PKG_EXPRTN_DTE,"
                    + "TST_PKG_ADM.TST_PKG_DMD_LD_HR_CNT,"
                    + "TST_PKG_ADM.TST_PKG_DMD_LD_FLG,"
                    + "TST_PKG_ADM.SRVR_ID,"
                    + "TST_PKG_ADM.ENCRYPT_PKG_KY_TXT,"
                    + "TST_PKG_ADM.ENCRYPT_PKG_KY_DOWNLD_MNT_CNT,"
                    + "TST_PKG_ADM.ACD_DOWNLD_MNT_CNT,"
                    + "TST_PKG_ADM.CRET_DTM,"
                    + "TST_PKG_LST.RUN_MDE_CDE,"
                    + "TST_PKG_LST.XML_PRCS_MDE_CDE,"
                    + "TST_PKG_LST.PKG_TYP_NAM FROM "
                    + getSchemaName() + "TST_PKG_LST,"
                    + getSchemaName() + "TST_PKG_ADM "
                    + "WHERE TST_PKG_ADM.CMPNT_PKG_CDE=TST_PKG_LST.CMPNT_PKG_CDE AND "
                    + "TST_PKG_ADM.CMPNT_PKG_CDE=?"
                    + " AND "
                    + "TST_PKG_EXPRTN_DTE>=" + timestamp;
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);

            resultSet = stmt.executeQuery();
            if (resultSet.next()) {
                final Timestamp pkgLoadDate = resultSet.getTimestamp("TST_PKG_LD_DTE");
                final Timestamp pkgExpDate = resultSet.getTimestamp("TST_PKG_EXPRTN_DTE");
                final int pkgLoadOnDemand = resultSet.getInt("TST_PKG_DMD_LD_HR_CNT");
                final String singleInstFlag = resultSet.getString("TST_PKG_DMD_LD_FLG");
                String id = resultSet.getString("SRVR_ID");
                // A package without a server id is treated as belonging to all instances.
                if (id == null) {
                    id = "ALL";
                }
                final String key = resultSet.getString("ENCRYPT_PKG_KY_TXT");
                Integer keyDownloadTime = resultSet.getInt("ENCRYPT_PKG_KY_DOWNLD_MNT_CNT");
                // getInt returns 0 for SQL NULL, so wasNull is what tells "no value" apart from a
                // real 0. Null leaves the setter below uncalled.
                if (resultSet.wasNull()) {
                    keyDownloadTime = null;
                }
                Integer acdDownloadTime = resultSet.getInt("ACD_DOWNLD_MNT_CNT");
                if (resultSet.wasNull()) {
                    acdDownloadTime = null;
                }
                final Timestamp createTimestamp = resultSet.getTimestamp("CRET_DTM");
                final String pboMode = resultSet.getString("RUN_MDE_CDE");
                final String xmlProcessMode = resultSet.getString("XML_PRCS_MDE_CDE");
                String pkgType = resultSet.getString("PKG_TYP_NAM");
                if (pkgType == null) {
                    // The fallback type comes from the package id. The result of indexOf must be
                    // above 0, so an id that begins with "DEMO" is still typed "TEST".
                    if (pkgId.indexOf("DEMO") > 0) {
                        pkgType = "DEMO";
                    } else {
                        pkgType = "TEST";
                    }
                }
                final PackageAdminData pkgAdminData = new PackageAdminData(ServerProperties.getServerPkgVersion());
                pkgAdminData.setPkgId(pkgId);
                pkgAdminData.setLoadDate(pkgLoadDate);
                pkgAdminData.setExpirationDate(pkgExpDate);
                pkgAdminData.setDemandLoadHour(pkgLoadOnDemand);
                // The flag maps to true when it is null or equal to "N", and to false for any
                // other value.
                pkgAdminData.setSingleInstance((singleInstFlag == null) || singleInstFlag.equals("N"));
                pkgAdminData.setInstanceId(id);
                // The stored key is decrypted only when it is non-blank. Otherwise no key password
                // is set.
                if ((key != null) && (key.trim().length() > 0)) {
                    final String key1 = ServerProperties.getSecretKey1();
                    final String key2 = ServerProperties.getSecretKey2();
                    pkgAdminData.setKeyPassword(EncryptionHelper.decrypt(key1, key2, key));
                }
                if (keyDownloadTime != null) {
                    pkgAdminData.setKeyDownloadTime(keyDownloadTime);
                }
                if (acdDownloadTime != null) {
                    pkgAdminData.setACDDownloadTime(acdDownloadTime);
                }
                // CRET_DTM must be non-null here, since getTime is called on it directly.
                pkgAdminData.setCreateTimestamp(createTimestamp.getTime());
                pkgAdminData.setPreBuiltObjectMode(pboMode);
                pkgAdminData.setXmlProcessMode(xmlProcessMode);
                pkgAdminData.setPkgType(pkgType);
                return pkgAdminData;
            }
        } catch (final SQLException e) {
            Log.error("getPackageAdminData()", e);
            throw new DatabaseAccessException("getPackageAdminData()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return null;
    }

    /**
     * Returns PKG_DOWNLD_HRS_CNT for the package. If several rows match, the last one read wins.
     * No row, or a NULL value, gives 0.
     */
    @Override
    public int getPackageDownloadHoursCount(final String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        int hoursCount = 0;
        try {
            conn = getConnection();
            String now = new Timestamp(System.currentTimeMillis()).toString();
            now = now.substring(0, now.indexOf("."));
            final String timestamp = "TO_DATE ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
            final String sqlString = "SELECT PKG_DOWNLD_HRS_CNT FROM "
                    + getSchemaName()
                    + "TST_PKG_ADM  "
                    + "WHERE TST_PKG_ADM.CMPNT_PKG_CDE = ?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);

            resultSet = stmt.executeQuery();
            while (resultSet.next()) {
                hoursCount = resultSet.getInt("PKG_DOWNLD_HRS_CNT");
            }
        } catch (final SQLException e) {
            Log.error("getPackageDownloadHoursCount()", e);
            throw new DatabaseAccessException("getPackageDownloadHoursCount()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return hoursCount;
    }

	/**
	 * Get the unexpired packages from the database.
	 * @param instanceId the instance id from the client
	 * @param isCheckLoadDate flag to determine if packages should be filtered out based on the load date
	 * @param pkgOverrideList packages to restrict the result to; no restriction if empty
	 * 
	 * @return a list of <code>PackageAdminData</code>, one per package. If no records are found for the criteria, the return length will be zero.
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public List<PackageAdminData> getPackageAdminList(String instanceId, boolean isCheckLoadDate, List<String> pkgOverrideList) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try {
			conn = getConnection();
			String now = new Timestamp(System.currentTimeMillis()).toString();
			// Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.fffffffff", so cutting at the dot
			// drops the fraction to fit the TO_DATE mask (e.g. "...12:30:05.123" becomes
			// "...12:30:05"). The same value is reused as "now" for both the expiration and the
			// load date checks.
			now = now.substring(0, now.indexOf("."));
			String timestamp = "TO_DATE ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
			String sqlString = "SELECT TST_PKG_ADM.CMPNT_PKG_CDE,TST_PKG_ADM.TST_PKG_LD_DTE,TST_PKG_ADM.TST_PKG_EXPRTN_DTE,TST_PKG_ADM.TST_PKG_DMD_LD_HR_CNT,TST_PKG_ADM.TST_PKG_DMD_LD_FLG,TST_PKG_ADM.SRVR_ID,TST_PKG_ADM.ENCRYPT_PKG_KY_TXT,TST_PKG_ADM.ENCRYPT_PKG_KY_DOWNLD_MNT_CNT,TST_PKG_ADM.ACD_DOWNLD_MNT_CNT,TST_PKG_ADM.CRET_DTM,TST_PKG_LST.RUN_MDE_CDE,TST_PKG_LST.XML_PRCS_MDE_CDE,TST_PKG_LST.PKG_TYP_NAM FROM " + getSchemaName() + "TST_PKG_LST," + getSchemaName() + "TST_PKG_ADM WHERE TST_PKG_ADM.CMPNT_PKG_CDE=TST_PKG_LST.CMPNT_PKG_CDE AND TST_PKG_EXPRTN_DTE>=" + timestamp;
			List<String> params = new ArrayList<>();
			/*
			 * restrict the result to the listed packages, if any
			 */
			if (!pkgOverrideList.isEmpty()) {
				String addWhereClause = " AND (";
				for (String pkgId:pkgOverrideList) {
					addWhereClause += "TST_PKG_ADM.CMPNT_PKG_CDE=? OR ";
					params.add(pkgId);
				}
				// Each package adds "TST_PKG_ADM.CMPNT_PKG_CDE=? OR ", so the trailing " OR " (4
				// chars) is cut off. For two ids this gives " AND (...=? OR ...=?)".
				// pkgOverrideList must not be null; an empty list means no restriction.
				sqlString += addWhereClause.substring(0, addWhereClause.length() - 4) + ")";
			}
			if (isCheckLoadDate) {
				sqlString += " AND TST_PKG_LD_DTE<=" + timestamp;
			}
			// A null instance or "ALL" applies no server filter. Otherwise rows bound to this
			// instance, to 'ALL' or to no server all match.
			if (instanceId != null && !instanceId.equals("ALL")) {
				sqlString += " AND (TST_PKG_ADM.SRVR_ID=? OR TST_PKG_ADM.SRVR_ID='ALL' OR TST_PKG_ADM.SRVR_ID IS NULL)";
				params.add(instanceId);
			}
			stmt = conn.prepareStatement(sqlString);
			// Values are bound in the order they were added: the package ids first, then the
			// instance id. Any new "?" clause must be appended so that this order keeps matching
			// the placeholders in the SQL.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			resultSet = stmt.executeQuery();
			Map<String, PackageAdminData> resultMap = new HashMap<>();
			while (resultSet.next()) {
				String pkgId = resultSet.getString("CMPNT_PKG_CDE");
				Timestamp pkgLoadDate = resultSet.getTimestamp("TST_PKG_LD_DTE");
				Timestamp pkgExpDate = resultSet.getTimestamp("TST_PKG_EXPRTN_DTE");
				int pkgLoadOnDemand = resultSet.getInt("TST_PKG_DMD_LD_HR_CNT");
				String singleInstFlag = resultSet.getString("TST_PKG_DMD_LD_FLG");
				String id = resultSet.getString("SRVR_ID");
				// A package with no server id is reported as available to all instances.
				if(id==null) {
					id = "ALL";
				}
				String key = resultSet.getString("ENCRYPT_PKG_KY_TXT");
				Integer keyDownloadTime = resultSet.getInt("ENCRYPT_PKG_KY_DOWNLD_MNT_CNT");
				// getInt returns 0 for SQL NULL, so wasNull separates "no value" from 0. A NULL
				// then leaves the setter uncalled further down.
				if (resultSet.wasNull()) {
					keyDownloadTime = null;
				}
				Integer acdDownloadTime = resultSet.getInt("ACD_DOWNLD_MNT_CNT");
				if (resultSet.wasNull()) {
					acdDownloadTime = null;
				}
				Timestamp createTimestamp = resultSet.getTimestamp("CRET_DTM");
				String pboMode = resultSet.getString("RUN_MDE_CDE");
				String xmlProcessMode = resultSet.getString("XML_PRCS_MDE_CDE");
				String pkgType = resultSet.getString("PKG_TYP_NAM");
				if (pkgType == null) {
					// "DEMO" counts only when found after the first character. An id that starts
					// with "DEMO" becomes "TEST".
					if (pkgId.indexOf("DEMO")>0) {
						pkgType = "DEMO";
					} else {
						pkgType = "TEST";
					}
				}
				
				// Only the first row seen for a package id fills the data; later rows with the
				// same id are ignored. The query has no ORDER BY, so which row that is follows the
				// database's row order.
				PackageAdminData pkgAdminData = resultMap.get(pkgId);
				if (pkgAdminData == null) {
					pkgAdminData = new PackageAdminData(ServerProperties.getServerPkgVersion());
					resultMap.put(pkgId, pkgAdminData);
					pkgAdminData.setPkgId(pkgId);
					pkgAdminData.setLoadDate(pkgLoadDate);
					pkgAdminData.setExpirationDate(pkgExpDate);
					pkgAdminData.setDemandLoadHour(pkgLoadOnDemand);
					// Single instance is set when the flag is absent or "N", and cleared for any
					// other value.
					pkgAdminData.setSingleInstance(singleInstFlag == null || singleInstFlag.equals("N"));
					pkgAdminData.setInstanceId(id);
					// A null or blank key leaves the key password unset rather than being
					// decrypted.
					if (key != null && key.trim().length() > 0) {
						String key1 = ServerProperties.getSecretKey1();
						String key2 = ServerProperties.getSecretKey2();
						pkgAdminData.setKeyPassword(EncryptionHelper.decrypt(key1, key2, key));
					}
					if (keyDownloadTime != null) {
						pkgAdminData.setKeyDownloadTime(keyDownloadTime);
					}
					if (acdDownloadTime != null) {
						pkgAdminData.setACDDownloadTime(acdDownloadTime);
					}
					// CRET_DTM is expected to be non-null here; a null would throw outside the
					// SQLException handling.
					pkgAdminData.setCreateTimestamp(createTimestamp.getTime());
					pkgAdminData.setPreBuiltObjectMode(pboMode);
					pkgAdminData.setXmlProcessMode(xmlProcessMode);
					pkgAdminData.setPkgType(pkgType);
				}			
			}
			// The list follows HashMap iteration order, not database order, and is empty, never
			// null, when nothing matches.
			List<PackageAdminData> resultList = new ArrayList<>();
			if (resultMap.size() > 0) {
				resultList.addAll(resultMap.values());
			}
	
			return resultList;
		} catch (SQLException e) {
			Log.error("getPackageAdminData()", e);
			throw new DatabaseAccessException("getPackageAdminData()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Recover the decrypted key password for the latest load of the given package.
	 * 
	 * @param pkgId the package id
	 * 
	 * @return the key password. null will be returned if no record exists for the package.
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public String getKeyPassword(String pkgId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			// The same package id is bound to both placeholders. Only the row with the latest load
			// date is read; if several rows share that date, the first one returned is used.
			sqlStmt = "SELECT ENCRYPT_PKG_KY_TXT FROM " + getSchemaName() + "TST_PKG_ADM WHERE CMPNT_PKG_CDE=?"
					+ " AND TST_PKG_LD_DTE=(SELECT MAX(TST_PKG_LD_DTE) FROM " + getSchemaName()
					+ "TST_PKG_ADM WHERE CMPNT_PKG_CDE=?)";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, pkgId);
			stmt.setString(2, pkgId);
			resultSet = stmt.executeQuery();
			// No row for the package gives null; the decrypt step is not reached.
			if (!resultSet.next()) {
				return null;
			}
			String key = resultSet.getString("ENCRYPT_PKG_KY_TXT");
			String key1 = ServerProperties.getSecretKey1();
			String key2 = ServerProperties.getSecretKey2();
			return EncryptionHelper.decrypt(key1, key2, key);
		} catch (SQLException e) {
			throw new DatabaseAccessException("getKeyPassword()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	/**
	 * Save the supplied key password in an encrypted form to the database for the selected package and load date.
	 * 
	 * @param pkgId the package id
	 * @param loadDate the load date identifying the package record to update
	 * @param keyPassword the key password
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public void updateKeyPassword(String pkgId, long loadDate, String keyPassword) {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;

		try {
			// The load date keeps its fractional seconds (e.g. "...12:30:05.0"), matched by the FF
			// mask. It must equal the stored load date exactly, or no row is updated, and that
			// case is not reported.
			String loadDateStr = new Timestamp(loadDate).toString();
			String timestamp = "TO_TIMESTAMP ('" + loadDateStr + "','YYYY-MM-DD HH24:MI:SS.FF')";
			String key1 = ServerProperties.getSecretKey1();
			String key2 = ServerProperties.getSecretKey2();
			// The password is encrypted before the connection is taken, with the same two keys
			// that getPackageAdminList and getKeyPassword use to decrypt.
			String encryptKeyPassword = EncryptionHelper.encrypt(key1, key2, keyPassword);
			
			conn = getConnection();
			sqlStmt = "UPDATE " + getSchemaName() + "TST_PKG_ADM SET ENCRYPT_PKG_KY_TXT=?"
					+ " WHERE CMPNT_PKG_CDE=? AND TST_PKG_LD_DTE=" + timestamp;
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, encryptKeyPassword);
			stmt.setString(2, pkgId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DatabaseAccessException("updateSystemVersion()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	/**
	 * Get a list of administrations for the given package and its load date.
	 * 
	 * @param pkgData package data
	 * @param checkScoreConfig flag to determine if change in score data is relevant
	 * 
	 * @return return a list of available administrations for the given package or an empty list
	 * if there is none.
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public List<AdminData> getAdminDataList(PackageAdminData pkgData, int checkScoreConfig) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlString = "";
		
		try {
			conn = getConnection();
			sqlString = "SELECT ADM_LIST.TST_PKG_LD_DTE,ADM_LIST.TST_PKG_ADM_STRT_DTE,ADM_LIST.TST_PKG_ADM_END_DTE,ADM_LIST.TST_ADM_EXTNSN_FLG,TST_ADM_INFO.TST_ADM_CDE,TST_ADM_INFO.ADM_NAM,TST_ADM_INFO.STRT_DTE,TST_ADM_INFO.END_DTE,TST_ADM_INFO.DLVY_MDE_CDE,TST_ADM_INFO.IBIS_PGM_CDE,TST_ADM_INFO.TST_CDE,TST_ADM_INFO.CRET_DTM FROM " + getSchemaName() + "TST_ADM_INFO LEFT OUTER JOIN " + getSchemaName() + "ADM_LIST ON TST_ADM_INFO.CMPNT_PKG_CDE=ADM_LIST.CMPNT_PKG_CDE AND TST_ADM_INFO.TST_ADM_CDE=ADM_LIST.TST_ADM_CDE WHERE TST_ADM_INFO.CMPNT_PKG_CDE=? AND TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgData.getPkgId());
			resultSet = stmt.executeQuery();
			Map<String, AdminData> dataMap = new HashMap<>();
			while (resultSet.next()) {
				
				/*
				 * skip rows of another load date of the package; rows without
				 * an ADM_LIST entry are kept.
				 */
				Timestamp loadDateInDB = resultSet.getTimestamp("TST_PKG_LD_DTE");
				// Load dates are compared in exact milliseconds against the package's load date. A
				// row with no ADM_LIST entry has a null date and passes.
				if (loadDateInDB != null && loadDateInDB.getTime() != pkgData.getLoadDate()) {
					continue;
				}
				AdminData data = new AdminData();
				data.setPkgId(pkgData.getPkgId());
				Timestamp start = resultSet.getTimestamp("TST_PKG_ADM_STRT_DTE");
				if (start != null) {
					// A missing package administration start date marks the administration for
					// update instead of setting adjusted dates.
					data.setAdjAdminStartDate(start, ServerProperties.getDaysToLoadPreAdmin());
				} else {
					data.setUpdate(true);
				}
				Timestamp end = resultSet.getTimestamp("TST_PKG_ADM_END_DTE");
				if (end != null) {
					data.setAdjAdminEndDate(end, ServerProperties.getDaysToExpirePostAdmin());
				}
				String flag = resultSet.getString("TST_ADM_EXTNSN_FLG");
				data.setAdminExtended(flag != null && flag.equals("Y"));
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setAdminName(resultSet.getString("ADM_NAM"));
				data.setAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				data.setAdminEndDate(resultSet.getTimestamp("END_DTE"));
				data.setDeliveryModeCode(resultSet.getString("DLVY_MDE_CDE"));
				data.setIbisProgramCode(resultSet.getString("IBIS_PGM_CDE"));
				data.setTestCode(resultSet.getString("TST_CDE"));
				data.setCreateTime(resultSet.getTimestamp("CRET_DTM").getTime());
				
				dataMap.put(data.getAdminCode(), data);
			}
			// The first result set and statement are closed here because the variables are reused
			// for the second query; finally only closes the last ones.
			resultSet.close();
			stmt.close();
			
			/*
			 * Add the administrations of this load date that are listed in ADM_LIST
			 * but were not returned from TST_ADM_INFO.
			 */
			sqlString = "SELECT TST_PKG_LD_DTE,TST_ADM_CDE,TST_PKG_ADM_STRT_DTE,TST_PKG_ADM_END_DTE,TST_ADM_EXTNSN_FLG,CRET_DTM FROM " + getSchemaName() + "ADM_LIST WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE IS NOT NULL";
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgData.getPkgId());
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				// TST_PKG_LD_DTE is expected to be non-null in ADM_LIST; a null would throw before
				// the load date check.
				long loadDateInDB = resultSet.getTimestamp("TST_PKG_LD_DTE").getTime();
				String adminCode = resultSet.getString("TST_ADM_CDE");
				// Codes already collected from the first query are skipped, so the TST_ADM_INFO
				// row wins. Only ADM_LIST rows for this exact load date are added, and they carry
				// no name, dates or codes from TST_ADM_INFO.
				if (adminCode != null && adminCode.trim().length() > 0 && dataMap.get(adminCode) == null && loadDateInDB == pkgData.getLoadDate()) {
					AdminData data = new AdminData();
					data.setPkgId(pkgData.getPkgId());
					data.setAdminCode(adminCode);
					data.setAdjAdminStartDate(resultSet.getTimestamp("TST_PKG_ADM_STRT_DTE"), ServerProperties.getDaysToLoadPreAdmin());
					data.setAdjAdminEndDate(resultSet.getTimestamp("TST_PKG_ADM_END_DTE"), ServerProperties.getDaysToExpirePostAdmin());
					String flag = resultSet.getString("TST_ADM_EXTNSN_FLG");
					data.setAdminExtended(flag != null && flag.equals("Y"));
					data.setCreateTime(resultSet.getTimestamp("CRET_DTM").getTime());
					dataMap.put(data.getAdminCode(), data);
				}
			}
			/*
			 * consolidate the collected administrations with the package data
			 */
			if (dataMap.size() > 0) {
				List<AdminData> adminList = new ArrayList<>(dataMap.values());
				return ServerUtility.consolidateAdminData(pkgData, pkgData.getTestSetIdList(false), adminList, checkScoreConfig, false);
			}
			return new ArrayList<>();
		} catch (SQLException e) {
			Log.error("getAdminDataList() {}", sqlString, e);
			throw new DatabaseAccessException("getAdminDataList()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Get a list of administrations for the given multi-stage test package. An MST administration
	 * can have more than one test set; their ids are collected on one <code>AdminData</code>.
	 * 
	 * @param pkgData the package
	 * @param checkScoreConfig flag to determine if change in score data is relevant
	 * 
	 * @return list of <code>AdminData</code>
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public List<AdminData> getAdminDataListMST(PackageAdminData pkgData, int checkScoreConfig) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlString = "";
		
		try {
			conn = getConnection();
			sqlString = "SELECT ADM_LIST.TST_ADM_CDE,ADM_LIST.TST_PKG_ADM_STRT_DTE,ADM_LIST.TST_PKG_ADM_END_DTE,ADM_LIST.TST_ADM_EXTNSN_FLG,TST_ADM_INFO.TST_SET_CMPNT_ID,TST_ADM_INFO.ADM_NAM,TST_ADM_INFO.STRT_DTE,TST_ADM_INFO.END_DTE,TST_ADM_INFO.DLVY_MDE_CDE,TST_ADM_INFO.IBIS_PGM_CDE,TST_ADM_INFO.TST_CDE,TST_ADM_INFO.CRET_DTM FROM " + getSchemaName() + "ADM_LIST," + getSchemaName() + "TST_ADM_INFO WHERE ADM_LIST.CMPNT_PKG_CDE=TST_ADM_INFO.CMPNT_PKG_CDE AND ADM_LIST.TST_ADM_CDE=TST_ADM_INFO.TST_ADM_CDE AND ADM_LIST.CMPNT_PKG_CDE=?";
			String loadDate = new Timestamp(pkgData.getLoadDate()).toString();
			String timestamp = "TO_TIMESTAMP ('" + loadDate + "','YYYY-MM-DD HH24:MI:SS.FF')";
			// The load date is matched in the SQL with fractional seconds, the same way
			// updateKeyPassword matches it.
			sqlString += " AND ADM_LIST.TST_PKG_LD_DTE = " + timestamp;
			stmt = conn.prepareStatement(sqlString);
			stmt.setString(1, pkgData.getPkgId());
			resultSet = stmt.executeQuery();
			Map<String, AdminData> adminMap = new HashMap<>();
			while (resultSet.next()) {
				String adminCode = resultSet.getString("TST_ADM_CDE");
				
				/*
				 * administrations the package already holds are skipped here
				 */
				if (pkgData.getAdminData(adminCode) != null) {
					continue;
				}
				// The join gives one row per test set of an administration. Later rows only add
				// their test set id to the entry created by the first row.
				if (adminMap.get(adminCode) != null) {
					AdminData data = adminMap.get(adminCode);
					data.addTestSetId(resultSet.getString("TST_SET_CMPNT_ID"));
					continue;
				}
				
				AdminData data = new AdminData();
				data.setPkgId(pkgData.getPkgId());
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setAdjAdminStartDate(resultSet.getTimestamp("TST_PKG_ADM_STRT_DTE"), ServerProperties.getDaysToLoadPreAdmin());
				data.setAdjAdminEndDate(resultSet.getTimestamp("TST_PKG_ADM_END_DTE"), ServerProperties.getDaysToExpirePostAdmin());
				String flag = resultSet.getString("TST_ADM_EXTNSN_FLG");
				data.setAdminExtended(flag != null && flag.equals("Y"));
				data.addTestSetId(resultSet.getString("TST_SET_CMPNT_ID"));
				data.setAdminName(resultSet.getString("ADM_NAM"));
				data.setAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				data.setAdminEndDate(resultSet.getTimestamp("END_DTE"));
				data.setDeliveryModeCode(resultSet.getString("DLVY_MDE_CDE"));
				data.setIbisProgramCode(resultSet.getString("IBIS_PGM_CDE"));
				data.setTestCode(resultSet.getString("TST_CDE"));
				data.setCreateTime(resultSet.getTimestamp("CRET_DTM").getTime());
				adminMap.put(data.getAdminCode(), data);
			}
			List<AdminData> adminList = new ArrayList<>();
			// An empty result is only logged; consolidateAdminDataMST is still called, unlike in
			// getAdminDataList.
			if (!adminMap.values().isEmpty()) {
				adminList.addAll(adminMap.values());
			} else {
				Log.info("getUpdatedAdminDataMST() {}",sqlString);
			}

			return ServerUtility.consolidateAdminDataMST(pkgData, adminList, checkScoreConfig);
		} catch (SQLException e) {
			Log.error("getUpdatedAdminDataMST() {}", sqlString, e);
			throw new DatabaseAccessException("getUpdatedAdminDataMST()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	/**
	 * Get a list of all test center codes with appointments of status 20 for the given system version.
	 * 
	 * @param appVersion the system version
	 * 
	 * @return a list of test center codes or null if there are none
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public String[] getAllTestCenter(int appVersion) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// Appointment status 20 is the only status selected. Centers are distinct and sorted
			// by code.
			sqlStmt = "SELECT DISTINCT TST_CNTR_CDE FROM " + getSchemaName() + "APNTMT WHERE APNTMT_STS_TYP_CDE=20 AND APLCTN_VRSN_CDE=" + appVersion + " ORDER BY TST_CNTR_CDE";
			resultSet = stmt.executeQuery(sqlStmt);
			ArrayList<String> dataList = new ArrayList<>();
			while (resultSet.next()) {
				dataList.add(resultSet.getString(1));
			}
			// No rows gives null, not an empty array; callers must check for null.
			String[] testCenterList = null;
			if (dataList.size() > 0) {
				testCenterList = new String[dataList.size()];
				dataList.toArray(testCenterList);
			}
			return testCenterList;
		} catch (SQLException e) {
			Log.error("getAllTestCenter(): {}",sqlStmt,e);
			throw new DatabaseAccessException("getAllTestCenter()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	/**
	 * Get the list of instance names with appointments of status 20 for the given system version.
	 * 
	 * @param appVersion the system version
	 * 
	 * @return list of instance names or null if there are none
	 * 
	 * @throws DatabaseAccessException on failure.
	 */
	@Override
	public String[] getAllInstance(int appVersion) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// Unlike getAllTestCenter, the names are distinct but not sorted.
			sqlStmt = "SELECT DISTINCT TST_INSTNC_NAM FROM " + getSchemaName() + "APNTMT WHERE APLCTN_VRSN_CDE=" + appVersion + " AND APNTMT_STS_TYP_CDE=20";
			resultSet = stmt.executeQuery(sqlStmt);
			ArrayList<String> dataList = new ArrayList<>();
			while (resultSet.next()) {
				dataList.add(resultSet.getString(1));
			}
			// No rows gives null, not an empty array.
			String[] testCenterList = null;
			if (dataList.size() > 0) {
				testCenterList = new String[dataList.size()];
				dataList.toArray(testCenterList);
			}
			return testCenterList;
		} catch (SQLException e) {
			Log.error("getAllInstance(): {}",sqlStmt,e);
			throw new DatabaseAccessException("getAllInstance()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

    /**
     * This method takes a package ID, admin code and test set ID as the input
     * parameters and gets the corresponding Administration Control Definition (ACD)
     * XML data and return a {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} instance
     * of their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} object.
     */

    public ACDParamData getACDData(String pkgId, String testSetId,
                                   String adminCode) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        ACDParamData acdParam = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                // Only the row with the highest version for the three keys is read. The subquery
                // repeats the same three filters, so parameters 4 to 6 must be bound with the same
                // values, in the same order, as 1 to 3.
                sqlStmt = "SELECT ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?"
                        + " AND ADM_CNTRL_DFNTN_VRSN_NO ="
                        + "(SELECT MAX(ADM_CNTRL_DFNTN_VRSN_NO) FROM " + getSchemaName() + "ADM_CNTRL_DFNTN "
                        + "WHERE CMPNT_PKG_CDE=? AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?)";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                stmt.setString(4, pkgId);
                stmt.setString(5, testSetId);
                stmt.setString(6, adminCode);
                resultSet = stmt.executeQuery();

                // Only the first row is used. With no matching row the method returns null rather
                // than throwing.
                if (resultSet.next()) {
                    acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                    acdParam.setAcdId(resultSet
                            .getString("ADM_CNTRL_DFNTN_ID"));
                    acdParam.setAcdVersion(resultSet
                            .getInt("ADM_CNTRL_DFNTN_VRSN_NO"));
                    acdParam.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    acdParam.setAcdXMLData(resultSet
                            .getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdParam.setCompressedSize(resultSet
                            .getInt("XML_CMPRSD_BYT_CNT"));
                    acdParam.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {

                // In file mode pkgId, testSetId and adminCode are not used to find data. The
                // single file at the configured ACD location is read, and the keys are only copied
                // into the result. The ACD ID and version stay unset here.
                StringBuffer acdXML = new StringBuffer();
                File acdFile = new File(ServerProperties.getACDLocation());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(acdFile)));
                String s = reader.readLine();
                // Everything before the first "<" on the first line is dropped, so only that line
                // may carry leading non-XML text. Later lines are kept whole. A first line with no
                // "<" makes indexOf return -1 and substring throw, and the catch below wraps that.
                s = s.substring(s.indexOf("<"));
                // readLine strips line terminators, so the lines are joined with nothing between
                // them. For example "<a>" and "</a>" become "<a></a>", which is 7 bytes, and the
                // uncompressed size counts that joined text, not the file length.
                while (s != null) {
                    acdXML.append(s);
                    s = reader.readLine();
                }
                reader.close();
                acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                // getBytes() uses the platform default charset, so the uncompressed size can
                // differ between hosts for non-ASCII text. Both sizes are recorded so the reader
                // of the compressed bytes knows the original length.
                byte[] compBytes, ucompBytes = acdXML.toString().getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                acdParam.setAcdXMLData(compBytes);
                acdParam.setCompressedSize(compBytes.length);
                acdParam.setUnCompressedSize(ucompBytes.length);
                // File mode has no stored creation time, so the file's last-modified time stands
                // in for it.
                acdParam.setCreateTime(new Timestamp(acdFile.lastModified()));
            }
            return acdParam;

        } catch (Exception e) {
            // Every failure, including file errors in file mode, leaves as
            // DatabaseAccessException. In file mode sqlStmt is still null, so the message ends in
            // "null".
            throw new DatabaseAccessException("getACDData()\n" + sqlStmt, e);
        } finally {
            // Resources are closed in reverse order of opening. In file mode all three are still
            // null here.
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    public int getACDLatestVersion(String pkgId, String testSetId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = getConnection();
            // MAX over no matching rows still returns one row holding SQL NULL. getInt maps that
            // NULL to 0, so 0 means no version exists.
            sqlStmt = "SELECT MAX(ADM_CNTRL_DFNTN_VRSN_NO) FROM "
                    + getSchemaName() + "ADM_CNTRL_DFNTN "
                    + "WHERE CMPNT_PKG_CDE=? AND TST_SET_CMPNT_ID=?"
                    + " AND TST_ADM_CDE=?";
            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            resultSet = stmt.executeQuery();
            // The else branch is only a guard, because an aggregate query always yields a row.
            if (resultSet.next())
                return resultSet.getInt(1);
            else
                return 0;

        } catch (Exception e) {
            throw new DatabaseAccessException("getACDLatestVersion()\n" + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method gets the corresponding Administration Control Definition (ACD)
     * XML data and return a {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} instance
     * of their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @param acdVersion The version number of the expected ACD.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} object.
     */


    public ACDParamData getACDData(String pkgId, String testSetId,
                                   String adminCode, int acdVersion) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        ACDParamData acdParam = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                // The version is an int, so it is put into the SQL text directly while the three
                // string keys stay bound parameters.
                sqlStmt = "SELECT ADM_CNTRL_DFNTN_ID,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN "
                        + "WHERE CMPNT_PKG_CDE=?" + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?"
                        + " AND ADM_CNTRL_DFNTN_VRSN_NO=" + acdVersion;
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                resultSet = stmt.executeQuery();

                if (resultSet.next()) {
                    acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                    acdParam.setAcdId(resultSet
                            .getString("ADM_CNTRL_DFNTN_ID"));
                    // The version comes from the argument rather than the row, since the WHERE
                    // clause already fixes it.
                    acdParam.setAcdVersion(acdVersion);
                    acdParam.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    acdParam.setAcdXMLData(resultSet
                            .getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdParam.setCompressedSize(resultSet
                            .getInt("XML_CMPRSD_BYT_CNT"));
                    acdParam.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {

                // File mode ignores acdVersion as well as the keys, and always returns the one
                // configured file.
                StringBuffer acdXML = new StringBuffer();
                File acdFile = new File(ServerProperties.getACDLocation());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(acdFile)));
                String s = reader.readLine();
                s = s.substring(s.indexOf("<"));
                while (s != null) {
                    acdXML.append(s);
                    s = reader.readLine();
                }
                reader.close();
                acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                byte[] compBytes, ucompBytes = acdXML.toString().getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                acdParam.setAcdXMLData(compBytes);
                acdParam.setCompressedSize(compBytes.length);
                acdParam.setUnCompressedSize(ucompBytes.length);
                acdParam.setCreateTime(new Timestamp(acdFile.lastModified()));
            }
            return acdParam;

        } catch (Exception e) {
            throw new DatabaseAccessException("getACDData()\n" + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }


    /**
     * This method inserts input ACD xml into the ADM_CNTRL_DFNTN database table.
     * This method throws a
     * {@link org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException} if an SQL exception
     * occurred.
     *
     * @param data Administration Control Definition {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} object.
     */

    public void insertACDData(ACDParamData data) {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            // Version and both sizes are written into the SQL text. The remaining placeholders are
            // 1 to 4 for the keys and ID, 5 for the XML bytes and 6 for CRET_DTM, and the binds
            // below must keep that order.
            String sqlString = "INSERT INTO "
                    + getSchemaName()
                    + "ADM_CNTRL_DFNTN (CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE,"
                    + "ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,"
                    + "XML_CMPRSD_BYT_CNT, XML_UNCMPRS_BYT_CNT, ADM_CNTRL_DFNTN_SPEC_XML,CRET_DTM) VALUES ("
                    + "?,?,?,?,"
                    + data.getAcdVersion() + ","
                    + data.getCompressedSize() + ","
                    + data.getUnCompressedSize() + ",?,?)";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, data.getPkgId());
            stmt.setString(2, data.getTestSetId());
            stmt.setString(3, data.getAdminCode());
            stmt.setString(4, data.getAcdId());
            setValue(stmt, 5, data.getAcdXMLData());
            // The creation time is the time of insertion, not any create time held in data.
            setValue(stmt, 6, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (SQLException sqlEx) {
            Log.error("insertACDData()", sqlEx);
            throw new DatabaseAccessException("insertACDData()", sqlEx);
        } finally {
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method gets the corresponding delivery template XML data, either
     * from the database or from the configured template files, and returns a list of
     * {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData} instances.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @return A List of {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData}.
     */

    public List<DeliveryTemplateParamData> getDeliveryTemplateData(String pkgId,
                                                          String testSetId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sqlStmt = "SELECT DLVY_TMPLT_ID,CRET_DTM,XML_UNCMPRS_BYT_CNT,"
                        + "XML_CMPRSD_BYT_CNT,DLVY_TMPLT_SPEC_XML FROM "
                        + getSchemaName()
                        + "DLVY_TMPLT "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                resultSet = stmt.executeQuery();
                // The list is empty, not null, when no template matches.
                ArrayList<DeliveryTemplateParamData> delTempList = new ArrayList<DeliveryTemplateParamData>();
                while (resultSet.next()) {
                    DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                            pkgId, testSetId, adminCode);
                    dt.setTemplateID(resultSet.getString("DLVY_TMPLT_ID"));
                    dt.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    dt.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                    dt.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
                    dt.setTemplateXMLData(resultSet
                            .getBytes("DLVY_TMPLT_SPEC_XML"));
                    delTempList.add(dt);
                }
                return delTempList;
            } else {
                ArrayList<DeliveryTemplateParamData> delTempList = new ArrayList<DeliveryTemplateParamData>();
                final File delTempFile = new File(ServerProperties.getDeliveryTemplateLocation());
                // Every file in the parent directory whose name contains the configured file name
                // is taken. For example a location ending in "tmpl" matches "tmpl_A.xml" and
                // "tmpl_B.xml", and the list order follows listFiles, which gives no guaranteed
                // order.
                File[] delTempFiles = delTempFile.getParentFile()
                        .listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.indexOf(delTempFile.getName()) >= 0;
                            }
                        });
                // listFiles returns null when the parent cannot be listed. An existing directory
                // with no match gives an empty array and so an empty list.
                if (delTempFiles == null) {
                    throw new Exception("No delivery template file specified");
                }
                for (File file : delTempFiles) {
                    StringBuffer sf = new StringBuffer();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(file)));
                    String s = reader.readLine();
                    s = s.substring(s.indexOf("<"));
                    while (s != null) {
                        sf.append(s);
                        s = reader.readLine();
                    }
                    reader.close();
                    DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                            pkgId, testSetId, adminCode);
                    // Template IDs are not set in file mode, so entries can be told apart only by
                    // their content and times.
                    dt.setCreateTime(new Timestamp(file.lastModified()));
                    byte[] compBytes, ucompBytes = sf.toString().getBytes();
                    compBytes = ServerUtility.compressData(ucompBytes);
                    dt.setTemplateXMLData(compBytes);
                    dt.setCompressedSize(compBytes.length);
                    dt.setUnCompressedSize(ucompBytes.length);
                    delTempList.add(dt);
                }
                return delTempList;
            }
        } catch (Exception e) {
            throw new DatabaseAccessException("getDeliveryTemplateData()\n"
                    + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method takes a package ID, admin code, test set ID and delivery
     * template ID as the input parameters and gets the corresponding delivery
     * template XML data, either from the database or from the template file, and returns a
     * {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData} instance of
     * their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @param delTempId Delivery template ID.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData} object.
     */

    public DeliveryTemplateParamData getDeliveryTemplateData(String pkgId,
                                                             String testSetId, String adminCode, String delTempId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sqlStmt = "SELECT CRET_DTM,XML_UNCMPRS_BYT_CNT,"
                        + "XML_CMPRSD_BYT_CNT,DLVY_TMPLT_SPEC_XML FROM "
                        + getSchemaName()
                        + "DLVY_TMPLT "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?"
                        + " AND DLVY_TMPLT_ID=?";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                stmt.setString(4, delTempId);
                resultSet = stmt.executeQuery();

                if (resultSet.next()) {
                    DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                            pkgId, testSetId, adminCode);
                    dt.setTemplateID(delTempId);
                    dt.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    dt.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                    dt.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
                    dt.setTemplateXMLData(resultSet
                            .getBytes("DLVY_TMPLT_SPEC_XML"));
                    return dt;
                }
                // A missing row returns null, while a missing file in file mode throws instead.
                return null;
            } else {
                // The name is built as location + "_" + ID + ".xml". For example location
                // "/x/tmpl" and ID "A" give "/x/tmpl_A.xml", the same naming the list method's
                // filter picks up.
                File file = new File(
                        ServerProperties.getDeliveryTemplateLocation() + "_"
                                + delTempId + ".xml");
                if (!file.exists())
                    throw new Exception("No delivery template file specified");
                StringBuffer sf = new StringBuffer();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file)));
                String s = reader.readLine();
                s = s.substring(s.indexOf("<"));
                while (s != null) {
                    sf.append(s);
                    s = reader.readLine();
                }
                reader.close();
                DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                        pkgId, testSetId, adminCode);
                dt.setCreateTime(new Timestamp(file.lastModified()));
                byte[] compBytes, ucompBytes = sf.toString().getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                dt.setTemplateXMLData(compBytes);
                dt.setCompressedSize(compBytes.length);
                dt.setUnCompressedSize(ucompBytes.length);
                return dt;
            }
        } catch (Exception e) {
            throw new DatabaseAccessException("getDeliveryTemplateData()\n"
                    + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method inserts input delivery template xml into the DLVY_TMPLT database
     * table.
     * This method throws a
     * {@link org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException} if an SQL exception
     * occurred.
     *
     * @param data A {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData}
     * instance that contains the information of which will be stored to the database.
     */

    public void insertDeliveryTemplateData(DeliveryTemplateParamData data) {

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            // The column order here puts admin code before test set ID, unlike the ACD insert, so
            // binds 2 and 3 follow that order.
            String sqlString = "INSERT INTO "
                    + getSchemaName()
                    + "DLVY_TMPLT (CMPNT_PKG_CDE,TST_ADM_CDE,"
                    + "TST_SET_CMPNT_ID,DLVY_TMPLT_ID,"
                    + "XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT,"
                    + "DLVY_TMPLT_SPEC_XML,CRET_DTM) VALUES (?,?,?,?,'"
                    + data.getCompressedSize() + "','" + data.getUnCompressedSize()
                    + "',?,?)";
            // The sizes are written into the SQL text. Placeholder 5 is the XML bytes and 6 is
            // CRET_DTM.
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, data.getPkgId());
            stmt.setString(2, data.getAdminCode());
            stmt.setString(3, data.getTestSetId());
            stmt.setString(4, data.getTemplateID());
            setValue(stmt, 5, data.getTemplateXMLData());
            // The creation time is the time of insertion.
            setValue(stmt, 6, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (SQLException e) {
            Log.error("insertDeliveryTemplateData()", e);
            throw new DatabaseAccessException("insertDeliveryTemplateData()", e);
        } finally {
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method takes a package ID, admin code and test set ID as the input
     * parameters and gets the corresponding test data XML information
     * and return a {@link org.synorel.ibt.delivery.server.common.paramdata.TestParamData} instance
     * of their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.TestParamData} object.
     */

    public TestParamData getTestData(String pkgId, String testSetId,
                                     String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sqlStmt = "SELECT CRET_DTM,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT,"
                        + "TST_DTA_SPEC_XML FROM "
                        + getSchemaName()
                        + "TST_DTA "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                resultSet = stmt.executeQuery();
                // Only the first row is used, and there is no version filter on this table.
                if (resultSet.next()) {
                    TestParamData testParam = new TestParamData(pkgId,
                            testSetId, adminCode);
                    testParam.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    testParam.setCompressedSize(resultSet
                            .getInt("XML_CMPRSD_BYT_CNT"));
                    testParam.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                    testParam.setTestXMLData(resultSet
                            .getBytes("TST_DTA_SPEC_XML"));
                    return testParam;
                }
            } else {
                // File mode reads the single configured test data file and ignores the keys except
                // to copy them into the result.
                StringBuffer testDataXML = new StringBuffer();
                File testDataFile = new File(
                        ServerProperties.getTestDataLocation());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(testDataFile)));
                String s = reader.readLine();
                s = s.substring(s.indexOf("<"));
                while (s != null) {
                    testDataXML.append(s);
                    s = reader.readLine();
                }
                reader.close();
                TestParamData testParam = new TestParamData(pkgId, testSetId,
                        adminCode);
                testParam.setCreateTime(new Timestamp(testDataFile
                        .lastModified()));
                byte[] compBytes, ucompBytes = testDataXML.toString()
                        .getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                testParam.setTestXMLData(compBytes);
                testParam.setCompressedSize(compBytes.length);
                testParam.setUnCompressedSize(ucompBytes.length);
                return testParam;
            }
            // This is reached only in database mode when no row matches.
            return null;
        } catch (Exception e) {
            throw new DatabaseAccessException("getTestData()\n" + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method inserts input test data XML into the TST_DTA database table.
     * This method throws a {@link org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException}
     * if an SQL exception occurred.
     *
     * @param paramData A {@link org.synorel.ibt.delivery.server.common.paramdata.TestParamData}
     * instance that contains the information of which will be stored to the database.
     */

    public void insertTestData(TestParamData paramData) {

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            // There is no template or version column, so each row is identified by the three keys
            // alone. The placeholders are 1 to 3 for the keys, 4 for the XML and 5 for CRET_DTM.
            String sqlString = "INSERT INTO "
                    + getSchemaName()
                    + "TST_DTA (CMPNT_PKG_CDE,TST_ADM_CDE,"
                    + "TST_SET_CMPNT_ID,XML_CMPRSD_BYT_CNT,"
                    + "XML_UNCMPRS_BYT_CNT,TST_DTA_SPEC_XML,CRET_DTM) VALUES (?,?,?,'"
                    + paramData.getCompressedSize() + "','"
                    + paramData.getUnCompressedSize() + "',?,?)";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, paramData.getPkgId());
            stmt.setString(2, paramData.getAdminCode());
            stmt.setString(3, paramData.getTestSetId());
            setValue(stmt, 4, paramData.getTestXMLData());
            setValue(stmt, 5, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (SQLException e) {
            Log.error("insertTestData()", e);
            throw new DatabaseAccessException("insertTestData()", e);
        } finally {
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

	/**
	 * Gets a list of results process log data per candidate/Unit.
	 *
	 * @param candidateId Unique candidate ID to be searched.
	 * @param regSysId System defined registration ID to be searched.
	 * @return A list of results process log data or empty.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData(String candidateId, String regSysId)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName()
					+ "RSLT_PRCS_LOG a,"
					+ getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE a.APNTMT_NO=? AND a.REG_SYS_ID=?"
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(candidateId, regSysId, resultSet
						.getInt("APLCTN_VRSN_CDE"), resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet
						.getTimestamp("LST_UPDT_DTM"), resultSet.getString("LOG_DIRCTY_NAM"));
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Reads the result process log for the given candidate/Unit and the sequence number.
	 *
	 * @param candidateId Unique candidate ID to be searched.
	 * @param regSysId System defined registration ID to be searched.
	 * @param seq Sequence number to be searched.
	 * @return The result process log for the given candidate/Unit or null.
	 */

	@Override
	public ResultProcessLogData getResultProcessLogData(String candidateId, String regSysId, int seq)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName() + "RSLT_PRCS_LOG a," + getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE APNTMT_NO=? AND REG_SYS_ID=? AND RSLT_PRCS_LOG_SEQ=" + seq
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);

			resultSet = stmt.executeQuery();
			if (!resultSet.next())
			{
				return (null);
			}

			ResultProcessLogData data = new ResultProcessLogData(candidateId, regSysId, resultSet
					.getInt("APLCTN_VRSN_CDE"), resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
					resultSet.getTimestamp("LST_UPDT_DTM"), resultSet.getString("LOG_DIRCTY_NAM"));
			data.setSequence(seq);
			data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
			data.setMessage(resultSet.getString("LOG_MSG_TXT"));
			data.setLog(resultSet.getString("LOG_DTL_CLB"));

			return (data);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a list of results process log data per candidate/Unit and the status code.
	 *
	 * @param candidateId Unique candidate ID to be searched.
	 * @param regSysId System defined registration ID to be searched.
	 * @param status Status code to be searched.
	 * @return A list of results process log data or empty.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData(String candidateId, String regSysId, String status)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName() + "RSLT_PRCS_LOG a," + getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE a.APNTMT_NO=? AND a.REG_SYS_ID=?"
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=?"
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			setValue(stmt, 3, status);

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(candidateId, regSysId, resultSet
						.getInt("APLCTN_VRSN_CDE"), status, resultSet.getTimestamp("LST_UPDT_DTM"),
						resultSet.getString("LOG_DIRCTY_NAM"));
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a list of all results process log data.
	 *
	 * @return The list of all of results process log data.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData()
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID,RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName() + "RSLT_PRCS_LOG a," + getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(resultSet.getString("APNTMT_NO"),
						resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"),
						resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet.getTimestamp("LST_UPDT_DTM"),
						resultSet.getString("LOG_DIRCTY_NAM"));
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a list of results process log data by search criteria.
	 *
	 * @param candidateId AP or Unit number or empty string.
	 * @param regSysId System defined reg ID or All.
	 * @param version Multi-application version.
	 * @param date The date imported or empty string.
	 * @param status The import status or All.
	 * @param sortField The field used to sort the list.
	 * @param isTestStatusIncluded A flag indicating if test status is included.
	 * @return The list of all of results process log data.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData(String candidateId, String regSysId,
			int version, String date, String status, String sortField, boolean isTestStatusIncluded)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			if (isTestStatusIncluded)
			{
				sqlStmt = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ,a.APLCTN_VRSN_CDE,"
						+ "a.UPLDG_RSLT_STS_TYP_CDE,C.APNTMT_STS_TYP_CDE,"
						+ "b.UPLDG_RSLT_STS_TYP_DSC,a.LST_UPDT_DTM,a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT,"
						+ "a.LOG_DTL_CLB FROM " + getSchemaName() + "RSLT_PRCS_LOG a,"
						+ getSchemaName() + "UPLDG_RSLT_STS_TYP b," + getSchemaName()
						+ "APNTMT C WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE "
						+ "AND a.APNTMT_NO=C.APNTMT_NO AND a.REG_SYS_ID=C.REG_SYS_ID AND a.APLCTN_VRSN_CDE="
						+ version;
			}
			else
			{
				sqlStmt = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ,a.APLCTN_VRSN_CDE,"
						+ "a.UPLDG_RSLT_STS_TYP_CDE,b.UPLDG_RSLT_STS_TYP_DSC,a.LST_UPDT_DTM,"
						+ "a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT,a.LOG_DTL_CLB FROM " + getSchemaName()
						+ "RSLT_PRCS_LOG a," + getSchemaName() + "UPLDG_RSLT_STS_TYP b WHERE "
						+ "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND a.APLCTN_VRSN_CDE="
						+ version;
			}

			// Values bound to the placeholders, in order
			List<String> params = new ArrayList<String>();
			if (candidateId != null && candidateId.trim().length() > 0)
			{
				sqlStmt += " AND a.APNTMT_NO=?";
				params.add(candidateId);
			}

			if (regSysId != null && !regSysId.equals("All"))
			{
				sqlStmt += " AND a.REG_SYS_ID=?";
				params.add(regSysId);
			}

			if (date != null && date.trim().length() > 0)
			{
				sqlStmt += " AND a.LOG_DIRCTY_NAM LIKE ?";
				params.add(date + "%");
			}

			if (status != null && !status.equals("All"))
			{
				sqlStmt += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
				params.add(status);
			}

			sqlStmt += " ORDER BY " + sortField;
			if (!sortField.startsWith("a.APNTMT_NO"))
			{
				sqlStmt += ",a.APNTMT_NO";
			}

			stmt = conn.prepareStatement(sqlStmt);
			for (int i = 0; i < params.size(); i++)
			{
				setValue(stmt, i + 1, params.get(i));
			}

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(resultSet.getString("APNTMT_NO"),
						resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"),
						resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet
								.getTimestamp("LST_UPDT_DTM"), resultSet.getString("LOG_DIRCTY_NAM"));
				if (isTestStatusIncluded)
				{
					data.setTestStatus(String.valueOf(resultSet.getInt("APNTMT_STS_TYP_CDE")));
				}
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a count of result process log data with the given APLCTN_VRSN_CDE.
	 *
	 * @param candidateId The candidate ID to be searched or empty for all.
	 * @param regSysId The system defined registration ID to be searched or All for all.
	 * @param version The application version.
	 * @param date The date to be searched.
	 * @param status The import status to be searched or All for all.
	 * @return Count of result process log data with APLCTN_VRSN_CDE.
	 */

	@Override
	public int getResultProcessLogDataCount(String candidateId, String regSysId, int version,
			String date, String status)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT COUNT(*) FROM " + getSchemaName() + "RSLT_PRCS_LOG a,"
					+ getSchemaName() + "UPLDG_RSLT_STS_TYP b WHERE a.UPLDG_RSLT_STS_TYP_CDE="
					+ "b.UPLDG_RSLT_STS_TYP_CDE AND APLCTN_VRSN_CDE=" + version;

			// Values bound to the placeholders, in order
			List<String> params = new ArrayList<String>();
			if (candidateId != null && candidateId.trim().length() > 0)
			{
				sqlStmt += " AND APNTMT_NO=?";
				params.add(candidateId);
			}

			if (regSysId != null && !regSysId.equals("All"))
			{
				sqlStmt += " AND REG_SYS_ID=?";
				params.add(regSysId);
			}

			if (date != null && date.trim().length() > 0)
			{
				sqlStmt += " AND LOG_DIRCTY_NAM LIKE ?";
				params.add(date + "%");
			}

			if (status != null && !status.equals("All"))
			{
				sqlStmt += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
				params.add(status);
			}

			stmt = conn.prepareStatement(sqlStmt);
			for (int i = 0; i < params.size(); i++)
			{
				setValue(stmt, i + 1, params.get(i));
			}

			resultSet = stmt.executeQuery();
			if (!resultSet.next())
			{
				return (0);
			}

			return (resultSet.getInt(1));
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogDataCount(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogDataCount()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Updates the database with the result process log for a unique candidate/Unit. To update the LOG_MSG_TXT
	 * or LOG_DTL_CLB column, the resultDirectory (LOG_DIRCTY_NAM) must be a unique name.
	 *
	 * @param resultLogData Results process log data object to be updated.
	 */

	@Override
	public void updateResultProcessLogData(ResultProcessLogData resultLogData)
	{
		if (resultLogData == null)
		{
			return;
		}

		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		PreparedStatement preparedStmt = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT RSLT_PRCS_LOG_SEQ FROM " + getSchemaName()
					+ "RSLT_PRCS_LOG WHERE APNTMT_NO=? AND REG_SYS_ID=? AND LOG_DIRCTY_NAM=?";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, resultLogData.getCandidateId());
			setValue(stmt, 2, resultLogData.getRegSysId());
			setValue(stmt, 3, resultLogData.getResultDirectory());

			resultSet = stmt.executeQuery();
			if (!resultSet.next())
			{
				resultSet.close();
				stmt.close();

				sqlStmt = "SELECT MAX(RSLT_PRCS_LOG_SEQ) FROM " + getSchemaName()
						+ "RSLT_PRCS_LOG WHERE APNTMT_NO=? AND REG_SYS_ID=?";
				stmt = conn.prepareStatement(sqlStmt);
				setValue(stmt, 1, resultLogData.getCandidateId());
				setValue(stmt, 2, resultLogData.getRegSysId());

				resultSet = stmt.executeQuery();

				int seq = 1;
				if (resultSet.next())
				{
					seq = resultSet.getInt(1) + 1;
				}

				resultSet.close();
				stmt.close();

				sqlStmt = "INSERT INTO " + getSchemaName()
						+ "RSLT_PRCS_LOG (APNTMT_NO,REG_SYS_ID,RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,"
						+ "UPLDG_RSLT_STS_TYP_CDE,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB) VALUES (?,?,"
						+ seq + "," + resultLogData.getSystemVersion() + ",?,?,?,?,?)";
				preparedStmt = conn.prepareStatement(sqlStmt);

				setValue(preparedStmt, 1, resultLogData.getCandidateId());
				setValue(preparedStmt, 2, resultLogData.getRegSysId());
				setValue(preparedStmt, 3, resultLogData.getStatus());
				setValue(preparedStmt, 4, resultLogData.getUpdateTimestamp());
				setValue(preparedStmt, 5, resultLogData.getResultDirectory());
				setValue(preparedStmt, 6, resultLogData.getMessage());
				setValue(preparedStmt, 7, resultLogData.getLog());

				Log.debug("updateResultProcessLogData(): Executing prepared statement: {}", sqlStmt);
				preparedStmt.execute();

				preparedStmt.close();
			}
			else
			{
				int seq = resultSet.getInt("RSLT_PRCS_LOG_SEQ");

				resultSet.close();
				stmt.close();

				// Prepend the log already stored to the new log
				if (resultLogData.getMessage() != null || resultLogData.getLog() != null)
				{
					sqlStmt = "SELECT LOG_DTL_CLB FROM "
							+ getSchemaName()
							+ "RSLT_PRCS_LOG WHERE APNTMT_NO = ? AND REG_SYS_ID = ? AND RSLT_PRCS_LOG_SEQ = ?";

					PreparedStatement pStmt = conn.prepareStatement(sqlStmt);

					setValue(pStmt, 1, resultLogData.getCandidateId());
					setValue(pStmt, 2, resultLogData.getRegSysId());
					setValueNoNull(pStmt, 3, seq);

					resultSet = pStmt.executeQuery();

					if (resultSet.next())
					{
						String logs = resultSet.getString("LOG_DTL_CLB");
						if (resultLogData.getLog() != null && logs != null
								&& logs.trim().length() > 0)
						{
							resultLogData.setLog(logs + "\n" + resultLogData.getLog());
						}
					}

					resultSet.close();
					pStmt.close();
				}

				sqlStmt = "UPDATE " + getSchemaName()
						+ "RSLT_PRCS_LOG SET LST_UPDT_DTM=?, UPLDG_RSLT_STS_TYP_CDE=?";
				if (resultLogData.getMessage() != null)
				{
					sqlStmt += ", LOG_MSG_TXT=? ";
				}
				if (resultLogData.getLog() != null)
				{
					sqlStmt += ", LOG_DTL_CLB=?";
				}
				sqlStmt += " WHERE APNTMT_NO=? AND REG_SYS_ID=? AND RSLT_PRCS_LOG_SEQ=" + seq;
				preparedStmt = conn.prepareStatement(sqlStmt);

				int index = 1;
				setValue(preparedStmt, index++, resultLogData.getUpdateTimestamp());
				setValue(preparedStmt, index++, resultLogData.getStatus());

				if (resultLogData.getMessage() != null)
				{
					setValue(preparedStmt, index++, resultLogData.getMessage());
				}

				if (resultLogData.getLog() != null)
				{
					setValue(preparedStmt, index++, resultLogData.getLog());
				}

				setValue(preparedStmt, index++, resultLogData.getCandidateId());
				setValue(preparedStmt, index, resultLogData.getRegSysId());

				Log.debug("updateResultProcessLogData(): Executing prepared statement: {}", sqlStmt);
				preparedStmt.execute();

				preparedStmt.close();
			}
		}
		catch (SQLException e)
		{
			Log.error("updateResultProcessLogData() {}", sqlStmt, e);
			throw new DatabaseAccessException("updateResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(preparedStmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Deletes the result logs related to a unique candidate/Unit.
	 *
	 * @param candidateId Unique candidate Id.
	 * @param regSysId System defined registration ID of the selected unique candidate.
	 */

	@Override
	public void deleteResultProcessLogData(String candidateId, String regSysId)
	{
		Connection conn = null;
		PreparedStatement stmt = null;

		try
		{
			conn = getConnection();

			String sqlString = "DELETE FROM " + getSchemaName()
					+ "RSLT_PRCS_LOG WHERE APNTMT_NO=? AND REG_SYS_ID=?";

			stmt = conn.prepareStatement(sqlString);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			stmt.execute();
		}
		catch (SQLException e)
		{
			throw new DatabaseAccessException("deleteResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	/*-----------------------------------------------------------------*/
	/*----------------- access utilities ------------------*/
	/*-----------------------------------------------------------------*/

	/** 
	 * Get all XML process status.
	 * @return list of ResultProcessStatus Object
	 */
	@Override
	public List<ResultProcessStatus> getAllResultProcessStatus() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			sqlStmt =
				"SELECT UPLDG_RSLT_STS_TYP_CDE,UPLDG_RSLT_STS_TYP_DSC FROM "
					+ getSchemaName()
					+ "UPLDG_RSLT_STS_TYP ORDER BY UPLDG_RSLT_STS_TYP_CDE";
			resultSet = stmt.executeQuery(sqlStmt);

			ResultProcessStatus data = null;
			List<ResultProcessStatus> list = new ArrayList<ResultProcessStatus>();

			// Rows arrive ordered by status code; an empty table yields an empty list, never null.
			while (resultSet.next()) {
				data = new ResultProcessStatus(resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				list.add(data);
			}

			return list;
		} catch (SQLException e) {
			Log.info("getAllResultProcessStatus(): {}" , sqlStmt, e);
			throw new DatabaseAccessException("getAllResultProcessStatus()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	@Override
	public  List<String> getUniqueXmlProcessRuleCodes() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// UNIQUE works like DISTINCT here, so each rule code appears once, including at most
			// one null.
			sqlStmt = "SELECT UNIQUE(XML_PRCS_RUL_CDE) FROM "	+ getSchemaName() + "TST_PKG_LST";
			resultSet = stmt.executeQuery(sqlStmt);
			List<String> list = new ArrayList<String>();
			String code;
			while (resultSet.next()) {
				code = resultSet.getString("XML_PRCS_RUL_CDE");
				list.add(code);
			}
			return list;
		} catch (SQLException e) {
			Log.info("getAllResultProcessStatus(): {}" , sqlStmt, e);
			throw new DatabaseAccessException("getAllResultProcessStatus()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	/** Inserts log data into the database.
	 * @param logData IAS log data.
	 * @return log sequence number.
	 */
	@Override
	public int insertSTNLogData(STNLogData logData) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;
		String sqlStmt = null;
		int ias_log_id = 0;

		try {
			conn = getConnection();
			// The sequence value is fetched first so the same id can be written into the row, set
			// on the caller's log object and returned; if no row comes back the id stays 0.
			sqlStmt = "SELECT " + getSchemaName() + "IAS_LOG_SEQ.NEXTVAL FROM DUAL";
			stmt = conn.createStatement();

			resultSet = stmt.executeQuery(sqlStmt);

			if (resultSet.next()) {
				ias_log_id = resultSet.getInt(1);
				logData.setLogSeq(resultSet.getInt(1));
			}
			// The query objects are closed before the insert reuses the connection; closing them
			// again in finally must be harmless.
			resultSet.close();
			stmt.close();
			sqlStmt =
				"INSERT INTO "
					+ getSchemaName()
					+ "IAS_LOG (IAS_LOG_ID,TST_CNTR_CDE,STN_NAM,STN_TYP_CDE,LOG_DTM,"
					+ "TST_ADM_CDE,STN_PGM_CDE,APNTMT_NO,REG_SYS_ID,LOG_MSG_TXT,IAS_LOG_TYP_CDE,LOG_CNTNT_TXT,USR_NAM) VALUES("
					+ logData.getLogSeq()
					+ ",?,?,?,?,?,?,?,?,?,?,?,?)";
			preparedStmt = conn.prepareStatement(sqlStmt);
			setValue(preparedStmt,1,logData.getSiteCode());
			setValue(preparedStmt,2,logData.getStationName());
			setValue(preparedStmt,3,logData.getStationTypeCode());
			setValue(preparedStmt,4,logData.getLogTimestamp());
			setValue(preparedStmt,5,logData.getAdminCode());
			setValue(preparedStmt,6,logData.getStnProgramCode());
			setValue(preparedStmt,7,logData.getCandidateId());
			setValue(preparedStmt,8,logData.getRegSysId());
			setValue(preparedStmt,9,logData.getLogTitle());
			setValue(preparedStmt,10,logData.getLogTypeCode());
			setValue(preparedStmt,11,logData.getLogText());
			setValue(preparedStmt,12,logData.getUserName());
			preparedStmt.execute();
		} catch (SQLException e) {
			throw new DatabaseAccessException("insertSTNLogData()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
            closeSqlObject(preparedStmt);
			closeSqlObject(conn);
		}
		// The returned id is the sequence value read above, not anything reported by the insert.
		return ias_log_id;
	}

	/** Get log data from the database.
	 * @param siteCode Test center code.
	 * @param adminCode Admin code.
	 * @param stnProgramCode Station program code.
	 * @param stationId Station id.
	 * @param stationTypeCode Station type code.
	 * @param candidateId Candidate id.
	 * @param regSysId REG System id.
	 * @param logTypeCode Log type code.
	 * @return List of STNLogData objects.
	 */
	@Override
	public List<STNLogData> getSTNLogData(String siteCode, String adminCode, String stnProgramCode,
										  String stationId, String stationTypeCode, String candidateId,
										  String regSysId, String logTypeCode) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;

		try {
			conn = getConnection();
			List<String> params = new ArrayList<String>();

			sqlStmt = "SELECT IAS_LOG_ID,TST_CNTR_CDE,STN_NAM,IAS_LOG.STN_TYP_CDE,STN_TYP_DSC,"
					+ "LOG_DTM,TST_ADM_CDE,STN_PGM_CDE,APNTMT_NO,REG_SYS_ID,"
					+ "LOG_MSG_TXT,IAS_LOG.IAS_LOG_TYP_CDE,IAS_LOG_TYP_DSC,LOG_CNTNT_TXT FROM "
					+ getSchemaName() + "IAS_LOG," + getSchemaName() + "IAS_LOG_TYP,"
					+ getSchemaName() + "STN_TYP WHERE IAS_LOG.STN_TYP_CDE=STN_TYP.STN_TYP_CDE AND IAS_LOG.IAS_LOG_TYP_CDE=IAS_LOG_TYP.IAS_LOG_TYP_CDE ";

			// A filter is added only when its argument is non-null and not blank; with every
			// argument blank the query returns all log rows joined to their type descriptions.
			if (siteCode != null && siteCode.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND IAS_LOG.TST_CNTR_CDE=?";
				params.add(siteCode);
			}
			if (adminCode != null && adminCode.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND IAS_LOG.TST_ADM_CDE=?";
				params.add(adminCode);
			}
			if (stnProgramCode != null && stnProgramCode.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND IAS_LOG.STN_PGM_CDE=?";
				params.add(stnProgramCode);
			}
			if (stationId != null && stationId.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND STN_NAM=?";
				params.add(stationId);
			}
			if (stationTypeCode != null && stationTypeCode.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND IAS_LOG.STN_TYP_CDE=?";
				params.add(stationTypeCode);
			}
			if (candidateId != null && candidateId.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND APNTMT_NO=?";
				params.add(candidateId);
			}
			if (regSysId != null && regSysId.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND REG_SYS_ID=?";
				params.add(regSysId);
			}
			if (logTypeCode != null && logTypeCode.trim().length() > 0) {
				sqlStmt = sqlStmt + " AND IAS_LOG.IAS_LOG_TYP_CDE=?";
				params.add(logTypeCode);
			}
			stmt = conn.prepareStatement(sqlStmt);
			// Parameter indexes are 1-based in JDBC, and params holds values in the same order the
			// placeholders were appended.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			resultSet = stmt.executeQuery();

			STNLogData data = null;
			List<STNLogData> list = new ArrayList<STNLogData>();

			while (resultSet.next()) {
				data = new STNLogData();
				data.setLogSeq(resultSet.getInt("IAS_LOG_ID"));
				data.setSiteCode(resultSet.getString("TST_CNTR_CDE"));
				data.setStationName(resultSet.getString("STN_NAM"));
				// The SELECT qualifies this column as IAS_LOG.STN_TYP_CDE, but the result set
				// label is the bare column name, so the unqualified name reads it.
				data.setStationTypeCode(resultSet.getString("STN_TYP_CDE"));
				data.setStationTypeDesc(resultSet.getString("STN_TYP_DSC"));
				data.setLogTimestamp(resultSet.getTimestamp("LOG_DTM"));
				data.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				data.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				data.setCandidateId(resultSet.getString("APNTMT_NO"));
				data.setRegSysId(resultSet.getString("REG_SYS_ID"));
				data.setLogTitle(resultSet.getString("LOG_MSG_TXT"));
				data.setLogTypeCode(resultSet.getString("IAS_LOG_TYP_CDE"));
				data.setLogTypeDesc(resultSet.getString("IAS_LOG_TYP_DSC"));
				data.setLogText(resultSet.getString("LOG_CNTNT_TXT"));

				list.add(data);
			}
			return list;
		} catch (SQLException e) {
			Log.error("getResultProcessLogDataCount(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogDataCount()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/** Get multiple days appointment of the given site code and test date time.
	 * @param siteCode Test center code.
	 * @param startTime Test start time.
	 * @param endTime Test end time.
	 * @return List of TestAppointmentData.
	 */
	@Override
	public List<TestAppointmentData> getMultiDaysAppointment(String siteCode, Timestamp startTime, Timestamp endTime) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;

		String start, end;
		try {
			start = startTime.toString();
			// Cutting at the first "." strips the fractional seconds so the text fits the
			// 'YYYY-MM-DD HH24:MI:SS' pattern; Timestamp.toString() always includes a fraction, so
			// indexOf never returns -1 here.
			start = start.substring(0, start.indexOf("."));
			// The date bounds are written into the SQL as literals, while the site code alone is
			// bound as a parameter.
			start = "TO_DATE ('" + start + "','YYYY-MM-DD HH24:MI:SS')";

			end = endTime.toString();
			end = end.substring(0, end.indexOf("."));
			end = "TO_DATE ('" + end + "','YYYY-MM-DD HH24:MI:SS')";

			conn = getConnection();

			sqlStmt = "SELECT APNTMT_NO," + "REG_SYS_ID," + "APLCTN_VRSN_CDE," + "APNTMT_STS_TYP_CDE," +
					"APNTMT_STS_LST_UPDT_TS," + "CMPNT_PKG_CDE," + "APNTMT_PRBL_OBJ_TXT," + "PRBL_OBJ_FRM_NAM," +
					"APNTMT_SB_STS_TXT," + "TST_ADM_CDE," + "STN_ADM_CDE," + "STN_PGM_CDE," +
					"TST_PKG_NO," + "APNTMT_PRMTRC_NO," + "TST_CNTR_CDE," + "TST_CNTR_LAB_CDE," +
					"TST_CNTR_SEAT_CDE," + "TST_INSTNC_NAM," + "EXTRNL_APNTMT_NO," + "TST_STRT_TS," +
					"LNCH_MDE_CDE," + "LCL_SRVR_NAM," + "RSLT_SB_DIRCTY_NAM," + "DLVY_TMPLT_TXT," +
					"SCR_VRSN_TXT," + "ADM_CNTRL_DFNTN_ID," + "ADM_CNTRL_DFNTN_VRSN_TXT," + "TST_ADM_DTE FROM " +
					getSchemaName() + "APNTMT WHERE TST_CNTR_CDE=?" +
					" AND MLTPL_DY_TST_FLG='Y' AND TST_ADM_DTE>=" + start + " AND TST_ADM_DTE<=" + end;

			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, siteCode);
			resultSet = stmt.executeQuery();


			TestAppointmentData appData = null;
			List<TestAppointmentData> list = new ArrayList<TestAppointmentData>();

			while (resultSet.next()) {
				appData = new TestAppointmentData(resultSet.getString("APNTMT_NO"),
				                                  resultSet.getString("REG_SYS_ID"),
				                                  resultSet.getInt("APLCTN_VRSN_CDE"),
				                                  resultSet.getInt("APNTMT_STS_TYP_CDE"),
				                                  resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				appData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				appData.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
				appData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				appData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				appData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				appData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				appData.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				appData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				appData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				appData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				appData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				appData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				appData.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				appData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				appData.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				appData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
				appData.setCacheProxyId(resultSet.getString("LCL_SRVR_NAM"));
				appData.setResultDirectory(resultSet.getString("RSLT_SB_DIRCTY_NAM"));
				appData.setDeliveryTemplateIdString(resultSet.getString("DLVY_TMPLT_TXT"));
				String scVersion = resultSet.getString("SCR_VRSN_TXT");
				if (scVersion != null && scVersion.trim().length() > 0) {
					// The column holds comma-separated "testSetId.scoreConfig" pairs; "A.3,B.1"
					// adds (A, 3) and (B, 1). The text after the first "." is kept whole, so
					// "A.1.2" gives (A, 1.2). An entry with no "." makes indexOf return -1 and
					// substring throw.
					String[] versions = scVersion.split(",");
					String testSetId, sc;
					for (String ver : versions) {
						testSetId = ver.substring(0, ver.indexOf("."));
						sc = ver.substring(ver.indexOf(".") + 1);
						appData.addScoreConfigVersion(testSetId, sc);
					}
				}
				appData.setACDIdString(resultSet.getString("ADM_CNTRL_DFNTN_ID"));
				appData.setACDVersionString(resultSet.getString("ADM_CNTRL_DFNTN_VRSN_TXT"));
				// Every row here is flagged multi-day because the query filters on
				// MLTPL_DY_TST_FLG='Y'.
				appData.setMultiDayTest(true);
				appData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));
				list.add(appData);
			}
			return list;
		} catch (SQLException e) {
			Log.error("getMultiDaysAppointment(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getMultiDaysAppointment()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

    /**
     * Get all package mapping name.
     * 
     * @return list of mapping name.
     */
    @Override
    public List<String> getAllPackageMappingName() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();

            sqlStmt = "SELECT DISTINCT TST_MAPPNG_NAM FROM " + getSchemaName()
                    + "TST_PKG_MAPPNG WHERE LENGTH(TST_MAPPNG_NAM) <> 23 AND SUBSTR(TST_MAPPNG_NAM,1,2) <> 'QL' "
                    + "ORDER BY TST_MAPPNG_NAM";
            resultSet = stmt.executeQuery(sqlStmt);
            List<String> list = new ArrayList<String>();
            while (resultSet.next()) {
                list.add(resultSet.getString("TST_MAPPNG_NAM"));
            }

            return list;
        } catch (SQLException e) {
            throw new DatabaseAccessException("getAllPackageMappingName()\n" + sqlStmt, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

	/** Get site info of all the data whose cache proxy instance found active.
	 * @param siteList List of site info data object
	 * @return list of site info object<br/>
	 * if the given list is empty then return the original list object.
	 */
	@Override
	public List<SiteInfoData> getConnectedSite(List<SiteInfoData> siteList) {
		java.sql.Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			// An empty input list is returned as the same object rather than a new list.
			if(siteList.size() == 0){
				return siteList;
			}
			
			HashMap<String,SiteInfoData> map = new HashMap<String, SiteInfoData>();
			String whereClause =  "(";
			for (SiteInfoData data : siteList) {
				map.put(data.getSiteCode(), data);
				whereClause = whereClause + "TST_CNTR_CDE=? OR ";
			}
			// The loop leaves a trailing " OR " of four characters, cut here before closing the
			// group; for two sites this yields "(TST_CNTR_CDE=? OR TST_CNTR_CDE=?)". The early
			// return above keeps this from running on an empty list, where the substring would
			// fail.
			whereClause = whereClause.substring(0, whereClause.length()-4)+")";

			// A cache proxy counts as connected only if it updated within the last five minutes: 5
			// * 60 * 1000 = 300000 ms before now.
			String now = new Timestamp (System.currentTimeMillis() - (5 * 60 * 1000)).toString();
			// Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.fffffffff", so cutting at the first
			// "." leaves exactly the form that the TO_TIMESTAMP pattern below expects.
			now = now.substring(0,now.indexOf("."));
			String nowTime = "TO_TIMESTAMP ('" + now+ "','YYYY-MM-DD HH24:MI:SS')";
	
		   	conn = ServerUtility.getDBConnection();
		   	sqlStmt = "SELECT DISTINCT TST_CNTR_CDE,TST_INSTNC_NAM,CCHE_PRXY_NO FROM " + 
						   ServerProperties.getDbSchemaName()+ "CCHE_PRXY WHERE " +
						   "CCHE_PRXY_LST_UPDT_TS >= " + nowTime + 
						   " AND " + whereClause;
		   	stmt = conn.prepareStatement(sqlStmt);
		   	int index = 1;
		   	// Parameters are bound in list order, matching the order the placeholders were
		   	// appended; duplicate site codes in the list bind the same value twice and keep only
		   	// the last object in the map.
		   	for (SiteInfoData site : siteList) {
		   		stmt.setString(index++, site.getSiteCode());
		   	}

			resultSet = stmt.executeQuery();

			List<SiteInfoData> list = new ArrayList<SiteInfoData>();
		   	String siteCode;
		   	SiteInfoData data;
		   	while (resultSet.next()){
		  		siteCode = resultSet.getString("TST_CNTR_CDE");

		  		//Clone the object from the map object
		  		data = (SiteInfoData) ReflectionUtil.clone(map.get(siteCode));
	  			data.setServerInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				data.setCacheProxyId(resultSet.getString("CCHE_PRXY_NO"));

				//Add the data into list
				list.add(data);
		  	}
		   		
			return list;
		} catch (Exception e) {
			throw new DatabaseAccessException("getConnectedSite()\n" + sqlStmt, e);
		} finally {
	   		closeSqlObject(resultSet);
	   		closeSqlObject(stmt);
	   		closeSqlObject(conn);
		}
	}
	
	/** Get the active cache proxy instance with the given id.
	 * @param cpId cache proxy instance id
	 * @return Cache proxy data if found active else null.
	 */
	@Override
	public CacheProxyInfoData getCacheProxyInfoData(String cpId) {
		java.sql.Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
		   	conn = ServerUtility.getDBConnection();
		   	sqlStmt = "SELECT TST_CNTR_CDE,TST_INSTNC_NAM ,CLOUD_CNCTD_FLG FROM " + ServerProperties.getDbSchemaName() + 
		   						"CCHE_PRXY WHERE " +
		   						"CCHE_PRXY_LST_UPDT_TS >= ?  AND UPPER(CCHE_PRXY_NO)= ? ";
		   	stmt = conn.prepareStatement(sqlStmt);
		   	stmt.setTimestamp(1,new Timestamp (System.currentTimeMillis() - (5 * 60 * 1000)));
		   	// Matching is case-insensitive: the column is upper-cased in SQL and the id here. A
		   	// null cpId throws, and the exception is wrapped as a database access exception.
		   	stmt.setString(2,cpId.toUpperCase());

		   	resultSet = stmt.executeQuery();

		   	CacheProxyInfoData data = null;
		   	// Only the first matching row is used; null means no proxy with this id updated in the
		   	// last five minutes.
		   	if (resultSet.next()){
		   		data = new CacheProxyInfoData();
		   		// The caller's id is stored as given, not the database's spelling of it.
		   		data.setCacheProxyId(cpId);
		   		data.setSiteCode(resultSet.getString("TST_CNTR_CDE"));
		   		data.setServerURL("http://"+resultSet.getString("TST_INSTNC_NAM") + "/ibt");
		   		data.setConnectedToCloud(resultSet.getString("CLOUD_CNCTD_FLG"));
			}
			return data;
		} catch (Exception e) {
			throw new DatabaseAccessException("getConnectedCacheProxy()\n" + sqlStmt, e);
		} finally {
	   		closeSqlObject(resultSet);
	   		closeSqlObject(stmt);
	   		closeSqlObject(conn);
		}
	}

	/** Get all active cache proxy instances specific to test center.
	 * @param siteCode test center
	 * @return List of active cache proxy Ids specific to test center.
	 */
	@Override
	public List<CacheProxyInfoData> getConnectedCacheProxy(String siteCode) {
		java.sql.Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
		   	conn = ServerUtility.getDBConnection();
		   	sqlStmt = "SELECT CCHE_PRXY_NO,TST_INSTNC_NAM FROM " + ServerProperties.getDbSchemaName() + 
		   						"CCHE_PRXY WHERE " +
		   						"CCHE_PRXY_LST_UPDT_TS >= ?  AND UPPER(TST_CNTR_CDE)=  ? ";
		   	stmt = conn.prepareStatement(sqlStmt);
		   	stmt.setTimestamp(1,new Timestamp (System.currentTimeMillis() - (5 * 60 * 1000)));
		   	// As with the proxy id lookup, the site code is matched without regard to case and
		   	// must not be null.
		   	stmt.setString(2,siteCode.toUpperCase());

		   	resultSet = stmt.executeQuery();

		   	CacheProxyInfoData data;
			List<CacheProxyInfoData> list = new ArrayList<CacheProxyInfoData>();
		   	while (resultSet.next()){
		   		data = new CacheProxyInfoData();
		   		// The site code is stored as the caller passed it, not as the database spells it.
		   		data.setSiteCode(siteCode);
		   		data.setCacheProxyId(resultSet.getString("CCHE_PRXY_NO"));
		   		data.setServerURL("http://"+resultSet.getString("TST_INSTNC_NAM")+"/ibt");
		   		list.add(data);
			}

			return list;
		} catch (Exception e) {
			throw new DatabaseAccessException("getConnectedCacheProxy()\n" + sqlStmt, e);
		} finally {
	   		closeSqlObject(resultSet);
	   		closeSqlObject(stmt);
	   		closeSqlObject(conn);
		}
	}

	@Override
	@SuppressWarnings("null")
	public void markXbtUploadLogRequestSent(XbtUploadLogCommand cmd) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = ServerUtility.getDBConnection();
			String cpid = cmd.getCPID();
			// The site code is the part of the CPID before the first ':'; a CPID without ':'
			// yields the whole CPID.
			String[] splits = cpid.split(":");
			String siteCode = splits[0];
			sqlStmt = "UPDATE " + getSchemaName()
					+ "TST_CNTR_CMD SET CMD_STS_CDE = ? WHERE CCHE_PRXY_NO = ? "
					+ "AND TST_CNTR_CDE = ? AND TST_CNTR_CMD_SEQ= ? ";

			stmt = conn.prepareStatement(sqlStmt);
			// Only the row matching proxy, site and command sequence is marked; no match updates
			// nothing and raises no error.
			stmt.setString(1, "SENT");
			stmt.setString(2, cmd.getCPID());
			stmt.setString(3, siteCode);
			stmt.setInt(4, cmd.getCommandSeq());
			stmt.executeUpdate();

		} catch (Exception e) {
			// Any failure, including a null command or CPID, is wrapped with the SQL text for the
			// log.
			throw new DatabaseAccessException(
					"markXbtUploadLogRequestSent()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	
	@Override
	public Map<String, String> getXBTinfoForAppointment(String appointmentId,
			String regSysId) throws Exception {
		Map<String, String> xBtInfo = new HashMap<String, String>();
		TestAppointmentData appointData = ServerUtility
				.getResult1AccessTestSession().getAppointmentData(appointmentId,
						regSysId, false);
		// A missing appointment is a checked Exception rather than DatabaseAccessException, so
		// callers must tell the two apart.
		if (appointData == null) {
			throw new Exception("appointment not found for (" + appointmentId
					+ "," + regSysId + ").");
		}
		int launchMode = appointData.getLaunchMode();
		xBtInfo.put("launchMode", "" + launchMode);
		xBtInfo.put("CP", appointData.getCacheProxyId());

		// Station lists are only looked up for launch modes 5 and 6; for any other mode the map
		// holds just launchMode and CP.
		if (launchMode == 5 || launchMode == 6) {
			// it's XBT
			String sqlStmt = null;
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet resultSet = null;
			try {

				// get station names from IAS log
				String admList = "";
				String wksList = "";

				conn = getConnection();
				sqlStmt = "SELECT DISTINCT STN_NAM FROM " + getSchemaName()
						+ "IAS_LOG " + "WHERE APNTMT_NO = ? AND REG_SYS_ID = ? ";

				stmt = conn.prepareStatement(sqlStmt);
				stmt.setString(1, appointmentId);
				stmt.setString(2, regSysId);
				resultSet = stmt.executeQuery();
				while (resultSet.next()) {
					String stationName = resultSet.getString("STN_NAM");
					
					// Names are joined with "|" in the order the rows come back, e.g. ADM1|ADM2;
					// names starting with neither prefix are dropped. A null STN_NAM throws here.
					if (stationName.startsWith("ADM")) {
						admList = admList.equals("") ? stationName : admList
								+ "|" + stationName;
					} else if (resultSet.getString("STN_NAM").startsWith("WKS")) {
						wksList = wksList.equals("") ? stationName : wksList
								+ "|" + stationName;
					}
				}
				// Both keys are always present for XBT modes, as empty strings when no matching
				// station was logged.
				xBtInfo.put("ADM", admList);
				xBtInfo.put("WKS", wksList);

			} catch (Exception e) {
				Log.error(" Error getxBtInfoForAppointment() \nSQL = {}",
						sqlStmt, e);
				throw new DatabaseAccessException(
						"Error getxBtInfoForAppointment() )", e);
			} finally {
				closeSqlObject(resultSet);
				closeSqlObject(stmt);
				closeSqlObject(conn);
			}
		}

		return xBtInfo;
	}

	// TEST SESSION OVERRIDE
	@Override
	public List<TestSessionOverrideData> getTestSessionOverrideData(
			ProgramAdminKey programAdminKey, String testCenterCode,
			String overrideType) throws DatabaseAccessException {
		// Uses only the admin name from the key; the rest of the key plays no part in the lookup.
		return getTestSessionOverrideData(programAdminKey.getAdminName(),
				testCenterCode, overrideType);
	}

	@Override
	public List<TestSessionOverrideData> getTestSessionOverrideData(
			String adminName, String siteCode, String overrideType) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		String whereClause = null;
		try {
			conn = getConnection();
			sqlStmt = "SELECT TST_ADM_CDE,TST_CNTR_CDE,APNTMT_NO,REG_SYS_ID,WNDW_OVRD_TYP_CDE,"
					+ "STRT_OVRD_DTE,END_OVRD_DTE,MIN_OVRD_VAL_TXT,MAX_OVRD_VAL_TXT,CMNT_TXT FROM "
					+ getSchemaName() + "TST_SESN_OVRD ";
			List<TestSessionOverrideData> dataList = null;
			// @formatter:off
			String now = new Timestamp(System.currentTimeMillis()).toString();
			// Timestamp.toString() always has a fractional part (yyyy-mm-dd hh:mm:ss.fffffffff),
			// so cutting at the dot leaves whole seconds to match the 'YYYY-MM-DD HH24:MI:SS'
			// mask. The time is the JVM's local clock, not the database's.
			now = now.substring(0, now.indexOf("."));
			String timestamp = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
			// @formatter:on
			// try site-specific entry first
			whereClause = "WHERE WNDW_OVRD_TYP_CDE=?"
					+ " AND STRT_OVRD_DTE <= " + timestamp
					+ " AND END_OVRD_DTE >= " + timestamp + " AND TST_ADM_CDE=?"
					+ " AND (UPPER(TST_CNTR_CDE)=? OR TST_CNTR_CDE IS NULL)"
					+ "ORDER BY STRT_OVRD_DTE DESC,TST_SESN_OVRD_ID DESC";
			// Site code is matched upper-cased on both sides; rows with a null site also match
			// here, so this pass can return global rows before the fallback runs.
			stmt = conn.prepareStatement(sqlStmt + whereClause);
			stmt.setString(1, overrideType);
			stmt.setString(2, adminName);
			stmt.setString(3, siteCode.toUpperCase());
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				if (dataList == null) {
					dataList = new ArrayList<TestSessionOverrideData>();
				}
				dataList.add(createTestSessionOverrideData(resultSet));
			}
			// A null list, never an empty one, means the first pass found nothing; only then is
			// the any-site query run.
			if (dataList != null) {
				return dataList;
			}

			// fall back to entries for any site
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			whereClause = "WHERE WNDW_OVRD_TYP_CDE=?"
					+ " AND STRT_OVRD_DTE <= " + timestamp
					+ " AND END_OVRD_DTE >= " + timestamp + " AND TST_ADM_CDE=?"
					+ " ORDER BY STRT_OVRD_DTE DESC,TST_SESN_OVRD_ID DESC";

			stmt = conn.prepareStatement(sqlStmt + whereClause);
			stmt.setString(1, overrideType);
			stmt.setString(2, adminName);
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				if (dataList == null) {
					dataList = new ArrayList<TestSessionOverrideData>();
				}
				dataList.add(createTestSessionOverrideData(resultSet));
			}

			// Returns null, not an empty list, when neither pass finds a matching override.
			return dataList;

		} catch (Exception e) {
			throw new DatabaseAccessException(
					"getTestSessionOverrideData()\n" + sqlStmt + whereClause, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public void insertTestSessionOverrideData(TestSessionOverrideData data) {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			// The ID comes from the database sequence, so the object's own ID, if any, is never
			// written.
			sqlStmt = "INSERT INTO "
					+ getSchemaName()
					+ "TST_SESN_OVRD (TST_SESN_OVRD_ID,TST_ADM_CDE,TST_CNTR_CDE,APNTMT_NO,REG_SYS_ID,"
					+ "WNDW_OVRD_TYP_CDE,STRT_OVRD_DTE,END_OVRD_DTE,MIN_OVRD_VAL_TXT,MAX_OVRD_VAL_TXT,CMNT_TXT) "
					+ "VALUES (TST_SESN_OVRD_ID_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, data.getAdminCode());
			setValue(stmt, 2, data.getSiteCode());
			setValue(stmt, 3, data.getCandidateId());
			setValue(stmt, 4, data.getRegSysId());
			setValue(stmt, 5, data.getOverrideType());
			setValue(stmt, 6, data.getStartDate());
			setValue(stmt, 7, data.getEndDate());
			setValue(stmt, 8, data.getMinValue());
			setValue(stmt, 9, data.getMaxValue());
			setValue(stmt, 10, data.getComments());
			stmt.execute();
		} catch (SQLException e) {
			Log.error("insertTestSessionOverrideData()\n{}", sqlStmt, e);
			throw new DatabaseAccessException(
					"insertTestSessionOverrideData()", e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	private TestSessionOverrideData createTestSessionOverrideData(
			ResultSet resultSet) throws SQLException {
		TestSessionOverrideData overrideData = new TestSessionOverrideData();
		overrideData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
		overrideData.setSiteCode(resultSet.getString("TST_CNTR_CDE"));
		overrideData.setCandidateId(resultSet.getString("APNTMT_NO"));
		overrideData.setRegSysId(resultSet.getString("REG_SYS_ID"));
		overrideData.setOverrideType(resultSet.getString("WNDW_OVRD_TYP_CDE"));
		overrideData.setStartDate(resultSet.getTimestamp("STRT_OVRD_DTE"));
		overrideData.setEndDate(resultSet.getTimestamp("END_OVRD_DTE"));
		overrideData.setMinValue(resultSet.getString("MIN_OVRD_VAL_TXT"));
		overrideData.setMaxValue(resultSet.getString("MAX_OVRD_VAL_TXT"));
		overrideData.setComments(resultSet.getString("CMNT_TXT"));
		return overrideData;
	}

	// PROPERTY OVERRIDE
	@Override
	public PropertyOverrideData getPropertyOverrideData(String siteCode,
			String propertyName) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_VAL_TXT,TST_CNTR_CNTL_COND_TXT,"
					+ "TST_CNTR_CNTL_STRT_TS,TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB FROM "
					+ getSchemaName()
					+ "TST_CNTR_CNTL WHERE TST_CNTR_CDE=?"
					+ " AND TST_CNTR_CNTL_PARM_NAM=?";
			// The site code is stored and looked up upper-cased, but the returned object keeps the
			// caller's original case.
			String upperSiteCode = siteCode.toUpperCase();
			conn = getConnection();
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, upperSiteCode);
			stmt.setString(2, propertyName);
			resultSet = stmt.executeQuery();
			PropertyOverrideData data = null;
			// Only the first row is read; this lookup ignores the start and end times, unlike the
			// list version.
			if (resultSet.next()) {
				data = new PropertyOverrideData();
				data.setSiteCode(siteCode);
				data.setPropertyName(propertyName);
				data.setLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				data.setPropertyValue(resultSet
						.getString("TST_CNTR_CNTL_PARM_VAL_TXT"));
				data.setCondition(resultSet.getString("TST_CNTR_CNTL_COND_TXT"));
				data.setStartTime(resultSet.getTimestamp("TST_CNTR_CNTL_STRT_TS"));
				data.setEndTime(resultSet.getTimestamp("TST_CNTR_CNTL_END_TS"));
				final byte[] bytes = resultSet
						.getBytes("TST_CNTR_CNTL_EXTR_DTA_BLB");
				if (bytes != null) {
					// The blob is decoded with the platform default charset; writers use
					// getBytes() with the same default, so both must run with the same charset.
					data.setComments(new String(bytes));
				}
			}
			// Null when no row exists for the site and property; the insert-or-update path relies
			// on this.
			return data;
		} catch (Exception e) {
			throw new DatabaseAccessException("getPropertyOverrideData()\n"
					+ sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public List<PropertyOverrideData> getPropertyOverrideData(String siteCode,
			List<String> keyList) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		String whereClause = null;
		try {
			// @formatter:off
			String now = new Timestamp(System.currentTimeMillis()).toString();
			// Same cut as the session override query: keeps yyyy-mm-dd hh:mm:ss so TO_TIMESTAMP
			// accepts it; the time comes from the JVM's clock.
			now = now.substring(0, now.indexOf("."));
			String timestamp = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
			// @formatter:on
			whereClause = "(";
			for (String key : keyList) {
				whereClause += "TST_CNTR_CNTL_PARM_NAM=? OR ";
			}
			// Drops the trailing " OR " (4 characters); two keys give "(TST_CNTR_CNTL_PARM_NAM=?
			// OR TST_CNTR_CNTL_PARM_NAM=?)". An empty keyList leaves "(" and substring(0, -3)
			// throws, which surfaces as a DatabaseAccessException.
			whereClause = whereClause.substring(0, whereClause.length() - 4)
					+ ")";
			sqlStmt = "SELECT TST_CNTR_CNTL_PARM_NAM,TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_VAL_TXT,"
					+ "TST_CNTR_CNTL_COND_TXT,TST_CNTR_CNTL_STRT_TS,TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB FROM "
					+ getSchemaName()
					+ "TST_CNTR_CNTL WHERE TST_CNTR_CDE=?"
					+ " AND TST_CNTR_CNTL_STRT_TS <="
					+ timestamp
					+ " AND TST_CNTR_CNTL_END_TS >="
					+ timestamp + " AND " + whereClause;
			String upperSiteCode = siteCode.toUpperCase();

			// This method takes its connection from ServerUtility rather than getConnection().
			conn = ServerUtility.getDBConnection();
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, upperSiteCode);
			// Index 1 holds the site code, so the keys bind from 2 in the same order the
			// placeholders were built.
			int index = 2;
			for (String key : keyList) {
				stmt.setString(index++, key);
			}
			resultSet = stmt.executeQuery();
			List<PropertyOverrideData> dataList = new ArrayList<PropertyOverrideData>();
			while (resultSet.next()) {
				PropertyOverrideData data = new PropertyOverrideData();
				data.setSiteCode(siteCode);
				data.setPropertyName(resultSet
						.getString("TST_CNTR_CNTL_PARM_NAM"));
				data.setLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				data.setPropertyValue(resultSet
						.getString("TST_CNTR_CNTL_PARM_VAL_TXT"));
				data.setCondition(resultSet.getString("TST_CNTR_CNTL_COND_TXT"));
				data.setStartTime(resultSet.getTimestamp("TST_CNTR_CNTL_STRT_TS"));
				data.setEndTime(resultSet.getTimestamp("TST_CNTR_CNTL_END_TS"));
				final byte[] bytes = resultSet
						.getBytes("TST_CNTR_CNTL_EXTR_DTA_BLB");
				if (bytes != null) {
					data.setComments(new String(bytes));
				}
				dataList.add(data);
			}
			return dataList;
		} catch (Exception e) {
			throw new DatabaseAccessException("getPropertyOverrideData()\n"
					+ sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public void insertOrUpdatePropertyOverrideData(PropertyOverrideData data) {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try {
			conn = getConnection();
			// The existence check runs on its own connection, so check and write are not atomic;
			// two callers can both choose insert.
			if (getPropertyOverrideData(data.getSiteCode(),
					data.getPropertyName()) != null) {
				// update
				sqlStmt = "UPDATE "
						+ getSchemaName()
						+ "TST_CNTR_CNTL SET TST_CNTR_LAB_CDE=?,TST_CNTR_CNTL_PARM_VAL_TXT=?,"
						+ "TST_CNTR_CNTL_COND_TXT=?,TST_CNTR_CNTL_STRT_TS=?,TST_CNTR_CNTL_END_TS=?,"
						+ "TST_CNTR_CNTL_EXTR_DTA_BLB=? WHERE TST_CNTR_CDE=?"
						+ " AND TST_CNTR_CNTL_PARM_NAM=?";
				// Upper-casing here matches how rows are stored on insert and looked up on read.
				String upperSiteCode = data.getSiteCode().toUpperCase();
				stmt = conn.prepareStatement(sqlStmt);
				setValue(stmt, 1, data.getLabCode());
				setValue(stmt, 2, data.getPropertyValue());
				setValue(stmt, 3, data.getCondition());
				setValue(stmt, 4, data.getStartTime());
				setValue(stmt, 5, data.getEndTime());
				if (data.getComments() != null) {
					setValue(stmt, 6, data.getComments().getBytes());
				} else {
					// A null comment clears the stored blob rather than keeping the old value.
					stmt.setNull(6, Types.BLOB);
				}
				stmt.setString(7, upperSiteCode);
				stmt.setString(8, data.getPropertyName());
				stmt.execute();
			} else {
				// insert
				sqlStmt = "INSERT INTO "
						+ getSchemaName()
						+ "TST_CNTR_CNTL (TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_NAM,TST_CNTR_CNTL_PARM_VAL_TXT,"
						+ "TST_CNTR_CNTL_COND_TXT,TST_CNTR_CNTL_STRT_TS,TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB) "
						+ "VALUES (?,?,?,?,?,?,?,?)";
				stmt = conn.prepareStatement(sqlStmt);
				setValue(stmt, 1, data.getSiteCode().toUpperCase());
				setValue(stmt, 2, data.getLabCode());
				setValue(stmt, 3, data.getPropertyName());
				setValue(stmt, 4, data.getPropertyValue());
				setValue(stmt, 5, data.getCondition());
				setValue(stmt, 6, data.getStartTime());
				setValue(stmt, 7, data.getEndTime());
				if (data.getComments() != null) {
					setValue(stmt, 8, data.getComments().getBytes());
				} else {
					stmt.setNull(8, Types.BLOB);
				}
				stmt.execute();
			}
		} catch (SQLException e) {
			Log.error("insertOrUpdatePropertyOverrideData()\n{}", sqlStmt, e);
			throw new DatabaseAccessException(
					"insertOrUpdatePropertyOverrideData()", e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/*
	 * Reads the latest system information entry per station twice: once from log_msg_txt and once
	 * from the CLOB column log_cntnt_txt (through dbms_lob.substr). Both result sets are merged and
	 * sorted by site, station type and newest log entry first.
	 */
	@Override
	public List<CenterWksReportData> getCenterWksReportData(String siteCode) {
		// The subquery keeps only the newest log_dtm per (tst_cntr_cde, stn_nam), so each station
		// yields at most one row per query. Site codes are upper-cased, and single quotes are
		// doubled before being placed inside the literal.
		String sqlStmt = null;
		List<CenterWksReportData> dataList = new ArrayList<CenterWksReportData>();
		sqlStmt = "SELECT tst_cntr_cde," +
				"substr(stn_nam,1,3) Station, stn_nam stationName, log_dtm logDateTime, " +
                "substr(stn_nam,instr(stn_nam,'::',1,1)+2,instr(stn_nam,'::',1,2) - (instr(stn_nam,'::',1,1)+2)) " +
                "Machine,substr(stn_nam,instr(stn_nam,'::',1,2)+2) IP_Address," +
                "to_char(log_dtm,'MM/DD/YYYY HH:MI:SS AM') Last_Update," +
                "substr(log_msg_txt,instr(log_Msg_txt, 'Operating system : ', 1) + 19," +
                "instr(log_Msg_txt, 'CPU Speed (Mhz) : ', 1) - " +
                "(instr(log_Msg_txt, 'Operating system : ', 1) + 19 ) - 1) OS," +
                "substr(log_msg_txt,instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18," +
                "instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) - " +
                "(instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18) - 1) CPU," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33," +
                "instr(log_msg_txt, 'Available disk space (MB) : ', 1) - " +
                "(instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33) - 1) MEM," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28," +
                "instr(log_msg_txt, 'Maximum Video resolution : ', 1) - " +
                "(instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28) - 1) Disk," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27," +
                "instr(log_msg_txt, 'Display adapter : ', 1) - " +
                "(instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27) - 1) Video," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Display adapter : ', 1) + 18," +
                "instr(log_msg_txt, 'Display monitor : ', 1) - " +
                "(instr(log_msg_txt, 'Display adapter : ', 1) + 18) - 1) Display," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Display monitor : ', 1) + 18," +
                "instr(log_msg_txt, 'Wave Output Devices : ', 1) - " +
                "(instr(log_msg_txt, 'Display monitor : ', 1) + 18) - 1) Monitor," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22," +
                "instr(log_msg_txt, 'Wave Input Devices : ', 1) - " +
                "(instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22) - 1) Wave_Output," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21," +
                "LENGTH(log_msg_txt) - (instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21)) Wave_Input " +
                "FROM "+getSchemaName()+"ias_log " +
                "WHERE ias_log_typ_cde = 6 " +
                "AND substr(log_msg_txt, 1, 18) = 'System Information' " +
                "AND (tst_cntr_cde, stn_nam, log_dtm) IN " +
                "(SELECT tst_cntr_cde, stn_nam, MAX(log_dtm) " +
                "FROM "+getSchemaName()+"ias_log " +
                "WHERE ias_log_typ_cde = 6 " +
                "AND (substr(log_msg_txt, 1, 18) = 'System Information'  " +
                "OR log_cntnt_txt like '%System Information%' ) " +
                "AND tst_cntr_cde = '"+siteCode.toUpperCase().replace("'", "''")+"' " +
                "GROUP BY tst_cntr_cde, stn_nam) " +
                "ORDER BY tst_cntr_cde, stn_nam, log_dtm";
		// First pass: rows whose text sits in log_msg_txt, where the first 18 characters are
		// exactly 'System Information'.
		getIAOsReportData(siteCode, sqlStmt, dataList);
		StringBuffer sb = new StringBuffer();
		// Second pass: the same fields cut from the CLOB log_cntnt_txt. dbms_lob.substr turns each
		// piece back into a string. Both passes append to the same dataList.
		sb.append("SELECT tst_cntr_cde,")
		.append("substr(stn_nam,1,3) Station, stn_nam stationName, log_dtm logDateTime, ")
		.append("substr(stn_nam,instr(stn_nam,'::',1,1)+2,instr(stn_nam,'::',1,2) - (instr(stn_nam,'::',1,1)+2)) ")
		.append("Machine,substr(stn_nam,instr(stn_nam,'::',1,2)+2) IP_Address,")
		.append("to_char(log_dtm,'MM/DD/YYYY HH:MI:SS AM') Last_Update,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Operating system : ', 1) + 19,")
		.append("instr(log_cntnt_txt, 'CPU Speed (Mhz) : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Operating system : ', 1) + 19 ) - 1) )OS,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'CPU Speed (Mhz) : ', 1) + 18,")
		.append("instr(log_cntnt_txt, 'Total physical memory (KBytes) : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'CPU Speed (Mhz) : ', 1) + 18) - 1) )CPU,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Total physical memory (KBytes) : ', 1) + 33,")
		.append("instr(log_cntnt_txt, 'Available disk space (MB) : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Total physical memory (KBytes) : ', 1) + 33) - 1) )MEM,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Available disk space (MB) : ', 1) + 28,")
		.append("instr(log_cntnt_txt, 'Maximum Video resolution : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Available disk space (MB) : ', 1) + 28) - 1) ) Disk,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Maximum Video resolution : ', 1) + 27,")
		.append("instr(log_cntnt_txt, 'Display adapter : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Maximum Video resolution : ', 1) + 27) - 1)) Video,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Display adapter : ', 1) + 18,")
		.append("instr(log_cntnt_txt, 'Display monitor : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Display adapter : ', 1) + 18) - 1)) Display,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Display monitor : ', 1) + 18,")
		.append("instr(log_cntnt_txt, 'Wave Output Devices : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Display monitor : ', 1) + 18) - 1)) Monitor,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Wave Output Devices : ', 1) + 22,")
		.append("instr(log_cntnt_txt, 'Wave Input Devices : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Wave Output Devices : ', 1) + 22) - 1)) Wave_Output,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Wave Input Devices : ', 1) + 21,")
		.append("LENGTH(log_cntnt_txt) - (instr(log_cntnt_txt, 'Wave Input Devices : ', 1) + 21))) Wave_Input ")
		.append("FROM "+getSchemaName()+"ias_log ")
		.append("WHERE ias_log_typ_cde = 6 ")
		.append("AND log_cntnt_txt like '%System Information%' ")
		.append("AND (tst_cntr_cde, stn_nam, log_dtm) IN ")
		.append("(SELECT tst_cntr_cde, stn_nam, MAX(log_dtm) ")
		.append("FROM "+getSchemaName()+"ias_log ")
		.append("WHERE ias_log_typ_cde = 6 ")
		.append("AND (substr(log_msg_txt, 1, 18) = 'System Information'  ")
		.append("OR log_cntnt_txt like '%System Information%' ) ")
		.append("AND ")
		.append("tst_cntr_cde = '"+siteCode.toUpperCase().replace("'", "''")+"' ")
		.append("GROUP BY tst_cntr_cde, stn_nam) ")
		.append("ORDER BY tst_cntr_cde, stn_nam, log_dtm");
		getIAOsReportData(siteCode, sb.toString(), dataList);
		// Sort order is site code, then station type, then log date with the newest first. Rows
		// from the two passes end up interleaved here, not grouped by pass.
		if(dataList.size()>0){
			Collections.sort(dataList, new Comparator<CenterWksReportData>() {
				@Override
				public int compare(CenterWksReportData o1, CenterWksReportData o2) {
					int i = o1.getSiteCode().compareTo(o2.getSiteCode());
					if ( i != 0) return i;
					i  = o1.getStationType().compareTo(o2.getStationType());
					if ( i != 0) return i;
					// The operands are swapped on purpose, which gives descending order by date.
					i = o2.getLogDateTime().compareTo(o1.getLogDateTime());
					return i;
				}
			});
		}		
		return dataList;
	}

	/**
	 * Appends rows to the caller's list. A null dataList is replaced only locally, so a caller
	 * passing null would not see the rows. Every caller here passes a non-null list. Any failure,
	 * including a missing column alias, is rethrown with the SQL text attached.
	 */
	private List<CenterWksReportData> getIAOsReportData(String siteCode, String sqlStmt, List<CenterWksReportData> dataList) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			Log.info("sqlStmt :: "+sqlStmt);
			conn = getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			if ( dataList == null) dataList = new ArrayList<CenterWksReportData>();
			while (resultSet.next()) {
				CenterWksReportData data = new CenterWksReportData();
				data.setSiteCode(resultSet.getString("tst_cntr_cde"));
				data.setStationType(resultSet.getString("Station"));
				data.setStationName(resultSet.getString("stationName"));
				data.setMachineId(resultSet.getString("Machine"));
				data.setIPAddress(resultSet.getString("IP_Address"));
				data.setLastUpdate(resultSet.getString("Last_Update"));
				data.setOperatingSystem(resultSet.getString("OS"));
				data.setCpu(resultSet.getString("CPU"));
				data.setMemory(resultSet.getString("MEM"));
				data.setDisk(resultSet.getString("Disk"));
				data.setVideo(resultSet.getString("Video"));
				data.setDisplay(resultSet.getString("Display"));
				data.setMonitor(resultSet.getString("Monitor"));
				data.setWaveOuput(resultSet.getString("Wave_Output"));
				data.setWaveInput(resultSet.getString("Wave_Input"));
				// The value is read with getDate and is the key used by the sort above.
				data.setLogDateTime(resultSet.getDate("logDateTime"));
				dataList.add(data);
			}
			return dataList;
		} catch (Exception e) {
			throw new DatabaseAccessException("getCenterWksReportData()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Reads every command row for one site and cache proxy. The site code is upper-cased, while
	 * cpId is used as given.
	 */
	@Override
	public List<CommandInfoData> getCommandInfoDataList(String siteCode, String cpId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT TST_CNTR_CDE,CCHE_PRXY_NO,TST_CNTR_CMD_SEQ,CMD_TYP_CDE,CMD_STS_CDE,STN_TYP_CDE,STN_NAM_TXT,CMD_STRT_DTM,CMD_END_DTM "
					+ "FROM " + getSchemaName() + "TST_CNTR_CMD " + " WHERE TST_CNTR_CDE= ? AND CCHE_PRXY_NO= ? ";
			conn = ServerUtility.getDBConnection();
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, siteCode.toUpperCase());
			stmt.setString(2, cpId);
			resultSet = stmt.executeQuery();
			List<CommandInfoData> list = new ArrayList<CommandInfoData>();
			while (resultSet.next()) {
				CommandInfoData data = new CommandInfoData(resultSet.getString("TST_CNTR_CDE"), resultSet.getString("CCHE_PRXY_NO"));
				// STN_NAM_TXT holds either "appointmentId#stationId" or just the station id
				String combinedData = resultSet.getString("STN_NAM_TXT");
				Log.info("STN_NAM_TXT is "+combinedData);
				String appointmentId = "";
				String stationId = "";
				// Only the first two '#' parts are used, so "A1#S9#X" gives appointment "A1" and
				// station "S9". Without '#', the appointment id stays empty. A null STN_NAM_TXT
				// throws here and surfaces as a DatabaseAccessException.
				if ( combinedData.contains("#")) {
					appointmentId = combinedData.split("#")[0];
					stationId = combinedData.split("#")[1];
				} else stationId = combinedData;
				data.setAppointmentId(appointmentId);
				data.setCommandSeq(resultSet.getInt("TST_CNTR_CMD_SEQ"));
				data.setCommandType(resultSet.getString("CMD_TYP_CDE"));
				data.setCommandStatus(resultSet.getString("CMD_STS_CDE"));
				data.setStationType(resultSet.getString("STN_TYP_CDE"));
				data.setStationId(stationId);
				data.setCommandStart(resultSet.getTimestamp("CMD_STRT_DTM"));
				data.setCommandEnd(resultSet.getTimestamp("CMD_END_DTM"));
				list.add(data);
			}
			return list;
		} catch (Exception e) {
			throw new DatabaseAccessException("getCommandInfoDataList()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Updates when the command sequence is set. With -1, assigns the next sequence and inserts.
	 * Only SQLException is wrapped; other runtime exceptions pass through unchanged.
	 */
	@Override
	public void insertOrUpdateCommandInfoData(CommandInfoData data) {
		Connection conn = null;
		PreparedStatement prepStmt = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;

		try {
			conn = getConnection();
			// A sequence of -1 marks a new command; anything else updates the existing row
			if (data.getCommandSeq() != -1) {
				// Site and proxy are matched case-insensitively in the update and in the MAX
				// lookup. The insert stores them exactly as given.
				sqlStmt = "UPDATE " + getSchemaName() 
						+ "TST_CNTR_CMD SET CMD_TYP_CDE=?,CMD_STS_CDE=?,STN_TYP_CDE=?,STN_NAM_TXT=?,CMD_STRT_DTM=?,CMD_END_DTM=? WHERE UPPER(TST_CNTR_CDE)='"
						+ data.getSiteCode().toUpperCase().replace("'", "''") + "' AND UPPER(CCHE_PRXY_NO)='" + data.getCPId().toUpperCase().replace("'", "''")
						+ "' AND TST_CNTR_CMD_SEQ=" + data.getCommandSeq();
			
				prepStmt = conn.prepareStatement(sqlStmt);
				setValue(prepStmt, 1, data.getCommandType());
				setValue(prepStmt, 2, data.getCommandStatus());
				setValue(prepStmt, 3, data.getStationType());
				setValue(prepStmt, 4, data.getStationId());
				setValue(prepStmt, 5, data.getCommandStart());
				setValue(prepStmt, 6, data.getCommandEnd());
				prepStmt.execute();
			} else {
				// An aggregate without GROUP BY always returns one row. With no existing commands,
				// MAX is NULL and getInt yields 0, so the first sequence becomes 1. The new
				// sequence is written back into data, so the caller sees it after the call.
				sqlStmt = "SELECT MAX(TST_CNTR_CMD_SEQ) FROM " + getSchemaName() + "TST_CNTR_CMD WHERE UPPER(TST_CNTR_CDE)='"
						+ data.getSiteCode().toUpperCase().replace("'", "''") + "' AND UPPER(CCHE_PRXY_NO)='" + data.getCPId().toUpperCase().replace("'", "''") + "'";
				stmt = conn.createStatement();
				resultSet = stmt.executeQuery(sqlStmt);
				if (resultSet.next()) data.setCommandSeq(resultSet.getInt(1) + 1);
				else data.setCommandSeq(1);
				// These are closed early so that stmt and resultSet can be freed before the
				// insert. The finally block closes them again.
				resultSet.close();
				stmt.close();
				sqlStmt = "INSERT INTO " + getSchemaName() 
						+ "TST_CNTR_CMD (TST_CNTR_CDE,CCHE_PRXY_NO,TST_CNTR_CMD_SEQ,CMD_TYP_CDE,CMD_STS_CDE,STN_TYP_CDE,STN_NAM_TXT,CMD_STRT_DTM,CMD_END_DTM)VALUES (?,?,?,?,?,?,?,?,?)";
				prepStmt = conn.prepareStatement(sqlStmt);
				setValue(prepStmt, 1, data.getSiteCode());
				setValue(prepStmt, 2, data.getCPId());
				setValue(prepStmt, 3, data.getCommandSeq());
				setValue(prepStmt, 4, data.getCommandType());
				setValue(prepStmt, 5, data.getCommandStatus());
				setValue(prepStmt, 6, data.getStationType());
				setValue(prepStmt, 7, data.getStationId());
				setValue(prepStmt, 8, data.getCommandStart());
				setValue(prepStmt, 9, data.getCommandEnd());
				prepStmt.execute();
			}
		} catch (SQLException e) {
			Log.error("insertOrUpdateCommandInfoData()\n{}", sqlStmt, e);
			throw new DatabaseAccessException("insertOrUpdateCommandInfoData()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(prepStmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Returns the next 16-character appointment number for a ticket. The highest existing number
	 * sharing the ticket prefix is incremented by one; if none exists, the ticket is padded out to
	 * 16 characters.
	 */
	@Override
	public String findLastUnusedAppointment(String ticketNum, String regSysId) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		// In the format string '%%' produces a literal '%', so the LIKE matches every APNTMT_NO
		// that starts with the ticket number.
		String SQL = "SELECT MAX(APNTMT_NO) FROM %sAPNTMT WHERE APNTMT_NO LIKE '%s%%' AND REG_SYS_ID='%s'";
		try {
			sqlStmt = String.format(SQL, getSchemaName(), String.valueOf(ticketNum).replace("'", "''"),
					String.valueOf(regSysId).replace("'", "''"));
			conn = getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			// Next number after the highest existing one, left-padded with zeros to 16 digits
			if (resultSet.next()) {
				String appNum = resultSet.getString(1);
				if (appNum != null) {
					// parseLong drops leading zeros, and the loop below restores them. For
					// example, "0012300000000007" becomes 12300000000008 and is padded back to
					// "0012300000000008". A result already 16 or more characters long is returned
					// unpadded. A non-numeric stored value throws, and that is rethrown as a
					// DatabaseAccessException.
					appNum = String.valueOf(Long.parseLong(appNum) + 1);
					int len = 16 - appNum.length();
					for (int i = 0; i < len; i++) {
						appNum = "0" + appNum;
					}
					return appNum;
				}
			}
			// No appointment yet: the ticket number right-padded with zeros to 16 digits
			String appNum = ticketNum;
			int len = 16 - appNum.length();
			for (int i = 0; i < len; i++) {
				appNum = appNum + "0";
			}
			return appNum;
		} catch (Exception e) {
			throw new DatabaseAccessException("findLastUnusedAppointment()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * First looks in TST_ADM_INFO. If nothing is found, it tries ADM_LIST with the parent package
	 * ids that the package reader returns for the test set. Returns null when neither table has a
	 * match.
	 */
	@Override
	public String getParentPkgId(String testSetId, String adminCode) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "TST_ADM_INFO WHERE TST_SET_CMPNT_ID = '"
					+ String.valueOf(testSetId).replace("'", "''") + "' AND TST_ADM_CDE = '" + String.valueOf(adminCode).replace("'", "''") + "'";
			conn = getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			// When several rows match, the first row returned is used.
			if (resultSet.next()) return resultSet.getString("CMPNT_PKG_CDE");
			// These are closed before the fallback query reuses the same variables. The finally
			// block closes whatever is left open.
			resultSet.close();
			stmt.close();
			
			Log.info("Package Id is not found for test set = {} and admin = {} in the table TST_ADM_INFO. Check in ADM_LIST table", testSetId, adminCode);
			List<String> pkgIdList = ServerUtility.getPackageReader().getParentIdList(testSetId);
			if (!pkgIdList.isEmpty()) {
				// Builds "... AND (CMPNT_PKG_CDE='a' OR CMPNT_PKG_CDE='b' OR " and then closes the
				// parenthesis below. The isEmpty check keeps the clause from ever being "AND ()".
				sqlStmt = "SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "ADM_LIST WHERE TST_ADM_CDE = '" + String.valueOf(adminCode).replace("'", "''") + "' AND (";
				for (String pkgId : pkgIdList) sqlStmt += "CMPNT_PKG_CDE='" + String.valueOf(pkgId).replace("'", "''") + "' OR ";
				// drop the trailing " OR "
				sqlStmt = sqlStmt.substring(0, sqlStmt.length() - 4) + ")";
				stmt = conn.createStatement();
				resultSet = stmt.executeQuery(sqlStmt);
				if (resultSet.next()) return resultSet.getString("CMPNT_PKG_CDE");
			}			
				
			Log.info("Package Id not found for test set = {}, admin = {}", testSetId, adminCode);
			return null;
		} catch (Exception e) {
			throw new DatabaseAccessException("getParentPkgId()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	private static final String[] COLLECTOR_UTIL_SORT_COLUMNS = {
		"APNTMT_NO", "REG_SYS_ID", "TST_CNTR_CDE", "CLNT_HOST_NAM", "CLNT_IP_ADR", "CLNT_MAC_ADR", "CLNT_DTM",
		"IBT_SRVR_INSTNC_NAM", "PYLD_TYP_CDE", "PYLD_TYP_NAM", "NAS_DIRCTY_PS_NAM", "RCVD_IP_ADR", "UPLD_DTM",
		"PRSN_EML", "AWS_CLOUD_RGN" };

	/**
	 * Maps a caller-supplied sort column to its canonical name from COLLECTOR_UTIL_SORT_COLUMNS,
	 * ignoring case and surrounding blanks; returns null when it is not listed, so only known
	 * column names reach the ORDER BY text.
	 */
	private static String collectorUtilSortColumn(String sortColumn)
	{
		String name = sortColumn.trim();
		for (String column : COLLECTOR_UTIL_SORT_COLUMNS) {
			if (column.equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Any value other than "DESC" (any case, blanks trimmed), including null, gives "ASC", so only
	 * the two keywords can reach the SQL.
	 */
	private static String sortDirection(String sortOrder)
	{
		return (sortOrder != null && sortOrder.trim().equalsIgnoreCase("DESC")) ? "DESC" : "ASC";
	}
   


	/**
	 * Updates the APCJ_UPLD_STS row for the data's results directory, or inserts
	 * a new row when none was updated.
	 */
	
	@Override
	public void insertOrUpdateAPCJUploadStatusData(APCJUploadStatusCollector.APCJUploadStatusData data)
	{
		Connection conn = null;
		PreparedStatement prepStmt = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		int rowsUpdated = 0;
		try
        {
			conn = getConnection();
            sqlStmt = "UPDATE "
                + getSchemaName()
                + "APCJ_UPLD_STS SET CMPNT_PKG_CDE=?,TST_CNTR_CDE=?,AP_NO=?,PRSN_LST_NAM=?,PRSN_FST_NAM=?,APNTMT_STS_TYP_CDE=?,UPLD_STS_DSC=?,APNTMT_NO=?,PRCSNG_TS=?,LST_UPLD_TS=?,APLCTN_VRSN_CDE=? WHERE RSLTS_DIRCTY_NAM = ?";
            prepStmt = conn.prepareStatement(sqlStmt);
            setValue(prepStmt, 1, data.getPkgCde());
            setValue(prepStmt, 2, data.getSiteCde());
            setValue(prepStmt, 3, data.getApNo());
            setValue(prepStmt, 4, data.getLastName());
            setValue(prepStmt, 5, data.getFirstName());
            setValue(prepStmt, 6, data.getTstStsCde());
            setValue(prepStmt, 7, data.getUploadSts());
            setValue(prepStmt, 8, data.getApntmtNo());
            setValue(prepStmt, 9, data.getProcess_Ts());
            setValue(prepStmt, 10, data.getLastUploadTs());
            setValue(prepStmt, 11, data.getAplctnVrsnCde());
            // getResultsDir() must not be null; it is trimmed so the key matches the same way for
            // update and insert.
            setValue(prepStmt, 12, data.getResultsDir().trim());
            rowsUpdated = prepStmt.executeUpdate();
            // When no row matched the results directory, the update statement is closed and the
            // same twelve values are inserted as a new row. The update then insert is not atomic,
            // so two concurrent callers can both insert.
            if(rowsUpdated > 0)
            {
                Log.debug("{} rows were updated in the {}.APCJ_UPLD_STS table", Integer.valueOf(rowsUpdated), getSchemaName());
            } else
            {
                closeSqlObject(prepStmt);
                sqlStmt = "INSERT INTO " + getSchemaName() + "APCJ_UPLD_STS (CMPNT_PKG_CDE,TST_CNTR_CDE,AP_NO,PRSN_LST_NAM,PRSN_FST_NAM,APNTMT_STS_TYP_CDE,UPLD_STS_DSC,APNTMT_NO,PRCSNG_TS,LST_UPLD_TS,APLCTN_VRSN_CDE,RSLTS_DIRCTY_NAM)VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
                prepStmt = conn.prepareStatement(sqlStmt);
                setValue(prepStmt, 1, data.getPkgCde());
                setValue(prepStmt, 2, data.getSiteCde());
                setValue(prepStmt, 3, data.getApNo());
                setValue(prepStmt, 4, data.getLastName());
                setValue(prepStmt, 5, data.getFirstName());
                setValue(prepStmt, 6, data.getTstStsCde());
                setValue(prepStmt, 7, data.getUploadSts());
                setValue(prepStmt, 8, data.getApntmtNo());
                setValue(prepStmt, 9, data.getProcess_Ts());
                setValue(prepStmt, 10, data.getLastUploadTs());
                setValue(prepStmt, 11, data.getAplctnVrsnCde());
                setValue(prepStmt, 12, data.getResultsDir().trim());
                prepStmt.execute();
                Log.debug("A row was inserted into the {}.APCJ_UPLD_STS table", getSchemaName());
            }
        }catch (SQLException e)
		{
			Log.error("insertOrUpdateAPCJUploadStatusData()\n{}", sqlStmt,e);
			throw new DatabaseAccessException("insertOrUpdateAPCJUploadStatusData()",e);
		}
		finally{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(prepStmt);
			closeSqlObject(conn);
		}
	}
	/**
	 * Inserts a payload record into the PYLD_OBJ table.
	 * @param payload Contains the candidate info as well as IBT collector client's info.
	 * @param serverId Name of the server instance that received the payload.
	 * @param payloaddirpath Directory path where the payload is stored.
	 * @return int Number of rows updated upon insert (should be 1)
	 */
	@Override
	public int insertCollectorUtilData(Payload payload, String serverId,String payloaddirpath)
	{
		Connection conn = null;
		PreparedStatement prepStmt = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		int rowsUpdated = 0;
		int payloadTypeCode = 0;
		String region=null;
		// The region comes from the thread-local request context; null or blank defaults to "NAS".
		region=  (String) NdcRestServiceThreadLocalContextHolder.get();
		if(region == null || region.trim().equals(""))	{region="NAS";}
		
		CollectorUtilData collectorUtilData = new CollectorUtilData();
		
		
		try
		{
			conn = getConnection();
			// The next sequence value is read first because it is written into the INSERT text as
			// PYLD_OBJ_ID; if no row comes back, the id stays at the CollectorUtilData default.
			sqlStmt = "SELECT "+getSchemaName()+"PYLD_OBJ_ID_SEQ.NEXTVAL FROM DUAL";
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			if(resultSet.next())
			{
				collectorUtilData.setPayload_seq(resultSet.getInt(1));
			}
			resultSet.close();
			stmt.close();
			
			
			// An unknown type name leaves payloadTypeCode at 0, and that 0 is written as
			// PYLD_TYP_CDE.
			sqlStmt = "SELECT PYLD_TYP_CDE FROM "+getSchemaName()+"PYLD_TYP WHERE PYLD_TYP_NAM = ?";
			prepStmt = conn.prepareStatement(sqlStmt);
			setValue(prepStmt, 1, payload.getType().getName());
			resultSet = prepStmt.executeQuery();
			if(resultSet.next())
			{
				
				payloadTypeCode = resultSet.getInt(1);
			}
			resultSet.close();
			prepStmt.close();
			
			
			
			// A new formatter per call is needed because SimpleDateFormat is not thread-safe.
			// Expected text looks like "20200131--14-05-09".
			SimpleDateFormat LOCAL_CREATEDATE_FORMAT = new SimpleDateFormat("yyyyMMdd--HH-mm-ss");
			long payloadCreateDate = 0;
			try {
				payloadCreateDate = LOCAL_CREATEDATE_FORMAT.parse(payload.getLocalCreateDate()).getTime();
			} catch (ParseException e) {
				Log.error("insertOrUpdateCollectorUtilData()\n{}",e.toString());
			}
			
			sqlStmt = "INSERT INTO "+ getSchemaName() +"PYLD_OBJ (PYLD_OBJ_ID,PYLD_TYP_CDE,TST_CNTR_CDE,APNTMT_NO,REG_SYS_ID,CLNT_DTM,CLNT_IP_ADR,CLNT_MAC_ADR,CLNT_HOST_NAM,RCVD_IP_ADR,UPLD_DTM,IBT_SRVR_INSTNC_NAM,NAS_DIRCTY_PS_NAM,PRSN_EML,AWS_CLOUD_RGN) VALUES "+
					"("+collectorUtilData.getPayload_seq()+","+payloadTypeCode+",?,?,?,?,?,?,?,?,?,?,?,?,?)";
			prepStmt = conn.prepareStatement(sqlStmt);	
			Log.debug("Prep Stmt Value List: {}",payload.toString(),new Object[]{"",serverId," ",payloaddirpath," ",payloadCreateDate});
			
			String appt_ID = payload.getCandidateKey().getCandidateId();
			String testCenterCode = payload.getCandidateKey().getSiteCode();;

			 // Test center code and appointment number are cut to 10 and 16 characters so
			 // oversized client values are stored truncated instead of failing the insert.
			 setValue(prepStmt, 1, trim(testCenterCode,10, "TST_CNTR_CDE", payloaddirpath, payload)); 
			 setValue(prepStmt, 2, trim(appt_ID,16, "APNTMT_NO", payloaddirpath, payload));  

			setValue(prepStmt,3,payload.getCandidateKey().getRegSysId());
			setValue(prepStmt,4,new java.sql.Timestamp(payloadCreateDate));
			setValue(prepStmt,5,payload.getSentFromIP());
			setValue(prepStmt,6,payload.getSentFromMAC());
			setValue(prepStmt,7,payload.getSentFromHostName());
			setValue(prepStmt,8,payload.getReceivedFromIP());
			setValue(prepStmt,9,new java.sql.Timestamp(System.currentTimeMillis()));
			setValue(prepStmt,10,serverId);
			setValue(prepStmt,11,payloaddirpath);
			setValue(prepStmt,12,payload.getEmailAddress());
			setValue(prepStmt,13,region);
			
			rowsUpdated = prepStmt.executeUpdate();
			Log.debug("A row was inserted into the {}.PYLD_OBJ table", getSchemaName());
		}
		catch (SQLException e)
		{
			Log.error("Prepared Statement: {}", prepStmt);
			Log.error("insertOrUpdateCollectorUtilData()\n{}", sqlStmt,e);			
			throw new DatabaseAccessException("insertOrUpdateCollectorUtilData()",e);
		}
		finally{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(prepStmt);
			closeSqlObject(conn);
		}
		return rowsUpdated;
	}

	/**
	 * The following method will trim the data based on the max length if the data exceeds "max length"  
	 * @param value
	 * @param maxLength
	 * @return String trucatedData
	 */
	
	private String trim(String value, int maxLength, String field, String path, Payload pobj)
	{       String truncatedData = null;
		// Values at or under maxLength, and null, are returned unchanged; longer values keep their
		// first maxLength characters and the cut is logged.
		if (value != null && value.length() > maxLength) {
			 truncatedData = value.substring(0, maxLength);			
			 Log.info("Trim Data for Payload \t" + pobj+ "\t" + path);
			 Log.info("Payload Log data is truncated for field={}, Orginal={}, truncated={}, ", field, value, truncatedData);
			 return truncatedData; 
		}
		return value;	 
	}
	/**
	 * Returns a list of CollectorUtilData objects found in the
	 * PYLD_OBJ table that match the input values. The input
	 * strings may be null to signify no match on that value.
	 * @return List of matching CollectorUtilData objects
	 */
	@Override
	public List<CollectorUtilData> getCollectorUtilData(String siteCode, String apnt_num, String start_Date, String end_Date, String clientip, String clienthostname, String[] regsysidList, String[] payloadTypeList, String clientmac, String sortColumn, String sortOrder)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		String outerQuerySQLStmt = "";
		
		String startDate = "(TO_DATE (?,'MM/DD/YYYY HH24:MI:SS'))";
		String endDate = "(TO_DATE (?,'MM/DD/YYYY HH24:MI:SS'))";
		String dateWhereClause = "";
		String apntNumwhereClause = " AND APNTMT_NO=?";
		String siteCodeWhereClause = "  AND TST_CNTR_CDE=?";
		String clientIpWhereClause = "  AND CLNT_IP_ADR=?";
		String clientHostNameWhereClause = "  AND CLNT_HOST_NAM=?";
		String regsysIdwhereClause = " AND REG_SYS_ID IN (";
		String payloadTypeWhereClause  = " AND PYLD_OBJ.PYLD_TYP_CDE IN ";
		String clientMACWhereClause = "  AND CLNT_MAC_ADR=?";
		CollectorUtilData collectorUtilData = null;
		int rowLimitCount  = ServerProperties.getCollectorResultDataUpLimit();
		// bind values in the order their placeholders appear in the query
		List<String> params = new ArrayList<String>();
		
		// Builds one "?" per id, e.g. three ids give " AND REG_SYS_ID IN (?,?,?)"; the substring
		// drops the trailing comma. An empty array would cut the "(" instead, but that clause is
		// only appended when the array is non-empty.
		if(regsysidList!=null)  {
			for (int i = 0; i < regsysidList.length; i++) 
			{
				regsysIdwhereClause += "?,";
			}
			regsysIdwhereClause = regsysIdwhereClause.substring(0,(regsysIdwhereClause.length()-1))+")";
		}
		// Payload types are matched by name through a subquery on PYLD_TYP, e.g. two names give
		// "IN (SELECT ... WHERE PYLD_TYP.PYLD_TYP_NAM IN (?,?))".
		if(payloadTypeList!=null  ) {
			String payloadTypeSubClause = "(SELECT PYLD_TYP.PYLD_TYP_CDE FROM "+getSchemaName()+"PYLD_TYP WHERE PYLD_TYP.PYLD_TYP_NAM IN (";
			for (int i = 0; i < payloadTypeList.length; i++) 
			{
				payloadTypeSubClause += "?,";
			}
			payloadTypeSubClause = payloadTypeSubClause.substring(0,(payloadTypeSubClause.length()-1))+"))";
			payloadTypeWhereClause +=payloadTypeSubClause;
		}
		// startDate and endDate hold the TO_DATE templates, not the caller values, so this test
		// always passes and the date range is always applied with start_Date and end_Date bound as
		// given, null included.
		if (!(startDate == null || startDate.trim().equals("") || endDate == null || endDate.trim().equals(""))) 
		{
			// The "+1" adds one day to the end date, so the range includes uploads through the
			// whole end day when it is given at midnight; e.g. end "01/31/2020 00:00:00" matches
			// uploads before Feb 1.
			dateWhereClause += " and (UPLD_DTM >="+ startDate + " AND UPLD_DTM < " + endDate +"+1)";
			params.add(start_Date);
			params.add(end_Date);
		}
		// When sortColumn is null the clause stays " order by " with nothing after it; an unknown
		// column still falls back to UPLD_DTM DESC alone.
		String orderByClause = " order by ";
		if(sortColumn!=null )
		{
			String column = collectorUtilSortColumn(sortColumn);
			if (column != null)
			{
				// The chosen column sorts first, with UPLD_DTM DESC always added as the
				// tie-breaker.
				orderByClause += column+" "+sortDirection(sortOrder)+", ";
			}
			orderByClause +=  "UPLD_DTM DESC";
		}

		try 
		{
			conn = getConnection();
			sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID,TST_CNTR_CDE,CLNT_HOST_NAM,clnt_ip_adr,CLNT_MAC_ADR,CLNT_DTM,"+
					"IBT_SRVR_INSTNC_NAM,PYLD_OBJ.PYLD_TYP_CDE,PYLD_TYP.PYLD_TYP_NAM,NAS_DIRCTY_PS_NAM,RCVD_IP_ADR,UPLD_DTM,PRSN_EML,AWS_CLOUD_RGN FROM "+getSchemaName()+"PYLD_OBJ,  "
					+ getSchemaName()+"PYLD_TYP  WHERE PYLD_TYP.PYLD_TYP_CDE = PYLD_OBJ.PYLD_TYP_CDE ";
			
			sqlStmt +=dateWhereClause;
			
			if (apnt_num != null && apnt_num.trim().length() >0) 
			{
				sqlStmt += apntNumwhereClause;
				params.add(apnt_num);
			} 
			
			if (siteCode != null && siteCode.trim().length() >0) 
			{
				
				sqlStmt += siteCodeWhereClause;
				params.add(siteCode);
			}
			if (clientip != null && clientip.trim().length() >0) 
			{
				sqlStmt += clientIpWhereClause;
				params.add(clientip);
			}
			if (clienthostname != null && clienthostname.trim().length() >0) 
			{
				sqlStmt += clientHostNameWhereClause;
				params.add(clienthostname);
			}
			if (clientmac != null && clientmac.trim().length() >0) 
			{
				
				sqlStmt += clientMACWhereClause;
				params.add(clientmac);
			}
			
			if(regsysidList!=null && regsysidList.length > 0) {
				
				sqlStmt += regsysIdwhereClause;
				for (String regSysId : regsysidList) {
					params.add(regSysId);
				}
			}
			if(payloadTypeList!=null && payloadTypeList.length > 0) {
				sqlStmt += payloadTypeWhereClause;
				for (String payloadType : payloadTypeList) {
					params.add(payloadType);
				}
			}
			// The inner query holds every filter plus the ROWNUM cap, so at most rowLimitCount
			// rows are picked before the outer ORDER BY sorts them; the cap limits which rows are
			// fetched, not the top rows of the sort order.
			outerQuerySQLStmt = "SELECT * FROM (" + sqlStmt+ " AND ROWNUM <= "+rowLimitCount+") " + orderByClause;
			// Only the ? placeholders are bound; the ORDER BY column comes from the fixed
			// whitelist and the row limit is an int, so no caller string is concatenated into the
			// SQL.
			stmt = conn.prepareStatement(outerQuerySQLStmt);
			// Placeholders are numbered from 1 in the order values were added to params: the two
			// dates, then appointment, site, IP, host, MAC, registration ids, then payload types,
			// matching the order the clauses were appended.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			resultSet = stmt.executeQuery();
			List<CollectorUtilData> list = new ArrayList<CollectorUtilData>();
			while (resultSet.next()) 
			{
				collectorUtilData = new CollectorUtilData();
				collectorUtilData.setApnt_num(resultSet.getString("APNTMT_NO"));
				collectorUtilData.setReg_sys_id(resultSet.getString("REG_SYS_ID"));
				collectorUtilData.setSitecode(resultSet.getString("TST_CNTR_CDE"));
				collectorUtilData.setClient_host_name(resultSet.getString("CLNT_HOST_NAM"));
				collectorUtilData.setClient_ip_adr(resultSet.getString("clnt_ip_adr"));
				collectorUtilData.setClient_mac_adr(resultSet.getString("CLNT_MAC_ADR"));
				collectorUtilData.setClient_dtm(resultSet.getTimestamp("CLNT_DTM"));
				collectorUtilData.setIbt_server_name(resultSet.getString("IBT_SRVR_INSTNC_NAM"));
				collectorUtilData.setPayld_typ_code(resultSet.getString("PYLD_TYP_CDE"));
				collectorUtilData.setPayld_typ_name(resultSet.getString("PYLD_TYP_NAM"));
				collectorUtilData.setNas_dir_path(resultSet.getString("NAS_DIRCTY_PS_NAM"));
				collectorUtilData.setRcvd_ip_adr(resultSet.getString("RCVD_IP_ADR"));
				collectorUtilData.setUpload_dtm(resultSet.getTimestamp("UPLD_DTM"));

				// add Email and Region
				
				if (resultSet.getString("PRSN_EML") != null) {					
					collectorUtilData.setEmailAddress(resultSet.getString("PRSN_EML"));
				}
				else
				{
					collectorUtilData.setEmailAddress("");
				}
				
				// A null region is shown as "NAS", the same default used when inserting; a null
				// email becomes an empty string.
				if (resultSet.getString("AWS_CLOUD_RGN") != null) {					
					collectorUtilData.setAwsRegion(resultSet.getString("AWS_CLOUD_RGN"));
				}
				else
				{
					collectorUtilData.setAwsRegion("NAS");
				}
				 
				 
				list.add(collectorUtilData);
			}

			return list;
		} 
		catch (SQLException e) 
		{
			Log.error("getCollectorUtilData(): {}", outerQuerySQLStmt,e);
			throw new DatabaseAccessException("getCollectorUtilData()",e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	@Override
	public ArrayList<Payload.Type> getPayloadTypeList(){
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
	
		String sqlStmt = null;
	
		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
	
			sqlStmt = "SELECT * FROM "+getSchemaName()+"PYLD_TYP ";
			resultSet = stmt.executeQuery(sqlStmt);
	
			ArrayList<Payload.Type> payloadtypelist = new ArrayList<Payload.Type>();
			while (resultSet.next())
			{
				String payloadtypename = resultSet.getString("PYLD_TYP_NAM");
				payloadtypelist.add(new Payload.Type(payloadtypename));
				
	
			}
			return payloadtypelist;
		}
		catch (SQLException e)
		{
			Log.error("getPayloadTypeList(): {}", sqlStmt,e);
			throw new DatabaseAccessException("getPayloadTypeList()",e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	@Override
	public Map<String,String>  getPackageCodeMappingForSite(String siteCode,Date adminDateStart,Date adminDateEnd)
	{
		// Rows are keyed by "appointment:regSysId", so a repeated pair keeps the package code read
		// last.
		String sqlString = "SELECT /* SQL_ID_100_APT_PKG_MAPPING */ "
	            + "APNTMT_NO, REG_SYS_ID, CMPNT_PKG_CDE FROM " + getSchemaName()
	            + "APNTMT " + "WHERE TST_CNTR_CDE = ? "
	            + "AND TST_ADM_DTE BETWEEN ? AND ? ";

		
		Map<String,String> mapApptPkgCode = new HashMap<String,String>();
		SqlStatement sqlExec = new SqlStatement(getConnection(), sqlString)
		{
			@Override
			public void prepareStatement(PreparedStatement pst) throws SQLException
			{
				pst.setString(1, siteCode);
				// Both dates are converted to java.sql.Date, so the BETWEEN compares dates only
				// and includes both end days; null dates throw before the query runs.
				pst.setDate(2, new java.sql.Date(adminDateStart.getTime()));
				pst.setDate(3, new java.sql.Date(adminDateEnd.getTime()));
			}

			@Override
			public void processQuery(ResultSet rSet) throws SQLException
			{
				String apptId = rSet.getString(1);
				String regSysId = rSet.getString(2);
				String pkgCode = rSet.getString(3);
				// Rows with a null appointment, registration id or package code are skipped.
				if (apptId != null && pkgCode != null && regSysId != null)
				{
					mapApptPkgCode.put(apptId + ":" + regSysId, pkgCode);
				}
			
			}
		};
		sqlExec.executePreparedQuery();
		return mapApptPkgCode;
	}
	
	@Override
	public boolean isDAWTestCenterData(String sitecode)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		
		try
		{
			// This connection comes from ServerUtility rather than getConnection(), but is closed
			// the same way in finally.
			conn = ServerUtility.getDBConnection();
			sqlStmt = "SELECT * FROM " + getSchemaName() + "DAW_TST_CNTR WHERE DAW_TST_CNTR_CDE = ?";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, sitecode);
			resultSet = stmt.executeQuery();
			// Any matching row means the site is a DAW test center; no match, including a null
			// sitecode, returns false.
			if(resultSet.next())
				return true;
		} catch (SQLException e)
		{
			Log.error("getDAWTestCenterData(): {}", sqlStmt,e);
			throw new DatabaseAccessException("getDAWTestCenterData()",e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
		return false;
	}

    /**
     * Upserts one station log row keyed by test center code, station name and machine digital
     * signature. A matching row is overwritten in place; otherwise a new row gets the next
     * sequence id. In both cases logData's test center log id is set to the row's id. Free-text
     * hardware fields go through validatedStationLogData before binding.
     */
    @Override
    public void insertOrUpdateTestCenterStationLogData(TestCenterStationLogData logData,
            int ias_log_id) throws DatabaseAccessException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        PreparedStatement preparedStmt = null;
        String sqlStmt = null;
        String mchineDigitalSignature = logData.getMchineDigitalSignature();
        String stationName = logData.getStationName();
        String stationCode = logData.getTestCenterCode();
        boolean update = false;
        try {
            conn = getConnection();

            // Search by testCenterCode, stationName and machineDigitalSignature check if it is already in the database
            sqlStmt = "SELECT TST_CNTR_STN_LOG_ID, TST_CNTR_CDE, STN_NAM, MACH_DGTL_SGNT_TXT FROM " + getSchemaName() + "TST_CNTR_STN_LOG "
                    + "WHERE TST_CNTR_CDE = ? AND STN_NAM = ? AND MACH_DGTL_SGNT_TXT = ?";

            preparedStmt = conn.prepareStatement(sqlStmt);
            setValue(preparedStmt, 1, logData.getTestCenterCode());
            setValue(preparedStmt, 2, logData.getStationName());
            setValue(preparedStmt, 3, logData.getMchineDigitalSignature());

            resultSet = preparedStmt.executeQuery();

            // Only the first matching row is used; if several rows share the same center code,
            // station name and signature, the others are never updated.
            if (resultSet.next()) {
                logData.setTestCenterLogId(resultSet.getInt(1));
                update = true;
            }

            // Both are closed here because the same variables are reassigned to new statements
            // below; the finally block only closes whatever they point to last.
            resultSet.close();
            preparedStmt.close();

            // If row with same testCenterCode, stationName, and machineDigitalSignature present, then update the existing row
            if (update) {
                // UPDATE the test center station log data
                sqlStmt = "UPDATE " + getSchemaName() + "TST_CNTR_STN_LOG  "
                        + "SET IAS_LOG_ID =?, "
                        + "REG_SYS_ID = ?, "
                        + "STN_TYP_CDE=?, "
                        + "TST_CNTR_CDE=?, "
                        + "TST_ADM_CDE=?, "
                        + "STN_NAM=?, "
                        + "LOGD_DTM=?, "
                        + "OPSYS_TXT=?, "
                        + "CPU_SPEED_TXT=?,"
                        + "CPU_ID_TXT=?, "
                        + "PRCSOR_NAM=?,"
                        + "PHYSCL_MEM_TXT=?, "
                        + "DISK_SPACE_TXT=?,"
                        + "PRMRY_MAC_ADR=?, "
                        + "PRMRY_MAC_ADR_TXT=?, "
                        + "MLTPL_MAC_ADR_CLB=?,"
                        + "MAX_VID_RSLTN_TXT=?, "
                        + "DSPLY_MNTR_TXT=?,"
                        + "DSPLY_ADAPTR_TXT=?, "
                        + "ACTV_WAV_OUTPT_DVC_TXT=?, "
                        + "WAV_OUTPT_DVC_CLB=?,"
                        + "ACTV_WAV_INPT_DVC_TXT=?,"
                        + "WAV_INPT_DVC_CLB=?, "
                        + "PATCH_RL_OUT_DTE = CASE WHEN TST_CNTR_PATCH_VRSN_TXT = ? THEN PATCH_RL_OUT_DTE ELSE SYSDATE END, "
                        + "TST_CNTR_PATCH_VRSN_TXT=?, "
                        + "BIOS_SER_NO_TXT=?,"
                        + "DISK_DRIVE_SER_NO_TXT=?,"
                        + "PRCSOR_SER_NO_TXT=?,"
                        + "MACH_DGTL_SGNT_TXT=?,"
                        + "AVAIL_MEM_SZ_TXT=?,"
                        + "INSTALL_MEM_SZ_TXT=?,"
                        + "TST_CNTR_STN_CHK_SUM=?,"
                        + "DOT_NET_VRSN_NO=?,"
                        + "DOWNLD_SPEED_AMT=?,"
                        + "UPLOAD_SPEED_AMT=?,"
                        + "ACTV_VID_INPT_DVC_TXT=?,"
                        + "ADO_INPT_DVC_ID_TXT=?,"
                        + "ADO_OUTPT_DVC_ID_TXT=?,"
                        + "ACTV_INPT_LST_UPDT_DTE=?,"
                        + "ACTV_OUTPT_LST_UPDT_DTE=?,"
                        + "ACTV_ADO_INPT_USB_FLG=?,"
                        + "ACTV_ADO_OUTPT_USB_FLG=?,"
                        + "DSPLY_DVC_INFO=XMLType(?) WHERE TST_CNTR_STN_LOG_ID = " + logData.getTestCenterLogId();

                // Parameter indexes follow the SET list exactly: 42 plain columns, then the
                // XMLType at 43. The row id is appended as an integer literal rather than bound.
                preparedStmt = conn.prepareStatement(sqlStmt);
                setValue(preparedStmt, 1, ias_log_id);
                setValue(preparedStmt, 2, logData.getRegSysID());
                setValue(preparedStmt, 3, logData.getStnTypeCode());
                setValue(preparedStmt, 4, logData.getTestCenterCode());
                setValue(preparedStmt, 5, logData.getTestAdmCode());
                setValue(preparedStmt, 6, logData.getStationName());
                setValue(preparedStmt, 7, logData.getLogDate());
                setValue(preparedStmt, 8, validatedStationLogData("OPSYS_TXT", logData.getOsText(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 9, logData.getCpuSpeed());
                setValue(preparedStmt, 10, validatedStationLogData("CPU_ID_TXT", logData.getCpuID(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 11, validatedStationLogData("PRCSOR_NAM", logData.getProcessorName(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 12, logData.getPhysicalMemory()); //physical memory
                setValue(preparedStmt, 13, logData.getDiscSpace()); // disk Space
                setValue(preparedStmt, 14, validatedStationLogData("PRMRY_MAC_ADR", logData.getPrimaryMACAddress(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 15, validatedStationLogData("PRMRY_MAC_ADR_TXT", logData.getPrimaryMACAddressDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 16, logData.getMultipleMACAddressesClob());
                setValue(preparedStmt, 17, validatedStationLogData("MAX_VID_RSLTN_TXT", logData.getMaxVideoRslnTxt(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 18, validatedStationLogData("DSPLY_MNTR_TXT", logData.getDisplayMonitor_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 19, validatedStationLogData("DSPLY_ADAPTR_TXT", logData.getDisplayAdapter_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 20, validatedStationLogData("ACTV_WAV_OUTPT_DVC_TXT", logData.getActWavOutputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 21, logData.getWavOutputDeviceClob());
                setValue(preparedStmt, 22, validatedStationLogData("ACTV_WAV_INPT_DVC_TXT",  logData.getActWavInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 23, logData.getWavInputDeviceClob());
                // The first patch-version parameter feeds the CASE in PATCH_RL_OUT_DTE: when the
                // stored TST_CNTR_PATCH_VRSN_TXT equals the incoming version the old date is kept,
                // otherwise it becomes SYSDATE. The CASE reads the column's value from before this
                // UPDATE, so the comparison sees the previous version even though parameter 25
                // overwrites it in the same statement.
                setValue(preparedStmt, 24, logData.getPatchVersion()); // PATCH_RL_OUT_DTE
                // Must carry the same value as parameter 24; if they differ, the rollout date
                // would be reset while the stored version stays unchanged, or the reverse.
                setValue(preparedStmt, 25, logData.getPatchVersion()); // TST_CNTR_PATCH_VRSN_TXT
                setValue(preparedStmt, 26, validatedStationLogData("BIOS_SER_NO_TXT", logData.getBiosSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 27, validatedStationLogData("DISK_DRIVE_SER_NO_TXT", logData.getDiskDriveSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 28, validatedStationLogData("PRCSOR_SER_NO_TXT", logData.getProcessorSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 29, validatedStationLogData("MACH_DGTL_SGNT_TXT", logData.getMchineDigitalSignature(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 30, logData.getAvailableMemory());
                setValue(preparedStmt, 31, logData.getInstalledMemory());
                setValue(preparedStmt, 32, logData.getStationChecksum()); //stationChecksum
                setValue(preparedStmt, 33, logData.getNetVersion()); //dotNetVersion
                setValue(preparedStmt, 34, logData.getDownloadSpeed());
                setValue(preparedStmt, 35, logData.getUploadSpeed());                
                setValue(preparedStmt, 36, validatedStationLogData("ACTV_VID_INPT_DVC_TXT",logData.getActVideoInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 37, logData.getAudioInputDeviceId());
                setValue(preparedStmt, 38, logData.getAudioOutputDeviceId());
                setValue(preparedStmt, 39, logData.getInputDeviceLastUpdateDate());
                setValue(preparedStmt, 40, logData.getOutputDeviceLastUpdateDate());
                setValue(preparedStmt, 41, logData.isInputDeviceUsbFlag());
                setValue(preparedStmt, 42, logData.isOutputDeviceUsbFlag());
                
                // DSPLY_DVC_INFO is built with XMLType(?), so non-null XML is passed as a Clob
                // created on this connection. Null is bound as a null String, which leaves the
                // column null.
                if(logData.getDxDiagXml()!=null){
                    Clob myClob = conn.createClob(); 
                    myClob.setString(1, logData.getDxDiagXml());
                    setValue(preparedStmt, 43, myClob); 
                } else {
                    String nullString = null;
                    setValue(preparedStmt, 43, nullString);
                }

                int rowsUpdated = preparedStmt.executeUpdate();
                //Log if there are any unknown values detected
                if(!logData.getUnknownDigitalSignatureValues().isEmpty()) {
                    logData.getUnknownDigitalSignatureValues().forEach((mID,val) -> Log.info("Unknown value detected when updating for: RegSYsID="+logData.getRegSysID()+"; iaslogid="+ias_log_id+"; LogDate="+logData.getLogDate()+";"+mID+"="+val));
                }
                Log.debug("Number of rows updated in the TST_CNTR_STN_LOG table : {}", rowsUpdated);
            } else {
                //Get the next sequence value
                sqlStmt = "SELECT " + getSchemaName() + "TST_CNTR_STN_LOG_ID_SEQ.NEXTVAL FROM DUAL";
                stmt = conn.createStatement();
                resultSet = stmt.executeQuery(sqlStmt);
                if (resultSet.next()) {
                    logData.setTestCenterLogId(resultSet.getInt(1));
                }
                resultSet.close();
                stmt.close();

                // Unlike the UPDATE, the row id and ias_log_id are concatenated into the SQL as
                // integers, so parameter numbering starts at REG_SYS_ID. PATCH_RL_OUT_DTE is
                // always SYSDATE on insert, which is why patch version is parameter 26 here, right
                // before the SYSDATE literal, and the digital signature is 27. Adding a column
                // means updating the column list, the placeholder count and every later index
                // together.
                sqlStmt = "INSERT INTO " + getSchemaName() + "TST_CNTR_STN_LOG (TST_CNTR_STN_LOG_ID,IAS_LOG_ID, REG_SYS_ID,STN_TYP_CDE,TST_CNTR_CDE,TST_ADM_CDE,STN_NAM, LOGD_DTM,"
                        + "OPSYS_TXT,CPU_SPEED_TXT,CPU_ID_TXT,PRCSOR_NAM,PHYSCL_MEM_TXT,DISK_SPACE_TXT, PRMRY_MAC_ADR, PRMRY_MAC_ADR_TXT, MLTPL_MAC_ADR_CLB, MAX_VID_RSLTN_TXT, "
                        + "DSPLY_MNTR_TXT, DSPLY_ADAPTR_TXT, ACTV_WAV_OUTPT_DVC_TXT, WAV_OUTPT_DVC_CLB, ACTV_WAV_INPT_DVC_TXT, WAV_INPT_DVC_CLB, "
                        + "BIOS_SER_NO_TXT, DISK_DRIVE_SER_NO_TXT, PRCSOR_SER_NO_TXT, TST_CNTR_PATCH_VRSN_TXT, PATCH_RL_OUT_DTE, MACH_DGTL_SGNT_TXT,AVAIL_MEM_SZ_TXT,"
                        + "INSTALL_MEM_SZ_TXT,TST_CNTR_STN_CHK_SUM,DOT_NET_VRSN_NO,DOWNLD_SPEED_AMT,UPLOAD_SPEED_AMT,ACTV_VID_INPT_DVC_TXT,ADO_INPT_DVC_ID_TXT,ADO_OUTPT_DVC_ID_TXT,ACTV_INPT_LST_UPDT_DTE,ACTV_OUTPT_LST_UPDT_DTE,ACTV_ADO_INPT_USB_FLG,ACTV_ADO_OUTPT_USB_FLG,DSPLY_DVC_INFO) "
                        + " VALUES(" + logData.getTestCenterLogId() + "," + ias_log_id+ ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,?,?,?,?,?,?,?,?,?,?,?,?,?,?,XMLType(?))"; 
        
                preparedStmt = conn.prepareStatement(sqlStmt);
                setValue(preparedStmt, 1, logData.getRegSysID());
                setValue(preparedStmt, 2, logData.getStnTypeCode());
                setValue(preparedStmt, 3, logData.getTestCenterCode());
                setValue(preparedStmt, 4, logData.getTestAdmCode());
                setValue(preparedStmt, 5, logData.getStationName());

                setValue(preparedStmt, 6, logData.getLogDate());
                setValue(preparedStmt, 7, validatedStationLogData("OPSYS_TXT", logData.getOsText(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 8, logData.getCpuSpeed());
                setValue(preparedStmt, 9, validatedStationLogData("CPU_ID_TXT", logData.getCpuID(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 10, validatedStationLogData("PRCSOR_NAM", logData.getProcessorName(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 11, logData.getPhysicalMemory()); //physical memory
                setValue(preparedStmt, 12, logData.getDiscSpace()); //Disc Space
                setValue(preparedStmt, 13, validatedStationLogData("PRMRY_MAC_ADR", logData.getPrimaryMACAddress(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 14, validatedStationLogData("PRMRY_MAC_ADR_TXT", logData.getPrimaryMACAddressDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 15, logData.getMultipleMACAddressesClob());
                setValue(preparedStmt, 16, validatedStationLogData("MAX_VID_RSLTN_TXT", logData.getMaxVideoRslnTxt(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 17, validatedStationLogData("DSPLY_MNTR_TXT", logData.getDisplayMonitor_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 18, validatedStationLogData("DSPLY_ADAPTR_TXT", logData.getDisplayAdapter_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 19, validatedStationLogData("ACTV_WAV_OUTPT_DVC_TXT", logData.getActWavOutputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 20, logData.getWavOutputDeviceClob());
                setValue(preparedStmt, 21, validatedStationLogData("ACTV_WAV_INPT_DVC_TXT", logData.getActWavInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 22, logData.getWavInputDeviceClob());
                setValue(preparedStmt, 23, validatedStationLogData("BIOS_SER_NO_TXT", logData.getBiosSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 24, validatedStationLogData("DISK_DRIVE_SER_NO_TXT", logData.getDiskDriveSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 25, validatedStationLogData("PRCSOR_SER_NO_TXT", logData.getProcessorSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 26, logData.getPatchVersion());
                setValue(preparedStmt, 27, validatedStationLogData("MACH_DGTL_SGNT_TXT", logData.getMchineDigitalSignature(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 28, logData.getAvailableMemory());
                setValue(preparedStmt, 29, logData.getInstalledMemory());
                setValue(preparedStmt, 30, logData.getStationChecksum()); 
                setValue(preparedStmt, 31, logData.getNetVersion()); 
                setValue(preparedStmt, 32, logData.getDownloadSpeed());
                setValue(preparedStmt, 33, logData.getUploadSpeed());
                setValue(preparedStmt, 34, validatedStationLogData("ACTV_VID_INPT_DVC_TXT",logData.getActVideoInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 35, logData.getAudioInputDeviceId());
                setValue(preparedStmt, 36, logData.getAudioOutputDeviceId());
                setValue(preparedStmt, 37, logData.getInputDeviceLastUpdateDate());
                setValue(preparedStmt, 38, logData.getOutputDeviceLastUpdateDate());
                setValue(preparedStmt, 39, logData.isInputDeviceUsbFlag());                
                setValue(preparedStmt, 40, logData.isOutputDeviceUsbFlag());
                
                if(logData.getDxDiagXml()!=null){
                    Clob myClob = conn.createClob(); 
                    myClob.setString(1, logData.getDxDiagXml());
                    setValue(preparedStmt, 41, myClob); 
                } else {
                    String nullString = null;
                    setValue(preparedStmt, 41, nullString);
                }
                
                int rowsInserted = preparedStmt.executeUpdate();
                //Log if there are any unknown values detected
                if(!logData.getUnknownDigitalSignatureValues().isEmpty()) {
                    logData.getUnknownDigitalSignatureValues().forEach((mID,val) -> Log.info("Unknown value detected when inserting for: RegSYsID="+logData.getRegSysID()+"; iaslogid="+ias_log_id+"; LogDate="+logData.getLogDate()+";"+mID+"="+val));
                }
                Log.debug("Number of rows inserted in the TST_CNTR_STN_LOG table : {}", rowsInserted);
            }
        } catch (SQLException e) {
            Log.error("insertTestCenterStationLogData(): {}", sqlStmt, e);
            throw new DatabaseAccessException("insertTestCenterStationLogData()\n" + sqlStmt, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Cuts any value longer than 256 characters down to its first 256 and logs the field name, the
     * full original, the cut value and the row id at info level. Null and values of 256 characters
     * or fewer are returned unchanged. For example, a 300-character processor name is stored as
     * characters 0 to 255.
     */
    private String validatedStationLogData(String field, String logData, int stn_logID) {
        String truncatedLogData = null;
        if (logData != null && logData.length() > STN_LOG_DATA_MAX) {
            truncatedLogData = logData.substring(0, STN_LOG_DATA_MAX);
            Log.info("Station Log data is truncated for field={}, Orginal={}, truncated={}, stn_log_id={}", field, logData, truncatedLogData, stn_logID);
            return truncatedLogData;
        } else {
            return logData;
        }

    }
    
	@Override
	@SuppressWarnings("resource")
	public ArrayList<TestAppointmentData> getAppointmentDataForOldtimeStamps(String startDate, String endDate) 
	{
		String whereClause = "";
		String stDate=null;
		String days=ServerProperties.getXMLGenBoundaryDays();
		boolean bindStartDate = false;

		if(startDate != null && endDate!=null &&  !startDate.trim().equals("") && !endDate.trim().equals("")) {
			
			// The end bound is exclusive and has no "+1", so passing 03/15/2024 as the end stops
			// at midnight and leaves out rows from that day itself. getAppointmentData includes
			// the end day instead.
			whereClause = whereClause + "APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(?,'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(?,'MM/DD/YYYY')) ";
			bindStartDate = true;
		}else if(startDate != null && !startDate.trim().equals("")){
			// A start date without an end date is treated as unusable, and the caller gets null
			// rather than an empty list.
			return null;
		}else{
		// With no start date, the window begins at the configured number of days before the
		// database clock. The end is still bound as a parameter, so endDate must be a non-blank
		// 'MM/DD/YYYY' string here or the query fails.
		startDate="(TO_TIMESTAMP(sysdate-"+days+"))";
		whereClause = whereClause + " APNTMT_STS_LST_UPDT_TS >= "+startDate+" AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(?,'MM/DD/YYYY')) ";
		}
		// Status codes 0 and below, 503 and 505 are always excluded, whichever date branch was
		// taken.
		whereClause = whereClause + " and APNTMT_STS_TYP_CDE>0 and APNTMT_STS_TYP_CDE!=503 and APNTMT_STS_TYP_CDE!=505";

		String sqlStmt = "select APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,LNCH_MDE_CDE,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_ADM_DTE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,TRGT_SYS_NAM,EXTRNL_APNTMT_NO FROM "+getSchemaName()+"APNTMT WHERE  "+whereClause+"  ORDER BY APNTMT_STS_TYP_CDE ASC ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try
		{
			conn = ServerUtility.getDBConnection();
			stmt = conn.prepareStatement(sqlStmt);
			// the start date is only a bind parameter when both dates were given
			int paramIndex = 1;
			if(bindStartDate)
				stmt.setString(paramIndex++, startDate);
			stmt.setString(paramIndex, endDate);
			Log.info("###################getAppointmentDataForOldtimeStamps Query######################\n");
			Log.info(sqlStmt);
			Log.info("###################END Query######################\n");
			resultSet = stmt.executeQuery();
			ArrayList<TestAppointmentData> resultList = new ArrayList<TestAppointmentData>();
			while(resultSet.next())
			{
				TestAppointmentData resultData = new TestAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				resultData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
				resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				resultData.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
				resultData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				resultData.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				resultData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));
				resultData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				resultData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				resultData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				resultData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				resultData.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				resultData.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				resultData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				resultData.setTargetSystem(resultSet.getString("TRGT_SYS_NAM"));
				resultList.add(resultData);
			}
			return resultList;
		}
		catch(SQLException e)
		{
			Log.info("getAppointmentData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	
	}
	
	@Override
	@SuppressWarnings("resource")
	public ArrayList<TestAppointmentData> getAppointmentData(String startDate, String endDate) 
	{
		// Only appointments with a status code strictly above 5000 are returned.
		int lookforXMLFailedStatus = 5000;
		String whereClause = "APNTMT_STS_TYP_CDE>"+lookforXMLFailedStatus;
		
		if(startDate != null && endDate!=null &&  !startDate.trim().equals("") && !endDate.trim().equals("")) {
			// Here "+1" pushes the exclusive end bound to midnight of the day after endDate, so an
			// end of 03/15/2024 includes all of March 15.
			whereClause = whereClause + " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(?,'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(?,'MM/DD/YYYY')+1) ";
		}else{
			// Both dates are required here. If either is missing or blank the method returns null,
			// not an empty list.
			return null;
		}
		
		
		String sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,LNCH_MDE_CDE,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_ADM_DTE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,TRGT_SYS_NAM,EXTRNL_APNTMT_NO FROM "+getSchemaName()+"APNTMT  WHERE  " + whereClause + " order by APNTMT_STS_TYP_CDE ASC";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try
		{
			conn = ServerUtility.getDBConnection();
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, startDate);
			stmt.setString(2, endDate);
			Log.info("###################TestAppointmentData Query######################\n");
			Log.info(sqlStmt);
			Log.info("###################END TestAppointmentData Query######################\n");
			resultSet = stmt.executeQuery();
			ArrayList<TestAppointmentData> resultList = new ArrayList<TestAppointmentData>();
			while(resultSet.next())
			{
				TestAppointmentData resultData = new TestAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				resultData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
				resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				resultData.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
				resultData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				resultData.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
				resultData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));
				resultData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				resultData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				// The optional first part of the cutoff date is placed into the SQL text as is, so
				// this must stay a whole number of days from server properties and never come from
				// a caller.
				resultData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				resultData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				resultData.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
				resultData.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				resultData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				resultData.setTargetSystem(resultSet.getString("TRGT_SYS_NAM"));
				resultList.add(resultData);
			}
			return resultList;
		}
		catch(SQLException e)
		{
			Log.info("getAppointmentData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	
	}

	public ArrayList<RtpAppointmentDataCntByPgmCode> getRtpAppointmentDataCntByPgmCode(String siteCode, String adminStartDate, String utcOffset)
	{	
		Connection conn = null;
		String sqlStmt = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;		
		try
		{
			conn = ServerUtility.getDBConnection();
			sqlStmt = 
				"SELECT \"TestAdminDate\", \"StnProgramCode\", \"pkgType\", COUNT(*) AS \"ApptCnt\" FROM ("
				+ "SELECT TO_CHAR(CAST(TST_ADM_DTE AS TIMESTAMP) AT TIME ZONE ?,'yyyy-mm-dd') AS \"TestAdminDate\", SUBSTR(TST_ADM_CDE,-11,3) AS \"StnProgramCode\", SUBSTR(TST_ADM_CDE,4,1) AS \"pkgType\" "
				+ "FROM APNTMT WHERE APNTMT_NO LIKE 'RTP%' AND TST_ADM_DTE > (SELECT FROM_TZ(TO_TIMESTAMP(? || ' 07:00:00', 'YYYY-MM-DD HH24:MI:SS'), ?) FROM DUAL) "
				+ "AND TST_CNTR_CDE = ? AND TST_ADM_CDE IS NOT NULL AND APNTMT_STS_TYP_CDE = 0) "
				+ "GROUP BY \"TestAdminDate\", \"StnProgramCode\", \"pkgType\" "
				+ "ORDER BY \"TestAdminDate\", \"StnProgramCode\", \"pkgType\" ";
			Log.info("SQL For RTP:{}", sqlStmt);
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, utcOffset);
			stmt.setString(2, adminStartDate);
			stmt.setString(3, utcOffset);
			stmt.setString(4, siteCode);
			// The statement is run with execute() and its rows are read from getResultSet().
			// resultSet stays null until that call, and closeSqlObject is reached even when
			// execute fails.
			stmt.execute();

			ArrayList<RtpAppointmentDataCntByPgmCode> resultList = new ArrayList<RtpAppointmentDataCntByPgmCode>();
			resultSet = stmt.getResultSet();
			while(resultSet.next())
			{
				resultList.add(new RtpAppointmentDataCntByPgmCode(
						resultSet.getDate("TestAdminDate"),
						resultSet.getString("StnProgramCode"),
						resultSet.getString("pkgType"),
						resultSet.getInt("ApptCnt")));				
			}
			return resultList;
		}
		catch(SQLException e)
		{
			Log.info("getRtpAppointmentDataCntByPgmCode(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getRtpAppointmentDataCntByPgmCode()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
	
	/**
	 * This returns null, not an empty array, when none of the ids match. An empty id array
	 * produces "IN ()", which the database rejects.
	 */
	private TestAppointmentData[] getAppointmentByIDs(String appointmentid[])
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try
		{
			conn = getConnection();
			String inclause="";
		
			// one bind placeholder per appointment id
			for(int i=0;i<appointmentid.length;i++)
			{
				// This checks reference identity against the literal "". It works only because
				// inclause starts as that same interned literal and is replaced by a new string
				// once the first "?" is added.
				if(inclause!="")
					inclause+=",";
				inclause+="?";
			}
			sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID, APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,TST_CNTR_CDE,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,EXTRNL_APNTMT_NO FROM "+getSchemaName()+"APNTMT WHERE APNTMT_NO in ("+inclause+")";
			stmt = conn.prepareStatement(sqlStmt);
			for(int i=0;i<appointmentid.length;i++)
			{
				stmt.setString(i+1, appointmentid[i]);
			}
			resultSet = stmt.executeQuery();
			ArrayList<TestAppointmentData> list = new ArrayList<TestAppointmentData>();
			while(resultSet.next())
			{
				// The version id comes from the running server and not from the row, unlike the
				// query methods above.
				TestAppointmentData data = new TestAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), ServerUtility.getSystemVersionId(), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				data.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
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
			TestAppointmentData[] appointmentList = null;
			if(list.size() > 0)
			{
				appointmentList = new TestAppointmentData[list.size()];
				list.toArray(appointmentList);
			}
			return appointmentList;
		}
		catch(SQLException e)
		{
			Log.error("getAppointmentByPackage(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentByPackage()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public boolean updateAppointmentToPreviousState(String[] selectedappointments)
			throws DatabaseAccessException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try
		{
			conn = ServerUtility.getDBConnection();
			// Every appointment reuses one connection, and stmt and resultSet are reassigned on
			// each pass. Only the last statement is closed in finally.
			for(int i=0;i<selectedappointments.length;i++)
			{
				String appntmt=selectedappointments[i];
				String sql="select  * FROM (select e.*,row_number() over ( order by tst_instnc_strt_ts desc) rn from "+getSchemaName()+"tst_instnc e where apntmt_no = ?) where rn=2";
				// This overrides the query on the line above. It picks the history row with the
				// highest status code below 501 as the state to restore.
				sql="select  * FROM (select e.*,row_number() over ( order by APNTMT_STS_TYP_CDE desc) rn from "+getSchemaName()+"tst_instnc e where apntmt_no = ? and APNTMT_STS_TYP_CDE<501 ) where rn=1";
				Log.info("Sql to retrieve previous state for appt is:\n"+sql+"::"+appntmt);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, appntmt);
				resultSet = stmt.executeQuery();
				// An appointment with no qualifying history row is skipped quietly and still
				// counts toward a true result.
				if(resultSet!=null && resultSet.next())
				{
					String candidateId=resultSet.getString("APNTMT_NO");
					String regsysid=resultSet.getString("REG_SYS_ID");;
					int status=resultSet.getInt("APNTMT_STS_TYP_CDE");;
					String subStatus=resultSet.getString("APNTMT_SB_STS_TXT");;								
					String instancename=resultSet.getString("TST_INSTNC_NAM");;								
					Log.info("Retrieved previous state from historytable for(updating to currenttimestamp): "+candidateId+"\nPrev instance:"+instancename+"Status:"+status+"Substatus:"+subStatus);
					StatusUpdateData statusData = new StatusUpdateData(candidateId, regsysid, status);
					statusData.setSubStatus(subStatus);
					statusData.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
					// Both restore paths stamp test mode 7 and the current time, so the restored
					// status is recorded as a new update, not a replay of the old timestamp.
					statusData.setTestModeCode(7);
					statusData.setInstanceName(instancename);
					statusData.setLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
					statusData.setSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
					
					ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
				}
			}
		}
		catch(SQLException e)
		{
			// Any SQL failure ends the loop and reports false. Appointments updated before the
			// failure stay updated.
			return false;
		}
		finally
		{
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
		return true;

	}
	
	@Override
	public ArrayList<String> updateStaleXMLAppntmtsTocurrentDate(String[] selectedappointments)
	throws DatabaseAccessException {

		
		// Nothing ever adds to this list, so callers always receive an empty list.
		ArrayList<String> statusList = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try
		{
			conn = ServerUtility.getDBConnection();
			// If none of the ids match, this returns null, and apptData.length below throws. The
			// catch then rethrows that as DatabaseAccessException.
			TestAppointmentData apptData[] = getAppointmentByIDs(selectedappointments);
			for(int i=0;i<apptData.length;i++)
			{
				String appntmt=apptData[i].getCandidateId();
				String candidateId=appntmt;
				String regsysid=apptData[i].getRegistrationSystemId();
				int status=apptData[i].getStatusCode();
				String subStatus=apptData[i].getSubStatus();								
				String instancename=apptData[i].getInstanceName();								
				Log.info("Retrieved previous state from historytable for(updating to currenttimestamp): "+candidateId+"\nPrev instance:"+instancename+"Status:"+status+"Substatus:"+subStatus);
				StatusUpdateData statusData = new StatusUpdateData(candidateId, regsysid, status);
				statusData.setSubStatus(subStatus);
				statusData.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
				statusData.setTestModeCode(7);
				statusData.setInstanceName(instancename);
				statusData.setSiteCode(apptData[i].getTestCenterCode());
				statusData.setLabCode(apptData[i].getTestCenterLabCode());
				statusData.setSeatCode(apptData[i].getTestCenterSeatCode());
				ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			}
		}
		catch(Exception e)
		{
			// sqlStmt is never assigned in this method, so the message always ends with "null".
			throw new DatabaseAccessException("updateStaleXMLAppntmtsTocurrentDate()\n" + sqlStmt, e);
		}
		finally
		{
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
		return statusList;
	}
	
    /**
     * Get the list of package codes starting with the prefix given.
     */
	@Override
	public List<String> getPackageCodesByPrefix(String packagePrefix)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try
		{
			conn = getConnection();
			// The join keeps only package codes that also have a row in TST_CNFGN. DISTINCT with
			// ORDER BY 1 returns each code once, in ascending order.
			sqlStmt = "SELECT DISTINCT m.CMPNT_PKG_CDE FROM "+getSchemaName()+"TST_PKG_MAPPNG m ," + getSchemaName()+"TST_CNFGN tc  " + 
					"WHERE m.cmpnt_pkg_cde like ? AND m.cmpnt_pkg_cde = TC.CMPNT_PKG_CDE  ORDER BY 1";
			stmt = conn.prepareStatement(sqlStmt);
			// The prefix is bound with a trailing '%', so any '%' or '_' inside packagePrefix also
			// acts as a LIKE wildcard. A null prefix becomes the literal "null%".
			stmt.setString(1, packagePrefix + "%");
			Log.info(sqlStmt);
			resultSet = stmt.executeQuery();
			List<String> list = new ArrayList<String>();
			while(resultSet.next())
			{
				list.add(resultSet.getString("cmpnt_pkg_cde"));
			}
			return list;
		}
		catch(SQLException e)
		{
			throw new DatabaseAccessException("getPackageCodesByPrefix()\n" + sqlStmt, e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getFormNamesByPackage(String packageCode) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt =null;
    try {
      conn = getConnection();
      sqlStmt = "SELECT DISTINCT tc.tst_cnfgn_tst_frm_txt FROM " + getSchemaName()
          + "TST_CNFGN tc WHERE tc.cmpnt_pkg_cde = ?"
          + " ORDER BY 1";
      Log.info(sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, packageCode);
      resultSet = stmt.executeQuery();
      List<String> list = new ArrayList<String>();
      while (resultSet.next()) {
        list.add(resultSet.getString("tst_cnfgn_tst_frm_txt"));
      }
      return list;
    } catch (SQLException e) {
      // The SQL text goes into the exception message so the failing statement can be identified.
      throw new DatabaseAccessException("getFormNamesByPackage()\n" + sqlStmt, e);
    } finally {
      // Closed in reverse order of creation: result set, statement, then connection.
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getNoteAppointmentPackages(int appVersion, String packageCode, String adminStartDate, String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // The scalar subquery looks up a mapping row named "NOT:" followed by the appointment's
      // package code. When one exists its package code is reported; otherwise NVL falls back to
      // the appointment's own code. More than one matching mapping row makes Oracle raise an error
      // for the whole query.
      sqlStmt = "SELECT distinct NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE "
          + "  FROM "
          + getSchemaName()
          + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?"
          + ",'MM/DD/YYYY') AND TO_DATE(?"
          + ",'MM/DD/YYYY')"
          + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
          + "AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' " + "AND SUBSTR(apt.CMPNT_PKG_CDE,0,3) = ?"
          + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      // Bind order follows the placeholders: start date, end date, then package prefix.
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      stmt.setString(3, packageCode);
      resultSet = stmt.executeQuery();
      List<String> resultList = new ArrayList<String>();
      while (resultSet.next()) {
        resultList.add(resultSet.getString("CMPNT_PKG_CDE"));
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getNonAdaNoteAppointmentPackages(int appVersion, String packageCode, String adminStartDate, String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // Identical to getNoteAppointmentPackages except that appointments with ADA_CAND_FLG = 'Y'
      // are excluded. Rows where that flag is NULL are also excluded, because a comparison with
      // NULL is never true.
      sqlStmt = "SELECT distinct NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE "
          + "  FROM "
          + getSchemaName()
          + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?"
          + ",'MM/DD/YYYY') AND TO_DATE(?"
          + ",'MM/DD/YYYY')"
          + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
          + " AND apt.ADA_CAND_FLG != 'Y' AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' "
          + "AND SUBSTR(apt.CMPNT_PKG_CDE,0,3) = ?"
          + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      stmt.setString(3, packageCode);
      resultSet = stmt.executeQuery();
      List<String> resultList = new ArrayList<String>();
      while (resultSet.next()) {
        resultList.add(resultSet.getString("CMPNT_PKG_CDE"));
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ArrayList<NoteAppointmentData> getNoteAppointmentData(int appVersion, String packageCode, String adminStartDate,
      String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // CMPNT_PKG_CDE is the mapped package code (or the raw code when no mapping exists), while
      // APPTPACKAGE always keeps the appointment's own code. The final condition accepts an
      // appointment when packageCode equals either of the two.
      sqlStmt =
          "SELECT /* note form allocation page - appointment query */ APT.APNTMT_NO, REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE, TST_ADM_DTE,"
              + "            NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE,CMPNT_PKG_CDE APPTPACKAGE "
              + "  FROM " + getSchemaName() + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?" + ",'MM/DD/YYYY') AND TO_DATE(?"
              + ",'MM/DD/YYYY')" + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
              + "AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' " + "AND ( ?" + " =  (SELECT m.cmpnt_pkg_cde"
              + " FROM TST_PKG_MAPPNG  m" + " WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam )  or        apt.CMPNT_PKG_CDE = ?"
              + ")" + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      // packageCode is bound twice: once for the mapped-code comparison and once for the raw-code
      // comparison.
      stmt.setString(3, packageCode);
      stmt.setString(4, packageCode);
      resultSet = stmt.executeQuery();
      ArrayList<NoteAppointmentData> resultList = new ArrayList<NoteAppointmentData>();
      while (resultSet.next()) {
        NoteAppointmentData resultData = new NoteAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"),
            resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
        resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
        resultData.setApptPackageId(resultSet.getString("APPTPACKAGE"));
        resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
        resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
        resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
        resultData.setAdminDate(resultSet.getDate("TST_ADM_DTE"));
        resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
        resultList.add(resultData);
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ArrayList<NoteAppointmentData> getNonAdaNoteAppointmentData(int appVersion, String packageCode, String adminStartDate,
      String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // Same query as getNoteAppointmentData, plus the ADA_CAND_FLG != 'Y' filter, which also
      // drops rows where the flag is NULL.
      sqlStmt =
          "SELECT /* note form allocation page - appointment query */ APT.APNTMT_NO, REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE, TST_ADM_DTE,"
              + "            NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE,CMPNT_PKG_CDE APPTPACKAGE "
              + "  FROM " + getSchemaName() + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?" + ",'MM/DD/YYYY') AND TO_DATE(?"
              + ",'MM/DD/YYYY')" + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
              + "AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' AND apt.ADA_CAND_FLG != 'Y' " + "AND ( ?"
              + " =  (SELECT m.cmpnt_pkg_cde" + " FROM TST_PKG_MAPPNG  m" + " WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam )"
              + "  or        apt.CMPNT_PKG_CDE = ?" + ")" + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      // Positions 3 and 4 both take packageCode, for the mapped and raw package-code comparisons.
      stmt.setString(3, packageCode);
      stmt.setString(4, packageCode);
      resultSet = stmt.executeQuery();
      ArrayList<NoteAppointmentData> resultList = new ArrayList<NoteAppointmentData>();
      while (resultSet.next()) {
        NoteAppointmentData resultData = new NoteAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"),
            resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
        resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
        resultData.setApptPackageId(resultSet.getString("APPTPACKAGE"));
        resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
        resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
        resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
        resultData.setAdminDate(resultSet.getDate("TST_ADM_DTE"));
        resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
        resultList.add(resultData);
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<DeliveryWeight> getTestConfigForNoteFormAllocation(String pkgId, String formCode, String adminCode) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlString = null;
    try {
      conn = getConnection();
      // A blank admin code (null, empty or whitespace only) selects the query without the
      // TST_ADM_CDE filter. The same flag later decides how many parameters are bound, so the SQL
      // text and the binding below must always agree.
      boolean noAdminCode = StringUtils.isBlank(adminCode);
      if (noAdminCode) {
        // Matches configurations stored under pkgId itself or under the package that
        // TST_PKG_MAPPNG maps from "NOT:" + pkgId. Only rows carrying the highest TST_CNFGN_NO for
        // that package/form pair are returned, so several rows come back only when they share that
        // number.
        sqlString = "select *  from " + getSchemaName() + "TST_CNFGN  where  " + " (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m " + " WHERE 'NOT' || ':'     || ?"
            + " = m.tst_mappng_nam ) ) and TST_CNFGN_TST_FRM_TXT = ?"
            + " " + " and TST_CNFGN_NO = (SELECT MAX(TST_CNFGN_NO) " + "  FROM  " + getSchemaName()
            + "TST_CNFGN                   WHERE (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m "
            + " WHERE 'NOT' || ':'     || ?" + " = m.tst_mappng_nam ) ) "
            + " AND   \t\t\t     TST_CNFGN_TST_FRM_TXT = ?" + ") ";
      } else {
        // Same as the blank-admin query, but the admin code restricts both the outer rows and the
        // MAX subquery. The highest configuration number is therefore taken within that
        // administration only.
        sqlString = "select *  from " + getSchemaName() + "TST_CNFGN  where  " + " (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m " + " WHERE 'NOT' || ':'     || ?"
            + " = m.tst_mappng_nam ) ) and TST_ADM_CDE = ?" + " " + " and TST_CNFGN_TST_FRM_TXT = ?"
            + " " + " and TST_CNFGN_NO = (SELECT MAX(TST_CNFGN_NO) " + "  FROM  " + getSchemaName()
            + "TST_CNFGN                   WHERE (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m "
            + " WHERE 'NOT' || ':'     || ?" + " = m.tst_mappng_nam ) ) " + " AND "
            + "                   TST_ADM_CDE=?" + " AND \t\t\t     TST_CNFGN_TST_FRM_TXT = ?" + ") ";
      }

      Log.info("getTestConfigForNoteFormAllocation {}", sqlString);
      stmt = conn.prepareStatement(sqlString);
      // Parameters are bound in the order their placeholders appear. The outer clause comes first,
      // then the MAX subquery, and each part takes pkgId twice (direct code and mapping name),
      // then adminCode if present, then formCode. That makes six parameters without an admin code
      // and eight with one. Reordering any part of either SQL string means changing this sequence
      // too.
      int index = 1;
      stmt.setString(index++, pkgId);
      stmt.setString(index++, pkgId);
      if (!noAdminCode) {
        stmt.setString(index++, adminCode);
      }
      stmt.setString(index++, formCode);
      stmt.setString(index++, pkgId);
      stmt.setString(index++, pkgId);
      if (!noAdminCode) {
        stmt.setString(index++, adminCode);
      }
      stmt.setString(index, formCode);
      resultSet = stmt.executeQuery();
      ArrayList<DeliveryWeight> resultList = new ArrayList<DeliveryWeight>();
      while (resultSet.next()) {
        DeliveryWeight data = new DeliveryWeight();
        // pkgId and adminCode are copied from the arguments, not read from the row. When the match
        // came through the mapping table, the stored CMPNT_PKG_CDE can differ from pkgId.
        // adminCode may be blank here.
        data.setPkgId(pkgId);
        data.setTestSetId(resultSet.getString("TST_SET_CMPNT_ID"));
        data.setAdminCode(adminCode);
        data.setTestConfigId(resultSet.getInt("TST_CNFGN_NO"));
        data.setVersion(resultSet.getInt("TST_CNFGN_VRSN_NO"));
        data.setConstraint(resultSet.getString("TST_CNFGN_CNSTRNT_TXT"));
        data.setForm(resultSet.getString("TST_CNFGN_TST_FRM_TXT"));
        data.setWeight(resultSet.getDouble("TST_CNFGN_WGT_NO"));
        data.setComment(resultSet.getString("TST_CNFGN_CMT_TXT"));
        data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
        resultList.add(data);
      }

      return resultList;

    } catch (SQLException e) {
      Log.error("getTestConfigForNoteFormAllocation()\n{}", sqlString, e);
      throw new DatabaseAccessException("getTestConfigForNoteFormAllocation()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void insertLSOfflineStats(LSOfflineStatsEvent lsOfflineStatsEvent) {
    Connection conn = null;
    PreparedStatement preparedStmt = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // The primary key comes from CCHE_PRXY_OFF_LN_TRKNG_ID_SEQ inside the statement. Only the
      // nine remaining columns are bound, so position 1 maps to CCHE_PRXY_NO.
      sqlStmt = "INSERT INTO " + getSchemaName()
          + "CCHE_PRXY_OFF_LN_TRKNG (CCHE_PRXY_OFF_LN_TRKNG_ID, CCHE_PRXY_NO, SESN_STRT_TM, OFFLINE_TM_SCNDS, OFFLINE_CNT, OFFLINE_PCT, "
          + "CRET_DTM, CRET_LGN_UID, LST_UPDT_DTM, LST_UPDT_LGN_UID) VALUES(" + "CCHE_PRXY_OFF_LN_TRKNG_ID_SEQ.NEXTVAL, "
          + "?, " + "?, " + "?, " + "?, " + "?, " + "?, " + "?, " + "?, " + "?)";

      preparedStmt = conn.prepareStatement(sqlStmt);

      setValue(preparedStmt, 1, lsOfflineStatsEvent.getCpId());
      setValue(preparedStmt, 2, lsOfflineStatsEvent.getSessionStartTime());
      setValue(preparedStmt, 3, lsOfflineStatsEvent.getOfflineTimeInSec());
      setValue(preparedStmt, 4, lsOfflineStatsEvent.getOfflineCount());
      setValue(preparedStmt, 5, lsOfflineStatsEvent.getOfflinePercentage());
      // Created and updated times come from two separate clock reads and can differ by a few
      // milliseconds.
      setValue(preparedStmt, 6, new java.sql.Timestamp(System.currentTimeMillis()));
      setValue(preparedStmt, 7, "iBT");
      setValue(preparedStmt, 8, new java.sql.Timestamp(System.currentTimeMillis()));
      setValue(preparedStmt, 9, "iBT");

      preparedStmt.execute();
    } catch (SQLException e) {
      Log.error("insertLSOfflineStats()\n{}", sqlStmt, e);
      throw new DatabaseAccessException("insertLSOfflineStats()", e);
    } finally {
      closeSqlObject(preparedStmt);
      closeSqlObject(conn);
    }
  }

  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF#getAUKey(java.lang.String)
   */
  @Override
  public Map<String, SecretKey> getAUKey(String pkgId) {
    // TODO enc - implement code
    return null;
  }

  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF#updateAUKey(java.lang.String, long, java.util.Map)
   */
  @Override
  public void updateAUKey(String pkgId, long loadDate, Map<String, SecretKey> map) {

    // TODO enc - implement code
  }

  /**
   * Adds the default zone's raw offset, plus the DST offset when the default zone is in daylight
   * time at that instant. For example, with a raw offset of 3600000 ms during DST of 3600000 ms,
   * 7200000 ms is added. A null argument throws NullPointerException.
   */
  public static Timestamp convertToGMTTimestamp(Timestamp timeStamp) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeStamp.getTime());

    long offset1 = cal.get(Calendar.ZONE_OFFSET);
    long offset2 = 0;
    // Calendar.getInstance uses the default time zone, so both offsets and this DST check describe
    // that same zone.
    if (TimeZone.getDefault().inDaylightTime(cal.getTime()))
      offset2 = cal.get(Calendar.DST_OFFSET);
    long totalOffset = timeStamp.getTime() + (offset1 + offset2);

    return (new Timestamp(totalOffset));

  }

  @Override
  public void insertTestAdminInfoData(TestAdminInfoData testAdminData, String testSetId) throws SQLException {
    Connection conn = null;
    PreparedStatement preparedStmt = null;
    String sqlString = null;

    try {
      conn = getConnection();
      // Eleven placeholders, bound in column order below. CRET_DTM is filled from the current time
      // on the application server, not from the database clock.
      sqlString = "INSERT INTO " + getSchemaName()
          + "TST_ADM_INFO (CMPNT_PKG_CDE,TST_ADM_CDE,TST_SET_CMPNT_ID,ADM_NAM,DLVY_MDE_CDE, IBIS_PGM_CDE, TST_CDE,CRET_DTM, CRET_LGN_UID,STRT_DTE,END_DTE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";
      preparedStmt = conn.prepareStatement(sqlString);

      setValue(preparedStmt, 1, testAdminData.getPkgId());
      setValue(preparedStmt, 2, testAdminData.getAdminCode());
      setValue(preparedStmt, 3, testSetId);
      setValue(preparedStmt, 4, testAdminData.getAdminName());
      setValue(preparedStmt, 5, testAdminData.getDeliveryModeCode());
      setValue(preparedStmt, 6, testAdminData.getIbisProgramCode());
      setValue(preparedStmt, 7, testAdminData.getTestCode());
      Calendar cal = Calendar.getInstance();
      setValue(preparedStmt, 8, new java.sql.Timestamp(cal.getTime().getTime()));
      setValue(preparedStmt, 9, "Unify");
      setValue(preparedStmt, 10, testAdminData.getStartDate());
      setValue(preparedStmt, 11, testAdminData.getEndDate());
      // These log lines call convertToGMTTimestamp, so a null start or end date throws here before
      // the insert executes.
      Log.info("insertTestAdminInfoData Date before conversion startDate={} EndDate={}", testAdminData.getStartDate(), testAdminData.getEndDate());
      Log.info("insertTestAdminInfoData Date after conversion startDate={} EndDate={}", convertToGMTTimestamp(testAdminData.getStartDate()), convertToGMTTimestamp(testAdminData.getEndDate()));
      preparedStmt.execute();

    } catch (SQLException e) {
      throw new DatabaseAccessException("insertTestAdminInfoData:\n" + sqlString, e);
    } finally {
      closeSqlObject(preparedStmt);
      closeSqlObject(conn);
    }
  }

	/**
	 * Removes a package's rows from ADM_LIST, TST_PKG_ADM, TST_PKG_MAPPNG and TST_PKG_LST, in that
	 * order, on one connection. Each statement runs on its own with no explicit transaction, so a
	 * failure partway leaves the earlier deletes in place.
	 */
	@Override
	public void deletePkgData(String pkgId) throws SQLException {


		Connection conn = null;
		PreparedStatement stmt = null;
		String sql=null;
		try {

			conn = getConnection();

			sql="DELETE FROM "+getSchemaName()+"ADM_LIST WHERE CMPNT_PKG_CDE  = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.execute();
			// The statement is closed before stmt is reassigned so that only the last statement is
			// left for the finally block to close.
			closeSqlObject(stmt);


			sql="DELETE FROM "+getSchemaName()+"TST_PKG_ADM WHERE CMPNT_PKG_CDE = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.execute();
			closeSqlObject(stmt);

			sql="DELETE FROM "+getSchemaName()+"TST_PKG_MAPPNG WHERE CMPNT_PKG_CDE = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.execute();
			closeSqlObject(stmt);

			sql="DELETE FROM "+getSchemaName()+"TST_PKG_LST WHERE CMPNT_PKG_CDE = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.execute();

		
		} catch (SQLException e) {
			throw new DatabaseAccessException("deletePkgInfo:\n"+sql,e);
		} catch (Exception e) {
			throw new DatabaseAccessException("deleetPkgInfo()\n"+sql,e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Deletes one administration of a package from four tables, in order. Both the package code
	 * and the admin code must match.
	 */
	@Override
	public void deleteMSTData(String pkgId, String adminCode) throws SQLException {


		Connection conn = null;
		PreparedStatement stmt = null;
		String sql=null;
		try {

			conn = getConnection();

			sql="DELETE FROM "+getSchemaName()+"ADM_CNTRL_DFNTN WHERE CMPNT_PKG_CDE  = ?  AND TST_ADM_CDE = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.setString(2, adminCode);
			stmt.execute();
			closeSqlObject(stmt);

			sql="DELETE FROM "+getSchemaName()+"TST_DTA WHERE CMPNT_PKG_CDE = ?  AND TST_ADM_CDE  = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.setString(2, adminCode);
			stmt.execute();
			closeSqlObject(stmt);

			sql="DELETE FROM "+getSchemaName()+"DLVY_TMPLT WHERE CMPNT_PKG_CDE  = ?  AND TST_ADM_CDE = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.setString(2, adminCode);
			stmt.execute();
			closeSqlObject(stmt);

			sql="DELETE FROM "+getSchemaName()+"TST_ADM_INFO  WHERE  CMPNT_PKG_CDE = ?  AND TST_ADM_CDE = ? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgId);
			stmt.setString(2, adminCode);
			stmt.execute();
		} catch (SQLException e) {
			throw new DatabaseAccessException("insertTestAdminInfoData:\n"+sql,e);
		} catch (Exception e) {
			throw new DatabaseAccessException("insertSKMSCoreConfig()\n"+sql,e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}

	}

	@Override
	public void insertTestList( TestPkgList newEntry)
			throws SQLException
			{
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = null;
		try {

			conn = getConnection();
			sql= "INSERT INTO "+getSchemaName()+"TST_PKG_LST(CMPNT_PKG_CDE, RUN_MDE_CDE,XML_PRCS_MDE_CDE, PKG_TYP_NAM) VALUES(?,?,?,?)";
			Log.info("insertTestList: inserting (sql = " + sql + ")");
			stmt = conn.prepareStatement(sql);
			setValue(stmt, 1, newEntry.getPkgId());
			setValue(stmt, 2, newEntry.getRunModeCode());
			setValue(stmt, 3, newEntry.getXmlProcessModeCode());
			setValue(stmt, 4, newEntry.getPkgTypeCode());

			stmt.execute();
		} catch (SQLException e) {
			throw new DatabaseAccessException("insertOrUpdateEntry()",e);

		} finally {
			// If getConnection or prepareStatement failed, stmt is still null here. The
			// NullPointerException thrown then replaces the DatabaseAccessException from the catch
			// block.
			stmt.close();
			conn.close();
		}
			}

	@Override
	public void deleteTstPkgListEntry(String packageId)
			throws SQLException
			{

		Connection conn = null;
		PreparedStatement stmt = null;
		String sql=null;
		try {

			conn = getConnection();
			sql  = "DELETE FROM "+getSchemaName()+"TST_PKG_LST WHERE  CMPNT_PKG_CDE = ?";
			Log.debug("deleteTstPkgListEntry sql = "+sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, packageId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DatabaseAccessException("deleteTstPkgListEntry()",e);
		} finally {
			// The same null risk as in insertTestList applies, because stmt and conn are closed
			// directly rather than through closeSqlObject.
			stmt.close();
			conn.close();
		}
			}

	@Override
	public void deletePackageMapping(String pkgCode)
			throws DatabaseAccessException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String sql=null;
		try {

			conn = getConnection();
			sql  = "DELETE FROM "+getSchemaName()+"TST_PKG_MAPPNG WHERE  CMPNT_PKG_CDE = ?";
			Log.debug("deleteTstPkgListEntry sql = "+sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgCode);
			stmt.execute();
		} catch (SQLException e) {
			throw new DatabaseAccessException("deletePackageMapping()",e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);

		}
	}


	@Override
	public void insertPackageMapping(PackageMapping mapping)
			throws DatabaseAccessException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql=null;
		try {

			conn = getConnection();

			sql = "INSERT INTO "+getSchemaName()+"TST_PKG_MAPPNG (CMPNT_PKG_CDE,TST_MAPPNG_NAM,MAPPNG_COND_CDE )  "+
					"VALUES(?,?,?)";
			stmt = conn.prepareStatement(sql);
			// String.valueOf turns a null field into the text "null", so a missing value is stored
			// as that word rather than as SQL NULL.
			stmt.setString(1, String.valueOf(mapping.getPkgId()));
			stmt.setString(2, String.valueOf(mapping.getFriendlyName()));
			stmt.setString(3, String.valueOf(mapping.getConditionCode()));
			stmt.execute();

		} catch (SQLException e) {
			throw new DatabaseAccessException("insertPackageMapping()",e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}

	}

	@Override
	public void insertTestPackageAdmin(
			TestPackageLoadData data)
					throws DatabaseAccessException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;

		try {

			conn = getConnection();
			sqlStmt = "INSERT INTO "+ getSchemaName()+"TST_PKG_ADM ";
			sqlStmt += "(CMPNT_PKG_CDE, TST_PKG_LD_DTE, TST_PKG_EXPRTN_DTE,TST_PKG_DMD_LD_HR_CNT,TST_PKG_DMD_LD_FLG, ";
			sqlStmt += "SRVR_ID,ENCRYPT_PKG_KY_DOWNLD_MNT_CNT,ENCRYPT_PKG_KY_TXT, ACD_DOWNLD_MNT_CNT, PKG_DOWNLD_HRS_CNT";
			sqlStmt += ") VALUES (?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sqlStmt);

			setValue(stmt, 1, data.getPackageCode());
			setValue(stmt, 2, data.getLoadDate());
			setValue(stmt, 3, data.getExpirationDate());
			// Parameter 4 (TST_PKG_DMD_LD_HR_CNT) and parameter 10 (PKG_DOWNLD_HRS_CNT) are both
			// filled from getPkgDwnldHrs(). intValue() throws a NullPointerException if that value
			// is null, and the same holds for getMinutes and getACDMinutes.
			setValue(stmt, 4, data.getPkgDwnldHrs().intValue());
			setValue(stmt, 5, data.getDemandLoadFlag());
			setValue(stmt, 6, data.getServerID());
			setValue(stmt, 7, data.getMinutes().intValue());
			setValue(stmt, 8, data.getEncrypt_pkg_keyTxt());
			setValue(stmt, 9, data.getACDMinutes().intValue());
			setValue(stmt,10, data.getPkgDwnldHrs().intValue());
			stmt.execute();

		} catch (SQLException e) {
			throw new DatabaseAccessException("insertTestPackageAdmin():"+sqlStmt,e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public void deleteTestPackageAdmin(
			TestPackageLoadData data) throws DatabaseAccessException
	{

		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;

		try {

			conn = getConnection();
			sqlStmt = "DELETE FROM "+ getSchemaName()+"TST_PKG_ADM";
			sqlStmt+=" WHERE CMPNT_PKG_CDE=?";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, data.getPackageCode());
			stmt.execute();

		} catch (SQLException e) {
			throw new DatabaseAccessException("deleteTestPackageAdmin()"+sqlStmt,e);
		} finally {
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public void insertAdmList(TestPackageAdminData data) throws DatabaseAccessException 
	{
		Connection conn=null;
		PreparedStatement stmt=null;
		String sqlStmt = null;
		try 
		{

			conn=getConnection();
			sqlStmt ="INSERT INTO "+getSchemaName()+ "ADM_LIST";
			sqlStmt+="(CMPNT_PKG_CDE, TST_ADM_CDE, TST_PKG_LD_DTE, TST_ADM_EXTNSN_FLG, TST_PKG_ADM_STRT_DTE, TST_PKG_ADM_END_DTE,";
			// ADM_LIST_ID comes from a sequence, the creation time from SYSDATE and the creator
			// from a fixed login. Only the first six columns are bound.
			sqlStmt+="ADM_LIST_ID, CRET_DTM, CRET_LGN_UID ) values(?,?,?,?,?,?,ADM_LIST_ID_SEQ.NEXTVAL,SYSDATE,'ibt' )";
			stmt=conn.prepareStatement(sqlStmt);

			int count=1;
			setValue(stmt, count++, data.getPackageCode());
			setValue(stmt, count++, data.getAdminCode());
			setValue(stmt, count++, data.getLoadDate());
			setValue(stmt, count++,	data.getAdminExtensionFlag());
			setValue(stmt, count++, data.getAdminStartDate());
			setValue(stmt, count++,	data.getAdminEndDate());
			stmt.execute();

		} 
		catch (SQLException e) 
		{
			throw new DatabaseAccessException("insertAdmList()"+sqlStmt, e);
		} 
		finally 
		{
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * For each admin code, collects the ADM_LIST rows of this package that have a request id and
	 * environment name and whose alert has not yet been sent. An empty adminList returns an empty
	 * list without opening any statement.
	 */
	@Override
	public List<IbisContPkgRequest> getIbisContPkgRequestList( String pkgId, List<String> adminList ) 
	{

		List<IbisContPkgRequest> listIbisContPkgRequestList = new ArrayList<>();

		List<IbisContPkgRequest> listPartial = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet=null;
		String sqlStmt = null;
		try 
		{
			conn = getConnection();
			for(String adminCode: adminList)			
			{
				listPartial = new ArrayList<>();
				try
				{
					sqlStmt = "SELECT ADM_LIST_ID,  TST_ADM_CDE, IBIS_RQST_ID, IBIS_NTFCTN_ENVRMT_NAM, IBIS_ALRT_SNT_FLG FROM "+getSchemaName()+"ADM_LIST "+
							"WHERE CMPNT_PKG_CDE= ? AND TST_ADM_CDE = ? AND IBIS_RQST_ID IS NOT NULL AND IBIS_NTFCTN_ENVRMT_NAM IS NOT NULL AND IBIS_ALRT_SNT_FLG != 'Y' ";
					stmt = conn.prepareStatement(sqlStmt);
					stmt.setString(1,pkgId);
					stmt.setString(2,adminCode);
					resultSet = stmt.executeQuery();
					IbisContPkgRequest requst = null; 
					
					// Schemas ending in "RP." belong to the remote proctoring environment
					String proctoringEnvName = getSchemaName().endsWith("RP.") ? "RemoteProctor":"TestCenterProctor"; 
					while(resultSet.next())
					{
						requst = new IbisContPkgRequest( 
								pkgId, 
								resultSet.getString("TST_ADM_CDE"), 
								resultSet.getString("IBIS_RQST_ID"),
								resultSet.getString("IBIS_NTFCTN_ENVRMT_NAM"),
								proctoringEnvName,
								false);
						requst.setAdminListId(resultSet.getString("ADM_LIST_ID"));
						listPartial.add(requst);
					}//while
					Log.debug("Continuous Package - matched_admins={} for active_admin={}, pkd_id={}", listPartial, adminCode, pkgId);
					listIbisContPkgRequestList.addAll(listPartial);
				}
				catch (SQLException e) 
				{	
					Log.error("Continuous Package - Inner -  getIbisContPkgRequestList()",e);
					Log.error ("Continuous Package - Inner - SQL failed, sql = " + sqlStmt);
					// The exception is rethrown so that the outer catch wraps it. Processing stops
					// at the first failing admin code, and the partial results are discarded.
					throw e;
				}
				finally 
				{
					closeSqlObject(resultSet);
					closeSqlObject(stmt);
				}
			}
		} 
		catch (SQLException e) 
		{
			Log.error("Continuous Package - Outer - getIbisContPkgRequestList()",e);
			Log.error ("Continuous Package - Outer - SQL failed, sql = " + sqlStmt);
			throw new DatabaseAccessException("getIbisContPkgRequestList()", e);
		} 
		finally 
		{
			closeSqlObject(conn);
		}

		return listIbisContPkgRequestList;

	}

	/**
	 * Marks one ADM_LIST row as alerted so that getIbisContPkgRequestList no longer returns it.
	 * The row is found by the admin list id that was read there.
	 */
	@Override
	public void updateIbisAlertRequest( IbisContPkgRequest request )
	{

		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try 
		{

			conn = getConnection();
			sqlStmt ="UPDATE "+getSchemaName()+ "ADM_LIST SET IBIS_ALRT_SNT_FLG = 'Y'  WHERE ADM_LIST_ID = ?";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1,request.getAdminListId());
			
			stmt.executeUpdate();

		} 
		catch (SQLException e) 
		{
			throw new DatabaseAccessException("updateIbisAlertRequest()\n"+sqlStmt, e);
		} 
		finally 
		{
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	@Override
	public ULTestCenter getULTestCenter(String schoolId) 
	{
		Connection conn = null;
		PreparedStatement stmt=null;
		ResultSet resultSet=null;
		try 
		{
			conn = getConnection();
			String sql="SELECT LOC_TYP_ID,PPV_FLAG FROM "+getSchemaName()+"UL_TST_CNTR WHERE UL_TST_CNTR_CDE=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, schoolId);
			resultSet = stmt.executeQuery();

			
			// An unknown test center code returns null rather than throwing.
			if (!resultSet.next())
			return null;
			ULTestCenter data = new ULTestCenter();
			ULTestCenterPK pk = new ULTestCenterPK(schoolId); 
			data.setPK(pk);
			data.setLocationTypeType(resultSet.getInt("LOC_TYP_ID"));
			data.setPpv(resultSet.getString("PPV_FLAG"));
			return data;
			
			
		} 
		catch (SQLException e) 
		{
			Log.error("getULTestCenter()",e);
			throw new DatabaseAccessException("getULTestCenter()", e);
		} 
		finally 
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
		
	}

	@Override
	public void insertApntmtEvent(AppointmentEvent event) 
	{	
		insertApntmtEvent(event, null);
	}
	
	/**
	 * When the caller passes in a connection, it is used and left open so that the insert can
	 * share the caller's transaction. Only a connection opened here is closed in finally.
	 */
	@Override
	public void insertApntmtEvent(AppointmentEvent event, Connection a_conn) {

		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try 
		{
			conn = a_conn != null ? a_conn : getConnection();
			sqlStmt = "INSERT INTO "+ getSchemaName()+"APNTMT_EVNT";
			sqlStmt += " (APNTMT_NO,REG_SYS_ID, APNTMT_EVNT_NO, APNTMT_EVNT_TYP_CDE, APNTMT_EVNT_PAYLOAD,CRET_DTM,CRET_UID,LST_UPDT_DTM,LST_UPDT_UID)";
			// APNTMT_EVNT_NO is taken from the sequence inside the insert. It is therefore not the
			// same number that getApntmtEventSeqNumber would return.
			sqlStmt += " VALUES (?,?,APNTMT_EVNT_NO_SEQ.nextval,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, event.getAppointmentId());
			setValue(stmt, 2, event.getRegSysId());
			setValue(stmt, 3, event.getEventType());
			setValue(stmt, 4, event.getPayload());
			setValue(stmt, 5, new Timestamp(System.currentTimeMillis()));
			// Parameters 6 and 8 set the creating and updating user ids to 1.
			setValue(stmt, 6, 1);
			setValue(stmt, 7, new Timestamp(System.currentTimeMillis()));
			setValue(stmt, 8, 1);
			stmt.execute();
		} 
		catch (SQLException e) 
		{
			throw new DatabaseAccessException("insertApntmtEvent():"+sqlStmt, e);
		} 
		finally 
		{
			closeSqlObject(stmt);
			if(a_conn == null)  {
				closeSqlObject(conn);
			}	
		}
	}
	
	public int getApntmtEventSeqNumber()
	{
		return getApntmtEventSeqNumber(null);
	}
	
	public int getApntmtEventSeqNumber(Connection a_conn)
	{
	
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet=null;
		try 
		{
			// The connection is owned by the caller when one is given, the same rule as in
			// insertApntmtEvent.
			conn = a_conn != null ? a_conn : getConnection(); 
			stmt = conn.createStatement();
			// Each call consumes a sequence value, even if it is never used.
			String sqlString = "SELECT "+ getSchemaName()+"APNTMT_EVNT_NO_SEQ.NEXTVAL FROM DUAL";
			resultSet = stmt.executeQuery(sqlString);
			if (!resultSet.next())
				return -1;
			Log.info("USING SEQNO:{}",resultSet.getInt(1));
			// getInt is read a second time here, after the log line read it once. The number
			// logged and the number returned come from the same row.
			return resultSet.getInt(1);
		}
		catch (SQLException e) 
		{
			Log.error ("getApntmtEventSeqNumber", e);
			throw new DatabaseAccessException("getApntmtEventSeqNumber", e);
		} 
		finally 
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			if (a_conn == null) 
			{
				closeSqlObject(conn);
			}
		}
	}		

	/**
	 * Returns the highest APNTMT_NO that starts with ticketNum for this registration system. If
	 * nothing matches, MAX yields one row holding NULL, so the result is null.
	 */
	@Override
	public String findClepAppointment(String ticketNum, String regSysId) 
	{
		final String SQL = "SELECT MAX(APNTMT_NO) FROM %sAPNTMT WHERE APNTMT_NO LIKE ? AND REG_SYS_ID=?";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet=null;
		String sqlStmt = null;

		try 
		{
			sqlStmt = String.format(SQL,  getSchemaName());
			conn = getConnection();
			stmt = conn.prepareStatement(sqlStmt);
			// Any "%" or "_" inside ticketNum also acts as a LIKE wildcard.
			stmt.setString(1, ticketNum + "%");
			stmt.setString(2, regSysId);
			resultSet = stmt.executeQuery();
			if (!resultSet.next())
				return null;	
			return resultSet.getString(1);
		} catch (Exception e) {
			throw new DatabaseAccessException("findLastUnusedAppointment()\n"+sqlStmt,e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Reads every status type but keeps only codes 0, 20, 33, 500 and 510. Results are in code
	 * order.
	 */
	@Override
	public AppointmentStatusData[] getAppointmentVideoStatusData() {

		Connection conn=null;
		Statement stmt=null;
		ResultSet resultSet=null;
		try {

			// Unlike the other methods, this one takes its connection from ServerUtility rather
			// than from the result1 data source, while the table name still uses the result1
			// schema.
			conn = ServerUtility.getDBConnection();
			stmt = conn.createStatement();
			String sqlString="SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM "+getSchemaName()+"APNTMT_STS_TYP ORDER BY APNTMT_STS_TYP_CDE";
			resultSet = stmt.executeQuery(sqlString);
			ArrayList<AppointmentStatusData> list=new ArrayList<AppointmentStatusData>();
			while(resultSet.next()) {
				AppointmentStatusData data = new AppointmentStatusData();
				//Video appointment status codes: 0, 20, 33, 500, 510
				int status =resultSet.getInt("APNTMT_STS_TYP_CDE");
				if( status == 0  ||
						status == 20 ||	status == 510 ||
						status == 500 ||status == 33){
					data.setStatusCode(resultSet.getInt("APNTMT_STS_TYP_CDE"));
					data.setStatusDesc(resultSet.getString("APNTMT_STS_TYP_DESC"));
					list.add(data);
				}
			}

			AppointmentStatusData[] resultList = null;
			// An empty match returns null, not an empty array, so callers must check for null.
			if (list.size()>0){
				resultList = new AppointmentStatusData[list.size()];
				list.toArray(resultList);
			}

			return resultList;
		} catch (SQLException e) {
			Log.error("getAppointmentStatusData()",e);
			throw new DatabaseAccessException("getAppointmentStatusData()",e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}


	}
	public Connection getConnection() {
		Connection conn = null;
		try {
			

			// A SQLException here is rethrown as DatabaseAccessException with its cause.
			conn = XMLGenServerLessRegistry.getInstance().getResult1DataSource().getConnection();
		} catch (SQLException e) {
			throw new DatabaseAccessException("getConnection()", e);
		}
		return conn;

	}
	public String getSchemaName() {
		// The returned prefix always ends in ".", so table names are appended directly, as in "X."
		// + "ADM_LIST". If the property is unset, the prefix becomes "null." and every statement
		// built from it fails.
		return System.getProperty("ibt.delivery.server.result1SchemaName")+".";
	}
}
