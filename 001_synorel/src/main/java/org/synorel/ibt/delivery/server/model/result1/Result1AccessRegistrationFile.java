/*
 * Stores and reads a candidate's registration records as files, each addressed by an appointment
 * id and registration system id through one FileAccessIF. RegData and ExtraRegData are serialized
 * to XML by ServerUtility and encrypted with a key that ServerUtility.generateSecretKey derives
 * from the appointment id. They are then written and read back until the decrypted text matches.
 * Reading reverses these steps: decrypt, patch one element name, then parse. Photos are encrypted
 * the same way, while voice bytes and biometric objects are written without that step. Many other
 * interface operations answer with fixed values such as null, -1, 0 or false and touch no files.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessRegistrationFile implements Result1AccessRegistrationIF {

    /**
     * Instance of the application Logger.
     */
    private static final Logger Log = LoggerFactory
            .getLogger(Result1AccessRegistrationFile.class);

    /** FileAccessIF object Instance. */
    private FileAccessIF fileAccess;

    /**
     * Consturctor which stores the file access instance object.
     * 
     * @param fileAccess
     *                            Instance of the FileAccessIF.
     */
    public Result1AccessRegistrationFile(final FileAccessIF fileAccess) {
        // All reads and writes go through this one FileAccessIF, and no other state is kept, so
        // two instances share data only through what that object stores.
        this.fileAccess = fileAccess;
    }

    @Override
    public boolean verifyRegistration(final String apntmtId,
            final String regSysId) throws RegistrationException,
            DatabaseAccessException {
        // Returns false for every input, so no registration is reported as verified by this class.
        return false;
    }

    @Override
    public byte[] getPhoto(final String apntmtId, final String regSysId)
            throws RegistrationException, DatabaseAccessException {
        try {
            // Reads candphoto.dat as savePhoto writes it. The key is regenerated from the
            // appointment id, as savePhoto does, so both must be given the same id.
            byte[] encryptedPhoto = this.fileAccess.readByteFile(apntmtId,
                    regSysId, "candphoto.dat");
            final SecretKey secretKey = ServerUtility
                    .generateSecretKey(apntmtId);
            // A missing or zero-length file falls through to return null. savePhoto stores a null
            // photo as zero bytes, so such a photo reads back as null rather than as an empty
            // array.
            if ((encryptedPhoto != null) && (encryptedPhoto.length > 0)) {
                return EncryptionHelper.decrypt(encryptedPhoto,
                        secretKey);
            }
        } catch (Exception e) {
            // A failure in the file read, key generation or decryption is wrapped in
            // RegistrationException without being logged, unlike savePhoto, which logs first.
            throw new RegistrationException(e);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF#
     * savePhoto(java.lang.String, java.lang.String, byte[])
     */
    @Override
    public void savePhoto(final String candidateId,
            final String regSysId, byte[] photo) throws RegistrationException,
            DatabaseAccessException {
        // A null photo is logged and replaced by an empty array so the file is still written. The
        // empty array then skips encryption below.
        if (photo == null) {
            Log.info("savePhoto(): NULL image posted for {}.{}", regSysId,
                    candidateId);
            photo = new byte[0];
        }
        try {
            final SecretKey secretKey = ServerUtility
                    .generateSecretKey(candidateId);
            // Non-empty bytes are encrypted with the appointment key. The file name is fixed, so a
            // second call replaces the earlier photo.
            final byte[] encPhoto = (photo.length > 0) ? EncryptionHelper.encrypt(photo, secretKey) : photo;
            this.fileAccess.writeByteFile(candidateId, regSysId,
                    "candphoto.dat", encPhoto);
            Log.info("savePhoto(): Done writing file [candphoto.dat]");
        } catch (Exception e) {
            Log.error("savePhoto()", e);
            throw new RegistrationException(e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF#
     * saveVoice(java.lang.String, java.lang.String, byte[])
     */
    @Override
    public void saveVoice(final String candidateId,
            final String regSysId, byte[] voice) throws RegistrationException,
            DatabaseAccessException {
        // As with savePhoto, a null voice becomes an empty array so candvoice.dat is still created
        // or overwritten.
        if (voice == null) {
            Log.info("saveVoice(): NULL image posted for {}.{}", regSysId,
                    candidateId);
            voice = new byte[0];
        }
        try {
            final SecretKey secretKey = ServerUtility
                    .generateSecretKey(candidateId);
            // Voice bytes are written as given, without encryption, unlike the photo. getVoice in
            // this class returns null, so nothing here reads this file back.
            this.fileAccess.writeByteFile(candidateId, regSysId,
                    "candvoice.dat", voice);
            Log.info("saveVoice(): Done writing file [candVoice.dat]");
        } catch (Exception e) {
            Log.error("saveVoice()", e);
            throw new RegistrationException(e);
        }

    }

    @Override
    public int getQuickLaunchNextSeqNumber()
            throws DatabaseAccessException {
        // Sequence numbers are not produced here: the quick-launch and round-trip counters return
        // -1 and the ParaPro counter returns 0L.
        return -1;
    }

    @Override
    public long getParaProLaunchNextSeqNumber()
            throws DatabaseAccessException {
        return 0L;
    }

    @Override
    public int getRoundTripNextSeqNumber() throws DatabaseAccessException {
        return -1;
    }

    @Override
    public TestAppointmentData createRegistration(RegData regData,
            ExtraRegData extraData) throws RegistrationException,
            DatabaseAccessException {
        // Delegates with no misc properties and fromATS false, so the four-argument overload below
        // does all the work.
        return createRegistration(regData, extraData, null, false);
    }
    
    @Override
    public TestAppointmentData createRegistration(RegData regData,
            ExtraRegData extraData, RegMiscProperties regMiscProp, boolean fromATS) throws RegistrationException,
            DatabaseAccessException {

        // The upper-cased name appears only in the log line below and is not stored anywhere.
        String testTakerName = null;
        if (regData.getTestTakerName() != null) {
            testTakerName = regData.getTestTakerName().toString().toUpperCase();
        }
        final String candidateId = regData.getAppointmentId();
        final String regSysId = regData.getRegistrationSystemId();

        Log.info("Creating GPO Appointment regId={}, regSysId={}, testTakerName={}",
                new Object[] { candidateId, regSysId, testTakerName });

        TestAppointmentData appointData = null;

        // The appointment data object is built in memory and returned; nothing from it is written
        // to a file here.
        appointData = new TestAppointmentData(candidateId, regSysId,
                    ServerUtility.getSystemVersionId(), 0);
        // RegData.xml is written before ExtraRegData.xml, each with override on, so existing files
        // are replaced. If the first write fails, its RegistrationException propagates and the
        // second file is never written.
        writeXMLFile(candidateId, regSysId,
                "RegData.xml", regData,
                true);
        writeXMLFile(candidateId, regSysId,
                "ExtraRegData.xml",
                extraData, true);
        Log.info(
                "createRegistration(): appointment.bin is created. Appointment ={}, RegSysId ={}, generateAccessCode={}",
                new Object[] { candidateId, regSysId,
                        appointData.getAccessCode() });

        return appointData;
    }

    @Override
    public void updateRegistration(RegData regData, ExtraRegData extraData)
            throws RegistrationException, DatabaseAccessException {
    	 // Outside cloud mode this method does nothing, and the local files are not changed
    	 // either. In cloud mode both objects go to the test-session store as plain XML strings,
    	 // not through the encrypted file path.
    	 if(ServerProperties.isServerCloudMode()) {
         
         final String candidateId = regData.getAppointmentId();
         final String regSysId = regData.getRegistrationSystemId();
         ServerUtility
                 .getResult1AccessTestSession()
                 .updateRegistrationData(candidateId,
                         regSysId,
                         ServerUtility.toXML(regData),
                         ServerUtility.toXML(extraData));
    	 }

    }

    @Override
    public RegData getRegistrationData(String candidateId, String regSysId)
            throws RegistrationException, DatabaseAccessException {
        // Returns null when RegData.xml is absent. Decryption or parsing failures surface as
        // RegistrationException from readXMLFile.
        return (RegData) readXMLFile(candidateId, regSysId,
                "RegData.xml");

    }

    @Override
    public CompleteRegistrationData[] findRegistrations(String whereClause)
            throws RegistrationException, DatabaseAccessException {
        // Returns null, not an empty array, so a caller must check for null before iterating.
        return null;
    }

    @Override
    public ExtraRegData getExtraRegData(String candidateId,
            String regSysId) throws RegistrationException,
            DatabaseAccessException {
        return (ExtraRegData) readXMLFile(candidateId, regSysId,
                "ExtraRegData.xml");

    }

    @Override
    public void deleteRegistration(String apntmtId, String regSysId)
            throws RegistrationException, DatabaseAccessException {

    }

    @Override
    public int incrementPkgRegCountForSite(String sitecode,
                                                 String pkgId, Calendar date)
            throws RegistrationException, DatabaseAccessException {
        // Package registration counts are not tracked here: increment, decrement and set each
        // return -1 whatever the arguments.
        return -1;
    }

    @Override
    public int decrementPkgRegCountForSite(String sitecode,
                                                 String pkgId, Calendar date)
            throws RegistrationException, DatabaseAccessException {
        return -1;
    }

    @Override
    public int setPkgRegCountForSite(String sitecode, String pkgId,
            Calendar date, int setToCount) throws RegistrationException,
            DatabaseAccessException {
        return -1;
    }

    @Override
    public ArrayList<PackageMapping> loadTestCodeMap()
            throws DatabaseAccessException {
        // Returns null rather than an empty list; the update timestamp below is likewise 0 and the
        // site-type map null.
        return null;
    }

    @Override
    public long getTestCodeMapUpdateTimestamp() {
        return 0;
    }

    @Override
    public Map<String, List<Integer>> getSiteTypeMapByPrefixFromPgmDetails() {
        return null;
    }

    /**
     * parse the XML string into data with for given file name for specified
     * candidateId and registrationSystemId.
     * 
     * @param candidateId
     *            String
     * @param regSysId
     *            String
     * @param fileName
     *            String
     * @return the parsed data, or null if the file could not be read
     * @throws RegistrationException
     */
    private Object readXMLFile(final String candidateId,
            final String regSysId, final String fileName) throws RegistrationException {
        int retryCount = 0;
        try {
            // A null read means the file is absent and yields null. Both the getters and
            // writeXMLFile's no-override check treat null as "not yet stored".
            byte[] encXml = this.fileAccess.readByteFile(candidateId, regSysId,
                    fileName);
            if (encXml == null) {
                return null;
            }

            final SecretKey secretKey = ServerUtility
                    .generateSecretKey(candidateId);
            // The key is regenerated from candidateId with the same derivation writeXMLFile uses,
            // so a file is readable only under the appointment id it was written with.
            final byte[] byteXml = EncryptionHelper.decrypt(encXml, secretKey);

            // Bytes become text with the platform default charset, the same one writeXMLFile uses
            // with getBytes, so the round trip matches on one JVM.
            String xml = new String(byteXml);
            // Every occurrence of RegData-ADAParameter is rewritten to RegData_-ADAParameter
            // before parsing. The hyphen is literal in this regex because it is outside a
            // character class.
            xml = xml.replaceAll("RegData-ADAParameter",
                    "RegData_-ADAParameter");

            return ServerUtility.fromXML(xml);
        } catch (BadPaddingException e) {
            throw new RegistrationException(e);
        } catch (Exception e) {
            Log.error("readXMLFile(): {}", fileName, e);
            throw new RegistrationException(e);
        }
    }

    /**
     * store given Serializable for for given file name with specified candiateId and
     * regSysId.
     * 
     * @param candidateId
     *            String
     * @param regSysId
     *            String
     * @param data
     *            Serializable
     * @param isOverride
     *            boolean
     * @throws RegistrationException
     */
    private void writeXMLFile(final String candidateId,
            final String regSysId, final String fileName, final Serializable data,
            final boolean isOverride) throws RegistrationException {
        // With isOverride false, an existing readable file is left untouched. If that file cannot
        // be decrypted or parsed, readXMLFile's exception ends this method before any write.
        if (!isOverride
                && (readXMLFile(candidateId, regSysId, fileName) != null)) {
            return;
        }
        try {
            SecretKey secretKey = ServerUtility
                    .generateSecretKey(candidateId);

            // Each of up to 10 rounds serializes and encrypts afresh, writes, then tries up to 10
            // read-backs. For example, if the first write verifies on its third read, the log
            // reports 1 write attempt and 3 read attempts and the method returns.
            for (int retryCount = 0; retryCount < 10; retryCount++) {
                if (retryCount > 0) {
                    Log.info("writeXMLFile() : Could not write {}; attempt # = {}", fileName, retryCount);
                }
                String xml = ServerUtility.toXML(data);
                byte[] encXml = EncryptionHelper.encrypt(xml.getBytes(), secretKey);
                this.fileAccess.writeByteFile(candidateId, regSysId, fileName, encXml);

                // now attempt to read the file back to verify it was written correctly
                for (int readAttempt = 0; readAttempt < 10; readAttempt++) {
                    if (readAttempt > 0) {
                        Log.info("writeXMLFile() : could not read {}; attempt # {}", fileName, readAttempt);
                    }
                    byte[] encXmlR = this.fileAccess.readByteFile(candidateId, regSysId, fileName);
                    // A null read-back counts as one failed read. A read that decrypts to
                    // different text also moves on to the next read rather than rewriting at once,
                    // so a round ends only after 10 reads.
                    if (encXmlR != null) {
                        byte[] byteXml = EncryptionHelper.decrypt(encXmlR, secretKey);
                        String xmlR = new String(byteXml);
                        if (xml.equals(xmlR)) {
                            Log.info("writeXMLFile(): successfully wrote {} in {} write attempts and {} read attempts", fileName, retryCount+1, readAttempt+1);
                            // This is the only early exit. If all 100 read-backs fail, the method
                            // throws RegistrationException.
                            return;
                        }
                    }
                }

            }
            throw new IllegalStateException("Could not verify " + fileName + " after 10 write attempts");
        } catch (Exception e) {
            // An I/O error, an encryption error or the verify-failure exception inside the loop is
            // logged here once and wrapped, so callers see only RegistrationException.
            Log.error("writeXMLFile()", e);
            throw new RegistrationException(e);
        }
    }

    @Override
    public Set<String> getAllSiteCodesForAppointments(int rosterDaysBack,
            int rosterDaysForward, boolean includeIbt1Sites) {
        // Returns null rather than an empty set, so callers must check before use.
        return null;
    }

    @Override
    public CompleteRegistrationData[] findRPRegistrations(String rpTestCenters,
            int daysBackToRPLoadAppts, int daysInAdvanceToRPLoadAppts) {
    	// Unlike the finder methods here, which return null, this one throws a RuntimeException
    	// for every call.
    	throw new RuntimeException("Not supported");
    }

    @Override
    public String getReqdTextData(final String apntmtId, final String regSysId)
            throws RegistrationException, DatabaseAccessException {
        return null;
    }

    @Override
    public void updateRegDataReqdTxt(String apptNum, String regSysId,
            String newRegDataReqdTxt) throws RegistrationException {

    }

    @Override
    public byte[] getPhotoLocal(String apntmtId, String regSysId)
            throws RegistrationException {
        // Only getPhoto reads a photo in this class; this local variant returns null, as does
        // getResultSubDir below.
        return null;
    }

    @Override
    public String getResultSubDir(String apntmtId, String regSysId) throws RegistrationException {
        return null;
    }

    @Override
    public void saveBiometricData(String candidateId, String regSysId,
            BiometricData biometricData) {
        // A null argument is replaced by a default BiometricData so a file can still be named and
        // written.
        if (biometricData == null) {
            Log.info("saveBiometricData(): NULL biometric data posted for {}.{}", regSysId, candidateId);
            biometricData = new BiometricData();
        }
        try {
            SecretKey secretKey = ServerUtility.generateSecretKey(candidateId);
            // The file name comes from the modality's enum name, e.g. a modality named M gives
            // M.ser. A second save with the same modality replaces the first, while different
            // modalities are kept in separate files.
            String fileName = biometricData.getModalityType().name() + ".ser";
            // The object is handed to writeObjectFile as is, not through the encrypted XML path
            // used for registration data.
            this.fileAccess.writeObjectFile(candidateId, regSysId, fileName, biometricData);
            Log.info("saveBiometricData(): Done writing file [" + fileName + "]");

        } catch (Exception e) {
            // Failures, including any from the default object above, are only logged; no exception
            // leaves this method.
            Log.error("saveBiometricData()", e);
        }
    }

    @Override
    public byte[] getVoice(String apntmtId, String regSysId)
            throws RegistrationException, DatabaseAccessException {
        // Returns null, so the voice saved by saveVoice is not read back through this class.
        return null;
    }

    @Override
    public void updateRegistrationExtraRegData(String apntmtId, String regSysId, String center,
            ExtraRegData extraData) throws RegistrationException {

    }

    @Override
    public void updateRegistrationExtraRegData(
			List<NoteAppointmentData> noteAppointmentDataList) throws RegistrationException {
	}

	@Override
    public String getExternalApptNum(String apntmtId, String regSysId) {
        return null;
    }

    @Override
    public void updateRegistration(RegData regData, ExtraRegData extraData, boolean isRegSystem) throws RegistrationException, DatabaseAccessException {

    }

    @Override
    public CompleteRegistrationData[] findRegistrationsForToday(String regSysIdIn, String apptIdIn) throws RegistrationException, DatabaseAccessException {
        // Like the whereClause finder, these three finders return null, not an empty array.
        return null;
    }

    @Override
    public CompleteRegistrationData[] findRegistrations(String siteCode, int startTimeOfTest, int endTimeOfDay) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    @Override
    public CompleteRegistrationData[] findRegistrations(String regSysIdIn, String apptIdIn) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password)
            throws RegistrationException, DatabaseAccessException {
        // The password overloads return null and never reach the file-writing overload, so no
        // RegData.xml or ExtraRegData.xml is produced through them.
        return null;
    }

    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password,
            RegMiscProperties regMiscProperties, boolean fromATS) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    /**
     * Takes regSysId before the appointment id, the reverse of most methods here, and performs no
     * action.
     */
    public void updateVideoInterviewStatus(String regSysId, String aptId, int status) {
    }

    public int getVideoInterviewStatus(String candidateId, String regsys) {
        // Returns -1 for every appointment; no interview status is stored by
        // updateVideoInterviewStatus for this to read.
        return -1;
    }


}
