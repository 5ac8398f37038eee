package org.synorel.ibt.delivery.server.model.result1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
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
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilities extends Result1AccessBase implements Result1AccessUtilitiesIF {

    private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

    @Override
    public List<PackageAdminData> getPackageAdminList(String instanceId, boolean onlyLoadedData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            String timeStr = new Timestamp(System.currentTimeMillis()).toString();
            // Timestamp.toString() yields "yyyy-mm-dd hh:mm:ss.fffffffff", so cutting at the first
            // '.' leaves "2024-03-05 14:07:09", which matches the 'YYYY-MM-DD HH24:MI:SS' mask
            // below. Fractional seconds are dropped, not rounded.
            timeStr = timeStr.substring(0, timeStr.indexOf("."));
            // The current time is sent as a literal built on this server's clock, not the database
            // clock. The expiry check and the load-date check share this one value.
            timeStr = "TO_DATE ('" + timeStr + "','YYYY-MM-DD HH24:MI:SS')";
            String sql = "SELECT " + "TST_PKG_ADM.CMPNT_PKG_CDE," + "TST_PKG_ADM.TST_PKG_LD_DTE,"
                    + "TST_PKG_ADM.TST_PKG_EXPRTN_DTE," + "TST_PKG_ADM.TST_PKG_DMD_LD_HR_CNT,"
                    + "TST_PKG_ADM.TST_PKG_DMD_LD_FLG," + "TST_PKG_ADM.SRVR_ID," + "TST_PKG_LST.RUN_MDE_CDE,"
                    + "TST_PKG_LST.XML_PRCS_MDE_CDE,TST_PKG_LST.PKG_TYP_NAM,TST_PKG_LST.CMPNT_RVW_PKG_CDE "
                    + "FROM " + getSchemaName()
                    + "TST_PKG_LST," + getSchemaName() + "TST_PKG_ADM " + "WHERE "
                    + "TST_PKG_ADM.CMPNT_PKG_CDE=TST_PKG_LST.CMPNT_PKG_CDE" + " AND " + "TST_PKG_EXPRTN_DTE>="
                    + timeStr;
            if (onlyLoadedData) {
                sql += " AND TST_PKG_LD_DTE<=" + timeStr;
            }
            // A null instanceId or "ALL" means every server. Only a real id adds the SRVR_ID
            // filter.
            boolean filterByInstance = instanceId != null && !instanceId.equals("ALL");
            if (filterByInstance) {
                // A package matches if it targets this server, targets "ALL", or has no server id
                // at all.
                sql += " AND (" + "TST_PKG_ADM.SRVR_ID=? OR "
                        + "TST_PKG_ADM.SRVR_ID='ALL' OR " + "TST_PKG_ADM.SRVR_ID IS NULL)";
            }
            stmt = conn.prepareStatement(sql);
            // Parameter 1 exists only when the filter clause was appended, so this test must stay
            // the same as the one above.
            if (filterByInstance) {
                stmt.setString(1, instanceId);
            }
            rs = stmt.executeQuery();
            Map<String, PackageAdminData> pkgAdmMap = new HashMap<>();
            Map<String, String> problemPkgMap = new HashMap<>();
            while (rs.next()) {
                String pkgId = rs.getString("CMPNT_PKG_CDE");
                String prevProblem = problemPkgMap.get(pkgId);
                if (prevProblem != null)
                    continue;

                Timestamp loadDate = rs.getTimestamp("TST_PKG_LD_DTE");
                Timestamp expDate = rs.getTimestamp("TST_PKG_EXPRTN_DTE");
                int demandLoadHour = rs.getInt("TST_PKG_DMD_LD_HR_CNT");
                String dmdLoadFlag = rs.getString("TST_PKG_DMD_LD_FLG");
                String dbInstanceId = rs.getString("SRVR_ID");
                // A null server id is stored as "ALL", the same value the filter above treats as
                // shared.
                if (dbInstanceId == null)
                    dbInstanceId = "ALL";

                String preBuildObjectMode = rs.getString("RUN_MDE_CDE");
                String xmlProcessMode = rs.getString("XML_PRCS_MDE_CDE");
                String pkgType = rs.getString("PKG_TYP_NAM");
                // With no stored type, the type is taken from the code: "DEMO" if the code
                // contains DEMO after its first character, otherwise "TEST".
                if (pkgType == null) {
                    if (pkgId.indexOf("DEMO") > 0) {
                        pkgType = "DEMO";
                    } else {
                        pkgType = "TEST";
                    }
                }
                String reviewPkgId = rs.getString("CMPNT_RVW_PKG_CDE");

                // Rows are collapsed by package code. Only the first row seen for a package sets
                // its attributes, and later rows for the same package leave them unchanged.
                PackageAdminData pkgAdmData = pkgAdmMap.get(pkgId);
                if (pkgAdmData == null) {
                    pkgAdmData = new PackageAdminData();
                    pkgAdmMap.put(pkgId, pkgAdmData);

                    pkgAdmData.setPkgId(pkgId);
                    pkgAdmData.setLoadDate(loadDate);
                    pkgAdmData.setExpirationDate(expDate);
                    pkgAdmData.setDemandLoadHour(demandLoadHour);
                    // The package is single-instance unless the demand-load flag is present and is
                    // something other than "N".
                    pkgAdmData.setSingleInstance((dmdLoadFlag == null || dmdLoadFlag.equals("N")));
                    pkgAdmData.setInstanceId(dbInstanceId);
                    pkgAdmData.setPreBuiltObjectMode(preBuildObjectMode);
                    pkgAdmData.setXmlProcessMode(xmlProcessMode);
                    pkgAdmData.setPkgType(pkgType);
                    pkgAdmData.setReviewPkgId(reviewPkgId);
                }
                // This runs for every row, so a package with several rows reloads both lists each
                // time. The admin list is matched against the load date taken from the first row.
                pkgAdmData.setAdminDataList(loadAdminDataList(pkgAdmData));
                pkgAdmData.setBlockFormDataList(getBlockFormData(pkgId));
            }

            // Entries are logged once after all rows are read. Packages recorded here were skipped
            // above.
            for (String problem : problemPkgMap.values()) {
                logger.info("PACKAGE DATA PROBLEM: {}", problem);
            }

            List<PackageAdminData> pkgAdmList = new ArrayList<>();
            // This method returns an empty list when nothing matches, never null.
            if (pkgAdmMap.size() > 0) {
                pkgAdmList.addAll(pkgAdmMap.values());
            }
            return pkgAdmList;
        } catch (SQLException ex) {
            logger.error("getPackageAdminData()", ex);
            throw new DatabaseAccessException("getPackageAdminData()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    private List<AdminData> loadAdminDataList(PackageAdminData pkgAdmData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "";
        try {
            conn = getConnection();

            sql = "SELECT " + "ADM_LIST.TST_PKG_LD_DTE," + "ADM_LIST.TST_PKG_ADM_STRT_DTE,"
                    + "ADM_LIST.TST_PKG_ADM_END_DTE," + "ADM_LIST.TST_ADM_EXTNSN_FLG,"
                    + "TST_ADM_INFO.TST_ADM_CDE," + "TST_ADM_INFO.ADM_NAM," + "TST_ADM_INFO.STRT_DTE,"
                    + "TST_ADM_INFO.END_DTE," + "TST_ADM_INFO.DLVY_MDE_CDE," + "TST_ADM_INFO.IBIS_PGM_CDE,"
                    + "TST_ADM_INFO.TST_CDE," + "TST_ADM_INFO.CRET_DTM " + "FROM " + getSchemaName()
                    + "TST_ADM_INFO LEFT OUTER JOIN " + getSchemaName() + "ADM_LIST " + "ON "
                    + "TST_ADM_INFO.CMPNT_PKG_CDE=ADM_LIST.CMPNT_PKG_CDE" + " AND "
                    + "TST_ADM_INFO.TST_ADM_CDE=ADM_LIST.TST_ADM_CDE " + "WHERE "
                    + "TST_ADM_INFO.CMPNT_PKG_CDE=? AND "
                    + "TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            stmt = conn.prepareStatement(sql);
            stmt.setString(1, pkgAdmData.getPkgId());
            rs = stmt.executeQuery();
            Map<String, AdminData> adminDataMap = new HashMap<>();
            while (rs.next()) {
                AdminData admData = null;
                Timestamp loadDate = rs.getTimestamp("TST_PKG_LD_DTE");
                // A null load date means TST_ADM_INFO had no matching ADM_LIST row, and that admin
                // is kept. A row whose ADM_LIST load date differs from the package's load date is
                // skipped. Both values are compared in epoch milliseconds.
                if (loadDate != null && loadDate.getTime() != pkgAdmData.getLoadDate())
                    continue;

                admData = new AdminData();
                admData.setPkgId(pkgAdmData.getPkgId());
                admData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                admData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                String adminExtended = rs.getString("TST_ADM_EXTNSN_FLG");
                admData.setAdminExtended(
                        (adminExtended != null && adminExtended.equals("Y") ? true : false));

                admData.setAdminCode(rs.getString("TST_ADM_CDE"));
                admData.setAdminName(rs.getString("ADM_NAM"));
                admData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                admData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                admData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                admData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                admData.setTestCode(rs.getString("TST_CDE"));
                // CRET_DTM must not be null, because getTime() is called on it directly.
                admData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());

                // no adjusted start date yet: fall back to the admin's own dates
                if (admData.getAdjAdminStartDate() == 0) {
                    // The record is flagged as an update, so the copied dates below are not
                    // mistaken for stored adjusted dates.
                    admData.setUpdate(true);
                    admData.setAdjAdminStartDate(admData.getAdminStartDate());
                    admData.setAdjAdminEndDate(admData.getAdminEndDate());
                }

                // Map values are keyed by admin code. If two rows share a code, the later row
                // replaces the earlier one.
                adminDataMap.put(admData.getAdminCode(), admData);
            }
            // The first result set and statement are closed here because the variables are reused
            // below. The finally block only sees the second pair.
            rs.close();
            stmt.close();

            sql = "SELECT " + "TST_PKG_LD_DTE," + "TST_ADM_CDE," + "TST_PKG_ADM_STRT_DTE,"
                    + "TST_PKG_ADM_END_DTE," + "TST_ADM_EXTNSN_FLG,CRET_DTM " + "FROM " + getSchemaName()
                    + "ADM_LIST " + "WHERE " + "CMPNT_PKG_CDE=? AND "
                    + "TST_ADM_CDE IS NOT NULL";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, pkgAdmData.getPkgId());
            rs = stmt.executeQuery();
            while (rs.next()) {
                // TST_PKG_LD_DTE must not be null in ADM_LIST for this package, for the same
                // reason.
                long loadDate = rs.getTimestamp("TST_PKG_LD_DTE").getTime();
                String admCode = rs.getString("TST_ADM_CDE");
                if (admCode == null || admCode.length() == 0)
                    continue;

                // This adds ADM_LIST entries that the first query did not produce, and only those
                // from the package's current load date. Such entries carry only the code, the
                // adjusted dates, the extension flag and the create time. Name, test code and the
                // other descriptive fields stay unset.
                if (adminDataMap.get(admCode) == null && loadDate == pkgAdmData.getLoadDate()) {
                    AdminData admData = new AdminData();
                    admData.setPkgId(pkgAdmData.getPkgId());
                    admData.setAdminCode(admCode);
                    admData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                    admData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                    String adminExtended = rs.getString("TST_ADM_EXTNSN_FLG");
                    admData.setAdminExtended(
                            (adminExtended != null && adminExtended.equals("Y") ? true : false));
                    admData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());
                    adminDataMap.put(admData.getAdminCode(), admData);
                }
            }

            if (adminDataMap.size() > 0) {
                return new ArrayList<>(adminDataMap.values());
            } else {
                return new ArrayList<>();
            }
        } catch (SQLException ex) {
            logger.error("getAdminDataList() {}", sql, ex);
            throw new DatabaseAccessException("getAdminDataList()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public String[] getAllTestCenter(int appVersionCode) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();

            sql = "SELECT DISTINCT TST_CNTR_CDE FROM " + getSchemaName() + "APNTMT " + "WHERE "
                    + "APNTMT_STS_TYP_CDE=" + 20 + " AND " + "APLCTN_VRSN_CDE="
                    + appVersionCode + " " + "ORDER BY TST_CNTR_CDE";
            rs = stmt.executeQuery(sql);
            ArrayList<String> centerList = new ArrayList<>();
            while (rs.next()) {
                centerList.add(rs.getString(1));
            }
            // Unlike the package list, this returns null rather than an empty array when no center
            // matches.
            String[] centerArray = null;
            if (centerList.size() > 0) {
                centerArray = new String[centerList.size()];
                centerList.toArray(centerArray);
            }
            return centerArray;
        } catch (SQLException ex) {
            logger.error("getAllTestCenter(): {}", sql, ex);
            throw new DatabaseAccessException("getAllTestCenter()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public String[] getAllInstance(int appVersionCode) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();

            sql = "SELECT DISTINCT TST_INSTNC_NAM FROM " + getSchemaName() + "APNTMT " + "WHERE "
                    + "APLCTN_VRSN_CDE=" + appVersionCode + " AND " + "APNTMT_STS_TYP_CDE="
                    + 20;
            rs = stmt.executeQuery(sql);
            ArrayList<String> instanceList = new ArrayList<>();
            while (rs.next()) {
                instanceList.add(rs.getString(1));
            }
            // Returns null when no instance matches.
            String[] instanceArray = null;
            if (instanceList.size() > 0) {
                instanceArray = new String[instanceList.size()];
                instanceList.toArray(instanceArray);
            }
            return instanceArray;
        } catch (SQLException ex) {
            logger.error("getAllInstance(): {}", sql, ex);
            throw new DatabaseAccessException("getAllInstance()", ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    // --------------------------------------------------------------------
    // ACD handling method
    // --------------------------------------------------------------------

    @Override
    public ACDParamData getACDData(String pkgId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        ACDParamData acdData = null;
        try {
            // A property decides whether scripts come from the database or from the configured
            // file. In file mode, the same file is returned for every package and admin code
            // passed in.
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sql = "SELECT ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT " + "FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN " + "WHERE CMPNT_PKG_CDE=? AND "
                        + "TST_ADM_CDE=? AND " + "ADM_CNTRL_DFNTN_VRSN_NO =" + "(SELECT MAX(ADM_CNTRL_DFNTN_VRSN_NO) " + "FROM " + getSchemaName()
                        + "ADM_CNTRL_DFNTN " + "WHERE CMPNT_PKG_CDE=? AND " + "TST_ADM_CDE=?)";
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, pkgId);
                stmt.setString(2, adminCode);
                stmt.setString(3, pkgId);
                stmt.setString(4, adminCode);
                rs = stmt.executeQuery();
                // Only the first row is used. When no row exists, null is returned.
                if (rs.next()) {
                    acdData = new ACDParamData(pkgId, adminCode);
                    acdData.setAcdId(rs.getString("ADM_CNTRL_DFNTN_ID"));
                    acdData.setAcdVersion(rs.getInt("ADM_CNTRL_DFNTN_VRSN_NO"));
                    acdData.setCreateTime(rs.getTimestamp("CRET_DTM"));
                    acdData.setAcdXMLData(rs.getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdData.setCompressedSize(rs.getInt("XML_CMPRSD_BYT_CNT"));
                    acdData.setUnCompressedSize(rs.getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {
                StringBuffer buf = new StringBuffer();
                File file = new File(ServerProperties.getACDLocation());
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String str = br.readLine();
                // skip anything before the first tag on the first line
                str = str.substring(str.indexOf("<"));
                while (str != null) {
                    // Lines are joined with no separator, so line breaks inside the XML are
                    // dropped.
                    buf.append(str);
                    str = br.readLine();
                }
                br.close();

                acdData = new ACDParamData(pkgId, adminCode);
                // The platform default charset is used. The uncompressed size is the byte count
                // after this encoding.
                byte[] dataSource = buf.toString().getBytes();
                byte[] cmprsdByte = ServerUtility.compressData(dataSource);
                acdData.setAcdXMLData(cmprsdByte);
                acdData.setCompressedSize(cmprsdByte.length);
                acdData.setUnCompressedSize(dataSource.length);
                // In file mode, the file's modification time stands in for the creation time. The
                // id and version are left unset.
                acdData.setCreateTime(new Timestamp(file.lastModified()));
            }
        } catch (Exception ex) {
            // Any exception, including file errors, is reported as a database access failure. In
            // file mode sql is still null.
            throw new DatabaseAccessException("getACDData()\n" + sql, ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return (acdData);
    }

    @Override
    public ACDParamData getACDData(String pkgId, String adminCode, int acdVersion) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        ACDParamData acdData = null;
        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sql = "SELECT ADM_CNTRL_DFNTN_ID,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT " + "FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN " + "WHERE CMPNT_PKG_CDE=? AND "
                        + "TST_ADM_CDE=? AND " + "ADM_CNTRL_DFNTN_VRSN_NO="
                        + acdVersion;
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, pkgId);
                stmt.setString(2, adminCode);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    acdData = new ACDParamData(pkgId, adminCode);
                    acdData.setAcdId(rs.getString("ADM_CNTRL_DFNTN_ID"));
                    // The version comes from the argument, since this query does not select it.
                    acdData.setAcdVersion(acdVersion);
                    acdData.setCreateTime(rs.getTimestamp("CRET_DTM"));
                    acdData.setAcdXMLData(rs.getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdData.setCompressedSize(rs.getInt("XML_CMPRSD_BYT_CNT"));
                    acdData.setUnCompressedSize(rs.getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {
                StringBuffer buf = new StringBuffer();
                File file = new File(ServerProperties.getACDLocation());
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String str = br.readLine();
                // skip anything before the first tag on the first line
                str = str.substring(str.indexOf("<"));
                while (str != null) {
                    buf.append(str);
                    str = br.readLine();
                }
                br.close();

                acdData = new ACDParamData(pkgId, adminCode);
                byte[] dataSource = buf.toString().getBytes();
                byte[] cmprsdByte = ServerUtility.compressData(dataSource);
                acdData.setAcdXMLData(cmprsdByte);
                acdData.setCompressedSize(cmprsdByte.length);
                acdData.setUnCompressedSize(dataSource.length);
                acdData.setCreateTime(new Timestamp(file.lastModified()));
            }
        } catch (Exception ex) {
            throw new DatabaseAccessException("getACDData()\n" + sql, ex);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return (acdData);
    }

    @Override
    public void insertACDData(ACDParamData acdData) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection();
            pstmt = conn.prepareStatement(
                    "INSERT INTO " + getSchemaName() + "ADM_CNTRL_DFNTN " + "(CMPNT_PKG_CDE," + "TST_ADM_CDE,"
                            + "ADM_CNTRL_DFNTN_ID," + "ADM_CNTRL_DFNTN_VRSN_NO," + "XML_CMPRSD_BYT_CNT, "
                            + "XML_UNCMPRS_BYT_CNT, " + "ADM_CNTRL_DFNTN_SPEC_XML," + "CRET_DTM) "
                            + "VALUES (" + "?," + "?," + "?," + acdData.getAcdVersion() + ","
                            + acdData.getCompressedSize() + "," + acdData.getUnCompressedSize() + "," + "?,?)");
            pstmt.setString(1, acdData.getPkgId());
            pstmt.setString(2, acdData.getAdminCode());
            pstmt.setString(3, acdData.getAcdId());
            // Parameter 4 is the XML column and parameter 5 is CRET_DTM, following the order of
            // the placeholders.
            setValue(pstmt, 4, acdData.getAcdXMLData());
            // The creation time is set from this server's clock at the moment of insert.
            setValue(pstmt, 5, new Timestamp(System.currentTimeMillis()));
            pstmt.execute();
        } catch (SQLException ex) {
            logger.error("insertACDData()", ex);
            throw new DatabaseAccessException("insertACDData()", ex);
        } finally {
            closeSqlObject(pstmt);
            closeSqlObject(conn);
        }
    }

    @Override
    public void updateACDData(ACDParamData acdData) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection();
            pstmt = conn.prepareStatement("UPDATE " + getSchemaName() + "ADM_CNTRL_DFNTN SET "
                    + "ADM_CNTRL_DFNTN_VRSN_NO=" + acdData.getAcdVersion() + "," + "ADM_CNTRL_DFNTN_ID=?,"
                    + "ADM_CNTRL_DFNTN_SPEC_XML=?," + "XML_CMPRSD_BYT_CNT="
                    + acdData.getCompressedSize() + "," + "XML_UNCMPRS_BYT_CNT="
                    + acdData.getUnCompressedSize() + "," + "CRET_DTM=? " + "WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_ADM_CDE=?");
            pstmt.setString(1, acdData.getAcdId());
            setValue(pstmt, 2, acdData.getAcdXMLData());
            // Parameter order here is id, XML, time, package, admin, matching the placeholders
            // from left to right.
            setValue(pstmt, 3, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(4, acdData.getPkgId());
            pstmt.setString(5, acdData.getAdminCode());
            pstmt.execute();
        } catch (SQLException ex) {
            logger.error("updateACDData()", ex);
            throw new DatabaseAccessException("updateACDData()", ex);
        } finally {
            closeSqlObject(pstmt);
            closeSqlObject(conn);
        }
    }

}
