package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

	private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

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

}
