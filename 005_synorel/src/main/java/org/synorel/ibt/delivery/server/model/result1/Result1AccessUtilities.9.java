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

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyInfoData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilities extends Result1AccessBase implements
        Result1AccessUtilitiesIF
{
  private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

  /**
   * Returns every multi-day appointment of one test center whose admin date lies in
   * [testAdminDate, maxAdminDate]. An empty list means no match; null is never returned. Both
   * timestamps must be non-null.
   */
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
      // Relies on Timestamp.toString() always holding a '.', so the cut keeps exactly the
      // "yyyy-mm-dd hh:mm:ss" form the TO_DATE mask expects; 2024-03-01 08:30:00.0 becomes
      // "2024-03-01 08:30:00".
      String adminDateStr = testAdminDateStr.substring(0, testAdminDateStr.indexOf("."));
      // Both date bounds are inlined as literals and only the test center code is bound, so the
      // range is inclusive at both ends down to the second.
      String where = "TO_DATE ('" + adminDateStr + "','YYYY-MM-DD HH24:MI:SS')";
      String maxAdminDateStr = maxAdminDate.toString();
      String adminDateMaxStr = maxAdminDateStr.substring(0, maxAdminDateStr.indexOf("."));
      String whereMaxDate = "TO_DATE ('" + adminDateMaxStr	+ "','YYYY-MM-DD HH24:MI:SS')";

      conn = getConnection();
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
        // The query filters on MLTPL_DY_TST_FLG='Y', so the flag is set without reading the
        // column.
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

  /**
   * Distinct mapping names, sorted, leaving out names of length 23 and names starting with "QL".
   * An empty list when none remain.
   */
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
  
  /**
   * Keeps the sites that have a cache proxy row updated in the last five minutes, one entry per
   * distinct (site, instance, proxy) row. So a site may appear several times, or not at all.
   */
  @Override
  public List<SiteInfoData> getConnectedSite(List<SiteInfoData> avaliableSite)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // An empty input would leave "(" and then cut four characters from it below, so it returns
      // early with the same list.
      if (avaliableSite.size() == 0)
      {
        return avaliableSite;
      }

      List<SiteInfoData> connectedSites = new ArrayList<SiteInfoData>();

      Map<String, SiteInfoData> siteMapping = new HashMap<String, SiteInfoData>();
      String whereClause = "(";
      for (SiteInfoData site : avaliableSite)
      {
        // Duplicate site codes keep the last SiteInfoData in the map, but each still adds its own
        // placeholder and bound value, so the query stays consistent.
        siteMapping.put(site.getSiteCode(), site);
        whereClause += "TST_CNTR_CDE=? OR ";
      }
      // Drops the trailing " OR " (4 characters); with two sites this gives "(TST_CNTR_CDE=? OR
      // TST_CNTR_CDE=?)".
      whereClause = whereClause.substring(0, whereClause.length() - 4) + ")";

      // cache proxies updated within the last five minutes
      String nowDate = new Timestamp(
    		  System.currentTimeMillis() - 300000L).toString();
      // Timestamp.toString() always prints a fractional part, at least ".0", so indexOf(".") is
      // never -1. Cutting there leaves "yyyy-mm-dd hh:mm:ss", which matches the TO_TIMESTAMP mask;
      // a cutoff of 10:07:42.5 becomes "10:02:42" after the 300000 ms (five minute) shift.
      nowDate = nowDate.substring(0, nowDate.indexOf("."));

      nowDate = "TO_TIMESTAMP ('" + nowDate + "','YYYY-MM-DD HH24:MI:SS')";

      conn = getConnection();

      queryStr = "SELECT DISTINCT TST_CNTR_CDE,TST_INSTNC_NAM,CCHE_PRXY_NO "
          + "FROM " + getSchemaName() + "CCHE_PRXY "
          + "WHERE CCHE_PRXY_LST_UPDT_TS >= " + nowDate + " AND "
          + whereClause;
      stmt = conn.prepareStatement(queryStr);
      // Placeholders are bound in the same order the loop above appended them, starting at 1.
      int index = 1;
      for (SiteInfoData site : avaliableSite)
      {
        stmt.setString(index++, site.getSiteCode());
      }
      rs = stmt.executeQuery();

      while (rs.next())
      {
        // Each row gets its own clone, so several proxies at one site do not overwrite one
        // another's instance name and proxy id on the shared input object.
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

  /**
   * Looks up one cache proxy, matched without regard to case, that reported within the last five
   * minutes. Returns null when none did, and only the first row is used when several match.
   * cacheProxyId must be non-null.
   */
  @Override
  public CacheProxyInfoData getCacheProxyInfoData(String cacheProxyId)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {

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

  
  /**
   * All cache proxies of a site that reported within the last five minutes, with the site code
   * matched without regard to case. The list is empty if none reported; siteCode must be non-null.
   */
  @Override
  public List<CacheProxyInfoData> getConnectedCacheProxy(String siteCode)
  {
    String queryStr = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      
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

  /**
   * Marks one queued test center command as SENT. Zero matching rows is not treated as an error.
   */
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
      
      // The site code is the part of the proxy id before the first ':'; an id with no ':' yields
      // the whole id.
      String siteCode = requestInfo.getCPID().split(":")[0];

      queryStr = "UPDATE " + getSchemaName() + "TST_CNTR_CMD "
                 + "SET CMD_STS_CDE = 'SENT' WHERE CCHE_PRXY_NO = ?"
                 + " AND TST_CNTR_CDE =? "
                 + "AND TST_CNTR_CMD_SEQ=? ";

      stmt = conn.prepareStatement(queryStr);
      stmt.setString(1, requestInfo.getCPID());
      stmt.setString(2, siteCode);
      // The sequence is bound as a string, so the comparison against TST_CNTR_CMD_SEQ is left to
      // the database's conversion.
      stmt.setString(3, String.valueOf(requestInfo.getCommandSeq()));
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
   * Always fills "launchMode" and "CP". Only for launch modes 5 and 6 does it also add "ADM" and
   * "WKS", each a ';'-joined list of distinct station names with that prefix, or "" when there are
   * none. Throws if the appointment is not found.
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
        
        while(rs.next())
        {
          String s = rs.getString("STN_NAM");
          // Station names with neither prefix are ignored.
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
  

  /**
   * Active overrides of one type for an admin. Rows for the given site, or rows with no site, are
   * returned first. Only when none exist does it fall back to every site of the admin. Newest
   * start first, then highest id. Returns null, not an empty list, when nothing matches at all;
   * siteCode must be non-null.
   */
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

      // "now" is taken once, so both queries test the same instant.
      String now = new Timestamp(System.currentTimeMillis()).toString();
      now = now.substring(0, now.indexOf("."));
      now = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";

      where = "WHERE WNDW_OVRD_TYP_CDE=? AND "
          + "STRT_OVRD_DTE <= " + now + " AND " + "END_OVRD_DTE >= " + now
          + " AND " + "TST_ADM_CDE=? AND "
          + "(UPPER(TST_CNTR_CDE)=?"
          + " OR TST_CNTR_CDE IS NULL)"
          + "ORDER BY STRT_OVRD_DTE DESC,TST_SESN_OVRD_ID DESC";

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

      if (overrideTimes != null)
      {
        return overrideTimes;
      }

      // The first statement is closed before it is reused, because the finally block only closes
      // the last rs and stmt.
      closeSqlObject(rs);
      closeSqlObject(stmt);

      // no site specific override found, look for the admin wide ones
      where = "WHERE WNDW_OVRD_TYP_CDE=? AND "
          + "STRT_OVRD_DTE <= " + now + " AND " + "END_OVRD_DTE >= " + now
          + " AND " + "TST_ADM_CDE=? "
          + "ORDER BY STRT_OVRD_DTE DESC,TST_SESN_OVRD_ID DESC";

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

  /**
   * The id comes from TST_SESN_OVRD_ID_SEQ, so callers do not supply one. The ten bound values
   * follow the column list order.
   */
  @Override
  public void insertTestSessionOverrideData(TestSessionOverrideData overrideData)
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    String sql = null;

    try
    {
      conn = getConnection();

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
   * Maps the current row only; the caller moves the cursor.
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
}
