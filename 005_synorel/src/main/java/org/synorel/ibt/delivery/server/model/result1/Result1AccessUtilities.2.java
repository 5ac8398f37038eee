package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilities extends Result1AccessBase implements
		Result1AccessUtilitiesIF {

	private static final Logger logger = LoggerFactory
			.getLogger(Result1AccessUtilities.class);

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

	public void insertPreBuildObject(PreBuildObjectData data) {
		Connection connection = null;
		PreparedStatement pstmt = null;
		try {
			PreBuildObjectData.BlobData blobData = data.getPreBuiltObject();
			connection = this.getConnection();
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

				PreBuildObjectData[] result = (PreBuildObjectData[]) ServerUtility
						.convertByteToObject(ServerUtility.uncompressData(
								rs.getBytes("PRBL_OBJ_BLOB"), dataSize));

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
				PreBuildObjectData sampleData = dataArray[0];
				byte[] rawData = ServerUtility
						.convertObjectToByte(dataArray);
				byte[] compressData = ServerUtility.compressData(rawData);

				int rawSize = rawData.length;
				int compressSize = compressData.length;

				connection = this.getConnection();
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

}
