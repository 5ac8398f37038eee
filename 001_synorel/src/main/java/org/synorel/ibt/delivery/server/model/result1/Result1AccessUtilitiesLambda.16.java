package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.common.serverdata.AppointmentEvent;
import org.synorel.ibt.delivery.server.common.IbisContPkgRequest;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageLoadData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.XMLGenServerLessRegistry;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.synorel.ibt2.cloud.services.rds.domain.ULTestCenter;
import org.synorel.ibt2.cloud.services.rds.domain.ULTestCenterPK;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC data access for the result1 schema. Each method opens its own connection from getConnection
 * and closes it in finally, unless the caller passed one in. Table names are prefixed with
 * getSchemaName(), which already ends in a dot.
 */
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF 
{

   private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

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
			String appNum = resultSet.getString(1);
			return appNum;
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
			

			// A SQLException here is only printed, so this method returns null. Callers then fail
			// with a NullPointerException on prepareStatement, which the SQLException handlers
			// around them do not catch.
			conn = XMLGenServerLessRegistry.getInstance().getResult1DataSource().getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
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
