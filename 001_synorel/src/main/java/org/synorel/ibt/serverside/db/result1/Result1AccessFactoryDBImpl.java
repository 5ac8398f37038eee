package org.synorel.ibt.serverside.db.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;

import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdminIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessCPUtilitiesIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactoryIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessLamdbaDB;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationLambda;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageLambda;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTCMigrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestCenterStaffActionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesLambda;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.registration.RegistrationException;

/**
 * Database factory that Result1AccessFactory loads by name: hands out the database access classes on the server's
 * result1 connection pool and schema. TC migration and test center staff actions have no database access; those
 * getters return null, as the factory contract allows for parts an implementation does not support.
 */
public class Result1AccessFactoryDBImpl implements Result1AccessFactoryIF {

    @Override
    public Result1AccessAdminIF getResult1AccessAdmin() {
        return new Result1AccessAdmin();
    }

    @Override
    public Result1AccessTestSessionIF getResult1AccessTestSession() {
        return new TestSession();
    }

    @Override
    public Result1AccessSiteMessageIF getResult1AccessSiteMessage() {
        return new SiteMessage();
    }

    @Override
    public Result1AccessRegistrationIF getResult1AccessRegistration() {
        return new Registration();
    }

    @Override
    public Result1AccessUtilitiesIF getResult1AccessUtilities() {
        return new Utilities();
    }

    @Override
    public Result1AccessTCMigrationIF getResult1AccessTCMigration() {
        return null;
    }

    @Override
    public Result1AccessTestCenterStaffActionIF getAccessTestCenterStaffAction() {
        return null;
    }

    @Override
    public Result1AccessCPUtilitiesIF getResult1AccessCPUtilities() {
        return new Result1AccessCPUtilitiesDB();
    }

    // The database classes read their connection from the serverless registry and their schema from a system
    // property; in the server both come from the server's settings (pool name, schema name with its dot).

    static class TestSession extends Result1AccessLamdbaDB {
        private static final long serialVersionUID = 1L;

        /** Status updates that name no instance are recorded under this server's id. */
        TestSession() {
            setAppName(ServerProperties.getServerId());
        }

        // The session records (APNTMT_SESN_REC, written by the result processing) are read from the database here;
        // the Lambda base class reads them from its S3 session.

        @Override
        public TestSessionData[] getSessionRecordDataByType(String candidateId, String regSysId, int type) {
            List<TestSessionData> records = new ArrayList<TestSessionData>();
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("SELECT APNTMT_SESN_OBJ_BLOB FROM " + getSchemaName()
                        + "APNTMT_SESN_REC WHERE APNTMT_NO=? AND REG_SYS_ID=? AND APNTMT_SESN_REC_TYP_CDE=? "
                        + "ORDER BY APNTMT_SESN_SEQ_NO");
                setValue(preparedStatement, 1, candidateId);
                setValue(preparedStatement, 2, regSysId);
                preparedStatement.setInt(3, type);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    TestSessionData record = (TestSessionData) ServerUtility.convertByteToObject(resultSet.getBytes(1));
                    record.setDataType(type);
                    records.add(record);
                }
            } catch (SQLException e) {
                throw new DatabaseAccessException("getSessionRecordDataByType()", e);
            } finally {
                closeSqlObject(resultSet);
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
            return records.isEmpty() ? null : records.toArray(new TestSessionData[records.size()]);
        }

        /** The recovery of a test: its test instances and session records, with its result files if asked. */
        @Override
        public void deleteRecovery(String candidateId, String regSysId, boolean isDeleteResult) {
            deleteResults(candidateId, regSysId);
            if (isDeleteResult) {
                ResultDataProcess.deleteResultData(candidateId, regSysId);
            }
        }

        /** The record of the type with the highest sequence number, of these the latest (e.g. the launch token, type 6). */
        @Override
        public TestSessionData getSessionLastRecordDataByType(String candidateId, String regSysId, int type) {
            TestSessionData[] records = getSessionRecordDataByType(candidateId, regSysId, type);
            TestSessionData last = null;
            for (int i = 0; records != null && i < records.length; i++) {
                if (last == null || records[i].getRecordSeq() > last.getRecordSeq()
                        || records[i].getRecordSeq() == last.getRecordSeq() && !records[i].getTimestamp().before(last.getTimestamp())) {
                    last = records[i];
                }
            }
            return last;
        }

