package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.common.ProgramAdminKey;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access methods for XBT upload logs, appointment station lists, and
 * test session and property override data.
 */
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements
		Result1AccessUtilitiesIF {
	private static final Logger Log = LoggerFactory
			.getLogger(Result1AccessUtilitiesLambda.class);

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

}
