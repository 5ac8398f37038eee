package org.synorel.ibt.delivery.server.model.result1;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.synorel.ibt.delivery.admin.common.TestCenterStationLogData;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

    private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

    /**
     * Upserts one station log row keyed by test center code, station name and machine digital
     * signature. A matching row is overwritten in place; otherwise a new row gets the next
     * sequence id. In both cases logData's test center log id is set to the row's id. Free-text
     * hardware fields go through validatedStationLogData before binding.
     */
    @Override
    public void insertOrUpdateTestCenterStationLogData(TestCenterStationLogData logData,
            int ias_log_id) throws DatabaseAccessException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        PreparedStatement preparedStmt = null;
        String sqlStmt = null;
        String mchineDigitalSignature = logData.getMchineDigitalSignature();
        String stationName = logData.getStationName();
        String stationCode = logData.getTestCenterCode();
        boolean update = false;
        try {
            conn = getConnection();

            // Search by testCenterCode, stationName and machineDigitalSignature check if it is already in the database
            sqlStmt = "SELECT TST_CNTR_STN_LOG_ID, TST_CNTR_CDE, STN_NAM, MACH_DGTL_SGNT_TXT FROM " + getSchemaName() + "TST_CNTR_STN_LOG "
                    + "WHERE TST_CNTR_CDE = ? AND STN_NAM = ? AND MACH_DGTL_SGNT_TXT = ?";

            preparedStmt = conn.prepareStatement(sqlStmt);
            setValue(preparedStmt, 1, logData.getTestCenterCode());
            setValue(preparedStmt, 2, logData.getStationName());
            setValue(preparedStmt, 3, logData.getMchineDigitalSignature());

            resultSet = preparedStmt.executeQuery();

            // Only the first matching row is used; if several rows share the same center code,
            // station name and signature, the others are never updated.
            if (resultSet.next()) {
                logData.setTestCenterLogId(resultSet.getInt(1));
                update = true;
            }

            // Both are closed here because the same variables are reassigned to new statements
            // below; the finally block only closes whatever they point to last.
            resultSet.close();
            preparedStmt.close();

            // If row with same testCenterCode, stationName, and machineDigitalSignature present, then update the existing row
            if (update) {
                // UPDATE the test center station log data
                sqlStmt = "UPDATE " + getSchemaName() + "TST_CNTR_STN_LOG  "
                        + "SET IAS_LOG_ID =?, "
                        + "REG_SYS_ID = ?, "
                        + "STN_TYP_CDE=?, "
                        + "TST_CNTR_CDE=?, "
                        + "TST_ADM_CDE=?, "
                        + "STN_NAM=?, "
                        + "LOGD_DTM=?, "
                        + "OPSYS_TXT=?, "
                        + "CPU_SPEED_TXT=?,"
                        + "CPU_ID_TXT=?, "
                        + "PRCSOR_NAM=?,"
                        + "PHYSCL_MEM_TXT=?, "
                        + "DISK_SPACE_TXT=?,"
                        + "PRMRY_MAC_ADR=?, "
                        + "PRMRY_MAC_ADR_TXT=?, "
                        + "MLTPL_MAC_ADR_CLB=?,"
                        + "MAX_VID_RSLTN_TXT=?, "
                        + "DSPLY_MNTR_TXT=?,"
                        + "DSPLY_ADAPTR_TXT=?, "
                        + "ACTV_WAV_OUTPT_DVC_TXT=?, "
                        + "WAV_OUTPT_DVC_CLB=?,"
                        + "ACTV_WAV_INPT_DVC_TXT=?,"
                        + "WAV_INPT_DVC_CLB=?, "
                        + "PATCH_RL_OUT_DTE = CASE WHEN TST_CNTR_PATCH_VRSN_TXT = ? THEN PATCH_RL_OUT_DTE ELSE SYSDATE END, "
                        + "TST_CNTR_PATCH_VRSN_TXT=?, "
                        + "BIOS_SER_NO_TXT=?,"
                        + "DISK_DRIVE_SER_NO_TXT=?,"
                        + "PRCSOR_SER_NO_TXT=?,"
                        + "MACH_DGTL_SGNT_TXT=?,"
                        + "AVAIL_MEM_SZ_TXT=?,"
                        + "INSTALL_MEM_SZ_TXT=?,"
                        + "TST_CNTR_STN_CHK_SUM=?,"
                        + "DOT_NET_VRSN_NO=?,"
                        + "DOWNLD_SPEED_AMT=?,"
                        + "UPLOAD_SPEED_AMT=?,"
                        + "ACTV_VID_INPT_DVC_TXT=?,"
                        + "ADO_INPT_DVC_ID_TXT=?,"
                        + "ADO_OUTPT_DVC_ID_TXT=?,"
                        + "ACTV_INPT_LST_UPDT_DTE=?,"
                        + "ACTV_OUTPT_LST_UPDT_DTE=?,"
                        + "ACTV_ADO_INPT_USB_FLG=?,"
                        + "ACTV_ADO_OUTPT_USB_FLG=?,"
                        + "DSPLY_DVC_INFO=XMLType(?) WHERE TST_CNTR_STN_LOG_ID = " + logData.getTestCenterLogId();

                // Parameter indexes follow the SET list exactly: 42 plain columns, then the
                // XMLType at 43. The row id is appended as an integer literal rather than bound.
                preparedStmt = conn.prepareStatement(sqlStmt);
                setValue(preparedStmt, 1, ias_log_id);
                setValue(preparedStmt, 2, logData.getRegSysID());
                setValue(preparedStmt, 3, logData.getStnTypeCode());
                setValue(preparedStmt, 4, logData.getTestCenterCode());
                setValue(preparedStmt, 5, logData.getTestAdmCode());
                setValue(preparedStmt, 6, logData.getStationName());
                setValue(preparedStmt, 7, logData.getLogDate());
                setValue(preparedStmt, 8, validatedStationLogData("OPSYS_TXT", logData.getOsText(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 9, logData.getCpuSpeed());
                setValue(preparedStmt, 10, validatedStationLogData("CPU_ID_TXT", logData.getCpuID(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 11, validatedStationLogData("PRCSOR_NAM", logData.getProcessorName(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 12, logData.getPhysicalMemory()); //physical memory
                setValue(preparedStmt, 13, logData.getDiscSpace()); // disk Space
                setValue(preparedStmt, 14, validatedStationLogData("PRMRY_MAC_ADR", logData.getPrimaryMACAddress(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 15, validatedStationLogData("PRMRY_MAC_ADR_TXT", logData.getPrimaryMACAddressDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 16, logData.getMultipleMACAddressesClob());
                setValue(preparedStmt, 17, validatedStationLogData("MAX_VID_RSLTN_TXT", logData.getMaxVideoRslnTxt(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 18, validatedStationLogData("DSPLY_MNTR_TXT", logData.getDisplayMonitor_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 19, validatedStationLogData("DSPLY_ADAPTR_TXT", logData.getDisplayAdapter_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 20, validatedStationLogData("ACTV_WAV_OUTPT_DVC_TXT", logData.getActWavOutputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 21, logData.getWavOutputDeviceClob());
                setValue(preparedStmt, 22, validatedStationLogData("ACTV_WAV_INPT_DVC_TXT",  logData.getActWavInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 23, logData.getWavInputDeviceClob());
                // The first patch-version parameter feeds the CASE in PATCH_RL_OUT_DTE: when the
                // stored TST_CNTR_PATCH_VRSN_TXT equals the incoming version the old date is kept,
                // otherwise it becomes SYSDATE. The CASE reads the column's value from before this
                // UPDATE, so the comparison sees the previous version even though parameter 25
                // overwrites it in the same statement.
                setValue(preparedStmt, 24, logData.getPatchVersion()); // PATCH_RL_OUT_DTE
                // Must carry the same value as parameter 24; if they differ, the rollout date
                // would be reset while the stored version stays unchanged, or the reverse.
                setValue(preparedStmt, 25, logData.getPatchVersion()); // TST_CNTR_PATCH_VRSN_TXT
                setValue(preparedStmt, 26, validatedStationLogData("BIOS_SER_NO_TXT", logData.getBiosSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 27, validatedStationLogData("DISK_DRIVE_SER_NO_TXT", logData.getDiskDriveSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 28, validatedStationLogData("PRCSOR_SER_NO_TXT", logData.getProcessorSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 29, validatedStationLogData("MACH_DGTL_SGNT_TXT", logData.getMchineDigitalSignature(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 30, logData.getAvailableMemory());
                setValue(preparedStmt, 31, logData.getInstalledMemory());
                setValue(preparedStmt, 32, logData.getStationChecksum()); //stationChecksum
                setValue(preparedStmt, 33, logData.getNetVersion()); //dotNetVersion
                setValue(preparedStmt, 34, logData.getDownloadSpeed());
                setValue(preparedStmt, 35, logData.getUploadSpeed());                
                setValue(preparedStmt, 36, validatedStationLogData("ACTV_VID_INPT_DVC_TXT",logData.getActVideoInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 37, logData.getAudioInputDeviceId());
                setValue(preparedStmt, 38, logData.getAudioOutputDeviceId());
                setValue(preparedStmt, 39, logData.getInputDeviceLastUpdateDate());
                setValue(preparedStmt, 40, logData.getOutputDeviceLastUpdateDate());
                setValue(preparedStmt, 41, logData.isInputDeviceUsbFlag());
                setValue(preparedStmt, 42, logData.isOutputDeviceUsbFlag());
                
                // DSPLY_DVC_INFO is built with XMLType(?), so non-null XML is passed as a Clob
                // created on this connection. Null is bound as a null String, which leaves the
                // column null.
                if(logData.getDxDiagXml()!=null){
                    Clob myClob = conn.createClob(); 
                    myClob.setString(1, logData.getDxDiagXml());
                    setValue(preparedStmt, 43, myClob); 
                } else {
                    String nullString = null;
                    setValue(preparedStmt, 43, nullString);
                }

                int rowsUpdated = preparedStmt.executeUpdate();
                //Log if there are any unknown values detected
                if(!logData.getUnknownDigitalSignatureValues().isEmpty()) {
                    logData.getUnknownDigitalSignatureValues().forEach((mID,val) -> Log.info("Unknown value detected when updating for: RegSYsID="+logData.getRegSysID()+"; iaslogid="+ias_log_id+"; LogDate="+logData.getLogDate()+";"+mID+"="+val));
                }
                Log.debug("Number of rows updated in the TST_CNTR_STN_LOG table : {}", rowsUpdated);
            } else {
                //Get the next sequence value
                sqlStmt = "SELECT " + getSchemaName() + "TST_CNTR_STN_LOG_ID_SEQ.NEXTVAL FROM DUAL";
                stmt = conn.createStatement();
                resultSet = stmt.executeQuery(sqlStmt);
                if (resultSet.next()) {
                    logData.setTestCenterLogId(resultSet.getInt(1));
                }
                resultSet.close();
                stmt.close();

                // Unlike the UPDATE, the row id and ias_log_id are concatenated into the SQL as
                // integers, so parameter numbering starts at REG_SYS_ID. PATCH_RL_OUT_DTE is
                // always SYSDATE on insert, which is why patch version is parameter 26 here, right
                // before the SYSDATE literal, and the digital signature is 27. Adding a column
                // means updating the column list, the placeholder count and every later index
                // together.
                sqlStmt = "INSERT INTO " + getSchemaName() + "TST_CNTR_STN_LOG (TST_CNTR_STN_LOG_ID,IAS_LOG_ID, REG_SYS_ID,STN_TYP_CDE,TST_CNTR_CDE,TST_ADM_CDE,STN_NAM, LOGD_DTM,"
                        + "OPSYS_TXT,CPU_SPEED_TXT,CPU_ID_TXT,PRCSOR_NAM,PHYSCL_MEM_TXT,DISK_SPACE_TXT, PRMRY_MAC_ADR, PRMRY_MAC_ADR_TXT, MLTPL_MAC_ADR_CLB, MAX_VID_RSLTN_TXT, "
                        + "DSPLY_MNTR_TXT, DSPLY_ADAPTR_TXT, ACTV_WAV_OUTPT_DVC_TXT, WAV_OUTPT_DVC_CLB, ACTV_WAV_INPT_DVC_TXT, WAV_INPT_DVC_CLB, "
                        + "BIOS_SER_NO_TXT, DISK_DRIVE_SER_NO_TXT, PRCSOR_SER_NO_TXT, TST_CNTR_PATCH_VRSN_TXT, PATCH_RL_OUT_DTE, MACH_DGTL_SGNT_TXT,AVAIL_MEM_SZ_TXT,"
                        + "INSTALL_MEM_SZ_TXT,TST_CNTR_STN_CHK_SUM,DOT_NET_VRSN_NO,DOWNLD_SPEED_AMT,UPLOAD_SPEED_AMT,ACTV_VID_INPT_DVC_TXT,ADO_INPT_DVC_ID_TXT,ADO_OUTPT_DVC_ID_TXT,ACTV_INPT_LST_UPDT_DTE,ACTV_OUTPT_LST_UPDT_DTE,ACTV_ADO_INPT_USB_FLG,ACTV_ADO_OUTPT_USB_FLG,DSPLY_DVC_INFO) "
                        + " VALUES(" + logData.getTestCenterLogId() + "," + ias_log_id+ ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,?,?,?,?,?,?,?,?,?,?,?,?,?,?,XMLType(?))"; 
        
                preparedStmt = conn.prepareStatement(sqlStmt);
                setValue(preparedStmt, 1, logData.getRegSysID());
                setValue(preparedStmt, 2, logData.getStnTypeCode());
                setValue(preparedStmt, 3, logData.getTestCenterCode());
                setValue(preparedStmt, 4, logData.getTestAdmCode());
                setValue(preparedStmt, 5, logData.getStationName());

                setValue(preparedStmt, 6, logData.getLogDate());
                setValue(preparedStmt, 7, validatedStationLogData("OPSYS_TXT", logData.getOsText(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 8, logData.getCpuSpeed());
                setValue(preparedStmt, 9, validatedStationLogData("CPU_ID_TXT", logData.getCpuID(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 10, validatedStationLogData("PRCSOR_NAM", logData.getProcessorName(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 11, logData.getPhysicalMemory()); //physical memory
                setValue(preparedStmt, 12, logData.getDiscSpace()); //Disc Space
                setValue(preparedStmt, 13, validatedStationLogData("PRMRY_MAC_ADR", logData.getPrimaryMACAddress(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 14, validatedStationLogData("PRMRY_MAC_ADR_TXT", logData.getPrimaryMACAddressDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 15, logData.getMultipleMACAddressesClob());
                setValue(preparedStmt, 16, validatedStationLogData("MAX_VID_RSLTN_TXT", logData.getMaxVideoRslnTxt(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 17, validatedStationLogData("DSPLY_MNTR_TXT", logData.getDisplayMonitor_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 18, validatedStationLogData("DSPLY_ADAPTR_TXT", logData.getDisplayAdapter_Desc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 19, validatedStationLogData("ACTV_WAV_OUTPT_DVC_TXT", logData.getActWavOutputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 20, logData.getWavOutputDeviceClob());
                setValue(preparedStmt, 21, validatedStationLogData("ACTV_WAV_INPT_DVC_TXT", logData.getActWavInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 22, logData.getWavInputDeviceClob());
                setValue(preparedStmt, 23, validatedStationLogData("BIOS_SER_NO_TXT", logData.getBiosSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 24, validatedStationLogData("DISK_DRIVE_SER_NO_TXT", logData.getDiskDriveSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 25, validatedStationLogData("PRCSOR_SER_NO_TXT", logData.getProcessorSerNo(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 26, logData.getPatchVersion());
                setValue(preparedStmt, 27, validatedStationLogData("MACH_DGTL_SGNT_TXT", logData.getMchineDigitalSignature(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 28, logData.getAvailableMemory());
                setValue(preparedStmt, 29, logData.getInstalledMemory());
                setValue(preparedStmt, 30, logData.getStationChecksum()); 
                setValue(preparedStmt, 31, logData.getNetVersion()); 
                setValue(preparedStmt, 32, logData.getDownloadSpeed());
                setValue(preparedStmt, 33, logData.getUploadSpeed());
                setValue(preparedStmt, 34, validatedStationLogData("ACTV_VID_INPT_DVC_TXT",logData.getActVideoInputDeviceDesc(), logData.getTestCenterLogId()));
                setValue(preparedStmt, 35, logData.getAudioInputDeviceId());
                setValue(preparedStmt, 36, logData.getAudioOutputDeviceId());
                setValue(preparedStmt, 37, logData.getInputDeviceLastUpdateDate());
                setValue(preparedStmt, 38, logData.getOutputDeviceLastUpdateDate());
                setValue(preparedStmt, 39, logData.isInputDeviceUsbFlag());                
                setValue(preparedStmt, 40, logData.isOutputDeviceUsbFlag());
                
                if(logData.getDxDiagXml()!=null){
                    Clob myClob = conn.createClob(); 
                    myClob.setString(1, logData.getDxDiagXml());
                    setValue(preparedStmt, 41, myClob); 
                } else {
                    String nullString = null;
                    setValue(preparedStmt, 41, nullString);
                }
                
                int rowsInserted = preparedStmt.executeUpdate();
                //Log if there are any unknown values detected
                if(!logData.getUnknownDigitalSignatureValues().isEmpty()) {
                    logData.getUnknownDigitalSignatureValues().forEach((mID,val) -> Log.info("Unknown value detected when inserting for: RegSYsID="+logData.getRegSysID()+"; iaslogid="+ias_log_id+"; LogDate="+logData.getLogDate()+";"+mID+"="+val));
                }
                Log.debug("Number of rows inserted in the TST_CNTR_STN_LOG table : {}", rowsInserted);
            }
        } catch (SQLException e) {
            Log.error("insertTestCenterStationLogData(): {}", sqlStmt, e);
            throw new DatabaseAccessException("insertTestCenterStationLogData()\n" + sqlStmt, e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Cuts any value longer than 256 characters down to its first 256 and logs the field name, the
     * full original, the cut value and the row id at info level. Null and values of 256 characters
     * or fewer are returned unchanged. For example, a 300-character processor name is stored as
     * characters 0 to 255.
     */
    private String validatedStationLogData(String field, String logData, int stn_logID) {
        String truncatedLogData = null;
        if (logData != null && logData.length() > 256) {
            truncatedLogData = logData.substring(0, 256);
            Log.info("Station Log data is truncated for field={}, Orginal={}, truncated={}, stn_log_id={}", field, logData, truncatedLogData, stn_logID);
            return truncatedLogData;
        } else {
            return logData;
        }

    }
}
