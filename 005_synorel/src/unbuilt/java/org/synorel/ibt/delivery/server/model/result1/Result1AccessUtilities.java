/*
 * Reads and writes the delivery server's tables over JDBC. The tables cover appointments and their
 * status, application versions, pre-built objects kept as serialized and compressed blobs in
 * PRBL_OBJ, test configurations, administrations, control definitions, delivery templates, test
 * data, result-processing and station logs, cache proxies, test-center commands and property
 * overrides. The class holds no state of its own apart from two loggers, so calls can come in any
 * order; the methods that depend on each other (getPackageAdminList, getStatusSummary,
 * insertOrUpdatePropertyOverrideData) call the other method directly, and that method opens its
 * own connection. Appointment report filters pass through generateSQLWhereClause, and any
 * caller-supplied ordering passes through checkOrderBy. Several readers take their data from local
 * files instead of the database when ServerProperties says scripts are not loaded from the
 * database.
 */
package org.synorel.ibt.delivery.server.model.result1;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ApplicationVersionData;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.TreeMap;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import java.util.HashMap;
import java.util.Map;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import java.util.HashSet;
import java.util.Set;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import java.util.Collections;
import java.util.Comparator;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.common.paramdata.XMLGenerationParameters;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import java.io.FilenameFilter;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessStatus;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyInfoData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.synorel.util.classutil.ReflectionUtil;
import java.sql.Types;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.utilities.common.paramdata.CenterWksReportData;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;

/**
 * Provides an implementation of the <code>Result1AccessUtilitiesIF</code>.
 *
 * This class implements the methods that allow administration of any table within a package.
 * Utilities methods include functionality for:
 *      - test config data
 *      - admin info data
 *
 * Data access for result processing logs, result status types, rule codes and station logs. Each
 * method opens its own connection and closes every JDBC object in its finally block; SQL failures
 * are rethrown as DatabaseAccessException.
 *
 * Object type codes used in PRBL_OBJ: 4 = MST component, 5 = score config,
 * 6 = item info map, 7 = form map.
 */
public class Result1AccessUtilities extends Result1AccessBase implements Result1AccessUtilitiesIF {

