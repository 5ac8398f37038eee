package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessStatus;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for result processing logs, result status types, rule codes and station logs. Each
 * method opens its own connection and closes every JDBC object in its finally block; SQL failures
 * are rethrown as DatabaseAccessException.
 */
public class Result1AccessUtilities extends Result1AccessBase
    implements Result1AccessUtilitiesIF {

    private static final Logger logger =
        LoggerFactory.getLogger(Result1AccessUtilities.class);

    @Override
    public List<ResultProcessLogData> getResultProcessLogData(
        String candidateId, String regSysId,
        int applicationVersion, String resultDirectory,
        String statusCode, String orderBy, boolean includeTestStatus) {
        // Every method follows the same pattern: handles start as null and are released in
        // finally, so a failure at any step leaves nothing open.
        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            // With test status the appointment table is joined on candidate and registration
            // system, so log rows with no matching appointment are left out.
            if(includeTestStatus) {
                query = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ," +
                    "a.APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," +
                    "C.APNTMT_STS_TYP_CDE,b.UPLDG_RSLT_STS_TYP_DSC," +
                    "a.LST_UPDT_DTM,a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT," +
                    "a.LOG_DTL_CLB FROM " +
                    getSchemaName() + "RSLT_PRCS_LOG a," +
                    getSchemaName() + "UPLDG_RSLT_STS_TYP b," +
                    getSchemaName() + "APNTMT C " +
                    "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND " +
                    "a.APNTMT_NO=C.APNTMT_NO AND " +
                    "a.REG_SYS_ID=C.REG_SYS_ID AND " +
                    "a.APLCTN_VRSN_CDE=" + applicationVersion;
            } else {
                query = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ," +
                    "a.APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE," +
                    "b.UPLDG_RSLT_STS_TYP_DSC," +
                    "a.LST_UPDT_DTM,a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT," +
                    "a.LOG_DTL_CLB FROM " +
                    getSchemaName() + "RSLT_PRCS_LOG a," +
                    getSchemaName() + "UPLDG_RSLT_STS_TYP b " +
                    "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND " +
                    "a.APLCTN_VRSN_CDE=" + applicationVersion;
            }
            // Bound values are collected in the same order their placeholders are appended;
            // setParameters binds them by list position.
            List<String> params = new ArrayList<String>();
            // A null or blank candidate adds no filter, so all candidates for the version are
            // returned.
            if(candidateId != null && candidateId.trim().length() > 0) {
                query += " AND a.APNTMT_NO=?";
                params.add(candidateId);
            }
            // "All" and null both mean no filter on the registration system.
            if(regSysId != null && !regSysId.equals("All")) {
                query += " AND a.REG_SYS_ID=?";
                params.add(regSysId);
            }
            if(resultDirectory != null && resultDirectory.trim().length() > 0) {
                // The directory value is bound exactly as given, so it matches by prefix only if
                // the caller includes a wildcard; the count query appends "%" itself.
                query += " AND a.LOG_DIRCTY_NAM LIKE ?";
                params.add(resultDirectory);
            }
            if(statusCode != null && !statusCode.equals("All")) {
                query += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
                params.add(statusCode);
            }

            /* Add ORDER BY */
            query += " ORDER BY " + checkOrderBy(orderBy);
            // checkOrderBy has already rejected a null orderBy, so this dereference is reached
            // only with a value made of word characters, dots, commas and whitespace. A trailing
            // candidate key keeps rows with equal sort values in a stable order unless the caller
            // already sorts by it first.
            if(!orderBy.startsWith("a.APNTMT_NO"))
                query += ",a.APNTMT_NO";

            stmt = con.prepareStatement(query);
            setParameters(stmt, params);
            rs = stmt.executeQuery();
            List<ResultProcessLogData> logList
                = new ArrayList<ResultProcessLogData>();
            while (rs.next()) {
                ResultProcessLogData data = new ResultProcessLogData(
                    rs.getString("APNTMT_NO"), rs.getString("REG_SYS_ID"),
                    rs.getInt("APLCTN_VRSN_CDE"),
                    rs.getString("UPLDG_RSLT_STS_TYP_CDE"),
                    rs.getTimestamp("LST_UPDT_DTM"),
                    rs.getString("LOG_DIRCTY_NAM"));
                // APNTMT_STS_TYP_CDE is selected only in the joined query, so it is read only when
                // includeTestStatus is set. A NULL code comes back as "0".
                if(includeTestStatus) {
                    data.setTestStatus(String.valueOf(rs.getInt("APNTMT_STS_TYP_CDE")));
                }
                data.setSequence(rs.getInt("RSLT_PRCS_LOG_SEQ"));
                data.setStatusText(rs.getString("UPLDG_RSLT_STS_TYP_DSC"));
                data.setMessage(rs.getString("LOG_MSG_TXT"));
                data.setLog(rs.getString("LOG_DTL_CLB"));
                logList.add(data);
            }
            return (List<ResultProcessLogData>)logList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("getResultProcessLogData(): {}", query, exp);
            throw new DatabaseAccessException("getResultProcessLogData()", exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    @Override
    public int getResultProcessLogDataCount(String candidateId,
        String regSysId, int applicationVersion,
        String resultDirectory, String statusCode) {
        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            // The filters mirror getResultProcessLogData without the appointment join, so with
            // includeTestStatus the list can hold fewer rows than this count.
            query = "SELECT COUNT(*) FROM " +
                getSchemaName() + "RSLT_PRCS_LOG a," +
                getSchemaName() + "UPLDG_RSLT_STS_TYP b " +
                "WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND " +
                "APLCTN_VRSN_CDE=" + applicationVersion;
            List<String> params = new ArrayList<String>();
            if(candidateId != null && candidateId.trim().length() > 0) {
                query += " AND APNTMT_NO=?";
                params.add(candidateId);
            }
            if(regSysId != null && !regSysId.equals("All")) {
                query += " AND REG_SYS_ID=?";
                params.add(regSysId);
            }
            if(resultDirectory != null && resultDirectory.trim().length() > 0) {
                query += " AND LOG_DIRCTY_NAM LIKE ?";
                // A "%" is appended here, so "dir" matches every directory starting with "dir".
                params.add(resultDirectory + "%");
            }
            if(statusCode != null && !statusCode.equals("All")) {
                query += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
                params.add(statusCode);
            }

            stmt = con.prepareStatement(query);
            setParameters(stmt, params);
            rs = stmt.executeQuery();
            int rowCount = 0;
            // COUNT(*) always yields one row; the zero default applies only if none comes back.
            if (rs.next()) {
                rowCount = rs.getInt(1);
            }
            return rowCount;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("getResultProcessLogDataCount(): {}", query, exp);
            throw new DatabaseAccessException("getResultProcessLogDataCount()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    @Override
    public void updateResultProcessLogData(ResultProcessLogData data) {
        // A null argument does nothing, so no row is written.
        if(data == null)
            return;

        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        try {
            con = getConnection();

            /* Check to see if there is an existing record in the
             * result process log.  The result directory is used to lookup
             * the result process log.
             */
            query = "SELECT RSLT_PRCS_LOG_SEQ FROM " +
                getSchemaName() + "RSLT_PRCS_LOG " +
                "WHERE APNTMT_NO=? AND " +
                "REG_SYS_ID=? AND " +
                "LOG_DIRCTY_NAM=?";
            stmt = con.prepareStatement(query);
            stmt.setString(1, data.getCandidateId());
            stmt.setString(2, data.getRegSysId());
            stmt.setString(3, data.getResultDirectory());
            rs = stmt.executeQuery();
            // A row matching candidate, registration system and result directory means this
            // directory already has a log entry, which is updated in place; otherwise a new entry
            // is inserted under the next sequence number for that candidate.
            if(!rs.next()) {
                /* The query does not return any value or the
                 * result directory is not found.
                 * Close ResultSet and Statement.
                 * Query for highest sequence number.  Increment by 1 to
                 * create new sequence number.
                 */
                rs.close();
                // Objects are closed before reuse so the handles held in the finally block never
                // point to an already replaced statement.
                stmt.close();
                query = "SELECT MAX(RSLT_PRCS_LOG_SEQ) FROM " +
                    getSchemaName() + "RSLT_PRCS_LOG " +
                    "WHERE APNTMT_NO=? AND " +
                    "REG_SYS_ID=?";
                stmt = con.prepareStatement(query);
                stmt.setString(1, data.getCandidateId());
                stmt.setString(2, data.getRegSysId());
                rs = stmt.executeQuery();
                // MAX over no rows still returns one row holding NULL, and getInt reads NULL as 0,
                // so the first entry for a candidate gets sequence 1, and one whose highest is 4
                // gets 5. The read and the insert are separate statements with no lock between
                // them.
                int seq = 1;
                if (rs.next()) {
                    seq = rs.getInt(1) + 1;
                }
                rs.close();
                stmt.close();
                query = "INSERT INTO " + getSchemaName() + "RSLT_PRCS_LOG " +
                    "(APNTMT_NO," +
                    "REG_SYS_ID," +
                    "RSLT_PRCS_LOG_SEQ," +
                    "APLCTN_VRSN_CDE," +
                    "UPLDG_RSLT_STS_TYP_CDE," +
                    "LST_UPDT_DTM," +
                    "LOG_DIRCTY_NAM," +
                    "LOG_MSG_TXT," +
                    "LOG_DTL_CLB) " +
                    "VALUES (?,?," +
                    seq + "," +
                    data.getSystemVersion() + ",?,?,?,?,?)";
                ps = con.prepareStatement(query);
                ps.setString(1, data.getCandidateId());
                ps.setString(2, data.getRegSysId());
                ps.setString(3, data.getStatus());
                setValue(ps, 4, data.getUpdateTimestamp());
                ps.setString(5, data.getResultDirectory());
                setValue(ps, 6, data.getMessage());
                setValue(ps, 7, data.getLog());
                logger.debug("updateResultProcessLogData(): " +
                    "Executing prepared statement: {}", query);
                ps.execute();
                ps.close();
            } else {
                /* A record was returned for the result directory. */
                int seq = rs.getInt("RSLT_PRCS_LOG_SEQ");
                rs.close();
                stmt.close();

                /* Get current log because we need to append to it */
                if(data.getMessage() != null || data.getLog() != null) {
                    /* We need to set the message and log */
                    query = "SELECT LOG_DTL_CLB FROM " +
                        getSchemaName() + "RSLT_PRCS_LOG " +
                        "WHERE APNTMT_NO=? AND " +
                        "REG_SYS_ID=? AND " +
                        "RSLT_PRCS_LOG_SEQ=" + seq;
                    stmt = con.prepareStatement(query);
                    stmt.setString(1, data.getCandidateId());
                    stmt.setString(2, data.getRegSysId());
                    rs = stmt.executeQuery();
                    if(rs.next()) {
                        /* Extract current log */
                        String log = rs.getString("LOG_DTL_CLB");

                        /* Append the new log to the existing log */
                        if(data.getLog() != null && log != null &&
                            log.trim().length() > 0) {
                            data.setLog(log + "\n" + data.getLog());
                        }
                    }
                    rs.close();
                    stmt.close();
                }
                // Optional SET columns are added in the same order as the bindings below, so the
                // message placeholder must come before the log placeholder.
                query = "UPDATE " + getSchemaName() + "RSLT_PRCS_LOG " +
                    "SET LST_UPDT_DTM=?, UPLDG_RSLT_STS_TYP_CDE=?";
                if(data.getMessage() != null)
                    query += ", LOG_MSG_TXT=? ";

                if(data.getLog() != null)
                    query += ", LOG_DTL_CLB=?";
                query += " WHERE APNTMT_NO=? AND " +
                    "REG_SYS_ID=? AND " +
                    "RSLT_PRCS_LOG_SEQ=" + seq;

                ps = con.prepareStatement(query);
                setValue(ps, 1, data.getUpdateTimestamp());
                ps.setString(2, data.getStatus());
                // Placeholder positions shift with the optional columns: with both message and log
                // present the candidate binds at 5 and the registration system at 6, with neither
                // at 3 and 4.
                int paramIndex = 3;
                if(data.getMessage() != null) {
                    setValue(ps, paramIndex++, data.getMessage());
                }
                if(data.getLog() != null) {
                    setValue(ps, paramIndex++, data.getLog());
                }
                ps.setString(paramIndex++, data.getCandidateId());
                ps.setString(paramIndex, data.getRegSysId());
                logger.debug("updateResultProcessLogData(): Executing prepared statement: {}", query);
                ps.execute();
                ps.close();
            }
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("updateResultProcessLogData() {}", query, exp);
            throw new DatabaseAccessException(
                "updateResultProcessLogData()", exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }

    @Override
    public void deleteResultProcessLogData(String candidateId, String regSysId) {
        Connection con =  null;
        PreparedStatement stmt = null;
        try {
            con = getConnection();
            String query = "DELETE FROM " + getSchemaName() + "RSLT_PRCS_LOG " +
                "WHERE APNTMT_NO=? AND " +
                "REG_SYS_ID=?";
            stmt = con.prepareStatement(query);
            stmt.setString(1, candidateId);
            stmt.setString(2, regSysId);
            stmt.execute();
        } catch (SQLException exp) {
            throw new DatabaseAccessException("deleteResultProcessLogData()",
                exp);
        } finally {
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    @Override
    public List<ResultProcessStatus> getAllResultProcessStatus() {
        Connection con =  null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            stmt = con.createStatement();
            // Rows come back sorted by status code.
            query = "SELECT UPLDG_RSLT_STS_TYP_CDE,UPLDG_RSLT_STS_TYP_DSC " +
                "FROM " + getSchemaName() + "UPLDG_RSLT_STS_TYP " +
                "ORDER BY UPLDG_RSLT_STS_TYP_CDE";

            rs = stmt.executeQuery(query);
            List<ResultProcessStatus> statusList
                = new ArrayList<ResultProcessStatus>();
            while (rs.next()) {
                ResultProcessStatus data = new ResultProcessStatus(
                    rs.getString("UPLDG_RSLT_STS_TYP_CDE"),
                    rs.getString("UPLDG_RSLT_STS_TYP_DSC"));
                statusList.add(data);
            }

            return statusList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.info("getAllResultProcessStatus(): {}", query, exp);
            throw new DatabaseAccessException("getAllResultProcessStatus()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }

    @Override
    public List<String> getUniqueXmlProcessRuleCodes() {
        Connection con =  null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            stmt = con.createStatement();
            // Each distinct rule code appears once; a NULL code present in the table comes back as
            // a null element.
            query = "SELECT UNIQUE(XML_PRCS_RUL_CDE) FROM " + 
            getSchemaName() + "TST_PKG_LST";

            rs = stmt.executeQuery(query);
            List<String> xmlProcessRuleCodeList
                = new ArrayList<String>();
            while (rs.next()) {
                xmlProcessRuleCodeList.add(
                    rs.getString("XML_PRCS_RUL_CDE"));
            }

            return xmlProcessRuleCodeList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.info("getAllResultProcessStatus(): {}", query, exp);
            throw new DatabaseAccessException("getAllResultProcessStatus()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
    }
    /*
     * Code related to adding STN log to database
     */
    
    @Override
    public void insertSTNLogData(STNLogData data) {
        Connection con =  null;
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;

        try {
            con = getConnection();
            /*
             * query to get next IAS_LOG_ID from the sequence
             */
            query = "SELECT " + getSchemaName() + "IAS_LOG_SEQ.NEXTVAL FROM DUAL";
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                data.setLogSeq(rs.getInt(1));
            }
            rs.close();
            stmt.close();

            query = "INSERT INTO " + getSchemaName() + "IAS_LOG " +
                "(IAS_LOG_ID," +
                "TST_CNTR_CDE," +
                "STN_NAM," +
                "STN_TYP_CDE," +
                "LOG_DTM," +
                "TST_ADM_CDE," +
                "STN_PGM_CDE," +
                "APNTMT_NO," +
                "REG_SYS_ID," +
                "LOG_MSG_TXT," +
                "IAS_LOG_TYP_CDE," +
                "LOG_CNTNT_TXT) " +
                "VALUES(" + data.getLogSeq() + "," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?)";
            ps = con.prepareStatement(query);
            ps.setString(1, data.getSiteCode());
            ps.setString(2, data.getStationName());
            ps.setString(3, data.getStationTypeCode());
            setValue(ps, 4, data.getLogTimestamp());
            setValue(ps, 5, data.getAdminCode());
            setValue(ps, 6, data.getStnProgramCode());
            setValue(ps, 7, data.getCandidateId());
            setValue(ps, 8, data.getRegSysId());
            setValue(ps, 9, data.getLogTitle());
            setValue(ps, 10, data.getLogTypeCode());
            setValue(ps, 11, data.getLogText());
            ps.execute();
        } catch (SQLException exp) {
            throw new DatabaseAccessException("insertSTNLogData()\n" + query, exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(ps);
            closeSqlObject(con);
        }
    }

    @Override
    public List<STNLogData> getSTNLogData(String siteCode,
        String adminCode, String stnProgramCode, String stationName,
        String stationTypeCode, String candidateId, String regSysId, 
        String logTypeCode) {
        Connection con =  null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;

        try {
            con = getConnection();
            /*
             * Build query to get data from the IAS_LOG table
             */
            query = "SELECT IAS_LOG_ID,TST_CNTR_CDE,STN_NAM,IAS_LOG.STN_TYP_CDE," +
                "STN_TYP_DSC,LOG_DTM,TST_ADM_CDE,STN_PGM_CDE,APNTMT_NO," +
                "REG_SYS_ID,LOG_MSG_TXT,IAS_LOG.IAS_LOG_TYP_CDE,IAS_LOG_TYP_DSC," +
                "LOG_CNTNT_TXT FROM " + 
                getSchemaName() + "IAS_LOG," +
                getSchemaName() + "IAS_LOG_TYP," +
                getSchemaName() + "STN_TYP " +
                "WHERE IAS_LOG.STN_TYP_CDE=STN_TYP.STN_TYP_CDE AND " +
                "IAS_LOG.IAS_LOG_TYP_CDE=IAS_LOG_TYP.IAS_LOG_TYP_CDE ";
            // Each blank or null filter is skipped, so calling with all nulls returns every joined
            // log row.
            List<String> params = new ArrayList<String>();
            if(siteCode != null && siteCode.trim().length() > 0) {
                query += " AND IAS_LOG.TST_CNTR_CDE=?";
                params.add(siteCode);
            }
            if(adminCode != null && adminCode.trim().length() > 0) {
                query += " AND IAS_LOG.TST_ADM_CDE=?";
                params.add(adminCode);
            }
            if(stnProgramCode != null && stnProgramCode.trim().length() > 0) {
                query += " AND IAS_LOG.STN_PGM_CDE=?";
                params.add(stnProgramCode);
            }
            if(stationName != null && stationName.trim().length() > 0) {
                query += " AND STN_NAM=?";
                params.add(stationName);
            }
            if(stationTypeCode != null && stationTypeCode.trim().length() > 0) {
                query += " AND STN_TYP_CDE=?";
                params.add(stationTypeCode);
            }
            if(candidateId != null && candidateId.trim().length() > 0) {
                query += " AND APNTMT_NO=?";
                params.add(candidateId);
            }
            if(regSysId != null && regSysId.trim().length() > 0) {
                query += " AND REG_SYS_ID=?";
                params.add(regSysId);
            }
            if(logTypeCode != null && logTypeCode.trim().length() > 0) {
                query += " AND IAS_LOG.IAS_LOG_TYP_CDE=?";
                params.add(logTypeCode);
            }

            /* Execute the query */
            stmt = con.prepareStatement(query);
            setParameters(stmt, params);
            rs = stmt.executeQuery();

            List<STNLogData> logList
                = new ArrayList<STNLogData>();
            // Only log rows whose station type and log type codes exist in their lookup tables are
            // returned, because the query uses inner joins.
            while (rs.next()) {
                STNLogData data = new STNLogData();
                /* IAS_LOG */
                data.setLogSeq(rs.getInt("IAS_LOG_ID"));
                data.setSiteCode(rs.getString("TST_CNTR_CDE"));
                data.setStationName(rs.getString("STN_NAM"));
                data.setStationTypeCode(rs.getString("STN_TYP_CDE"));
                data.setStationTypeDesc(rs.getString("STN_TYP_DSC"));
                data.setLogTimestamp(rs.getTimestamp("LOG_DTM"));
                data.setAdminCode(rs.getString("TST_ADM_CDE"));
                data.setStnProgramCode(rs.getString("STN_PGM_CDE"));
                data.setCandidateId(rs.getString("APNTMT_NO"));
                data.setRegSysId(rs.getString("REG_SYS_ID"));
                data.setLogTitle(rs.getString("LOG_MSG_TXT"));
                data.setLogTypeCode(rs.getString("IAS_LOG_TYP_CDE"));
                data.setLogTypeDesc(rs.getString("IAS_LOG_TYP_DSC"));
                data.setLogText(rs.getString("LOG_CNTNT_TXT"));
                logList.add(data);
            }
            return (List<STNLogData>)logList;
        } catch (SQLException exp) {
            /* Log the sql statement to help with debugging */
            logger.error("getResultProcessLogDataCount(): {}", query, exp);
            throw new DatabaseAccessException("getResultProcessLogDataCount()",
                exp);
        } finally {
            closeSqlObject(rs);
            closeSqlObject(stmt);
            closeSqlObject(con);
        }
        
    }

    private static void setParameters(PreparedStatement ps, List<String> params)
        throws SQLException {
        // JDBC parameter indexes start at 1, so list element i binds to placeholder i + 1.
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }

    /**
     * Sort columns cannot be bound as parameters, so the text is appended raw; only word
     * characters, dots, commas and whitespace are accepted, which excludes quotes, parentheses and
     * semicolons. Null or empty input throws IllegalArgumentException before any SQL is run.
     */
    private static String checkOrderBy(String orderBy) {
        if (orderBy == null || !orderBy.matches("[\\w.,\\s]+")) {
            throw new IllegalArgumentException(
                "Invalid ORDER BY clause: " + orderBy);
        }
        return orderBy;
    }

}
