package org.synorel.ibt.delivery.server.model.result1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for actually writing data into and reading data from
 * the database for various processes involved in loading the script.
 */

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

    /**
     * A private static object of the logger to be used throughout this class file.
     */
    private final static Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

    /**
     * This method takes a package ID, admin code and test set ID as the input
     * parameters and gets the corresponding Administration Control Definition (ACD)
     * XML data and return a {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} instance
     * of their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} object.
     */

    public ACDParamData getACDData(String pkgId, String testSetId,
                                   String adminCode) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        ACDParamData acdParam = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                // Only the row with the highest version for the three keys is read. The subquery
                // repeats the same three filters, so parameters 4 to 6 must be bound with the same
                // values, in the same order, as 1 to 3.
                sqlStmt = "SELECT ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?"
                        + " AND ADM_CNTRL_DFNTN_VRSN_NO ="
                        + "(SELECT MAX(ADM_CNTRL_DFNTN_VRSN_NO) FROM " + getSchemaName() + "ADM_CNTRL_DFNTN "
                        + "WHERE CMPNT_PKG_CDE=? AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?)";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                stmt.setString(4, pkgId);
                stmt.setString(5, testSetId);
                stmt.setString(6, adminCode);
                resultSet = stmt.executeQuery();

                // Only the first row is used. With no matching row the method returns null rather
                // than throwing.
                if (resultSet.next()) {
                    acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                    acdParam.setAcdId(resultSet
                            .getString("ADM_CNTRL_DFNTN_ID"));
                    acdParam.setAcdVersion(resultSet
                            .getInt("ADM_CNTRL_DFNTN_VRSN_NO"));
                    acdParam.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    acdParam.setAcdXMLData(resultSet
                            .getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdParam.setCompressedSize(resultSet
                            .getInt("XML_CMPRSD_BYT_CNT"));
                    acdParam.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {

                // In file mode pkgId, testSetId and adminCode are not used to find data. The
                // single file at the configured ACD location is read, and the keys are only copied
                // into the result. The ACD ID and version stay unset here.
                StringBuffer acdXML = new StringBuffer();
                File acdFile = new File(ServerProperties.getACDLocation());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(acdFile)));
                String s = reader.readLine();
                // Everything before the first "<" on the first line is dropped, so only that line
                // may carry leading non-XML text. Later lines are kept whole. A first line with no
                // "<" makes indexOf return -1 and substring throw, and the catch below wraps that.
                s = s.substring(s.indexOf("<"));
                // readLine strips line terminators, so the lines are joined with nothing between
                // them. For example "<a>" and "</a>" become "<a></a>", which is 7 bytes, and the
                // uncompressed size counts that joined text, not the file length.
                while (s != null) {
                    acdXML.append(s);
                    s = reader.readLine();
                }
                reader.close();
                acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                // getBytes() uses the platform default charset, so the uncompressed size can
                // differ between hosts for non-ASCII text. Both sizes are recorded so the reader
                // of the compressed bytes knows the original length.
                byte[] compBytes, ucompBytes = acdXML.toString().getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                acdParam.setAcdXMLData(compBytes);
                acdParam.setCompressedSize(compBytes.length);
                acdParam.setUnCompressedSize(ucompBytes.length);
                // File mode has no stored creation time, so the file's last-modified time stands
                // in for it.
                acdParam.setCreateTime(new Timestamp(acdFile.lastModified()));
            }
            return acdParam;

        } catch (Exception e) {
            // Every failure, including file errors in file mode, leaves as
            // DatabaseAccessException. In file mode sqlStmt is still null, so the message ends in
            // "null".
            throw new DatabaseAccessException("getACDData()\n" + sqlStmt, e);
        } finally {
            // Resources are closed in reverse order of opening. In file mode all three are still
            // null here.
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    public int getACDLatestVersion(String pkgId, String testSetId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = getConnection();
            // MAX over no matching rows still returns one row holding SQL NULL. getInt maps that
            // NULL to 0, so 0 means no version exists.
            sqlStmt = "SELECT MAX(ADM_CNTRL_DFNTN_VRSN_NO) FROM "
                    + getSchemaName() + "ADM_CNTRL_DFNTN "
                    + "WHERE CMPNT_PKG_CDE=? AND TST_SET_CMPNT_ID=?"
                    + " AND TST_ADM_CDE=?";
            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, pkgId);
            stmt.setString(2, testSetId);
            stmt.setString(3, adminCode);
            resultSet = stmt.executeQuery();
            // The else branch is only a guard, because an aggregate query always yields a row.
            if (resultSet.next())
                return resultSet.getInt(1);
            else
                return 0;

        } catch (Exception e) {
            throw new DatabaseAccessException("getACDLatestVersion()\n" + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method gets the corresponding Administration Control Definition (ACD)
     * XML data and return a {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} instance
     * of their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @param acdVersion The version number of the expected ACD.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} object.
     */


    public ACDParamData getACDData(String pkgId, String testSetId,
                                   String adminCode, int acdVersion) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        ACDParamData acdParam = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                // The version is an int, so it is put into the SQL text directly while the three
                // string keys stay bound parameters.
                sqlStmt = "SELECT ADM_CNTRL_DFNTN_ID,CRET_DTM,"
                        + "ADM_CNTRL_DFNTN_SPEC_XML,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT FROM "
                        + getSchemaName() + "ADM_CNTRL_DFNTN "
                        + "WHERE CMPNT_PKG_CDE=?" + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?"
                        + " AND ADM_CNTRL_DFNTN_VRSN_NO=" + acdVersion;
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                resultSet = stmt.executeQuery();

                if (resultSet.next()) {
                    acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                    acdParam.setAcdId(resultSet
                            .getString("ADM_CNTRL_DFNTN_ID"));
                    // The version comes from the argument rather than the row, since the WHERE
                    // clause already fixes it.
                    acdParam.setAcdVersion(acdVersion);
                    acdParam.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    acdParam.setAcdXMLData(resultSet
                            .getBytes("ADM_CNTRL_DFNTN_SPEC_XML"));
                    acdParam.setCompressedSize(resultSet
                            .getInt("XML_CMPRSD_BYT_CNT"));
                    acdParam.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                }
            } else {

                // File mode ignores acdVersion as well as the keys, and always returns the one
                // configured file.
                StringBuffer acdXML = new StringBuffer();
                File acdFile = new File(ServerProperties.getACDLocation());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(acdFile)));
                String s = reader.readLine();
                s = s.substring(s.indexOf("<"));
                while (s != null) {
                    acdXML.append(s);
                    s = reader.readLine();
                }
                reader.close();
                acdParam = new ACDParamData(pkgId, testSetId, adminCode);
                byte[] compBytes, ucompBytes = acdXML.toString().getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                acdParam.setAcdXMLData(compBytes);
                acdParam.setCompressedSize(compBytes.length);
                acdParam.setUnCompressedSize(ucompBytes.length);
                acdParam.setCreateTime(new Timestamp(acdFile.lastModified()));
            }
            return acdParam;

        } catch (Exception e) {
            throw new DatabaseAccessException("getACDData()\n" + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }


    /**
     * This method inserts input ACD xml into the ADM_CNTRL_DFNTN database table.
     * This method throws a
     * {@link org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException} if an SQL exception
     * occurred.
     *
     * @param data Administration Control Definition {@link org.synorel.ibt.delivery.server.common.paramdata.ACDParamData} object.
     */

    public void insertACDData(ACDParamData data) {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            // Version and both sizes are written into the SQL text. The remaining placeholders are
            // 1 to 4 for the keys and ID, 5 for the XML bytes and 6 for CRET_DTM, and the binds
            // below must keep that order.
            String sqlString = "INSERT INTO "
                    + getSchemaName()
                    + "ADM_CNTRL_DFNTN (CMPNT_PKG_CDE,TST_SET_CMPNT_ID,TST_ADM_CDE,"
                    + "ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_NO,"
                    + "XML_CMPRSD_BYT_CNT, XML_UNCMPRS_BYT_CNT, ADM_CNTRL_DFNTN_SPEC_XML,CRET_DTM) VALUES ("
                    + "?,?,?,?,"
                    + data.getAcdVersion() + ","
                    + data.getCompressedSize() + ","
                    + data.getUnCompressedSize() + ",?,?)";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, data.getPkgId());
            stmt.setString(2, data.getTestSetId());
            stmt.setString(3, data.getAdminCode());
            stmt.setString(4, data.getAcdId());
            setValue(stmt, 5, data.getAcdXMLData());
            // The creation time is the time of insertion, not any create time held in data.
            setValue(stmt, 6, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (SQLException sqlEx) {
            Log.error("insertACDData()", sqlEx);
            throw new DatabaseAccessException("insertACDData()", sqlEx);
        } finally {
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method gets the corresponding delivery template XML data, either
     * from the database or from the configured template files, and returns a list of
     * {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData} instances.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @return A List of {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData}.
     */

    public List<DeliveryTemplateParamData> getDeliveryTemplateData(String pkgId,
                                                          String testSetId, String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sqlStmt = "SELECT DLVY_TMPLT_ID,CRET_DTM,XML_UNCMPRS_BYT_CNT,"
                        + "XML_CMPRSD_BYT_CNT,DLVY_TMPLT_SPEC_XML FROM "
                        + getSchemaName()
                        + "DLVY_TMPLT "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                resultSet = stmt.executeQuery();
                // The list is empty, not null, when no template matches.
                ArrayList<DeliveryTemplateParamData> delTempList = new ArrayList<DeliveryTemplateParamData>();
                while (resultSet.next()) {
                    DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                            pkgId, testSetId, adminCode);
                    dt.setTemplateID(resultSet.getString("DLVY_TMPLT_ID"));
                    dt.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    dt.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                    dt.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
                    dt.setTemplateXMLData(resultSet
                            .getBytes("DLVY_TMPLT_SPEC_XML"));
                    delTempList.add(dt);
                }
                return delTempList;
            } else {
                ArrayList<DeliveryTemplateParamData> delTempList = new ArrayList<DeliveryTemplateParamData>();
                final File delTempFile = new File(ServerProperties.getDeliveryTemplateLocation());
                // Every file in the parent directory whose name contains the configured file name
                // is taken. For example a location ending in "tmpl" matches "tmpl_A.xml" and
                // "tmpl_B.xml", and the list order follows listFiles, which gives no guaranteed
                // order.
                File[] delTempFiles = delTempFile.getParentFile()
                        .listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.indexOf(delTempFile.getName()) >= 0;
                            }
                        });
                // listFiles returns null when the parent cannot be listed. An existing directory
                // with no match gives an empty array and so an empty list.
                if (delTempFiles == null) {
                    throw new Exception("No delivery template file specified");
                }
                for (File file : delTempFiles) {
                    StringBuffer sf = new StringBuffer();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(file)));
                    String s = reader.readLine();
                    s = s.substring(s.indexOf("<"));
                    while (s != null) {
                        sf.append(s);
                        s = reader.readLine();
                    }
                    reader.close();
                    DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                            pkgId, testSetId, adminCode);
                    // Template IDs are not set in file mode, so entries can be told apart only by
                    // their content and times.
                    dt.setCreateTime(new Timestamp(file.lastModified()));
                    byte[] compBytes, ucompBytes = sf.toString().getBytes();
                    compBytes = ServerUtility.compressData(ucompBytes);
                    dt.setTemplateXMLData(compBytes);
                    dt.setCompressedSize(compBytes.length);
                    dt.setUnCompressedSize(ucompBytes.length);
                    delTempList.add(dt);
                }
                return delTempList;
            }
        } catch (Exception e) {
            throw new DatabaseAccessException("getDeliveryTemplateData()\n"
                    + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method takes a package ID, admin code, test set ID and delivery
     * template ID as the input parameters and gets the corresponding delivery
     * template XML data, either from the database or from the template file, and returns a
     * {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData} instance of
     * their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @param delTempId Delivery template ID.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData} object.
     */

    public DeliveryTemplateParamData getDeliveryTemplateData(String pkgId,
                                                             String testSetId, String adminCode, String delTempId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sqlStmt = "SELECT CRET_DTM,XML_UNCMPRS_BYT_CNT,"
                        + "XML_CMPRSD_BYT_CNT,DLVY_TMPLT_SPEC_XML FROM "
                        + getSchemaName()
                        + "DLVY_TMPLT "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?"
                        + " AND DLVY_TMPLT_ID=?";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                stmt.setString(4, delTempId);
                resultSet = stmt.executeQuery();

                if (resultSet.next()) {
                    DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                            pkgId, testSetId, adminCode);
                    dt.setTemplateID(delTempId);
                    dt.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    dt.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                    dt.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
                    dt.setTemplateXMLData(resultSet
                            .getBytes("DLVY_TMPLT_SPEC_XML"));
                    return dt;
                }
                // A missing row returns null, while a missing file in file mode throws instead.
                return null;
            } else {
                // The name is built as location + "_" + ID + ".xml". For example location
                // "/x/tmpl" and ID "A" give "/x/tmpl_A.xml", the same naming the list method's
                // filter picks up.
                File file = new File(
                        ServerProperties.getDeliveryTemplateLocation() + "_"
                                + delTempId + ".xml");
                if (!file.exists())
                    throw new Exception("No delivery template file specified");
                StringBuffer sf = new StringBuffer();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file)));
                String s = reader.readLine();
                s = s.substring(s.indexOf("<"));
                while (s != null) {
                    sf.append(s);
                    s = reader.readLine();
                }
                reader.close();
                DeliveryTemplateParamData dt = new DeliveryTemplateParamData(
                        pkgId, testSetId, adminCode);
                dt.setCreateTime(new Timestamp(file.lastModified()));
                byte[] compBytes, ucompBytes = sf.toString().getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                dt.setTemplateXMLData(compBytes);
                dt.setCompressedSize(compBytes.length);
                dt.setUnCompressedSize(ucompBytes.length);
                return dt;
            }
        } catch (Exception e) {
            throw new DatabaseAccessException("getDeliveryTemplateData()\n"
                    + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method inserts input delivery template xml into the DLVY_TMPLT database
     * table.
     * This method throws a
     * {@link org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException} if an SQL exception
     * occurred.
     *
     * @param data A {@link org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData}
     * instance that contains the information of which will be stored to the database.
     */

    public void insertDeliveryTemplateData(DeliveryTemplateParamData data) {

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            // The column order here puts admin code before test set ID, unlike the ACD insert, so
            // binds 2 and 3 follow that order.
            String sqlString = "INSERT INTO "
                    + getSchemaName()
                    + "DLVY_TMPLT (CMPNT_PKG_CDE,TST_ADM_CDE,"
                    + "TST_SET_CMPNT_ID,DLVY_TMPLT_ID,"
                    + "XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT,"
                    + "DLVY_TMPLT_SPEC_XML,CRET_DTM) VALUES (?,?,?,?,'"
                    + data.getCompressedSize() + "','" + data.getUnCompressedSize()
                    + "',?,?)";
            // The sizes are written into the SQL text. Placeholder 5 is the XML bytes and 6 is
            // CRET_DTM.
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, data.getPkgId());
            stmt.setString(2, data.getAdminCode());
            stmt.setString(3, data.getTestSetId());
            stmt.setString(4, data.getTemplateID());
            setValue(stmt, 5, data.getTemplateXMLData());
            // The creation time is the time of insertion.
            setValue(stmt, 6, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (SQLException e) {
            Log.error("insertDeliveryTemplateData()", e);
            throw new DatabaseAccessException("insertDeliveryTemplateData()", e);
        } finally {
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method takes a package ID, admin code and test set ID as the input
     * parameters and gets the corresponding test data XML information
     * and return a {@link org.synorel.ibt.delivery.server.common.paramdata.TestParamData} instance
     * of their corresponding stored data.
     *
     * @param pkgId Package ID.
     * @param testSetId Test set ID.
     * @param adminCode Administration code.
     * @return A {@link org.synorel.ibt.delivery.server.common.paramdata.TestParamData} object.
     */

    public TestParamData getTestData(String pkgId, String testSetId,
                                     String adminCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            if (ServerProperties.isLoadScriptFromDatabase()) {
                conn = getConnection();
                sqlStmt = "SELECT CRET_DTM,XML_CMPRSD_BYT_CNT,XML_UNCMPRS_BYT_CNT,"
                        + "TST_DTA_SPEC_XML FROM "
                        + getSchemaName()
                        + "TST_DTA "
                        + "WHERE CMPNT_PKG_CDE=?"
                        + " AND TST_SET_CMPNT_ID=?"
                        + " AND TST_ADM_CDE=?";
                stmt = conn.prepareStatement(sqlStmt);
                stmt.setString(1, pkgId);
                stmt.setString(2, testSetId);
                stmt.setString(3, adminCode);
                resultSet = stmt.executeQuery();
                // Only the first row is used, and there is no version filter on this table.
                if (resultSet.next()) {
                    TestParamData testParam = new TestParamData(pkgId,
                            testSetId, adminCode);
                    testParam.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
                    testParam.setCompressedSize(resultSet
                            .getInt("XML_CMPRSD_BYT_CNT"));
                    testParam.setUnCompressedSize(resultSet
                            .getInt("XML_UNCMPRS_BYT_CNT"));
                    testParam.setTestXMLData(resultSet
                            .getBytes("TST_DTA_SPEC_XML"));
                    return testParam;
                }
            } else {
                // File mode reads the single configured test data file and ignores the keys except
                // to copy them into the result.
                StringBuffer testDataXML = new StringBuffer();
                File testDataFile = new File(
                        ServerProperties.getTestDataLocation());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(testDataFile)));
                String s = reader.readLine();
                s = s.substring(s.indexOf("<"));
                while (s != null) {
                    testDataXML.append(s);
                    s = reader.readLine();
                }
                reader.close();
                TestParamData testParam = new TestParamData(pkgId, testSetId,
                        adminCode);
                testParam.setCreateTime(new Timestamp(testDataFile
                        .lastModified()));
                byte[] compBytes, ucompBytes = testDataXML.toString()
                        .getBytes();
                compBytes = ServerUtility.compressData(ucompBytes);
                testParam.setTestXMLData(compBytes);
                testParam.setCompressedSize(compBytes.length);
                testParam.setUnCompressedSize(ucompBytes.length);
                return testParam;
            }
            // This is reached only in database mode when no row matches.
            return null;
        } catch (Exception e) {
            throw new DatabaseAccessException("getTestData()\n" + sqlStmt, e);
        } finally {
            super.closeSqlObject(resultSet);
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }

    /**
     * This method inserts input test data XML into the TST_DTA database table.
     * This method throws a {@link org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException}
     * if an SQL exception occurred.
     *
     * @param paramData A {@link org.synorel.ibt.delivery.server.common.paramdata.TestParamData}
     * instance that contains the information of which will be stored to the database.
     */

    public void insertTestData(TestParamData paramData) {

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            // There is no template or version column, so each row is identified by the three keys
            // alone. The placeholders are 1 to 3 for the keys, 4 for the XML and 5 for CRET_DTM.
            String sqlString = "INSERT INTO "
                    + getSchemaName()
                    + "TST_DTA (CMPNT_PKG_CDE,TST_ADM_CDE,"
                    + "TST_SET_CMPNT_ID,XML_CMPRSD_BYT_CNT,"
                    + "XML_UNCMPRS_BYT_CNT,TST_DTA_SPEC_XML,CRET_DTM) VALUES (?,?,?,'"
                    + paramData.getCompressedSize() + "','"
                    + paramData.getUnCompressedSize() + "',?,?)";
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, paramData.getPkgId());
            stmt.setString(2, paramData.getAdminCode());
            stmt.setString(3, paramData.getTestSetId());
            setValue(stmt, 4, paramData.getTestXMLData());
            setValue(stmt, 5, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
        } catch (SQLException e) {
            Log.error("insertTestData()", e);
            throw new DatabaseAccessException("insertTestData()", e);
        } finally {
            super.closeSqlObject(stmt);
            super.closeSqlObject(conn);
        }
    }



}