	/**
	 * Logger for most of the methods in this class; the LOGGER field further down logs under the
	 * same class name and serves the template, test data and result log methods.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

	/*
	 * Doubles single quotes so a value can sit inside a quoted SQL literal;
	 * null stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		// Example: the text it's becomes it''s, which the database reads back as it's once the
		// value sits between the surrounding quotes. Only string values pasted into SQL text go
		// through this helper; ints are concatenated directly, and values bound with ? need no
		// escaping.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Moves one appointment, found by appointment number and registration system, to another
	 * application version code. The version is an int pasted into the SQL and both keys are
	 * escaped. The update count is not checked, so an unknown appointment passes without effect; a
	 * SQLException is wrapped together with the SQL text.
	 */
	@Override
	public void updateAppointmentVersion(String uniqueId, String registrationSystemId, int versionId) {
		Connection connection = null;
		Statement statement = null;
		String sqlText = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();
			sqlText = "UPDATE " + getSchemaName() + "APNTMT " + "SET APLCTN_VRSN_CDE=" + versionId + " WHERE APNTMT_NO='"
					+ escapeSqlLiteral(uniqueId) + "' AND " + "REG_SYS_ID='" + escapeSqlLiteral(registrationSystemId)
					+ "'";

			statement.executeUpdate(sqlText);
		} catch (SQLException e) {
			throw new DatabaseAccessException("updateSystemVersion()\n" + sqlText, e);
		} finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Looks up one application version by its code and returns it with its blob attached, or null
	 * when no row matches. Only the first row of the result is read.
	 */
	@Override
	public ApplicationVersionData getApplicationVersionData(int versionCode) {
		ResultSet rs = null;
		Connection connection = null;
		Statement statement = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();

			String sqlText = "SELECT APLCTN_VRSN_CDE,APLCTN_VRSN_NAM,APLCTN_VRSN_BLOB FROM " + getSchemaName()
					+ "APLCTN_VRSN " + "WHERE APLCTN_VRSN_CDE=" + versionCode;

			rs = statement.executeQuery(sqlText);

			if (rs.next()) {
				ApplicationVersionData systemVersion = new ApplicationVersionData(rs.getInt("APLCTN_VRSN_CDE"),
						rs.getString("APLCTN_VRSN_NAM"));

				// The blob is taken from the row as raw bytes and handed to setData without any
				// uncompression.
				systemVersion.setData(rs.getBytes("APLCTN_VRSN_BLOB"));
				return systemVersion;
			}

			return null;
		} catch (SQLException e) {
			logger.error("getApplicationVersionData()", e);
			throw new DatabaseAccessException("getApplicationVersionData()", e);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Returns every application version, highest code first because of the descending ORDER BY,
	 * each with its blob loaded. The list is empty, not null, when the table has no rows.
	 */
	@Override
	public List<ApplicationVersionData> getApplicationVersionData() {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();

			String sqlText = "SELECT APLCTN_VRSN_CDE,APLCTN_VRSN_NAM,APLCTN_VRSN_BLOB FROM " + getSchemaName()
					+ "APLCTN_VRSN " + "ORDER BY APLCTN_VRSN_CDE DESC";

			rs = statement.executeQuery(sqlText);

			List<ApplicationVersionData> availableSystemVersions = new ArrayList<>();

			while (rs.next()) {
				ApplicationVersionData systemVersion = new ApplicationVersionData(rs.getInt("APLCTN_VRSN_CDE"),
						rs.getString("APLCTN_VRSN_NAM"));

				systemVersion.setData(rs.getBytes("APLCTN_VRSN_BLOB"));
				availableSystemVersions.add(systemVersion);
			}
			return availableSystemVersions;
		} catch (SQLException e) {
			logger.error("getApplicationVersionData()", e);
			throw new DatabaseAccessException("getApplicationVersionData()", e);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Column list shared by getAppointmentByInstance; it ends with FROM so the caller appends the
	 * schema-qualified table and the WHERE clause. Each column read by name in that method must
	 * appear here, or the ResultSet lookup fails.
	 */
	private static final String INSTANCE_APPOINT_BASE_SQL = "SELECT APNTMT_NO,REG_SYS_ID,APNTMT_STS_LST_UPDT_TS,"
			+ "CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM," + "APNTMT_SB_STS_TXT,LNCH_MDE_CDE,TST_ADM_CDE,"
			+ "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO," + "APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,"
			+ "TST_CNTR_SEAT_CDE,TST_STRT_TS,EXTRNL_APNTMT_NO FROM ";

	/**
	 * Returns the appointments of one application version that a given server instance holds in a
	 * given status. Version, instance name and status come from the arguments, so they are copied
	 * onto every result as passed rather than read from the row. An empty result gives null
	 * instead of an empty array, which callers must check.
	 */
	@Override
	public TestAppointmentData[] getAppointmentByInstance(int appVersion, String serverName, int statusCode) {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;
		String sql = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();
			sql = INSTANCE_APPOINT_BASE_SQL + getSchemaName() + "APNTMT " + "WHERE APLCTN_VRSN_CDE=" + appVersion
					+ " AND " + "TST_INSTNC_NAM='" + escapeSqlLiteral(serverName) + "' AND " + "APNTMT_STS_TYP_CDE="
					+ statusCode;

			rs = statement.executeQuery(sql);

			ArrayList<TestAppointmentData> alAppoint = new ArrayList<>();
			while (rs.next()) {
				TestAppointmentData testAppointmentData = new TestAppointmentData(rs.getString("APNTMT_NO"),
						rs.getString("REG_SYS_ID"), appVersion, statusCode, rs.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

				testAppointmentData.setInstanceName(serverName);
				testAppointmentData.setPackageId(rs.getString("CMPNT_PKG_CDE"));
				testAppointmentData.setObjectCode(rs.getInt("APNTMT_PRBL_OBJ_NO"));
				testAppointmentData.setFormCode(rs.getString("PRBL_OBJ_FRM_NAM"));
				testAppointmentData.setSubStatus(rs.getString("APNTMT_SB_STS_TXT"));
				testAppointmentData.setLaunchMode(rs.getInt("LNCH_MDE_CDE"));
				testAppointmentData.setAdminCode(rs.getString("TST_ADM_CDE"));
				testAppointmentData.setStnAdminCode(rs.getString("STN_ADM_CDE"));
				testAppointmentData.setStnProgramCode(rs.getString("STN_PGM_CDE"));
				testAppointmentData.setPackageCode(rs.getInt("TST_PKG_NO"));
				testAppointmentData.setPrometricAppointId(rs.getString("APNTMT_PRMTRC_NO"));
				testAppointmentData.setTestCenterCode(rs.getString("TST_CNTR_CDE"));
				testAppointmentData.setTestCenterLabCode(rs.getString("TST_CNTR_LAB_CDE"));
				testAppointmentData.setTestCenterSeatCode(rs.getString("TST_CNTR_SEAT_CDE"));
				testAppointmentData.setTestStartDate(rs.getTimestamp("TST_STRT_TS"));
				testAppointmentData.setExtAppointId(rs.getString("EXTRNL_APNTMT_NO"));

				alAppoint.add(testAppointmentData);
			}

			TestAppointmentData[] testAppointData = null;

			if (alAppoint.size() > 0) {
				testAppointData = new TestAppointmentData[alAppoint.size()];
				alAppoint.toArray(testAppointData);
			}
			return testAppointData;
		} catch (SQLException e) {
			logger.error("getAppointmentByInstance(): {}", sql, e);
			throw new DatabaseAccessException("getAppointmentByInstance()", e);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}

	}

	/**
	 * Differs from the instance column list: it leaves out TST_CNTR_CDE, TST_STRT_TS and
	 * LNCH_MDE_CDE and adds TST_INSTNC_NAM, because getAppointmentByTestCenter already knows the
	 * center and reads the serving instance from each row.
	 */
	private static final String CENTER_APPOINT_BASE_SQL = "SELECT APNTMT_NO,REG_SYS_ID,APNTMT_STS_LST_UPDT_TS,"
			+ "CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM," + "APNTMT_SB_STS_TXT,TST_ADM_CDE,"
			+ "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO," + "APNTMT_PRMTRC_NO,TST_CNTR_LAB_CDE,"
			+ "TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,EXTRNL_APNTMT_NO FROM ";

	/**
	 * Same pattern as getAppointmentByInstance, filtered on test center instead of instance. The
	 * center code is copied from the argument and the instance is read from the row; launch mode
	 * and test start time are not loaded. Returns null when nothing matches.
	 */
	@Override
	public TestAppointmentData[] getAppointmentByTestCenter(int appVersion, String testCenterCode, int statusCode) {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;
		String sql = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();
			sql = CENTER_APPOINT_BASE_SQL + getSchemaName() + "APNTMT " + "WHERE APLCTN_VRSN_CDE=" + appVersion + " AND "
					+ "TST_CNTR_CDE='" + escapeSqlLiteral(testCenterCode) + "' AND " + "APNTMT_STS_TYP_CDE="
					+ statusCode;

			rs = statement.executeQuery(sql);

			ArrayList<TestAppointmentData> alAppoint = new ArrayList<>();
			while (rs.next()) {
				TestAppointmentData testAppointmentData = new TestAppointmentData(rs.getString("APNTMT_NO"),
						rs.getString("REG_SYS_ID"), appVersion, statusCode, rs.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

				// Status and version are set again with the same argument values the constructor
				// already received.
				testAppointmentData.setStatusCode(statusCode);
				testAppointmentData.setApplicationVersion(appVersion);
				testAppointmentData.setTestCenterCode(testCenterCode);
				testAppointmentData.setPackageId(rs.getString("CMPNT_PKG_CDE"));
				testAppointmentData.setObjectCode(rs.getInt("APNTMT_PRBL_OBJ_NO"));
				testAppointmentData.setFormCode(rs.getString("PRBL_OBJ_FRM_NAM"));
				testAppointmentData.setSubStatus(rs.getString("APNTMT_SB_STS_TXT"));
				testAppointmentData.setAdminCode(rs.getString("TST_ADM_CDE"));
				testAppointmentData.setStnAdminCode(rs.getString("STN_ADM_CDE"));
				testAppointmentData.setStnProgramCode(rs.getString("STN_PGM_CDE"));
				testAppointmentData.setPackageCode(rs.getInt("TST_PKG_NO"));
				testAppointmentData.setPrometricAppointId(rs.getString("APNTMT_PRMTRC_NO"));
				testAppointmentData.setTestCenterLabCode(rs.getString("TST_CNTR_LAB_CDE"));
				testAppointmentData.setTestCenterSeatCode(rs.getString("TST_CNTR_SEAT_CDE"));
				testAppointmentData.setInstanceName(rs.getString("TST_INSTNC_NAM"));
				testAppointmentData.setExtAppointId(rs.getString("EXTRNL_APNTMT_NO"));

				alAppoint.add(testAppointmentData);
			}

			TestAppointmentData[] testAppointData = null;

			if (alAppoint.size() > 0) {
				testAppointData = new TestAppointmentData[alAppoint.size()];
				alAppoint.toArray(testAppointData);
			}
			return testAppointData;
		} catch (SQLException e) {
			logger.error("getAppointmentByTestCenter(): {}", sql, e);
			throw new DatabaseAccessException("getAppointmentByTestCenter()", e);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Column list for getAppointmentByPackage. The status is selected because that query does not
	 * filter on it, while package and registration system are left out since both arrive as
	 * arguments.
	 */
	private static final String PACKAGE_APPOINT_BASE_SQL = "SELECT APNTMT_NO,APNTMT_STS_TYP_CDE,"
			+ "APNTMT_STS_LST_UPDT_TS," + "TST_CNTR_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM,"
			+ "APNTMT_SB_STS_TXT,TST_ADM_CDE," + "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,"
			+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,EXTRNL_APNTMT_NO " + "FROM ";

	/**
	 * Lists the appointments of one package and registration system, limited to the application
	 * version that ServerUtility.getSystemVersionId() reports for this server. The status comes
	 * from each row; package id and system id come from the arguments. Returns null on no rows.
	 */
	@Override
	public TestAppointmentData[] getAppointmentByPackage(String packageId, String systemId) {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;
		String sql = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();
			sql = PACKAGE_APPOINT_BASE_SQL + getSchemaName() + "APNTMT " + "WHERE APLCTN_VRSN_CDE="
					+ ServerUtility.getSystemVersionId() + " AND " + "CMPNT_PKG_CDE='" + escapeSqlLiteral(packageId)
					+ "' AND " + "REG_SYS_ID='" + escapeSqlLiteral(systemId) + "'";

			rs = statement.executeQuery(sql);

			ArrayList<TestAppointmentData> alAppoint = new ArrayList<>();
			while (rs.next()) {
				TestAppointmentData testAppointmentData = new TestAppointmentData(rs.getString("APNTMT_NO"), systemId,
						ServerUtility.getSystemVersionId(), rs.getInt("APNTMT_STS_TYP_CDE"),
						rs.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

				testAppointmentData.setPackageId(packageId);
				testAppointmentData.setTestCenterCode(rs.getString("TST_CNTR_CDE"));
				testAppointmentData.setObjectCode(rs.getInt("APNTMT_PRBL_OBJ_NO"));
				testAppointmentData.setFormCode(rs.getString("PRBL_OBJ_FRM_NAM"));
				testAppointmentData.setSubStatus(rs.getString("APNTMT_SB_STS_TXT"));
				testAppointmentData.setAdminCode(rs.getString("TST_ADM_CDE"));
				testAppointmentData.setStnAdminCode(rs.getString("STN_ADM_CDE"));
				testAppointmentData.setStnProgramCode(rs.getString("STN_PGM_CDE"));
				testAppointmentData.setPackageCode(rs.getInt("TST_PKG_NO"));
				testAppointmentData.setPrometricAppointId(rs.getString("APNTMT_PRMTRC_NO"));
				testAppointmentData.setTestCenterLabCode(rs.getString("TST_CNTR_LAB_CDE"));
				testAppointmentData.setTestCenterSeatCode(rs.getString("TST_CNTR_SEAT_CDE"));
				testAppointmentData.setInstanceName(rs.getString("TST_INSTNC_NAM"));
				testAppointmentData.setTestStartDate(rs.getTimestamp("TST_STRT_TS"));
				testAppointmentData.setExtAppointId(rs.getString("EXTRNL_APNTMT_NO"));

				alAppoint.add(testAppointmentData);
			}

			TestAppointmentData[] testAppointData = null;

			if (alAppoint.size() > 0) {
				testAppointData = new TestAppointmentData[alAppoint.size()];
				alAppoint.toArray(testAppointData);
			}
			return testAppointData;
		} catch (SQLException e) {
			logger.error("getAppointmentByPackage(): {}", sql, e);
			throw new DatabaseAccessException("getAppointmentByPackage()", e);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Compare-and-set on appointment status: the UPDATE only matches while the row still holds
	 * oldStatusCode and, when subStatus is non-blank, that sub-status as well. Zero rows updated
	 * means the appointment does not exist or no longer matches, and false is returned with
	 * nothing else written. On success the row also records this server's id and the current time,
	 * and an InstanceRecordData with the reason code is inserted. Any exception, not only
	 * SQLException, is logged and wrapped.
	 */
	@Override
	public boolean updateAppointmentStatusConditional(String appointNo, String regSysId, int oldStatusCode,
			int newStatusCode, String subStatus, String subStatusTxt, int reasonCode) {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;

		try {
			connection = getConnection();
			// The only ? is the new last-update time; the other values are pasted into the text,
			// strings through escapeSqlLiteral. The sub-status written is subStatusTxt while the
			// one matched is subStatus.
			String sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET APNTMT_STS_TYP_CDE=" + newStatusCode + ","
					+ "APNTMT_STS_LST_UPDT_TS=?," + "APNTMT_SB_STS_TXT='" + escapeSqlLiteral(subStatusTxt) + "',"
					+ "TST_INSTNC_NAM='" + ServerProperties.getServerId() + "' " + "WHERE APNTMT_NO='"
					+ escapeSqlLiteral(appointNo) + "' AND " + "REG_SYS_ID='" + escapeSqlLiteral(regSysId) + "' AND "
					+ "APNTMT_STS_TYP_CDE=" + oldStatusCode;

			// A null or blank subStatus leaves the sub-status unchecked, so only the status code
			// guards the update.
			if (subStatus != null && subStatus.trim().length() > 0)
				sql += " AND APNTMT_SB_STS_TXT='" + escapeSqlLiteral(subStatus) + "'";

			logger.debug("updateAppointmentStatusConditional(): sql = {}", sql);

			PreparedStatement prepStatement = connection.prepareStatement(sql);
			// Bind 1 is the last-update time, taken from this server's clock rather than the
			// database's.
			setValue(prepStatement, 1, new Timestamp(System.currentTimeMillis()));

			int rowCount = prepStatement.executeUpdate();

			prepStatement.close();

			if (rowCount == 0) {
				logger.debug(
						"updateAppointmentStatusConditional(): for appt = {}, update returned rowCount {} so returning false",
						appointNo, rowCount);
				return false;
			}

			// The instance record is written only after the update matched a row, through
			// Result1AccessTestSession rather than through this method's connection.
			InstanceRecordData instanceRecordData = new InstanceRecordData(appointNo, regSysId,
					ServerProperties.getServerId(), reasonCode, newStatusCode, subStatusTxt);

			Result1AccessTestSession result1AccessTestSession = new Result1AccessTestSession();
			result1AccessTestSession.insertInstanceData(instanceRecordData);
			return true;
		} catch (Exception ex) {
			logger.error("updateAppointmentStatusConditional(): exception for appointment {}", appointNo, ex);
			throw new DatabaseAccessException(
					getClassName() + ".updateAppointmentStatusConditional()" + " exception for appointment " + appointNo,
					ex);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * Finds the URL of the cache proxy assigned to an appointment by joining the appointment's
	 * LCL_SRVR_NAM to CCHE_PRXY_NO. Returns null when the appointment is unknown or has no
	 * matching proxy row; failures are logged at info level and rethrown.
	 */
	@Override
	public String getCacheProxyURL(String appointNo, String regSysId) {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;
		String sql = null;

		try {
			connection = getConnection();
			statement = connection.createStatement();
			sql = "SELECT CCHE_PRXY_URL_TXT FROM " + getSchemaName() + "APNTMT a" + ",CCHE_PRXY b "
					+ "WHERE a.LCL_SRVR_NAM=b.CCHE_PRXY_NO AND " + "APNTMT_NO='" + escapeSqlLiteral(appointNo)
					+ "' AND " + "REG_SYS_ID='" + escapeSqlLiteral(regSysId) + "'";

			rs = statement.executeQuery(sql);

			if (rs.next()) {
				return rs.getString("CCHE_PRXY_URL_TXT");
			}

			return null;
		} catch (SQLException e) {
			logger.info("getCacheProxyURL(): {}", sql, e);
			throw new DatabaseAccessException("getCacheProxyURL()", e);
		} finally {
			closeSqlObject(rs);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/*
	 * Builds the WHERE (and optional ORDER BY) part of an appointment query from
	 * the given filters; empty filters are skipped.
	 */
	public String generateSQLWhereClause(String reportType, String uniqueId, String prometricAppointId,
			String testCenterCode, String testAdminCode, String stnAdminCode, String testAdminDate, int versionId,
			List<String> regSystemIds, List<Integer> statusList, List<Integer> launchModes, List<String> packageIds,
			String updateDateFrom, String updateDateUpto, String orderBy, String instanceName, int olderThan) {

		// Every filter appends a clause that begins with " AND "; the first AND is cut at the end,
		// so the order of the blocks below only changes the order of conditions in the text, not
		// the result.
		String whereClause = "";

		// Appointment number, external appointment id and test center are substring matches: 123
		// becomes LIKE '%123%' and matches any value containing 123. Admin codes further down are
		// exact matches.
		if (uniqueId != null && !uniqueId.trim().equals("")) {
			whereClause += " AND APNTMT_NO LIKE '%" + escapeSqlLiteral(uniqueId) + "%'";
		}

		if (prometricAppointId != null && !prometricAppointId.trim().equals("")) {
			whereClause += " AND APNTMT_PRMTRC_NO LIKE '%" + escapeSqlLiteral(prometricAppointId) + "%'";
		}

		if (testCenterCode != null && !testCenterCode.trim().equals("")) {
			whereClause += " AND TST_CNTR_CDE LIKE '%" + escapeSqlLiteral(testCenterCode) + "%'";
		}

		if (testAdminCode != null && !testAdminCode.trim().equals("")) {
			whereClause += " AND TST_ADM_CDE='" + escapeSqlLiteral(testAdminCode) + "'";
		}

		if (stnAdminCode != null && !stnAdminCode.trim().equals("")) {
			whereClause += " AND STN_ADM_CDE='" + escapeSqlLiteral(stnAdminCode) + "'";
		}

		// Selects one calendar day: from midnight of testAdminDate up to, but not including,
		// midnight a day later, since adding 1 to a timestamp moves it by one day. The date text
		// must follow MM/DD/YYYY.
		if (testAdminDate != null && !testAdminDate.trim().equals("")) {
			whereClause += " AND TST_ADM_DTE >= TO_TIMESTAMP('" + escapeSqlLiteral(testAdminDate)
					+ "','MM/DD/YYYY') AND " + "TST_ADM_DTE < (TO_TIMESTAMP('" + escapeSqlLiteral(testAdminDate)
					+ "','MM/DD/YYYY')+1)";
		}

		// Zero or a negative version means no version filter.
		if (versionId > 0) {
			whereClause += " AND APLCTN_VRSN_CDE=" + versionId;
		}

		// Builds an IN list by appending each quoted value with a trailing comma and then cutting
		// the last comma; ids A and B give REG_SYS_ID in ('A','B'). The size check keeps an empty
		// list from producing an empty IN list.
		if (regSystemIds != null && regSystemIds.size() > 0) {
			whereClause += " AND REG_SYS_ID in (";
			for (String regSystemId : regSystemIds) {
				whereClause += ("'" + escapeSqlLiteral(regSystemId) + "',");
			}

			whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
		}

		// Status codes and launch modes are ints, so they are pasted without quotes or escaping.
		if (statusList != null && statusList.size() > 0) {

			whereClause += " AND APNTMT_STS_TYP_CDE in (";
			for (int statusCode : statusList) {
				whereClause += (statusCode + ",");
			}

			whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
		}

		if (launchModes != null && launchModes.size() > 0) {
			whereClause += " AND LNCH_MDE_CDE in (";
			for (int launchMode : launchModes) {
				whereClause += (launchMode + ",");
			}

			whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
		}

		if (packageIds != null && packageIds.size() > 0) {
			// a first entry starting with "LIKE" is a ready-made condition
			if (packageIds.get(0).startsWith("LIKE")) {
				whereClause += " AND CMPNT_PKG_CDE " + packageIds.get(0);
			} else {
				whereClause += " AND CMPNT_PKG_CDE in (";
				for (String pkgId : packageIds) {
					whereClause += ("'" + escapeSqlLiteral(pkgId) + "',");
				}
				whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
			}
		}

		// An update range runs from the start of updateDateFrom to the end of updateDateUpto, both
		// whole days, using the same plus-one-day upper bound as the admin date. updateDateUpto is
		// only read when updateDateFrom is non-blank.
		if (updateDateFrom != null && !updateDateFrom.trim().equals("")) {
			if (updateDateFrom.equals(updateDateUpto)) {
				whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP('" + escapeSqlLiteral(updateDateFrom)
						+ "','MM/DD/YYYY') AND " + "APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP('"
						+ escapeSqlLiteral(updateDateFrom) + "','MM/DD/YYYY')+1)";
			} else {
				whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP('" + escapeSqlLiteral(updateDateFrom)
						+ "','MM/DD/YYYY') AND " + "APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP('"
						+ escapeSqlLiteral(updateDateUpto) + "','MM/DD/YYYY')+1)";
			}
		}

		// instanceName must not be null; the value All turns the instance filter off.
		if (!instanceName.equals("All")) {
			whereClause += " AND TST_INSTNC_NAM='" + escapeSqlLiteral(instanceName) + "'";
		}

		// -1 disables the age filter; any other value keeps only appointments updated within that
		// many days, e.g. 7 keeps rows newer than SYSDATE - 7.
		if (olderThan != -1) {
			whereClause += " AND APNTMT_STS_LST_UPDT_TS > SYSDATE - " + olderThan;
		}

		// The summary report leaves out packages whose code contains DEMO and two fixed
		// test-center codes. reportType must not be null.
		if (reportType.equals("summary")) {
			whereClause += " AND INSTR(CMPNT_PKG_CDE,'DEMO') = 0 AND TST_CNTR_CDE NOT IN"
					+ "('APCN-7592','APCN-9998')";
		}

		// Example: with only uniqueId 123 and versionId 7 the text is " AND APNTMT_NO LIKE '%123%'
		// AND APLCTN_VRSN_CDE=7"; cutting four characters leaves " APNTMT_NO ...", giving " WHERE
		// APNTMT_NO LIKE ...". With no filters the text stays empty and no WHERE is added.
		if (whereClause.length() > 0) {
			whereClause = " WHERE " + whereClause.substring("AND ".length());
		}

		// The ordering is pasted into the SQL, so it first goes through checkOrderBy, which throws
		// IllegalArgumentException for anything but word characters, dots, commas and whitespace.
		if (orderBy != null) {
			whereClause = whereClause + " ORDER BY " + checkOrderBy(orderBy);
		}

		return whereClause;
	}

	/**
	 * Returns full appointment rows for a report, with the filter text built by
	 * generateSQLWhereClause using report type status and no age limit. The arguments are handed
	 * on by position into that method's parameter list. The list is empty, not null, when nothing
	 * matches.
	 */
	@Override
	public ArrayList<TestAppointmentData> getAppointmentData(String adminCode,
			String stnAdminCode, String stnProgramCode, String testCenterCode,
			String testCenterLabCode, String testCenterSeatCode,
			int applicationVersion, List<String> packageIds,
			List<Integer> statusTypes, List<Integer> objectNos,
			List<String> languageCodes, String startDate, String endDate,
			String instanceName, String extId) {
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		String stmtStr = null;

		try {
			connection = this.getConnection();
			stmt = connection.createStatement();

			stmtStr = "SELECT APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,"
					+ "APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,"
					+ "LNCH_MDE_CDE,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM,"
					+ "APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,"
					+ "TST_ADM_DTE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,"
					+ "TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,EXTRNL_APNTMT_NO FROM "
					+ getSchemaName() + "APNTMT ";

			// The WHERE text is appended straight after the table name; it is empty when no filter
			// applies, and may end in an ORDER BY.
			stmtStr = stmtStr
					+ this.generateSQLWhereClause("status", adminCode,
							stnAdminCode, stnProgramCode, testCenterCode,
							testCenterLabCode, testCenterSeatCode,
							applicationVersion, packageIds, statusTypes,
							objectNos, languageCodes, startDate, endDate,
							instanceName, extId, -1);
			rs = stmt.executeQuery(stmtStr);

			ArrayList<TestAppointmentData> datalist = new ArrayList<TestAppointmentData>();
			while (rs.next()) {
				TestAppointmentData data = new TestAppointmentData(
						rs.getString("APNTMT_NO"),
						rs.getString("REG_SYS_ID"),
						rs.getInt("APLCTN_VRSN_CDE"),
						rs.getInt("APNTMT_STS_TYP_CDE"),
						rs.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
				data.setLaunchMode(rs.getInt("LNCH_MDE_CDE"));
				data.setPackageId(rs.getString("CMPNT_PKG_CDE"));
				data.setObjectCode(rs.getInt("APNTMT_PRBL_OBJ_NO"));
				data.setFormCode(rs.getString("PRBL_OBJ_FRM_NAM"));
				data.setSubStatus(rs.getString("APNTMT_SB_STS_TXT"));
				data.setAdminCode(rs.getString("TST_ADM_CDE"));
				data.setStnAdminCode(rs.getString("STN_ADM_CDE"));
				data.setStnProgramCode(rs.getString("STN_PGM_CDE"));
				data.setAdminDate(rs.getTimestamp("TST_ADM_DTE"));
				data.setPackageCode(rs.getInt("TST_PKG_NO"));
				data.setPrometricAppointId(rs.getString("APNTMT_PRMTRC_NO"));
				data.setTestCenterCode(rs.getString("TST_CNTR_CDE"));
				data.setTestCenterLabCode(rs.getString("TST_CNTR_LAB_CDE"));
				data.setTestCenterSeatCode(rs.getString("TST_CNTR_SEAT_CDE"));
				data.setInstanceName(rs.getString("TST_INSTNC_NAM"));
				data.setTestStartDate(rs.getTimestamp("TST_STRT_TS"));
				data.setExtAppointId(rs.getString("EXTRNL_APNTMT_NO"));

				datalist.add(data);
			}

			return datalist;

		} catch (SQLException se) {
			Result1AccessUtilities.logger.info("getAppointmentData(): {}",
					stmtStr, se);
			throw new DatabaseAccessException("getAppointmentData()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(stmt);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Counts appointments per test center and status for the summary report. The filter comes from
	 * generateSQLWhereClause with report type summary, so DEMO packages and the two excluded
	 * centers never count, and groupBy is passed in the age-limit slot. The outer TreeMap sorts
	 * centers by code and each inner map sorts statuses by code.
	 */
	@Override
	public TreeMap<String, TreeMap<Integer, Integer>> getStatusSummary(
			String stnProgramCode, String testCenterCode,
			String testCenterLabCode, String testCenterSeatCode,
			int applicationVersion, List<String> packageIds,
			List<Integer> statusTypes, List<Integer> objectNos,
			List<String> languageCodes, String startDate, String endDate,
			int groupBy, String extId) {
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		String stmtStr = null;

		try {
			connection = this.getConnection();
			stmt = connection.createStatement();

			// Only center and status are selected, since the summary needs nothing but a count per
			// pair.
			stmtStr = "SELECT TST_CNTR_CDE, APNTMT_STS_TYP_CDE FROM "
					+ getSchemaName() + "APNTMT ";

			stmtStr = stmtStr
					+ this.generateSQLWhereClause("summary", null, null,
							stnProgramCode, testCenterCode, testCenterLabCode,
							testCenterSeatCode, applicationVersion, packageIds,
							statusTypes, objectNos, languageCodes, startDate,
							endDate, null, extId, groupBy);
			rs = stmt.executeQuery(stmtStr);

			// Count appointments per test center and status
			TreeMap<String, TreeMap<Integer, Integer>> statusResult = new TreeMap<String, TreeMap<Integer, Integer>>();

			while (rs.next()) {
				String tcc = rs.getString("TST_CNTR_CDE");
				int statusCode = rs.getInt("APNTMT_STS_TYP_CDE");

				TreeMap<Integer, Integer> statusMap = statusResult.get(tcc);
				if (statusMap == null) {
					// Start every known status at zero
					statusMap = new TreeMap<Integer, Integer>();
					// Seed keys come from the caller's statusTypes when given, otherwise from
					// getAppointmentStatusData, which opens its own connection once for every new
					// center met.
					if (statusTypes != null) {
						for (Integer statusType : statusTypes) {
							statusMap.put(statusType.intValue(), 0);
						}
					} else {
						AppointmentStatusData[] statusDataArray = this
								.getAppointmentStatusData();
						for (AppointmentStatusData statusData : statusDataArray) {
							statusMap.put(statusData.getStatusCode(), 0);
						}
					}
					statusResult.put(tcc, statusMap);
				}

				// Example: seeds 1 and 2 with rows (C1,1), (C1,1), (C2,2) give C1 -> {1=2, 2=0}
				// and C2 -> {1=0, 2=1}.
				int count = statusMap.get(statusCode).intValue() + 1;
				statusMap.put(statusCode, count);
			}

			return statusResult;

		} catch (SQLException se) {
			Result1AccessUtilities.logger.error("getStatusSummary(): {}",
					stmtStr, se);
			throw new DatabaseAccessException("getStatusSummary()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(stmt);
			this.closeSqlObject(connection);
		}
	}

	@Override
	public List<PackageAdminData> getPackageAdminCacheData() {
		return null;
	}

	@Override
	public void deletePackageCacheData(String packageId) {
	}

	@Override
	public void insertPackageCacheData(PackageCacheData data) {
	}

	/**
	 * Writes one pre-built object row into PRBL_OBJ. Numeric fields (object number, type, system
	 * version, weight, sizes) are pasted into the SQL, while strings, timestamps and the blob are
	 * bound. The blob is stored as BlobData supplies it, and its two sizes go into PRBL_OBJ_SZ_NO
	 * and PRBL_OBJ_CMPRS_SZ_NO, which the readers use to uncompress.
	 */
	public void insertPreBuildObject(PreBuildObjectData data) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		try {
			PreBuildObjectData.BlobData blobData = data.getPreBuiltObject();
			connection = this.getConnection();
			// The numbers beside the column list mark column positions, not bind positions. There
			// are ten ? markers: package, name, test-form text, then short form, attributes,
			// description, three dates and blob.
			pstmt = connection.prepareStatement("INSERT INTO "
					+ getSchemaName() + "PRBL_OBJ "
					+ "(CMPNT_PKG_CDE," // 1
					+ "PRBL_OBJ_NO," // 2
					+ "PRBL_OBJ_TYP_CDE," // 3
					+ "PRBL_OBJ_NAM," // 4
					+ "APLCTN_VRSN_CDE," // 5
					+ "PRBL_OBJ_TST_FRM_TXT," // 6
					+ "PRBL_OBJ_WGT_NO," //7
					+ "PRBL_OBJ_SZ_NO," // 8
					+ "PRBL_OBJ_CMPRS_SZ_NO," // 9
					+ "PRBL_OBJ_SHRT_FRM_NAM," // 10
					+ "PRBL_OBJ_ATR_TXT," // 11
					+ "PRBL_OBJ_DESC," // 12
					+ "PRBL_OBJ_CRETN_TS," // 13
					+ "PRBL_OBJ_STRT_TS," // 14
					+ "PRBL_OBJ_END_TS," // 15
					+ "PRBL_OBJ_BLOB) " + "VALUES ("
					+ "?," // 1
					+ data.getObjectId() + "," // 2
					+ data.getObjectType() + "," // 3
					+ "?," // 4
					+ data.getSystemVersion() + "," // 5
					+ "?," // 6
					+ data.getCompositeWeight() + "," // 7
					+ blobData.getSize() + "," // 8
					+ blobData.getCompressedSize() + "," // 9
					+ "?,?,?,?,?,?,?)");

			// String.valueOf turns a null package id, object version or item-table id into the
			// text null, not a SQL NULL.
			pstmt.setString(1, String.valueOf(data.getPkgId()));
			pstmt.setString(2, String.valueOf(data.getObjectVersion()));
			pstmt.setString(3, String.valueOf(data.getItemTableIdStorageForm()));
			this.setValue(pstmt, 4, data.getShortForm());
			this.setValue(pstmt, 5, data.getAttributeString());
			this.setValue(pstmt, 6, data.getDescription());
			this.setValue(pstmt, 7, data.getCreateDate());
			this.setValue(pstmt, 8, data.getStartDate());
			this.setValue(pstmt, 9, data.getEndDate());
			this.setValue(pstmt, 10, blobData.getByteData());

			pstmt.execute();
		} catch (SQLException se) {
			Result1AccessUtilities.logger.error("insertPreBuildObject()", se);
			throw new DatabaseAccessException("insertPreBuildObject()", se);
		} finally {
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Loads one pre-built object by package, application version and object number, or null when
	 * absent. The blob is wrapped in BlobData together with the raw and compressed sizes from the
	 * row; it is not uncompressed here.
	 */
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId,
			int applicationVersion, int objectNo) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String stmtStr = null;
		Result1AccessUtilities.logger.info("getPreBuildObject() started");

		try {
			connection = this.getConnection();
			stmtStr = "SELECT PRBL_OBJ_TYP_CDE,"
					+ "PRBL_OBJ_NAM,"
					+ "APLCTN_VRSN_CDE,"
					+ "PRBL_OBJ_SHRT_FRM_NAM,"
					+ "PRBL_OBJ_TST_FRM_TXT,"
					+ "PRBL_OBJ_WGT_NO,"
					+ "PRBL_OBJ_SZ_NO,"
					+ "PRBL_OBJ_CMPRS_SZ_NO,"
					+ "PRBL_OBJ_ATR_TXT,"
					+ "PRBL_OBJ_DESC,"
					+ "PRBL_OBJ_CRETN_TS,"
					+ "PRBL_OBJ_STRT_TS,"
					+ "PRBL_OBJ_END_TS," + "PRBL_OBJ_BLOB FROM "
					+ getSchemaName() + "PRBL_OBJ "
					+ "WHERE CMPNT_PKG_CDE=? AND "
					+ "APLCTN_VRSN_CDE=" + applicationVersion
					+ " AND PRBL_OBJ_NO=" + objectNo;

			pstmt = connection.prepareStatement(stmtStr);
			// The package id is bound, while version and object number are pasted as ints.
			pstmt.setString(1, pkgId);
			rs = pstmt.executeQuery();

			if (!rs.next()) {
				return null;
			} else {
				PreBuildObjectData data = new PreBuildObjectData();
				data.setPkgId(pkgId);
				data.setSystemVersion(applicationVersion);
				data.setObjectId(objectNo);
				data.setObjectType(rs.getInt("PRBL_OBJ_TYP_CDE"));
				data.setObjectVersion(rs.getString("PRBL_OBJ_NAM"));
				// Replaces the version set from the argument with the row's value; both are equal,
				// since the row was selected by that version.
				data.setSystemVersion(rs.getInt("APLCTN_VRSN_CDE"));
				data.setShortForm(rs.getString("PRBL_OBJ_SHRT_FRM_NAM"));
				data.setItemTableId(rs.getString("PRBL_OBJ_TST_FRM_TXT"));
				data.setCompositeWeight(rs.getDouble("PRBL_OBJ_WGT_NO"));
				int rawSize = rs.getInt("PRBL_OBJ_SZ_NO");
				int compressedSize = rs.getInt("PRBL_OBJ_CMPRS_SZ_NO");
				data.setAttribute(rs.getString("PRBL_OBJ_ATR_TXT"));
				data.setDescription(rs.getString("PRBL_OBJ_DESC"));
				data.setCreateDate(rs.getTimestamp("PRBL_OBJ_CRETN_TS"));
				data.setStartDate(rs.getTimestamp("PRBL_OBJ_STRT_TS"));
				data.setEndDate(rs.getTimestamp("PRBL_OBJ_END_TS"));
				data.setPreBuiltObject(new PreBuildObjectData.BlobData(rs
						.getBytes("PRBL_OBJ_BLOB"), rawSize, compressedSize));
				return data;
			}
		} catch (SQLException se) {
			Result1AccessUtilities.logger.error("getPreBuildObjectById()", se);
			throw new DatabaseAccessException("getPreBuildObjectById()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Reads the type 3 row, the single blob that insertPreBuildObject(PreBuildObjectData[]) writes
	 * for a whole array, uncompresses it and deserializes a PreBuildObjectData[]. Only the first
	 * matching row is used. Null is returned when no row exists or deserialization fails; SQL
	 * errors are rethrown.
	 */
	@Override
	public PreBuildObjectData[] getPreBuildObject(String pkgId,
			int applicationVersion, boolean removeRuntimeData) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String stmtStr = null;
		Result1AccessUtilities.logger.info("getPreBuildObject() started");

		try {
			connection = this.getConnection();
			stmtStr = "SELECT "
					+ "PRBL_OBJ_SZ_NO,"
					+ "PRBL_OBJ_BLOB FROM "
					+ getSchemaName()
					+ "PRBL_OBJ "
					+ "WHERE CMPNT_PKG_CDE=? AND "
					+ "APLCTN_VRSN_CDE=" + applicationVersion + " AND "
					+ "PRBL_OBJ_TYP_CDE="
					+ 3;

			pstmt = connection.prepareStatement(stmtStr);
			pstmt.setString(1, pkgId);
			rs = pstmt.executeQuery();

			if (!rs.next()) {
				return null;
			} else {
				int dataSize = rs.getInt("PRBL_OBJ_SZ_NO");

				// PRBL_OBJ_SZ_NO tells uncompressData how large the output is; it holds the raw
				// serialized length that the array insert stores.
				PreBuildObjectData[] result = (PreBuildObjectData[]) ServerUtility
						.convertByteToObject(ServerUtility.uncompressData(
								rs.getBytes("PRBL_OBJ_BLOB"), dataSize));

				// With the flag false, the test state, cache list, package data and item parameter
				// list of every element are set to null before return; with true the elements come
				// back as stored.
				if (!removeRuntimeData) {
					for (PreBuildObjectData data : result) {
						data.setTestState(null);
						data.setCacheList(null);
						data.setPackageData(null);
						data.setItemParamList(null);
					}
				}

				return result;
			}
		} catch (InvalidSerializedObjectException ise) {
			Result1AccessUtilities.logger.error("getPreBuildObject()", ise);
			return null;
		} catch (SQLException se) {
			Result1AccessUtilities.logger.error("getPreBuildObject()", se);
			throw new DatabaseAccessException("getPreBuildObject()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
			Result1AccessUtilities.logger.info("getPreBuildObject() completed");
		}
	}

	/**
	 * Stores the array twice: each element as its own row through the single-object insert, then
	 * the whole array serialized and compressed as object number 1 of type 3. A null or empty
	 * array writes nothing and only logs. The element rows and the combined row are written
	 * through separate connections.
	 */
	@Override
	public void insertPreBuildObject(PreBuildObjectData[] dataArray) {
		if (dataArray != null && dataArray.length != 0) {
			// First, insert each object on its own
			for (PreBuildObjectData data : dataArray) {
				this.insertPreBuildObject(data);
			}

			// Second, insert the whole array as one compressed object
			Connection connection = null;
			PreparedStatement pstmt = null;

			try {
				// Package, version, name, description and dates of the combined row come only from
				// dataArray[0].
				PreBuildObjectData sampleData = dataArray[0];
				byte[] rawData = ServerUtility
						.convertObjectToByte(dataArray);
				byte[] compressData = ServerUtility.compressData(rawData);

				// The raw length goes into PRBL_OBJ_SZ_NO because getPreBuildObject passes that
				// column to uncompressData as the output size; the compressed length is stored
				// beside it.
				int rawSize = rawData.length;
				int compressSize = compressData.length;

				connection = this.getConnection();
				// Short form and attributes are written as empty literals and the test-form text
				// is the fixed label All Test State. Seven ? markers remain: package, name,
				// description, three dates and blob.
				pstmt = connection.prepareStatement("INSERT INTO "
						+ getSchemaName() + "PRBL_OBJ "
						+ "(CMPNT_PKG_CDE," // 1
						+ "PRBL_OBJ_NO," // 2
						+ "PRBL_OBJ_TYP_CDE," // 3
						+ "PRBL_OBJ_NAM," // 4
						+ "APLCTN_VRSN_CDE," // 5
						+ "PRBL_OBJ_TST_FRM_TXT," // 6
						+ "PRBL_OBJ_WGT_NO," //7
						+ "PRBL_OBJ_SZ_NO," // 8
						+ "PRBL_OBJ_CMPRS_SZ_NO," // 9
						+ "PRBL_OBJ_SHRT_FRM_NAM," // 10
						+ "PRBL_OBJ_ATR_TXT," // 11
						+ "PRBL_OBJ_DESC," // 12
						+ "PRBL_OBJ_CRETN_TS," // 13
						+ "PRBL_OBJ_STRT_TS," // 14
						+ "PRBL_OBJ_END_TS," // 15
						+ "PRBL_OBJ_BLOB) " + "VALUES ("
						+ "?,"
						+ "1,"
						+ 3 + ","
						+ "?,"
						+ sampleData.getSystemVersion() + ","
						+ "'All Test State'," + "1," // composite weight
						+ rawSize + "," // raw size
						+ compressSize + "," // compress size
						+ "'','',?,?,?,?,?)");

				pstmt.setString(1, String.valueOf(sampleData.getPkgId()));
				pstmt.setString(2, String.valueOf(sampleData.getObjectVersion()));
				this.setValue(pstmt, 3, sampleData.getDescription());
				this.setValue(pstmt, 4, sampleData.getCreateDate());
				this.setValue(pstmt, 5, sampleData.getStartDate());
				this.setValue(pstmt, 6, sampleData.getEndDate());
				this.setValue(pstmt, 7, compressData);

				pstmt.execute();

			} catch (SQLException se) {
				Result1AccessUtilities.logger.error("insertPreBuildObject()",
						se);
				throw new DatabaseAccessException("insertPreBuildObject()", se);
			} finally {
				this.closeSqlObject(pstmt);
				this.closeSqlObject(connection);
			}
		} else {
			Result1AccessUtilities.logger
					.info("insertPreBuildObject(): no pre-built object be saved!");
		}

	}

	/**
	 * True when any PRBL_OBJ row of the package and version has PRBL_OBJ_NAM equal to the
	 * shortForm argument and a type other than 4, the MST component. A SQLException is only logged
	 * here, and the method then returns false instead of throwing.
	 */
	@Override
	public boolean isPreBuildObjectExist(String packageId, int applicationVersion,
			String shortForm) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String stmtStr = null;

		try {
			connection = this.getConnection();
			stmtStr = "SELECT COUNT(*) FROM " + getSchemaName()
					+ "PRBL_OBJ " + "WHERE CMPNT_PKG_CDE=? AND "
					+ "APLCTN_VRSN_CDE=" + applicationVersion + " AND "
					+ "PRBL_OBJ_NAM=? AND "
					+ "PRBL_OBJ_TYP_CDE<>"
					+ 4;
			pstmt = connection.prepareStatement(stmtStr);
			pstmt.setString(1, packageId);
			pstmt.setString(2, shortForm);
			rs = pstmt.executeQuery();

			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException se) {
			Result1AccessUtilities.logger.error("isPreBuildObjectExist()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}

		return false;
	}

	/**
	 * Removes the object rows of types 1, 2 and 3 for a package and version; type 2 is the CMP
	 * parameter row and type 3 the combined array row. MST components, score configs, item info
	 * and form maps (types 4 to 7) stay in place.
	 */
	@Override
	public void deletePreBuildObject(String pkgId, int applicationVersion) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		String stmtStr = null;

		try {
			connection = this.getConnection();
			stmtStr = "DELETE FROM " + getSchemaName() + "PRBL_OBJ "
					+ "WHERE CMPNT_PKG_CDE=? AND "
					+ "APLCTN_VRSN_CDE=" + applicationVersion + " AND "
					+ "(PRBL_OBJ_TYP_CDE="
					+ 1 + " OR "
					+ "PRBL_OBJ_TYP_CDE="
					+ 2 + " OR "
					+ "PRBL_OBJ_TYP_CDE="
					+ 3 + ")";

			pstmt = connection.prepareStatement(stmtStr);
			pstmt.setString(1, pkgId);
			pstmt.execute();
		} catch (SQLException se) {
			Result1AccessUtilities.logger.error("deletePreBuildObject()", se);
			throw new DatabaseAccessException("deletePreBuildObject()", se);
		} finally {
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Reads the type 2 row written by insertCMPParameterData and deserializes it as
	 * CMPStartParameter. Null means no row or a blob that failed to deserialize; SQL errors are
	 * rethrown without logging.
	 */
	@Override
	public CMPStartParameter getCMPParameterData(String pkgId,
			int applicationVersion) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String stmtStr = null;

		try {
			connection = getConnection();
			stmtStr = "SELECT "
					+ "PRBL_OBJ_SZ_NO,"
					+ "PRBL_OBJ_BLOB FROM "
					+ getSchemaName()
					+ "PRBL_OBJ "
					+ "WHERE CMPNT_PKG_CDE=? AND "
					+ "APLCTN_VRSN_CDE=" + applicationVersion + " AND "
					+ "PRBL_OBJ_TYP_CDE="
					+ 2;

			pstmt = connection.prepareStatement(stmtStr);
			pstmt.setString(1, pkgId);
			rs = pstmt.executeQuery();

			CMPStartParameter data = null;
			if (rs.next()) {
				int dataSize = rs.getInt("PRBL_OBJ_SZ_NO");
				data = (CMPStartParameter) ServerUtility
						.convertByteToObject(ServerUtility.uncompressData(
								rs.getBytes("PRBL_OBJ_BLOB"), dataSize));
			}

			return data;
		} catch (InvalidSerializedObjectException ise) {
			Result1AccessUtilities.logger.error("getCMPParameterData()", ise);
			return null;
		} catch (SQLException se) {
			throw new DatabaseAccessException("getCMPParameterData()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Serializes and compresses the start parameter and stores it as object 1 of type 2 under the
	 * fixed name CMP Param, with the raw length in PRBL_OBJ_SZ_NO for later uncompression. The
	 * package id comes from the parameter object, not from an argument. Nothing is deleted first;
	 * deletePreBuildObject is the method in this class that clears type 2 rows.
	 */
	@Override
	public void insertCMPParameterData(int applicationVersion, CMPStartParameter data) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		String stmtStr = null;

		try {
			byte[] rawData = ServerUtility.convertObjectToByte(data);
			byte[] compressData = ServerUtility.compressData(rawData);

			connection = this.getConnection();

			stmtStr = "INSERT INTO "
					+ getSchemaName()
					+ "PRBL_OBJ "
					+ "(CMPNT_PKG_CDE,"
					+ "PRBL_OBJ_NO,"
					+ "PRBL_OBJ_TYP_CDE,"
					+ "PRBL_OBJ_NAM,"
					+ "APLCTN_VRSN_CDE,"
					+ "PRBL_OBJ_TST_FRM_TXT,"
					+ "PRBL_OBJ_SZ_NO,"
					+ "PRBL_OBJ_CMPRS_SZ_NO,"
					+ "PRBL_OBJ_CRETN_TS,"
					+ "PRBL_OBJ_BLOB) "
					+ "VALUES (?,"
					+ "1,"
					+ 2 + ","
					+ "'CMP Param',"
					+ applicationVersion + ","
					+ "'CMP Param',"
					+ rawData.length + ","
					+ compressData.length + ",?,?)";

			pstmt = connection.prepareStatement(stmtStr);

			pstmt.setString(1, String.valueOf(data.getPkgId()));
			this.setValue(pstmt, 2, new Timestamp(System.currentTimeMillis()));
			this.setValue(pstmt, 3, compressData);

			pstmt.execute();
		} catch (SQLException se) {
			throw new DatabaseAccessException("insertCMPParameterData()\n"
					+ stmtStr, se);
		} finally {
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}

	}

	/**
	 * Returns the type 4 MST component array for a package and version, uncompressed to the stored
	 * raw size and deserialized, or null when the row is missing or cannot be deserialized.
	 */
	@Override
	public Object[] getMSTComponent(String pkgId, int applicationVersion) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String stmtStr = null;

		try {
			connection = this.getConnection();
			stmtStr = "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM "
					+ getSchemaName() + "PRBL_OBJ "
					+ "WHERE CMPNT_PKG_CDE=? AND "
					+ "APLCTN_VRSN_CDE=" + applicationVersion + " AND "
					+ "PRBL_OBJ_TYP_CDE=4";

			pstmt = connection.prepareStatement(stmtStr);
			pstmt.setString(1, pkgId);
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				return null;
			} else {
				int dataSize = rs.getInt("PRBL_OBJ_SZ_NO");
				return (Object[]) ServerUtility
						.convertByteToObject(ServerUtility.uncompressData(
								rs.getBytes("PRBL_OBJ_BLOB"), dataSize));
			}
		} catch (InvalidSerializedObjectException ise) {
			Result1AccessUtilities.logger.error("getMSTComponent()", ise);
			return null;
		} catch (SQLException se) {
			throw new DatabaseAccessException("getMSTComponent()", se);
		} finally {
			this.closeSqlObject(rs);
			this.closeSqlObject(pstmt);
			this.closeSqlObject(connection);
		}
	}

    // MST component
    @Override
    public void insertMSTComponent(String pkgId, int appVer, Object[] mst) {
        
        PreparedStatement ps = null;
        String sqlStr = null;
        Connection con = null;

        try {
            // The raw serialized length is stored next to the compressed blob, since
            // getMSTComponent needs it to size the uncompressed output.
            byte[] data = ServerUtility.convertObjectToByte(mst);
            byte[] zData = ServerUtility.compressData(data);

            con = getConnection();
             
            // Laid out like the CMP insert: object 1, type 4, fixed name and test-form text MST
            // Component; only package, creation time and blob are bound.
            sqlStr = "INSERT INTO " +
                getSchemaName() +
                "PRBL_OBJ " +
                "(CMPNT_PKG_CDE," +
                "PRBL_OBJ_NO," +
                "PRBL_OBJ_TYP_CDE," +
                "PRBL_OBJ_NAM," +
                "APLCTN_VRSN_CDE," +
                "PRBL_OBJ_TST_FRM_TXT," +
                "PRBL_OBJ_SZ_NO," +
                "PRBL_OBJ_CMPRS_SZ_NO," +
                "PRBL_OBJ_CRETN_TS," +
                "PRBL_OBJ_BLOB) " +
                "VALUES (?," +
                "1," +
                "4," +
                "'MST Component'," +
                appVer + "," +
                "'MST Component'," +
                data.length + "," +
                zData.length + "," +
                "?," +  // Timestamp
                "?)";
                 
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            setValue(ps, 2, 
                new Timestamp(System.currentTimeMillis()));
            setValue(ps, 3, zData);
            ps.execute();
                
        } 
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "insertMSTComponent()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(ps);
            closeSqlObject(con);
        }
  
    }

    // SKM SKeMS formatted score config object
    @Override
    public ScoreConfig getSKMScoreConfig(
            String pkgId, int appVersion, String scoreConfigName) {

        // Loads one score config (type 5) by exact name; null when no row exists or the blob
        // cannot be deserialized into ScoreConfig.
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = getConnection();

            String sqlStr = 
                "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5" + 
                " AND " +
                "PRBL_OBJ_NAM=?";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            st.setString(2, scoreConfigName);
            rs = st.executeQuery();
            if (!rs.next())
                return null;

            int size = rs.getInt("PRBL_OBJ_SZ_NO");
            byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
            // The stored raw size tells uncompressData how large the output is; it was written
            // from the serialized length in insertSKMSCoreConfig.
            byte[] data = ServerUtility.uncompressData(zData, size);
            return (ScoreConfig) ServerUtility.convertByteToObject(data);
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getSKMSCoreConfig()", e);
            return null;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    /**
     * Reports whether the package and version hold any score config of the admin. Names follow the
     * pattern admin code, dot, suffix, so ADM1 matches ADM1.v2 but not ADM12.v2.
     */
    @Override
    public boolean isSKMScoreConfigExist(
            String pkgId, String adminCode, int appVersion) {

        String sqlStr = "";
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            con = getConnection();

            sqlStr = 
                "SELECT COUNT(*) FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_NAM LIKE ? AND " +
                "PRBL_OBJ_TYP_CDE=5";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            // The dot in the pattern keeps one admin code from matching another that merely starts
            // with it.
            st.setString(2, adminCode + ".%");
            rs = st.executeQuery();
            if (rs.next() && rs.getInt(1) > 0)
                return true;
            return false;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "isSKMScoreConfigExist()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    /**
     * Returns score config objects with version information using given admin data and
     * package id.
     *
     * @param pkgId
     * @param adminData
     * @param appVersion
     * @return List of score config objects
     */
    @Override
    public List<ScoreConfigData> getSKMScoreConfig(
            String pkgId, AdminData adminData, int appVersion) {
        
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        String sqlStr = "";

        // Works in two passes on one connection: the first reads only names and creation times,
        // the second loads and uncompresses blobs just for the configs that
        // ServerUtility.getOutdatedScoreConfigObject does not mark as outdated.
        try {
            con = getConnection();

            // Collect the names of the stored score configs for the admin
            sqlStr = 
                "SELECT PRBL_OBJ_NAM,PRBL_OBJ_CRETN_TS FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_NAM LIKE ? AND " +
                "PRBL_OBJ_TYP_CDE=5";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            st.setString(2, adminData.getAdminCode() + ".%");
            rs = st.executeQuery();
            Map<String, ScoreConfigData> scoreConfigNamesMap 
                = new HashMap<String, ScoreConfigData>();
            
            while (rs.next()) {
                ScoreConfigData scoreConfigData = new ScoreConfigData();
                scoreConfigData.setScoringVersion(rs.getString("PRBL_OBJ_NAM"));
                scoreConfigData.setCreateTimestamp(rs.getTimestamp("PRBL_OBJ_CRETN_TS"));
                // Entries are keyed by name, so a repeated name keeps the last row read.
                scoreConfigNamesMap.put(scoreConfigData.getScoringVersion(), scoreConfigData);
            }
            // The first result set and statement are closed here because st and rs are reassigned
            // for the second query, and the finally block only closes the latest ones.
            closeSqlObject(rs);
            closeSqlObject(st);
            
            if (scoreConfigNamesMap.size() == 0) return new java.util.ArrayList<ScoreConfigData>();
            
            // Purge the configuration object that is outdated.
            List<ScoreConfigData> scoreConfigNamesList = new ArrayList<ScoreConfigData>(scoreConfigNamesMap.values());
            List<String> outdatedList = 
                    ServerUtility.getOutdatedScoreConfigObject(adminData.getAdjAdminStartDate(),
                    scoreConfigNamesList, "Result1AccessUtilities: Optimizing the ScoreConfig loading list from DB. Admin = " + adminData.getAdminCode());
            // Names reported as outdated are dropped; if none remain, an empty list is returned
            // without running the second query.
            for (String outdated : outdatedList) {
                scoreConfigNamesMap.remove(outdated);
            }
            
            if (scoreConfigNamesMap.size() == 0) return new java.util.ArrayList<ScoreConfigData>();
            
            sqlStr = 
                "SELECT PRBL_OBJ_CRETN_TS,PRBL_OBJ_NAM,PRBL_OBJ_SZ_NO," +
                    "PRBL_OBJ_BLOB FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5" + " AND (";
            
            // One PRBL_OBJ_NAM=? per remaining name, joined by OR. For two names the text ends in
            // "PRBL_OBJ_NAM=? OR PRBL_OBJ_NAM=? OR ", loses its last three characters "OR " and
            // gets ")". Bind 1 is the package; names start at bind 2 in key-list order.
            List<String> scoreConfigKeys = new ArrayList<String>(scoreConfigNamesMap.keySet());
            for (int i = 0; i < scoreConfigKeys.size(); i++) {
                sqlStr += "PRBL_OBJ_NAM=? OR ";
            }
            sqlStr = sqlStr.substring(0, sqlStr.length() - 3) + ")";
            
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            for (int i = 0; i < scoreConfigKeys.size(); i++) {
                st.setString(i + 2, scoreConfigKeys.get(i));
            }
            rs = st.executeQuery();
            
            List<ScoreConfigData> scoreConfigList = new ArrayList<ScoreConfigData>();
                    
            while (rs.next()) {
                
                Timestamp scoreConfigTs = rs.getTimestamp("PRBL_OBJ_CRETN_TS");
                String scoreConfigName = rs.getString("PRBL_OBJ_NAM");
                int size = rs.getInt("PRBL_OBJ_SZ_NO");
                byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
                byte[] data = ServerUtility.uncompressData(zData, size);
                ScoreConfig scoreConfig = (ScoreConfig) ServerUtility.convertByteToObject(data);
                
                ScoreConfigData scoreConfigData = new ScoreConfigData();
                scoreConfigData.setScoreConfig(scoreConfig);
                scoreConfigData.setCreateTimestamp(scoreConfigTs);
                // The admin code is the part of the name before the first dot: ADM1.v2 gives ADM1.
                // All admin dates and the create time come from adminData, not from the row.
                scoreConfigData.setAdminCode(scoreConfigName.substring(0, scoreConfigName.indexOf(".")));     
                scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
                scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
                scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
                scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
                scoreConfigData.setAdminCreateTime(adminData.getCreateTime());
                scoreConfigList.add(scoreConfigData);
            }
            
            return scoreConfigList;
        }
        catch (InvalidSerializedObjectException e) {
            // One unreadable blob discards the whole result: an empty list is returned instead of
            // the configs read so far.
            logger.error("getSKMSCoreConfig()", e);
            return new ArrayList<ScoreConfigData>();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "getSKMSCoreConfig()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }
    
    /**
     * Inserts a new score confiuration object into persistent store.
     *
     * @param pkgId
     * @param appVersion
     * @param scoreConfigName
     * @param sKMePackage
     */
    @Override
    public void insertSKMSCoreConfig(
            String pkgId, int appVersion, 
            String scoreConfigName, ScoreConfigData sKMePackage) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlStr = null;
        Connection con = null;

        // Replaces a score config by name: the old row with that name is deleted, then a new row
        // is inserted with the next free object number among this package's type 5 rows, all on
        // one connection.
        try {
            con = getConnection();

            // Delete old record
            //
            sqlStr = "DELETE FROM " +
                getSchemaName() +
                "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5" +
                " AND " +
                "PRBL_OBJ_NAM=?";
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            ps.setString(2, scoreConfigName);
            ps.execute();
            // The DELETE statement is closed before ps is reused for the MAX query.
            ps.close();

            sqlStr = "SELECT MAX(PRBL_OBJ_NO) FROM " +
                getSchemaName() +
                "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5";
            
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            rs = ps.executeQuery();
            // MAX over no rows yields SQL NULL, which getInt reads as 0, so the first config gets
            // number 1; otherwise it gets the largest number plus 1, e.g. 4 after 3.
            int objectNo = 1;
            if (rs.next()) {
                objectNo = rs.getInt(1) + 1;
            }
            rs.close();
            ps.close();

            // Insert a new record
            //
            byte[] data = ServerUtility.convertObjectToByte(
                            sKMePackage.getScoreConfig());
            byte[] zData = ServerUtility.compressData(data);
            sqlStr = "INSERT INTO " +
                getSchemaName() +
                "PRBL_OBJ " +
                "(CMPNT_PKG_CDE," +
                "PRBL_OBJ_NO," +
                "PRBL_OBJ_TYP_CDE," +
                "PRBL_OBJ_NAM," +
                "PRBL_OBJ_ATR_TXT," +
                "APLCTN_VRSN_CDE," +
                "PRBL_OBJ_TST_FRM_TXT," +
                "PRBL_OBJ_DESC," +
                "PRBL_OBJ_SZ_NO," +
                "PRBL_OBJ_CMPRS_SZ_NO," +
                "PRBL_OBJ_CRETN_TS," +
                "PRBL_OBJ_BLOB) " +
                "VALUES (?," +
                objectNo + "," +
                "5," +
                "?," +
                "?," +
                appVersion + "," +
                "'Score Config'," +
                "?," +
                data.length + "," +
                zData.length + "," +
                "?," + // TimeStamp
                "?)";  // BLOB

            // Bind order: package, name, release version into PRBL_OBJ_ATR_TXT, delivery type into
            // PRBL_OBJ_DESC, creation time from the argument, blob. String.valueOf turns a null
            // release version into the text null.
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            ps.setString(2, scoreConfigName);
            ps.setString(3, String.valueOf(sKMePackage.getESKMReleaseVersion()));
            ps.setString(4, String.valueOf(sKMePackage.getScoreConfig().getDeliveryType()));
            setValue(ps, 5, sKMePackage.getCreateTimestamp());
            setValue(ps, 6, zData);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "insertSKMSCoreConfig()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }

    /**
     * Reads the type 6 item info map for a package and version; null when absent or unreadable.
     * The cast to the generic map type is unchecked, so key and value types are only checked when
     * entries are used.
     */
    @Override
    public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId,
            int appVersion) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = getConnection();

            String sqlStr = 
                 "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM "
                        + getSchemaName() + "PRBL_OBJ "
                        + "WHERE CMPNT_PKG_CDE=? AND"
                        + " APLCTN_VRSN_CDE=" + appVersion + " AND"
                        + " PRBL_OBJ_TYP_CDE=6";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();
            if (!rs.next())
                return null;

            int size = rs.getInt("PRBL_OBJ_SZ_NO");
            byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
            byte[] data = ServerUtility.uncompressData(zData, size);
            return (Map<String, ItemInfoCacheData>) ServerUtility
                    .convertByteToObject(data);
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getItemInfoMap()", e);
            return null;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("getItemInfoMap()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    /**
     * Creates and stores a new item info object for the specified pkgId and app
     * version.
     *
     * @param pkgId
     * @param appVersion
     * @param sKMePackage
     */
    @Override
    public void insertItemInfoMap(String pkgId, int appVersion,
            Map<String, ItemInfoCacheData> sKMePackage) {
        // Insert-once: when a type 6 row already exists for the package and version, the new map
        // is ignored and nothing is written.
        Connection con = null;
        PreparedStatement st = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlStr = null;

        try {
            con = getConnection();

            // Check Record exists in the database
            sqlStr = "SELECT COUNT(*) FROM "
                    + getSchemaName()
                    + "PRBL_OBJ "
                    + "WHERE CMPNT_PKG_CDE=? AND "
                    + "APLCTN_VRSN_CDE=" + appVersion + " AND "
                    + "PRBL_OBJ_TYP_CDE=6";
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();

            // If Item Info Map exists then return.
            if (rs.next() && rs.getInt(1) > 0) {
                rs.close();
                rs = null;
                return;
            }

            // Statement and result set are closed before the insert; on the early return st is
            // closed by the finally block.
            st.close();
            rs.close();

            // Insert record into the database.
            byte[] data = ServerUtility.convertObjectToByte(sKMePackage);
            byte[] zData = ServerUtility.compressData(data);
            sqlStr = "INSERT INTO " + getSchemaName()
                    + "PRBL_OBJ " + "(CMPNT_PKG_CDE," + "PRBL_OBJ_NO,"
                    + "PRBL_OBJ_TYP_CDE," + "PRBL_OBJ_NAM,"
                    + "APLCTN_VRSN_CDE,"
                    + "PRBL_OBJ_TST_FRM_TXT," + "PRBL_OBJ_SZ_NO,"
                    + "PRBL_OBJ_CMPRS_SZ_NO," + "PRBL_OBJ_CRETN_TS,"
                    + "PRBL_OBJ_BLOB) " + "VALUES (?," 
                    + "1," + "6," 
                    + "'Item Info'," + appVersion
                    + "," +"'Item Info',"
                    + data.length + "," + zData.length + "," 
                    + "?,"  // TimeStamp
                    + "?)"; // BLOB
            
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            setValue(ps, 2, new Timestamp(System.currentTimeMillis()));
            setValue(ps, 3, zData);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("insertItemInfoMap()\n" + sqlStr,
                    e);
        }
        finally {
            closeSqlObject(st);
            closeSqlObject(ps);
            closeSqlObject(rs);
            closeSqlObject(con);
        }
    }

    /**
     * Type 7 counterpart of getItemInfoMap, returning the stored HashMap<String, String>, or null
     * when absent or unreadable.
     */
    @Override
    public HashMap<String, String> getFormMap(String pkgId, int appVersion) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = getConnection();

            String sqlStr = 
                "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM "
                        + getSchemaName() + "PRBL_OBJ "
                        + "WHERE CMPNT_PKG_CDE=? AND"
                        + " APLCTN_VRSN_CDE=" + appVersion + " AND"
                        + " PRBL_OBJ_TYP_CDE=7";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();
            if (!rs.next())
                return null;

            int size = rs.getInt("PRBL_OBJ_SZ_NO");
            byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
            byte[] data = ServerUtility.uncompressData(zData, size);
            return (HashMap<String, String>) ServerUtility.convertByteToObject(data);
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getFormMap()", e);
            return null;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("getFormMap()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }
    
    /**
     * Insert-once like insertItemInfoMap: an existing type 7 row makes the call a no-op, so
     * deleteFormMap must run first to replace a map.
     */
    @Override
    public void insertFormMap(String pkgId, int appVersion, 
            HashMap<String, String> formMap) {
        Connection con = null;
        PreparedStatement st = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlStr = null;

        try {
            con = getConnection();

            // Check Record exists in the database
            sqlStr = "SELECT COUNT(*) FROM "
                    + getSchemaName()
                    + "PRBL_OBJ "
                    + "WHERE CMPNT_PKG_CDE=? AND "
                    + "APLCTN_VRSN_CDE=" + appVersion + " AND "
                    + "PRBL_OBJ_TYP_CDE=7";
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();

            // If map exists then return.
            if (rs.next() && rs.getInt(1) > 0) {
                rs.close();
                rs = null;
                return;
            }

            st.close();
            rs.close();

            // Insert record into the database.
            byte[] data = ServerUtility.convertObjectToByte(formMap);
            byte[] zData = ServerUtility.compressData(data);
            sqlStr = "INSERT INTO " + getSchemaName()
                    + "PRBL_OBJ " + "(CMPNT_PKG_CDE," + "PRBL_OBJ_NO,"
                    + "PRBL_OBJ_TYP_CDE," + "PRBL_OBJ_NAM,"
                    + "APLCTN_VRSN_CDE,"
                    + "PRBL_OBJ_TST_FRM_TXT," + "PRBL_OBJ_SZ_NO,"
                    + "PRBL_OBJ_CMPRS_SZ_NO," + "PRBL_OBJ_CRETN_TS,"
                    + "PRBL_OBJ_BLOB) " + "VALUES (?," 
                    + "1," + "7," 
                    + "'Form Map'," + appVersion
                    + "," +"'Form Map',"
                    + data.length + "," + zData.length + "," 
                    + "?,"  // TimeStamp
                    + "?)"; // BLOB
            
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            setValue(ps, 2, new Timestamp(System.currentTimeMillis()));
            setValue(ps, 3, zData);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("insertFormMap()\n" + sqlStr,
                    e);
        }
        finally {
            closeSqlObject(st);
            closeSqlObject(ps);
            closeSqlObject(rs);
            closeSqlObject(con);
        }
    }
    
    /**
     * Removes the type 7 map of a package and version so that insertFormMap can store a new one.
     */
    @Override
    public void deleteFormMap(String pkgId, int appVersion) {
        Connection con = null;
        PreparedStatement ps = null;
        String sqlStr = null;

        try {
            con = getConnection();

            // Delete from the object table where
            // PRBL_OBJ_TYP_CDE is the form map type code (7).
            sqlStr = "DELETE FROM " 
                + getSchemaName()
                + "PRBL_OBJ " 
                + "WHERE CMPNT_PKG_CDE=? AND "
                + "APLCTN_VRSN_CDE=" + appVersion 
                + " AND " + "PRBL_OBJ_TYP_CDE=" 
                + 7;
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("deleteFormMap()\n" + sqlStr,
                    e);
        }
        finally {
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }
    
    /**
     * Returns a list of TestConfigData objects that satisfy the specified admin
     * code for the latest version
     */
    @Override
    public List<TestConfigData> getTestConfigDataLatestVersion(
                                    String pkgId, String adminCode) {

        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        String sqlStr = null;
        try {
            con = getConnection();

            // The subquery finds the highest version for the package and admin, so only that
            // version's rows come back, ordered by config number. Package and admin are bound
            // twice, once for each SELECT.
            sqlStr = 
                "SELECT TST_CNFGN_NO,TST_CNFGN_VRSN_NO," +
                    "TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT," +
                    "TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM " +
                    "FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=? AND " +
                    "TST_CNFGN_VRSN_NO=" +
                    "(SELECT MAX(TST_CNFGN_VRSN_NO) " +
                    "FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=?) " +
                    "ORDER BY TST_CNFGN_NO";

            TestConfigData testConfigData;
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            st.setString(2, adminCode);
            st.setString(3, pkgId);
            st.setString(4, adminCode);
            rs = st.executeQuery();
            List<TestConfigData> testConfigDataList = new ArrayList<TestConfigData>();
         
            while (rs.next()) {
                testConfigData = new TestConfigData();

                testConfigData.setPkgId(pkgId);
                testConfigData.setAdminCode(adminCode);
                testConfigData.setTestConfigId(rs.getInt("TST_CNFGN_NO"));
                testConfigData.setVersion(rs.getInt("TST_CNFGN_VRSN_NO"));
                testConfigData.setConstraint(rs.getString(
                    "TST_CNFGN_CNSTRNT_TXT"));
                testConfigData.setForm(rs.getString("TST_CNFGN_TST_FRM_TXT"));
                testConfigData.setWeight(rs.getDouble("TST_CNFGN_WGT_NO"));
                testConfigData.setComment(rs.getString("TST_CNFGN_CMT_TXT"));
                testConfigData.setCreateTimestamp(rs.getTimestamp(
                    "CRET_DTM"));
                testConfigDataList.add(testConfigData);
            }
            return testConfigDataList;
        }
        catch (SQLException e) {
            logger.error("getTestConfigData()\n{}", sqlStr, e);
            throw new DatabaseAccessException("getTestConfigData()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    /**
     * Retrieve all test config data for the specified package and administration.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @return    ArrayList<TestConfigData> - list of test config data
     * @throws    DatabaseAccessException
     */
    @Override
    public ArrayList<TestConfigData> getAllTestConfigData(String pkgId, String adminCode)
    {
        Connection        connection    = null;
        PreparedStatement    statement    = null;
        ResultSet        rs            = null;
        String            request     = null;

        try
        {
            connection = getConnection();
            // Newest version first, then config number within each version; an empty list means no
            // rows.
            request    =
                "SELECT TST_CNFGN_NO,TST_CNFGN_VRSN_NO,TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT," +
                        "TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM FROM " + getSchemaName() + "TST_CNFGN " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=? " +
                "ORDER BY TST_CNFGN_VRSN_NO DESC,TST_CNFGN_NO";

            statement    = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            statement.setString(2, adminCode);
            rs = statement.executeQuery();
            ArrayList<TestConfigData>    testConfigDataList = new ArrayList<TestConfigData>();

            while (rs.next())
            {
                TestConfigData testConfigData = new TestConfigData();
                testConfigData.setPkgId(pkgId);
                testConfigData.setAdminCode(adminCode);
                testConfigData.setTestConfigId(rs.getInt("TST_CNFGN_NO"));
                testConfigData.setVersion(rs.getInt("TST_CNFGN_VRSN_NO"));
                testConfigData.setConstraint(rs.getString("TST_CNFGN_CNSTRNT_TXT"));
                testConfigData.setForm(rs.getString("TST_CNFGN_TST_FRM_TXT"));
                testConfigData.setWeight(rs.getDouble("TST_CNFGN_WGT_NO"));
                testConfigData.setComment(rs.getString("TST_CNFGN_CMT_TXT"));
                testConfigData.setCreateTimestamp(rs.getTimestamp("CRET_DTM"));
                testConfigDataList.add(testConfigData);
            }

            return testConfigDataList;
        }
        catch (SQLException e)
        {
            logger.error("getTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException("getTestConfigData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Insert the specified test configuration data.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @param    testConfigDataList - test configuration data to insert
     * @throws    DatabaseAccessException
     */
    @Override
    public void insertTestConfigData(String pkgId, String adminCode, List<TestConfigData> testConfigDataList)
    {
        Connection        connection = null;
        PreparedStatement        statement = null;
        PreparedStatement    ps     = null;
        ResultSet        rs = null;
        String            request    = null;

        try
        {
            // A null or empty list returns before any connection is taken.
            if ((testConfigDataList == null) || (testConfigDataList.size() == 0))
                return;

            connection = getConnection();

            // If we're automatically assigning a version number--if version is -1,
            // then get the latest version number for this administration, and add 1.
            if (testConfigDataList.get(0).getVersion() == -1)
            {
                request =
                    "SELECT MAX(TST_CNFGN_VRSN_NO) FROM " + getSchemaName() + "TST_CNFGN " +
                        "WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?";

                statement = connection.prepareStatement(request);
                statement.setString(1, pkgId);
                statement.setString(2, adminCode);
                rs = statement.executeQuery();

                // Example: stored versions 1 and 2 give version 3; with no rows MAX is NULL,
                // getInt returns 0 and the version becomes 1. Only the first entry's version
                // decides whether numbering is automatic, and then every entry receives the new
                // number.
                int version = 1;
                if (rs.next())
                    version = rs.getInt(1) + 1;

                rs.close();
                statement.close();

                for (TestConfigData testConfigData : testConfigDataList)
                    testConfigData.setVersion(version);
            }

            // All rows of one call share the same creation time, which is also written back into
            // the caller's objects.
            Timestamp    timestamp = new Timestamp(System.currentTimeMillis());
            for (TestConfigData testConfigData : testConfigDataList)
                testConfigData.setCreateTimestamp(timestamp);

            request =
                "INSERT INTO " + getSchemaName() + "TST_CNFGN " +
                    "(TST_CNFGN_NO,CMPNT_PKG_CDE,TST_ADM_CDE,TST_CNFGN_VRSN_NO," +
                     "TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT,TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM) " +
                     "VALUES (?,?,?,?,?,?,?,?,?)";

            // All rows go into one batch on one prepared statement and are sent by a single
            // executeBatch.
            ps    = connection.prepareStatement(request);
            for (TestConfigData testConfigData : testConfigDataList)
            {
                setValue(ps, 1, testConfigData.getTestConfigId());
                setValue(ps, 2, testConfigData.getPkgId());
                setValue(ps, 3, testConfigData.getAdminCode());
                setValue(ps, 4, testConfigData.getVersion());
                setValue(ps, 5, testConfigData.getConstraint());
                setValue(ps, 6, testConfigData.getForm());
                setValue(ps, 7, testConfigData.getWeight());
                setValue(ps, 8, testConfigData.getComment());
                setValue(ps, 9, testConfigData.getCreateTimestamp());
                ps.addBatch();
            }

            ps.executeBatch();
        }
        catch (SQLException e)
        {
            logger.info("insertTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(ps);
            closeSqlObject(connection);
        }
    }

    /**
     * Update the specified test configuration data.
     *
     * @param    testConfigData - test configuration data to update
     * @throws    DatabaseAccessException
     */
    @Override
    public void updateTestConfigData(TestConfigData testConfigData)
    {
        Connection        connection = null;
        PreparedStatement    ps    = null;
        String            request    = null;

        try
        {
            connection = getConnection();
            // Only constraint, form, weight, comment and creation time change; the row is found by
            // package, admin, config id and version, the last two pasted as ints. CRET_DTM is
            // reset to the current time on every update.
            request =
                "UPDATE " + getSchemaName() + "TST_CNFGN " +
                    "SET TST_CNFGN_CNSTRNT_TXT=?," +
                    "TST_CNFGN_TST_FRM_TXT=?," +
                    "TST_CNFGN_WGT_NO=?," +
                    "TST_CNFGN_CMT_TXT=?," +
                    "CRET_DTM=? " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_CDE=? AND " +
                      "TST_CNFGN_NO="   + testConfigData.getTestConfigId() + " AND " +
                      "TST_CNFGN_VRSN_NO=" + testConfigData.getVersion();

            ps = connection.prepareStatement(request);
            setValue(ps, 1, testConfigData.getConstraint());
            setValue(ps, 2, testConfigData.getForm());
            setValue(ps, 3, testConfigData.getWeight());
            setValue(ps, 4, testConfigData.getComment());
            setValue(ps, 5, new Timestamp(System.currentTimeMillis()));
            ps.setString(6, testConfigData.getPkgId());
            ps.setString(7, testConfigData.getAdminCode());
            ps.execute();
        }
        catch (SQLException e)
        {
            logger.error("updateTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(ps);
            closeSqlObject(connection);
        }
    }

    /**
     * Delete the test configuration data with the specified ID and version number.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @param    testConfigId - test configuration ID
     * @param    version - version number
     * @throws    DatabaseAccessException
     */
    @Override
    public void deleteTestConfigData(String pkgId, String adminCode, int testConfigId, int version)
    {
        Connection        connection = null;
        PreparedStatement        statement = null;
        String            request    = null;

        try
        {
            connection = getConnection();
            // Deletes a single config entry, addressed by id and version within the package and
            // admin.
            request =
                "DELETE FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE TST_CNFGN_NO="       + testConfigId + " AND " +
                          "CMPNT_PKG_CDE=? AND " +
                          "TST_ADM_CDE=? AND " +
                          "TST_CNFGN_VRSN_NO="  + version;

            statement    = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            statement.setString(2, adminCode);
            statement.execute();
        }
        catch (SQLException e)
        {
            logger.error("deleteTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Delete all test configuration data for the specified package and administration.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @throws    DatabaseAccessException
     */
    @Override
    public void deleteTestConfigData(String pkgId, String adminCode)
    {
        Connection        connection = null;
        PreparedStatement        statement = null;
        String            request    = null;

        try
        {
            connection = getConnection();
            // Removes every version of every config entry for the package and admin; failures are
            // rethrown without logging.
            request =
                "DELETE FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=?";

            statement    = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            statement.setString(2, adminCode);
            statement.execute();
        }
        catch (SQLException e)
        {
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Get all administration info data for the specified package.  Return a list of
     * administration entries.  Blocked Forms administrations are ignored.
     *
     * @param    pkgId - package ID
     * @return    List<AdminData> - list of administration data for the specified package
     * @throws    DatabaseAccessException
     */
    @Override
    public List<AdminData> getAdminInfoData(String pkgId)
    {
        Connection          connection = null;
        PreparedStatement           statement = null;
        ResultSet           rs = null;

        try
        {
            connection = getConnection();
            String        request =
                "SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM " + getSchemaName() + "TST_ADM_INFO " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            statement = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            rs = statement.executeQuery();
            List<AdminData>        adminDataList = new ArrayList<AdminData>();

            while (rs.next())
            {
                // Adjusted dates are not read here; only the base start and end dates from
                // TST_ADM_INFO are set.
                AdminData adminData = new AdminData();
                adminData.setPkgId(pkgId);
                adminData.setAdminCode(rs.getString("TST_ADM_CDE"));
                adminData.setAdminName(rs.getString("ADM_NAM"));
                adminData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                adminData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                adminData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                adminData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                adminData.setTestCode(rs.getString("TST_CDE"));

                adminDataList.add(adminData);
            }

            return adminDataList;
        }
        catch (SQLException e)
        {
            logger.error("getAdminInfoData()", e);
            throw new DatabaseAccessException("getAdminInfoData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Get all administration info data.  Return a list of administration entries mapped
     * with the corresponding package ID, as a map.
     *
     * @return    Map<String, List<AdminData>> - mapping from package ID to list of administration data
     * @throws    DatabaseAccessException
     */
    @Override
    public Map<String, List<AdminData>> getAllAdminInfoData()
    {
        Connection          connection = null;
        PreparedStatement           statement = null;
        ResultSet           rs = null;

        try
        {
            connection = getConnection();
            // No package or name filter, so Blocked Forms rows are included here, unlike in
            // getAdminInfoData.
            String        request =
                "SELECT CMPNT_PKG_CDE,TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM " + getSchemaName() + "TST_ADM_INFO";

            statement = connection.prepareStatement(request);
            rs = statement.executeQuery();
            Map<String, List<AdminData>> adminInfoByPkg = new HashMap<String, List<AdminData>>();

            while (rs.next())
            {
                AdminData adminData = new AdminData();
                adminData.setPkgId(rs.getString("CMPNT_PKG_CDE"));
                adminData.setAdminCode(rs.getString("TST_ADM_CDE"));
                adminData.setAdminName(rs.getString("ADM_NAM"));
                adminData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                adminData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                adminData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                adminData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                adminData.setTestCode(rs.getString("TST_CDE"));

                // Groups rows by package id, creating each package's list on its first row; rows
                // keep the order in which the database returns them.
                List<AdminData> adminDataList = adminInfoByPkg.get(adminData.getPkgId());
                if (adminDataList == null)
                {
                    adminDataList = new ArrayList<AdminData>();
                    adminInfoByPkg.put(adminData.getPkgId(), adminDataList);
                }

                adminDataList.add(adminData);
            }

            return adminInfoByPkg;
        }
        catch (SQLException e)
        {
            logger.error("getAllAdminInfoData()", e);
            throw new DatabaseAccessException("getAllAdminInfoData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Get any admins that have just become available for the specified package.
     *
     * @param    packageAdmData - administration data
     * @return    List<AdminData> - list of administration data for new administrations
     * @throws    DatabaseAccessException
     */
    @Override
    public List<AdminData> getUpdatedAdminData(PackageAdminData packageAdmData)
    {
        Connection            connection = null;
        PreparedStatement            statement    = null;
        ResultSet            rs        = null;
        String                request = "";

        try
        {
            connection = getConnection();

            //
            // Query for package administration entries
            //
            request =
                "SELECT ADM_LIST.TST_PKG_ADM_STRT_DTE,ADM_LIST.TST_PKG_ADM_END_DTE," +
                        "ADM_LIST.TST_ADM_EXTNSN_FLG,TST_ADM_INFO.TST_ADM_CDE,TST_ADM_INFO.ADM_NAM,TST_ADM_INFO.STRT_DTE," +
                        "TST_ADM_INFO.END_DTE,TST_ADM_INFO.DLVY_MDE_CDE,TST_ADM_INFO.IBIS_PGM_CDE," +
                        "TST_ADM_INFO.TST_CDE,TST_ADM_INFO.CRET_DTM " +
                "FROM " + getSchemaName() + "TST_ADM_INFO LEFT OUTER JOIN " + getSchemaName() + "ADM_LIST " +
                "ON TST_ADM_INFO.CMPNT_PKG_CDE=ADM_LIST.CMPNT_PKG_CDE AND " +
                  "TST_ADM_INFO.TST_ADM_CDE=ADM_LIST.TST_ADM_CDE " +
                "WHERE TST_ADM_INFO.CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            // The package load time is formatted by Timestamp.toString, which includes fractional
            // seconds, hence the .FF in the mask. ADM_LIST rows count only for this load date;
            // admins with no ADM_LIST row also pass, because the outer join leaves the date null.
            String loadDate = (new java.sql.Timestamp(packageAdmData.getLoadDate())).toString();
            String loadDateString = "TO_TIMESTAMP ('" + loadDate + "','YYYY-MM-DD HH24:MI:SS.FF')";
            request += " AND (ADM_LIST.TST_PKG_LD_DTE IS NULL OR ADM_LIST.TST_PKG_LD_DTE = " + loadDateString + ")";

            statement = connection.prepareStatement(request);
            statement.setString(1, packageAdmData.getPkgId());
            rs = statement.executeQuery();

            Map<String, AdminData> adminDataMap = new HashMap<String, AdminData>();
            while (rs.next())
            {
                AdminData adminData = new AdminData();
                adminData.setPkgId(packageAdmData.getPkgId());
                // Adjusted dates and the extension flag come from ADM_LIST and are empty for
                // admins without a row there.
                adminData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                adminData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                String flag = rs.getString("TST_ADM_EXTNSN_FLG");
                adminData.setAdminExtended((flag != null) && flag.equals("Y"));
                adminData.setAdminCode(rs.getString("TST_ADM_CDE"));
                adminData.setAdminName(rs.getString("ADM_NAM"));
                adminData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                adminData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                // When the adjusted start reads back as 0, the admin is marked for update and its
                // base dates stand in as the adjusted dates.
                if (adminData.getAdjAdminStartDate() == 0)
                {
                    adminData.setUpdate(true);
                    adminData.setAdjAdminStartDate(adminData.getAdminStartDate());
                    adminData.setAdjAdminEndDate(adminData.getAdminEndDate());
                }
                adminData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                adminData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                adminData.setTestCode(rs.getString("TST_CDE"));
                adminData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());
                adminDataMap.put(adminData.getAdminCode(), adminData);
            }

            // The first statement is closed because statement and rs are reused for the ADM_LIST
            // query.
            rs.close();
            statement.close();

            // Current time without fractional seconds, in a mask without .FF, used as the cut-off
            // for adjusted end dates.
            java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
            String tsString = ts.toString();
            tsString = tsString.substring(0, tsString.indexOf("."));
            tsString = "TO_TIMESTAMP ('" + tsString + "','YYYY-MM-DD HH24:MI:SS')";

            //
            // Query for administrations in LOAD_DTE
            //
            request += " AND (ADM_LIST.TST_PKG_ADM_END_DTE IS NULL OR ADM_LIST.TST_PKG_ADM_END_DTE >= " + loadDateString + ")";
            // Second pass over ADM_LIST alone: entries for this load date whose adjusted end is
            // open or not yet past. Codes already found in the first pass are skipped, and the new
            // ones carry only ADM_LIST fields: adjusted dates, extension flag and creation time.
            request =
                "SELECT TST_PKG_LD_DTE,TST_ADM_CDE,TST_PKG_ADM_STRT_DTE," +
                        "TST_PKG_ADM_END_DTE,TST_ADM_EXTNSN_FLG,CRET_DTM " +
                "FROM " + getSchemaName() + "ADM_LIST " +
                "WHERE " +
                      "CMPNT_PKG_CDE=? AND " +
                      "ADM_LIST.TST_PKG_LD_DTE = " + loadDateString + " AND " +
                      "(ADM_LIST.TST_PKG_ADM_END_DTE IS NULL OR ADM_LIST.TST_PKG_ADM_END_DTE >= " + tsString + ")";

            statement = connection.prepareStatement(request);
            statement.setString(1, packageAdmData.getPkgId());
            rs = statement.executeQuery();
            while (rs.next())
            {
                long ldTime = rs.getTimestamp("TST_PKG_LD_DTE").getTime();
                String adminCode = rs.getString("TST_ADM_CDE");
                if ((adminCode != null) && (adminCode.length() > 0) && adminDataMap.get(adminCode) == null)
                {
                    // The load time is compared again in milliseconds, after the SQL already
                    // matched the same date.
                    if (ldTime == packageAdmData.getLoadDate())
                    {
                        AdminData adminData = new AdminData();
                        adminData.setPkgId(packageAdmData.getPkgId());
                        adminData.setAdminCode(adminCode);
                        adminData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                        adminData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                        String flag = rs.getString("TST_ADM_EXTNSN_FLG");
                        adminData.setAdminExtended((flag != null) && flag.equals("Y"));
                        adminData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());
                        adminDataMap.put(adminData.getAdminCode(), adminData);
                    }
                }
            }

            // Found admins pass through ServerUtility.consolidateAdminData with both flags true
            // before being returned; with none found an empty list is returned.
            if (adminDataMap.size() > 0)
            {
                List<AdminData> adminDataList = new ArrayList<AdminData>(adminDataMap.values());
                adminDataList = ServerUtility.consolidateAdminData(packageAdmData, adminDataList, true, true);

                return adminDataList;
            }

            return new ArrayList<AdminData>();
        }
        catch (SQLException e)
        {
            logger.error("getUpdatedAdminData() {}", request, e);
            throw new DatabaseAccessException("getUpdatedAdminData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Determine if there is an updated administration in the package specified,
     * with the end time to compare.  Returns true if such an administration
     * is detected; returns false otherwise.
     *
     * @param    pkgId - package ID
     * @param    endTime - end time to compare with updated administrations
     * @return    boolean - true if updated administration is detected; false otherwise
     * @throws   DatabaseAccessException
     */
    @Override
    public boolean isUpdateAdmin(String pkgId, long endTime)
    {
        Connection            connection = null;
        PreparedStatement             statement    = null;
        ResultSet             rs        = null;

        try
        {
            connection = getConnection();

            //
            // Query for package administration entries
            //
            String request =
                "SELECT TST_ADM_INFO.END_DTE FROM " + getSchemaName() + "TST_ADM_INFO " +
                "WHERE TST_ADM_INFO.CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            statement = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            rs = statement.executeQuery();
            // Exact millisecond equality: an end date that differs from endTime by any amount does
            // not count, and null end dates are skipped. Blocked Forms rows are excluded by the
            // query.
            while (rs.next())
            {
                java.sql.Timestamp timestamp = rs.getTimestamp("END_DTE");
                if ((timestamp != null) && (timestamp.getTime() == endTime))
                    return true;
            }

            return false;
        }
        catch (SQLException e)
        {
            logger.error("isAdminUpdateValid()", e);
            throw new DatabaseAccessException("isAdminUpdateValid()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Verify that the administration specified is valid.  An administration
     * is never valid if it exists in the TST_ADM_INFO table.  When the package
     * list is loaded from the database, the administration must be listed in the
     * ADM_LIST table; otherwise it must be part of the loaded package.
     * Returns true if valid; false otherwise.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @return    boolean - true if valid; false otherwise
     * @throws    DatabaseAccessException
     */
    @Override
    public boolean isAdminUpdateValid(String pkgId, String adminCode)
    {
        Connection            connection = null;
        PreparedStatement             statement    = null;
        ResultSet             rs        = null;

        try
        {
            connection = getConnection();

            // When the package list comes from the database, the outer join returns ADM_LIST
            // admins with a null second column if TST_ADM_INFO has no such row; the admin is valid
            // only in that case.
            if (ServerProperties.isLoadPackageListFromDatabase())
            {
                String request =
                    "SELECT ADM_LIST.TST_ADM_CDE,TST_ADM_INFO.TST_ADM_CDE FROM " + getSchemaName() + "ADM_LIST " +
                        "LEFT OUTER JOIN " + getSchemaName() + "TST_ADM_INFO " +
                    "ON ADM_LIST.CMPNT_PKG_CDE=TST_ADM_INFO.CMPNT_PKG_CDE AND " +
                      "ADM_LIST.TST_ADM_CDE=TST_ADM_INFO.TST_ADM_CDE " +
                    "WHERE ADM_LIST.CMPNT_PKG_CDE=?";

                statement = connection.prepareStatement(request);
                statement.setString(1, pkgId);
                rs = statement.executeQuery();
                while (rs.next())
                {
                    String admCode1 = rs.getString(1);
                    String admCode2 = rs.getString(2);
                    if ((admCode1 != null) && admCode1.equals(adminCode) && (admCode2 == null))
                        return true;
                }

                return false;
            }

            String request =
                "SELECT TST_ADM_CDE FROM " + getSchemaName() + "TST_ADM_INFO " +
                    "WHERE CMPNT_PKG_CDE=?";

            statement = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            rs = statement.executeQuery();

            Set<String> admCodeSet = new HashSet<String>();
            while (rs.next())
            {
                String admCode1 = rs.getString("TST_ADM_CDE");
                admCodeSet.add(admCode1);
            }

            // Otherwise validity needs the admin in the package that CacheManager has loaded, and
            // its absence from TST_ADM_INFO for that package.
            return ((CacheManager.getInstance().getLoadedPackage(pkgId).
                            getAdminData(adminCode) != null) &&
                    !admCodeSet.contains(adminCode));
        }
        catch (SQLException e)
        {
            logger.error("isAdminUpdateValid()", e);
            throw new DatabaseAccessException("isAdminUpdateValid()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

	/**
	 * <pre>
	 * SQL :  SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE LIKE 'Blocked Forms%' AND STRT_DTE &lt;= now AND END_DTE &gt;= now
	 * </pre>
	 */
	@Override
	public List<FormBlockInfo> getBlockFormData(String pkgId)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			// Current time truncated to whole seconds so it fits the mask; a block form counts
			// when now lies between its start and end, both ends inclusive.
			String now = (new Timestamp(System.currentTimeMillis())).toString();
			now = now.substring(0, now.indexOf("."));
			String nowTimestamp = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
			statement = connection.prepareStatement(
					"SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE LIKE 'Blocked Forms%' AND " +
					"STRT_DTE <= " + nowTimestamp + " AND " +
					"END_DTE >= " + nowTimestamp);
			statement.setString(1, pkgId);
			resultSet = statement.executeQuery();
			List<FormBlockInfo> blockedForms = new ArrayList<FormBlockInfo>();
			while(resultSet.next()) {
				FormBlockInfo blockedFormData = new FormBlockInfo();
				blockedFormData.setPkgId(pkgId);
				// Block forms are stored as administrations whose code starts with Blocked Forms,
				// so the admin code and name become the block id and name.
				blockedFormData.setFormBlockId(resultSet.getString("TST_ADM_CDE"));
				blockedFormData.setFormBlockName(resultSet.getString("ADM_NAM"));
				blockedFormData.setStartDate(resultSet.getTimestamp("STRT_DTE"));
				blockedFormData.setEndDate(resultSet.getTimestamp("END_DTE"));
				blockedForms.add(blockedFormData);
			}
			return blockedForms;
		} catch(SQLException sqlException) {
			logger.error("getBlockFormData()", sqlException);
			throw new DatabaseAccessException("getBlockFormData()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * SQL : SELECT COUNT(*) FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?
	 *
	 */
	@Override
	public boolean isAdminInfoExist(String pkgId, String adminCode)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			statement = connection.prepareStatement(
					"SELECT COUNT(*) FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE=?");
			statement.setString(1, pkgId);
			statement.setString(2, adminCode);
			resultSet = statement.executeQuery();
			// COUNT(*) without GROUP BY returns exactly one row, so the count decides the answer.
			if(resultSet.next())
			{
				int count = resultSet.getInt(1);
				return (count > 0);
			}
			return false;
		} catch(SQLException sqlException) {
			logger.error("isAdminInfoExist()", sqlException);
			throw new DatabaseAccessException("isAdminInfoExist()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE,CRET_DTM FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE!=? AND END_DTE IN (SELECT END_DTE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?)
	 * </pre>
	 */
	@Override
	public AdminData findAdminData(AdminData adminInfoData)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			// Finds the other admins of the same package whose end date equals that of the given
			// admin; the given admin itself is excluded by the != condition.
			statement = connection.prepareStatement(
					"SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE,CRET_DTM FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE!=? AND " +
					"END_DTE IN " +
					"(SELECT END_DTE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE=?)");
			statement.setString(1, adminInfoData.getPkgId());
			statement.setString(2, adminInfoData.getAdminCode());
			statement.setString(3, adminInfoData.getPkgId());
			statement.setString(4, adminInfoData.getAdminCode());
			resultSet = statement.executeQuery();
			List<AdminData> adminInfoList = new ArrayList<AdminData>();
			while(resultSet.next())
			{
				AdminData adminDataStore = new AdminData();
				adminDataStore.setPkgId(adminInfoData.getPkgId());
				adminDataStore.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				adminDataStore.setAdminName(resultSet.getString("ADM_NAM"));
				// The base start and end dates of each row are stored as adjusted dates on the
				// result.
				adminDataStore.setAdjAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				adminDataStore.setAdjAdminEndDate(resultSet.getTimestamp("END_DTE"));
				adminDataStore.setDeliveryModeCode(resultSet.getString("DLVY_MDE_CDE"));
				adminDataStore.setIbisProgramCode(resultSet.getString("IBIS_PGM_CDE"));
				adminDataStore.setTestCode(resultSet.getString("TST_CDE"));
				adminDataStore.setCreateTime(resultSet.getTimestamp("CRET_DTM").getTime());
				adminInfoList.add(adminDataStore);
			}
			if(adminInfoList.size() > 0)
			{
				// Sorted ascending by creation time, so the last element is the newest: create
				// times 100, 300 and 200 sort to 100, 200, 300 and the admin created at 300 is
				// returned. Null when no other admin shares the end date.
				Collections.sort(adminInfoList, new Comparator() {
					public int compareByCreateTime(AdminData dataOne, AdminData dataTwo)
					{
						return (new Long(dataOne.getCreateTime())).compareTo(new Long(dataTwo.getCreateTime()));
					}

					@Override
					public int compare(Object objOne, Object objTwo)
					{
						return compareByCreateTime((AdminData) objOne, (AdminData) objTwo);
					}
				});
				return (AdminData) adminInfoList.get(adminInfoList.size() - 1);
			}
			else
			{
				return null;
			}
		} catch(SQLException sqlException) {
			logger.error("findAdminData()", sqlException);
			throw new DatabaseAccessException("findAdminData()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : INSERT INTO &lt;schema&gt;TST_ADM_INFO (CMPNT_PKG_CDE,TST_ADM_CDE,ADM_NAM,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE,STRT_DTE,END_DTE) VALUES (?,?,?,?,?,?,?,?)
	 * </pre>
	 */
	@Override
	public void insertAdminInfoData(AdminData adminInfoData)
	{

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try
		{
			connection = getConnection();
			preparedStatement = connection.prepareStatement(
					"INSERT INTO " + getSchemaName() + "TST_ADM_INFO " +
					"(CMPNT_PKG_CDE," +
					"TST_ADM_CDE," +
					"ADM_NAM," +
					"DLVY_MDE_CDE," +
					"IBIS_PGM_CDE," +
					"TST_CDE," +
					"STRT_DTE," +
					"END_DTE) " +
					"VALUES " +
					"(?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?)");
			// the text columns are stored as text; a missing value is stored as 'null'
			preparedStatement.setString(1, String.valueOf(adminInfoData.getPkgId()));
			preparedStatement.setString(2, String.valueOf(adminInfoData.getAdminCode()));
			preparedStatement.setString(3, String.valueOf(adminInfoData.getAdminName()));
			preparedStatement.setString(4, String.valueOf(adminInfoData.getDeliveryModeCode()));
			preparedStatement.setString(5, String.valueOf(adminInfoData.getIbisProgramCode()));
			preparedStatement.setString(6, String.valueOf(adminInfoData.getTestCode()));
			preparedStatement.setTimestamp(7, new Timestamp(adminInfoData.getAdminStartDate()));
			preparedStatement.setTimestamp(8, new Timestamp(adminInfoData.getAdminEndDate()));
			preparedStatement.execute();
			return;
		} catch(SQLException sqlException) {
			throw new DatabaseAccessException(sqlException);
		}  finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : UPDATE &lt;schema&gt;TST_ADM_INFO SET ADM_NAM=?,STRT_DTE=?,END_DTE=? WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?
	 * </pre>
	 */
	@Override
	public void updateAdminInfoData(AdminData adminInfoData)
	{

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try
		{
			connection = getConnection();
			preparedStatement = connection.prepareStatement(
					"UPDATE " + getSchemaName() + "TST_ADM_INFO " +
					"SET ADM_NAM=?," +
					"STRT_DTE=?,END_DTE=? " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE=?");
			// Only name and base dates change; delivery mode, program code and test code stay as
			// inserted.
			preparedStatement.setString(1, adminInfoData.getAdminName());
			preparedStatement.setTimestamp(2, new Timestamp(adminInfoData.getAdminStartDate()));
			preparedStatement.setTimestamp(3, new Timestamp(adminInfoData.getAdminEndDate()));
			preparedStatement.setString(4, adminInfoData.getPkgId());
			preparedStatement.setString(5, adminInfoData.getAdminCode());
			preparedStatement.execute();
			return;
		} catch(SQLException sqlException) {
			throw new DatabaseAccessException(sqlException);
		}  finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * SQL :  DELETE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=?
	 * If adminCode is not null SQL : DELETE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?
	 *
	 */
	@Override
	public void deleteAdminInfoData(String pkgId, String adminCode)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			connection = getConnection();
			String sql = "DELETE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=?";
			// A null adminCode widens the delete to every admin of the package, Blocked Forms
			// entries included.
			if(adminCode != null) sql += " AND TST_ADM_CDE=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, pkgId);
			if(adminCode != null) statement.setString(2, adminCode);
			statement.execute();
			return;
		} catch(SQLException sqlException) {
			throw new DatabaseAccessException(sqlException);
		}  finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM &lt;schema&gt;APNTMT_STS_TYP ORDER BY APNTMT_STS_TYP_CDE
	 * </pre>
	 */
	@Override
	public AppointmentStatusData[] getAppointmentStatusData()
	{

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			statement = connection.createStatement();
			resultSet = statement.executeQuery(
					"SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM " + getSchemaName() + "APNTMT_STS_TYP " +
					"ORDER BY APNTMT_STS_TYP_CDE");
			ArrayList<AppointmentStatusData> appointmentStatusList = new ArrayList<AppointmentStatusData>();
			while(resultSet.next())
			{
				AppointmentStatusData appointmentStatusData = new AppointmentStatusData();
				appointmentStatusData.setStatusCode(resultSet.getInt("APNTMT_STS_TYP_CDE"));
				appointmentStatusData.setStatusDesc(resultSet.getString("APNTMT_STS_TYP_DESC"));
				appointmentStatusList.add(appointmentStatusData);
			}
			// Null instead of an empty array when the table is empty.
			AppointmentStatusData[] appointmentStatusArr = null;
			if(appointmentStatusList.size() > 0)
			{
				appointmentStatusArr = new AppointmentStatusData[appointmentStatusList.size()];
				appointmentStatusList.toArray(appointmentStatusArr);
			}
			return appointmentStatusArr;
		} catch(SQLException sqlException) {
			logger.error("getAppointmentStatusData()", sqlException);
			throw new DatabaseAccessException("getAppointmentStatusData()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}


	/**
	 * Selects the appointments of the given application version that are ready for XML generation.
	 * One condition group is built per override rule set, plus a last group for multi-day appointments;
	 * each group binds its override rule code, if any, and six cut-off timestamps after the leading
	 * "last update" timestamp and the ignore patterns.
	 */
	@Override
	public ArrayList<TestAppointmentData> getAppointmentsForXMLGeneration(
			int aplctnVrsnCde, XMLGenerationParameters[] parameterArray)
	{

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ArrayList<TestAppointmentData> testAppointments = new ArrayList<TestAppointmentData>();
		try
		{
			connection = getConnection();
			// Bind 1, set below, is a look-back start: only appointments updated after it are
			// considered. The version is pasted as an int.
			String sql = "SELECT APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE," +
					"APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,EXTRNL_APNTMT_NO," +
					"RSLT_SB_DIRCTY_NAM,APNTMT_SB_STS_TXT, PRBL_OBJ_FRM_NAM, MLTPL_DY_TST_FLG " +
					" FROM " + getSchemaName() + "APNTMT " +
					" WHERE APLCTN_VRSN_CDE=" + aplctnVrsnCde +
					" AND APNTMT_STS_LST_UPDT_TS > ?";
			// Add terms from the ignore regsysids.
			if(parameterArray[0].getRegsysidIgnorePatterns().size() > 0)
			{
				// Ignore patterns come only from the first parameter set and apply to every group;
				// each becomes a NOT LIKE ? bound in list order right after the start timestamp.
				for(String pattern: parameterArray[0].getRegsysidIgnorePatterns())
				{
					sql += " AND REG_SYS_ID NOT LIKE ?";
				}
			}
			sql += " AND (";
			// The loop runs parameterArray.length + 1 times: one OR branch per parameter set, then
			// a last branch for multi-day appointments. parameterArray must hold at least one
			// element, since element 0 supplies the shared values.
			for(int i = 0; i < parameterArray.length + 1; ++i)
			{
				if(i > 0)
				{
					sql += " OR ";
				}
				sql += "(";
				if(i < parameterArray.length)
				{
					//organize by rule-set...
					sql += "(MLTPL_DY_TST_FLG IS NULL OR MLTPL_DY_TST_FLG <> 'Y') AND ";
					String overrideRuleCode = parameterArray[i].getOverrideRuleCode();
					// A blank rule code selects packages without an XML rule code and binds
					// nothing; a non-blank one adds a ? that the binding loop fills with the same
					// code, so both loops must test blankness the same way.
					if(overrideRuleCode == null || "".equals(overrideRuleCode.trim()))
					{
						sql += "CMPNT_PKG_CDE IN (SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "TST_PKG_LST WHERE XML_PRCS_RUL_CDE IS NULL)";
					}
					else
					{
						sql += "CMPNT_PKG_CDE IN (SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "TST_PKG_LST WHERE XML_PRCS_RUL_CDE = ?) ";
					}

				}
				else
				{
					//last group (i = parameterArray.length): multi-day appointments
					sql += "(MLTPL_DY_TST_FLG IS NOT NULL AND MLTPL_DY_TST_FLG = 'Y') ";
				}

				// Every group gets the same status block: result-pending rows wait for one
				// cut-off; other rows pass at once for statuses 500, 504, 52 and 53, or once their
				// own cut-off has passed. The block holds six ? markers in the order the binding
				// loop sets them.
				sql += " AND (";
				// "Result pending" appt
				sql += " (APNTMT_SB_STS_TXT = 'Result Pending' AND APNTMT_STS_LST_UPDT_TS < ? " +
						" AND APNTMT_STS_TYP_CDE IN (500,504,51,52,53,31,32,33,34,20))" ;

				//OR (not result pending) AND (status 500/504/52/53, or another status whose cut-off time has passed)
				sql += "OR (";
				sql += " (APNTMT_SB_STS_TXT IS NULL OR APNTMT_SB_STS_TXT <> 'Result Pending') AND (";

				sql += "(APNTMT_STS_TYP_CDE IN (500,504,52,53) )";
				sql += " OR (APNTMT_STS_TYP_CDE= 5015 AND APNTMT_STS_LST_UPDT_TS < ?) ";
				sql += " OR ((APNTMT_STS_TYP_CDE >= 5020 AND APNTMT_STS_TYP_CDE < 5030) AND APNTMT_STS_LST_UPDT_TS < ?) ";
				sql += " OR (APNTMT_STS_TYP_CDE IN (501,502) AND APNTMT_STS_LST_UPDT_TS < ?) ";
				sql += " OR (APNTMT_STS_TYP_CDE IN (31,32,51) AND APNTMT_STS_LST_UPDT_TS < ?)";
				sql += " OR (APNTMT_STS_TYP_CDE IN (33,34,20) AND APNTMT_STS_LST_UPDT_TS < ?)";
				//close parenthesis
				sql += ")"; //the status list
				sql += ")"; //the (not result pending) section
				sql += ")"; //the ((result pending) OR (other states)) section

				//and close the one group['s]
				sql += ")";
			}
			//close it out...
			sql += ")"; // close the combinatory group-combo
			logger.info("getAppointmentsForXMLGeneration(): sql = {}", sql);
			preparedStatement = connection.prepareStatement(sql);
			// pick the longest of all the buffer times as the "extra time"
			long gentime = 0;
			// Example: sets with incomplete-appointment times of 30 and 45 minutes and a days
			// buffer of 2 in the first set give a start of now minus 45 minutes minus 48 hours.
			for(XMLGenerationParameters parameters: parameterArray)
			{
				gentime = Math.max(gentime, parameters.getIncompleteApptGenTimeMinutes());
			}
			Timestamp startTimestamp = new Timestamp(System.currentTimeMillis()
					- 60L * gentime * 1000L
					- 24L * parameterArray[0].getIncompleteApptGenerationTimeDaysBuffer() * 60L * 60L * 1000L);
			logger.debug("Setting timestamp 1 (getIncompleteApptGenerationTimeDaysBuffer) = {}", startTimestamp);
			preparedStatement.setTimestamp(1, startTimestamp);
			// Bind positions after the start: the ignore patterns, then for each parameter set an
			// optional rule code plus six cut-offs, then six multi-day cut-offs. Example: two
			// sets, one with a rule code, and one pattern give 1 + 1 + 1 + 12 + 6 = 21 parameters.
			int paramNumber = 2;
			for(String pattern: parameterArray[0].getRegsysidIgnorePatterns())
			{
				preparedStatement.setString(paramNumber++, pattern);
			}
			//now the non-multiday stuff
			for(XMLGenerationParameters parameters: parameterArray)
			{
				logger.debug("Setting parameters for override group {}", (parameters.getOverrideRuleCode()));
				String overrideRuleCode = parameters.getOverrideRuleCode();
				if(overrideRuleCode != null && !"".equals(overrideRuleCode.trim()))
				{
					preparedStatement.setString(paramNumber++, overrideRuleCode);
				}
				// Result pending case timestamp
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getResultPendingApptGenTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getResultPendingApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 5015 retry
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getGenRetryTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getGenRetryTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 5020 - 5029 retry
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getPostRetryTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getPostRetryTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 501/502 retry
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getAppointmentTimeoutMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getAppointmentTimeoutMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 31/32/51 statuses
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getTerminatedApptGenTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getTerminatedApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 33/34/20 statuses: idle time before we gen an incomplete package
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getIncompleteApptGenTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getIncompleteApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			}


			// The multi-day group uses one value, the first set's multi-day minutes, for all six
			// of its cut-offs; the log labels only mirror the positions of the other groups'
			// bindings.
			logger.debug("Setting parameters for multiday ");
			// like the above but one copy (no override groups)
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getResultPendingApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes()* 1000L);
			logger.debug("Setting multiday timestamp {} (getGenRetryTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getPostRetryTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes()* 1000L);
			logger.debug("Setting multiday timestamp {} (getAppointmentTimeoutMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getTerminatedApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getIncompleteApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);



			resultSet = preparedStatement.executeQuery();
			while(resultSet.next())
			{
				// Only the columns needed for XML generation are mapped; test center, admin codes
				// and similar fields stay unset.
				String testAppointmentNumber = resultSet.getString("APNTMT_NO");
				Timestamp lastUpdateTimestamp = resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS");
				int statusCode = resultSet.getInt("APNTMT_STS_TYP_CDE");
				String apptSubStatus = resultSet.getString("APNTMT_SB_STS_TXT");

				TestAppointmentData appointmentData = new TestAppointmentData(
						testAppointmentNumber,
						resultSet.getString("REG_SYS_ID"),
						resultSet.getInt("APLCTN_VRSN_CDE"),
						statusCode,
						lastUpdateTimestamp);
				appointmentData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				appointmentData.setObjectCode(resultSet.getInt("APNTMT_PRBL_OBJ_NO"));
				appointmentData.setFormCode(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				appointmentData.setSubStatus(apptSubStatus);
				appointmentData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				appointmentData.setResultDirectory(resultSet.getString("RSLT_SB_DIRCTY_NAM"));
				testAppointments.add(appointmentData);
			}
		} catch(SQLException sqlException) {
			logger.error("getAppointmentsForXMLGeneration()", sqlException);
			throw new DatabaseAccessException("getAppointmentsForXMLGeneration()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
		// Returned after the finally block; the list is created before the try, so an empty list,
		// not null, comes back when nothing qualifies.
		return testAppointments;
	}

	@Override
	public ArrayList<TestPkgList> getTestPkgList()
	{

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		ArrayList<TestPkgList> testPackages = null;
		try
		{
			connection = getConnection();
			statement = connection.createStatement();
			// Reads every package list row with run mode, XML processing mode and XML rule code;
			// the rule code may be null, and getAppointmentsForXMLGeneration picks such packages
			// through its XML_PRCS_RUL_CDE IS NULL branch.
			String sql = "SELECT CMPNT_PKG_CDE, RUN_MDE_CDE,XML_PRCS_MDE_CDE, XML_PRCS_RUL_CDE FROM " + getSchemaName() + "TST_PKG_LST ";
			resultSet = statement.executeQuery(sql);
			testPackages = new ArrayList<TestPkgList>();
			while(resultSet.next())
			{
				String testPackageCode = resultSet.getString("CMPNT_PKG_CDE");
				String runMode = resultSet.getString("RUN_MDE_CDE");
				String xmlProcessMode = resultSet.getString("XML_PRCS_MDE_CDE");
				String xmlProcessRule = resultSet.getString("XML_PRCS_RUL_CDE");
				testPackages.add(new TestPkgList(testPackageCode, runMode, xmlProcessMode, xmlProcessRule));
			}
		} catch(SQLException sqlException) {
			logger.error("getTestPkgList()", sqlException);
			throw new DatabaseAccessException("getTestPkgList()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
		return testPackages;
	}

    @Override
    public List<PackageAdminData> getPackageAdminList(String instanceId, boolean onlyLoadedData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            // The current time without fractional seconds is the cut-off: packages must not be
            // expired and, when onlyLoadedData is set, must have reached their load date.
            String timeStr = new Timestamp(System.currentTimeMillis()).toString();
            timeStr = timeStr.substring(0, timeStr.indexOf("."));
            timeStr = "TO_DATE ('" + timeStr + "','YYYY-MM-DD HH24:MI:SS')";
            String sql = "SELECT " + "TST_PKG_ADM.CMPNT_PKG_CDE," + "TST_PKG_ADM.TST_PKG_LD_DTE,"
                    + "TST_PKG_ADM.TST_PKG_EXPRTN_DTE," + "TST_PKG_ADM.TST_PKG_DMD_LD_HR_CNT,"
                    + "TST_PKG_ADM.TST_PKG_DMD_LD_FLG," + "TST_PKG_ADM.SRVR_ID," + "TST_PKG_LST.RUN_MDE_CDE,"
                    + "TST_PKG_LST.XML_PRCS_MDE_CDE,TST_PKG_LST.PKG_TYP_NAM,TST_PKG_LST.CMPNT_RVW_PKG_CDE "
                    + "FROM " + getSchemaName()
                    + "TST_PKG_LST," + getSchemaName() + "TST_PKG_ADM " + "WHERE "
                    + "TST_PKG_ADM.CMPNT_PKG_CDE=TST_PKG_LST.CMPNT_PKG_CDE" + " AND " + "TST_PKG_EXPRTN_DTE>="
                    + timeStr;
            if (onlyLoadedData) {
                sql += " AND TST_PKG_LD_DTE<=" + timeStr;
            }
            // A null instance id or ALL disables the filter; otherwise packages assigned to this
            // instance, to ALL or to no instance are returned.
            boolean filterByInstance = instanceId != null && !instanceId.equals("ALL");
            if (filterByInstance) {
                sql += " AND (" + "TST_PKG_ADM.SRVR_ID=? OR "
                        + "TST_PKG_ADM.SRVR_ID='ALL' OR " + "TST_PKG_ADM.SRVR_ID IS NULL)";
            }
            stmt = conn.prepareStatement(sql);
            if (filterByInstance) {
                stmt.setString(1, instanceId);
            }
            rs = stmt.executeQuery();
            Map<String, PackageAdminData> pkgAdmMap = new HashMap<>();
            Map<String, String> problemPkgMap = new HashMap<>();
            while (rs.next()) {
                String pkgId = rs.getString("CMPNT_PKG_CDE");
                String prevProblem = problemPkgMap.get(pkgId);
                if (prevProblem != null)
                    continue;

                Timestamp loadDate = rs.getTimestamp("TST_PKG_LD_DTE");
                Timestamp expDate = rs.getTimestamp("TST_PKG_EXPRTN_DTE");
                int demandLoadHour = rs.getInt("TST_PKG_DMD_LD_HR_CNT");
                String dmdLoadFlag = rs.getString("TST_PKG_DMD_LD_FLG");
                String dbInstanceId = rs.getString("SRVR_ID");
                // A null server id is reported as ALL, matching the filter, which treats NULL like
                // ALL.
                if (dbInstanceId == null)
                    dbInstanceId = "ALL";

                String preBuildObjectMode = rs.getString("RUN_MDE_CDE");
                String xmlProcessMode = rs.getString("XML_PRCS_MDE_CDE");
                String pkgType = rs.getString("PKG_TYP_NAM");
                // Without a stored package type, the id decides: DEMO found after the first
                // character gives DEMO, e.g. PKGDEMO1; an id that begins with DEMO has index 0 and
                // becomes TEST.
                if (pkgType == null) {
                    if (pkgId.indexOf("DEMO") > 0) {
                        pkgType = "DEMO";
                    } else {
                        pkgType = "TEST";
                    }
                }
                String reviewPkgId = rs.getString("CMPNT_RVW_PKG_CDE");

                // The join can return several rows per package; only the first row fills the
                // package fields, and later rows with the same id reuse that object.
                PackageAdminData pkgAdmData = pkgAdmMap.get(pkgId);
                if (pkgAdmData == null) {
                    pkgAdmData = new PackageAdminData();
                    pkgAdmMap.put(pkgId, pkgAdmData);

                    pkgAdmData.setPkgId(pkgId);
                    pkgAdmData.setLoadDate(loadDate);
                    pkgAdmData.setExpirationDate(expDate);
                    pkgAdmData.setDemandLoadHour(demandLoadHour);
                    // Single instance holds when the demand-load flag is null or N; any other
                    // value makes it false.
                    pkgAdmData.setSingleInstance((dmdLoadFlag == null || dmdLoadFlag.equals("N")));
                    pkgAdmData.setInstanceId(dbInstanceId);
                    pkgAdmData.setPreBuiltObjectMode(preBuildObjectMode);
                    pkgAdmData.setXmlProcessMode(xmlProcessMode);
                    pkgAdmData.setPkgType(pkgType);
                    pkgAdmData.setReviewPkgId(reviewPkgId);
                }
                // Admin and block-form lists are loaded for every row, each through its own
                // connection, so a package with several rows rereads them and keeps the last read.
                pkgAdmData.setAdminDataList(loadAdminDataList(pkgAdmData));
                pkgAdmData.setBlockFormDataList(getBlockFormData(pkgId));
            }

            for (String problem : problemPkgMap.values()) {
                logger.info("PACKAGE DATA PROBLEM: {}", problem);
            }

            // The order follows HashMap iteration and is not sorted.
            List<PackageAdminData> pkgAdmList = new ArrayList<>();
            if (pkgAdmMap.size() > 0) {
                pkgAdmList.addAll(pkgAdmMap.values());
            }
            return pkgAdmList;
        } catch (SQLException ex) {
            logger.error("getPackageAdminData()", ex);
            throw new DatabaseAccessException("getPackageAdminData()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Builds the admin list of one package for its current load date. The first query joins every
     * non-blocked admin to ADM_LIST; the second adds ADM_LIST entries for that load date that the
     * first did not yield. Both run on one connection, and results are keyed by admin code, so a
     * later row with the same code replaces an earlier one.
     */
    private List<AdminData> loadAdminDataList(PackageAdminData pkgAdmData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "";
        try {
            conn = getConnection();

            sql = "SELECT " + "ADM_LIST.TST_PKG_LD_DTE," + "ADM_LIST.TST_PKG_ADM_STRT_DTE,"
                    + "ADM_LIST.TST_PKG_ADM_END_DTE," + "ADM_LIST.TST_ADM_EXTNSN_FLG,"
                    + "TST_ADM_INFO.TST_ADM_CDE," + "TST_ADM_INFO.ADM_NAM," + "TST_ADM_INFO.STRT_DTE,"
                    + "TST_ADM_INFO.END_DTE," + "TST_ADM_INFO.DLVY_MDE_CDE," + "TST_ADM_INFO.IBIS_PGM_CDE,"
                    + "TST_ADM_INFO.TST_CDE," + "TST_ADM_INFO.CRET_DTM " + "FROM " + getSchemaName()
                    + "TST_ADM_INFO LEFT OUTER JOIN " + getSchemaName() + "ADM_LIST " + "ON "
                    + "TST_ADM_INFO.CMPNT_PKG_CDE=ADM_LIST.CMPNT_PKG_CDE" + " AND "
                    + "TST_ADM_INFO.TST_ADM_CDE=ADM_LIST.TST_ADM_CDE " + "WHERE "
                    + "TST_ADM_INFO.CMPNT_PKG_CDE=? AND "
                    + "TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            stmt = conn.prepareStatement(sql);
            stmt.setString(1, pkgAdmData.getPkgId());
            rs = stmt.executeQuery();
            Map<String, AdminData> adminDataMap = new HashMap<>();
            while (rs.next()) {
                AdminData admData = null;
                Timestamp loadDate = rs.getTimestamp("TST_PKG_LD_DTE");
                // Rows joined to ADM_LIST for another load date are skipped; rows without an
                // ADM_LIST match have a null date and are kept.
                if (loadDate != null && loadDate.getTime() != pkgAdmData.getLoadDate())
                    continue;

                admData = new AdminData();
                admData.setPkgId(pkgAdmData.getPkgId());
                admData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                admData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                String adminExtended = rs.getString("TST_ADM_EXTNSN_FLG");
                admData.setAdminExtended(
                        (adminExtended != null && adminExtended.equals("Y") ? true : false));

                admData.setAdminCode(rs.getString("TST_ADM_CDE"));
                admData.setAdminName(rs.getString("ADM_NAM"));
                admData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                admData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                admData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                admData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                admData.setTestCode(rs.getString("TST_CDE"));
                admData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());

                // no adjusted start date yet: fall back to the admin's own dates
                if (admData.getAdjAdminStartDate() == 0) {
                    admData.setUpdate(true);
                    admData.setAdjAdminStartDate(admData.getAdminStartDate());
                    admData.setAdjAdminEndDate(admData.getAdminEndDate());
                }

                adminDataMap.put(admData.getAdminCode(), admData);
            }
            // Closed explicitly because stmt and rs are reassigned for the second query.
            rs.close();
            stmt.close();

            sql = "SELECT " + "TST_PKG_LD_DTE," + "TST_ADM_CDE," + "TST_PKG_ADM_STRT_DTE,"
                    + "TST_PKG_ADM_END_DTE," + "TST_ADM_EXTNSN_FLG,CRET_DTM " + "FROM " + getSchemaName()
                    + "ADM_LIST " + "WHERE " + "CMPNT_PKG_CDE=? AND "
                    + "TST_ADM_CDE IS NOT NULL";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, pkgAdmData.getPkgId());
            rs = stmt.executeQuery();
            while (rs.next()) {
                long loadDate = rs.getTimestamp("TST_PKG_LD_DTE").getTime();
                String admCode = rs.getString("TST_ADM_CDE");
                if (admCode == null || admCode.length() == 0)
                    continue;

                // An ADM_LIST entry is added only when its code is new and its load time equals
                // the package's in milliseconds; such admins carry only adjusted dates, extension
                // flag and creation time.
                if (adminDataMap.get(admCode) == null && loadDate == pkgAdmData.getLoadDate()) {
                    AdminData admData = new AdminData();
                    admData.setPkgId(pkgAdmData.getPkgId());
                    admData.setAdminCode(admCode);
                    admData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                    admData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                    String adminExtended = rs.getString("TST_ADM_EXTNSN_FLG");
                    admData.setAdminExtended(
                            (adminExtended != null && adminExtended.equals("Y") ? true : false));
                    admData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());
                    adminDataMap.put(admData.getAdminCode(), admData);
                }
            }

            // Both branches return a new list; its order follows HashMap iteration.
            if (adminDataMap.size() > 0) {
                return new ArrayList<>(adminDataMap.values());
            } else {
                return new ArrayList<>();
            }
        } catch (SQLException ex) {
            logger.error("getAdminDataList() {}", sql, ex);
            throw new DatabaseAccessException("getAdminDataList()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public String[] getAllTestCenter(int appVersionCode) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();

            // Distinct centers with appointments in status 20 for the version, sorted by code;
            // null when there are none.
            sql = "SELECT DISTINCT TST_CNTR_CDE FROM " + getSchemaName() + "APNTMT " + "WHERE "
                    + "APNTMT_STS_TYP_CDE=" + 20 + " AND " + "APLCTN_VRSN_CDE="
                    + appVersionCode + " " + "ORDER BY TST_CNTR_CDE";
            rs = stmt.executeQuery(sql);
            ArrayList<String> centerList = new ArrayList<>();
            while (rs.next()) {
                centerList.add(rs.getString(1));
            }
            String[] centerArray = null;
            if (centerList.size() > 0) {
                centerArray = new String[centerList.size()];
                centerList.toArray(centerArray);
            }
            return centerArray;
        } catch (SQLException ex) {
            logger.error("getAllTestCenter(): {}", sql, ex);
            throw new DatabaseAccessException("getAllTestCenter()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public String[] getAllInstance(int appVersionCode) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();

            // Same selection as getAllTestCenter but for instance names and without ordering; null
            // when empty.
            sql = "SELECT DISTINCT TST_INSTNC_NAM FROM " + getSchemaName() + "APNTMT " + "WHERE "
                    + "APLCTN_VRSN_CDE=" + appVersionCode + " AND " + "APNTMT_STS_TYP_CDE="
                    + 20;
            rs = stmt.executeQuery(sql);
            ArrayList<String> instanceList = new ArrayList<>();
            while (rs.next()) {
                instanceList.add(rs.getString(1));
            }
            String[] instanceArray = null;
            if (instanceList.size() > 0) {
                instanceArray = new String[instanceList.size()];
                instanceList.toArray(instanceArray);
            }
            return instanceArray;
        } catch (SQLException ex) {
            logger.error("getAllInstance(): {}", sql, ex);
            throw new DatabaseAccessException("getAllInstance()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    // --------------------------------------------------------------------
    // ACD handling method
    // --------------------------------------------------------------------

    @Override
    public ACDParamData getACDData(String pkgId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        ACDParamData acdData = null;
        try {
            // With scripts loaded from the database, the newest ACD version of the package and
            // admin is chosen by the MAX subquery, which binds package and admin a second time; no
            // row leaves the result null.
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sql = "SELECT ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT " + "FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN " + "WHERE CMPNT_PKG_CDE=? AND "
                        + "TST_ADM_CDE=? AND " + "ADM_CNTRL_DFNTN_VRSN_NO =" + "(SELECT MAX(ADM_CNTRL_DFNTN_VRSN_NO) " + "FROM " + getSchemaName()
                        + "ADM_CNTRL_DFNTN " + "WHERE CMPNT_PKG_CDE=? AND " + "TST_ADM_CDE=?)";
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, pkgId);
                stmt.setString(2, adminCode);
                stmt.setString(3, pkgId);
                stmt.setString(4, adminCode);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    acdData = new ACDParamData(pkgId, adminCode);
                    acdData.setAcdId(rs.getString("ADM_CNTRL_DFNTN_ID"));
                    acdData.setAcdVersion(rs.getInt("ADM_CNTRL_DFNTN_VRSN_NO"));
                    acdData.setCreateTime(rs.getTimestamp("CRET_DTM"));
                    acdData.setAcdXMLData(rs.getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdData.setCompressedSize(rs.getInt("XML_CMPRSD_BYT_CNT"));
                    acdData.setUnCompressedSize(rs.getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {
                // File mode reads the single file at the configured ACD location whatever the
                // package and admin; ACD id and version stay unset.
                StringBuffer buf = new StringBuffer();
                File file = new File(ServerProperties.getACDLocation());
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String str = br.readLine();
                // skip anything before the first tag on the first line
                str = str.substring(str.indexOf("<"));
                // Lines are joined without line breaks, so the XML text loses its newlines before
                // compression.
                while (str != null) {
                    buf.append(str);
                    str = br.readLine();
                }
                br.close();

                acdData = new ACDParamData(pkgId, adminCode);
                // Bytes come from the platform default charset; compressed and raw lengths are
                // both recorded, as in the database form.
                byte[] dataSource = buf.toString().getBytes();
                byte[] cmprsdByte = ServerUtility.compressData(dataSource);
                acdData.setAcdXMLData(cmprsdByte);
                acdData.setCompressedSize(cmprsdByte.length);
                acdData.setUnCompressedSize(dataSource.length);
                acdData.setCreateTime(new Timestamp(file.lastModified()));
            }
        } catch (Exception ex) {
            // Any exception, file I/O included, is wrapped; in file mode the SQL text in the
            // message is null.
            throw new DatabaseAccessException("getACDData()\n" + sql, ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return (acdData);
    }

    @Override
    public ACDParamData getACDData(String pkgId, String adminCode, int acdVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        ACDParamData acdData = null;
        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                // Selects the exact version given, pasted as an int; the version on the result
                // comes from the argument.
                sql = "SELECT ADM_CNTRL_DFNTN_ID,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT " + "FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN " + "WHERE CMPNT_PKG_CDE=? AND "
                        + "TST_ADM_CDE=? AND " + "ADM_CNTRL_DFNTN_VRSN_NO="
                        + acdVersion;
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, pkgId);
                stmt.setString(2, adminCode);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    acdData = new ACDParamData(pkgId, adminCode);
                    acdData.setAcdId(rs.getString("ADM_CNTRL_DFNTN_ID"));
                    acdData.setAcdVersion(acdVersion);
                    acdData.setCreateTime(rs.getTimestamp("CRET_DTM"));
                    acdData.setAcdXMLData(rs.getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdData.setCompressedSize(rs.getInt("XML_CMPRSD_BYT_CNT"));
                    acdData.setUnCompressedSize(rs.getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {
                // File mode is the same as in the other getACDData and does not use acdVersion.
                StringBuffer buf = new StringBuffer();
                File file = new File(ServerProperties.getACDLocation());
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String str = br.readLine();
                // skip anything before the first tag on the first line
                str = str.substring(str.indexOf("<"));
                while (str != null) {
                    buf.append(str);
                    str = br.readLine();
                }
                br.close();

                acdData = new ACDParamData(pkgId, adminCode);
                byte[] dataSource = buf.toString().getBytes();
                byte[] cmprsdByte = ServerUtility.compressData(dataSource);
                acdData.setAcdXMLData(cmprsdByte);
                acdData.setCompressedSize(cmprsdByte.length);
                acdData.setUnCompressedSize(dataSource.length);
                acdData.setCreateTime(new Timestamp(file.lastModified()));
            }
        } catch (Exception ex) {
            throw new DatabaseAccessException("getACDData()\n" + sql, ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return (acdData);
    }

    @Override
    public void insertACDData(ACDParamData acdData) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection();
            // Version and both sizes are pasted into the SQL; package, admin, ACD id, XML blob and
            // creation time (now) are bound.
            pstmt = conn.prepareStatement(
                    "INSERT INTO " + getSchemaName() + "ADM_CNTRL_DFNTN " + "(CMPNT_PKG_CDE," + "TST_ADM_CDE,"
                            + "ADM_CNTRL_DFNTN_ID," + "ADM_CNTRL_DFNTN_VRSN_NO," + "XML_CMPRSD_BYT_CNT, "
                            + "XML_UNCMPRS_BYT_CNT, " + "ADM_CNTRL_DFNTN_SPEC_XML," + "CRET_DTM) "
                            + "VALUES (" + "?," + "?," + "?," + acdData.getAcdVersion() + ","
                            + acdData.getCompressedSize() + "," + acdData.getUnCompressedSize() + "," + "?,?)");
            pstmt.setString(1, acdData.getPkgId());
            pstmt.setString(2, acdData.getAdminCode());
            pstmt.setString(3, acdData.getAcdId());
            setValue(pstmt, 4, acdData.getAcdXMLData());
            setValue(pstmt, 5, new Timestamp(System.currentTimeMillis()));
            pstmt.execute();
        } catch (SQLException ex) {
            logger.error("insertACDData()", ex);
            throw new DatabaseAccessException("insertACDData()", ex);
        } finally {
            closeSqlObject(pstmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public void updateACDData(ACDParamData acdData) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection();
            // Sets version, id, XML, sizes and time on every row matching the package and admin,
            // whatever version those rows hold.
            pstmt = conn.prepareStatement("UPDATE " + getSchemaName() + "ADM_CNTRL_DFNTN SET "
                    + "ADM_CNTRL_DFNTN_VRSN_NO=" + acdData.getAcdVersion() + "," + "ADM_CNTRL_DFNTN_ID=?,"
                    + "ADM_CNTRL_DFNTN_SPEC_XML=?," + "XML_CMPRSD_BYT_CNT="
                    + acdData.getCompressedSize() + "," + "XML_UNCMPRS_BYT_CNT="
                    + acdData.getUnCompressedSize() + "," + "CRET_DTM=? " + "WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_ADM_CDE=?");
            pstmt.setString(1, acdData.getAcdId());
            setValue(pstmt, 2, acdData.getAcdXMLData());
            setValue(pstmt, 3, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(4, acdData.getPkgId());
            pstmt.setString(5, acdData.getAdminCode());
            pstmt.execute();
        } catch (SQLException ex) {
            logger.error("updateACDData()", ex);
            throw new DatabaseAccessException("updateACDData()", ex);
        } finally {
            closeSqlObject(pstmt);
            closeSqlObject(conn);
        }
    }
  /**
   * Second logger under the same class name, used by the template, test data and result log
   * methods below.
   */
  private static final Logger LOGGER = 
      LoggerFactory.getLogger(Result1AccessUtilities.class);

  // Result1AccessUtilitiesIF Interface Methods 
  
  @Override
  public List<DeliveryTemplateParamData> 
    getDeliveryTemplateData(final String inProgramId, final String inAdministrationId) {
    
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    
    try {
      // Database mode returns every template of the package and admin with its stored XML bytes
      // and sizes; an empty list means none.
      if (ServerProperties.isLoadScriptFromDatabase()) {
        connection = getConnection();
        querySql = "SELECT "
          + "DLVY_TMPLT_ID,CRET_DTM,XML_UNCMPRS_BYT_CNT,"
          + "XML_CMPRSD_BYT_CNT,DLVY_TMPLT_SPEC_XML FROM " 
          + this.getSchemaName() + "DLVY_TMPLT "
          + "WHERE CMPNT_PKG_CDE=? AND "
          + "TST_ADM_CDE=?";
        statement = connection.prepareStatement(querySql);
        statement.setString(1, inProgramId);
        statement.setString(2, inAdministrationId);
        resultSet = statement.executeQuery();

        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        while (resultSet.next()) {
          final DeliveryTemplateParamData templateData = 
              new DeliveryTemplateParamData(inProgramId, inAdministrationId);
          templateData.setTemplateID(resultSet.getString("DLVY_TMPLT_ID"));
          templateData.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
          templateData.setUnCompressedSize(resultSet.getInt("XML_UNCMPRS_BYT_CNT"));
          templateData.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
          templateData.setTemplateXMLData(resultSet.getBytes("DLVY_TMPLT_SPEC_XML"));
          outTemplateData.add(templateData);
        }
    
        return outTemplateData;
      } else {
        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        
        final File templateFile = 
            new File(ServerProperties.getDeliveryTemplateLocation());
        
        // File mode treats the configured location as a name stem: each file in its parent
        // directory whose name contains the stem's file name is read, e.g. stem tmpl matches
        // tmpl_A.xml and tmpl_B.xml.
        final File[] templateFiles = templateFile.getParentFile().listFiles(new FilenameFilter() {
          @Override
          public boolean accept(final File inDir, final String inFileName) {
            if (inFileName.indexOf(templateFile.getName()) >= 0) {
              return true;
            }
            return false;
          }
        });
        // throw a (what exception to throw?) if no file specified
        if(templateFiles == null) {
          final Exception templateFileError =  new Exception("No delivery template file specified");
          throw templateFileError;
        }
        // Each file is read like the ACD file: text before the first '<' on line one is cut, lines
        // are joined without breaks and the default-charset bytes are compressed. Template ids are
        // not set in this mode.
        for (final File file : templateFiles) {
          final StringBuffer templateData = new StringBuffer();
          final BufferedReader packageReader = new BufferedReader(
              new InputStreamReader(new FileInputStream(file)));
          String packageLine = packageReader.readLine();
          packageLine = packageLine.substring(packageLine.indexOf("<"));
          while (packageLine != null) {
            templateData.append(packageLine);
            packageLine = packageReader.readLine();
          }
          packageReader.close();
          
          // put in param data
          final DeliveryTemplateParamData data = new DeliveryTemplateParamData(inProgramId, inAdministrationId);
          data.setCreateTime(new Timestamp(file.lastModified()));
          
          final byte[] templateDataBytes = templateData.toString().getBytes();
          final byte[] templateCompressedBytes = ServerUtility.compressData(templateDataBytes);
          
          data.setTemplateXMLData(templateCompressedBytes);
          data.setCompressedSize(templateCompressedBytes.length);
          data.setUnCompressedSize(templateDataBytes.length);
          
          outTemplateData.add(data);
        }
        return outTemplateData;
      }
    } catch (final Exception inException) {
      throw new DatabaseAccessException("getDeliveryTemplateData()\n" + querySql, inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  @Override
  public DeliveryTemplateParamData 
    getDeliveryTemplateData(final String inProgramID, final String inAdministrationCode, final String inTemplateID) {

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    
    try {
      if (ServerProperties.isLoadScriptFromDatabase()) {
        connection = getConnection();
        // Database mode looks up one template by id and returns null when no row exists.
        querySql = "SELECT "
          + "CRET_DTM,XML_UNCMPRS_BYT_CNT,XML_CMPRSD_BYT_CNT,"
          + "DLVY_TMPLT_SPEC_XML FROM " 
          + this.getSchemaName() + "DLVY_TMPLT "
          + "WHERE CMPNT_PKG_CDE=? AND "
          + "TST_ADM_CDE=? AND "
          + "DLVY_TMPLT_ID=?";
        statement = connection.prepareStatement(querySql);
        statement.setString(1, inProgramID);
        statement.setString(2, inAdministrationCode);
        statement.setString(3, inTemplateID);
        resultSet = statement.executeQuery();

        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        if (resultSet.next()) {
          final DeliveryTemplateParamData templateData = 
              new DeliveryTemplateParamData(inProgramID, inAdministrationCode);
          templateData.setTemplateID(inTemplateID);
          templateData.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
          templateData.setUnCompressedSize(resultSet.getInt("XML_UNCMPRS_BYT_CNT"));
          templateData.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
          templateData.setTemplateXMLData(resultSet.getBytes("DLVY_TMPLT_SPEC_XML"));
          return templateData;
        }
        return null;
      } else {
        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        
        // File mode builds the name from the location, an underscore, the template id and .xml:
        // stem tmpl and id A give tmpl_A.xml. A missing file raises an exception that is wrapped.
        final File templateFile = 
            new File(ServerProperties.getDeliveryTemplateLocation() +"_"+inTemplateID+".xml");
        
        // throw a (what exception to throw?) if no file specified
        if(!templateFile.exists()) {
          final Exception templateFileError =  new Exception("No delivery template file specified");
          throw templateFileError;
        }
        final StringBuffer templateData = new StringBuffer();
        final BufferedReader packageReader = new BufferedReader(
            new InputStreamReader(new FileInputStream(templateFile)));
        String packageLine = packageReader.readLine();
        packageLine = packageLine.substring(packageLine.indexOf("<"));
        while (packageLine != null) {
          templateData.append(packageLine);
          packageLine = packageReader.readLine();
        }
        packageReader.close();
          
        // put in param data
        final DeliveryTemplateParamData data = new DeliveryTemplateParamData(inProgramID, inAdministrationCode);
        data.setCreateTime(new Timestamp(templateFile.lastModified()));
          
        final byte[] templateDataBytes = templateData.toString().getBytes();
        final byte[] templateCompressedBytes = ServerUtility.compressData(templateDataBytes);
          
        data.setTemplateXMLData(templateCompressedBytes);
        data.setCompressedSize(templateCompressedBytes.length);
        data.setUnCompressedSize(templateDataBytes.length);
        return data;
      }
    } catch (final Exception inException) {
      throw new DatabaseAccessException("getDeliveryTemplateData()\n" + querySql, inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }    
    
  @Override
  public void insertDeliveryTemplateData(final DeliveryTemplateParamData inTemplateParamData) {
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      connection = getConnection();
      // Sizes are pasted as quoted literals and converted by the database; package, admin,
      // template id, XML and the current time are bound.
      final String sql = "INSERT INTO "  
        + this.getSchemaName() + "DLVY_TMPLT "
        + "(CMPNT_PKG_CDE,"
        + "TST_ADM_CDE,"
        + "DLVY_TMPLT_ID,"
        + "XML_CMPRSD_BYT_CNT,"
        + "XML_UNCMPRS_BYT_CNT,"
        + "DLVY_TMPLT_SPEC_XML,"
        + "CRET_DTM) "
        + "VALUES (" 
        + "?," 
        + "?," 
        + "?,"
        + "'" + inTemplateParamData.getCompressedSize() + "',"
        + "'" + inTemplateParamData.getUnCompressedSize() + "',"
        + "?,?)";
      
      statement = connection.prepareStatement(sql);
      statement.setString(1, inTemplateParamData.getPkgId());
      statement.setString(2, inTemplateParamData.getAdminCode());
      statement.setString(3, inTemplateParamData.getTemplateID());
      setValue(statement, 4, inTemplateParamData.getTemplateXMLData());
      setValue(statement, 5, new Timestamp(System.currentTimeMillis()));
      
      statement.execute();
    } catch (final SQLException inException) {
      LOGGER.error("insertDeliveryTemplateData()", inException);
      throw new DatabaseAccessException("insertDeliveryTemplateData()", inException);
    } finally {
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  @Override
  public TestParamData getTestData(final String inProgramId, final String inAdministrationCode){
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      if (ServerProperties.isLoadScriptFromDatabase()) {
        connection = getConnection();
        // Database mode returns the first row for the package and admin, or null; file mode reads
        // the configured test data file the same way as the ACD file.
        querySql = "SELECT CRET_DTM,XML_CMPRSD_BYT_CNT,"
          + "XML_UNCMPRS_BYT_CNT,TST_DTA_SPEC_XML FROM " 
          + this.getSchemaName() + "TST_DTA "
          + "WHERE CMPNT_PKG_CDE=? AND "
          + "TST_ADM_CDE=?";
        statement = connection.prepareStatement(querySql);
        statement.setString(1, inProgramId);
        statement.setString(2, inAdministrationCode);
        resultSet = statement.executeQuery();
    
        if (resultSet.next()) {
          final TestParamData testData = 
              new TestParamData(inProgramId, inAdministrationCode);
          testData.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
          testData.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
          testData.setUnCompressedSize(resultSet.getInt("XML_UNCMPRS_BYT_CNT"));
          testData.setTestXMLData(resultSet.getBytes("TST_DTA_SPEC_XML"));
          return testData;
        }
        return null;
      } else {
        final StringBuffer packageData = new StringBuffer();

        final File packageFile = new File(ServerProperties.getTestDataLocation());
        final BufferedReader packageReader =
          new BufferedReader(new InputStreamReader(new FileInputStream(packageFile)));
        String packageLine = packageReader.readLine();
        packageLine = packageLine.substring(packageLine.indexOf("<"));
        while (packageLine != null) {
          packageData.append(packageLine);
          packageLine = packageReader.readLine();
        }
        packageReader.close();
        
        // put in param data
        TestParamData testParamData = 
          new TestParamData(inProgramId, inAdministrationCode);
        testParamData.setCreateTime(new Timestamp(packageFile.lastModified()));

        final byte[] packageDataBytes = packageData.toString().getBytes();
        final byte[] packageCompressedBytes = ServerUtility.compressData(packageDataBytes);

        testParamData.setTestXMLData(packageCompressedBytes);
        testParamData.setCompressedSize(packageCompressedBytes.length);
        testParamData.setUnCompressedSize(packageDataBytes.length);
    
        return testParamData;
      }
    } catch (final Exception inException) {
      throw new DatabaseAccessException("getTestData()\n" + querySql, inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }
  
  @Override
  public void insertTestData(final TestParamData inTestData) {
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      connection = getConnection();
      // Same layout as the template insert without an id: quoted sizes pasted, four values bound.
      final String sql ="INSERT INTO "  
              + this.getSchemaName() + "TST_DTA "
              + "(CMPNT_PKG_CDE,"
              + "TST_ADM_CDE,"
              + "XML_CMPRSD_BYT_CNT,"
              + "XML_UNCMPRS_BYT_CNT,"
              + "TST_DTA_SPEC_XML,"
              + "CRET_DTM) "
              + "VALUES (" 
              + "?," 
              + "?," 
              + "'" + inTestData.getCompressedSize() + "',"
              + "'" + inTestData.getUnCompressedSize() + "',"
              + "?,?)";
      statement = connection.prepareStatement(sql);
      statement.setString(1, inTestData.getPkgId());
      statement.setString(2, inTestData.getAdminCode());
      setValue(statement, 3, inTestData.getTestXMLData());
      setValue(statement, 4, new Timestamp(System.currentTimeMillis()));
      
      statement.execute();
    } catch (final SQLException inException) {
      LOGGER.error("insertTestData()", inException);
      throw new DatabaseAccessException("insertTestData()", inException);
    } finally {
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  @Override
  public List<ResultProcessLogData> getResultProcessLogData(final String inProgramId, 
      final String inAdministrationCode) {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      // The two arguments are matched against APNTMT_NO and REG_SYS_ID; the join with the status
      // type table adds each row's status description.
      querySql = "SELECT"
        + " RSLT_PRCS_LOG_SEQ,"
        + "APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," 
        + "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM," 
        + "LOG_MSG_TXT,LOG_DTL_CLB FROM " 
        + this.getSchemaName() + "RSLT_PRCS_LOG a," 
        + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
        + "WHERE a.APNTMT_NO=? AND "
        + "a.REG_SYS_ID=? AND "
        + "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      statement.setString(1, inProgramId);
      statement.setString(2, inAdministrationCode);
      resultSet = statement.executeQuery();
  
      List<ResultProcessLogData> outLogData = new ArrayList<ResultProcessLogData>();
      while (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(inProgramId,
            inAdministrationCode, resultSet.getInt("APLCTN_VRSN_CDE"), 
            resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
            resultSet.getTimestamp("LST_UPDT_DTM"), 
            resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        outLogData.add(logData);
      }
      return outLogData;
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }
  
  @Override
  public List<ResultProcessLogData> getResultProcessLogData() {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      // Returns every log row of every appointment, with appointment number and registration
      // system read from each row; there is no filter and no ordering.
      querySql = "SELECT"
        + " APNTMT_NO,REG_SYS_ID,"
        + "RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," 
        + "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM," 
        + "LOG_MSG_TXT,LOG_DTL_CLB FROM " 
        + this.getSchemaName() + "RSLT_PRCS_LOG a," 
        + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
        + "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      resultSet = statement.executeQuery();
  
      List<ResultProcessLogData> outLogData = new ArrayList<ResultProcessLogData>();
      while (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(
            resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), 
            resultSet.getInt("APLCTN_VRSN_CDE"), 
            resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
            resultSet.getTimestamp("LST_UPDT_DTM"), 
            resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        outLogData.add(logData);
      }
      return outLogData;
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  @Override
  public ResultProcessLogData getResultProcessLogData(final String inProgramId, 
      final String inAdministrationCode, final int inSequence) {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      // Addresses one log entry by sequence number, pasted as an int; null is returned after the
      // finally block when none matches.
      querySql = "SELECT"
                + " APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," 
                + "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM," 
                + "LOG_MSG_TXT,LOG_DTL_CLB FROM " 
                + this.getSchemaName() + "RSLT_PRCS_LOG a," 
                + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
                + "WHERE APNTMT_NO=? AND "
                + "REG_SYS_ID=? AND "
                + "RSLT_PRCS_LOG_SEQ=" + inSequence + " AND "
                + "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      statement.setString(1, inProgramId);
      statement.setString(2, inAdministrationCode);
      resultSet = statement.executeQuery();
  
      if (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(inProgramId,
                        inAdministrationCode, 
                        resultSet.getInt("APLCTN_VRSN_CDE"), 
                        resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
                        resultSet.getTimestamp("LST_UPDT_DTM"), 
                        resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(inSequence);
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        return logData;
      }
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
    return null;
  }

  @Override
  public List<ResultProcessLogData> getResultProcessLogData(final String inProgramId, 
      final String inAdministrationCode, final String inType) {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      // Filters on the status type code; the code column is not selected, so the inType argument
      // is set on each result.
      querySql = "SELECT RSLT_PRCS_LOG_SEQ,"
        + "APLCTN_VRSN_CDE,UPLDG_RSLT_STS_TYP_DSC," 
        + "LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT," 
        + "LOG_DTL_CLB FROM " 
        + this.getSchemaName() + "RSLT_PRCS_LOG a," 
        + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
        + "WHERE a.APNTMT_NO=? AND "
        + "a.REG_SYS_ID=? AND "
        + "a.UPLDG_RSLT_STS_TYP_CDE=? AND "
        + "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      statement.setString(1, inProgramId);
      statement.setString(2, inAdministrationCode);
      statement.setString(3, inType);
      resultSet = statement.executeQuery();
  
      List<ResultProcessLogData> outLogData = new ArrayList<ResultProcessLogData>();
      while (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(
            inProgramId, inAdministrationCode,
            resultSet.getInt("APLCTN_VRSN_CDE"), inType,
            resultSet.getTimestamp("LST_UPDT_DTM"), 
            resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        outLogData.add(logData);
      }
      return outLogData;
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

    /**
     * Filtered log listing: the version filter always applies, the others only when set. With
     * includeTestStatus the appointment table is joined in to add each appointment's current
     * status, which also drops log rows without a matching appointment.
     */
    @Override
    public List<ResultProcessLogData> getResultProcessLogData(
        String candidateId, String regSysId,
        int applicationVersion, String resultDirectory,
        String statusCode, String orderBy, boolean includeTestStatus) {
        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            if(includeTestStatus) {
                query = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ," +
                    "a.APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," +
                    "C.APNTMT_STS_TYP_CDE,b.UPLDG_RSLT_STS_TYP_DSC," +
                    "a.LST_UPDT_DTM,a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT," +
                    "a.LOG_DTL_CLB FROM " +
                    getSchemaName() + "RSLT_PRCS_LOG a," +
                    getSchemaName() + "UPLDG_RSLT_STS_TYP b," +
                    getSchemaName() + "APNTMT C " +
                    "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND " +
                    "a.APNTMT_NO=C.APNTMT_NO AND " +
                    "a.REG_SYS_ID=C.REG_SYS_ID AND " +
                    "a.APLCTN_VRSN_CDE=" + applicationVersion;
            } else {
                query = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ," +
                    "a.APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," +
                    "b.UPLDG_RSLT_STS_TYP_DSC," +
                    "a.LST_UPDT_DTM,a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT," +
                    "a.LOG_DTL_CLB FROM " +
                    getSchemaName() + "RSLT_PRCS_LOG a," +
                    getSchemaName() + "UPLDG_RSLT_STS_TYP b " +
                    "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND " +
                    "a.APLCTN_VRSN_CDE=" + applicationVersion;
            }
            // Filter values are collected in the same order as their ? markers and bound by
            // setParameters, so a new filter must append its condition and its value together.
            List<String> params = new ArrayList<String>();
            if(candidateId != null && candidateId.trim().length() > 0) {
                query += " AND a.APNTMT_NO=?";
                params.add(candidateId);
            }
            // regSysId and statusCode use All as the no-filter value; candidateId and
            // resultDirectory use blank.
            if(regSysId != null && !regSysId.equals("All")) {
                query += " AND a.REG_SYS_ID=?";
                params.add(regSysId);
            }
            // resultDirectory is used as a LIKE pattern unchanged, so any % must be part of the
            // argument.
            if(resultDirectory != null && resultDirectory.trim().length() > 0) {
                query += " AND a.LOG_DIRCTY_NAM LIKE ?";
                params.add(resultDirectory);
            }
            if(statusCode != null && !statusCode.equals("All")) {
                query += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
                params.add(statusCode);
            }

            /* Add ORDER BY */
            query += " ORDER BY " + checkOrderBy(orderBy);
            // a.APNTMT_NO is added as a final sort key unless the ordering already starts with it;
            // checkOrderBy has already rejected a null orderBy before startsWith runs.
            if(!orderBy.startsWith("a.APNTMT_NO"))
                query += ",a.APNTMT_NO";

            stmt = con.prepareStatement(query);
            setParameters(stmt, params);
            rs = stmt.executeQuery();
            List<ResultProcessLogData> logList
                = new ArrayList<ResultProcessLogData>();
            while (rs.next()) {
                ResultProcessLogData data = new ResultProcessLogData(
                    rs.getString("APNTMT_NO"), rs.getString("REG_SYS_ID"),
                    rs.getInt("APLCTN_VRSN_CDE"),
                    rs.getString("UPLDG_RSLT_STS_TYP_CDE"),
                    rs.getTimestamp("LST_UPDT_DTM"),
                    rs.getString("LOG_DIRCTY_NAM"));
                if(includeTestStatus) {
                    // The status is read as an int and stored as its decimal text.
                    data.setTestStatus(String.valueOf(rs.getInt("APNTMT_STS_TYP_CDE")));
                }
                data.setSequence(rs.getInt("RSLT_PRCS_LOG_SEQ"));
                data.setStatusText(rs.getString("UPLDG_RSLT_STS_TYP_DSC"));
                data.setMessage(rs.getString("LOG_MSG_TXT"));
                data.setLog(rs.getString("LOG_DTL_CLB"));
                logList.add(data);
            }
            return (List<ResultProcessLogData>)logList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("getResultProcessLogData(): {}", query, exp);
            throw new DatabaseAccessException("getResultProcessLogData()", exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    /**
     * Counts the rows the listing would show without the appointment join. resultDirectory gets %
     * appended here, so it matches as a prefix: dir1 matches dir1 and dir1/a.
     */
    @Override
    public int getResultProcessLogDataCount(String candidateId,
        String regSysId, int applicationVersion,
        String resultDirectory, String statusCode) {
        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            query = "SELECT COUNT(*) FROM " +
                getSchemaName() + "RSLT_PRCS_LOG a," +
                getSchemaName() + "UPLDG_RSLT_STS_TYP b " +
                "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND " +
                "APLCTN_VRSN_CDE=" + applicationVersion;
            List<String> params = new ArrayList<String>();
            if(candidateId != null && candidateId.trim().length() > 0) {
                query += " AND APNTMT_NO=?";
                params.add(candidateId);
            }
            if(regSysId != null && !regSysId.equals("All")) {
                query += " AND REG_SYS_ID=?";
                params.add(regSysId);
            }
            if(resultDirectory != null && resultDirectory.trim().length() > 0) {
                query += " AND LOG_DIRCTY_NAM LIKE ?";
                params.add(resultDirectory + "%");
            }
            if(statusCode != null && !statusCode.equals("All")) {
                query += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
                params.add(statusCode);
            }

            stmt = con.prepareStatement(query);
            setParameters(stmt, params);
            rs = stmt.executeQuery();
            int rowCount = 0;
            if (rs.next()) {
                rowCount = rs.getInt(1);
            }
            return rowCount;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("getResultProcessLogDataCount(): {}", query, exp);
            throw new DatabaseAccessException("getResultProcessLogDataCount()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    /**
     * Upsert keyed by appointment, registration system and result directory. A new directory gets
     * a fresh row with the next sequence number; an existing one has its time and status updated
     * and its log text extended. A null argument returns at once.
     */
    @Override
    public void updateResultProcessLogData(ResultProcessLogData data) {
        if(data == null)
            return;

        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        try {
            con = getConnection();

            /* Check to see if there is an existing record in the
             * result process log.  The result directory is used to lookup
             * the result process log.
             */
            query = "SELECT RSLT_PRCS_LOG_SEQ FROM " +
                getSchemaName() + "RSLT_PRCS_LOG " +
                "WHERE APNTMT_NO=? AND " +
                "REG_SYS_ID=? AND " +
                "LOG_DIRCTY_NAM=?";
            stmt = con.prepareStatement(query);
            // The lookup is by result directory, so each further directory of the same appointment
            // gets its own sequence.
            stmt.setString(1, data.getCandidateId());
            stmt.setString(2, data.getRegSysId());
            stmt.setString(3, data.getResultDirectory());
            rs = stmt.executeQuery();
            if(!rs.next()) {
                /* The query does not return any value or the
                 * result directory is not found.
                 * Close ResultSet and Statement.
                 * Query for highest sequence number.  Increment by 1 to
                 * create new sequence number.
                 */
                rs.close();
                stmt.close();
                query = "SELECT MAX(RSLT_PRCS_LOG_SEQ) FROM " +
                    getSchemaName() + "RSLT_PRCS_LOG " +
                    "WHERE APNTMT_NO=? AND " +
                    "REG_SYS_ID=?";
                stmt = con.prepareStatement(query);
                stmt.setString(1, data.getCandidateId());
                stmt.setString(2, data.getRegSysId());
                rs = stmt.executeQuery();
                // Example: existing sequences 1 and 2 give 3; with no rows MAX is NULL, read as 0,
                // giving 1.
                int seq = 1;
                if (rs.next()) {
                    seq = rs.getInt(1) + 1;
                }
                rs.close();
                stmt.close();
                // Sequence and system version are pasted; the other seven values are bound in
                // column order.
                query = "INSERT INTO " + getSchemaName() + "RSLT_PRCS_LOG " +
                    "(APNTMT_NO," +
                    "REG_SYS_ID," +
                    "RSLT_PRCS_LOG_SEQ," +
                    "APLCTN_VRSN_CDE," +
                    "UPLDG_RSLT_STS_TYP_CDE," +
                    "LST_UPDT_DTM," +
                    "LOG_DIRCTY_NAM," +
                    "LOG_MSG_TXT," +
                    "LOG_DTL_CLB) " +
                    "VALUES (?,?," +
                    seq + "," +
                    data.getSystemVersion() + ",?,?,?,?,?)";
                ps = con.prepareStatement(query);
                ps.setString(1, data.getCandidateId());
                ps.setString(2, data.getRegSysId());
                ps.setString(3, data.getStatus());
                setValue(ps, 4, data.getUpdateTimestamp());
                ps.setString(5, data.getResultDirectory());
                setValue(ps, 6, data.getMessage());
                setValue(ps, 7, data.getLog());
                logger.debug("updateResultProcessLogData(): " +
                    "Executing prepared statement: {}", query);
                ps.execute();
                ps.close();
            } else {
                /* A record was returned for the result directory. */
                int seq = rs.getInt("RSLT_PRCS_LOG_SEQ");
                // The found row's sequence is kept and the same row is updated below; rs and stmt
                // are closed before being reused.
                rs.close();
                stmt.close();

                /* Get current log because we need to append to it */
                if(data.getMessage() != null || data.getLog() != null) {
                    /* We need to set the message and log */
                    query = "SELECT LOG_DTL_CLB FROM " +
                        getSchemaName() + "RSLT_PRCS_LOG " +
                        "WHERE APNTMT_NO=? AND " +
                        "REG_SYS_ID=? AND " +
                        "RSLT_PRCS_LOG_SEQ=" + seq;
                    stmt = con.prepareStatement(query);
                    stmt.setString(1, data.getCandidateId());
                    stmt.setString(2, data.getRegSysId());
                    rs = stmt.executeQuery();
                    if(rs.next()) {
                        /* Extract current log */
                        String log = rs.getString("LOG_DTL_CLB");

                        /* Append the new log to the existing log */
                        if(data.getLog() != null && log != null &&
                            log.trim().length() > 0) {
                            // Example: stored log A and new log B become A, a line break, then B;
                            // a blank stored log is replaced rather than extended.
                            data.setLog(log + "\n" + data.getLog());
                        }
                    }
                    rs.close();
                    stmt.close();
                }
                // Message and log columns are only set when non-null, so a null message keeps the
                // stored one. The bind index shifts with them: with only a log, log is 3,
                // appointment 4 and registration system 5.
                query = "UPDATE " + getSchemaName() + "RSLT_PRCS_LOG " +
                    "SET LST_UPDT_DTM=?, UPLDG_RSLT_STS_TYP_CDE=?";
                if(data.getMessage() != null)
                    query += ", LOG_MSG_TXT=? ";

                if(data.getLog() != null)
                    query += ", LOG_DTL_CLB=?";
                query += " WHERE APNTMT_NO=? AND " +
                    "REG_SYS_ID=? AND " +
                    "RSLT_PRCS_LOG_SEQ=" + seq;

                ps = con.prepareStatement(query);
                setValue(ps, 1, data.getUpdateTimestamp());
                ps.setString(2, data.getStatus());
                int paramIndex = 3;
                if(data.getMessage() != null) {
                    setValue(ps, paramIndex++, data.getMessage());
                }
                if(data.getLog() != null) {
                    setValue(ps, paramIndex++, data.getLog());
                }
                ps.setString(paramIndex++, data.getCandidateId());
                ps.setString(paramIndex, data.getRegSysId());
                logger.debug("updateResultProcessLogData(): Executing prepared statement: {}", query);
                ps.execute();
                ps.close();
            }
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("updateResultProcessLogData() {}", query, exp);
            throw new DatabaseAccessException(
                "updateResultProcessLogData()", exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }

    @Override
    public void deleteResultProcessLogData(String candidateId, String regSysId) {
        Connection con =  null;
        PreparedStatement stmt = null;
        try {
            con = getConnection();
            // Deletes every sequence of the appointment's log; errors are rethrown without
            // logging.
            String query = "DELETE FROM " + getSchemaName() + "RSLT_PRCS_LOG " +
                "WHERE APNTMT_NO=? AND " +
                "REG_SYS_ID=?";
            stmt = con.prepareStatement(query);
            stmt.setString(1, candidateId);
            stmt.setString(2, regSysId);
            stmt.execute();
        } catch (SQLException exp) {
            throw new DatabaseAccessException("deleteResultProcessLogData()",
                exp);
        } finally {
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    @Override
    public List<ResultProcessStatus> getAllResultProcessStatus() {
        Connection con =  null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            stmt = con.createStatement();
            // All upload status types ordered by code, each as code and description.
            query = "SELECT UPLDG_RSLT_STS_TYP_CDE,UPLDG_RSLT_STS_TYP_DSC " +
                "FROM " + getSchemaName() + "UPLDG_RSLT_STS_TYP " +
                "ORDER BY UPLDG_RSLT_STS_TYP_CDE";

            rs = stmt.executeQuery(query);
            List<ResultProcessStatus> statusList
                = new ArrayList<ResultProcessStatus>();
            while (rs.next()) {
                ResultProcessStatus data = new ResultProcessStatus(
                    rs.getString("UPLDG_RSLT_STS_TYP_CDE"),
                    rs.getString("UPLDG_RSLT_STS_TYP_DSC"));
                statusList.add(data);
            }

            return statusList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.info("getAllResultProcessStatus(): {}", query, exp);
            throw new DatabaseAccessException("getAllResultProcessStatus()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    @Override
    public List<String> getUniqueXmlProcessRuleCodes() {
        Connection con =  null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            stmt = con.createStatement();
            // UNIQUE works as DISTINCT here; a NULL rule code, if present, comes back as a null
            // entry.
            query = "SELECT UNIQUE(XML_PRCS_RUL_CDE) FROM " + 
            getSchemaName() + "TST_PKG_LST";

            rs = stmt.executeQuery(query);
            List<String> xmlProcessRuleCodeList
                = new ArrayList<String>();
            while (rs.next()) {
                xmlProcessRuleCodeList.add(
                    rs.getString("XML_PRCS_RUL_CDE"));
            }

            return xmlProcessRuleCodeList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.info("getAllResultProcessStatus(): {}", query, exp);
            throw new DatabaseAccessException("getAllResultProcessStatus()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }
    /*
     * Code related to adding STN log to database
     */
    
    @Override
    public void insertSTNLogData(STNLogData data) {
        Connection con =  null;
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;

        try {
            con = getConnection();
            /*
             * query to get next IAS_LOG_ID from the sequence
             */
            query = "SELECT " + getSchemaName() + "IAS_LOG_SEQ.NEXTVAL FROM DUAL";
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                // The sequence value is stored on the caller's object and then pasted into the
                // INSERT as IAS_LOG_ID, so the caller can read the new id afterwards.
                data.setLogSeq(rs.getInt(1));
            }
            rs.close();
            stmt.close();

            query = "INSERT INTO " + getSchemaName() + "IAS_LOG " +
                "(IAS_LOG_ID," +
                "TST_CNTR_CDE," +
                "STN_NAM," +
                "STN_TYP_CDE," +
                "LOG_DTM," +
                "TST_ADM_CDE," +
                "STN_PGM_CDE," +
                "APNTMT_NO," +
                "REG_SYS_ID," +
                "LOG_MSG_TXT," +
                "IAS_LOG_TYP_CDE," +
                "LOG_CNTNT_TXT) " +
                "VALUES(" + data.getLogSeq() + "," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?)";
            ps = con.prepareStatement(query);
            ps.setString(1, data.getSiteCode());
            ps.setString(2, data.getStationName());
            ps.setString(3, data.getStationTypeCode());
            setValue(ps, 4, data.getLogTimestamp());
            setValue(ps, 5, data.getAdminCode());
            setValue(ps, 6, data.getStnProgramCode());
            setValue(ps, 7, data.getCandidateId());
            setValue(ps, 8, data.getRegSysId());
            setValue(ps, 9, data.getLogTitle());
            setValue(ps, 10, data.getLogTypeCode());
            setValue(ps, 11, data.getLogText());
            ps.execute();
        } catch (SQLException exp) {
            throw new DatabaseAccessException("insertSTNLogData()\n" + query, exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }

    @Override
    public List<STNLogData> getSTNLogData(String siteCode,
        String adminCode, String stnProgramCode, String stationName,
        String stationTypeCode, String candidateId, String regSysId, 
        String logTypeCode) {
        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            /*
             * Build query to get data from the IAS_LOG table
             */
            query = "SELECT IAS_LOG_ID,TST_CNTR_CDE,STN_NAM,IAS_LOG.STN_TYP_CDE," +
                "STN_TYP_DSC,LOG_DTM,TST_ADM_CDE,STN_PGM_CDE,APNTMT_NO," +
                "REG_SYS_ID,LOG_MSG_TXT,IAS_LOG.IAS_LOG_TYP_CDE,IAS_LOG_TYP_DSC," +
                "LOG_CNTNT_TXT FROM " + 
                getSchemaName() + "IAS_LOG," +
                getSchemaName() + "IAS_LOG_TYP," +
                getSchemaName() + "STN_TYP " +
                "WHERE IAS_LOG.STN_TYP_CDE=STN_TYP.STN_TYP_CDE AND " +
                "IAS_LOG.IAS_LOG_TYP_CDE=IAS_LOG_TYP.IAS_LOG_TYP_CDE ";
            // Each non-blank filter appends a condition and its value in step, bound later by
            // setParameters; with no filters, every log row joined to its station type and log
            // type is returned.
            List<String> params = new ArrayList<String>();
            if(siteCode != null && siteCode.trim().length() > 0) {
                query += " AND IAS_LOG.TST_CNTR_CDE=?";
                params.add(siteCode);
            }
            if(adminCode != null && adminCode.trim().length() > 0) {
                query += " AND IAS_LOG.TST_ADM_CDE=?";
                params.add(adminCode);
            }
            if(stnProgramCode != null && stnProgramCode.trim().length() > 0) {
                query += " AND IAS_LOG.STN_PGM_CDE=?";
                params.add(stnProgramCode);
            }
            if(stationName != null && stationName.trim().length() > 0) {
                query += " AND STN_NAM=?";
                params.add(stationName);
            }
            if(stationTypeCode != null && stationTypeCode.trim().length() > 0) {
                query += " AND STN_TYP_CDE=?";
                params.add(stationTypeCode);
            }
            if(candidateId != null && candidateId.trim().length() > 0) {
                query += " AND APNTMT_NO=?";
                params.add(candidateId);
            }
            if(regSysId != null && regSysId.trim().length() > 0) {
                query += " AND REG_SYS_ID=?";
                params.add(regSysId);
            }
            if(logTypeCode != null && logTypeCode.trim().length() > 0) {
                query += " AND IAS_LOG.IAS_LOG_TYP_CDE=?";
                params.add(logTypeCode);
            }

            /* Execute the query */
            stmt = con.prepareStatement(query);
            setParameters(stmt, params);
            rs = stmt.executeQuery();

            List<STNLogData> logList
                = new ArrayList<STNLogData>();
            while (rs.next()) {
                STNLogData data = new STNLogData();
                /* IAS_LOG */
                data.setLogSeq(rs.getInt("IAS_LOG_ID"));
                data.setSiteCode(rs.getString("TST_CNTR_CDE"));
                data.setStationName(rs.getString("STN_NAM"));
                data.setStationTypeCode(rs.getString("STN_TYP_CDE"));
                data.setStationTypeDesc(rs.getString("STN_TYP_DSC"));
                data.setLogTimestamp(rs.getTimestamp("LOG_DTM"));
                data.setAdminCode(rs.getString("TST_ADM_CDE"));
                data.setStnProgramCode(rs.getString("STN_PGM_CDE"));
                data.setCandidateId(rs.getString("APNTMT_NO"));
                data.setRegSysId(rs.getString("REG_SYS_ID"));
                data.setLogTitle(rs.getString("LOG_MSG_TXT"));
                data.setLogTypeCode(rs.getString("IAS_LOG_TYP_CDE"));
                data.setLogTypeDesc(rs.getString("IAS_LOG_TYP_DSC"));
                data.setLogText(rs.getString("LOG_CNTNT_TXT"));
                logList.add(data);
            }
            return (List<STNLogData>)logList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("getResultProcessLogDataCount(): {}", query, exp);
            throw new DatabaseAccessException("getResultProcessLogDataCount()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
        
    }

    /**
     * Binds each string to the ? at the same one-based position, so the list must follow the order
     * in which the conditions were appended.
     */
    private static void setParameters(PreparedStatement ps, List<String> params)
        throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }

    /**
     * Allows only letters, digits, underscores, dots, commas and whitespace, since the value is
     * pasted into SQL. a.LST_UPDT_DTM DESC passes; text with quotes, parentheses or semicolons, or
     * null, throws IllegalArgumentException.
     */
    private static String checkOrderBy(String orderBy) {
        if (orderBy == null || !orderBy.matches("[\\w.,\\s]+")) {
            throw new IllegalArgumentException(
                "Invalid ORDER BY clause: " + orderBy);
        }
        return orderBy;
    }

  @Override
  public List<TestAppointmentData> getMultiDaysAppointment
    (String testCenterCode, Timestamp testAdminDate, Timestamp maxAdminDate)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // cut off fraction of second part of Date
      String testAdminDateStr = testAdminDate.toString();
      String adminDateStr = testAdminDateStr.substring(0, testAdminDateStr.indexOf("."));
      String where = "TO_DATE ('" + adminDateStr + "','YYYY-MM-DD HH24:MI:SS')";
      String maxAdminDateStr = maxAdminDate.toString();
      String adminDateMaxStr = maxAdminDateStr.substring(0, maxAdminDateStr.indexOf("."));
      String whereMaxDate = "TO_DATE ('" + adminDateMaxStr	+ "','YYYY-MM-DD HH24:MI:SS')";

      conn = getConnection();
      // Selects a center's multi-day appointments whose admin date lies in the range, both bounds
      // inclusive; each result is flagged multi-day and also carries launch mode, cache proxy,
      // template, score version and ACD fields.
      queryStr = "SELECT APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,"
                 + "APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,"
                 + "PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,"
                 + "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,"
                 + "TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,"
                 + "EXTRNL_APNTMT_NO,TST_STRT_TS," + "LNCH_MDE_CDE,LCL_SRVR_NAM,"
                 + "RSLT_SB_DIRCTY_NAM,DLVY_TMPLT_ID,SCR_VRSN_TXT,ADM_CNTRL_DFNTN_ID,"
                 + "ADM_CNTRL_DFNTN_VRSN_NO,TST_ADM_DTE "
                 + "FROM "
                 + getSchemaName()
                 + "APNTMT "
                 + "WHERE TST_CNTR_CDE=?"
                 + " AND "
                 + "MLTPL_DY_TST_FLG='Y' AND " + "TST_ADM_DTE>=" + where
                 + " AND TST_ADM_DTE<=" + whereMaxDate;
      stmt = conn.prepareStatement(queryStr);
      stmt.setString(1, testCenterCode);
      rs = stmt.executeQuery();
      List<TestAppointmentData> testSessions = new ArrayList<TestAppointmentData>();
      while (rs.next())
      {
        TestAppointmentData testAppointmentData = new TestAppointmentData(
                rs.getString("APNTMT_NO"), rs.getString("REG_SYS_ID"),
                rs.getInt("APLCTN_VRSN_CDE"), rs.getInt("APNTMT_STS_TYP_CDE"),
                rs.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

        testAppointmentData.setPackageId(rs.getString("CMPNT_PKG_CDE"));
        testAppointmentData.setObjectCode(rs.getInt("APNTMT_PRBL_OBJ_NO"));
        testAppointmentData.setFormCode(rs.getString("PRBL_OBJ_FRM_NAM"));
        testAppointmentData.setSubStatus(rs.getString("APNTMT_SB_STS_TXT"));
        testAppointmentData.setAdminCode(rs.getString("TST_ADM_CDE"));
        testAppointmentData.setStnAdminCode(rs.getString("STN_ADM_CDE"));
        testAppointmentData.setStnProgramCode(rs.getString("STN_PGM_CDE"));
        testAppointmentData.setPackageCode(rs.getInt("TST_PKG_NO"));
        testAppointmentData.setPrometricAppointId(rs
                .getString("APNTMT_PRMTRC_NO"));
        testAppointmentData.setTestCenterCode(rs.getString("TST_CNTR_CDE"));
        testAppointmentData.setTestCenterLabCode(rs
                .getString("TST_CNTR_LAB_CDE"));
        testAppointmentData.setTestCenterSeatCode(rs
                .getString("TST_CNTR_SEAT_CDE"));
        testAppointmentData.setInstanceName(rs.getString("TST_INSTNC_NAM"));
        testAppointmentData.setExtAppointId(rs.getString("EXTRNL_APNTMT_NO"));
        testAppointmentData.setTestStartDate(rs.getTimestamp("TST_STRT_TS"));
        testAppointmentData.setLaunchMode(rs.getInt("LNCH_MDE_CDE"));
        testAppointmentData.setCacheProxyId(rs.getString("LCL_SRVR_NAM"));
        testAppointmentData.setResultDirectory(rs
                .getString("RSLT_SB_DIRCTY_NAM"));
        testAppointmentData.setDeliveryTemplateId(rs
                .getString("DLVY_TMPLT_ID"));
        testAppointmentData.setSkmVersion(rs.getString("SCR_VRSN_TXT"));
        testAppointmentData.setAcdId(rs.getString("ADM_CNTRL_DFNTN_ID"));
        testAppointmentData.setAcdVersion(rs
                .getInt("ADM_CNTRL_DFNTN_VRSN_NO"));
        testAppointmentData.setMultiDayTest(true);
        testAppointmentData.setAdminDate(rs.getTimestamp("TST_ADM_DTE"));
        testSessions.add(testAppointmentData);
      }
      return testSessions;
    } catch (SQLException sqle)
    {
      logger.error("getMultiDaysAppointment(): {}", queryStr, sqle);
      throw new DatabaseAccessException("getMultiDaysAppointment()", sqle);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }

  @Override
  public List<String> getAllPackageMappingName()
  {
    String queryStr = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      conn = getConnection();
      stmt = conn.createStatement();
      // Distinct mapping names in sorted order, leaving out names 23 characters long and names
      // starting with QL.
      queryStr = "SELECT DISTINCT TST_MAPPNG_NAM FROM "
                 + getSchemaName()
                 + "TST_PKG_MAPPNG "
                 + "WHERE LENGTH(TST_MAPPNG_NAM) <> 23 AND "
                 + "SUBSTR(TST_MAPPNG_NAM,1,2) <> 'QL' "
                 + "ORDER BY TST_MAPPNG_NAM";
      rs = stmt.executeQuery(queryStr);

      List<String> packageMappingName = new ArrayList<String>();
      while (rs.next())
      {
        packageMappingName.add(rs.getString("TST_MAPPNG_NAM"));
      }
      return packageMappingName;
    } catch (SQLException sqe)
    {
      throw new DatabaseAccessException("getAllPackageMappingName()\n"
                + queryStr, sqe);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }
  
  @Override
  public List<SiteInfoData> getConnectedSite(List<SiteInfoData> avaliableSite)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // An empty input list is returned as the same object without a query.
      if (avaliableSite.size() == 0)
      {
        return avaliableSite;
      }

      List<SiteInfoData> connectedSites = new ArrayList<SiteInfoData>();

      Map<String, SiteInfoData> siteMapping = new HashMap<String, SiteInfoData>();
      // One TST_CNTR_CDE=? per site joined by OR; cutting the last four characters removes the
      // trailing " OR ", so two sites give (TST_CNTR_CDE=? OR TST_CNTR_CDE=?).
      String whereClause = "(";
      for (SiteInfoData site : avaliableSite)
      {
        // Sites are indexed by code so each result row can find its input site; a repeated code
        // keeps the last site.
        siteMapping.put(site.getSiteCode(), site);
        whereClause += "TST_CNTR_CDE=? OR ";
      }
      whereClause = whereClause.substring(0, whereClause.length() - 4) + ")";

      // cache proxies updated within the last five minutes
      String nowDate = new Timestamp(
    		  System.currentTimeMillis() - 300000L).toString();
      nowDate = nowDate.substring(0, nowDate.indexOf("."));

      nowDate = "TO_TIMESTAMP ('" + nowDate + "','YYYY-MM-DD HH24:MI:SS')";

      conn = getConnection();

      queryStr = "SELECT DISTINCT TST_CNTR_CDE,TST_INSTNC_NAM,CCHE_PRXY_NO "
          + "FROM " + getSchemaName() + "CCHE_PRXY "
          + "WHERE CCHE_PRXY_LST_UPDT_TS >= " + nowDate + " AND "
          + whereClause;
      stmt = conn.prepareStatement(queryStr);
      int index = 1;
      for (SiteInfoData site : avaliableSite)
      {
        stmt.setString(index++, site.getSiteCode());
      }
      rs = stmt.executeQuery();

      while (rs.next())
      {
        // Each row gets the result of ReflectionUtil.clone on its input site, then instance and
        // proxy id are set on that result. A site served by several proxies or instances yields
        // several entries; sites with no proxy updated in the last five minutes yield none.
        SiteInfoData siteInfo = (SiteInfoData) ReflectionUtil
            .clone(siteMapping.get(rs.getString("TST_CNTR_CDE")));
        siteInfo.setServerInstanceName(rs.getString("TST_INSTNC_NAM"));
        siteInfo.setCacheProxyId(rs.getString("CCHE_PRXY_NO"));
        connectedSites.add(siteInfo);
      }

      return connectedSites;
    } catch (Exception sqle)
    {
      throw new DatabaseAccessException("getConnectedSite()\n" + queryStr, sqle);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }

  @Override
  public CacheProxyInfoData getCacheProxyInfoData(String cacheProxyId)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {

      // Only proxies whose last update lies within the past 300000 ms, five minutes, count as
      // connected.
      String nowDate = new Timestamp(
    		  System.currentTimeMillis() - 300000L).toString();
      nowDate = nowDate.substring(0, nowDate.indexOf("."));

      nowDate = "TO_TIMESTAMP ('" + nowDate + "','YYYY-MM-DD HH24:MI:SS')";

      conn = getConnection();

      queryStr = "SELECT TST_CNTR_CDE,TST_INSTNC_NAM FROM " + getSchemaName() + "CCHE_PRXY "
                 + "WHERE CCHE_PRXY_LST_UPDT_TS >= "
                 + nowDate
                 + " AND UPPER(CCHE_PRXY_NO)=?";

      stmt = conn.prepareStatement(queryStr);
      // Both sides are upper-cased, so the proxy id matches case-insensitively; the id on the
      // result keeps the caller's casing.
      stmt.setString(1, cacheProxyId.toUpperCase());
      rs = stmt.executeQuery();

      CacheProxyInfoData data = null;
      if (rs.next())
      {
        data = new CacheProxyInfoData();
        data.setCacheProxyId(cacheProxyId);
        data.setSiteCode(rs.getString("TST_CNTR_CDE"));
        data.setServerURL("http://" + rs.getString("TST_INSTNC_NAM") + "/ibt");
      }

      return data;
    } catch (Exception sqle)
    {
      throw new DatabaseAccessException("getConnectedCacheProxy()\n"
                + queryStr, sqle);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }

  
  @Override
  public List<CacheProxyInfoData> getConnectedCacheProxy(String siteCode)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      
      // Same five-minute freshness rule; returns every connected proxy of the site, matched
      // case-insensitively, as an empty list when none.
      String nowDate = new Timestamp(
    		  System.currentTimeMillis() - 300000L).toString();
      nowDate = nowDate.substring(0, nowDate.indexOf("."));

      nowDate = "TO_TIMESTAMP ('" + nowDate + "','YYYY-MM-DD HH24:MI:SS')";

      conn = getConnection();

      queryStr = "SELECT CCHE_PRXY_NO,TST_INSTNC_NAM FROM " + getSchemaName()
                 + "CCHE_PRXY "
                 + "WHERE CCHE_PRXY_LST_UPDT_TS >= "
                 + nowDate
                 + " AND UPPER(TST_CNTR_CDE)=?";

      stmt = conn.prepareStatement(queryStr);
      stmt.setString(1, siteCode.toUpperCase());
      rs = stmt.executeQuery();

      List<CacheProxyInfoData> connectedCacheProxys = new ArrayList<CacheProxyInfoData>();

      while (rs.next())
      {
        CacheProxyInfoData data = new CacheProxyInfoData();
        data.setSiteCode(siteCode);
        data.setCacheProxyId(rs.getString("CCHE_PRXY_NO"));
        data.setServerURL("http://" + rs.getString("TST_INSTNC_NAM") + "/ibt");
        connectedCacheProxys.add(data);
      }

      return connectedCacheProxys;
    } catch (Exception sqle)
    {
      throw new DatabaseAccessException("getConnectedCacheProxy()\n"
                + queryStr, sqle);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }

  @Override
  public void markXbtUploadLogRequestSent(XbtUploadLogCommand requestInfo)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      conn = getConnection();
      
      // The site code is the part of the proxy id before the first colon, e.g. S1:CP2 gives S1;
      // the full id is matched against CCHE_PRXY_NO.
      String siteCode = requestInfo.getCPID().split(":")[0];

      queryStr = "UPDATE " + getSchemaName() + "TST_CNTR_CMD "
                 + "SET CMD_STS_CDE = 'SENT' WHERE CCHE_PRXY_NO = ?"
                 + " AND TST_CNTR_CDE =? "
                 + "AND TST_CNTR_CMD_SEQ=? ";

      stmt = conn.prepareStatement(queryStr);
      stmt.setString(1, requestInfo.getCPID());
      stmt.setString(2, siteCode);
      stmt.setString(3, String.valueOf(requestInfo.getCommandSeq()));
      // Marks one command SENT; the sequence is bound as text and the update count is not checked.
      stmt.executeUpdate();

    } catch (Exception sqle)
    {
      throw new DatabaseAccessException(
                "markXbtUploadLogRequestSent()\n" + queryStr, sqle);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }
  
  /**
   * Returns launch mode and cache proxy of an appointment as strings; for launch modes 5 and 6 it
   * adds the station names logged for the appointment. An unknown appointment raises a plain
   * Exception before any connection is opened.
   */
  @Override
  public Map<String, String> getXBTinfoForAppointment(String appointmentId,String regSystemId) throws Exception
  {
    Map<String,String> xBTinfo = new HashMap<String, String>();
    
    TestAppointmentData appointmentData = ServerUtility.getResult1AccessTestSession()
            .getAppointmentData(appointmentId,regSystemId, false);
    if (appointmentData == null)
    {
      throw new Exception("appointment not found for (" + appointmentId + "," 
                        + regSystemId + ").");
    }
    
    int launchMode = appointmentData.getLaunchMode();
    
    xBTinfo.put("launchMode", launchMode + "");
    xBTinfo.put("CP", appointmentData.getCacheProxyId());
    
    if(launchMode == 5 || launchMode == 6)
    {
      String queryStr = null;
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {      
        conn = getConnection();
        queryStr = "SELECT DISTINCT STN_NAM FROM "+this.getSchemaName() + "IAS_LOG WHERE APNTMT_NO = ? AND REG_SYS_ID = ?";
        
        stmt = conn.prepareStatement(queryStr);
        stmt.setString(1, appointmentId);
        stmt.setString(2, regSystemId);
        rs = stmt.executeQuery();
        
        String ADM = "";
        String WKS = "";
        
        // Names beginning ADM or WKS are joined with semicolons per kind: ADM1, WKS1 and WKS2 give
        // ADM=ADM1 and WKS=WKS1;WKS2. Other names are ignored; DISTINCT removes repeats but the
        // order follows the database.
        while(rs.next())
        {
          String s = rs.getString("STN_NAM");
          if(s.startsWith("ADM"))
          {
            ADM = ADM.equals("")?s:(ADM+";"+s);
          }else
            if(rs.getString("STN_NAM").startsWith("WKS"))
            {
              WKS = WKS.equals("")?s:(WKS+";"+s);
            }
        }
        xBTinfo.put("ADM", ADM);
        xBTinfo.put("WKS", WKS);
      }         
      catch(Exception e) 
      {
        logger.error(" Error getxBtInfoForAppointment() \nSQL = {}",queryStr, e);
        throw new DatabaseAccessException("Error getxBtInfoForAppointment() )", e);        
      }
      finally
      {
          closeSqlObject(rs);
          closeSqlObject(stmt);
          closeSqlObject(conn);
      }
    }    
    return xBTinfo;
  }
  

  @Override
  public List<TestSessionOverrideData>
    getTestSessionOverrideData(ProgramAdminKey adminKey,
                               String siteCode, String timeOverrideType)
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String query = null;
    String where = null;
    try
    {
      conn = getConnection();

      query = "SELECT TST_ADM_CDE,TST_CNTR_CDE,APNTMT_NO,REG_SYS_ID,"
              + "WNDW_OVRD_TYP_CDE,STRT_OVRD_DTE,END_OVRD_DTE,"
              + "MIN_OVRD_VAL_TXT,MAX_OVRD_VAL_TXT,CMNT_TXT FROM "
              + getSchemaName() + "TST_SESN_OVRD ";

      List<TestSessionOverrideData> overrideTimes = null;

      // Current time without fractional seconds, so only overrides active now, with start and end
      // inclusive, are returned.
      String now = new Timestamp(System.currentTimeMillis()).toString();
      now = now.substring(0, now.indexOf("."));
      now = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";

      where = "WHERE WNDW_OVRD_TYP_CDE=? AND "
          + "STRT_OVRD_DTE <= " + now + " AND " + "END_OVRD_DTE >= " + now
          + " AND " + "TST_ADM_CDE=? AND "
          + "(UPPER(TST_CNTR_CDE)=?"
          + " OR TST_CNTR_CDE IS NULL)"
          + "ORDER BY STRT_OVRD_DTE DESC,TST_SESN_OVRD_ID DESC";

      // First pass: overrides of the admin that name this site, matched case-insensitively, or
      // name no site; newest start first, ties broken by id descending.
      stmt = conn.prepareStatement(query + where);
      stmt.setString(1, timeOverrideType);
      stmt.setString(2, adminKey.getAdminName());
      stmt.setString(3, siteCode.toUpperCase());

      rs = stmt.executeQuery();
      while (rs.next())
      {
        if (overrideTimes == null)
        {
          overrideTimes = new ArrayList<TestSessionOverrideData>();
        }
        overrideTimes.add(mapTestSessionOverrideData(rs));
      }

      // Any first-pass row ends the search; the second pass runs only when it found nothing.
      if (overrideTimes != null)
      {
        return overrideTimes;
      }

      closeSqlObject(rs);
      closeSqlObject(stmt);

      // no site specific override found, look for the admin wide ones
      where = "WHERE WNDW_OVRD_TYP_CDE=? AND "
          + "STRT_OVRD_DTE <= " + now + " AND " + "END_OVRD_DTE >= " + now
          + " AND " + "TST_ADM_CDE=? "
          + "ORDER BY STRT_OVRD_DTE DESC,TST_SESN_OVRD_ID DESC";

      // The second pass drops the site condition, so overrides for any site of the admin qualify;
      // null is returned when this finds nothing too.
      stmt = conn.prepareStatement(query + where);
      stmt.setString(1, timeOverrideType);
      stmt.setString(2, adminKey.getAdminName());

      rs = stmt.executeQuery();
      while (rs.next())
      {
        if (overrideTimes == null)
        {
          overrideTimes = new ArrayList<TestSessionOverrideData>();
        }
        overrideTimes.add(mapTestSessionOverrideData(rs));
      }

      return overrideTimes;

    } catch (Exception e)
    {
      throw new DatabaseAccessException("getTestSessionOverrideData()\n"
        + query + where, e);
    } finally
    {
        closeSqlObject(rs);
        closeSqlObject(stmt);
        closeSqlObject(conn);
    }
  }

  @Override
  public void insertTestSessionOverrideData(TestSessionOverrideData overrideData)
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    String sql = null;

    try
    {
      conn = getConnection();

      // The id comes from TST_SESN_OVRD_ID_SEQ.NEXTVAL inside the INSERT; the ten other values are
      // bound in column order.
      sql = "INSERT INTO " + getSchemaName() + "TST_SESN_OVRD "
          + "(TST_SESN_OVRD_ID," + "TST_ADM_CDE," + "TST_CNTR_CDE,"
          + "APNTMT_NO," + "REG_SYS_ID," + "WNDW_OVRD_TYP_CDE,"
          + "STRT_OVRD_DTE," + "END_OVRD_DTE," + "MIN_OVRD_VAL_TXT,"
          + "MAX_OVRD_VAL_TXT," + "CMNT_TXT) "
          + "VALUES (TST_SESN_OVRD_ID_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?)";

      pstmt = conn.prepareStatement(sql);

      setValue(pstmt, 1, overrideData.getAdminCode());
      setValue(pstmt, 2, overrideData.getSiteCode());
      setValue(pstmt, 3, overrideData.getCandidateId());
      setValue(pstmt, 4, overrideData.getRegSysId());
      setValue(pstmt, 5, overrideData.getOverrideType());
      setValue(pstmt, 6, overrideData.getStartDate());
      setValue(pstmt, 7, overrideData.getEndDate());
      setValue(pstmt, 8, overrideData.getMinValue());
      setValue(pstmt, 9, overrideData.getMaxValue());
      setValue(pstmt, 10, overrideData.getComments());

      pstmt.execute();

    } catch (SQLException sqe)
    {
      logger.error("insertTestSessionOverrideData()\n{}", sql, sqe);
      throw new DatabaseAccessException("insertTestSessionOverrideData()", sqe);
    } finally
    {
        closeSqlObject(pstmt);
        closeSqlObject(conn);
    }
  }

  /**
   * Maps the current row of either override query into a new object; both queries select these
   * same columns.
   */
  private TestSessionOverrideData mapTestSessionOverrideData(ResultSet rs)
        throws SQLException
  {
    TestSessionOverrideData info = new TestSessionOverrideData();
    info.setAdminCode(rs.getString("TST_ADM_CDE"));
    info.setSiteCode(rs.getString("TST_CNTR_CDE"));
    info.setCandidateId(rs.getString("APNTMT_NO"));
    info.setRegSysId(rs.getString("REG_SYS_ID"));
    info.setOverrideType(rs.getString("WNDW_OVRD_TYP_CDE"));
    info.setStartDate(rs.getTimestamp("STRT_OVRD_DTE"));
    info.setEndDate(rs.getTimestamp("END_OVRD_DTE"));
    info.setMinValue(rs.getString("MIN_OVRD_VAL_TXT"));
    info.setMaxValue(rs.getString("MAX_OVRD_VAL_TXT"));
    info.setComments(rs.getString("CMNT_TXT"));
    return info;
  }

	/**
	 * Reads one control parameter of a site, matching the site case-insensitively, with no check
	 * of start and end times; only the first row is used and null means none. The extra-data blob
	 * becomes text with the platform default charset and is stored as comments.
	 */
	@Override
	public PropertyOverrideData getPropertyOverrideData(String siteCode,
	    String propertyName) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		try {
			// @formatter:off
			sql = new StringBuilder(
			    "SELECT TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_VAL_TXT,")
			    .append("TST_CNTR_CNTL_COND_TXT,TST_CNTR_CNTL_STRT_TS,")
			    .append("TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB ")
			    .append("FROM ").append(this.getSchemaName())
			    .append("TST_CNTR_CNTL ").append("WHERE UPPER(TST_CNTR_CDE)=?")
			    .append(" AND ")
			    .append("TST_CNTR_CNTL_PARM_NAM=?").toString();
			// @formatter:on

			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, siteCode.toUpperCase());
			statement.setString(2, propertyName);
			resultSet = statement.executeQuery();

			PropertyOverrideData result = null;
			if (resultSet.next()) {
				result = new PropertyOverrideData();
				result.setSiteCode(siteCode);
				result.setPropertyName(propertyName);
				result.setLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				result.setPropertyValue(resultSet
				    .getString("TST_CNTR_CNTL_PARM_VAL_TXT"));
				result.setCondition(resultSet.getString("TST_CNTR_CNTL_COND_TXT"));
				result
				    .setStartTime(resultSet.getTimestamp("TST_CNTR_CNTL_STRT_TS"));
				result.setEndTime(resultSet.getTimestamp("TST_CNTR_CNTL_END_TS"));

				byte[] bytes = resultSet.getBytes("TST_CNTR_CNTL_EXTR_DTA_BLB");
				if (bytes != null) {
					String comments = new String(bytes);
					result.setComments(comments);
				}
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getPropertyOverrideData()\n" + sql,
			    ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Reads several parameters of a site that are active now, start and end inclusive; an empty
	 * list means none matched.
	 */
	@Override
	public List<PropertyOverrideData> getPropertyOverrideData(String siteCode,
	    List<String> propertyNames) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		List<PropertyOverrideData> result = null;
		try {
			String dateString = new Timestamp(
			    System.currentTimeMillis()).toString();
			dateString = dateString.substring(0, dateString.indexOf("."));
			String timeStamp = "TO_TIMESTAMP ('" + dateString
			    + "','YYYY-MM-DD HH24:MI:SS')";
			// For two names, "(" plus two "TST_CNTR_CNTL_PARM_NAM=? OR " fragments loses its last
			// four characters and gets ")". Bind 1 is the upper-cased site; names follow from bind
			// 2 in list order.
			String name = "(";
			for (int i = 0; i < propertyNames.size(); i++) {
				name += "TST_CNTR_CNTL_PARM_NAM=? OR ";
			}
			name = name.substring(0, name.length() - 4) + ")";

			// @formatter:off
			sql = new StringBuilder(
			    "SELECT TST_CNTR_CNTL_PARM_NAM,TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_VAL_TXT,")
			    .append("TST_CNTR_CNTL_COND_TXT,TST_CNTR_CNTL_STRT_TS,")
			    .append("TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB ")
			    .append("FROM ").append(this.getSchemaName())
			    .append("TST_CNTR_CNTL ").append("WHERE UPPER(TST_CNTR_CDE)=?")
			    .append(" AND ")
			    .append("TST_CNTR_CNTL_STRT_TS <=").append(timeStamp)
			    .append(" AND ").append("TST_CNTR_CNTL_END_TS >=")
			    .append(timeStamp).append(" AND ").append(name).toString();
			// @formatter:on

			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			int index = 1;
			statement.setString(index++, siteCode.toUpperCase());
			for (String propName : propertyNames) {
				statement.setString(index++, propName);
			}
			resultSet = statement.executeQuery();

			result = new ArrayList<PropertyOverrideData>();
			while (resultSet.next()) {
				PropertyOverrideData propertyOverrideData = new PropertyOverrideData();
				propertyOverrideData.setSiteCode(siteCode);
				propertyOverrideData.setPropertyName(resultSet
				    .getString("TST_CNTR_CNTL_PARM_NAM"));
				propertyOverrideData.setLabCode(resultSet
				    .getString("TST_CNTR_LAB_CDE"));
				propertyOverrideData.setPropertyValue(resultSet
				    .getString("TST_CNTR_CNTL_PARM_VAL_TXT"));
				propertyOverrideData.setCondition(resultSet
				    .getString("TST_CNTR_CNTL_COND_TXT"));
				propertyOverrideData.setStartTime(resultSet
				    .getTimestamp("TST_CNTR_CNTL_STRT_TS"));
				propertyOverrideData.setEndTime(resultSet
				    .getTimestamp("TST_CNTR_CNTL_END_TS"));

				byte[] bytes = resultSet.getBytes("TST_CNTR_CNTL_EXTR_DTA_BLB");
				if (bytes != null) {
					String comments = new String(bytes);
					propertyOverrideData.setComments(comments);
				}

				result.add(propertyOverrideData);
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getPropertyOverrideData()\n" + sql,
			    ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	@Override
	public void insertOrUpdatePropertyOverrideData(PropertyOverrideData info) {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = null;
		try {
			connection = this.getConnection();

			// Existence is decided by getPropertyOverrideData on its own connection, without a
			// time-window check; a hit leads to an UPDATE of all value columns, otherwise an
			// INSERT.
			if (getPropertyOverrideData(info.getSiteCode(),
			    info.getPropertyName()) != null) {
				int index = 1;
				// @formatter:off
				sql = new StringBuilder("UPDATE ").append(this.getSchemaName())
				    .append("TST_CNTR_CNTL ").append("SET TST_CNTR_LAB_CDE=?,")
				    .append("TST_CNTR_CNTL_PARM_VAL_TXT=?,")
				    .append("TST_CNTR_CNTL_COND_TXT=?,")
				    .append("TST_CNTR_CNTL_STRT_TS=?,")
				    .append("TST_CNTR_CNTL_END_TS=?,")
				    .append("TST_CNTR_CNTL_EXTR_DTA_BLB=? ")
				    .append("WHERE UPPER(TST_CNTR_CDE)=?")
				    .append(" AND ")
				    .append("TST_CNTR_CNTL_PARM_NAM=?").toString();
				// @formatter:on
				statement = connection.prepareStatement(sql);
				setValue(statement, index++, info.getLabCode());
				setValue(statement, index++, info.getPropertyValue());
				setValue(statement, index++, info.getCondition());
				setValue(statement, index++, info.getStartTime());
				setValue(statement, index++, info.getEndTime());

				// Comments are stored as default-charset bytes, the inverse of the readers' new
				// String(bytes); null comments become an explicit BLOB null.
				if (info.getComments() != null) {
					setValue(statement, index++, info.getComments().getBytes());
				} else {
					statement.setNull(index++, Types.BLOB);
				}
				statement.setString(index++, info.getSiteCode().toUpperCase());
				statement.setString(index++, info.getPropertyName());
			} else {
				int index = 1;
				// @formatter:off
				sql = new StringBuilder("INSERT INTO ")
				    .append(this.getSchemaName()).append("TST_CNTR_CNTL ")
				    .append("(TST_CNTR_CDE,").append("TST_CNTR_LAB_CDE,")
				    .append("TST_CNTR_CNTL_PARM_NAM,")
				    .append("TST_CNTR_CNTL_PARM_VAL_TXT,")
				    .append("TST_CNTR_CNTL_COND_TXT,")
				    .append("TST_CNTR_CNTL_STRT_TS,")
				    .append("TST_CNTR_CNTL_END_TS,")
				    .append("TST_CNTR_CNTL_EXTR_DTA_BLB) ")
				    .append("VALUES (?,?,?,?,?,?,?,?)").toString();
				// @formatter:on

				statement = connection.prepareStatement(sql);
				// The site code is stored upper-cased, which matches the UPPER() comparisons used
				// by the readers and the update.
				setValue(statement, index++, info.getSiteCode().toUpperCase());
				setValue(statement, index++, info.getLabCode());
				setValue(statement, index++, info.getPropertyName());
				setValue(statement, index++, info.getPropertyValue());
				setValue(statement, index++, info.getCondition());
				setValue(statement, index++, info.getStartTime());
				setValue(statement, index++, info.getEndTime());
				if (info.getComments() != null) {
					setValue(statement, index++, info.getComments().getBytes());
				} else {
					statement.setNull(index++, Types.BLOB);
				}
			}
			statement.execute();
		} catch (SQLException ex) {
			logger.error("insertOrUpdatePropertyOverrideData()\n{}", sql, ex);
			throw new DatabaseAccessException("insertOrUpdatePropertyOverrideData()",
			    ex);
		} finally {
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	@Override
	public List<CenterWksReportData> getCenterWksReportData(String siteCode) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		List<CenterWksReportData> result = null;
		try {
			// Takes the newest System Information entry (log type 6) per site and station and
			// splits it in SQL. The station name splits at its "::" markers: WKS::M01::X gives
			// Station WKS, Machine M01 and IP_Address X. Each hardware field is the message text
			// from the end of its label to the start of the next label, less one separator
			// character; Wave_Input runs to the end.
			sql = "SELECT tst_cntr_cde,"
			    + "substr(stn_nam,1,3) Station,"
			    + "substr(stn_nam,instr(stn_nam,'::',1,1)+2,"
			    + "instr(stn_nam,'::',1,2) - (instr(stn_nam,'::',1,1)+2)) Machine,"
			    + "substr(stn_nam,instr(stn_nam,'::',1,2)+2) IP_Address,"
			    + "to_char(log_dtm,'MM/DD/YYYY HH:MI:SS AM') Last_Update,"
			    + "substr(log_msg_txt,instr(log_Msg_txt, 'Operating system : ', 1) + 19,"
			    + "instr(log_Msg_txt, 'CPU Speed (Mhz) : ', 1) - (instr(log_Msg_txt, 'Operating system : ', 1) + 19 ) - 1) OS,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18,"
			    + "instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) - (instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18) "
			    + "- 1) CPU,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33,"
			    + "instr(log_msg_txt, 'Available disk space (MB) : ', 1) - "
			    + "(instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33) - 1) MEM,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28,"
			    + "instr(log_msg_txt, 'Maximum Video resolution : ', 1) - "
			    + "(instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28) - 1) Disk,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27,"
			    + "instr(log_msg_txt, 'Display adapter : ', 1) - "
			    + "(instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27) - 1) Video,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Display adapter : ', 1) + 18,"
			    + "instr(log_msg_txt, 'Display monitor : ', 1) - "
			    + "(instr(log_msg_txt, 'Display adapter : ', 1) + 18) - 1) Display,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Display monitor : ', 1) + 18,"
			    + "instr(log_msg_txt, 'Wave Output Devices : ', 1) - "
			    + "(instr(log_msg_txt, 'Display monitor : ', 1) + 18) - 1) Monitor,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22,"
			    + "instr(log_msg_txt, 'Wave Input Devices : ', 1) - "
			    + "(instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22) - 1) Wave_Output,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21,"
			    + "LENGTH(log_msg_txt) - "
			    + "(instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21)) Wave_Input FROM "
			    + this.getSchemaName()
			    + "ias_log WHERE "
			    + "ias_log_typ_cde = 6 AND "
			    + "substr(log_msg_txt, 1, 18) = 'System Information' AND "
			    + "(tst_cntr_cde, stn_nam, log_dtm) IN "
			    + "(SELECT tst_cntr_cde, stn_nam, MAX(log_dtm) FROM "
			    + this.getSchemaName()
			    + "ias_log "
			    + "WHERE ias_log_typ_cde = 6 AND "
			    + "substr(log_msg_txt, 1, 18) = 'System Information' AND "
			    + "UPPER(tst_cntr_cde) = ? "
			    + "GROUP BY tst_cntr_cde, stn_nam) ORDER BY tst_cntr_cde, stn_nam";
			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			// The site is upper-cased for the inner query only; outer rows match through the
			// (center, station, time) triples it returns.
			statement.setString(1, siteCode.toUpperCase());
			resultSet = statement.executeQuery();

			result = new ArrayList<CenterWksReportData>();
			while (resultSet.next()) {
				CenterWksReportData centerWksReportData = new CenterWksReportData();
				centerWksReportData.setSiteCode(resultSet.getString("tst_cntr_cde"));
				centerWksReportData.setStationType(resultSet.getString("Station"));
				centerWksReportData.setMachineId(resultSet.getString("Machine"));
				centerWksReportData.setIPAddress(resultSet.getString("IP_Address"));
				centerWksReportData.setLastUpdate(resultSet.getString("Last_Update"));
				centerWksReportData.setOperatingSystem(resultSet.getString("OS"));
				centerWksReportData.setCpu(resultSet.getString("CPU"));
				centerWksReportData.setMemory(resultSet.getString("MEM"));
				centerWksReportData.setDisk(resultSet.getString("Disk"));
				centerWksReportData.setVideo(resultSet.getString("Video"));
				centerWksReportData.setDisplay(resultSet.getString("Display"));
				centerWksReportData.setMonitor(resultSet.getString("Monitor"));
				centerWksReportData.setWaveOuput(resultSet.getString("Wave_Output"));
				centerWksReportData.setWaveInput(resultSet.getString("Wave_Input"));
				result.add(centerWksReportData);
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getCenterWksReportData()\n" + sql, ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Lists all commands of a site and cache proxy, both compared case-insensitively, in database
	 * order; an empty list means none.
	 */
	@Override
	public List<CommandInfoData> getCommandInfoDataList(String siteCode, String cpId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		List<CommandInfoData> result = null;
		try {
			// @formatter:off
			sql = new StringBuilder(
			    "SELECT TST_CNTR_CDE,CCHE_PRXY_NO,TST_CNTR_CMD_SEQ,")
			    .append("CMD_TYP_CDE,CMD_STS_CDE,STN_TYP_CDE,STN_NAM_TXT,")
			    .append("CMD_STRT_DTM,CMD_END_DTM ").append("FROM ")
			    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
			    .append("WHERE UPPER(TST_CNTR_CDE)=?")
			    .append(" AND ")
			    .append("UPPER(CCHE_PRXY_NO)=?").toString();
			// @formatter:on

			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, siteCode.toUpperCase());
			statement.setString(2, cpId.toUpperCase());
			resultSet = statement.executeQuery();

			result = new ArrayList<CommandInfoData>();
			while (resultSet.next()) {
				CommandInfoData commandInfoData = new CommandInfoData(
				    resultSet.getString("TST_CNTR_CDE"),
				    resultSet.getString("CCHE_PRXY_NO"));
				commandInfoData.setCommandSeq(resultSet.getInt("TST_CNTR_CMD_SEQ"));
				commandInfoData.setCommandType(resultSet.getString("CMD_TYP_CDE"));
				commandInfoData
				    .setCommandStatus(resultSet.getString("CMD_STS_CDE"));
				commandInfoData
				    .setStationType(resultSet.getString("STN_TYP_CDE"));
				commandInfoData.setStationId(resultSet.getString("STN_NAM_TXT"));
				commandInfoData.setCommandStart(resultSet
				    .getTimestamp("CMD_STRT_DTM"));
				commandInfoData.setCommandEnd(resultSet.getTimestamp("CMD_END_DTM"));
				result.add(commandInfoData);
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getCommandInfoDataList()\n" + sql, ex);
		} finally {

			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	@Override
	public void insertOrUpdateCommandInfoData(CommandInfoData info) {
		Connection connection = null;
		PreparedStatement statement = null;
		PreparedStatement queryStatement = null;
		ResultSet resultSet = null;

		String sql = null;
		try {
			connection = this.getConnection();

			// A sequence other than -1 updates that existing command; -1 inserts a new one with
			// the next sequence of the site and proxy, which is also written back into info.
			if (info.getCommandSeq() != -1) {
				int index = 1;
				// @formatter:off
				sql = new StringBuilder("UPDATE ")
				    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
				    .append("SET CMD_TYP_CDE=?,").append("CMD_STS_CDE=?,")
				    .append("STN_TYP_CDE=?,").append("STN_NAM_TXT=?,")
				    .append("CMD_STRT_DTM=?,").append("CMD_END_DTM=? ")
				    .append("WHERE UPPER(TST_CNTR_CDE)=?")
				    .append(" AND ")
				    .append("UPPER(CCHE_PRXY_NO)=?")
				    .append(" AND ")
				    .append("TST_CNTR_CMD_SEQ=").append(info.getCommandSeq())
				    .toString();
				// @formatter:on

				statement = connection.prepareStatement(sql);
				setValue(statement, index++, info.getCommandType());
				setValue(statement, index++, info.getCommandStatus());
				setValue(statement, index++, info.getStationType());
				setValue(statement, index++, info.getStationId());
				setValue(statement, index++, info.getCommandStart());
				setValue(statement, index++, info.getCommandEnd());
				statement.setString(index++, info.getSiteCode().toUpperCase());
				statement.setString(index++, info.getCPId().toUpperCase());
			} else {
				// @formatter:off
				sql = new StringBuilder("SELECT MAX(TST_CNTR_CMD_SEQ) FROM ")
				    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
				    .append("WHERE UPPER(TST_CNTR_CDE)=?")
				    .append(" AND ")
				    .append("UPPER(CCHE_PRXY_NO)=?").toString();
				// @formatter:on

				queryStatement = connection.prepareStatement(sql);
				queryStatement.setString(1, info.getSiteCode().toUpperCase());
				queryStatement.setString(2, info.getCPId().toUpperCase());
				resultSet = queryStatement.executeQuery();

				// MAX returns a row even with no commands, NULL then, which getInt reads as 0, so
				// the first command gets 1 and later ones MAX + 1.
				if (resultSet.next()) {
					info.setCommandSeq(resultSet.getInt(1) + 1);
				} else {
					info.setCommandSeq(1);
				}

				resultSet.close();
				queryStatement.close();

				int index = 1;
				// @formatter:off
				sql = new StringBuilder("INSERT INTO ")
				    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
				    .append("(TST_CNTR_CDE,").append("CCHE_PRXY_NO,")
				    .append("TST_CNTR_CMD_SEQ,").append("CMD_TYP_CDE,")
				    .append("CMD_STS_CDE,").append("STN_TYP_CDE,")
				    .append("STN_NAM_TXT,").append("CMD_STRT_DTM,")
				    .append("CMD_END_DTM)").append("VALUES (?,?,?,?,?,?,?,?,?)")
				    .toString();
				// @formatter:on

				statement = connection.prepareStatement(sql);
				// The insert stores site and proxy as given, while lookups compare upper-cased
				// values, so mixed-case ids still match later.
				setValue(statement, index++, info.getSiteCode());
				setValue(statement, index++, info.getCPId());
				setValue(statement, index++, info.getCommandSeq());
				setValue(statement, index++, info.getCommandType());
				setValue(statement, index++, info.getCommandStatus());
				setValue(statement, index++, info.getStationType());
				setValue(statement, index++, info.getStationId());
				setValue(statement, index++, info.getCommandStart());
				setValue(statement, index++, info.getCommandEnd());
			}
			statement.execute();
		} catch (SQLException ex) {
			logger.error("insertOrUpdateCommandInfoData()\n{}", sql, ex);
			throw new DatabaseAccessException("insertOrUpdateCommandInfoData()",
			    ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(queryStatement);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Proposes the next appointment number for a prefix and registration system.
	 */
	@Override
	public String findLastUnusedAppointment(String regPrefix, String regSysId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		String sqlFmt = "SELECT MAX(APNTMT_NO) FROM %sAPNTMT WHERE APNTMT_NO "
		    + "LIKE ? AND REG_SYS_ID=?";
		try {
			sql = String.format(sqlFmt, this.getSchemaName());
			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			// MAX compares the numbers as text, which ranks them numerically only because they all
			// share the same 16-character zero-padded form.
			statement.setString(1, regPrefix + "%");
			statement.setString(2, regSysId);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				String appNum = resultSet.getString(1);
				if (appNum != null) {
					// Example: highest 0000000000001234 parses to 1234, adds 1 and is left-padded
					// with zeros to 16 characters, giving 0000000000001235. The highest value must
					// be numeric text for parseLong to succeed.
					appNum = String.valueOf((Long.parseLong(appNum) + 1));
					// appointment numbers are padded to 16 characters
					int num = 16 - appNum.length();
					for (int i = 0; i < num; i++) {
						appNum = "0" + appNum;
					}
					return appNum;
				}
			}
			// With no matching number, MAX yields NULL and the prefix is right-padded with zeros
			// to 16 characters: AB becomes AB followed by 14 zeros.
			String result = regPrefix;
			int num = 16 - result.length();
			for (int i = 0; i < num; i++) {
				result = result + "0";
			}
			return result;
		} catch (Exception e) {
			throw new DatabaseAccessException("findLastUnusedAppointment()\n" + sql,
			    e);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}
}
