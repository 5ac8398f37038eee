package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access methods for delivery weights, admin information and updated admin data.
 */
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

	/** Log to write */
	private final static Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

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

}
