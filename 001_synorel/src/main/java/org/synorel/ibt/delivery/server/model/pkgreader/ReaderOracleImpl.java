/*
 * Reads package, component, delivery-rule and form-relationship rows from the package schema over
 * JDBC and maps each row into the program's data objects. Most methods open their own connection
 * through getConnection, bind parameters to a prepared statement, and close the result set,
 * statement and connection in a finally block, turning any SQLException into a logged
 * DatabaseAccessException. A component's type is taken from characters 18 to 20 of its ID. The
 * shared noChildCompTypeSet, loaded once at class load, decides which components are not searched
 * for children and get no blob read. readCompDataXref first calls readFromCompTable, which swaps
 * the key's component ID for its latest version, then walks the children recursively and reads
 * them in two batched queries.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageInfoData;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package reader class to access package information in Oracle
 */
public class ReaderOracleImpl extends ReaderBase implements PackageReaderIF  {
    private static final Logger Log = LoggerFactory.getLogger(ReaderOracleImpl.class);    
    private static final long serialVersionUID = 9046592114804052212L;
    
    /**
     * Three-character component type codes, compared against characters 18 to 20 of a component ID
     * (Java indices 17 to 19). A listed type is neither searched for children in
     * fillWithChildrenComponents nor has its blob read in readFromCompTable. The empty set
     * assigned here is replaced in the static block below.
     */
    private static Set<String> noChildCompTypeSet = new HashSet<String>();    
    static {
        // The set is fetched once when the class loads, and the field is not reassigned anywhere
        // else in this class.
        noChildCompTypeSet = ServerProperties.getNoChildCompType();
        Log.info("Component types without child = {}",noChildCompTypeSet);        
    }    
    
    /**
     * Get list of component blocks associated with a package.
     *
     * @param pkgId package ID
     * @return list of component block objects
     */
    @Override
    public List<CompBlockData> getCompBlockData(String pkgId) {
        // Declared outside the try so the finally block can close whichever of them were opened;
        // sqlString is kept only for the error log.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;
        try {
            conn = getConnection();
            // The db.type system property selects the query. With "mysql", every block row of the
            // package is returned. Any other value, including an unset property, adds a filter
            // that keeps only blocks whose start date is on or before today.
            if ("mysql".equals(System.getProperty("db.type"))) {
                sqlString = "SELECT TST_PKG_CDE,TST_CMPNT_CDE,TST_CMPNT_BLCK_STRT_DTE,TST_CMPNT_BLCK_END_DTE,"
                            +"TST_CMPNT_CDE_P,TST_CMPNT_BLCK_PIN_CDE,TST_CMPNT_BLCK_PCT,LST_UPDT_DTM "
                            + "FROM " + ServerProperties.getPackageSchemaName()
                            + "TST_CMPNT_BLCK WHERE TST_PKG_CDE=? ";                
            } else {
                // Calendar.MONTH is zero-based, hence the +1, so a month index of 0 becomes 1. The
                // date comes from the JVM default time zone and is written without zero padding,
                // in month/day/year order, as the MM/DD/YYYY pattern given to TO_DATE expects.
                Calendar date = Calendar.getInstance();
                String dateString = String.valueOf(date.get(Calendar.MONTH)+1) + "/" 
                        + date.get(Calendar.DATE) + "/" + date.get(Calendar.YEAR);
                sqlString = "SELECT TST_PKG_CDE,TST_CMPNT_CDE,TST_CMPNT_BLCK_STRT_DTE,TST_CMPNT_BLCK_END_DTE,"
                        +"TST_CMPNT_CDE_P,TST_CMPNT_BLCK_PIN_CDE,TST_CMPNT_BLCK_PCT,LST_UPDT_DTM "
                        + "FROM " + ServerProperties.getPackageSchemaName()
                        + "TST_CMPNT_BLCK WHERE TST_PKG_CDE=? "
                        + "AND TST_CMPNT_BLCK_STRT_DTE <= TO_DATE('" + dateString + "','MM/DD/YYYY')";
            }            
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            resultSet = stmt.executeQuery();

            // Each row becomes one CompBlockData. No ORDER BY is given, so the list follows
            // whatever order the database returns.
            List<CompBlockData> resultList = new ArrayList<CompBlockData>();
            while (resultSet.next()) {
                CompBlockData data = new CompBlockData();
                data.setPkgId(resultSet.getString("TST_PKG_CDE"));
                data.setCompId(resultSet.getString("TST_CMPNT_CDE"));
                data.setStartDate(resultSet.getDate("TST_CMPNT_BLCK_STRT_DTE"));
                data.setEndDate(resultSet.getDate("TST_CMPNT_BLCK_END_DTE"));
                data.setParentCompId(resultSet.getString("TST_CMPNT_CDE_P"));
                String blockType = resultSet.getString("TST_CMPNT_BLCK_PIN_CDE");
                // A null pin code leaves the block type at the CompBlockData default; only
                // non-null codes go through convertBlockType.
                if (blockType != null) {
                    data.setBlockType(CompBlockData.convertBlockType(blockType));
                }
                // getInt returns 0 for SQL NULL, so a NULL percentage and an explicit 0 both leave
                // the weight unset.
                int weight = resultSet.getInt("TST_CMPNT_BLCK_PCT");
                if (weight != 0) {
                    data.setWeight(weight);
                }
                // The timestamp is stored as epoch milliseconds, and getTime is called on it
                // directly, so LST_UPDT_DTM must be non-null for every row.
                data.setUpdateTimestamp(resultSet.getTimestamp("LST_UPDT_DTM").getTime());
                resultList.add(data);
            }
            return resultList;
        } catch (SQLException e) {
            // The SQL text is logged before wrapping so the failing query can be seen. The
            // SQLException becomes the cause of the DatabaseAccessException, which is unchecked,
            // since no throws clause is declared.
            Log.error("getCompBlockData()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getCompBlockData()",e);
        } finally {
            // Closed in reverse order of opening; closeSqlObject is reached even for objects still
            // null when an earlier step failed.
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }

    }
    
