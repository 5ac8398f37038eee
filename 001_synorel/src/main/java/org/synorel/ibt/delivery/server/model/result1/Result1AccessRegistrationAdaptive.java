/*
 * Implements registration access without touching any store. Queries return null, false, -1 or 0,
 * writes return without effect, and two roster-style lookups throw a RuntimeException.
 * Result1AccessFactory hands out this class for storage types 2 and 5.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.registration.RegistrationException;

public class Result1AccessRegistrationAdaptive implements Result1AccessRegistrationIF {

    /**
     * Returns false for every appointment and registration-system id pair.
     */
    @Override
    public boolean verifyRegistration(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
        return false;

    }

    /**
     * Returns null rather than an empty array, so callers receive no photo bytes.
     */
    @Override
    public byte[] getPhoto(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
        return null;

    }

    @Override
    public byte[] getPhotoLocal(String apntmtId, String regSysId) throws RegistrationException {
        return null;

    }

    @Override
    public String getResultSubDir(String apntmtId, String regSysId) throws RegistrationException {
        return null;

    }

    /**
     * Discards the photo, and no exception is raised.
     */
    @Override
    public void savePhoto(String candidateId, String regSysId, byte[] photo) throws RegistrationException, DatabaseAccessException {
    }

    /**
     * Returns -1 as the next sequence number on every call.
     */
    @Override
    public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException {
        return -1;
    }

    /**
     * Returns 0L here, unlike the int sequence methods, which give -1.
     */
    @Override
    public long getParaProLaunchNextSeqNumber() throws DatabaseAccessException {
        return 0L;
    }

    @Override
    public int getRoundTripNextSeqNumber() throws DatabaseAccessException {
        return -1;
    }

    /**
     * Creates nothing and returns null instead of appointment data.
     */
    @Override
    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData) throws RegistrationException, DatabaseAccessException {
        return null;

    }

    @Override
    public void updateRegistration(RegData regData, ExtraRegData extraData) throws RegistrationException, DatabaseAccessException {
    }

    @Override
    public RegData getRegistrationData(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    /**
     * Ignores the where clause and returns null rather than an empty array.
     */
    @Override
    public CompleteRegistrationData[] findRegistrations(String whereClause) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    @Override
    public ExtraRegData getExtraRegData(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    @Override
    public void deleteRegistration(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
    }

    /**
     * The increment, decrement and set counters all return -1 and leave any count unchanged; the
     * set method also ignores its count argument.
     */
    @Override
    public int incrementPkgRegCountForSite(String sitecode, String pkgId, Calendar date) throws RegistrationException, DatabaseAccessException {
        return -1;
    }

    @Override
    public int decrementPkgRegCountForSite(String sitecode, String pkgId, Calendar date) throws RegistrationException, DatabaseAccessException {
        return -1;
    }

    @Override
    public int setPkgRegCountForSite(String sitecode, String pkgId, Calendar date, int count) throws RegistrationException, DatabaseAccessException {
        return -1;
    }

    /**
     * Returns null rather than an empty list.
     */
    @Override
    public ArrayList<PackageMapping> loadTestCodeMap() throws DatabaseAccessException {
        return null;
    }

    /**
     * Returns 0L for every call.
     */
    @Override
    public long getTestCodeMapUpdateTimestamp() {
        return 0L;
    }

    @Override
    public Map<String, List<Integer>> getSiteTypeMapByPrefixFromPgmDetails() {
        return null;
    }

    /**
     * Unlike its neighbours, which return null, this method throws an unchecked RuntimeException
     * for any arguments.
     */
    @Override
    public Set<String> getAllSiteCodesForAppointments(int rosterDaysBack, int rosterDaysForward, boolean includeIbt1Sites) {
        throw new RuntimeException("Not supported");
    }

    /**
     * Throws the same unchecked "Not supported" error for any test-center list and day range.
     */
    @Override
    public CompleteRegistrationData[] findRPRegistrations(String rpTestCenters, int daysBackToRPLoadAppts, int daysInAdvanceToRPLoadAppts) {
        throw new RuntimeException("Not supported");
    }


    @Override
    public String getReqdTextData(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    /**
     * Leaves the stored text unchanged.
     */
    @Override
    public void updateRegDataReqdTxt(String apptNum, String regSysId, String newRegDataReqdTxt) throws RegistrationException {

    }

    @Override
    public void saveVoice(String candidateId, String regSysId, byte[] voice) throws RegistrationException, DatabaseAccessException {

    }

    @Override
    public byte[] getVoice(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    /**
     * Drops the biometric data and declares no exceptions.
     */
    @Override
    public void saveBiometricData(String candidateId, String regSysId, BiometricData biometricData) {


    }

    /**
     * Both updateRegistrationExtraRegData overloads return without effect, whether given one
     * appointment or a list.
     */
    @Override
    public void updateRegistrationExtraRegData(String apntmtId, String regSysId, String center, ExtraRegData extraData) throws RegistrationException {
    }

    @Override
    public void updateRegistrationExtraRegData(List<NoteAppointmentData> noteAppointmentDataList) throws RegistrationException {

    }

    @Override
    public String getExternalApptNum(String apntmtId, String regSysId) {
        return null;
    }

    /**
     * Ignores the isRegSystem flag along with the data.
     */
    @Override
    public void updateRegistration(RegData regData, ExtraRegData extraData, boolean isRegSystem) throws RegistrationException, DatabaseAccessException {}

    /**
     * Returns null whatever fromATS and the misc properties hold.
     */
    @Override
    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData,
                                                   RegMiscProperties regMiscProperties, boolean fromATS) throws RegistrationException, DatabaseAccessException {
        return null;

    }

    /**
     * The three search overloads below return null for any site, day range or id pair.
     */
    @Override
    public CompleteRegistrationData[] findRegistrationsForToday(String regSysIdIn, String apptIdIn) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    @Override
    public CompleteRegistrationData[] findRegistrations(String siteCode, int daysBack, int daysAdvance) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    @Override
    public CompleteRegistrationData[] findRegistrations(String regSysIdIn, String apptIdIn) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    public RegData getRegistrationData(String apntmtId, String regSysId, String version) throws RegistrationException, DatabaseAccessException {return null;}

    public ExtraRegData getExtraRegData(String apntmtId, String regSysId, String version) throws RegistrationException, DatabaseAccessException {return null;}

    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password) throws RegistrationException, DatabaseAccessException {
        return null;
    }

    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData,
                                                   String password, RegMiscProperties regMiscProperties, boolean fromATS) throws RegistrationException, DatabaseAccessException {
        return null;
    }
  }
