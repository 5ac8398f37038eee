/*
 * Reads and writes site messages, their per-site patterns, per-region delivery status and
 * acknowledgement history through JDBC, using Oracle SQL against the MSG, MSG_SITE, MSG_RGN_STS
 * and MSG_SITE_HIST tables. Each database method opens its own connection, either from
 * ServerUtility.getDBConnection or from the result1 data source through getConnection, closes its
 * statements and connection in a finally block, and wraps SQLException in DatabaseAccessException.
 * insertSiteMessageData writes a message in one transaction: region rows marked READY, its site
 * rows and optional history rows. retrieveSiteMessagesFromNDC then serves READY messages for a
 * region, updateMsgToCompleted marks a region COMPLETED, and updateDisableFlag sets every region
 * back to READY. ackSiteMessage checks isMessageAcknowledged before it inserts a history row, and
 * a history row that carries a cache proxy number stops getCacheProxyCommand from returning that
 * message for that proxy.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.synorel.ibt.delivery.cacheproxy.server.SiteMessage;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.model.common.MsgData;
import org.synorel.ibt.delivery.server.model.common.MsgSiteData;
import org.synorel.ibt.delivery.server.model.common.MsgSiteHist;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.XMLGenServerLessRegistry;
import org.synorel.ibt2.cloud.services.enums.MessageStatusEnum;
import org.synorel.ibt2.cloud.services.rds.domain.MessageSiteHist;
import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * setValue and closeSqlObject are not declared in this class, so they come from its supertypes;
 * every method below relies on them to bind parameters and to release JDBC objects.
 */
public class Result1AccessSiteMessageLambda extends DataBaseAccessBase implements Result1AccessSiteMessageIF {
    private static final Logger Log = LoggerFactory.getLogger(Result1AccessSiteMessageLambda.class);
    private static final long serialVersionUID = -2732989860359721696L;

