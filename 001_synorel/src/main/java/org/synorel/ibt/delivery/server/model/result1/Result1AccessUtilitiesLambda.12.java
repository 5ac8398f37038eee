package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.model.common.CollectorUtilData;
import org.synorel.ibt.delivery.server.model.common.SqlStatement;
import org.synorel.ibt.delivery.server.standalone.APCJUploadStatusCollector;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.rs.util.NdcRestServiceThreadLocalContextHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF{
	private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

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
		
		CollectorUtilData CollectorUtilData1 = new CollectorUtilData();
		
		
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
				CollectorUtilData1.setPayload_seq(resultSet.getInt(1));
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
					"("+CollectorUtilData1.getPayload_seq()+","+payloadTypeCode+",?,?,?,?,?,?,?,?,?,?,?,?,?)";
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

}
