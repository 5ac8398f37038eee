package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyInfoData;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessStatus;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

	/** Logger */
	private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);
	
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
		  		data = (SiteInfoData) ReflectionUtil.clone((Serializable) map.get(siteCode));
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

}
