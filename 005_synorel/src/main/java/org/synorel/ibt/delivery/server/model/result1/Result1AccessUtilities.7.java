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
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an implementation of the <code>Result1AccessUtilitiesIF</code>.
 */
public class Result1AccessUtilities extends Result1AccessBase 
                             implements Result1AccessUtilitiesIF {
  private static final Logger LOGGER = 
      LoggerFactory.getLogger(Result1AccessUtilities.class);

  // Result1AccessUtilitiesIF Interface Methods 
  
  @Override
  public List<DeliveryTemplateParamData> 
    getDeliveryTemplateData(final String inProgramId, final String inAdministrationId) {
    
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    
    try {
      // Two sources, chosen by configuration. With database loading, every DLVY_TMPLT row for the
      // package and administration codes is returned. Otherwise, every matching file next to the
      // configured template location is read and compressed here, so both branches hand back
      // compressed XML.
      if (ServerProperties.isLoadScriptFromDatabase()) {
        connection = getConnection();
        querySql = "SELECT "
          + "DLVY_TMPLT_ID,CRET_DTM,XML_UNCMPRS_BYT_CNT,"
          + "XML_CMPRSD_BYT_CNT,DLVY_TMPLT_SPEC_XML FROM " 
          + this.getSchemaName() + "DLVY_TMPLT "
          + "WHERE CMPNT_PKG_CDE=? AND "
          + "TST_ADM_CDE=?";
        statement = connection.prepareStatement(querySql);
        statement.setString(1, inProgramId);
        statement.setString(2, inAdministrationId);
        resultSet = statement.executeQuery();

        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        while (resultSet.next()) {
          final DeliveryTemplateParamData templateData = 
              new DeliveryTemplateParamData(inProgramId, inAdministrationId);
          templateData.setTemplateID(resultSet.getString("DLVY_TMPLT_ID"));
          templateData.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
          templateData.setUnCompressedSize(resultSet.getInt("XML_UNCMPRS_BYT_CNT"));
          templateData.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
          templateData.setTemplateXMLData(resultSet.getBytes("DLVY_TMPLT_SPEC_XML"));
          outTemplateData.add(templateData);
        }
    
        return outTemplateData;
      } else {
        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        
        final File templateFile = 
            new File(ServerProperties.getDeliveryTemplateLocation());
        
        final File[] templateFiles = templateFile.getParentFile().listFiles(new FilenameFilter() {
          @Override
          public boolean accept(final File inDir, final String inFileName) {
            // A file matches when its name contains the configured file's name anywhere. With a
            // location ending in "tmpl", both "tmpl_A1.xml" and "old_tmpl" in the same directory
            // are picked up.
            if (inFileName.indexOf(templateFile.getName()) >= 0) {
              return true;
            }
            return false;
          }
        });
        // throw a (what exception to throw?) if no file specified
        if(templateFiles == null) {
          final Exception templateFileError =  new Exception("No delivery template file specified");
          throw templateFileError;
        }
        for (final File file : templateFiles) {
          final StringBuffer templateData = new StringBuffer();
          final BufferedReader packageReader = new BufferedReader(
              new InputStreamReader(new FileInputStream(file)));
          String packageLine = packageReader.readLine();
          // Anything before the first '<' on the first line is dropped, so the stored XML starts
          // at its first tag. Later lines are kept whole.
          packageLine = packageLine.substring(packageLine.indexOf("<"));
          while (packageLine != null) {
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            templateData.append(packageLine);
            packageLine = packageReader.readLine();
          }
          packageReader.close();
          
          // put in param data
          final DeliveryTemplateParamData data = new DeliveryTemplateParamData(inProgramId, inAdministrationId);
          // In file mode the creation time is the file's last-modified time, not a stored value.
          data.setCreateTime(new Timestamp(file.lastModified()));
          
          // getBytes uses the platform default charset, so the uncompressed size is a byte count
          // in that charset. For example, "<a>" gives 3.
          final byte[] templateDataBytes = templateData.toString().getBytes();
          final byte[] templateCompressedBytes = ServerUtility.compressData(templateDataBytes);
          
          data.setTemplateXMLData(templateCompressedBytes);
          // These sizes are measured here, so in file mode they always match the bytes set above.
          // In database mode they are whatever the row holds.
          data.setCompressedSize(templateCompressedBytes.length);
          data.setUnCompressedSize(templateDataBytes.length);
          
          outTemplateData.add(data);
        }
        return outTemplateData;
      }
    } catch (final Exception inException) {
      // Every failure, file errors included, is wrapped as DatabaseAccessException. In file mode
      // querySql is still null, so it is appended as "null".
      throw new DatabaseAccessException("getDeliveryTemplateData()\n" + querySql, inException);
    } finally {
      // This finally block runs for both branches. In file mode these three variables are still
      // null when they are passed on.
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  /**
   * Returns one template, or null when no row matches; only the first row is read. In file mode, a
   * missing file raises an error instead of returning null.
   */
  @Override
  public DeliveryTemplateParamData 
    getDeliveryTemplateData(final String inProgramID, final String inAdministrationCode, final String inTemplateID) {

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    
    try {
      if (ServerProperties.isLoadScriptFromDatabase()) {
        connection = getConnection();
        querySql = "SELECT "
          + "CRET_DTM,XML_UNCMPRS_BYT_CNT,XML_CMPRSD_BYT_CNT,"
          + "DLVY_TMPLT_SPEC_XML FROM " 
          + this.getSchemaName() + "DLVY_TMPLT "
          + "WHERE CMPNT_PKG_CDE=? AND "
          + "TST_ADM_CDE=? AND "
          + "DLVY_TMPLT_ID=?";
        statement = connection.prepareStatement(querySql);
        statement.setString(1, inProgramID);
        statement.setString(2, inAdministrationCode);
        statement.setString(3, inTemplateID);
        resultSet = statement.executeQuery();

        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        if (resultSet.next()) {
          final DeliveryTemplateParamData templateData = 
              new DeliveryTemplateParamData(inProgramID, inAdministrationCode);
          // The template id comes from the argument, because the query does not select it.
          templateData.setTemplateID(inTemplateID);
          templateData.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
          templateData.setUnCompressedSize(resultSet.getInt("XML_UNCMPRS_BYT_CNT"));
          templateData.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
          templateData.setTemplateXMLData(resultSet.getBytes("DLVY_TMPLT_SPEC_XML"));
          return templateData;
        }
        return null;
      } else {
        final List<DeliveryTemplateParamData> outTemplateData = 
            new ArrayList<DeliveryTemplateParamData>();
        
        final File templateFile = 
            new File(ServerProperties.getDeliveryTemplateLocation() +"_"+inTemplateID+".xml");
        
        // throw a (what exception to throw?) if no file specified
        if(!templateFile.exists()) {
          final Exception templateFileError =  new Exception("No delivery template file specified");
          throw templateFileError;
        }
        final StringBuffer templateData = new StringBuffer();
        final BufferedReader packageReader = new BufferedReader(
            new InputStreamReader(new FileInputStream(templateFile)));
        String packageLine = packageReader.readLine();
        packageLine = packageLine.substring(packageLine.indexOf("<"));
        while (packageLine != null) {
          templateData.append(packageLine);
          packageLine = packageReader.readLine();
        }
        packageReader.close();
          
        // put in param data
        final DeliveryTemplateParamData data = new DeliveryTemplateParamData(inProgramID, inAdministrationCode);
        data.setCreateTime(new Timestamp(templateFile.lastModified()));
          
        final byte[] templateDataBytes = templateData.toString().getBytes();
        final byte[] templateCompressedBytes = ServerUtility.compressData(templateDataBytes);
          
        data.setTemplateXMLData(templateCompressedBytes);
        data.setCompressedSize(templateCompressedBytes.length);
        data.setUnCompressedSize(templateDataBytes.length);
        return data;
      }
    } catch (final Exception inException) {
      throw new DatabaseAccessException("getDeliveryTemplateData()\n" + querySql, inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }    
    
  /**
   * The two byte counts are written into the SQL as quoted literals, so only five placeholders
   * exist. Index 4 is the XML and index 5 is the timestamp; these indexes must move if the column
   * list changes.
   */
  @Override
  public void insertDeliveryTemplateData(final DeliveryTemplateParamData inTemplateParamData) {
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      connection = getConnection();
      final String sql = "INSERT INTO "  
        + this.getSchemaName() + "DLVY_TMPLT "
        + "(CMPNT_PKG_CDE,"
        + "TST_ADM_CDE,"
        + "DLVY_TMPLT_ID,"
        + "XML_CMPRSD_BYT_CNT,"
        + "XML_UNCMPRS_BYT_CNT,"
        + "DLVY_TMPLT_SPEC_XML,"
        + "CRET_DTM) "
        + "VALUES (" 
        + "?," 
        + "?," 
        + "?,"
        + "'" + inTemplateParamData.getCompressedSize() + "',"
        + "'" + inTemplateParamData.getUnCompressedSize() + "',"
        + "?,?)";
      
      statement = connection.prepareStatement(sql);
      statement.setString(1, inTemplateParamData.getPkgId());
      statement.setString(2, inTemplateParamData.getAdminCode());
      statement.setString(3, inTemplateParamData.getTemplateID());
      setValue(statement, 4, inTemplateParamData.getTemplateXMLData());
      // CRET_DTM is always the insert time, not the create time held in the param data.
      setValue(statement, 5, new Timestamp(System.currentTimeMillis()));
      
      statement.execute();
    } catch (final SQLException inException) {
      LOGGER.error("insertDeliveryTemplateData()", inException);
      throw new DatabaseAccessException("insertDeliveryTemplateData()", inException);
    } finally {
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  /**
   * Returns the first TST_DTA row for the codes, or null when there is none. In file mode, the
   * single configured file is read regardless of the codes passed in.
   */
  @Override
  public TestParamData getTestData(final String inProgramId, final String inAdministrationCode){
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      if (ServerProperties.isLoadScriptFromDatabase()) {
        connection = getConnection();
        querySql = "SELECT CRET_DTM,XML_CMPRSD_BYT_CNT,"
          + "XML_UNCMPRS_BYT_CNT,TST_DTA_SPEC_XML FROM " 
          + this.getSchemaName() + "TST_DTA "
          + "WHERE CMPNT_PKG_CDE=? AND "
          + "TST_ADM_CDE=?";
        statement = connection.prepareStatement(querySql);
        statement.setString(1, inProgramId);
        statement.setString(2, inAdministrationCode);
        resultSet = statement.executeQuery();
    
        if (resultSet.next()) {
          final TestParamData testData = 
              new TestParamData(inProgramId, inAdministrationCode);
          testData.setCreateTime(resultSet.getTimestamp("CRET_DTM"));
          testData.setCompressedSize(resultSet.getInt("XML_CMPRSD_BYT_CNT"));
          testData.setUnCompressedSize(resultSet.getInt("XML_UNCMPRS_BYT_CNT"));
          testData.setTestXMLData(resultSet.getBytes("TST_DTA_SPEC_XML"));
          return testData;
        }
        return null;
      } else {
        final StringBuffer packageData = new StringBuffer();

        final File packageFile = new File(ServerProperties.getTestDataLocation());
        final BufferedReader packageReader =
          new BufferedReader(new InputStreamReader(new FileInputStream(packageFile)));
        String packageLine = packageReader.readLine();
        packageLine = packageLine.substring(packageLine.indexOf("<"));
        while (packageLine != null) {
          packageData.append(packageLine);
          packageLine = packageReader.readLine();
        }
        packageReader.close();
        
        // put in param data
        TestParamData testParamData = 
          new TestParamData(inProgramId, inAdministrationCode);
        // The file's last-modified time stands in for the creation time.
        testParamData.setCreateTime(new Timestamp(packageFile.lastModified()));

        // The sizes are counted in default-charset bytes before and after compression, the same
        // way as for templates.
        final byte[] packageDataBytes = packageData.toString().getBytes();
        final byte[] packageCompressedBytes = ServerUtility.compressData(packageDataBytes);

        testParamData.setTestXMLData(packageCompressedBytes);
        testParamData.setCompressedSize(packageCompressedBytes.length);
        testParamData.setUnCompressedSize(packageDataBytes.length);
    
        return testParamData;
      }
    } catch (final Exception inException) {
      throw new DatabaseAccessException("getTestData()\n" + querySql, inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }
  
  /**
   * As with templates, the byte counts are inlined as literals. Placeholder 3 is the XML and
   * placeholder 4 is the insert time.
   */
  @Override
  public void insertTestData(final TestParamData inTestData) {
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      connection = getConnection();
      final String sql ="INSERT INTO "  
              + this.getSchemaName() + "TST_DTA "
              + "(CMPNT_PKG_CDE,"
              + "TST_ADM_CDE,"
              + "XML_CMPRSD_BYT_CNT,"
              + "XML_UNCMPRS_BYT_CNT,"
              + "TST_DTA_SPEC_XML,"
              + "CRET_DTM) "
              + "VALUES (" 
              + "?," 
              + "?," 
              + "'" + inTestData.getCompressedSize() + "',"
              + "'" + inTestData.getUnCompressedSize() + "',"
              + "?,?)";
      statement = connection.prepareStatement(sql);
      statement.setString(1, inTestData.getPkgId());
      statement.setString(2, inTestData.getAdminCode());
      setValue(statement, 3, inTestData.getTestXMLData());
      // The stored creation time is always the moment of insertion.
      setValue(statement, 4, new Timestamp(System.currentTimeMillis()));
      
      statement.execute();
    } catch (final SQLException inException) {
      LOGGER.error("insertTestData()", inException);
      throw new DatabaseAccessException("insertTestData()", inException);
    } finally {
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  /**
   * The program id binds to APNTMT_NO and the administration code binds to REG_SYS_ID. Every
   * joined log row is returned, in no order the query fixes.
   */
  @Override
  public List<ResultProcessLogData> getResultProcessLogData(final String inProgramId, 
      final String inAdministrationCode) {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      // The join to UPLDG_RSLT_STS_TYP supplies the status description. Log rows whose status code
      // has no entry there are left out.
      querySql = "SELECT"
        + " RSLT_PRCS_LOG_SEQ,"
        + "APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," 
        + "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM," 
        + "LOG_MSG_TXT,LOG_DTL_CLB FROM " 
        + this.getSchemaName() + "RSLT_PRCS_LOG a," 
        + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
        + "WHERE a.APNTMT_NO=? AND "
        + "a.REG_SYS_ID=? AND "
        + "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      statement.setString(1, inProgramId);
      statement.setString(2, inAdministrationCode);
      resultSet = statement.executeQuery();
  
      // The returned list is empty, never null, when no row matches.
      List<ResultProcessLogData> outLogData = new ArrayList<ResultProcessLogData>();
      while (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(inProgramId,
            inAdministrationCode, resultSet.getInt("APLCTN_VRSN_CDE"), 
            resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
            resultSet.getTimestamp("LST_UPDT_DTM"), 
            resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        outLogData.add(logData);
      }
      return outLogData;
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }
  
  /**
   * Returns every log row, with no filter other than the status join. Its keys are read from each
   * row rather than passed in.
   */
  @Override
  public List<ResultProcessLogData> getResultProcessLogData() {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      querySql = "SELECT"
        + " APNTMT_NO,REG_SYS_ID,"
        + "RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," 
        + "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM," 
        + "LOG_MSG_TXT,LOG_DTL_CLB FROM " 
        + this.getSchemaName() + "RSLT_PRCS_LOG a," 
        + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
        + "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      resultSet = statement.executeQuery();
  
      List<ResultProcessLogData> outLogData = new ArrayList<ResultProcessLogData>();
      while (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(
            resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), 
            resultSet.getInt("APLCTN_VRSN_CDE"), 
            resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
            resultSet.getTimestamp("LST_UPDT_DTM"), 
            resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        outLogData.add(logData);
      }
      return outLogData;
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }

  /**
   * Returns one log entry, or null when none matches. Only the first row is used.
   */
  @Override
  public ResultProcessLogData getResultProcessLogData(final String inProgramId, 
      final String inAdministrationCode, final int inSequence) {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      querySql = "SELECT"
                + " APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," 
                + "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM," 
                + "LOG_MSG_TXT,LOG_DTL_CLB FROM " 
                + this.getSchemaName() + "RSLT_PRCS_LOG a," 
                + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
                + "WHERE APNTMT_NO=? AND "
                + "REG_SYS_ID=? AND "
                + "RSLT_PRCS_LOG_SEQ=" + inSequence + " AND "
                + "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      statement.setString(1, inProgramId);
      statement.setString(2, inAdministrationCode);
      resultSet = statement.executeQuery();
  
      if (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(inProgramId,
                        inAdministrationCode, 
                        resultSet.getInt("APLCTN_VRSN_CDE"), 
                        resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
                        resultSet.getTimestamp("LST_UPDT_DTM"), 
                        resultSet.getString("LOG_DIRCTY_NAM"));
        // The sequence is taken from the argument, because the query does not select it.
        logData.setSequence(inSequence);
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        return logData;
      }
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
    // This is reached only when the query found no row. Errors leave through the catch instead.
    return null;
  }

  /**
   * The status code is a bound placeholder. The result list is empty, not null, when nothing
   * matches.
   */
  @Override
  public List<ResultProcessLogData> getResultProcessLogData(final String inProgramId, 
      final String inAdministrationCode, final String inType) {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String querySql = null;
    try {
      connection = getConnection();
      querySql = "SELECT RSLT_PRCS_LOG_SEQ,"
        + "APLCTN_VRSN_CDE,UPLDG_RSLT_STS_TYP_DSC," 
        + "LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT," 
        + "LOG_DTL_CLB FROM " 
        + this.getSchemaName() + "RSLT_PRCS_LOG a," 
        + this.getSchemaName() + "UPLDG_RSLT_STS_TYP b "
        + "WHERE a.APNTMT_NO=? AND "
        + "a.REG_SYS_ID=? AND "
        + "a.UPLDG_RSLT_STS_TYP_CDE=? AND "
        + "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
      statement = connection.prepareStatement(querySql);
      statement.setString(1, inProgramId);
      statement.setString(2, inAdministrationCode);
      statement.setString(3, inType);
      resultSet = statement.executeQuery();
  
      List<ResultProcessLogData> outLogData = new ArrayList<ResultProcessLogData>();
      while (resultSet.next()) {
        final ResultProcessLogData logData = new ResultProcessLogData(
            inProgramId, inAdministrationCode,
            resultSet.getInt("APLCTN_VRSN_CDE"), inType,
            resultSet.getTimestamp("LST_UPDT_DTM"), 
            resultSet.getString("LOG_DIRCTY_NAM"));
        logData.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
        logData.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
        logData.setMessage(resultSet.getString("LOG_MSG_TXT"));
        logData.setLog(resultSet.getString("LOG_DTL_CLB"));
        outLogData.add(logData);
      }
      return outLogData;
    } catch (final SQLException inException) {
      LOGGER.error("getResultProcessLogData(): {}", querySql, inException);
      throw new DatabaseAccessException("getResultProcessLogData()", inException);
    } finally {
      this.closeSqlObject(resultSet);
      this.closeSqlObject(statement);
      this.closeSqlObject(connection);
    }
  }
}
