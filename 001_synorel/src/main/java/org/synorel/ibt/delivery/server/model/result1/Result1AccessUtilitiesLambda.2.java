package org.synorel.ibt.delivery.server.model.result1;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds SQL where clauses and reads appointment records from the database.
 */
public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {

    private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

    /**
     * Renders a value as an SQL string literal.
     *
     * @param value String
     *
     * @return String
     */
    private static String quote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Checks that a sort field only consists of column names and ordering keywords.
     *
     * @param sortField String
     *
     * @return String
     */
    private static String orderByColumn(String sortField) {
        if (!sortField.matches("[\\w.,\\s]+")) {
            throw new IllegalArgumentException("Invalid sort field: " + sortField);
        }
        return sortField;
    }

    /**
     * generateSQLWhereClause.
     *
     * @param searchType String
     * @param candidateId String
     * @param prometricId String
     * @param centerCode String
     * @param adminCode String
     * @param stnAdminCode String
     * @param appVersion int
     * @param ibtProgramCodeList List<String>
     * @param ibtSubprogramCodeList List<String>
     * @param regSysIdList List<String>
     * @param statusList List<Integer>
     * @param launchModeList List<Integer>
     * @param pkgList List<String>
     * @param startDate String
     * @param endDate String
     * @param startAdminDate String
     * @param endAdminDate String
     * @param sortField String
     * @param instanceName String
     * @param numberOfDays int
     * @param launchType String
     * @param rpVendorList List<String>
     * @param videoStatusList List<Integer>
     * @param rowNum int
     *
     * @return String
     */
    public String generateSQLWhereClause(String searchType, String candidateId, String prometricId, String centerCode, String adminCode
            , String stnAdminCode, int appVersion
            , List<String> ibtProgramCodeList, List<String> ibtSubprogramCodeList, List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList
            , String startDate, String endDate, String startAdminDate, String endAdminDate, String sortField, String instanceName, int numberOfDays, String launchType, List<String> rpVendorList
            , List<Integer> videoStatusList, int rowNum) {
        String whereClause = "";
        whereClause += " AND APLCTN_VRSN_CDE >= " + ServerProperties.getAppointmentDataCutoffVersion();

        if (candidateId != null && !candidateId.trim().equals("")) {
            if (candidateId.contains("*")) {
                whereClause += " AND APNTMT.APNTMT_NO LIKE " + quote(candidateId.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND APNTMT.APNTMT_NO =" + quote(candidateId);
            }
        }

        if (prometricId != null && !prometricId.trim().equals("")) {
            if (prometricId.contains("*")) {
                whereClause += " AND APNTMT_PRMTRC_NO LIKE " + quote(prometricId.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND APNTMT_PRMTRC_NO = " + quote(prometricId);
            }
        }

        if (centerCode != null && !centerCode.trim().equals("")) {
            if (centerCode.contains("*")) {
                whereClause += " AND TST_CNTR_CDE LIKE " + quote(centerCode.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND TST_CNTR_CDE = " + quote(centerCode);
            }
        }

        if (adminCode != null && !adminCode.trim().equals("")) {
            if (adminCode.contains("*")) {
                whereClause += " AND TST_ADM_CDE like " + quote(adminCode.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND TST_ADM_CDE=" + quote(adminCode);
            }
        }

        if (stnAdminCode != null && !stnAdminCode.trim().equals("")) {
            if (stnAdminCode.contains("*")) {
                whereClause += " AND STN_ADM_CDE like " + quote(stnAdminCode.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND STN_ADM_CDE=" + quote(stnAdminCode);
            }
        }

        if (launchType != null && !launchType.equals("") &&  !launchType.equals("ALL") ) {
            whereClause += " AND TRGT_SYS_NAM = " + quote(launchType);
        }

        if (appVersion > 0) {
            whereClause += " AND APLCTN_VRSN_CDE=" + appVersion;
        }

        if (ibtProgramCodeList != null && ibtProgramCodeList.size() > 0) {
            whereClause +=  " AND TSTG_PGM_ID in (";
            for (String ibtProgramCode : ibtProgramCodeList) {
                whereClause += quote(ibtProgramCode) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (rpVendorList != null && rpVendorList.size() > 0) {
            whereClause +=  " AND VND_ID in (";
            for (String rpVendorcode : rpVendorList) {
                whereClause += quote(rpVendorcode) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (ibtSubprogramCodeList != null && ibtSubprogramCodeList.size() > 0) {
            whereClause +=  " AND SB_PGM_CDE in (";
            for (String ibtSubprogramCode : ibtSubprogramCodeList) {
                whereClause += quote(ibtSubprogramCode) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (regSysIdList != null && regSysIdList.size() > 0) {
            whereClause +=  " AND APNTMT.REG_SYS_ID in (";
            for (String regSysId : regSysIdList) {
                whereClause += quote(regSysId) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (statusList != null && statusList.size() > 0) {
            whereClause +=  " AND APNTMT_STS_TYP_CDE in (";
            for (int status : statusList) {
                whereClause += status + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (videoStatusList != null && videoStatusList.size() > 0) {
            whereClause +=  " AND VID_INTRVW_STS_TYP_CDE in (";
            for (int status : videoStatusList) {
                whereClause += status + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (launchModeList != null && launchModeList.size() > 0) {
            whereClause +=  " AND LNCH_MDE_CDE in (";
            for (int mode : launchModeList) {
                whereClause += mode + ",";
            }

            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (pkgList != null && pkgList.size() > 0) {
            if (pkgList.get(0).startsWith("LIKE")) {
                whereClause +=  " AND CMPNT_PKG_CDE " + pkgList.get(0);
            } else {
                whereClause +=  " AND CMPNT_PKG_CDE in (";
                for (String pkgId : pkgList) {
                    whereClause += quote(pkgId) + ",";
                }
                whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
            }
        }

        if (startDate != null && !startDate.trim().equals("")) {
            if (startDate.equals(endDate)) {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY')+1)";
            } else {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(endDate) + ",'MM/DD/YYYY')+1)";
            }
        }

        if (startAdminDate != null && !startAdminDate.trim().equals("")) {
            if (startAdminDate.equals(endAdminDate)) {
                whereClause += " AND TST_ADM_DTE >= TO_DATE(" + quote(startAdminDate) + ",'MM/DD/YYYY') AND TST_ADM_DTE < (TO_DATE(" + quote(startAdminDate) + ",'MM/DD/YYYY')+1)";
            } else {
                whereClause += " AND TST_ADM_DTE >= TO_DATE(" + quote(startAdminDate) + ",'MM/DD/YYYY') AND TST_ADM_DTE < (TO_DATE(" + quote(endAdminDate) + ",'MM/DD/YYYY')+1)";
            }
        }

        if (!instanceName.equals("All")) {
            whereClause += " AND TST_INSTNC_NAM=" + quote(instanceName);
        }

        if (numberOfDays != -1) {
            whereClause += " AND APNTMT_STS_LST_UPDT_TS > SYSDATE - " + numberOfDays;
        }

        if (searchType.equals("summary")) {
            whereClause += " AND INSTR(CMPNT_PKG_CDE,'DEMO') = 0 AND TST_CNTR_CDE NOT IN('APCN-7592','APCN-9998')";
        }

        if(rowNum > 0) {
            whereClause += " AND ROWNUM <= " + rowNum;
        }

        if (whereClause.length() > 0) {
            whereClause = " WHERE " + whereClause.substring("AND ".length());
        }

        if (sortField != null) {
            whereClause += " ORDER BY APNTMT." + orderByColumn(sortField);
        }

        return whereClause;

    }

    /**
     * generateSQLWhereClauseInCloudMode.
     *
     * @param searchType String
     * @param candidateId String
     * @param prometricId String
     * @param centerCode String
     * @param adminCode String
     * @param stnAdminCode String
     * @param appVersion int
     * @param regSysIdList List<String>
     * @param statusList List<Integer>
     * @param launchModeList List<Integer>
     * @param pkgList List<String>
     * @param startDate String
     * @param endDate String
     * @param startAdminDate String
     * @param endAdminDate String
     * @param sortField String
     * @param instanceName String
     * @param numberOfDays int
     * @param launchType String
     *
     * @return String
     */
    public String generateSQLWhereClauseInCloudMode(String searchType, String candidateId, String prometricId, String centerCode, String adminCode
            , String stnAdminCode, int appVersion
            , List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList
            , String startDate, String endDate, String startAdminDate, String endAdminDate, String sortField, String instanceName, int numberOfDays, String launchType) {
        String whereClause = "";
        whereClause += " AND APLCTN_VRSN_CDE >= " + ServerProperties.getAppointmentDataCutoffVersion();

        if (candidateId != null && !candidateId.trim().equals("")) {
            if (candidateId.contains("*")) {
                whereClause += " AND APNTMT_NO LIKE " + quote(candidateId.replaceAll("\\*", "%"));
            } else {
                whereClause += " AND APNTMT_NO =" + quote(candidateId);
            }
        }

        if (appVersion > 0) {
            whereClause += " AND APLCTN_VRSN_CDE=" + appVersion;
        }

        if (regSysIdList != null && regSysIdList.size() > 0) {
            whereClause +=  " AND REG_SYS_ID in (";
            for (String regSysId : regSysIdList) {
                whereClause += quote(regSysId) + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (statusList != null && statusList.size() > 0) {
            whereClause +=  " AND APNTMT_STS_TYP_CDE in (";
            for (int status : statusList) {
                whereClause += status + ",";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        }

        if (pkgList != null && pkgList.size() > 0) {
            if (pkgList.get(0).startsWith("LIKE")) {
                whereClause +=  " AND CMPNT_PKG_CDE " + pkgList.get(0);
            }
            else{
                whereClause +=  " AND CMPNT_PKG_CDE in (";
                for (String pkgId : pkgList) {
                    whereClause += quote(pkgId) + ",";
                }
                whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
            }
        }

        if (startDate != null && !startDate.trim().equals("")) {
            if (startDate.equals(endDate)) {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY')+1)";
            } else {
                whereClause += " AND APNTMT_STS_LST_UPDT_TS >= TO_TIMESTAMP(" + quote(startDate) + ",'MM/DD/YYYY') AND APNTMT_STS_LST_UPDT_TS < (TO_TIMESTAMP(" + quote(endDate) + ",'MM/DD/YYYY')+1)";
            }
        }

        if (numberOfDays != -1) {
            whereClause += " AND APNTMT_STS_LST_UPDT_TS > SYSDATE - " + numberOfDays;
        }

        if (whereClause.length() > 0) {
            whereClause = " WHERE " + whereClause.substring("AND ".length());
        }

        if (sortField != null) {
            whereClause += " ORDER BY " + orderByColumn(sortField);
        }

        return whereClause;

    }

    /**
     * The getAppointmentData.
     *
     *
     * @param candidateId String
     * @param prometricId String
     * @param centerCode String
     * @param adminCode String
     * @param stnAdminCode String
     * @param appVersion int
     * @param ibtProgramCodeList List<String>
     * @param ibtSubprogramCodeList List<String>
     * @param regSysIdList List<String>
     * @param statusList List<Integer>
     * @param launchModeList List<Integer>
     * @param pkgList List<String>
     * @param startDate String
     * @param endDate String
     * @param adminStartDate String
     * @param adminEndDate String
     * @param sortField String
     * @param instanceName String
     * @param launchType String
     * @param rpVendorIdList List<String>
     * @param videoStatusList List<Integer>
     *
     * @return Appointment Summary List
     */
    @Override
    public ArrayList<TestAppointmentData> getAppointmentData(String candidateId, String prometricId, String centerCode, String adminCode, String stnAdminCode, int appVersion
            , List<String> ibtProgramCodeList, List<String> ibtSubprogramCodeList, List<String> regSysIdList, List<Integer> statusList, List<Integer> launchModeList, List<String> pkgList
            , String startDate, String endDate, String adminStartDate, String adminEndDate, String sortField, String instanceName, String launchType, List<String> rpVendorIdList
            , List<Integer> videoStatusList) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        try {
            conn = ServerUtility.getDBConnection();
            stmt = conn.createStatement();
            sqlStmt =
                    "SELECT APNTMT.APNTMT_NO,APNTMT.REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,LNCH_MDE_CDE,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,APNTMT_SB_STS_TXT,TST_ADM_CDE,STN_ADM_CDE,STN_PGM_CDE,TST_ADM_DTE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,TST_STRT_TS,TRGT_SYS_NAM, VID_INTRVW_STS_TYP_CDE,EXTRNL_APNTMT_NO, APNTMT.LST_UPDT_DTM FROM "
                            + getSchemaName() + "APNTMT ";
            if (rpVendorIdList != null && rpVendorIdList.size() > 0) {
                sqlStmt += "INNER JOIN APNTMT_PWD ON APNTMT.APNTMT_NO = APNTMT_PWD.APNTMT_NO AND APNTMT.REG_SYS_ID = APNTMT_PWD.REG_SYS_ID ";
            }

            int maxRowsCount = ServerProperties.getAppointmentStatusMaxCount();
            Log.info("getAppointmentData :: AppointmentStatusMaxCount maxRowsCount = {}", maxRowsCount);
            int connectionTimeout = ServerProperties.getAppointmentsMaxConnectionTimeout();
            Log.info("getAppointmentData :: AppointmentsMaxConnectionTimeout connectionTimeout = {}", connectionTimeout);
            if(connectionTimeout > 0){
                stmt.setQueryTimeout(connectionTimeout);
            }

            sqlStmt += generateSQLWhereClause("status", candidateId, prometricId, centerCode, adminCode, stnAdminCode, appVersion
                    , ibtProgramCodeList, ibtSubprogramCodeList, regSysIdList, statusList, launchModeList, pkgList, startDate, endDate, adminStartDate, adminEndDate, sortField, instanceName, -1, launchType
                    , rpVendorIdList, videoStatusList, maxRowsCount);
            Log.info("SQL FOR STATUS SUMMARY={}", sqlStmt);
            resultSet = stmt.executeQuery(sqlStmt);
            ArrayList<TestAppointmentData> resultList = new ArrayList<TestAppointmentData>();

            while (resultSet.next()) {
            	
                TestAppointmentData resultData = new TestAppointmentData(resultSet.getString("APNTMT_NO"), resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"),
                        resultSet.getInt("APNTMT_STS_TYP_CDE"), resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

                resultData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
                resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
                resultData.setPrebuiltObjectIdString(resultSet.getString("APNTMT_PRBL_OBJ_TXT"));
                resultData.setFormCodeString(resultSet.getString("PRBL_OBJ_FRM_NAM"));
                resultData.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
                resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
                resultData.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
                resultData.setStnProgramCode(resultSet.getString("STN_PGM_CDE"));
                resultData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));
                resultData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
                resultData.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
                resultData.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
                resultData.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
                resultData.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
                resultData.setInstanceName(resultSet.getString("TST_INSTNC_NAM"));
                resultData.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
                resultData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
                resultData.setVideoInterviewStatus(resultSet.getInt("VID_INTRVW_STS_TYP_CDE"));
                resultData.setTargetSystem(resultSet.getString("TRGT_SYS_NAM"));
                resultData.setLastUpdated(resultSet.getTimestamp("LST_UPDT_DTM"));
                // Replace the stored sub-status with the one built from the latest test instances
                resultData.setSubStatus(this.getSubStatusText(resultData.getCandidateId(), resultData.getRegistrationSystemId(), conn));
                resultList.add(resultData);        
            }

            Log.info("Appointments' resultList rowcount = {}", resultList.size());
            return resultList;
        } catch (SQLTimeoutException ste) {
            Log.error("getAppointmentData(): SQLTimeout Exception : {}", sqlStmt, ste);
            throw new DatabaseAccessException("getAppointmentData()", ste);
        } catch (SQLException e) {
            Log.error("getAppointmentData(): SQLException {}", sqlStmt, e);
            throw new DatabaseAccessException("getAppointmentData()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    
    /**
     * Get the sub-status text of an appointment
     * <p>
     * The sub-status texts of the appointment's latest test instances are
     * joined with ", " in order of their sequence number.
     * 
     * @param  candidateId  the appointment number
     *               
     * @param  regSysId  the registration system id
     * 
     * @param conn 
     *                 the open database connection to use
     * @return the joined sub-status text, or null if none was found or an error occurred
     */
    private String getSubStatusText(String candidateId, String regSysId, java.sql.Connection conn) {
        Log.info("getInstanceData(): candidateId = {}, regSysId = {}", candidateId, regSysId);
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        String subStatusText = null;
         
        if(candidateId != null && regSysId != null && conn != null) {
        	try {
        		sqlStmt =
        				"select  tio.apntmt_no, tio.reg_sys_id, LISTAGG(tio.apntmt_sb_sts_txt, ', ') WITHIN GROUP (ORDER BY tio.tst_instnc_seq_no asc) sub_status_text from "
        						+ "(SELECT count(ti.tst_instnc_seq_no) as tst_count_seq_no, ti.apntmt_no as apntmt_no, ti.reg_sys_id reg_sys_id FROM tst_instnc ti "
        						+ "where ti.apntmt_no = (?) and ti.reg_sys_id = ? group by ti.apntmt_no, ti.reg_sys_id ) temp, "
        						+ "tst_instnc tio where temp.apntmt_no = tio.apntmt_no and temp.reg_sys_id = tio.reg_sys_id and "
        						+ "tio.tst_instnc_seq_no > temp.tst_count_seq_no - 2 group by tio.apntmt_no, tio.reg_sys_id";
        		stmt = conn.prepareStatement(sqlStmt);
        		stmt.setString(1, candidateId);
        		stmt.setString(2, regSysId);
        		Log.debug("getInstanceData(): sqlStmt = {}", sqlStmt);
        		resultSet = stmt.executeQuery();
        
        		if (resultSet.next()) { 
        			subStatusText = resultSet.getString("sub_status_text");
        		}     
        	} catch (Exception ex) {
        		Log.info("getInstanceData(): sqlStmt = {}, error = {}", sqlStmt, ex);
        	} finally {
        		closeSqlObject(resultSet);
        		closeSqlObject(stmt);
        	}
        }
        return subStatusText;
    }
    
}