    /**
     * Returns the enabled type-1 messages that are currently inside their start/end window and
     * whose MSG_SITE pattern matches siteCode, each parsed from its stored XML. The join yields
     * one row per matching site pattern, so the same message can arrive several times and is
     * de-duplicated by MSG_ID.
     */
    @Override
    public List<SiteMessage> getSiteMessages(String siteCode) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = ServerUtility.getDBConnection();
            String schemaName = ServerProperties.getDbSchemaName();
            sqlStmt = "SELECT " +
                    "M.MSG_ID, " +
                    " M.MSG_CNTNT_CLB FROM " + schemaName + "MSG M," +
                    schemaName + "MSG_SITE MS " +
                    " WHERE  ? LIKE ms.TST_CNTR_PATRN_CDE " +
                    " AND  SYSDATE >= M.STRT_DTE " +
                    " AND SYSDATE <= M.END_DTE " +
                    " AND M.MSG_ID = MS.MSG_ID " +
                    " AND M.DSABL_FLG != ? " +
                    " AND MS.DSABL_FLG != ? " +
                    " AND MSG_TYP_CDE = ? ";

            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, siteCode);
            stmt.setString(2, "Y");
            stmt.setString(3, "Y");
            // Binds message type code 1, the same type that getSiteMessage and getMsgList read.
            stmt.setInt(4, 1);


            Log.debug("getSiteMessages:" + sqlStmt);
            resultSet = stmt.executeQuery();

            List<SiteMessage> messageList = new ArrayList<>();
            while (resultSet.next()) {
                int msgId = resultSet.getInt("MSG_ID");
                String contentXml = resultSet.getString("MSG_CNTNT_CLB");
                // The stored CLOB text is deserialized, and the result is cast to SiteMessage;
                // content that deserializes to another type would fail with a ClassCastException.
                SiteMessage sm = (SiteMessage) ServerUtility.fromXML(contentXml);
                sm.setMessageId(msgId);
                // A message with the patterns 'AB%' and 'A%' comes back twice for site 'AB12'; the
                // linear scan keeps the first copy and drops the second, although the second row
                // has already been parsed.
                boolean duplicate = false;
                for (SiteMessage m : messageList) {
                    if (m.getMesssageId() == msgId) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    messageList.add(sm);
                }
            }
            // Closed here on success; the finally block closes them again and also covers the
            // exception path.
            resultSet.close();
            stmt.close();
            conn.close();

            return messageList;
        } catch (SQLException e) {
            // The SQL text is logged with the cause, and the exception is rethrown as
            // DatabaseAccessException, which this method does not declare, so that type must be
            // unchecked.
            Log.error("getSiteMessages()\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("getSiteMessages", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * A message counts as acknowledged if at least one MSG_SITE_HIST row matches all four keys
     * exactly; unlike getSiteMessages, no pattern matching takes place here.
     */
    @Override
    public boolean isMessageAcknowledged(String siteCode, int msgId, String stnProgramCode, String stnAdminCode)
            throws DatabaseAccessException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = ServerUtility.getDBConnection();
            sqlStmt = "SELECT  MSG_ID FROM " + ServerProperties.getDbSchemaName() +
                    " MSG_SITE_HIST  where TST_CNTR_CDE = ? " +
                    " and  TST_ADM_CDE = ? " +
                    " and  STN_PGM_CDE = ? " +
                    " and MSG_ID = ?";

            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, siteCode);
            stmt.setString(2, stnAdminCode);
            stmt.setString(3, stnProgramCode);
            stmt.setInt(4, msgId);

            Log.debug("isMessageAcknowledged:" + sqlStmt);
            resultSet = stmt.executeQuery();

            // Only the existence of a row matters, so the first row is enough and the column value
            // is never read.
            if (resultSet.next()) {
                resultSet.close();
                stmt.close();
                conn.close();
                return true;
            }
            resultSet.close();
            stmt.close();
            conn.close();

            return false;
        } catch (SQLException e) {
            Log.error("isMessageAcknowledged)\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("isMessageAcknowledged", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Despite its name, this method reads NEXTVAL of MSG_SITE_HIST_ID_SEQ, so each call uses up
     * one new sequence value on its own connection; it returns 0 only when the query yields no
     * row.
     */
    private long getMaxMessageHistId() {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = ServerUtility.getDBConnection();
            sqlStmt = "SELECT  MSG_SITE_HIST_ID_SEQ.NEXTVAL  FROM DUAL";

            stmt = conn.prepareStatement(sqlStmt);


            Log.debug("getNextMessageHistId:" + sqlStmt);
            resultSet = stmt.executeQuery();

            if (resultSet.next()) {
                long id = resultSet.getLong(1);
                resultSet.close();
                stmt.close();
                conn.close();
                return id;
            }
            resultSet.close();
            stmt.close();
            conn.close();

            return 0;
        } catch (SQLException e) {
            Log.error("getNextMessageHistId)\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("getNextMessageHistId", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);

        }
    }

    /**
     * Records an acknowledgement of msgId by a site, program and admin code. If
     * isMessageAcknowledged already finds a matching row, the method logs and returns without
     * writing. The check and the insert run on separate connections.
     */
    @Override
    public void ackSiteMessage(String siteCode, int msgId, String stnProgramCode, String stnAdminCode, String source,
                               String cpId, String ndcPushStatus, String msgSource) throws DatabaseAccessException {

        if (isMessageAcknowledged(siteCode, msgId, stnProgramCode, stnAdminCode)) {
            Log.info("The site message:" + msgId + " was already acked by:" + siteCode + ":" + stnProgramCode + ":" + stnAdminCode);
            return;
        }
        // The cloud region stored with the row comes from the DynamoDB configuration properties;
        // insertMsgHistory, by contrast, takes its region as a parameter.
        String cloudregion = (String) DynamoDbConfiguration.getProperties().get(EnvironmentPropertiesLoader.CLOUD_REGION);

        // The history ID is drawn before the insert connection is opened, so a failed insert still
        // uses up a sequence value.
        long msgHistId = getMaxMessageHistId();
        Connection conn = null;
        PreparedStatement preparedStmt = null;
        String sqlStmt = null;
        try {
            conn = ServerUtility.getDBConnection();

            sqlStmt = "INSERT INTO " +
                    ServerProperties.getDbSchemaName() +
                    "MSG_SITE_HIST(MSG_SITE_HIST_ID, TST_CNTR_CDE, " +
                    "MSG_ID, TST_ADM_CDE, STN_PGM_CDE, CRET_DTM, LST_UPDT_DTM,"
                    + "CRET_LGN_UID ,LST_UPDT_LGN_UID,"
                    + "CCHE_PRXY_NO,NDC_PUSH_STS,MSG_SRC_TXT,CLOUD_RGN_CDE) "
                    + "VALUES( ? , ? ,? , ? ,? ,?, ?,?,?,?,?,?,?)";
            preparedStmt = conn.prepareStatement(sqlStmt);

            // One timestamp serves as both creation and last-update time, and source is written as
            // both creating and updating login, so a new row reads as never updated.
            Timestamp newTime = new Timestamp(System.currentTimeMillis());
            setValue(preparedStmt, 1, msgHistId);
            setValue(preparedStmt, 2, siteCode);
            setValue(preparedStmt, 3, msgId);
            setValue(preparedStmt, 4, stnAdminCode);
            setValue(preparedStmt, 5, stnProgramCode);
            setValue(preparedStmt, 6, newTime);
            setValue(preparedStmt, 7, newTime);
            setValue(preparedStmt, 8, source);
            setValue(preparedStmt, 9, source);
            setValue(preparedStmt, 10, cpId);
            setValue(preparedStmt, 11, ndcPushStatus);
            setValue(preparedStmt, 12, msgSource);
            setValue(preparedStmt, 13, cloudregion);

            preparedStmt.execute();
        } catch (SQLException e) {
            // Logged at info level rather than error level, then rethrown as
            // DatabaseAccessException.
            Log.info("ackSiteMessage()\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("ackSiteMessage()", e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /*insert a row into msg_site_hist table*/
    @Override
    public void insertMsgHistory(MessageSiteHist hist, String region) throws DatabaseAccessException {
        // Inserts one history row for hist. MSG_ID comes from hist.getNdcMsgId, and the cache
        // proxy number from hist.getCpId, which is the value getCacheProxyCommand checks to hide a
        // command from that proxy.
        long msgHistId = getMaxMessageHistId();
        Connection conn = null;

        PreparedStatement preparedStmt = null;
        String sqlStmt = null;
        try {
            conn = ServerUtility.getDBConnection();
            // @formatter:off
            sqlStmt = "INSERT INTO " + ServerProperties.getDbSchemaName()
                    + "MSG_SITE_HIST(MSG_SITE_HIST_ID, TST_CNTR_CDE, MSG_ID, MSG_SRC_TXT,"
                    + "CCHE_PRXY_NO,NDC_PUSH_STS,NDC_PULL_STS, CRET_DTM, CRET_LGN_UID,TST_ADM_CDE,"
                    + "STN_PGM_CDE,CLOUD_RGN_CDE ) VALUES(? , ? ,?,?, ?,?,?,?,?,?,?,?)";
            // @formatter:on
            preparedStmt = conn.prepareStatement(sqlStmt);
            setValue(preparedStmt, 1, msgHistId);
            setValue(preparedStmt, 2, hist.getTstCntrCde());
            setValue(preparedStmt, 3, hist.getNdcMsgId());
            setValue(preparedStmt, 4, hist.getSource());
            setValue(preparedStmt, 5, hist.getCpId());
            // The push status is always written as COMPLETED, whatever hist holds; only the pull
            // status is taken from hist.
            setValue(preparedStmt, 6, "COMPLETED");
            setValue(preparedStmt, 7, hist.getNdcPullStatus());
            setValue(preparedStmt, 8, new Timestamp(System.currentTimeMillis()));
            setValue(preparedStmt, 9, hist.getCretLgnUid());
            setValue(preparedStmt, 10, hist.getTstAdmCde());
            setValue(preparedStmt, 11, hist.getStnPgmCde());
            setValue(preparedStmt, 12, region);
            preparedStmt.execute();
        } catch (SQLException e) {
            Log.info("insertMsgHistory()\nSQL = {} -- {} ", sqlStmt, e.getMessage());
            throw new DatabaseAccessException("updateAppointmentStatus() ", e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }


    /**
     * Collects every message whose MSG_RGN_STS row for the region is READY and whose date window
     * includes now. Each message is returned with all of its MSG_SITE rows, which a second query
     * fetches per message. Types 2, 3 and 4 also need DSABL_FLG other than 'Y' and at least one
     * site row tied to a cache proxy flagged CLOUD_CNCTD_FLG = 'Y'. Type 1 needs neither
     * condition.
     */
    @Override
    public List<MsgData> retrieveSiteMessagesFromNDC(String region) {
        Connection conn = null;
        PreparedStatement msgPreparedStmt = null;
        PreparedStatement siteStmt = null;
        String msgSqlStmt = null;

        String msgSiteSqlStmt = null;
        ResultSet resultSet = null;
        ResultSet msgSiteResultSet = null;

        try {
            // Uses the result1 data source through getConnection, not
            // ServerUtility.getDBConnection.
            conn = getConnection();

            // @formatter:off
            msgSqlStmt = "SELECT "
                    + "M.MSG_ID,"
                    + "MSG_TYP_CDE,"
                    + "MSG_CNTNT_CLB,"
                    + "END_DTE,"
                    + "STRT_DTE,"
                    + "M.DSABL_FLG,"
                    + "M.CRET_DTM,"
                    + "M.CRET_LGN_UID,"
                    + "M.LST_UPDT_DTM,"
                    + "M.LST_UPDT_LGN_UID,"
                    + "MSG_SRC_TXT "
                    + " FROM "
                    + ServerProperties.getDbSchemaName() + "MSG M ,"
                    + ServerProperties.getDbSchemaName() + " MSG_RGN_STS MRS"
                    + " WHERE "
                    + " M.MSG_TYP_CDE in (2,3,4) "
                    + " AND M.MSG_ID = MRS.MSG_ID "
                    + " AND SYSDATE >= M.STRT_DTE "
                    + " AND SYSDATE <= M.END_DTE "
                    + " AND MSG_STS_CDE = 'READY' "
                    + " AND MRS.CLOUD_RGN_CDE = ? "
                    + " AND M.DSABL_FLG != 'Y' "
                    + " AND exists (select 1 from "
                    + ServerProperties.getDbSchemaName() + "MSG_SITE MS, "
                    + ServerProperties.getDbSchemaName() + "CCHE_PRXY CP"
                    + " where M.MSG_ID = MS.MSG_ID "
                    + " AND "
                    + " MS.CCHE_PRXY_NO = CP.CCHE_PRXY_NO "
                    + " AND CP.CLOUD_CNCTD_FLG = 'Y') "

                    + " union all "

                    + " SELECT "
                    + "M.MSG_ID,"
                    + "MSG_TYP_CDE,"
                    + "MSG_CNTNT_CLB,"
                    + "END_DTE,"
                    + "STRT_DTE,"
                    + "M.DSABL_FLG,"
                    + "M.CRET_DTM,"
                    + "M.CRET_LGN_UID,"
                    + "M.LST_UPDT_DTM,"
                    + "M.LST_UPDT_LGN_UID,"
                    + "MSG_SRC_TXT "
                    + " FROM "
                    + ServerProperties.getDbSchemaName() + "MSG M ,"
                    + ServerProperties.getDbSchemaName() + " MSG_RGN_STS MRS"
                    + " WHERE M.MSG_TYP_CDE = 1 "
                    + " AND M.MSG_ID = MRS.MSG_ID "
                    + " AND SYSDATE >= M.STRT_DTE  "
                    + " AND SYSDATE <= M.END_DTE   "
                    + " AND MSG_STS_CDE = 'READY' "
                    + " AND MRS.CLOUD_RGN_CDE = ? "
            ;
            // Site rows are returned with their patterns exactly as stored, so the '%' wildcards
            // are kept; getSiteMessage is where they are turned back into '*'.
            msgSiteSqlStmt = "select TST_CNTR_PATRN_CDE,"
                    + "MSG_ID,"
                    + "DSABL_FLG,"
                    + "CRET_DTM,"
                    + "CRET_LGN_UID,"
                    + "LST_UPDT_DTM,"
                    + "LST_UPDT_LGN_UID,"
                    + "MSG_SITE_ID,"
                    + "CCHE_PRXY_NO " +
                    " from " + ServerProperties.getDbSchemaName() + "msg_site "
                    + " where msg_id = :msgId"
            ;
            //@formatter:on

            Log.debug("getSiteMessages:" + msgSqlStmt);

            msgPreparedStmt = conn.prepareStatement(msgSqlStmt);
            // The region is bound twice, once for each branch of the UNION ALL.
            msgPreparedStmt.setString(1, region);
            msgPreparedStmt.setString(2, region);

            resultSet = msgPreparedStmt.executeQuery();

            List<MsgData> messageList = new ArrayList<>();
            while (resultSet.next()) {
                // getLong returns 0 for a NULL MSG_ID, and the value is then boxed into the Long
                // that MsgData and MsgSiteData take.
                Long msgId = resultSet.getLong("MSG_ID");
                Log.debug("retrieveSiteMessagesFromNDC message {}", msgId);
                Short msgTypCde = resultSet.getShort("MSG_TYP_CDE");
                String msgCntnt = resultSet.getString("MSG_CNTNT_CLB");
                Timestamp endDte = resultSet.getTimestamp("END_DTE");
                Timestamp strtDte = resultSet.getTimestamp("STRT_DTE");
                String disableFlag = resultSet.getString("DSABL_FLG");

                Date createDate = resultSet.getDate("CRET_DTM");
                String createLogin = resultSet.getString("CRET_LGN_UID");

                Date lastUpdateDate = resultSet.getDate("LST_UPDT_DTM");
                String updateLogin = resultSet.getString("LST_UPDT_LGN_UID");
                String source = resultSet.getString("MSG_SRC_TXT");

                // now query for msgsitedatalist
                siteStmt = conn.prepareStatement(msgSiteSqlStmt);
                // The current message's ID is bound to the only parameter of the site query, so
                // each outer row starts one inner query.
                siteStmt.setLong(1, msgId);
                msgSiteResultSet = siteStmt.executeQuery();
                List<MsgSiteData> msgSiteDataList = new ArrayList<>();
                while (msgSiteResultSet.next()) {
                    String patrn = msgSiteResultSet.getString("TST_CNTR_PATRN_CDE");
                    String cpId = msgSiteResultSet.getString("CCHE_PRXY_NO");
                    Log.debug("msgSiteResultSet cpId {} pattrn {}", cpId, patrn);
                    MsgSiteData site = new MsgSiteData(msgId, patrn);
                    site.setCpId(cpId);
                    msgSiteDataList.add(site);
                }

                // The message is assembled from the outer row plus the site list gathered above;
                // an empty list means the message has no MSG_SITE rows.
                MsgData msg = new MsgData(msgId, msgTypCde, msgCntnt, strtDte, endDte, msgSiteDataList);
                msg.setCreatedBy(createLogin);
                msg.setUpdatedBy(updateLogin);
                msg.setSource(source);
                msg.setDisabledEnabledStr(disableFlag);
                messageList.add(msg);
            }
            resultSet.close();
            msgPreparedStmt.close();
            conn.close();

            return messageList;

        } catch (SQLException e) {
            Log.error("getSiteMessages()\nSQL = {}", msgSqlStmt, e);
            throw new DatabaseAccessException("getSiteMessages", e);
        } finally {
            closeSqlObject(msgSiteResultSet);
            closeSqlObject(siteStmt);
            closeSqlObject(resultSet);
            closeSqlObject(msgPreparedStmt);
            closeSqlObject(conn);
        }

    }

    /**
     * Returns true when at least one MSG row with DSABL_FLG other than 'Y' was created in the last
     * five minutes: SYSDATE - 5/1440 is five minutes back, since 1440 is the number of minutes in
     * a day.
     */
    @Override
    public boolean checkCommandsForCp(Timestamp lastCheckTime) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = ServerUtility.getDBConnection();

            sqlStmt = " select * from  " +
                    "MSG M " +
                    " where M.DSABL_FLG != ? " +
                    " AND CRET_DTM > (SYSDATE - ? / ?) ";

            stmt = conn.prepareStatement(sqlStmt);

            // The index i counts up so the three parameters bind in the order they appear in the
            // SQL: 'Y', then 5, then 1440.
            int i = 1;
            stmt.setString(i++, "Y");
            stmt.setInt(i++, 5);
            stmt.setInt(i++, 1440);

            Log.debug("checkCommandsForCp:" + sqlStmt);

            resultSet = stmt.executeQuery();

            boolean result = false;
            // The loop walks every row, but one row is enough to make the result true; with no
            // rows it stays false.
            while (resultSet.next()) {
                result = true;
            }
            resultSet.close();
            stmt.close();
            conn.close();

            return result;
        } catch (SQLException e) {
            Log.error("checkCommandsForCp()\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("checkCommandsForCp", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }

    }

    /**
     * Returns the messages whose MSG_SITE cache proxy number matches cpId, where both message and
     * site row are enabled and no MSG_SITE_HIST row exists yet for this proxy and message. There
     * is no date-window or type filter. Writing a history row with this cpId, through
     * ackSiteMessage or insertMsgHistory, makes the command drop out of later calls.
     */
    @Override
    public List<SiteMessage> getCacheProxyCommand(String cpId) {

        Log.debug("getCacheProxyCommand for cp id {}", cpId);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        try {
            conn = ServerUtility.getDBConnection();

            sqlStmt = "SELECT M.MSG_ID, " +
                    " M.MSG_CNTNT_CLB, " +
                    "  M.MSG_TYP_CDE FROM " + ServerProperties.getDbSchemaName() + "MSG M," +
                    ServerProperties.getDbSchemaName() + "MSG_SITE MS " +
                    " WHERE ms.CCHE_PRXY_NO LIKE ? " +
                    " and not exists (select 1 from msg_site_hist h where h.CCHE_PRXY_NO = ? and h.msg_id = m.msg_id) " +
                    " AND M.MSG_ID = MS.MSG_ID " +
                    " AND M.DSABL_FLG != ? " +
                    "  AND MS.DSABL_FLG != ? ";

            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, cpId);
            // cpId is bound a second time for the NOT EXISTS check against the history table.
            stmt.setString(2, cpId);
            stmt.setString(3, "Y");
            stmt.setString(4, "Y");


            Log.debug("getCacheProxyCommand:" + sqlStmt);
            resultSet = stmt.executeQuery();

            List<SiteMessage> messageList = new ArrayList<>();
            while (resultSet.next()) {
                int msgId = resultSet.getInt("MSG_ID");
                String contentXml = resultSet.getString("MSG_CNTNT_CLB");
                // Unlike getSiteMessages, the content is not parsed as XML: the raw CLOB text goes
                // into a bare SiteMessage as its message text, together with the type code and the
                // ID.
                SiteMessage sm = new SiteMessage(null, null, null, null, null, null);
                sm.setMsgTypeCde(resultSet.getShort("MSG_TYP_CDE"));
                sm.setMessageId(msgId);
                sm.setMessageText(contentXml);
                // Duplicates come from several MSG_SITE rows of one message matching cpId; the
                // first is kept.
                boolean duplicate = false;
                for (SiteMessage m : messageList) {
                    if (m.getMesssageId() == msgId) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    messageList.add(sm);
                }
            }
            resultSet.close();
            stmt.close();
            conn.close();
            return messageList;

        } catch (SQLException e) {
            Log.error("getSiteMessages()\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("getSiteMessages", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }


    /**
     * Sets the message's MSG_RGN_STS row for one region to COMPLETED, which keeps
     * retrieveSiteMessagesFromNDC from returning it for that region until its status is READY
     * again. Other regions' rows are not touched.
     */
    @Override
    public void updateMsgToCompleted(MsgData msg, String region) {
        Connection conn = null;
        PreparedStatement preparedStmt = null;
        String sqlStmt = null;
        try {
            conn = ServerUtility.getDBConnection();

            sqlStmt = "UPDATE " + ServerProperties.getDbSchemaName() + "MSG_RGN_STS"
                    + "  SET MSG_STS_CDE = ?, "
                    + " LST_UPDT_DTM	= SYSDATE, "
                    + "LST_UPDT_LGN_UID	= ? "
                    + " WHERE "
                    + " MSG_ID = ? "
                    + " AND CLOUD_RGN_CDE= ? "
            ;

            preparedStmt = conn.prepareStatement(sqlStmt);
            setValue(preparedStmt, 1, "COMPLETED");
            // The last-update login comes from msg.getUpdatedBy, while the update time is the
            // database's SYSDATE.
            setValue(preparedStmt, 2, msg.getUpdatedBy());
            setValue(preparedStmt, 3, msg.getMsgId());
            setValue(preparedStmt, 4, region);
            preparedStmt.execute();
        } catch (SQLException e) {
            Log.info("insertMsgHistory()\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("updateAppointmentStatus()", e);
        } finally {
            closeSqlObject(preparedStmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Inserts a message and all of its dependent rows in one transaction and returns the generated
     * MSG_ID; on a SQLException the work is rolled back and rethrown. It returns -1 when the
     * driver reports no generated key, and in that case nothing is committed.
     */
    @Override
    public long insertSiteMessageData(MsgData data) throws DatabaseAccessException {
        Connection conn = null;
        PreparedStatement prepStmt = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        PreparedStatement insertMsgResionPrepStmt = null;

        try {
            // @formatter:off
            conn = ServerUtility.getDBConnection();

            // Autocommit is switched off so that the MSG, MSG_RGN_STS, MSG_SITE and MSG_SITE_HIST
            // inserts commit together at the end; the next line logs the resulting state.
            conn.setAutoCommit(false);

            boolean isAutoCommit = conn.getAutoCommit();
            Log.debug("CONNECTION IS AUTO COMMIT?:{}", isAutoCommit);

            String schemaName = ServerProperties.getDbSchemaName();
            sqlStmt = "INSERT INTO "
                    + schemaName
                    + "MSG (MSG_ID," +
                    "MSG_TYP_CDE," +
                    "MSG_CNTNT_CLB," +
                    "STRT_DTE," +
                    "END_DTE," +
                    "DSABL_FLG," +
                    "CRET_DTM," +
                    "CRET_LGN_UID," +
                    "NDC_PUSH_STS_CDE,"
                    + "MSG_SRC_TXT)"
                    + "VALUES (MSG_ID_SEQ.NEXTVAL,"
                    + "?," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "SYSDATE," +
                    "?," +
                    "?," +
                    "?)";
            // @formatter:on
            String[] cols = {"MSG_ID"};
            // Naming MSG_ID as the generated-key column lets getGeneratedKeys return the value
            // MSG_ID_SEQ.NEXTVAL produced inside the INSERT.
            prepStmt = conn.prepareStatement(sqlStmt, cols);
            // shortValue unboxes the type code, so a null getMsgTypCde fails here with a
            // NullPointerException before any row is written.
            setValue(prepStmt, 1, data.getMsgTypCde().shortValue());
            setValue(prepStmt, 2, data.getMsgCntnt());
            setValue(prepStmt, 3, data.getStrtDte());
            setValue(prepStmt, 4, data.getEndDte());
            // New messages are always stored enabled ('N'); updateDisableFlag changes the flag
            // later.
            setValue(prepStmt, 5, "N");
            setValue(prepStmt, 6, data.getCreatedBy());
            setValue(prepStmt, 7, data.getNdcPushStatus());
            setValue(prepStmt, 8, data.getSource());
            prepStmt.execute();
            Log.debug("A row was inserted into the {}.MSG table", schemaName);

            Log.debug("supportsGetGeneratedKeys = {}", conn.getMetaData().supportsGetGeneratedKeys());

            long generatedMsgId = -1;
            ResultSet rs = prepStmt.getGeneratedKeys();
            if (!rs.next()) {
                Log.debug("MSG.MSG_ID Serial ID COULD NOT BE OBTAINED");
                return generatedMsgId;
            }

            generatedMsgId = rs.getLong(1);
            Log.debug("MSG.MSG_ID Serial ID:{}", generatedMsgId);

            // now insert rows into msg_rgn_sts table
            long msgId = generatedMsgId;
            //for multiple cloud
            String tstCntrPatrnCde = "";

            // Region status rows are written only outside cloud mode. Each configured region gets
            // a READY row, so with AWS_REGION 'r1,r2' two rows are inserted, and
            // retrieveSiteMessagesFromNDC can serve the message in both r1 and r2.
            if (!ServerProperties.isServerCloudMode()) {
                List<String> cloudRegions = getCloudRegions();
                String insertMsgRegionStatus = "INSERT INTO MSG_RGN_STS "
                        + "(MSG_ID,CLOUD_RGN_CDE,MSG_STS_CDE,CRET_DTM,CRET_LGN_UID) "
                        + "VALUES(?,?,?,SYSDATE,?)";

                // One prepared statement is re-bound and run once per region.
                insertMsgResionPrepStmt = conn.prepareStatement(insertMsgRegionStatus);
                for (String region : cloudRegions) {
                    setValue(insertMsgResionPrepStmt, 1, msgId);
                    setValue(insertMsgResionPrepStmt, 2, region);
                    setValue(insertMsgResionPrepStmt, 3, "READY");
                    setValue(insertMsgResionPrepStmt, 4, data.getCreatedBy());
                    insertMsgResionPrepStmt.execute();
                    Log.debug("A row was inserted into the {}.MSG_RGN_STS table", schemaName);
                }
            }

            // The site list is iterated without a null check, so data must carry a non-null list;
            // an empty list writes no MSG_SITE rows.
            for (MsgSiteData msgSiteData : data.getMsgSiteDataList()) {
                // Writes the generated ID back into the caller's MsgSiteData objects, and the
                // insert below reads it from there.
                msgSiteData.setMsgId(generatedMsgId);

                // @formatter:off
                tstCntrPatrnCde = msgSiteData.getTstCntrPatrnCde().replace("*", "%");
                // The pattern is stored with '*' replaced by '%', so 'AB*' is saved as 'AB%'. That
                // lets the LIKE in getSiteMessages treat it as a wildcard, and getSiteMessage
                // turns it back into 'AB*'.
                sqlStmt = "INSERT INTO "
                        + schemaName
                        + "MSG_SITE (MSG_SITE_ID,"
                        + "MSG_ID,"
                        + "TST_CNTR_PATRN_CDE,"
                        + "DSABL_FLG,"
                        + "CRET_DTM,"
                        + "CRET_LGN_UID,"
                        + "CCHE_PRXY_NO)"
                        + "VALUES (MSG_SITE_ID_SEQ.NEXTVAL,"
                        + "?,"
                        + "?,"
                        + "?,"
                        + "SYSDATE,"
                        + "?,"
                        + "?)"
                ;
                // @formatter:on

                prepStmt = conn.prepareStatement(sqlStmt);
                setValue(prepStmt, 1, msgSiteData.getMsgId());
                setValue(prepStmt, 2, tstCntrPatrnCde);
                setValue(prepStmt, 3, "N");
                setValue(prepStmt, 4, data.getCreatedBy());
                setValue(prepStmt, 5, msgSiteData.getCpId());
                prepStmt.execute();
                Log.debug("A row was inserted into the {}.MSG_SITE table", schemaName);
            }

            // History rows are optional: a null list skips them, and the message is committed
            // without any acknowledgements.
            if (data.getMsgSiteHistList() != null) {
                // Each history row draws its ID through getMaxMessageHistId on a separate
                // connection, outside this transaction, so the sequence values stay consumed even
                // if the transaction is rolled back.
                for (MsgSiteHist msgSiteHist : data.getMsgSiteHistList()) {
                    // now insert rows into msg_site_hist
                    long msgHistId = getMaxMessageHistId();

                    // @formatter:off
                    sqlStmt = "INSERT INTO "
                            + schemaName
                            + "MSG_SITE_HIST(MSG_SITE_HIST_ID, TST_CNTR_CDE, "
                            + "MSG_ID, TST_ADM_CDE, STN_PGM_CDE, CRET_DTM, CRET_LGN_UID ) "
                            + "VALUES( ?, ?, ?,?,?,?, ?)";
                    // @formatter:on

                    prepStmt = conn.prepareStatement(sqlStmt);

                    Timestamp newTime = new Timestamp(System.currentTimeMillis());

                    setValue(prepStmt, 1, msgHistId);
                    setValue(prepStmt, 2, msgSiteHist.getSiteCode());
                    // msgId equals generatedMsgId, so every history row points at the message
                    // inserted above.
                    setValue(prepStmt, 3, msgId);
                    setValue(prepStmt, 4, msgSiteHist.getStnAdminCode());
                    setValue(prepStmt, 5, msgSiteHist.getStnProgramCode());
                    setValue(prepStmt, 6, newTime);
                    setValue(prepStmt, 7, data.getCreatedBy());
                    prepStmt.execute();
                }
            }

            // This is the only commit: all inserts above become visible together, and an exception
            // before this point leaves none of them committed.
            conn.commit();

            Log.debug("All Data Was Successfully Committed for Msg ID {} !", generatedMsgId);

            return msgId;
        } catch (SQLException e) {
            // Rolls back the open transaction; if the rollback itself fails, the original
            // exception is logged, and either way it is rethrown below.
            try {
                conn.rollback();
            } catch (SQLException ee) {
                Log.error("insertSiteMessageData()\n{}", e);
            }
            throw new DatabaseAccessException(e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(prepStmt);
            closeSqlObject(conn);
            closeSqlObject(insertMsgResionPrepStmt);
        }
    }

    /**
     * Splits the AWS_REGION environment property on commas without trimming, so 'r1, r2' yields
     * 'r1' and ' r2' (with its leading space). Arrays.asList returns a fixed-size list backed by
     * the split array.
     */
    public List<String> getCloudRegions() {
        String[] split = EnvironmentPropertiesLoader.getProperty(EnvironmentPropertiesLoader.AWS_REGION).split(",");
        List<String> asList = Arrays.asList(split);
        Log.info("getCloudRegions {}", asList);
        return asList;
    }

    /**
     * Lists type-1 messages created between two MM/dd/yyyy dates, newest MSG_ID first, and can
     * also drop messages whose end date has passed. If either date fails to parse it returns null,
     * not an empty list. The returned MsgData objects carry no site list.
     */
    @Override
    public List<MsgData> getMsgList(String stDate, String enDate, boolean checkExpired) {

        SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yy");

        String createdDatestart = stDate;
        String createdDateend = enDate;

        // Each date is reformatted into dd-MMM-yy, the two-digit-year form that the to_timestamp
        // masks below expect. Only formatter output is placed into the SQL text.
        try {
            Date date = format1.parse(stDate);
            createdDatestart = format2.format(date);
            date = format1.parse(enDate);
            createdDateend = format2.format(date);
        } catch (ParseException e1) {
            Log.info("getMsgList - Invalid Dates", e1.getMessage());
            return null;
        }


        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;

        // CRET_DTM goes through to_timestamp with the same mask as the bounds, so both sides of
        // the comparison are timestamps.
        String toTimestamp = "to_timestamp(CRET_DTM, 'DD-MON-YY HH12.MI.SS.FF9 AM')";
        // The range runs from 01.00.00 AM of the start day to 11.59.59 PM of the end day, both
        // inclusive.
        String startDate = " to_timestamp('" + createdDatestart + " 01.00.00.000000000 AM"
                + "','DD-MON-YY HH12.MI.SS.FF9 AM')";

        String endDate = "to_timestamp('" + createdDateend + " 11.59.59.000000000 PM"
                + "','DD-MON-YY HH12.MI.SS.FF9 AM')";

        String dateWhereClause = "";
        String orderByClause = "ORDER BY msg_id desc";
        String statustypeclause = " and 1";
        // With checkExpired set, only messages whose END_DTE is now or later are kept.
        if (checkExpired) {
            dateWhereClause = dateWhereClause + " and END_DTE >= SYSDATE ";
        }
        if (!(startDate == null || startDate.trim().equals("")) && !(endDate == null || endDate.trim().equals(""))) {
            dateWhereClause = dateWhereClause + " and (" + toTimestamp + " >=" + startDate + " AND "
                    + toTimestamp + "< =" + endDate + ")";
        }

        try {
            String typ = "1";
            // Both the connection and the schema come from the result1 settings (getConnection,
            // getSchemaName), not from ServerProperties.
            conn = getConnection();
            sqlStmt = "select " + "MSG_ID,MSG_CNTNT_CLB, STRT_DTE,END_DTE,DSABL_FLG, LST_UPDT_DTM, CRET_DTM"

                    + " FROM " + getSchemaName() + "MSG  " + " WHERE MSG_TYP_CDE= ?";
            sqlStmt = sqlStmt + dateWhereClause;
            sqlStmt = sqlStmt + orderByClause;
            stmt = conn.prepareStatement(sqlStmt);

            // The type is bound as the string '1', so only type-1 rows are returned; this is why
            // typecode below is fixed at 1.
            stmt.setString(1, typ);
            resultSet = stmt.executeQuery();
            List<MsgData> list = new ArrayList<>();
            short typecode = 1;
            while (resultSet.next()) {

                Long msgId = resultSet.getLong("MSG_ID");
                String msgCntnt = resultSet.getString("MSG_CNTNT_CLB");
                Timestamp strtDte = resultSet.getTimestamp("STRT_DTE");
                Timestamp endDte = resultSet.getTimestamp("END_DTE");
                Timestamp lastUpdTime = resultSet.getTimestamp("LST_UPDT_DTM");
                Timestamp cret_dtm = resultSet.getTimestamp("CRET_DTM");

                // The site list is passed as null because this query does not read MSG_SITE.
                MsgData msgD = new MsgData(msgId, typecode, msgCntnt, strtDte, endDte, null);
                // Only 'N' means enabled: 'Y', any other value and a NULL column all set the
                // disabled flag.
                boolean disabledFlg = "N".equals(resultSet.getString("DSABL_FLG")) ? false : true;
                msgD.setDisabledFlag(disabledFlg);
                msgD.setDisabledEnabledStr(resultSet.getString("DSABL_FLG"));
                msgD.setLastUpdTime(lastUpdTime);
                msgD.setCreateTime(cret_dtm);
                Log.info(
                        "Read msg- msgId{},msgTypCde{},strtDte{},endDte{},lastUpdTime{},cret_dtm{},enableFlag{}",
                        msgId, typecode, strtDte, endDte, lastUpdTime, cret_dtm, disabledFlg);
                list.add(msgD);
            }

            return list;
        } catch (SQLException e) {
            throw new DatabaseAccessException("getMsgList()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }

    /**
     * Builds one SiteMessage for msgId from its type-1 content and collects every site pattern of
     * the message. The join returns one row per MSG_SITE row, so the content is read again on each
     * row and the last one read is used.
     */
    @Override
    public SiteMessage getSiteMessage(String msgId) throws DatabaseAccessException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        String sqlStmt = null;
        try {
            conn = ServerUtility.getDBConnection();
            Log.info("Getting sitemessage for id={}", msgId);

            String schemaName = ServerProperties.getDbSchemaName();
            sqlStmt = "SELECT m.MSG_ID,  m.MSG_CNTNT_CLB, s.TST_CNTR_PATRN_CDE FROM " + schemaName + "MSG m,"
                    + schemaName + "MSG_SITE s"
                    + " WHERE  m.MSG_ID = ? and m.MSG_TYP_CDE= ? and s.MSG_ID=m.MSG_ID ";

            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, msgId);
            stmt.setString(2, "1");

            Log.info("getSiteMessages:" + sqlStmt);
            resultSet = stmt.executeQuery();

            // If no row matches, this placeholder text is what gets passed to fromXML.
            String contentXml = "Blob Unavailable for" + msgId;
            ArrayList<String> sCodeList = new ArrayList<String>();

            while (resultSet.next()) {
                contentXml = resultSet.getString("MSG_CNTNT_CLB");
                String scode = resultSet.getString("TST_CNTR_PATRN_CDE");
                // Stored patterns have their '%' turned back into '*', so 'AB%' is returned as
                // 'AB*', the form used before insertSiteMessageData stored it.
                sCodeList.add(scode.replace("%","*"));
            }

            SiteMessage sm = (SiteMessage) ServerUtility.fromXML(contentXml);

            sm.setSiteCodeList(sCodeList);
            resultSet.close();
            stmt.close();
            conn.close();

            return sm;
        } catch (SQLException e) {
            Log.error("getSiteMessages()\nSQL = {}", sqlStmt, e);
            throw new DatabaseAccessException("getSiteMessages", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
    }


    /**
     * Sets DSABL_FLG and the update time for the message, then sets every MSG_RGN_STS row of the
     * message back to READY, so retrieveSiteMessagesFromNDC serves the changed flag again in each
     * region.
     */
    @Override
    public void updateDisableFlag(String msgId, boolean flag) {
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement preparedStmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();

            String sqlStmt = "UPDATE " + getSchemaName() + "MSG SET DSABL_FLG = ? ,  LST_UPDT_DTM= ? WHERE MSG_ID= ? ";
            preparedStmt = conn.prepareStatement(sqlStmt);// NOSONAR

            // flag means enabled: true stores 'N' and false stores 'Y', the reverse of the
            // column's disabled meaning.
            String dflag = flag ? "N" : "Y";
            char enabledChar = dflag.charAt(0);
            Log.info("Character flag {}", enabledChar);

            setValue(preparedStmt, 1, dflag);
            // The update time for MSG comes from the Java clock, while the region rows below take
            // SYSDATE from the database.
            setValue(preparedStmt, 2, new Timestamp(Calendar.getInstance().getTimeInMillis()));
            setValue(preparedStmt, 3, msgId);

            preparedStmt.execute();

            Log.info("updatedDisableFlag(): to={} for msg={}", dflag, msgId);

            // No region filter is applied, so every region's row for the message is reset,
            // including rows already marked COMPLETED.
            sqlStmt = "UPDATE " + ServerProperties.getDbSchemaName() + "MSG_RGN_STS"
                    + "  SET MSG_STS_CDE = ?, "
                    + " LST_UPDT_DTM	= SYSDATE"
                    + " WHERE "
                    + " MSG_ID = ? ";
            preparedStmt = conn.prepareStatement(sqlStmt);
            setValue(preparedStmt, 1, MessageStatusEnum.READY.toString());
            setValue(preparedStmt, 2, msgId);

            preparedStmt.execute();

            Log.info("NDCPullstatus code is updated to{}: to={} for msg={}", MessageStatusEnum.READY.toString(), msgId);

        } catch (SQLException e) {
            Log.error("updatedDisableFlag()", e);
            throw new DatabaseAccessException("updatedDisableFlag()", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(preparedStmt);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }

    }

    /**
     * Opens a new connection from the result1 data source held by XMLGenServerLessRegistry; the
     * caller owns the connection and must close it.
     */
    public Connection getConnection() {
        Connection conn = null;
        try {
            // If the data source throws, it is rethrown as DatabaseAccessException with its cause.
            conn = XMLGenServerLessRegistry.getInstance().getResult1DataSource().getConnection();
        } catch (SQLException e) {
            throw new DatabaseAccessException("getConnection()", e);
        }
        return conn;
    }

    /**
     * Appends '.' so the result can be prefixed directly to table names; if the system property is
     * unset, Java string concatenation yields the prefix 'null.'.
     */
    public String getSchemaName() {
        return System.getProperty("ibt.delivery.server.result1SchemaName") + ".";
    }


}