        /** A delta: a type 7 record, or an instruction of a type 3 record that is no status, alert or log message. */
        @Override
        public boolean isDeltaExist(String candidateId, String regSysId) {
            if (getSessionRecordDataByType(candidateId, regSysId, 7) != null) {
                return true;
            }
            TestSessionData[] records = getSessionRecordDataByType(candidateId, regSysId, 3);
            for (int i = 0; records != null && i < records.length; i++) {
                ServerInstruction[] instructions = (ServerInstruction[]) ServerUtility.convertByteToObject(
                        ServerUtility.uncompressData(records[i].getDeltaData(), records[i].getUncompressedSize()));
                for (int j = 0; instructions != null && j < instructions.length; j++) {
                    if (!(instructions[j] instanceof WorkstationStatus) && !(instructions[j] instanceof ServerStatus)
                            && !(instructions[j] instanceof ClientAdminAlert) && !(instructions[j] instanceof ClientStatusAlert)
                            && !(instructions[j] instanceof PrintServerLogMessage)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int getSessionRecordDeltaMaxSeq(String candidateId, String regSysId) {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("SELECT MAX(APNTMT_SESN_SEQ_NO) FROM " + getSchemaName()
                        + "APNTMT_SESN_REC WHERE APNTMT_NO=? AND REG_SYS_ID=? AND APNTMT_SESN_REC_TYP_CDE IN (3,7,8)");
                setValue(preparedStatement, 1, candidateId);
                setValue(preparedStatement, 2, regSysId);
                resultSet = preparedStatement.executeQuery();
                return resultSet.next() ? resultSet.getInt(1) : 0;
            } catch (SQLException e) {
                throw new DatabaseAccessException("getSessionRecordDeltaMaxSeq()", e);
            } finally {
                closeSqlObject(resultSet);
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
        }

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }

    static class SiteMessage extends Result1AccessSiteMessageLambda {
        private static final long serialVersionUID = 1L;

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }

    /** Registrations are rows of APNTMT: created, changed and deleted by the registration services, read by site for the
     * rosters; the candidate photo is stored with them. */
    static class Registration extends Result1AccessRegistrationLambda {
        private static final long serialVersionUID = 1L;
        private static final Logger LOG = LoggerFactory.getLogger(Registration.class);

        @Override
        public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData)
                throws RegistrationException, DatabaseAccessException {
            return createRegistration(regData, extraData, null, false);
        }

        @Override
        public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData,
                RegMiscProperties regMiscProperties, boolean fromATS) throws RegistrationException, DatabaseAccessException {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            String appointmentId = regData.getAppointmentId();
            String registrationSystemId = regData.getRegistrationSystemId();
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("INSERT INTO " + getSchemaName() + "APNTMT "
                        + "(APNTMT_NO,REG_SYS_ID,CMPNT_PKG_CDE,TST_ADM_CDE,TST_CNTR_CDE,APNTMT_STS_TYP_CDE,"
                        + "APLCTN_VRSN_CDE,APNTMT_STS_LST_UPDT_TS,REG_DTA_REQD_TXT,REG_DTA_MISC_TXT,TST_ADM_DTE,"
                        + "MLTPL_DY_TST_FLG,ADA_CAND_FLG,PUSH_MSG_REQD_FLG) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                int seq = 1;
                setValue(preparedStatement, seq++, appointmentId);
                setValue(preparedStatement, seq++, registrationSystemId);
                setValue(preparedStatement, seq++, regData.getTestPackageCode());
                setValue(preparedStatement, seq++, regData.getAdministrationId());
                setValue(preparedStatement, seq++, regData.getTestCenter().getTestCenterCode());
                preparedStatement.setInt(seq++, 0);
                preparedStatement.setInt(seq++, ServerUtility.getSystemVersionId());
                setValue(preparedStatement, seq++, new Timestamp(System.currentTimeMillis()));
                preparedStatement.setString(seq++, ServerUtility.toXML(regData));
                preparedStatement.setString(seq++, ServerUtility.toXML(extraData));
                setValue(preparedStatement, seq++, regData.getAdminDate());
                setValue(preparedStatement, seq++, ServerUtility.isMultiDayTest(regData));
                setValue(preparedStatement, seq++, regData.isAdaCandidate());
                setValue(preparedStatement, seq, false);
                preparedStatement.execute();
            } catch (SQLException e) {
                LOG.error("createRegistration()", e);
                throw new DatabaseAccessException("createRegistration()", e);
            } finally {
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
            InstanceRecordData instance = new InstanceRecordData(appointmentId, registrationSystemId,
                    ServerProperties.getServerId(), 1, 0, "");
            instance.setTestCenterCode(regData.getTestCenter().getTestCenterCode());
            ServerUtility.getResult1AccessTestSession().insertInstanceData(instance);
            LOG.info("createRegistration(): appointment {}.{} of {} at {}", registrationSystemId, appointmentId,
                    regData.getTestPackageCode(), regData.getTestCenter().getTestCenterCode());
            return new TestAppointmentData(appointmentId, registrationSystemId, ServerUtility.getSystemVersionId(), 0);
        }

        /** The extra registration data of each appointment (the form codes of the note form allocation upload). */
        @Override
        public void updateRegistrationExtraRegData(List<NoteAppointmentData> noteAppointmentDataList)
                throws RegistrationException {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("UPDATE " + getSchemaName() + "APNTMT "
                        + "SET REG_DTA_MISC_TXT=? WHERE APNTMT_NO=? AND REG_SYS_ID=?");
                for (NoteAppointmentData data : noteAppointmentDataList) {
                    preparedStatement.setString(1, ServerUtility.toXML(data.getExtraRegData()));
                    setValue(preparedStatement, 2, data.getAppointmentId());
                    setValue(preparedStatement, 3, data.getRegistrationSystemId());
                    preparedStatement.execute();
                }
            } catch (SQLException e) {
                LOG.error("updateRegistrationExtraRegData()", e);
                throw new DatabaseAccessException("updateRegistrationExtraRegData()", e);
            } finally {
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
        }

        /** The site's appointments not ended (status below 500) with an admin date from daysBack days ago to daysAhead days on. */
        @Override
        public CompleteRegistrationData[] findRegistrations(String siteCode, int daysBack, int daysAhead)
                throws RegistrationException, DatabaseAccessException {
            List<CompleteRegistrationData> found = new ArrayList<CompleteRegistrationData>();
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;
            long now = System.currentTimeMillis();
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("SELECT REG_SYS_ID, APNTMT_NO, REG_DTA_REQD_TXT, "
                        + "REG_DTA_MISC_TXT FROM " + getSchemaName() + "APNTMT WHERE TST_CNTR_CDE = ? "
                        + "AND TST_ADM_DTE >= ? AND TST_ADM_DTE <= ? AND APNTMT_STS_TYP_CDE < 500");
                setValue(preparedStatement, 1, siteCode);
                setValue(preparedStatement, 2, new Timestamp(now - daysBack * 24L * 60 * 60 * 1000));
                setValue(preparedStatement, 3, new Timestamp(now + daysAhead * 24L * 60 * 60 * 1000));
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    String regData = resultSet.getString("REG_DTA_REQD_TXT");
                    String extraRegData = resultSet.getString("REG_DTA_MISC_TXT");
                    try {
                        found.add(new CompleteRegistrationData(
                                (RegData) ServerUtility.fromXML(regData.replaceAll("RegData-ADAParameter", "RegData_-ADAParameter")),
                                (ExtraRegData) ServerUtility.fromXML(extraRegData)));
                    } catch (Exception e) {
                        LOG.error("findRegistrations(): skipping appointment {}.{}", resultSet.getString("REG_SYS_ID"),
                                resultSet.getString("APNTMT_NO"), e);
                    }
                }
            } catch (SQLException e) {
                LOG.error("findRegistrations()", e);
                throw new DatabaseAccessException("findRegistrations()", e);
            } finally {
                closeSqlObject(resultSet);
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
            return found.toArray(new CompleteRegistrationData[found.size()]);
        }

        @Override
        public void updateRegistration(RegData regData, ExtraRegData extraData)
                throws RegistrationException, DatabaseAccessException {
            updateRegistration(regData, extraData, false);
        }

        /** The registration data of the appointment and the columns taken from it at its creation. */
        @Override
        public void updateRegistration(RegData regData, ExtraRegData extraData, boolean isRegSystem)
                throws RegistrationException, DatabaseAccessException {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            int updated;
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("UPDATE " + getSchemaName() + "APNTMT SET "
                        + "CMPNT_PKG_CDE=?,TST_ADM_CDE=?,TST_CNTR_CDE=?,APNTMT_STS_LST_UPDT_TS=?,REG_DTA_REQD_TXT=?,"
                        + "REG_DTA_MISC_TXT=?,TST_ADM_DTE=?,MLTPL_DY_TST_FLG=?,ADA_CAND_FLG=? WHERE APNTMT_NO=? AND REG_SYS_ID=?");
                int seq = 1;
                setValue(preparedStatement, seq++, regData.getTestPackageCode());
                setValue(preparedStatement, seq++, regData.getAdministrationId());
                setValue(preparedStatement, seq++, regData.getTestCenter().getTestCenterCode());
                setValue(preparedStatement, seq++, new Timestamp(System.currentTimeMillis()));
                preparedStatement.setString(seq++, ServerUtility.toXML(regData));
                preparedStatement.setString(seq++, ServerUtility.toXML(extraData));
                setValue(preparedStatement, seq++, regData.getAdminDate());
                setValue(preparedStatement, seq++, ServerUtility.isMultiDayTest(regData));
                setValue(preparedStatement, seq++, regData.isAdaCandidate());
                setValue(preparedStatement, seq++, regData.getAppointmentId());
                setValue(preparedStatement, seq, regData.getRegistrationSystemId());
                updated = preparedStatement.executeUpdate();
            } catch (SQLException e) {
                LOG.error("updateRegistration()", e);
                throw new DatabaseAccessException("updateRegistration()", e);
            } finally {
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
            if (updated != 1) {
                throw new RegistrationException("Registration not found.");
            }
        }

        /** The candidate's photo is the appointment's APNTMT_PHOTO_BLOB, written by the test session access. */
        @Override
        public void savePhoto(String candidateId, String systemId, byte[] photo) throws DatabaseAccessException {
            TestAppointmentData appointment = new TestAppointmentData(candidateId, systemId,
                    ServerUtility.getSystemVersionId(), 0);
            appointment.setCandidatePhoto(photo);
            ServerUtility.getResult1AccessTestSession().updateAdditionalRegDetails(candidateId, systemId, appointment);
        }

        @Override
        public byte[] getPhoto(String candidateId, String systemId) throws DatabaseAccessException {
            TestAppointmentData appointment = ServerUtility.getResult1AccessTestSession().getAppointmentData(candidateId,
                    systemId, true);
            return appointment == null ? null : appointment.getCandidatePhoto();
        }

        /** The appointment's test instances and session records, then the appointment itself. */
        @Override
        public void deleteRegistration(String candidateId, String systemId)
                throws RegistrationException, DatabaseAccessException {
            ServerUtility.getResult1AccessTestSession().deleteResults(candidateId, systemId);
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            int deleted;
            try {
                connection = getConnection();
                preparedStatement = connection.prepareStatement("DELETE FROM " + getSchemaName() + "APNTMT "
                        + "WHERE APNTMT_NO = ? AND REG_SYS_ID = ?");
                setValue(preparedStatement, 1, candidateId);
                setValue(preparedStatement, 2, systemId);
                deleted = preparedStatement.executeUpdate();
            } catch (SQLException e) {
                LOG.error("deleteRegistration()", e);
                throw new DatabaseAccessException("deleteRegistration()", e);
            } finally {
                closeSqlObject(preparedStatement);
                closeSqlObject(connection);
            }
            if (deleted != 1) {
                throw new RegistrationException("Registration not found.");
            }
            LOG.info("deleteRegistration(): appointment {}.{}", systemId, candidateId);
        }

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }

    static class Utilities extends Result1AccessUtilitiesLambda {
        private static final long serialVersionUID = 1L;

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }
}
