package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.SecretKey;

import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.localserver.common.LSOfflineStatsEvent;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access methods for note form allocation, appointment lookups, LS offline statistics,
 * and test administration info.
 */
@SuppressWarnings("deprecation")
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

  private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getFormNamesByPackage(String packageCode) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt =null;
    try {
      conn = getConnection();
      sqlStmt = "SELECT DISTINCT tc.tst_cnfgn_tst_frm_txt FROM " + getSchemaName()
          + "TST_CNFGN tc WHERE tc.cmpnt_pkg_cde = ?"
          + " ORDER BY 1";
      Log.info(sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, packageCode);
      resultSet = stmt.executeQuery();
      List<String> list = new ArrayList<String>();
      while (resultSet.next()) {
        list.add(resultSet.getString("tst_cnfgn_tst_frm_txt"));
      }
      return list;
    } catch (SQLException e) {
      // The SQL text goes into the exception message so the failing statement can be identified.
      throw new DatabaseAccessException("getFormNamesByPackage()\n" + sqlStmt, e);
    } finally {
      // Closed in reverse order of creation: result set, statement, then connection.
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getNoteAppointmentPackages(int appVersion, String packageCode, String adminStartDate, String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // The scalar subquery looks up a mapping row named "NOT:" followed by the appointment's
      // package code. When one exists its package code is reported; otherwise NVL falls back to
      // the appointment's own code. More than one matching mapping row makes Oracle raise an error
      // for the whole query.
      sqlStmt = "SELECT distinct NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE "
          + "  FROM "
          + getSchemaName()
          + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?"
          + ",'MM/DD/YYYY') AND TO_DATE(?"
          + ",'MM/DD/YYYY')"
          + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
          + "AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' " + "AND SUBSTR(apt.CMPNT_PKG_CDE,0,3) = ?"
          + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      // Bind order follows the placeholders: start date, end date, then package prefix.
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      stmt.setString(3, packageCode);
      resultSet = stmt.executeQuery();
      List<String> resultList = new ArrayList<String>();
      while (resultSet.next()) {
        resultList.add(resultSet.getString("CMPNT_PKG_CDE"));
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getNonAdaNoteAppointmentPackages(int appVersion, String packageCode, String adminStartDate, String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // Identical to getNoteAppointmentPackages except that appointments with ADA_CAND_FLG = 'Y'
      // are excluded. Rows where that flag is NULL are also excluded, because a comparison with
      // NULL is never true.
      sqlStmt = "SELECT distinct NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE "
          + "  FROM "
          + getSchemaName()
          + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?"
          + ",'MM/DD/YYYY') AND TO_DATE(?"
          + ",'MM/DD/YYYY')"
          + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
          + " AND apt.ADA_CAND_FLG != 'Y' AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' "
          + "AND SUBSTR(apt.CMPNT_PKG_CDE,0,3) = ?"
          + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      stmt.setString(3, packageCode);
      resultSet = stmt.executeQuery();
      List<String> resultList = new ArrayList<String>();
      while (resultSet.next()) {
        resultList.add(resultSet.getString("CMPNT_PKG_CDE"));
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ArrayList<NoteAppointmentData> getNoteAppointmentData(int appVersion, String packageCode, String adminStartDate,
      String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // CMPNT_PKG_CDE is the mapped package code (or the raw code when no mapping exists), while
      // APPTPACKAGE always keeps the appointment's own code. The final condition accepts an
      // appointment when packageCode equals either of the two.
      sqlStmt =
          "SELECT /* note form allocation page - appointment query */ APT.APNTMT_NO, REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE, TST_ADM_DTE,"
              + "            NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE,CMPNT_PKG_CDE APPTPACKAGE "
              + "  FROM " + getSchemaName() + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?" + ",'MM/DD/YYYY') AND TO_DATE(?"
              + ",'MM/DD/YYYY')" + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
              + "AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' " + "AND ( ?" + " =  (SELECT m.cmpnt_pkg_cde"
              + " FROM TST_PKG_MAPPNG  m" + " WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam )  or        apt.CMPNT_PKG_CDE = ?"
              + ")" + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      // packageCode is bound twice: once for the mapped-code comparison and once for the raw-code
      // comparison.
      stmt.setString(3, packageCode);
      stmt.setString(4, packageCode);
      resultSet = stmt.executeQuery();
      ArrayList<NoteAppointmentData> resultList = new ArrayList<NoteAppointmentData>();
      while (resultSet.next()) {
        NoteAppointmentData resultData = new NoteAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"),
            resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
        resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
        resultData.setApptPackageId(resultSet.getString("APPTPACKAGE"));
        resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
        resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
        resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
        resultData.setAdminDate(resultSet.getDate("TST_ADM_DTE"));
        resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
        resultList.add(resultData);
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ArrayList<NoteAppointmentData> getNonAdaNoteAppointmentData(int appVersion, String packageCode, String adminStartDate,
      String adminEndDate) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // Same query as getNoteAppointmentData, plus the ADA_CAND_FLG != 'Y' filter, which also
      // drops rows where the flag is NULL.
      sqlStmt =
          "SELECT /* note form allocation page - appointment query */ APT.APNTMT_NO, REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE, TST_ADM_DTE,"
              + "            NVL ( (SELECT m.cmpnt_pkg_cde  FROM TST_PKG_MAPPNG  m         WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam    ) ,apt.cmpnt_pkg_cde) CMPNT_PKG_CDE,CMPNT_PKG_CDE APPTPACKAGE "
              + "  FROM " + getSchemaName() + "APNTMT   apt  WHERE TRUNC(apt.TST_ADM_DTE) BETWEEN TO_DATE(?" + ",'MM/DD/YYYY') AND TO_DATE(?"
              + ",'MM/DD/YYYY')" + "AND apt.APNTMT_NO NOT LIKE 'R%' AND apt.APNTMT_NO NOT LIKE 'QL%' "
              + "AND apt.CMPNT_PKG_CDE NOT LIKE 'DEM%' AND apt.TST_CNTR_CDE  NOT LIKE  'STNE%' AND apt.ADA_CAND_FLG != 'Y' " + "AND ( ?"
              + " =  (SELECT m.cmpnt_pkg_cde" + " FROM TST_PKG_MAPPNG  m" + " WHERE 'NOT' || ':'     || apt.cmpnt_pkg_cde = m.tst_mappng_nam )"
              + "  or        apt.CMPNT_PKG_CDE = ?" + ")" + " AND APT.APNTMT_STS_TYP_CDE = 0 ";

      Log.info("getAppointmentData {}", sqlStmt);
      stmt = conn.prepareStatement(sqlStmt);
      stmt.setString(1, adminStartDate);
      stmt.setString(2, adminEndDate);
      // Positions 3 and 4 both take packageCode, for the mapped and raw package-code comparisons.
      stmt.setString(3, packageCode);
      stmt.setString(4, packageCode);
      resultSet = stmt.executeQuery();
      ArrayList<NoteAppointmentData> resultList = new ArrayList<NoteAppointmentData>();
      while (resultSet.next()) {
        NoteAppointmentData resultData = new NoteAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"),
            resultSet.getInt("APLCTN_VRSN_CDE"), resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
        resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
        resultData.setApptPackageId(resultSet.getString("APPTPACKAGE"));
        resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
        resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
        resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
        resultData.setAdminDate(resultSet.getDate("TST_ADM_DTE"));
        resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
        resultList.add(resultData);
      }
      return resultList;
    } catch (SQLException e) {
      Log.info("getAppointmentData(): {}", sqlStmt, e);
      throw new DatabaseAccessException("getAppointmentData()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<DeliveryWeight> getTestConfigForNoteFormAllocation(String pkgId, String formCode, String adminCode) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    String sqlString = null;
    try {
      conn = getConnection();
      // A blank admin code (null, empty or whitespace only) selects the query without the
      // TST_ADM_CDE filter. The same flag later decides how many parameters are bound, so the SQL
      // text and the binding below must always agree.
      boolean noAdminCode = StringUtils.isBlank(adminCode);
      if (noAdminCode) {
        // Matches configurations stored under pkgId itself or under the package that
        // TST_PKG_MAPPNG maps from "NOT:" + pkgId. Only rows carrying the highest TST_CNFGN_NO for
        // that package/form pair are returned, so several rows come back only when they share that
        // number.
        sqlString = "select *  from " + getSchemaName() + "TST_CNFGN  where  " + " (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m " + " WHERE 'NOT' || ':'     || ?"
            + " = m.tst_mappng_nam ) ) and TST_CNFGN_TST_FRM_TXT = ?"
            + " " + " and TST_CNFGN_NO = (SELECT MAX(TST_CNFGN_NO) " + "  FROM  " + getSchemaName()
            + "TST_CNFGN                   WHERE (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m "
            + " WHERE 'NOT' || ':'     || ?" + " = m.tst_mappng_nam ) ) "
            + " AND   \t\t\t     TST_CNFGN_TST_FRM_TXT = ?" + ") ";
      } else {
        // Same as the blank-admin query, but the admin code restricts both the outer rows and the
        // MAX subquery. The highest configuration number is therefore taken within that
        // administration only.
        sqlString = "select *  from " + getSchemaName() + "TST_CNFGN  where  " + " (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m " + " WHERE 'NOT' || ':'     || ?"
            + " = m.tst_mappng_nam ) ) and TST_ADM_CDE = ?" + " " + " and TST_CNFGN_TST_FRM_TXT = ?"
            + " " + " and TST_CNFGN_NO = (SELECT MAX(TST_CNFGN_NO) " + "  FROM  " + getSchemaName()
            + "TST_CNFGN                   WHERE (CMPNT_PKG_CDE = ?"
            + " or CMPNT_PKG_CDE = (SELECT m.cmpnt_pkg_cde " + " FROM TST_PKG_MAPPNG  m "
            + " WHERE 'NOT' || ':'     || ?" + " = m.tst_mappng_nam ) ) " + " AND "
            + "                   TST_ADM_CDE=?" + " AND \t\t\t     TST_CNFGN_TST_FRM_TXT = ?" + ") ";
      }

      Log.info("getTestConfigForNoteFormAllocation {}", sqlString);
      stmt = conn.prepareStatement(sqlString);
      // Parameters are bound in the order their placeholders appear. The outer clause comes first,
      // then the MAX subquery, and each part takes pkgId twice (direct code and mapping name),
      // then adminCode if present, then formCode. That makes six parameters without an admin code
      // and eight with one. Reordering any part of either SQL string means changing this sequence
      // too.
      int index = 1;
      stmt.setString(index++, pkgId);
      stmt.setString(index++, pkgId);
      if (!noAdminCode) {
        stmt.setString(index++, adminCode);
      }
      stmt.setString(index++, formCode);
      stmt.setString(index++, pkgId);
      stmt.setString(index++, pkgId);
      if (!noAdminCode) {
        stmt.setString(index++, adminCode);
      }
      stmt.setString(index, formCode);
      resultSet = stmt.executeQuery();
      ArrayList<DeliveryWeight> resultList = new ArrayList<DeliveryWeight>();
      while (resultSet.next()) {
        DeliveryWeight data = new DeliveryWeight();
        // pkgId and adminCode are copied from the arguments, not read from the row. When the match
        // came through the mapping table, the stored CMPNT_PKG_CDE can differ from pkgId.
        // adminCode may be blank here.
        data.setPkgId(pkgId);
        data.setTestSetId(resultSet.getString("TST_SET_CMPNT_ID"));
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

    } catch (SQLException e) {
      Log.error("getTestConfigForNoteFormAllocation()\n{}", sqlString, e);
      throw new DatabaseAccessException("getTestConfigForNoteFormAllocation()", e);
    } finally {
      closeSqlObject(resultSet);
      closeSqlObject(stmt);
      closeSqlObject(conn);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void insertLSOfflineStats(LSOfflineStatsEvent lsOfflineStatsEvent) {
    Connection conn = null;
    PreparedStatement preparedStmt = null;
    String sqlStmt = null;
    try {
      conn = getConnection();
      // The primary key comes from CCHE_PRXY_OFF_LN_TRKNG_ID_SEQ inside the statement. Only the
      // nine remaining columns are bound, so position 1 maps to CCHE_PRXY_NO.
      sqlStmt = "INSERT INTO " + getSchemaName()
          + "CCHE_PRXY_OFF_LN_TRKNG (CCHE_PRXY_OFF_LN_TRKNG_ID, CCHE_PRXY_NO, SESN_STRT_TM, OFFLINE_TM_SCNDS, OFFLINE_CNT, OFFLINE_PCT, "
          + "CRET_DTM, CRET_LGN_UID, LST_UPDT_DTM, LST_UPDT_LGN_UID) VALUES(" + "CCHE_PRXY_OFF_LN_TRKNG_ID_SEQ.NEXTVAL, "
          + "?, " + "?, " + "?, " + "?, " + "?, " + "?, " + "?, " + "?, " + "?)";

      preparedStmt = conn.prepareStatement(sqlStmt);

      setValue(preparedStmt, 1, lsOfflineStatsEvent.getCpId());
      setValue(preparedStmt, 2, lsOfflineStatsEvent.getSessionStartTime());
      setValue(preparedStmt, 3, lsOfflineStatsEvent.getOfflineTimeInSec());
      setValue(preparedStmt, 4, lsOfflineStatsEvent.getOfflineCount());
      setValue(preparedStmt, 5, lsOfflineStatsEvent.getOfflinePercentage());
      // Created and updated times come from two separate clock reads and can differ by a few
      // milliseconds.
      setValue(preparedStmt, 6, new java.sql.Timestamp(System.currentTimeMillis()));
      setValue(preparedStmt, 7, "iBT");
      setValue(preparedStmt, 8, new java.sql.Timestamp(System.currentTimeMillis()));
      setValue(preparedStmt, 9, "iBT");

      preparedStmt.execute();
    } catch (SQLException e) {
      Log.error("insertLSOfflineStats()\n{}", sqlStmt, e);
      throw new DatabaseAccessException("insertLSOfflineStats()", e);
    } finally {
      closeSqlObject(preparedStmt);
      closeSqlObject(conn);
    }
  }

  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF#getAUKey(java.lang.String)
   */
  @Override
  public Map<String, SecretKey> getAUKey(String pkgId) {
    // TODO enc - implement code
    return null;
  }

  /*
   * (non-Javadoc)
   * @see org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF#updateAUKey(java.lang.String, long, java.util.Map)
   */
  @Override
  public void updateAUKey(String pkgId, long loadDate, Map<String, SecretKey> map) {

    // TODO enc - implement code
  }

  /**
   * Adds the default zone's raw offset, plus the DST offset when the default zone is in daylight
   * time at that instant. For example, with a raw offset of 3600000 ms during DST of 3600000 ms,
   * 7200000 ms is added. A null argument throws NullPointerException.
   */
  public static Timestamp convertToGMTTimestamp(Timestamp timeStamp) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeStamp.getTime());

    long offset1 = cal.get(Calendar.ZONE_OFFSET);
    long offset2 = 0;
    // Calendar.getInstance uses the default time zone, so both offsets and this DST check describe
    // that same zone.
    if (TimeZone.getDefault().inDaylightTime(cal.getTime()))
      offset2 = cal.get(Calendar.DST_OFFSET);
    long totalOffset = timeStamp.getTime() + (offset1 + offset2);

    return (new Timestamp(totalOffset));

  }

  @Override
  public void insertTestAdminInfoData(TestAdminInfoData testAdminData, String testSetId) throws SQLException {
    Connection conn = null;
    PreparedStatement preparedStmt = null;
    String sqlString = null;

    try {
      conn = getConnection();
      // Eleven placeholders, bound in column order below. CRET_DTM is filled from the current time
      // on the application server, not from the database clock.
      sqlString = "INSERT INTO " + getSchemaName()
          + "TST_ADM_INFO (CMPNT_PKG_CDE,TST_ADM_CDE,TST_SET_CMPNT_ID,ADM_NAM,DLVY_MDE_CDE, IBIS_PGM_CDE, TST_CDE,CRET_DTM, CRET_LGN_UID,STRT_DTE,END_DTE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";
      preparedStmt = conn.prepareStatement(sqlString);

      setValue(preparedStmt, 1, testAdminData.getPkgId());
      setValue(preparedStmt, 2, testAdminData.getAdminCode());
      setValue(preparedStmt, 3, testSetId);
      setValue(preparedStmt, 4, testAdminData.getAdminName());
      setValue(preparedStmt, 5, testAdminData.getDeliveryModeCode());
      setValue(preparedStmt, 6, testAdminData.getIbisProgramCode());
      setValue(preparedStmt, 7, testAdminData.getTestCode());
      Calendar cal = Calendar.getInstance();
      setValue(preparedStmt, 8, new java.sql.Timestamp(cal.getTime().getTime()));
      setValue(preparedStmt, 9, "Unify");
      setValue(preparedStmt, 10, testAdminData.getStartDate());
      setValue(preparedStmt, 11, testAdminData.getEndDate());
      // These log lines call convertToGMTTimestamp, so a null start or end date throws here before
      // the insert executes.
      Log.info("insertTestAdminInfoData Date before conversion startDate={} EndDate={}", testAdminData.getStartDate(), testAdminData.getEndDate());
      Log.info("insertTestAdminInfoData Date after conversion startDate={} EndDate={}", convertToGMTTimestamp(testAdminData.getStartDate()), convertToGMTTimestamp(testAdminData.getEndDate()));
      preparedStmt.execute();

    } catch (SQLException e) {
      throw new DatabaseAccessException("insertTestAdminInfoData:\n" + sqlString, e);
    } finally {
      closeSqlObject(preparedStmt);
      closeSqlObject(conn);
    }
  }

}
