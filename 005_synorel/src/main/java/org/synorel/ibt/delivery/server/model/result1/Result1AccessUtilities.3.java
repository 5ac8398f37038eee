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
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Object type codes used in PRBL_OBJ: 4 = MST component, 5 = score config,
 * 6 = item info map, 7 = form map.
 */
public class Result1AccessUtilities extends Result1AccessBase implements Result1AccessUtilitiesIF {

    private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

    // MST component
    @Override
    public void insertMSTComponent(String pkgId, int appVer, Object[] mst) {
        
        PreparedStatement ps = null;
        String sqlStr = null;
        Connection con = null;

        try {
            // The object is serialized, then compressed. Both lengths are written to the row, and
            // readers pass the uncompressed size back to uncompressData.
            byte[] data = ServerUtility.convertObjectToByte(mst);
            byte[] zData = ServerUtility.compressData(data);

            con = getConnection();
             
            // The MST component always uses object number 1 and type code 4. Nothing here checks
            // for an existing row first.
            sqlStr = "INSERT INTO " +
                getSchemaName() +
                "PRBL_OBJ " +
                "(CMPNT_PKG_CDE," +
                "PRBL_OBJ_NO," +
                "PRBL_OBJ_TYP_CDE," +
                "PRBL_OBJ_NAM," +
                "APLCTN_VRSN_CDE," +
                "PRBL_OBJ_TST_FRM_TXT," +
                "PRBL_OBJ_SZ_NO," +
                "PRBL_OBJ_CMPRS_SZ_NO," +
                "PRBL_OBJ_CRETN_TS," +
                "PRBL_OBJ_BLOB) " +
                "VALUES (?," +
                "1," +
                "4," +
                "'MST Component'," +
                appVer + "," +
                "'MST Component'," +
                data.length + "," +
                zData.length + "," +
                "?," +  // Timestamp
                "?)";
                 
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            // Placeholder 1 is the package id, 2 the creation time and 3 the compressed blob. The
            // other values are inlined into the SQL text.
            setValue(ps, 2, 
                new Timestamp(System.currentTimeMillis()));
            setValue(ps, 3, zData);
            ps.execute();
                
        } 
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "insertMSTComponent()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(ps);
            closeSqlObject(con);
        }
  
    }

    // SKM SKeMS formatted score config object
    @Override
    public ScoreConfig getSKMScoreConfig(
            String pkgId, int appVersion, String scoreConfigName) {

        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = getConnection();

            String sqlStr = 
                "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5" + 
                " AND " +
                "PRBL_OBJ_NAM=?";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            st.setString(2, scoreConfigName);
            rs = st.executeQuery();
            // Only the first matching row is read. No row gives null.
            if (!rs.next())
                return null;

            int size = rs.getInt("PRBL_OBJ_SZ_NO");
            byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
            // PRBL_OBJ_SZ_NO holds the uncompressed length written at insert time. The two must
            // stay consistent for decompression to succeed.
            byte[] data = ServerUtility.uncompressData(zData, size);
            // A blob of another type raises ClassCastException, which none of the catch blocks
            // handle.
            return (ScoreConfig) ServerUtility.convertByteToObject(data);
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getSKMSCoreConfig()", e);
            return null;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("getSKMSCoreConfig()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    @Override
    public boolean isSKMScoreConfigExist(
            String pkgId, String adminCode, int appVersion) {

        String sqlStr = "";
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            con = getConnection();

            sqlStr = 
                "SELECT COUNT(*) FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_NAM LIKE ? AND " +
                "PRBL_OBJ_TYP_CDE=5";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            st.setString(2, adminCode + ".%");
            rs = st.executeQuery();
            // COUNT always yields one row, so next() is true and the result depends only on the
            // count.
            if (rs.next() && rs.getInt(1) > 0)
                return true;
            return false;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "isSKMScoreConfigExist()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    /**
     * Returns score config objects with version information using given admin data and
     * package id.
     *
     * @param pkgId
     * @param adminData
     * @param appVersion
     * @return List of score config objects
     */
    @Override
    public List<ScoreConfigData> getSKMScoreConfig(
            String pkgId, AdminData adminData, int appVersion) {
        
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        String sqlStr = "";

        try {
            con = getConnection();

            // Collect the names of the stored score configs for the admin
            sqlStr = 
                "SELECT PRBL_OBJ_NAM,PRBL_OBJ_CRETN_TS FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_NAM LIKE ? AND " +
                "PRBL_OBJ_TYP_CDE=5";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            // LIKE treats '%' and '_' inside the admin code as wildcards, so codes containing them
            // can match other admins' configs.
            st.setString(2, adminData.getAdminCode() + ".%");
            rs = st.executeQuery();
            Map<String, ScoreConfigData> scoreConfigNamesMap 
                = new HashMap<String, ScoreConfigData>();
            
            while (rs.next()) {
                ScoreConfigData scoreConfigData = new ScoreConfigData();
                scoreConfigData.setScoringVersion(rs.getString("PRBL_OBJ_NAM"));
                scoreConfigData.setCreateTimestamp(rs.getTimestamp("PRBL_OBJ_CRETN_TS"));
                // Keyed by name. If several rows share a name, only the last one read stays, and
                // later steps see each name once.
                scoreConfigNamesMap.put(scoreConfigData.getScoringVersion(), scoreConfigData);
            }
            // Closed here because st and rs are reassigned for the second query. The finally block
            // then closes whatever the second query opened.
            closeSqlObject(rs);
            closeSqlObject(st);
            
            // No stored configs gives an empty list, not null, unlike the single-object getters.
            if (scoreConfigNamesMap.size() == 0) return new java.util.ArrayList<ScoreConfigData>();
            
            // Purge the configuration object that is outdated.
            List<ScoreConfigData> scoreConfigNamesList = new ArrayList<ScoreConfigData>(scoreConfigNamesMap.values());
            // Returns the names judged outdated against the adjusted admin start date. Only the
            // remaining names are loaded and decompressed in the second query.
            List<String> outdatedList = 
                    ServerUtility.getOutdatedScoreConfigObject(adminData.getAdjAdminStartDate(),
                    scoreConfigNamesList, "Result1AccessUtilities: Optimizing the ScoreConfig loading list from DB. Admin = " + adminData.getAdminCode());
            for (String outdated : outdatedList) {
                scoreConfigNamesMap.remove(outdated);
            }
            
            // Every config may turn out outdated. This check keeps the IN-style OR list below from
            // being built empty.
            if (scoreConfigNamesMap.size() == 0) return new java.util.ArrayList<ScoreConfigData>();
            
            sqlStr = 
                "SELECT PRBL_OBJ_CRETN_TS,PRBL_OBJ_NAM,PRBL_OBJ_SZ_NO," +
                    "PRBL_OBJ_BLOB FROM " +
                    getSchemaName() +
                    "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5" + " AND (";
            
            List<String> scoreConfigKeys = new ArrayList<String>(scoreConfigNamesMap.keySet());
            for (int i = 0; i < scoreConfigKeys.size(); i++) {
                sqlStr += "PRBL_OBJ_NAM=? OR ";
            }
            // Cuts the trailing "OR " (3 characters) and closes the group. With two names the
            // clause ends "AND (PRBL_OBJ_NAM=? OR PRBL_OBJ_NAM=? )". This needs at least one name,
            // which the empty check above guarantees. With no names it would cut into "AND (" and
            // give invalid SQL.
            sqlStr = sqlStr.substring(0, sqlStr.length() - 3) + ")";
            
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            for (int i = 0; i < scoreConfigKeys.size(); i++) {
                // Placeholder 1 is the package id, so the names fill placeholders 2..n+1 in the
                // same order as scoreConfigKeys.
                st.setString(i + 2, scoreConfigKeys.get(i));
            }
            rs = st.executeQuery();
            
            List<ScoreConfigData> scoreConfigList = new ArrayList<ScoreConfigData>();
                    
            while (rs.next()) {
                
                // Each returned config gets the admin dates from the given adminData, not from the
                // stored object.
                Timestamp scoreConfigTs = rs.getTimestamp("PRBL_OBJ_CRETN_TS");
                String scoreConfigName = rs.getString("PRBL_OBJ_NAM");
                int size = rs.getInt("PRBL_OBJ_SZ_NO");
                byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
                byte[] data = ServerUtility.uncompressData(zData, size);
                ScoreConfig scoreConfig = (ScoreConfig) ServerUtility.convertByteToObject(data);
                
                ScoreConfigData scoreConfigData = new ScoreConfigData();
                scoreConfigData.setScoreConfig(scoreConfig);
                scoreConfigData.setCreateTimestamp(scoreConfigTs);
                // The admin code is the part of the name before the first dot. Every name here
                // matched adminCode + ".%", so it contains a dot. A name without one would make
                // indexOf return -1 and substring throw.
                scoreConfigData.setAdminCode(scoreConfigName.substring(0, scoreConfigName.indexOf(".")));     
                scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
                scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
                scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
                scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
                scoreConfigData.setAdminCreateTime(adminData.getCreateTime());
                scoreConfigList.add(scoreConfigData);
            }
            
            return scoreConfigList;
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getSKMSCoreConfig()", e);
            return new ArrayList<ScoreConfigData>();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "getSKMSCoreConfig()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }
    
    /**
     * Inserts a new score confiuration object into persistent store.
     *
     * @param pkgId
     * @param appVersion
     * @param scoreConfigName
     * @param sKMePackage
     */
    @Override
    public void insertSKMSCoreConfig(
            String pkgId, int appVersion, 
            String scoreConfigName, ScoreConfigData sKMePackage) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlStr = null;
        Connection con = null;

        try {
            con = getConnection();

            // Delete old record
            //
            sqlStr = "DELETE FROM " +
                getSchemaName() +
                "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5" +
                " AND " +
                "PRBL_OBJ_NAM=?";
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            ps.setString(2, scoreConfigName);
            ps.execute();
            ps.close();

            // The number is the highest across all score configs of this package and version, not
            // only those with this name.
            sqlStr = "SELECT MAX(PRBL_OBJ_NO) FROM " +
                getSchemaName() +
                "PRBL_OBJ " +
                "WHERE CMPNT_PKG_CDE=? AND " +
                "APLCTN_VRSN_CDE=" + appVersion + " AND " +
                "PRBL_OBJ_TYP_CDE=5";
            
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            rs = ps.executeQuery();
            // MAX over no rows still returns one row with NULL, which getInt reads as 0, so the
            // first score config gets number 1. For example, an existing maximum of 3 gives 4.
            int objectNo = 1;
            if (rs.next()) {
                objectNo = rs.getInt(1) + 1;
            }
            rs.close();
            ps.close();

            // Insert a new record
            //
            byte[] data = ServerUtility.convertObjectToByte(
                            sKMePackage.getScoreConfig());
            byte[] zData = ServerUtility.compressData(data);
            sqlStr = "INSERT INTO " +
                getSchemaName() +
                "PRBL_OBJ " +
                "(CMPNT_PKG_CDE," +
                "PRBL_OBJ_NO," +
                "PRBL_OBJ_TYP_CDE," +
                "PRBL_OBJ_NAM," +
                "PRBL_OBJ_ATR_TXT," +
                "APLCTN_VRSN_CDE," +
                "PRBL_OBJ_TST_FRM_TXT," +
                "PRBL_OBJ_DESC," +
                "PRBL_OBJ_SZ_NO," +
                "PRBL_OBJ_CMPRS_SZ_NO," +
                "PRBL_OBJ_CRETN_TS," +
                "PRBL_OBJ_BLOB) " +
                "VALUES (?," +
                objectNo + "," +
                "5," +
                "?," +
                "?," +
                appVersion + "," +
                "'Score Config'," +
                "?," +
                data.length + "," +
                zData.length + "," +
                "?," + // TimeStamp
                "?)";  // BLOB

            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            ps.setString(2, scoreConfigName);
            // The release version is stored as text in PRBL_OBJ_ATR_TXT and the delivery type in
            // PRBL_OBJ_DESC. String.valueOf turns a null object into the text "null".
            ps.setString(3, String.valueOf(sKMePackage.getESKMReleaseVersion()));
            ps.setString(4, String.valueOf(sKMePackage.getScoreConfig().getDeliveryType()));
            // The creation timestamp comes from the caller's data, not the clock, unlike the other
            // inserts in this class.
            setValue(ps, 5, sKMePackage.getCreateTimestamp());
            setValue(ps, 6, zData);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException(
                "insertSKMSCoreConfig()\n" + sqlStr, e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }

    @Override
    public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId,
            int appVersion) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = getConnection();

            String sqlStr = 
                 "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM "
                        + getSchemaName() + "PRBL_OBJ "
                        + "WHERE CMPNT_PKG_CDE=? AND"
                        + " APLCTN_VRSN_CDE=" + appVersion + " AND"
                        + " PRBL_OBJ_TYP_CDE=6";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();
            // Only the first type-6 row is used. There is no name filter, because only one item
            // info map is expected per package and version.
            if (!rs.next())
                return null;

            int size = rs.getInt("PRBL_OBJ_SZ_NO");
            byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
            byte[] data = ServerUtility.uncompressData(zData, size);
            // Unchecked cast. The map's key and value types are not verified at runtime.
            return (Map<String, ItemInfoCacheData>) ServerUtility
                    .convertByteToObject(data);
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getItemInfoMap()", e);
            return null;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("getItemInfoMap()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }

    /**
     * Creates and stores a new item info object for the specified pkgId and app
     * version.
     *
     * @param pkgId
     * @param appVersion
     * @param sKMePackage
     */
    @Override
    public void insertItemInfoMap(String pkgId, int appVersion,
            Map<String, ItemInfoCacheData> sKMePackage) {
        Connection con = null;
        PreparedStatement st = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlStr = null;

        try {
            con = getConnection();

            // Check Record exists in the database
            sqlStr = "SELECT COUNT(*) FROM "
                    + getSchemaName()
                    + "PRBL_OBJ "
                    + "WHERE CMPNT_PKG_CDE=? AND "
                    + "APLCTN_VRSN_CDE=" + appVersion + " AND "
                    + "PRBL_OBJ_TYP_CDE=6";
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();

            // If Item Info Map exists then return.
            if (rs.next() && rs.getInt(1) > 0) {
                rs.close();
                // Set to null after closing so that the finally block does not close it again. The
                // statement is still closed there.
                rs = null;
                return;
            }

            st.close();
            rs.close();

            // Insert record into the database.
            byte[] data = ServerUtility.convertObjectToByte(sKMePackage);
            byte[] zData = ServerUtility.compressData(data);
            sqlStr = "INSERT INTO " + getSchemaName()
                    + "PRBL_OBJ " + "(CMPNT_PKG_CDE," + "PRBL_OBJ_NO,"
                    + "PRBL_OBJ_TYP_CDE," + "PRBL_OBJ_NAM,"
                    + "APLCTN_VRSN_CDE,"
                    + "PRBL_OBJ_TST_FRM_TXT," + "PRBL_OBJ_SZ_NO,"
                    + "PRBL_OBJ_CMPRS_SZ_NO," + "PRBL_OBJ_CRETN_TS,"
                    + "PRBL_OBJ_BLOB) " + "VALUES (?," 
                    + "1," + "6," 
                    + "'Item Info'," + appVersion
                    + "," +"'Item Info',"
                    + data.length + "," + zData.length + "," 
                    + "?,"  // TimeStamp
                    + "?)"; // BLOB
            
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            setValue(ps, 2, new Timestamp(System.currentTimeMillis()));
            setValue(ps, 3, zData);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("insertItemInfoMap()\n" + sqlStr,
                    e);
        }
        finally {
            closeSqlObject(st);
            closeSqlObject(ps);
            closeSqlObject(rs);
            closeSqlObject(con);
        }
    }

    @Override
    public HashMap<String, String> getFormMap(String pkgId, int appVersion) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = getConnection();

            String sqlStr = 
                "SELECT PRBL_OBJ_SZ_NO,PRBL_OBJ_BLOB FROM "
                        + getSchemaName() + "PRBL_OBJ "
                        + "WHERE CMPNT_PKG_CDE=? AND"
                        + " APLCTN_VRSN_CDE=" + appVersion + " AND"
                        + " PRBL_OBJ_TYP_CDE=7";

            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();
            // Missing form map gives null, the same as a form map that cannot be deserialized.
            if (!rs.next())
                return null;

            int size = rs.getInt("PRBL_OBJ_SZ_NO");
            byte[] zData = rs.getBytes("PRBL_OBJ_BLOB");
            byte[] data = ServerUtility.uncompressData(zData, size);
            return (HashMap<String, String>) ServerUtility.convertByteToObject(data);
        }
        catch (InvalidSerializedObjectException e) {
            logger.error("getFormMap()", e);
            return null;
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("getFormMap()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }
    
    @Override
    public void insertFormMap(String pkgId, int appVersion, 
            HashMap<String, String> formMap) {
        Connection con = null;
        PreparedStatement st = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlStr = null;

        try {
            con = getConnection();

            // Check Record exists in the database
            sqlStr = "SELECT COUNT(*) FROM "
                    + getSchemaName()
                    + "PRBL_OBJ "
                    + "WHERE CMPNT_PKG_CDE=? AND "
                    + "APLCTN_VRSN_CDE=" + appVersion + " AND "
                    + "PRBL_OBJ_TYP_CDE=7";
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            rs = st.executeQuery();

            // If map exists then return.
            if (rs.next() && rs.getInt(1) > 0) {
                rs.close();
                rs = null;
                return;
            }

            st.close();
            rs.close();

            // Insert record into the database.
            byte[] data = ServerUtility.convertObjectToByte(formMap);
            byte[] zData = ServerUtility.compressData(data);
            sqlStr = "INSERT INTO " + getSchemaName()
                    + "PRBL_OBJ " + "(CMPNT_PKG_CDE," + "PRBL_OBJ_NO,"
                    + "PRBL_OBJ_TYP_CDE," + "PRBL_OBJ_NAM,"
                    + "APLCTN_VRSN_CDE,"
                    + "PRBL_OBJ_TST_FRM_TXT," + "PRBL_OBJ_SZ_NO,"
                    + "PRBL_OBJ_CMPRS_SZ_NO," + "PRBL_OBJ_CRETN_TS,"
                    + "PRBL_OBJ_BLOB) " + "VALUES (?," 
                    + "1," + "7," 
                    + "'Form Map'," + appVersion
                    + "," +"'Form Map',"
                    + data.length + "," + zData.length + "," 
                    + "?,"  // TimeStamp
                    + "?)"; // BLOB
            
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            setValue(ps, 2, new Timestamp(System.currentTimeMillis()));
            setValue(ps, 3, zData);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("insertFormMap()\n" + sqlStr,
                    e);
        }
        finally {
            closeSqlObject(st);
            closeSqlObject(ps);
            closeSqlObject(rs);
            closeSqlObject(con);
        }
    }
    
    @Override
    public void deleteFormMap(String pkgId, int appVersion) {
        Connection con = null;
        PreparedStatement ps = null;
        String sqlStr = null;

        try {
            con = getConnection();

            // Delete from the object table where
            // PRBL_OBJ_TYP_CDE is the form map type code (7).
            sqlStr = "DELETE FROM " 
                + getSchemaName()
                + "PRBL_OBJ " 
                + "WHERE CMPNT_PKG_CDE=? AND "
                + "APLCTN_VRSN_CDE=" + appVersion 
                + " AND " + "PRBL_OBJ_TYP_CDE=" 
                + 7;
            ps = con.prepareStatement(sqlStr);
            ps.setString(1, pkgId);
            ps.execute();
        }
        catch (SQLException e) {
            throw new DatabaseAccessException("deleteFormMap()\n" + sqlStr,
                    e);
        }
        finally {
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }
    
    /**
     * Returns a list of TestConfigData objects that satisfy the specified admin
     * code for the latest version
     */
    @Override
    public List<TestConfigData> getTestConfigDataLatestVersion(
                                    String pkgId, String adminCode) {

        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        String sqlStr = null;
        try {
            con = getConnection();

            sqlStr = 
                "SELECT TST_CNFGN_NO,TST_CNFGN_VRSN_NO," +
                    "TST_CNFGN_CNSTRNT_TXT,TST_CNFGN_TST_FRM_TXT," +
                    "TST_CNFGN_WGT_NO,TST_CNFGN_CMT_TXT,CRET_DTM " +
                    "FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=? AND " +
                    "TST_CNFGN_VRSN_NO=" +
                    "(SELECT MAX(TST_CNFGN_VRSN_NO) " +
                    "FROM " + getSchemaName() + "TST_CNFGN " +
                    "WHERE CMPNT_PKG_CDE=? AND " +
                    "TST_ADM_CDE=?) " +
                    "ORDER BY TST_CNFGN_NO";

            TestConfigData testConfigData;
            st = con.prepareStatement(sqlStr);
            st.setString(1, pkgId);
            st.setString(2, adminCode);
            st.setString(3, pkgId);
            st.setString(4, adminCode);
            rs = st.executeQuery();
            // An unknown package or admin gives an empty list, because MAX is then NULL and no row
            // matches.
            List<TestConfigData> testConfigDataList = new ArrayList<TestConfigData>();
         
            while (rs.next()) {
                testConfigData = new TestConfigData();

                testConfigData.setPkgId(pkgId);
                testConfigData.setAdminCode(adminCode);
                testConfigData.setTestConfigId(rs.getInt("TST_CNFGN_NO"));
                testConfigData.setVersion(rs.getInt("TST_CNFGN_VRSN_NO"));
                testConfigData.setConstraint(rs.getString(
                    "TST_CNFGN_CNSTRNT_TXT"));
                testConfigData.setForm(rs.getString("TST_CNFGN_TST_FRM_TXT"));
                testConfigData.setWeight(rs.getDouble("TST_CNFGN_WGT_NO"));
                testConfigData.setComment(rs.getString("TST_CNFGN_CMT_TXT"));
                testConfigData.setCreateTimestamp(rs.getTimestamp(
                    "CRET_DTM"));
                testConfigDataList.add(testConfigData);
            }
            return testConfigDataList;
        }
        catch (SQLException e) {
            // The SQL text is logged here because the thrown exception message does not include
            // it.
            logger.error("getTestConfigData()\n{}", sqlStr, e);
            throw new DatabaseAccessException("getTestConfigData()", e);
        }
        finally {
            closeSqlObject(rs);
            closeSqlObject(st);
            closeSqlObject(con);
        }
    }
}