    /**
     * Get list of inclusion cache data for a package item. 
     *
     * @param pkgId package ID
     * @return list of inclusion cache data objects
     * <p>
     * The returned data includes delivery item name and value, exclusion flag, across section 
     * flag, and component type.
     */
    @Override
    public List<InxclusionCacheData> getInxclusionCacheData(String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;
        try {
            conn = getConnection();
            // Every delivery rule row of the package is read, with no date or flag filter applied
            // in SQL.
            sqlString = "SELECT TST_PKG_CDE,TST_CMPNT_ATRBT_1_CDE,TST_CMPNT_ATRBT_2_CDE,"
                + "TST_PKG_DLVR_RUL_INCL_FLG,TST_PKG_DLVR_TST_SCTN_FLG,TST_CMPNT_TYP_CDE,"
                + "TST_PKG_DLVR_RUL_SPCL_INST_TXT,LST_UPDT_DTM FROM " + ServerProperties.getPackageSchemaName()
                + "TST_PKG_DLVR_RUL WHERE TST_PKG_CDE=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            resultSet = stmt.executeQuery();

            List<InxclusionCacheData> resultList = new ArrayList<InxclusionCacheData>();
            while (resultSet.next()) {
                InxclusionCacheData data = new InxclusionCacheData();
                data.setPkgId(resultSet.getString("TST_PKG_CDE"));
                // Both attribute codes are upper-cased, so anything matching against them must
                // compare in upper case. Both columns must be non-null, since toUpperCase is
                // called on them directly.
                data.setAttribute(resultSet.getString("TST_CMPNT_ATRBT_1_CDE").toUpperCase());
                data.setRule(resultSet.getString("TST_CMPNT_ATRBT_2_CDE").toUpperCase());
                // The inclusion flag is trimmed and compared case-insensitively, so "N" or " n "
                // marks an exclusion and any other value an inclusion. The column must be
                // non-null.
                data.setExclusion(resultSet.getString("TST_PKG_DLVR_RUL_INCL_FLG").trim().equalsIgnoreCase("N"));
                String s = resultSet.getString("TST_PKG_DLVR_TST_SCTN_FLG");
                // A NULL section flag gives false. Otherwise the same trimmed, case-insensitive
                // test for "N" as the exclusion flag applies, so only an "N" sets acrossSection to
                // true.
                if (s == null) {
                    data.setAcrossSection(false);
                } else {
                    data.setAcrossSection(s.trim().equalsIgnoreCase("N"));
                }
                data.setCompType(resultSet.getString("TST_CMPNT_TYP_CDE"));
                data.setSpecialInst(resultSet.getString("TST_PKG_DLVR_RUL_SPCL_INST_TXT"));
                data.setUpdateTimestamp(resultSet.getTimestamp("LST_UPDT_DTM").getTime());
                resultList.add(data);
            }
            return resultList;
        } catch (SQLException e) {
            Log.error("getInxclusionCacheData()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getInxclusionCacheData()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }
    
    /**
     * Get list of component IDs of latest versions for top direct children components.
     *
     * @param pkgId package ID
     * @return list of component IDs
     * <p>
     * Only direct children components are considered and for each component, only the latest 
     * version is included in the result list.
     */
    @Override
    public List<String> getLatestCompId(String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;
        try {
            conn = getConnection();
            // Both queries group IDs by their first 20 characters and keep MAX, the greatest full
            // ID in each group by string order. For example, two IDs that share a 20-character
            // prefix and end in 01 and 02 yield only the one ending in 02. Only the mysql query
            // also drops rows whose type code at positions 18 to 20 is STE, GXX, AXX or FMT.
            if ("mysql".equals(System.getProperty("db.type"))) {
                sqlString = "SELECT MAX(TST_CMPNT_CDE) FROM " 
                        + ServerProperties.getPackageSchemaName() 
                        + "TST_CMPNT_DEP WHERE TST_PKG_CDE_P = ?" 
                        + " AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'STE' AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'GXX'" 
                        + " AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'AXX' AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'FMT'"
                        + " GROUP BY SUBSTRING(TST_CMPNT_CDE,1,20)";
            } else {
                sqlString = "SELECT MAX(TST_CMPNT_CDE) FROM " 
                        + ServerProperties.getPackageSchemaName() 
                        + "TST_CMPNT_DEP WHERE TST_PKG_CDE_P = ?" 
                        + " GROUP BY SUBSTR(TST_CMPNT_CDE,1,20)";
            }
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            resultSet = stmt.executeQuery();
            // One ID per 20-character prefix group; without an ORDER BY, the list order is
            // whatever the database returns.
            List<String> resultList = new ArrayList<String>();
            while (resultSet.next()) {
                resultList.add(resultSet.getString(1));
            }
            return resultList;
        } catch (SQLException e) {
            Log.error("getLatestCompId()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getLatestCompId()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }

    }    
    
    /**
     * Get an object of {@link PackageInfoData} for package information.
     *
     * @param pkgId package id
     * @return latest package data
     */
    @Override
    public PackageInfoData getLatestPackageInfo(String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;        
        try {
            conn = getConnection();
            sqlString = "SELECT TST_PKG_CDE,RLS_NO,TST_PKG_DESC,TST_PKG_ERLY_DLVR_DTE,TST_PKG_LTE_DLVR_DTE,"
                + "TST_PGM_SYS_CDE,TST_FUNC_CDE,TST_PKG_SCR_TYP_CDE,TST_SKM_CDE,TST_PKG_XML_FLG,"
                + "TST_PKG_STRC_SPEC_TXT,TST_PKG_DLVY_TXT,SCR_MDUL_NAM,CMPST_TST_FLG,TRGT_SYS_NAM FROM "
                + ServerProperties.getPackageSchemaName()               
                + "TST_PKG WHERE TST_PKG_CDE=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            resultSet = stmt.executeQuery();

            // Stays null when no TST_PKG row matches, and only the first matching row is read.
            PackageInfoData data = null;            
            if (resultSet.next()) {
                data = new PackageInfoData();
                data.setPkgId(resultSet.getString("TST_PKG_CDE"));
                // getInt gives 0 for a NULL release number.
                data.setReleaseNumber(resultSet.getInt("RLS_NO"));
                data.setPkgDescription(resultSet.getString("TST_PKG_DESC"));
                data.setEarlyDeliveryDate(resultSet.getDate("TST_PKG_ERLY_DLVR_DTE"));
                data.setLaterDeliveryDate(resultSet.getDate("TST_PKG_LTE_DLVR_DTE"));
                data.setProgramSystemCode(resultSet.getString("TST_PGM_SYS_CDE"));
                data.setFunctionCode(resultSet.getString("TST_FUNC_CDE"));
                data.setScoreTest(resultSet.getString("TST_PKG_SCR_TYP_CDE"));
                data.setSkmCode(resultSet.getString("TST_SKM_CDE"));
                data.setXMLType(resultSet.getString("TST_PKG_XML_FLG"));
                data.setPkgStructure(resultSet.getString("TST_PKG_STRC_SPEC_TXT"));
                data.setDeliveryMethod(resultSet.getString("TST_PKG_DLVY_TXT"));
                data.setScoreModule(resultSet.getString("SCR_MDUL_NAM"));
                // Only an exact, untrimmed "Y" marks a composite package, unlike the trimmed,
                // case-insensitive test used for delivery-rule flags. A NULL flag would fail on
                // equals.
                data.setCompositePackage(resultSet.getString("CMPST_TST_FLG").equals("Y"));
                data.setTargetSystem(resultSet.getString("TRGT_SYS_NAM"));
                // Opens a second connection while this one is still open. It reads the newest
                // TST_FRM_REL creation time for the package's program and test codes, or 0 if
                // there is none.
                long ts = getLatestFormRelationshipTime(pkgId);
                data.setFormRelationTimestamp(ts);
            }
            return data;
        } catch (SQLException e) {
            Log.error("getLatestPackageInfo()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getLatestPackageInfo()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }
    
    /**
     * Get children components of a component from database and fill them in passed maps.
     *
     * @param  pkgId package ID
     * @param  compId component ID of the direct parent for these children components
     * @param ctlMap a map containing control components under a top level component
     * @param nonCtlMap a map containing non-control components under a top level component
     * <p>
     * This method works in a recursive mode to get all children components of a component.
     * The passed maps may be updated if children components are retrieved.
     */
    private void fillWithChildrenComponents(String pkgId, String compId, 
            Map<String,String> ctlMap, Map<String,String> nonCtlMap) {
        // Only component IDs of at least 20 characters whose type may have children are looked up
        if (compId.length() < 20 || noChildCompTypeSet.contains(compId.substring(17,20))) {
            // Can't have children components
            return;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;
        try {
            conn = getConnection();
            // Only direct children of compId within the package are read. ORDER BY makes siblings
            // be visited and put into the maps in ID order.
            sqlString = "SELECT TST_CMPNT_CDE FROM " + ServerProperties.getPackageSchemaName()
                    + "TST_CMPNT_DEP WHERE TST_PKG_CDE_P=? AND TST_CMPNT_CDE_P=?"
                    + " ORDER BY TST_CMPNT_CDE";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            stmt.setString(2, compId);
            resultSet = stmt.executeQuery();
            List<String> childList = new ArrayList<String>();
            while (resultSet.next()) {
                String componentId = resultSet.getString("TST_CMPNT_CDE");
                // Component type 110 denotes a control component
                if (ServerUtility.getCompType(componentId) == 110) {
                    // Both maps go from child ID to direct parent ID. A child reached through more
                    // than one parent keeps whichever parent was put last.
                    ctlMap.put(componentId, compId);
                }  else {
                    nonCtlMap.put(componentId, compId);
                }
                childList.add(componentId);
            }   
            // Children are collected first and walked after the result loop, depth-first. The
            // recursive calls run before this level's finally block, so every ancestor level keeps
            // its connection, statement and result set open while its descendants are read.
            for (String childId : childList) {
                fillWithChildrenComponents(pkgId, childId, ctlMap, nonCtlMap);
            }
        } catch (SQLException e) {
            Log.error("fillWithChildrenComponents()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("fillWithChildrenComponents()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }           
    }    
    
    /**
     * Get list of {@link ComponentData} objects for a component and all of its children components. 
     * 
     * @param pkData object of {@link ComponentKey}
     * @return list of {@link ComponentData} objects for the component (if found)
     * followed by its children components
     * @throws DatabaseAccessException
     * <p>
     * Blob data is returned for the component itself and for control children components;
     * non-control children components are returned without blob data.
     */
    @Override
    protected List<ComponentData> readCompDataXref(ComponentKey pkData) {
        Log.debug("  Processing readCompDataXref() ...");
        if (pkData.getPkgId() == null) {
            throw new DatabaseAccessException("readCompDataXref(): Package Id is null");
        }
        if (pkData.getCompId() == null) {
            throw new DatabaseAccessException("readCompDataXref(): Component Id is null");
        }
        Log.debug("    Package Id: {}", pkData.getPkgId());
        Log.debug("    Parent CompId: {}", pkData.getCompId());
        
        // The list holds the component itself first if found, then control children, then
        // non-control children. Within each child group, the order is that of the query results,
        // not of the maps.
        List<ComponentData> dataList = new ArrayList<ComponentData>();
        
        // Get data for the parent component
        ComponentData componentData = readFromCompTable(pkData);
        // A component with no TST_CMPNT row is left out of the list, but its children are still
        // looked up.
        if (componentData != null) {
            dataList.add(componentData);
        }
        
        // These maps contain children components of the input component
        Map<String,String> ctlMap = new HashMap<String,String>();
        Map<String,String> nonCtlMap = new HashMap<String,String>();
        // Runs after readFromCompTable, so pkData.getCompId() already returns the latest version
        // ID and the walk starts from that version rather than the ID the caller passed.
        fillWithChildrenComponents(pkData.getPkgId(), pkData.getCompId(), ctlMap, nonCtlMap);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlString = null;        
        try {
            conn = getConnection();
            // Skipped when there are no control children, since the OR list below needs at least
            // one ID.
            if (ctlMap.size() > 0) {
                List<String> ctlCompIdList = new ArrayList<String>(ctlMap.keySet());
                // One placeholder is emitted per ID, and parameter 1 is the package, so IDs bind
                // from index 2. For three IDs the clause is WHERE TST_PKG_CDE=? AND
                // (TST_CMPNT_CDE=? OR TST_CMPNT_CDE=? OR TST_CMPNT_CDE=?), with the IDs at indexes
                // 2, 3 and 4.
                String sqlWhere = "WHERE TST_PKG_CDE=? AND (TST_CMPNT_CDE=?";
                for (int i = 1; i < ctlCompIdList.size(); ++i) {
                    sqlWhere += " OR TST_CMPNT_CDE=?";
                }
                sqlWhere += ")";
                sqlString = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO," 
                        +"TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_ENCRYPT_SZ_NO,TST_CMPNT_BLOB_TXT"
                        + " FROM " + ServerProperties.getPackageSchemaName()
                        + "TST_CMPNT " + sqlWhere;
                stmt = conn.prepareStatement(sqlString);
                stmt.setString(1, pkData.getPkgId());
                for (int i = 0; i < ctlCompIdList.size(); ++i) {
                    stmt.setString(i + 2, ctlCompIdList.get(i));
                }
                resultSet = stmt.executeQuery();
               
                while (resultSet.next()) {
                    // Get component ID
                    String compId = resultSet.getString("TST_CMPNT_CDE").trim();
                    // Get component sizes in bytes
                    int compressedSize = resultSet.getInt("TST_CMPNT_CMPRS_SZ_NO");
                    int unCompressedSize = resultSet.getInt("TST_CMPNT_UCMPRS_SZ_NO");                        
                    int encryptedSize = resultSet.getInt("TST_CMPNT_ENCRYPT_SZ_NO");
                    // Get data
                    byte[] data = resultSet.getBytes("TST_CMPNT_BLOB_TXT");

                    // Control children get the blob bytes exactly as stored, with no
                    // decompression, plus the parent recorded during the walk. parentId is null if
                    // the trimmed ID is not a key of ctlMap.
                    String parentId = ctlMap.get(compId);
                    dataList.add(new ComponentData(parentId, compId, data, compressedSize, 
                            unCompressedSize,encryptedSize));                            
                    Log.debug("    Resulted child CompId: {}", parentId + "." + compId);                    
                }                
                // Closed here because the same variables are reused for the non-control query, and
                // the finally block only closes what they hold last.
                closeSqlObject(resultSet);
                closeSqlObject(stmt);                      
            }
            // The same batched OR query is built for non-control children, but without the blob
            // column, so their ComponentData carries null data and only the three sizes.
            if (nonCtlMap.size() > 0) {
                List<String> nonCtlCompIdList = new ArrayList<String>(nonCtlMap.keySet());
                String sqlWhere = "WHERE TST_PKG_CDE=? AND (TST_CMPNT_CDE=?";
                for (int i = 1; i < nonCtlCompIdList.size(); ++i) {
                    sqlWhere += " OR TST_CMPNT_CDE=?";
                }
                sqlWhere += ")";
                sqlString = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO," 
                        +"TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_ENCRYPT_SZ_NO" 
                        +" FROM " + ServerProperties.getPackageSchemaName()
                        + "TST_CMPNT " + sqlWhere;
                stmt = conn.prepareStatement(sqlString);
                stmt.setString(1, pkData.getPkgId());
                for (int i = 0; i < nonCtlCompIdList.size(); ++i) {
                    stmt.setString(i + 2, nonCtlCompIdList.get(i));
                }
                resultSet = stmt.executeQuery();
               
                while (resultSet.next()) {
                    // Get component ID
                    String compId = resultSet.getString("TST_CMPNT_CDE").trim();
                    // Get component sizes in bytes
                    int compressedSize = resultSet.getInt("TST_CMPNT_CMPRS_SZ_NO");
                    int unCompressedSize = resultSet.getInt("TST_CMPNT_UCMPRS_SZ_NO");                        
                    int encryptedSize = resultSet.getInt("TST_CMPNT_ENCRYPT_SZ_NO");
                    String parentId = nonCtlMap.get(compId);
                    dataList.add(new ComponentData(parentId, compId, null, compressedSize, 
                            unCompressedSize,encryptedSize));                            
                    Log.debug("    Resulted child CompId: {}", parentId + "." + compId);                    
                }                                
            }    
            Log.debug("  readCompDataXref(): completed");
            return dataList;
        } catch (SQLException e) {
            Log.error("readCompDataXref()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("readCompDataXref()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }
    
    /**
     * Get {@link ComponentData} objects for a package and a component. 
     * 
     * @param pkData object of {@link ComponentKey}
     * @return {@link ComponentData} objects for the package and component 
     * @throws DatabaseAccessException
     * <p>
     * The returned data contains blob data which can be compressed depending 
     * on the component type.
     */
    @Override
    protected ComponentData readCompData(ComponentKey pkData) {
        Log.debug("  Processing readCompData() ...");
        if (pkData.getPkgId() == null) {
            throw new DatabaseAccessException(getClassName() 
                    + ".readCompData(): Package Id is null");
        }
        if (pkData.getCompId() == null) {
            throw new DatabaseAccessException(getClassName() 
                    + ".readCompData(): Component Id is null");
        }
        Log.debug("    Package Id: {}", pkData.getPkgId());
        Log.debug("    Parent CompId: {}", pkData.getCompId());
        
        // Delegates to readFromCompTable, which also overwrites the key's component ID with the
        // latest version, so the caller's ComponentKey is changed by this call.
        ComponentData componentData = readFromCompTable(pkData);
        Log.debug("  readCompData(): completed");
        
        return componentData;
    }    
    
    /**
     * Reads one TST_CMPNT row for the latest version of the key's component and returns null when
     * no row exists. Before the query, the key's component ID is overwritten with that latest ID.
     * The blob column is selected and read only when isReadBlob is true, and the returned
     * ComponentData always has a null parent ID.
     */
    protected ComponentData readFromCompTable(ComponentKey pkData) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;        
        try {
            // Get component data in packaged format
            conn = getConnection();

            // Get the latest version of the component for the given package 
            String latestId = getLatestCompId(pkData.getPkgId(), pkData.getCompId());
            // The key object itself is updated, so callers such as readCompDataXref and
            // readCompData see the latest ID after this call.
            pkData.setCompId(latestId);
            Log.debug("    Latest CompId: {}", latestId);

            boolean isReadBlob = false;
            // Component IDs may be shorter than 20 characters.            
            // BLOB data isn't read for component types in "noChildCompTypeSet"
            // nor for MSG, HLP, GIS, REV and DIR
            if (latestId.length() >= 20) {             
                String type = latestId.substring(17,20);
                // For example, an ID whose characters 18 to 20 are HLP gives false. So does any ID
                // shorter than 20 characters, since isReadBlob then keeps its initial false.
                isReadBlob = (!noChildCompTypeSet.contains(type) &&
                        !type.equals("MSG") &&
                        !type.equals("HLP") &&
                        !type.equals("GIS") &&
                        !type.equals("REV") &&
                        !type.equals("DIR"));
            }
            // Get data if it's not one of MSG, HLP, ...
            if (isReadBlob) {
                sqlString = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO," 
                            +"TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_ENCRYPT_SZ_NO,TST_CMPNT_BLOB_TXT" 
                            + " FROM " + ServerProperties.getPackageSchemaName()
                            + "TST_CMPNT WHERE TST_PKG_CDE = ? AND TST_CMPNT_CDE = ?";                    
            } else {
                sqlString = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO," 
                        +"TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_ENCRYPT_SZ_NO" 
                        + " FROM " + ServerProperties.getPackageSchemaName()
                        + "TST_CMPNT WHERE TST_PKG_CDE = ? AND TST_CMPNT_CDE = ?";
            }
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkData.getPkgId());
            stmt.setString(2, latestId);
            resultSet = stmt.executeQuery();

            // No matching row yields null rather than an exception; readCompDataXref then leaves
            // the component out of its list.
            if (!resultSet.next()) {
                return null;
            }
            
            // Get component ID
            String compId = resultSet.getString("TST_CMPNT_CDE").trim();
            // Get component sizes in bytes
            int compressedSize = resultSet.getInt("TST_CMPNT_CMPRS_SZ_NO");
            int unCompressedSize = resultSet.getInt("TST_CMPNT_UCMPRS_SZ_NO");                        
            int encryptedSize = resultSet.getInt("TST_CMPNT_ENCRYPT_SZ_NO");
            byte[] data = null;
            // Get blob data
            if (isReadBlob) {                 
                // The size columns are checked in this order to decide how many bytes to read. A
                // non-zero encrypted size wins, so encryptedSize bytes are returned as stored even
                // if a compressed size is also set; next comes a non-zero compressed size;
                // otherwise the uncompressed size is used. The 5 passed to readBytes is the
                // position of TST_CMPNT_BLOB_TXT in the select list.
                if (encryptedSize != 0) {
                    // Just encryed, not compressed
                    data = readBytes(5,resultSet,encryptedSize);
                } else if (compressedSize != 0) {
                    // Compressed but not encryed
                    data = readBytes(5,resultSet,compressedSize);
                    // Decomrpess 
                    if (!getType(compId).equalsIgnoreCase("CTL")) {
                        data = ServerUtility.uncompressData(data, unCompressedSize);
                        // Reset compressedSize to a zero value
                        compressedSize = 0;
                    } 
                } else {
                    // Just raw data
                    data = readBytes(5,resultSet,unCompressedSize);
                }
                Log.debug("    {} resulted blob data size: {}", compId, data.length);
            }
            // data stays null when isReadBlob is false; the sizes are returned either way, with 0
            // for any NULL size column.
            return new ComponentData(null, compId, data, compressedSize, 
                    unCompressedSize,encryptedSize);
        } catch (SQLException e) {
            Log.error("readFromCompTable()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("readFromCompTable()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }    
    
    /**
     * Get form relationship data for a source system and a test. 
     *
     * @param pkgId package ID
     * @return list of {@link FormRelationshipData} objects for the source system and test
     */
    @Override
    public List<FormRelationshipData> readFormRelationshipData(String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;        
        try {
            conn = getConnection();
            
            // Get source system and test codes from the packageID
            String programCode = pkgId.substring(0,3);
            // pkgId must have at least 6 characters, or substring throws
            // StringIndexOutOfBoundsException. For a package ID beginning ABCDEF, the program code
            // is ABC and the test code is DEF.
            String testCode = pkgId.substring(3,6);
            sqlString = "SELECT TST_FRM_CDE,RLTD_TST_FRM_CDE,TST_FRM_REL_TYP_CDE,CRET_DTM FROM "
                       + ServerProperties.getPackageSchemaName()
                       + "TST_FRM_REL WHERE TSTG_PGM_ID = ? AND TST_CDE = ?";
            // Duplicates, including a row that equals the reverse of another row, are dropped
            // according to the equals and hashCode of FormRelationshipData.
            Set<FormRelationshipData> resultHashSet = new HashSet<FormRelationshipData>();
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, programCode);
            stmt.setString(2, testCode);
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
                FormRelationshipData data = new FormRelationshipData(pkgId,
                             programCode, testCode);
                data.setFormCode(resultSet.getString("TST_FRM_CDE"));
                data.setRelatedFormCode(resultSet.getString("RLTD_TST_FRM_CDE"));
                data.setRelationshipType(resultSet.getString("TST_FRM_REL_TYP_CDE"));
                data.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                resultHashSet.add(data);
                
                // Each row is also added with form and related form swapped, keeping the same type
                // and creation time, so the result holds the relationship from both form codes.
                // The creation time goes into a new Timestamp built from the same millisecond
                // value.
                FormRelationshipData reversedData = new FormRelationshipData(pkgId,
                        programCode, testCode);
                reversedData.setFormCode(data.getRelatedFormCode());
                reversedData.setRelatedFormCode(data.getFormCode());
                reversedData.setRelationshipType(data.getRelationshipType());
                reversedData.setCreateTime(new Timestamp(data.getCreateTime()));                
                resultHashSet.add(reversedData);                
            }
            // Copied into a list in hash-set iteration order, which is not fixed.
            return new ArrayList<FormRelationshipData>(resultHashSet);
        } catch (SQLException e) {
            Log.error("readFormRelationshipData()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("readFormRelationshipData()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }
    
    /**
     * Returns the newest CRET_DTM among TST_FRM_REL rows for the package's program and test codes
     * as epoch milliseconds, splitting pkgId as readFormRelationshipData does. MAX without GROUP
     * BY returns one row holding NULL when nothing matches, and that null maps to 0.
     * getLatestPackageInfo stores the result as the form relation timestamp.
     */
    private long getLatestFormRelationshipTime(String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;        
        try {
            conn = getConnection();
            
            // Get source system and test codes from the packageID
            String programCode = pkgId.substring(0,3);
            String testCode = pkgId.substring(3,6);
            sqlString = "SELECT MAX(CRET_DTM) FROM "
                       + ServerProperties.getPackageSchemaName()
                       + "TST_FRM_REL WHERE TSTG_PGM_ID = ? AND TST_CDE = ?";            
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, programCode);
            stmt.setString(2, testCode);
            resultSet = stmt.executeQuery();
            long ts = 0;
            if (resultSet.next()) {
                Timestamp time = resultSet.getTimestamp(1);
                if (time != null) {
                    ts = time.getTime();
                }
            }
            return ts;
        } catch (SQLException e) {
            Log.error("readFormRelationshipData()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("readFormRelationshipData()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Get list of test set IDs for a package. 
     *
     * @param pkgId package ID
     * @param isCompositePkg flag for composite package
     * @return list of test set IDs
     */    
    @Override
    public List<String> getTestSetIdList(String pkgId, boolean isCompositePkg) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;  
        try {
            conn = getConnection();
            // The component type code is at positions 18-20 of the component ID
            sqlString = "SELECT MIN(TST_CMPNT_CDE) FROM " 
                    + ServerProperties.getPackageSchemaName()
                    + "TST_CMPNT WHERE TST_PKG_CDE = ?" 
                    + " AND SUBSTR(TST_CMPNT_CDE,18,3) = 'TSS'";
            // A non-composite package gets at most one ID, the smallest TSS component by string
            // order, because MIN yields a single row. A composite package gets every TSS component
            // of the package, in database order.
            if (isCompositePkg) {
                sqlString = "SELECT TST_CMPNT_CDE FROM " 
                        + ServerProperties.getPackageSchemaName()
                        + "TST_CMPNT WHERE TST_PKG_CDE = ?" 
                        + " AND SUBSTR(TST_CMPNT_CDE,18,3) = 'TSS'";
            }
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            resultSet = stmt.executeQuery();
            List<String> compList = new ArrayList<String>();
            while (resultSet.next()) {
                String compId = resultSet.getString(1);
                // Skips the NULL that MIN returns for a package with no TSS component, so that
                // case gives an empty list.
                if (compId != null) {
                    compList.add(compId);
                }
            }
            return compList;
        } catch (SQLException e) {
            Log.error("getTestSetIdList()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getTestSetIdList()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }
       
    /**
     * Check if a package is composite.
     *
     * @param pkgId package ID
     * @return true for a composite package; false otherwise
     */
    @Override
    public boolean isCompositePackage(String pkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;
        try {
            conn = getConnection();

            sqlString = "SELECT CMPST_TST_FLG FROM " 
                    + ServerProperties.getPackageSchemaName()
                    + "TST_PKG WHERE TST_PKG_CDE = ?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, pkgId);
            resultSet = stmt.executeQuery();

            // A package with no TST_PKG row counts as not composite. As in getLatestPackageInfo,
            // only an exact "Y" counts as composite.
            if (!resultSet.next()) {
                return false;
            }
            
            String flag = resultSet.getString("CMPST_TST_FLG");
            return flag.equals("Y");
        } catch (SQLException e) {
            Log.error("isCompositePackage()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("isCompositePackage()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }
    
    /**
     * Get list of parent package IDs for a component. 
     *
     * @param childId component ID
     * @return list of parent IDs for the component
     */        
    @Override
    public List<String> getParentIdList(String childId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null; 
        try {
            conn = getConnection();
            sqlString = "SELECT TST_PKG_CDE FROM " 
                    + ServerProperties.getPackageSchemaName()
                    + "TST_CMPNT WHERE TST_CMPNT_CDE = ?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, childId);
            resultSet = stmt.executeQuery();
            // One entry per TST_CMPNT row holding this component code, so a component found in
            // several packages yields each of their package codes; NULL codes are skipped.
            List<String> parentList = new ArrayList<String>();
            while (resultSet.next()) {
                String parentId = resultSet.getString("TST_PKG_CDE");
                if (parentId != null) {
                    parentList.add(parentId);
                }
            }
            return parentList;
        } catch (SQLException e) {
            Log.error("getParentIdList()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getParentIdList()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }    
    
    /**
     * Get the content checksum for a package.  
     *
     * @param PkgId package ID
     * @return content checksum for the package
     * <p>
     * TST_CMPNT_BLOB_CHK_SUM_NO is used for a component to calculate 
     * its content checksum. Adding all checksum numbers of a package together 
     * to represent the content of this package.
     */
    @Override
    public String getContentChecksum(String PkgId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;        
        String sqlString = null;
        try {
            conn = getConnection();
        
            // Adds up the checksums of all the package's components. getString returns the total
            // as the database's text form of the number.
            sqlString = "SELECT SUM(TST_CMPNT_BLOB_CHK_SUM_NO) FROM " 
                    + ServerProperties.getPackageSchemaName()
                    + "TST_CMPNT WHERE TST_PKG_CDE=?";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, PkgId);
            resultSet = stmt.executeQuery();
            // SUM without GROUP BY returns one row even for a package with no components. Its
            // value is then NULL, and getString returns null, the same result as this branch.
            if (!resultSet.next()) {
                return null;
            }
            return resultSet.getString(1);
        } catch (SQLException e) {
            Log.error("getContentChecksum()\nSQL = {}", sqlString, e);
            throw new DatabaseAccessException("getContentChecksum()",e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }        
    }    
    
    /**
     * Get a connection to the package database. 
     *
     * @return an object of Connection
     */        
    protected Connection getConnection() {
        // Any exception from ServerUtility, checked or not, is logged and rethrown as
        // DatabaseAccessException. Callers in this class close every connection they get in their
        // own finally blocks.
        try {       
            return ServerUtility.getPackageDBConnection();
        } catch (Exception e) {
            Log.error("Can't get connection",e);
            throw new DatabaseAccessException(getClassName() 
                    + ".getConnection()", e);
        }
    }
}
