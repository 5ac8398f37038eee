package org.synorel.ibt.delivery.server.model.result1;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the methods that allow administration of any table within a package.
 * Utilities methods include functionality for:
 *      - test config data
 *      - admin info data
 */
public class Result1AccessUtilities extends Result1AccessBase implements Result1AccessUtilitiesIF
{
    private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

    /**
     * Retrieve all test config data for the specified package and administration.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @return    ArrayList<TestConfigData> - list of test config data
     * @throws    DatabaseAccessException
     */
    @Override
    public ArrayList<TestConfigData> getAllTestConfigData(String pkgId, String adminCode)
    {
        Connection        connection    = null;
        PreparedStatement    statement    = null;
        ResultSet        rs            = null;
        String            request     = null;

        try
        {
            connection = getConnection();
            request    =
                "SELECT TST_CNFGN_NO,TST_CNFGN_VRSN_NO,TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT," +
                        "TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM FROM " + getSchemaName() + "TST_CNFGN " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=? " +
                "ORDER BY TST_CNFGN_VRSN_NO DESC,TST_CNFGN_NO";

            statement    = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            statement.setString(2, adminCode);
            rs = statement.executeQuery();
            ArrayList<TestConfigData>    testConfigDataList = new ArrayList<TestConfigData>();

            while (rs.next())
            {
                TestConfigData testConfigData = new TestConfigData();
                // Package and admin code are copied from the arguments, not read from the row.
                testConfigData.setPkgId(pkgId);
                testConfigData.setAdminCode(adminCode);
                testConfigData.setTestConfigId(rs.getInt("TST_CNFGN_NO"));
                testConfigData.setVersion(rs.getInt("TST_CNFGN_VRSN_NO"));
                testConfigData.setConstraint(rs.getString("TST_CNFGN_CNSTRNT_TXT"));
                testConfigData.setForm(rs.getString("TST_CNFGN_TST_FRM_TXT"));
                testConfigData.setWeight(rs.getDouble("TST_CNFGN_WGT_NO"));
                testConfigData.setComment(rs.getString("TST_CNFGN_CMT_TXT"));
                testConfigData.setCreateTimestamp(rs.getTimestamp("CRET_DTM"));
                testConfigDataList.add(testConfigData);
            }

            return testConfigDataList;
        }
        catch (SQLException e)
        {
            logger.error("getTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException("getTestConfigData()", e);
        }
        finally
        {
            // Closed in reverse order of opening: result set, statement, then connection.
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Insert the specified test configuration data.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @param    testConfigDataList - test configuration data to insert
     * @throws    DatabaseAccessException
     */
    @Override
    public void insertTestConfigData(String pkgId, String adminCode, List<TestConfigData> testConfigDataList)
    {
        Connection        connection = null;
        PreparedStatement        statement = null;
        PreparedStatement    ps     = null;
        ResultSet        rs = null;
        String            request    = null;

        try
        {
            // Null or empty input returns before any connection is opened, so nothing is written.
            if ((testConfigDataList == null) || (testConfigDataList.size() == 0))
                return;

            connection = getConnection();

            // If we're automatically assigning a version number--if version is -1,
            // then get the latest version number for this administration, and add 1.
            if (testConfigDataList.get(0).getVersion() == -1)
            {
                request =
                    "SELECT MAX(TST_CNFGN_VRSN_NO) FROM " + getSchemaName() + "TST_CNFGN " +
                        "WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?";

                statement = connection.prepareStatement(request);
                statement.setString(1, pkgId);
                statement.setString(2, adminCode);
                rs = statement.executeQuery();

                int version = 1;
                // MAX over no rows still returns one row holding NULL, and getInt reads that as 0,
                // so the first version is 1. If the highest stored version is 3, the new entries
                // get 4.
                if (rs.next())
                    version = rs.getInt(1) + 1;

                // Closed early because statement and rs are not reused. The finally block still
                // closes them again along with the insert statement.
                rs.close();
                statement.close();

                for (TestConfigData testConfigData : testConfigDataList)
                    testConfigData.setVersion(version);
            }

            // One timestamp is shared by every row in the list, so the whole set carries the same
            // creation time.
            Timestamp    timestamp = new Timestamp(System.currentTimeMillis());
            for (TestConfigData testConfigData : testConfigDataList)
                testConfigData.setCreateTimestamp(timestamp);

            // The caller's TestConfigData objects are changed in place: version when
            // auto-assigned, and always the create timestamp.
            request =
                "INSERT INTO " + getSchemaName() + "TST_CNFGN " +
                    "(TST_CNFGN_NO,CMPNT_PKG_CDE,TST_ADM_CDE,TST_CNFGN_VRSN_NO," +
                     "TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT,TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM) " +
                     "VALUES (?,?,?,?,?,?,?,?,?)";

            ps    = connection.prepareStatement(request);
            for (TestConfigData testConfigData : testConfigDataList)
            {
                setValue(ps, 1, testConfigData.getTestConfigId());
                setValue(ps, 2, testConfigData.getPkgId());
                setValue(ps, 3, testConfigData.getAdminCode());
                setValue(ps, 4, testConfigData.getVersion());
                setValue(ps, 5, testConfigData.getConstraint());
                setValue(ps, 6, testConfigData.getForm());
                setValue(ps, 7, testConfigData.getWeight());
                setValue(ps, 8, testConfigData.getComment());
                setValue(ps, 9, testConfigData.getCreateTimestamp());
                ps.addBatch();
            }

            // All rows go to the database in a single batch, after every parameter set has been
            // added.
            ps.executeBatch();
        }
        catch (SQLException e)
        {
            logger.info("insertTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(ps);
            closeSqlObject(connection);
        }
    }

    /**
     * Update the specified test configuration data.
     *
     * @param    testConfigData - test configuration data to update
     * @throws    DatabaseAccessException
     */
    @Override
    public void updateTestConfigData(TestConfigData testConfigData)
    {
        Connection        connection = null;
        PreparedStatement    ps    = null;
        String            request    = null;

        try
        {
            connection = getConnection();
            request =
                "UPDATE " + getSchemaName() + "TST_CNFGN " +
                    "SET TST_CNFGN_CNSTRNT_TXT=?," +
                    "TST_CNFGN_TST_FRM_TXT=?," +
                    "TST_CNFGN_WGT_NO=?," +
                    "TST_CNFGN_CMT_TXT=?," +
                    "CRET_DTM=? " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_CDE=? AND " +
                      "TST_CNFGN_NO="   + testConfigData.getTestConfigId() + " AND " +
                      "TST_CNFGN_VRSN_NO=" + testConfigData.getVersion();

            ps = connection.prepareStatement(request);
            setValue(ps, 1, testConfigData.getConstraint());
            setValue(ps, 2, testConfigData.getForm());
            setValue(ps, 3, testConfigData.getWeight());
            setValue(ps, 4, testConfigData.getComment());
            // An update also overwrites CRET_DTM with the current time, so the column records the
            // last change, not the first insert.
            setValue(ps, 5, new Timestamp(System.currentTimeMillis()));
            // Positions 6 and 7 follow the five SET values. The configuration number and version
            // are part of the SQL text itself.
            ps.setString(6, testConfigData.getPkgId());
            ps.setString(7, testConfigData.getAdminCode());
            ps.execute();
        }
        catch (SQLException e)
        {
            logger.error("updateTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(ps);
            closeSqlObject(connection);
        }
    }

    /**
     * Delete the test configuration data with the specified ID and version number.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @param    testConfigId - test configuration ID
     * @param    version - version number
     * @throws    DatabaseAccessException
     */
    @Override
    public void deleteTestConfigData(String pkgId, String adminCode, int testConfigId, int version)
    {
        Connection        connection = null;
        PreparedStatement        statement = null;
        String            request    = null;

        try
        {
            connection = getConnection();
            request =
                "DELETE FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE TST_CNFGN_NO="       + testConfigId + " AND " +
                          "CMPNT_PKG_CDE=? AND " +
                          "TST_ADM_CDE=? AND " +
                          "TST_CNFGN_VRSN_NO="  + version;

            statement    = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            statement.setString(2, adminCode);
            statement.execute();
        }
        catch (SQLException e)
        {
            logger.error("deleteTestConfigData()\n{}", request, e);
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Delete all test configuration data for the specified package and administration.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @throws    DatabaseAccessException
     */
    @Override
    public void deleteTestConfigData(String pkgId, String adminCode)
    {
        Connection        connection = null;
        PreparedStatement        statement = null;
        String            request    = null;

        try
        {
            connection = getConnection();
            request =
                "DELETE FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=?";

            statement    = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            statement.setString(2, adminCode);
            statement.execute();
        }
        catch (SQLException e)
        {
            throw new DatabaseAccessException(e);
        }
        finally
        {
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Get all administration info data for the specified package.  Return a list of
     * administration entries.  Blocked Forms administrations are ignored.
     *
     * @param    pkgId - package ID
     * @return    List<AdminData> - list of administration data for the specified package
     * @throws    DatabaseAccessException
     */
    @Override
    public List<AdminData> getAdminInfoData(String pkgId)
    {
        Connection          connection = null;
        PreparedStatement           statement = null;
        ResultSet           rs = null;

        try
        {
            connection = getConnection();
            String        request =
                "SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM " + getSchemaName() + "TST_ADM_INFO " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            statement = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            rs = statement.executeQuery();
            List<AdminData>        adminDataList = new ArrayList<AdminData>();

            while (rs.next())
            {
                AdminData adminData = new AdminData();
                adminData.setPkgId(pkgId);
                adminData.setAdminCode(rs.getString("TST_ADM_CDE"));
                adminData.setAdminName(rs.getString("ADM_NAM"));
                adminData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                adminData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                adminData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                adminData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                adminData.setTestCode(rs.getString("TST_CDE"));

                adminDataList.add(adminData);
            }

            return adminDataList;
        }
        catch (SQLException e)
        {
            logger.error("getAdminInfoData()", e);
            throw new DatabaseAccessException("getAdminInfoData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Get all administration info data.  Return a list of administration entries mapped
     * with the corresponding package ID, as a map.
     *
     * @return    Map<String, List<AdminData>> - mapping from package ID to list of administration data
     * @throws    DatabaseAccessException
     */
    @Override
    public Map<String, List<AdminData>> getAllAdminInfoData()
    {
        Connection          connection = null;
        PreparedStatement           statement = null;
        ResultSet           rs = null;

        try
        {
            connection = getConnection();
            String        request =
                "SELECT CMPNT_PKG_CDE,TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM " + getSchemaName() + "TST_ADM_INFO";

            statement = connection.prepareStatement(request);
            rs = statement.executeQuery();
            Map<String, List<AdminData>> adminInfoByPkg = new HashMap<String, List<AdminData>>();

            while (rs.next())
            {
                AdminData adminData = new AdminData();
                adminData.setPkgId(rs.getString("CMPNT_PKG_CDE"));
                adminData.setAdminCode(rs.getString("TST_ADM_CDE"));
                adminData.setAdminName(rs.getString("ADM_NAM"));
                adminData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                adminData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                adminData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                adminData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                adminData.setTestCode(rs.getString("TST_CDE"));

                // Rows are grouped by package. A package's list is created on its first row, so
                // every list in the map holds at least one entry.
                List<AdminData> adminDataList = adminInfoByPkg.get(adminData.getPkgId());
                if (adminDataList == null)
                {
                    adminDataList = new ArrayList<AdminData>();
                    adminInfoByPkg.put(adminData.getPkgId(), adminDataList);
                }

                adminDataList.add(adminData);
            }

            // Packages with no admins do not appear as keys. Order within each list follows the
            // query result, which has no ORDER BY.
            return adminInfoByPkg;
        }
        catch (SQLException e)
        {
            logger.error("getAllAdminInfoData()", e);
            throw new DatabaseAccessException("getAllAdminInfoData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Get any admins that have just become available for the specified package.
     *
     * @param    packageAdmData - administration data
     * @return    List<AdminData> - list of administration data for new administrations
     * @throws    DatabaseAccessException
     */
    @Override
    public List<AdminData> getUpdatedAdminData(PackageAdminData packageAdmData)
    {
        Connection            connection = null;
        PreparedStatement            statement    = null;
        ResultSet            rs        = null;
        String                request = "";

        try
        {
            connection = getConnection();

            //
            // Query for package administration entries
            //
            request =
                "SELECT ADM_LIST.TST_PKG_ADM_STRT_DTE,ADM_LIST.TST_PKG_ADM_END_DTE," +
                        "ADM_LIST.TST_ADM_EXTNSN_FLG,TST_ADM_INFO.TST_ADM_CDE,TST_ADM_INFO.ADM_NAM,TST_ADM_INFO.STRT_DTE," +
                        "TST_ADM_INFO.END_DTE,TST_ADM_INFO.DLVY_MDE_CDE,TST_ADM_INFO.IBIS_PGM_CDE," +
                        "TST_ADM_INFO.TST_CDE,TST_ADM_INFO.CRET_DTM " +
                "FROM " + getSchemaName() + "TST_ADM_INFO LEFT OUTER JOIN " + getSchemaName() + "ADM_LIST " +
                "ON TST_ADM_INFO.CMPNT_PKG_CDE=ADM_LIST.CMPNT_PKG_CDE AND " +
                  "TST_ADM_INFO.TST_ADM_CDE=ADM_LIST.TST_ADM_CDE " +
                "WHERE TST_ADM_INFO.CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            // The load date is rendered with its fractional seconds so that the database
            // comparison matches the stored value to the millisecond, not just to the second.
            String loadDate = (new java.sql.Timestamp(packageAdmData.getLoadDate())).toString();
            String loadDateString = "TO_TIMESTAMP ('" + loadDate + "','YYYY-MM-DD HH24:MI:SS.FF')";
            // Admins with no ADM_LIST row come back from the left outer join with a null load date
            // and are kept. Admins whose ADM_LIST row belongs to this package load are kept too.
            // Rows tied to any other load date are dropped.
            request += " AND (ADM_LIST.TST_PKG_LD_DTE IS NULL OR ADM_LIST.TST_PKG_LD_DTE = " + loadDateString + ")";

            statement = connection.prepareStatement(request);
            statement.setString(1, packageAdmData.getPkgId());
            rs = statement.executeQuery();

            Map<String, AdminData> adminDataMap = new HashMap<String, AdminData>();
            while (rs.next())
            {
                AdminData adminData = new AdminData();
                adminData.setPkgId(packageAdmData.getPkgId());
                adminData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                adminData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                String flag = rs.getString("TST_ADM_EXTNSN_FLG");
                // Only an exact "Y" counts as extended. A null flag, from a missing ADM_LIST row,
                // reads as not extended.
                adminData.setAdminExtended((flag != null) && flag.equals("Y"));
                adminData.setAdminCode(rs.getString("TST_ADM_CDE"));
                adminData.setAdminName(rs.getString("ADM_NAM"));
                adminData.setAdminStartDate(rs.getTimestamp("STRT_DTE"));
                adminData.setAdminEndDate(rs.getTimestamp("END_DTE"));
                // A zero adjusted start date means no ADM_LIST window came back for this admin.
                // Such an admin is marked for update and takes its own TST_ADM_INFO start and end
                // dates as the adjusted window.
                if (adminData.getAdjAdminStartDate() == 0)
                {
                    adminData.setUpdate(true);
                    adminData.setAdjAdminStartDate(adminData.getAdminStartDate());
                    adminData.setAdjAdminEndDate(adminData.getAdminEndDate());
                }
                adminData.setDeliveryModeCode(rs.getString("DLVY_MDE_CDE"));
                adminData.setIbisProgramCode(rs.getString("IBIS_PGM_CDE"));
                adminData.setTestCode(rs.getString("TST_CDE"));
                adminData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());
                // Entries are keyed by admin code, so a later row with the same code replaces the
                // earlier one. The second query relies on this key to skip admins already found.
                adminDataMap.put(adminData.getAdminCode(), adminData);
            }

            // Closed here because the same variables are reused for the second query. The finally
            // block closes whatever the variables hold at exit.
            rs.close();
            statement.close();

            // Current time is cut to whole seconds by dropping everything from the '.' onward, for
            // example "10:15:30.123" becomes "10:15:30". Timestamp.toString always writes a
            // fractional part, at least ".0", so indexOf never returns -1 here.
            java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
            String tsString = ts.toString();
            tsString = tsString.substring(0, tsString.indexOf("."));
            tsString = "TO_TIMESTAMP ('" + tsString + "','YYYY-MM-DD HH24:MI:SS')";

            //
            // Query for administrations in LOAD_DTE
            //
            request += " AND (ADM_LIST.TST_PKG_ADM_END_DTE IS NULL OR ADM_LIST.TST_PKG_ADM_END_DTE >= " + loadDateString + ")";
            // Second pass: ADM_LIST entries for this exact load date whose adjusted end is open or
            // not yet past. This catches admins listed for the package that have no TST_ADM_INFO
            // row, which the join above cannot return.
            request =
                "SELECT TST_PKG_LD_DTE,TST_ADM_CDE,TST_PKG_ADM_STRT_DTE," +
                        "TST_PKG_ADM_END_DTE,TST_ADM_EXTNSN_FLG,CRET_DTM " +
                "FROM " + getSchemaName() + "ADM_LIST " +
                "WHERE " +
                      "CMPNT_PKG_CDE=? AND " +
                      "ADM_LIST.TST_PKG_LD_DTE = " + loadDateString + " AND " +
                      "(ADM_LIST.TST_PKG_ADM_END_DTE IS NULL OR ADM_LIST.TST_PKG_ADM_END_DTE >= " + tsString + ")";

            statement = connection.prepareStatement(request);
            statement.setString(1, packageAdmData.getPkgId());
            rs = statement.executeQuery();
            while (rs.next())
            {
                long ldTime = rs.getTimestamp("TST_PKG_LD_DTE").getTime();
                String adminCode = rs.getString("TST_ADM_CDE");
                // Null or empty codes are ignored. Codes already found by the first query keep
                // their fuller TST_ADM_INFO-based entry.
                if ((adminCode != null) && (adminCode.length() > 0) && adminDataMap.get(adminCode) == null)
                {
                    // Only an exact millisecond match with the package load date adds an entry.
                    if (ldTime == packageAdmData.getLoadDate())
                    {
                        AdminData adminData = new AdminData();
                        adminData.setPkgId(packageAdmData.getPkgId());
                        adminData.setAdminCode(adminCode);
                        // These entries carry only the ADM_LIST window and flags. Name, base
                        // dates, delivery mode and codes stay unset.
                        adminData.setAdjAdminStartDate(rs.getTimestamp("TST_PKG_ADM_STRT_DTE"));
                        adminData.setAdjAdminEndDate(rs.getTimestamp("TST_PKG_ADM_END_DTE"));
                        String flag = rs.getString("TST_ADM_EXTNSN_FLG");
                        adminData.setAdminExtended((flag != null) && flag.equals("Y"));
                        adminData.setCreateTime(rs.getTimestamp("CRET_DTM").getTime());
                        adminDataMap.put(adminData.getAdminCode(), adminData);
                    }
                }
            }

            // Consolidation runs only when something was found. Otherwise a new empty list is
            // returned, never null.
            if (adminDataMap.size() > 0)
            {
                List<AdminData> adminDataList = new ArrayList<AdminData>(adminDataMap.values());
                adminDataList = ServerUtility.consolidateAdminData(packageAdmData, adminDataList, true, true);

                return adminDataList;
            }

            return new ArrayList<AdminData>();
        }
        catch (SQLException e)
        {
            logger.error("getUpdatedAdminData() {}", request, e);
            throw new DatabaseAccessException("getUpdatedAdminData()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Determine if there is an updated administration in the package specified,
     * with the end time to compare.  Returns true if such an administration
     * is detected; returns false otherwise.
     *
     * @param    pkgId - package ID
     * @param    endTime - end time to compare with updated administrations
     * @return    boolean - true if updated administration is detected; false otherwise
     * @throws   DatabaseAccessException
     */
    @Override
    public boolean isUpdateAdmin(String pkgId, long endTime)
    {
        Connection            connection = null;
        PreparedStatement             statement    = null;
        ResultSet             rs        = null;

        try
        {
            connection = getConnection();

            //
            // Query for package administration entries
            //
            String request =
                "SELECT TST_ADM_INFO.END_DTE FROM " + getSchemaName() + "TST_ADM_INFO " +
                "WHERE TST_ADM_INFO.CMPNT_PKG_CDE=? AND " +
                      "TST_ADM_INFO.TST_ADM_CDE NOT LIKE 'Blocked Forms%'";

            statement = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            rs = statement.executeQuery();
            while (rs.next())
            {
                java.sql.Timestamp timestamp = rs.getTimestamp("END_DTE");
                // Null end dates are skipped. A match needs millisecond equality with endTime, so
                // a value truncated to seconds only matches when its milliseconds are zero.
                if ((timestamp != null) && (timestamp.getTime() == endTime))
                    return true;
            }

            // False also covers a package with no rows.
            return false;
        }
        catch (SQLException e)
        {
            logger.error("isAdminUpdateValid()", e);
            throw new DatabaseAccessException("isAdminUpdateValid()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Verify that the administration specified is valid.  An administration
     * is never valid if it exists in the TST_ADM_INFO table.  When the package
     * list is loaded from the database, the administration must be listed in the
     * ADM_LIST table; otherwise it must be part of the loaded package.
     * Returns true if valid; false otherwise.
     *
     * @param    pkgId - package ID
     * @param    adminCode - administration code
     * @return    boolean - true if valid; false otherwise
     * @throws    DatabaseAccessException
     */
    @Override
    public boolean isAdminUpdateValid(String pkgId, String adminCode)
    {
        Connection            connection = null;
        PreparedStatement             statement    = null;
        ResultSet             rs        = null;

        try
        {
            connection = getConnection();

            // Validity depends on where the package list comes from. In both modes an admin
            // already present in TST_ADM_INFO is never valid.
            if (ServerProperties.isLoadPackageListFromDatabase())
            {
                String request =
                    "SELECT ADM_LIST.TST_ADM_CDE,TST_ADM_INFO.TST_ADM_CDE FROM " + getSchemaName() + "ADM_LIST " +
                        "LEFT OUTER JOIN " + getSchemaName() + "TST_ADM_INFO " +
                    "ON ADM_LIST.CMPNT_PKG_CDE=TST_ADM_INFO.CMPNT_PKG_CDE AND " +
                      "ADM_LIST.TST_ADM_CDE=TST_ADM_INFO.TST_ADM_CDE " +
                    "WHERE ADM_LIST.CMPNT_PKG_CDE=?";

                statement = connection.prepareStatement(request);
                statement.setString(1, pkgId);
                rs = statement.executeQuery();
                while (rs.next())
                {
                    String admCode1 = rs.getString(1);
                    String admCode2 = rs.getString(2);
                    // A null second column means the left outer join found no TST_ADM_INFO row.
                    // The admin is therefore listed in ADM_LIST but has no info row yet.
                    if ((admCode1 != null) && admCode1.equals(adminCode) && (admCode2 == null))
                        return true;
                }

                // Reached when the code is absent from ADM_LIST or already has an info row.
                return false;
            }

            String request =
                "SELECT TST_ADM_CDE FROM " + getSchemaName() + "TST_ADM_INFO " +
                    "WHERE CMPNT_PKG_CDE=?";

            statement = connection.prepareStatement(request);
            statement.setString(1, pkgId);
            rs = statement.executeQuery();

            Set<String> admCodeSet = new HashSet<String>();
            while (rs.next())
            {
                String admCode1 = rs.getString("TST_ADM_CDE");
                admCodeSet.add(admCode1);
            }

            // Outside database mode, the admin must be present in the cached loaded package and
            // absent from TST_ADM_INFO.
            return ((CacheManager.getInstance().getLoadedPackage(pkgId).
                            getAdminData(adminCode) != null) &&
                    !admCodeSet.contains(adminCode));
        }
        catch (SQLException e)
        {
            logger.error("isAdminUpdateValid()", e);
            throw new DatabaseAccessException("isAdminUpdateValid()", e);
        }
        finally
        {
            closeSqlObject(rs);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }
}
