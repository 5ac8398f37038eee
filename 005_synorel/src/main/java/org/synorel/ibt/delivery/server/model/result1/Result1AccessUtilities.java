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

public class Result1AccessUtilities extends Result1AccessBase implements Result1AccessUtilitiesIF {

	private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

	/*
	 * Doubles single quotes so a value can sit inside a quoted SQL literal;
	 * null stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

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

	private static final String INSTANCE_APPOINT_BASE_SQL = "SELECT APNTMT_NO,REG_SYS_ID,APNTMT_STS_LST_UPDT_TS,"
			+ "CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM," + "APNTMT_SB_STS_TXT,LNCH_MDE_CDE,TST_ADM_CDE,"
			+ "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO," + "APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,"
			+ "TST_CNTR_SEAT_CDE,TST_STRT_TS,EXTRNL_APNTMT_NO FROM ";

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

	private static final String CENTER_APPOINT_BASE_SQL = "SELECT APNTMT_NO,REG_SYS_ID,APNTMT_STS_LST_UPDT_TS,"
			+ "CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM," + "APNTMT_SB_STS_TXT,TST_ADM_CDE,"
			+ "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO," + "APNTMT_PRMTRC_NO,TST_CNTR_LAB_CDE,"
			+ "TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,EXTRNL_APNTMT_NO FROM ";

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

	private static final String PACKAGE_APPOINT_BASE_SQL = "SELECT APNTMT_NO,APNTMT_STS_TYP_CDE,"
			+ "APNTMT_STS_LST_UPDT_TS," + "TST_CNTR_CDE,APNTMT_PRBL_OBJ_NO,PRBL_OBJ_FRM_NAM,"
			+ "APNTMT_SB_STS_TXT,TST_ADM_CDE," + "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,"
			+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,EXTRNL_APNTMT_NO " + "FROM ";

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

	@Override
	public boolean updateAppointmentStatusConditional(String appointNo, String regSysId, int oldStatusCode,
			int newStatusCode, String subStatus, String subStatusTxt, int reasonCode) {
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;

		try {
			connection = getConnection();
			String sql = "UPDATE " + getSchemaName() + "APNTMT " + "SET APNTMT_STS_TYP_CDE=" + newStatusCode + ","
					+ "APNTMT_STS_LST_UPDT_TS=?," + "APNTMT_SB_STS_TXT='" + escapeSqlLiteral(subStatusTxt) + "',"
					+ "TST_INSTNC_NAM='" + ServerProperties.getServerId() + "' " + "WHERE APNTMT_NO='"
					+ escapeSqlLiteral(appointNo) + "' AND " + "REG_SYS_ID='" + escapeSqlLiteral(regSysId) + "' AND "
					+ "APNTMT_STS_TYP_CDE=" + oldStatusCode;

			if (subStatus != null && subStatus.trim().length() > 0)
				sql += " AND APNTMT_SB_STS_TXT='" + escapeSqlLiteral(subStatus) + "'";

			logger.debug("updateAppointmentStatusConditional(): sql = {}", sql);

			PreparedStatement prepStatement = connection.prepareStatement(sql);
			setValue(prepStatement, 1, new Timestamp(System.currentTimeMillis()));

			int rowCount = prepStatement.executeUpdate();

			prepStatement.close();

			if (rowCount == 0) {
				logger.debug(
						"updateAppointmentStatusConditional(): for appt = {}, update returned rowCount {} so returning false",
						appointNo, rowCount);
				return false;
			}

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

		String whereClause = "";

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

		if (testAdminDate != null && !testAdminDate.trim().equals("")) {
			whereClause += " AND TST_ADM_DTE >= TO_TIMESTAMP('" + escapeSqlLiteral(testAdminDate)
					+ "','MM/DD/YYYY') AND " + "TST_ADM_DTE < (TO_TIMESTAMP('" + escapeSqlLiteral(testAdminDate)
					+ "','MM/DD/YYYY')+1)";
		}

		if (versionId > 0) {
			whereClause += " AND APLCTN_VRSN_CDE=" + versionId;
		}

		if (regSystemIds != null && regSystemIds.size() > 0) {
			whereClause += " AND REG_SYS_ID in (";
			for (String regSystemId : regSystemIds) {
				whereClause += ("'" + escapeSqlLiteral(regSystemId) + "',");
			}

			whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
		}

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

		if (!instanceName.equals("All")) {
			whereClause += " AND TST_INSTNC_NAM='" + escapeSqlLiteral(instanceName) + "'";
		}

		if (olderThan != -1) {
			whereClause += " AND APNTMT_STS_LST_UPDT_TS > SYSDATE - " + olderThan;
		}

		if (reportType.equals("summary")) {
			whereClause += " AND INSTR(CMPNT_PKG_CDE,'DEMO') = 0 AND TST_CNTR_CDE NOT IN"
					+ "('APCN-7592','APCN-9998')";
		}

		if (whereClause.length() > 0) {
			whereClause = " WHERE " + whereClause.substring("AND ".length());
		}

		if (orderBy != null) {
			whereClause = whereClause + " ORDER BY " + orderBy;
		}

		return whereClause;
	}
}
