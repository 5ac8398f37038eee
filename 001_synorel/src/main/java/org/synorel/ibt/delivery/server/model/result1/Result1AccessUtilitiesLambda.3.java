package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda
        extends DataBaseAccessBase
        implements Result1AccessUtilitiesIF {
    private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

    @Override
    public TreeMap<String, TreeMap<Integer, Integer>> getStatusSummary(String centerCode, String adminCode,
            String stnAdminCode, int appVersion, List<String> ibtProgramCodeList, List<String> ibtSubprogramCodeList,
            List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList,
            String startDate, String endDate, String startAdminDate, String endAdminDate, int numberOfDays,
            String instanceName, List<String> rpVendorIdList, List<Integer> videoStatusList) {

        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            //added join with APNTMT_PWD if rp vendor ids are provided
            sqlStmt = "SELECT /* test status page - adhoc status summary query */  TST_CNTR_CDE, APNTMT_STS_TYP_CDE"
                    + " FROM " + getSchemaName() + "APNTMT ";
            if (rpVendorIdList != null && rpVendorIdList.size() > 0) {
                sqlStmt += "INNER JOIN APNTMT_PWD ON APNTMT.APNTMT_NO = APNTMT_PWD.APNTMT_NO "
                        + "AND APNTMT.REG_SYS_ID = APNTMT_PWD.REG_SYS_ID ";
            }

            int maxRowsCount = ServerProperties.getAppointmentStatusMaxCount();
            Log.info("getStatusSummary :: AppointmentStatusMaxCount maxRowsCount = {}", maxRowsCount);

            //Set query  Timeout
            int connectionTimeout = ServerProperties.getAppointmentsMaxConnectionTimeout();
            Log.info("getAppointmentData :: AppointmentsMaxConnectionTimeout connectionTimeout = {}", connectionTimeout);
            if (connectionTimeout > 0) {
                stmt.setQueryTimeout(connectionTimeout);
            }

            // generate SQL where clause
            sqlStmt += generateSQLWhereClause("summary", null, null, centerCode, adminCode, stnAdminCode, appVersion,
                    ibtProgramCodeList, ibtSubprogramCodeList, regSysIdList, statusList, launchModeList, pkgList,
                    startDate, endDate, startAdminDate, endAdminDate, null, instanceName, numberOfDays, null,
                    rpVendorIdList, videoStatusList, maxRowsCount);

            Log.info("SQL FOR STATUS SUMMARY={}", sqlStmt);

            resultSet = stmt.executeQuery(sqlStmt);

            TreeMap<String, TreeMap<Integer, Integer>> resultMap = new TreeMap<String, TreeMap<Integer, Integer>>();

            while (resultSet.next()) {
                String siteCode = resultSet.getString("TST_CNTR_CDE");
                int statusCode = resultSet.getInt("APNTMT_STS_TYP_CDE");
                TreeMap<Integer, Integer> statusMap = resultMap.get(siteCode);
                if (statusMap == null) {
                    statusMap = new TreeMap<Integer, Integer>();
                    if (statusList != null) {
                        for (int status : statusList) {
                            statusMap.put(status, 0);
                        }
                    } else {
                        for (AppointmentStatusData status : getAppointmentStatusData()) {
                            statusMap.put(status.getStatusCode(), 0);
                        }
                    }
                    resultMap.put(siteCode, statusMap);
                }
                int count = statusMap.get(statusCode) + 1;
                statusMap.put(statusCode, count);
            }
            return resultMap;
        } catch (SQLTimeoutException ste) {
            Log.error("getStatusSummary(): SQLTimeout Exception {}", sqlStmt, ste);
            throw new DatabaseAccessException("getStatusSummary()", ste);
        } catch (SQLException e) {
            Log.error("getStatusSummary(): SQLException {}", sqlStmt, e);
            throw new DatabaseAccessException("getStatusSummary()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public ScoreConfig getScoreConfig(String pkgId, String testSetId, String adminCode, String scoreVersion,
            int scFormatVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        Log.info(
                "getSKMScoreConfig(): pkgId = {}, testSetId = {}, adminCode = {}, eSKMFormatVersion = {}, scoreVersion = {}",
                pkgId, testSetId, adminCode, scFormatVersion, scoreVersion);

        try {
            conn = getConnection();
            String sqlString =

                    "SELECT SCR_CNFGN_SZ_NO,SCR_CNFGN_BLB FROM " + getSchemaName() + "ESKM_SCR_CNFGN_DAT WHERE "
                            + "CMPNT_PKG_CDE=? " + "AND TST_SET_CMPNT_ID=? "
                            + "AND TST_ADM_CDE=? " + "AND SCR_CNFGN_FRMT_VRSN_NBR="
                            + scFormatVersion + " " + "AND SCR_CNFGN_VRSN_NAM=?";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            stmt.setString(4, scoreVersion);
            resultSet = stmt.executeQuery();
            if (resultSet.next() == false) {
                return null;
            }
            int size = resultSet.getInt("SCR_CNFGN_SZ_NO");
            byte[] blob = resultSet.getBytes("SCR_CNFGN_BLB");

            return (ScoreConfig) ServerUtility.convertByteToObject(ServerUtility.uncompressData(blob, size));
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMSCoreConfig()", e);
            return null;
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public ScoreConfigData getScoreConfig(String pkgId, String testSetId, AdminData adminData, String scoreVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        Log.info("getSKMScoreConfig(): pkgId = {}, testSetId = {}, adminCode = {}, scoreVersion = {}", pkgId,
                testSetId, adminData.getAdminCode(), scoreVersion);

        try {
            conn = getConnection();
            String sqlString =
                    "SELECT SCR_CNFGN_VRSN_NAM,CRET_DTM,SCR_CNFGN_SZ_NO,SCR_CNFGN_BLB,SCR_CNFGN_FRMT_VRSN_NBR FROM "
                            + getSchemaName() + "ESKM_SCR_CNFGN_DAT WHERE " + "CMPNT_PKG_CDE=? "
                            + "AND TST_SET_CMPNT_ID=? " + "AND TST_ADM_CDE=? "
                            + "AND SCR_CNFGN_VRSN_NAM=? "
                            + "AND JAR_SPRTD_FRMT_VRSN=" + ServerUtility.getESKMJarFormatVersion() + " "
                            + "AND SCR_CNFGN_FRMT_VRSN_NBR>=" + ServerUtility.getESKMJarFormatVersion();

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminData.getAdminCode());
            stmt.setString(4, scoreVersion);
            resultSet = stmt.executeQuery();
            if (resultSet.next() == false) {
                return null;
            }

            ScoreConfigData data = new ScoreConfigData();
            data.setScoringVersion(resultSet.getString("SCR_CNFGN_VRSN_NAM"));
            data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
            int size = resultSet.getInt("SCR_CNFGN_SZ_NO");
            byte[] blob = resultSet.getBytes("SCR_CNFGN_BLB");
            ScoreConfig sc = (ScoreConfig) ServerUtility.convertByteToObject(ServerUtility.uncompressData(blob, size));
            data.setScoreConfig(sc);
            data.setFormatVersion(resultSet.getInt("SCR_CNFGN_FRMT_VRSN_NBR"));

            data.setAdminCode(adminData.getAdminCode());
            data.setAdminStartDate(adminData.getAdjAdminStartDate());
            data.setAdminEndDate(adminData.getAdjAdminEndDate());
            data.setAdminLoadDate(adminData.getAdminLoadDate());
            data.setAdminExpDate(adminData.getAdminExpDate());
            data.setAdminCreateTime(adminData.getCreateTime());

            return data;
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMSCoreConfig()", e);
            return null;
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public List<ScoreConfigData> getScoreConfigVersions(String pkgId, String testSetId, AdminData adminData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        String sqlString = "";
        try {
            conn = getConnection();
            sqlString = "SELECT SCR_CNFGN_VRSN_NAM,SCR_CNFGN_FRMT_VRSN_NBR,CRET_DTM FROM " + getSchemaName()
                    + "ESKM_SCR_CNFGN_DAT " + "WHERE CMPNT_PKG_CDE=? " + "AND TST_SET_CMPNT_ID=? "
                    + "AND TST_ADM_CDE=? " + "AND JAR_SPRTD_FRMT_VRSN="
                    + ServerUtility.getESKMJarFormatVersion() + " " + "AND SCR_CNFGN_FRMT_VRSN_NBR>="
                    + ServerUtility.getESKMJarFormatVersion();

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminData.getAdminCode());
            resultSet = stmt.executeQuery();
            Map<String, ScoreConfigData> scoreConfigMap = new HashMap<String, ScoreConfigData>();
            while (resultSet.next()) {
                ScoreConfigData data = new ScoreConfigData();
                data.setScoringVersion(resultSet.getString("SCR_CNFGN_VRSN_NAM"));
                data.setFormatVersion(resultSet.getInt("SCR_CNFGN_FRMT_VRSN_NBR"));
                data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
                scoreConfigMap.put(data.getScoringVersion(), data);
            }

            if (scoreConfigMap.size() == 0) {
                return new ArrayList<ScoreConfigData>();
            }

            List<String> removeList = ServerUtility.getOutdatedScoreConfigObject(adminData.getAdjAdminStartDate(),
                    new ArrayList<ScoreConfigData>(scoreConfigMap.values()),
                    "Result1AccessUtilities: Optimizing the ScoreConfig loading list from DB. Admin = "
                            + adminData.getAdminCode());
            for (String ver : removeList) {
                scoreConfigMap.remove(ver);
            }

            return new ArrayList<ScoreConfigData>(scoreConfigMap.values());
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMScoreConfigVersion()", e);
            return new ArrayList<ScoreConfigData>();
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMScoreConfigVersion()\n" + sqlString, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public List<ScoreConfigData> getScoreConfig(String pkgId, String testSetId, AdminData adminData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;

        String sqlString = "";
        try {
            List<ScoreConfigData> scoreConfigList = getScoreConfigVersions(pkgId, testSetId, adminData);
            if (scoreConfigList.size() == 0) {
                return new ArrayList<ScoreConfigData>();
            }

            conn = getConnection();
            sqlString = "SELECT CRET_DTM,SCR_CNFGN_VRSN_NAM,SCR_CNFGN_FRMT_VRSN_NBR,SCR_CNFGN_SZ_NO,SCR_CNFGN_BLB FROM "
                    + getSchemaName() + "ESKM_SCR_CNFGN_DAT " + "WHERE CMPNT_PKG_CDE=? "
                    + "AND TST_SET_CMPNT_ID=? " + "AND TST_ADM_CDE=? "
                    + "AND (";

            for (ScoreConfigData data : scoreConfigList) {
                sqlString += "SCR_CNFGN_VRSN_NAM=? "
                        + "AND SCR_CNFGN_FRMT_VRSN_NBR=" + data.getFormatVersion() + " OR ";
            }
            // trim the trailing "OR "
            sqlString = sqlString.substring(0, sqlString.length() - 3);
            sqlString += ")";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminData.getAdminCode());
            int paramIndex = 4;
            for (ScoreConfigData data : scoreConfigList) {
                stmt.setString(paramIndex++, data.getScoringVersion());
            }
            resultSet = stmt.executeQuery();

            List<ScoreConfigData> resultList = new ArrayList<ScoreConfigData>();
            while (resultSet.next()) {
                ScoreConfigData data = new ScoreConfigData();
                data.setCreateTimestamp(resultSet.getTimestamp("CRET_DTM"));
                data.setScoringVersion(resultSet.getString("SCR_CNFGN_VRSN_NAM"));
                data.setFormatVersion(resultSet.getInt("SCR_CNFGN_FRMT_VRSN_NBR"));
                int size = resultSet.getInt("SCR_CNFGN_SZ_NO");
                byte[] blob = resultSet.getBytes("SCR_CNFGN_BLB");
                ScoreConfig scoreConfig =
                        (ScoreConfig) ServerUtility.convertByteToObject(ServerUtility.uncompressData(blob, size));
                String scVersion =
                        scoreConfig.getTestInfo().getAdminCode() + "." + scoreConfig.getTestInfo().getAdminScoringVersion();
                if (data.getScoringVersion().equals(scVersion) == false) {
                    Log.info("getSKMSCoreConfig(): score version mis-match, sc in DB = {}, sc in Object = {}",
                            data.getScoringVersion(), scVersion);
                    throw new DatabaseAccessException("score version mis-match");
                }
                data.setScoreConfig(scoreConfig);

                data.setAdminCode(adminData.getAdminCode());
                data.setAdminStartDate(adminData.getAdjAdminStartDate());
                data.setAdminEndDate(adminData.getAdjAdminEndDate());
                data.setAdminLoadDate(adminData.getAdminLoadDate());
                data.setAdminExpDate(adminData.getAdminExpDate());
                data.setAdminCreateTime(adminData.getCreateTime());

                resultList.add(data);
            }

            return resultList;
        } catch (InvalidSerializedObjectException e) {
            Log.error("getSKMSCoreConfig()", e);
            return new ArrayList<ScoreConfigData>();
        } catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()\n" + sqlString, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public boolean isScoreConfigExist(String pkgId, String testSetId, String adminCode, String scoreVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = "";

        try {
            conn = getConnection();
            sqlString =
                    "SELECT COUNT(*) FROM " + getSchemaName() + "ESKM_SCR_CNFGN_DAT WHERE " + "CMPNT_PKG_CDE=? "
                            + "AND TST_SET_CMPNT_ID=? " + "AND TST_ADM_CDE=? "
                            + "AND JAR_SPRTD_FRMT_VRSN=" + ServerUtility.getESKMJarFormatVersion() + " "
                            + "AND SCR_CNFGN_FRMT_VRSN_NBR >= " + ServerUtility.getESKMJarFormatVersion();
            if (scoreVersion != null) {
                sqlString += " AND SCR_CNFGN_VRSN_NAM=?";
            }

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            if (scoreVersion != null) {
                stmt.setString(4, scoreVersion);
            }
            resultSet = stmt.executeQuery();
            return (resultSet.next() && (resultSet.getInt(1) > 0));
        } catch (SQLException e) {
            throw new DatabaseAccessException("isSKMScoreConfigExist()\n" + sqlString, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public void insertScoreConfig(String pkgId,
            String testSetId,
            String adminCode,
            String scoreVersion,
            ScoreConfigData scoreConfig) {
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlString = null;

        try {
            int formatVersion = scoreConfig.getScoreConfig().getTestInfo().getFormatVersion();
            conn = getConnection();

            sqlString = "DELETE FROM " + getSchemaName()
                    + "ESKM_SCR_CNFGN_DAT WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_SET_CMPNT_ID=?"
                    + " AND TST_ADM_CDE=?"
                    + " AND SCR_CNFGN_FRMT_VRSN_NBR='" + formatVersion
                    + "' AND SCR_CNFGN_VRSN_NAM=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            stmt.setString(4, scoreVersion);
            stmt.execute();
            stmt.close();

            byte[]
                    uncompData =
                    ServerUtility.convertObjectToByte(scoreConfig.getScoreConfig());
            byte[] compData = ServerUtility.compressData(uncompData);

            String scoreConfigJarVersion =
                    scoreConfig.getScoreConfig().getTestInfo().getESKMReleaseVersion();
            sqlString = "INSERT INTO " + getSchemaName()
                    + "ESKM_SCR_CNFGN_DAT (CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE,SCR_CNFGN_VRSN_NAM"
                    + ",ESKM_JAR_VRSN,SCR_CNFGN_FRMT_VRSN_NBR,JAR_SPRTD_FRMT_VRSN"
                    + ",APLCTN_VRSN_CDE,SCR_CNFGN_BLB,SCR_CNFGN_SZ_NO"
                    + ",SCR_CNFGN_CMPRSD_SZ_NO,CRET_DTM,CRET_LGN_UID) VALUES " + "(?,?,?,?,?," + formatVersion + ","
                    + ServerUtility.getESKMJarFormatVersion() + "," + ServerUtility.getSystemVersionId() + "," + "?,"
                    + uncompData.length
                    + "," + compData.length + ",?,'iBT')";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            stmt.setString(4, scoreVersion);
            stmt.setString(5, scoreConfigJarVersion);
            setValue(stmt, 6, compData);
            setValue(stmt, 7, scoreConfig.getCreateTimestamp());

            stmt.execute();
        } catch (SQLException e) {
            throw new DatabaseAccessException("insertSKMSCoreConfig()\n" + sqlString, e);
        } finally {
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public long getDeliveryWeightLatestTimestamp(String pkgId, String testSetId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;

        try {
            conn = getConnection();
            sqlString = "SELECT MAX(CRET_DTM) FROM " + getSchemaName()
                    + "TST_CNFGN WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_SET_CMPNT_ID=?";

            String adminCodeParam = null;
            if (adminCode != null) {
                if (adminCode.startsWith("Blocked Forms")) {
                    sqlString += " AND TST_ADM_CDE LIKE ?";
                    adminCodeParam = adminCode + "%";
                } else {
                    sqlString += " AND TST_ADM_CDE=?";
                    adminCodeParam = adminCode;
                }
            }

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            if (adminCodeParam != null) {
                stmt.setString(3, adminCodeParam);
            }
            resultSet = stmt.executeQuery();
            if (resultSet.next() && resultSet.getTimestamp(1) != null) {
                return resultSet.getTimestamp(1).getTime();
            } else {
                return 0;
            }
        } catch (SQLException e) {
            Log.error("getTestConfigLatestTimestamp()\n{}", sqlString, e);
            throw new DatabaseAccessException("getTestConfigLatestTimestamp()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

}
