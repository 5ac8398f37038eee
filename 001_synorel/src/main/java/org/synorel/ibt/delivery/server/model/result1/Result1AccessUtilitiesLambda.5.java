package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerSql;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {
    private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

    /**
     * Returns true only when adminCode is listed in ADM_LIST for the package and no TST_ADM_INFO
     * row exists for it under this test set.
     */
    @Override
    public boolean isAdminUpdateValid(final String pkgId, final String testSetId, final String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            // The test set filter sits in the ON clause, not in WHERE, so ADM_LIST rows with no
            // match for this test set still come back, with a null second column. Moving it to
            // WHERE would drop those rows and the method could never return true.
            final String sqlString = "SELECT ADM_LIST.TST_ADM_CDE,TST_ADM_INFO.TST_ADM_CDE FROM " + getSchemaName()
                    + "ADM_LIST LEFT OUTER JOIN " + getSchemaName() + "TST_ADM_INFO ON "
                    + "ADM_LIST.CMPNT_PKG_CDE=TST_ADM_INFO.CMPNT_PKG_CDE AND "
                    + "ADM_LIST.TST_ADM_CDE=TST_ADM_INFO.TST_ADM_CDE AND "
                    + "TST_SET_CMPNT_ID=? WHERE "
                    + "ADM_LIST.CMPNT_PKG_CDE=? ";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, testSetId);
            stmt.setString(2, pkgId);

            resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                final String adminCode1 = resultSet.getString(1);
                final String adminCode2 = resultSet.getString(2);
                // A null second column means the left join found no TST_ADM_INFO row. The admin is
                // listed for the package but not yet stored for this test set.
                if ((adminCode1 != null) && adminCode1.equals(adminCode) && (adminCode2 == null)) {
                    return true;
                }
            }
        } catch (final SQLException e) {
            Log.error("isAdminUpdateValid()", e);
            throw new DatabaseAccessException("isAdminUpdateValid()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return false;
    }


    /**
     * Lists "Blocked Forms" admins for the package and test set that are active within a window
     * around now. The window reaches forward by the pre-admin days and back by the post-admin
     * days.
     */
    @Override
    public List<FormBlockInfo> getBlockFormData(final String pkgId, final String testSetId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();

            long curr = System.currentTimeMillis();
            // check if the blocked form in preadmin mode.
            long s = 24 * 60 * 60 * 1000 * ServerProperties.getDaysToLoadPreAdmin();
            String start = new Timestamp(curr + s).toString();
            // Remove the nano seconds
            start = start.substring(0, start.indexOf("."));
            // Convert string to Oracle date format before comparing
            final String startTime = "TO_TIMESTAMP ('" + start + "','YYYY-MM-DD HH24:MI:SS')";
            // check if the blocked form in postadmin mode
            long e = 24 * 60 * 60 * 1000 * ServerProperties.getDaysToExpirePostAdmin();
            String end = new Timestamp(curr - e).toString();
            // Remove the nano seconds
            end = end.substring(0, end.indexOf("."));
            // Convert string to Oracle date format before comparing
            final String endTime = "TO_TIMESTAMP ('" + end + "','YYYY-MM-DD HH24:MI:SS')";

            // A form qualifies if it starts no later than now plus the pre-admin days and ends no
            // earlier than now minus the post-admin days. The bounds are built into the SQL text,
            // while the keys are bound as parameters.
            final String sqlString = "SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE FROM " + getSchemaName()
                    + "TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND " + "TST_SET_CMPNT_ID=? AND "
                    + "TST_ADM_CDE LIKE 'Blocked Forms%' AND "
                    + "STRT_DTE <= " + startTime + " AND " + "END_DTE >= " + endTime;
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);

            resultSet = stmt.executeQuery();
            final List<FormBlockInfo> list = new ArrayList<>();
            // extract the data
            while (resultSet.next()) {
                final FormBlockInfo data = new FormBlockInfo();
                data.setPkgId(pkgId);
                data.setFormBlockId(resultSet.getString("TST_ADM_CDE"));
                data.setFormBlockName(resultSet.getString("ADM_NAM"));
                data.setStartDate(resultSet.getTimestamp("STRT_DTE"));
                data.setEndDate(resultSet.getTimestamp("END_DTE"));

                list.add(data);
            }
            return list;
        } catch (final SQLException e) {
            Log.error("getBlockFormData()", e);
            throw new DatabaseAccessException("getBlockFormData()", e);
        } finally {
            // close the connection and statements
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * True when at least one TST_ADM_INFO row has this package, test set and admin code. An empty
     * result or a zero count gives false.
     */
    @Override
    public boolean isAdminInfoExist(final String pkgId, final String testSetId, final String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            final String sqlString = "SELECT COUNT(*) FROM " + getSchemaName() + "TST_ADM_INFO WHERE " + "CMPNT_PKG_CDE=?"
                    + " AND " + "TST_SET_CMPNT_ID=? AND " + "TST_ADM_CDE=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);

            resultSet = stmt.executeQuery();

            if (resultSet.next() && (resultSet.getInt(1) > 0)) {
                return true;
            }
        } catch (final SQLException e) {
            Log.error("isAdminInfoExist()", e);
            throw new DatabaseAccessException("isAdminInfoExist()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }

        return false;
    }


    /**
     * Inserts one TST_ADM_INFO row, with the creation time taken from the database clock and the
     * fixed login id 'iBT'.
     */
    @Override
    public void insertAdminInfoData(final String testSetId, final AdminData adminData) {
        Connection conn = null;
        PreparedStatement preparedStmt = null;
        try {
            conn = getConnection();
            final String sqlString = "INSERT INTO " + getSchemaName()
                    + "TST_ADM_INFO "
                    + "(CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE,ADM_NAM,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE,"
                    + "STRT_DTE,END_DTE,CRET_DTM,CRET_LGN_UID) VALUES (?,?,?,?,?,?,?,?,?,SYSDATE,'iBT')";

            Log.debug("insertAdminInfoData: sql = {}", sqlString);

            preparedStmt = conn.prepareStatement(sqlString);
            // String.valueOf turns a null value into the four-character text "null", so a null
            // field is stored as that text rather than as SQL NULL.
            preparedStmt.setString(1, String.valueOf(adminData.getPkgId()));
            preparedStmt.setString(2, String.valueOf(testSetId));
            preparedStmt.setString(3, String.valueOf(adminData.getAdminCode()));
            preparedStmt.setString(4, String.valueOf(adminData.getAdminName()));
            preparedStmt.setString(5, String.valueOf(adminData.getDeliveryModeCode()));
            preparedStmt.setString(6, String.valueOf(adminData.getIbisProgramCode()));
            preparedStmt.setString(7, String.valueOf(adminData.getTestCode()));
            preparedStmt.setTimestamp(8, new Timestamp(adminData.getAdminStartDate()));
            preparedStmt.setTimestamp(9, new Timestamp(adminData.getAdminEndDate()));
            preparedStmt.execute();
        } catch (final SQLException e) {
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Updates the row keyed by package, test set and admin code. The key is bound with
     * String.valueOf in the same way as on insert, so a key stored as "null" is matched by a null
     * value here.
     */
    @Override
    public void updateAdminInfoData(final String testSetId, final AdminData adminData) {
        Connection conn = null;
        PreparedStatement preparedStmt = null;
        try {
            conn = getConnection();
            final String sqlString = "UPDATE " + getSchemaName()
                    + "TST_ADM_INFO SET "
                    + "ADM_NAM=?,DLVY_MDE_CDE=?,IBIS_PGM_CDE=?,TST_CDE=?,STRT_DTE=?,END_DTE=?,LST_UPDT_DTM=SYSDATE,LST_UPDT_LGN_UID='iBT' WHERE "
                    + "CMPNT_PKG_CDE=? AND TST_SET_CMPNT_ID=? AND "
                    + "TST_ADM_CDE=?";

            preparedStmt = conn.prepareStatement(sqlString);
            setValue(preparedStmt, 1, adminData.getAdminName());
            setValue(preparedStmt, 2, adminData.getDeliveryModeCode());
            setValue(preparedStmt, 3, adminData.getIbisProgramCode());
            setValue(preparedStmt, 4, adminData.getTestCode());
            setValue(preparedStmt, 5, new Timestamp(adminData.getAdminStartDate()));
            setValue(preparedStmt, 6, new Timestamp(adminData.getAdminEndDate()));
            preparedStmt.setString(7, String.valueOf(adminData.getPkgId()));
            preparedStmt.setString(8, String.valueOf(testSetId));
            preparedStmt.setString(9, String.valueOf(adminData.getAdminCode()));

            preparedStmt.execute();
        } catch (final SQLException e) {
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * A null adminCode removes every admin row for the package and test set. A non-null one
     * removes only that admin.
     */
    @Override
    public void deleteAdminInfoData(final String pkgId, final String testSetId, final String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            String sqlString = "DELETE FROM " + getSchemaName() + "TST_ADM_INFO WHERE CMPNT_PKG_CDE=?"
                    + " AND TST_SET_CMPNT_ID=?";
            // This logs the statement before the optional admin code clause is appended.
            Log.debug("deleteAdminInfoData: sql = {}", sqlString);
            if (adminCode != null) {
                sqlString += " AND TST_ADM_CDE=?";
            }
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            // The third parameter exists only when the clause was added above. The two null checks
            // must stay in step, or the bind count will not match the SQL.
            if (adminCode != null) {
                stmt.setString(3, adminCode);
            }
            stmt.execute();
        } catch (final SQLException e) {
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Returns the status types ordered by code. It returns null, not an empty array, when the
     * table has no rows.
     */
    @Override
    public AppointmentStatusData[] getAppointmentStatusData() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = ServerUtility.getDBConnection();
            stmt = conn.createStatement();
            final String sqlString = "SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM " + getSchemaName()
                    + "APNTMT_STS_TYP ORDER BY APNTMT_STS_TYP_CDE";

            resultSet = stmt.executeQuery(sqlString);
            final ArrayList<AppointmentStatusData> list = new ArrayList<>();
            while (resultSet.next()) {
                final AppointmentStatusData data = new AppointmentStatusData();
                data.setStatusCode(resultSet.getInt("APNTMT_STS_TYP_CDE"));
                data.setStatusDesc(resultSet.getString("APNTMT_STS_TYP_DESC"));

                list.add(data);
            }
            AppointmentStatusData[] resultList = null;
            if (list.size() > 0) {
                resultList = new AppointmentStatusData[list.size()];
                list.toArray(resultList);
            }
            return resultList;
        } catch (final SQLException e) {
            Log.error("getAppointmentStatusData()", e);
            throw new DatabaseAccessException("getAppointmentStatusData()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Builds at most maxAppointments appointments from the versioned "xml.generation.sql" query.
     * Any exception, not only SQLException, is wrapped in DatabaseAccessException.
     */
    @Override
    public ArrayList<TestAppointmentData> getAppointmentsForXMLGeneration(
            final int appVersion, final int maxAppointments,
            final ArrayList<String> programToIgnore) {
        Log.info("Getting appointments for XML generation");

        // build the list of appointments
        final ArrayList<TestAppointmentData> apptList = new ArrayList<>();
        // get the appointment query
        final String sql = ServerSql.getSql("xml.generation.sql", "" + appVersion);

        // now execute the query
        Connection conn = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            conn = getConnection();
            statement = conn.createStatement();
            Log.info("Running XML appointment query...");
            final long startTime = System.currentTimeMillis();
            resultSet = statement.executeQuery(sql);
            Log.info("XML appointment query completed in {} seconds",
                    (System.currentTimeMillis() - startTime) / 1000.0);
            while (resultSet.next()) {
                final String id = resultSet.getString("APNTMT_NO");
                final int status = resultSet.getInt("APNTMT_STS_TYP_CDE");
                final String subStatus = resultSet.getString("APNTMT_SB_STS_TXT");
                final Timestamp statusTimestamp = resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS");
                final String regSysId = resultSet.getString("REG_SYS_ID");
                final String program = resultSet.getString("TSTG_PGM_ID");

                // skip this appointment if its program is on the ignore list
                if ((program != null) && programToIgnore.contains(program)) {
                    Log.trace(
                            "Ignore appointment (program on ignore list): id = {}, regSysId = {}, program = {}, status = {}, substatus = {}, timestamp = {} ",
                            id, regSysId, program, status, subStatus, statusTimestamp);
                    continue;
                }

                // create the appointment data
                final TestAppointmentData appData = new TestAppointmentData(id, regSysId, resultSet
                        .getInt("APLCTN_VRSN_CDE"),
                        status, statusTimestamp);
                appData.setTestProgramId(program);
                appData.setSubStatus(subStatus);
                appData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));

                final String objectIdString = resultSet.getString("APNTMT_PRBL_OBJ_TXT");
                appData.setPrebuiltObjectIdString(objectIdString);
                appData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));

                appData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));

                appData.setResultDirectory(resultSet.getString("RSLT_SB_DIRCTY_NAM"));

                // add to the list
                Log.trace(
                        "Adding appt: id = {}, regSysId = {}, program = {}, status = {}, substatus = {}, timestamp = {} ",
                        id, regSysId, program, status, subStatus,
                        statusTimestamp);
                apptList.add(appData);

                // check for max appointments
                if (apptList.size() >= maxAppointments) {
                    Log.trace("Appointment list has reached max size of {}, ignoring remaining results",
                            maxAppointments);
                    break;
                }
            }
        } catch (final Exception e) {
            Log.error("getAppointmentsForXMLGeneration()", e);
            throw new DatabaseAccessException("getAppointmentsForXMLGeneration()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(conn);
        }

        Log.info("Returning appointments for XML generation, {} appointments found", apptList.size());

        return apptList;
    }


    /**
     * Returns every TST_PKG_LST row. The list is empty, not null, when there are none.
     */
    @Override
    public ArrayList<TestPkgList> getTestPkgList() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            resultSet = stmt.executeQuery("SELECT CMPNT_PKG_CDE, RUN_MDE_CDE,XML_PRCS_MDE_CDE, XML_PRCS_RUL_CDE FROM "
                    + getSchemaName() + "TST_PKG_LST ");
            final ArrayList<TestPkgList> list = new ArrayList<>();
            while (resultSet.next()) {
                final TestPkgList data = new TestPkgList(resultSet.getString("CMPNT_PKG_CDE"),
                        resultSet.getString("RUN_MDE_CDE"), resultSet.getString("XML_PRCS_MDE_CDE"), resultSet
                        .getString("XML_PRCS_RUL_CDE"));
                list.add(data);
            }
            return list;
        } catch (final SQLException e) {
            Log.error("getTestPkgList()", e);
            throw new DatabaseAccessException("getTestPkgList()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Returns the package's admin data joined with its list entry. It returns null when the
     * package has no admin row or its expiration date is already past. Only the first row is used.
     */
    @Override
    public PackageAdminData getPackageAdminData(final String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            String now = new Timestamp(System.currentTimeMillis()).toString();
            now = now.substring(0, now.indexOf("."));
            // The current time is cut to whole seconds and written into the SQL text, with the
            // same truncation used for the block form window.
            final String timestamp = "TO_DATE ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
            final String sqlString = "SELECT TST_PKG_ADM.CMPNT_PKG_CDE,"
                    + "TST_PKG_ADM.TST_PKG_LD_DTE,"
                    + "TST_PKG_ADM.TST_PKG_EXPRTN_DTE,"
                    + "TST_PKG_ADM.TST_PKG_DMD_LD_HR_CNT,"
                    + "TST_PKG_ADM.TST_PKG_DMD_LD_FLG,"
                    + "TST_PKG_ADM.SRVR_ID,"
                    + "TST_PKG_ADM.ENCRYPT_PKG_KY_TXT,"
                    + "TST_PKG_ADM.ENCRYPT_PKG_KY_DOWNLD_MNT_CNT,"
                    + "TST_PKG_ADM.ACD_DOWNLD_MNT_CNT,"
                    + "TST_PKG_ADM.CRET_DTM,"
                    + "TST_PKG_LST.RUN_MDE_CDE,"
                    + "TST_PKG_LST.XML_PRCS_MDE_CDE,"
                    + "TST_PKG_LST.PKG_TYP_NAM FROM "
                    + getSchemaName() + "TST_PKG_LST,"
                    + getSchemaName() + "TST_PKG_ADM "
                    + "WHERE TST_PKG_ADM.CMPNT_PKG_CDE=TST_PKG_LST.CMPNT_PKG_CDE AND "
                    + "TST_PKG_ADM.CMPNT_PKG_CDE=?"
                    + " AND "
                    + "TST_PKG_EXPRTN_DTE>=" + timestamp;
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);

            resultSet = stmt.executeQuery();
            if (resultSet.next()) {
                final Timestamp pkgLoadDate = resultSet.getTimestamp("TST_PKG_LD_DTE");
                final Timestamp pkgExpDate = resultSet.getTimestamp("TST_PKG_EXPRTN_DTE");
                final int pkgLoadOnDemand = resultSet.getInt("TST_PKG_DMD_LD_HR_CNT");
                final String singleInstFlag = resultSet.getString("TST_PKG_DMD_LD_FLG");
                String id = resultSet.getString("SRVR_ID");
                // A package without a server id is treated as belonging to all instances.
                if (id == null) {
                    id = "ALL";
                }
                final String key = resultSet.getString("ENCRYPT_PKG_KY_TXT");
                Integer keyDownloadTime = resultSet.getInt("ENCRYPT_PKG_KY_DOWNLD_MNT_CNT");
                // getInt returns 0 for SQL NULL, so wasNull is what tells "no value" apart from a
                // real 0. Null leaves the setter below uncalled.
                if (resultSet.wasNull()) {
                    keyDownloadTime = null;
                }
                Integer acdDownloadTime = resultSet.getInt("ACD_DOWNLD_MNT_CNT");
                if (resultSet.wasNull()) {
                    acdDownloadTime = null;
                }
                final Timestamp createTimestamp = resultSet.getTimestamp("CRET_DTM");
                final String pboMode = resultSet.getString("RUN_MDE_CDE");
                final String xmlProcessMode = resultSet.getString("XML_PRCS_MDE_CDE");
                String pkgType = resultSet.getString("PKG_TYP_NAM");
                if (pkgType == null) {
                    // The fallback type comes from the package id. The result of indexOf must be
                    // above 0, so an id that begins with "DEMO" is still typed "TEST".
                    if (pkgId.indexOf("DEMO") > 0) {
                        pkgType = "DEMO";
                    } else {
                        pkgType = "TEST";
                    }
                }
                final PackageAdminData pkgAdminData = new PackageAdminData(ServerProperties.getServerPkgVersion());
                pkgAdminData.setPkgId(pkgId);
                pkgAdminData.setLoadDate(pkgLoadDate);
                pkgAdminData.setExpirationDate(pkgExpDate);
                pkgAdminData.setDemandLoadHour(pkgLoadOnDemand);
                // The flag maps to true when it is null or equal to "N", and to false for any
                // other value.
                pkgAdminData.setSingleInstance((singleInstFlag == null) || singleInstFlag.equals("N"));
                pkgAdminData.setInstanceId(id);
                // The stored key is decrypted only when it is non-blank. Otherwise no key password
                // is set.
                if ((key != null) && (key.trim().length() > 0)) {
                    final String key1 = ServerProperties.getSecretKey1();
                    final String key2 = ServerProperties.getSecretKey2();
                    pkgAdminData.setKeyPassword(EncryptionHelper.decrypt(key1, key2, key));
                }
                if (keyDownloadTime != null) {
                    pkgAdminData.setKeyDownloadTime(keyDownloadTime);
                }
                if (acdDownloadTime != null) {
                    pkgAdminData.setACDDownloadTime(acdDownloadTime);
                }
                // CRET_DTM must be non-null here, since getTime is called on it directly.
                pkgAdminData.setCreateTimestamp(createTimestamp.getTime());
                pkgAdminData.setPreBuiltObjectMode(pboMode);
                pkgAdminData.setXmlProcessMode(xmlProcessMode);
                pkgAdminData.setPkgType(pkgType);
                return pkgAdminData;
            }
        } catch (final SQLException e) {
            Log.error("getPackageAdminData()", e);
            throw new DatabaseAccessException("getPackageAdminData()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return null;
    }

    /**
     * Returns PKG_DOWNLD_HRS_CNT for the package. If several rows match, the last one read wins.
     * No row, or a NULL value, gives 0.
     */
    @Override
    public int getPackageDownloadHoursCount(final String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        int hoursCount = 0;
        try {
            conn = getConnection();
            String now = new Timestamp(System.currentTimeMillis()).toString();
            now = now.substring(0, now.indexOf("."));
            final String timestamp = "TO_DATE ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
            final String sqlString = "SELECT PKG_DOWNLD_HRS_CNT FROM "
                    + getSchemaName()
                    + "TST_PKG_ADM  "
                    + "WHERE TST_PKG_ADM.CMPNT_PKG_CDE = ?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);

            resultSet = stmt.executeQuery();
            while (resultSet.next()) {
                hoursCount = resultSet.getInt("PKG_DOWNLD_HRS_CNT");
            }
        } catch (final SQLException e) {
            Log.error("getPackageDownloadHoursCount()", e);
            throw new DatabaseAccessException("getPackageDownloadHoursCount()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return hoursCount;
    }


}
