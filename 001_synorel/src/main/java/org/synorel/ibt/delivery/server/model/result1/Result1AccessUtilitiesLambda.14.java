package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.RtpAppointmentDataCntByPgmCode;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF
{
    private static final Logger Log  = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);
    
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

}
