package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.SQLException;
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

/**
 * Registration data access for appointments, keyed by appointment/candidate id and registration
 * system id. Default methods return null or do nothing unless an implementation overrides them.
 */
public interface Result1AccessRegistrationIF {

    /**
     * Method used to verify the registration.
     * 
     * @param apntmtId
     * @param regSysId
     * @return whether the registration is verified
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public boolean verifyRegistration(final String apntmtId, final String regSysId)
            throws RegistrationException, DatabaseAccessException;

    /**
     * Method used to get the photo from the file server.
     * 
     * @param candidateId
     * @param regSysId
     * @return the photo
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public byte[] getPhoto(String candidateId, String regSysId)
            throws RegistrationException, DatabaseAccessException;
    
    /**
     * Method used to get the Local photo.
     * 
     * @param candidateId
     * @param regSysId
     * @return the photo
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public byte[] getPhotoLocal(String candidateId, String regSysId)
            throws RegistrationException, DatabaseAccessException;

    /**
     * May return null when an implementation keeps no result subdirectory.
     */
    String getResultSubDir(String apntmtId, String regSysId) throws RegistrationException;

    /**
     * Method used to save the photo into database.
     * 
     * @param candidateId
     * @param regSysId
     * @param photo
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public void savePhoto(String candidateId, String regSysId, byte[] photo)
            throws RegistrationException, DatabaseAccessException;

    /**
     * The declared exceptions let callers handle failures, but an implementation may also only log
     * them.
     */
    public void saveBiometricData(String candidateId, String regSysId, BiometricData biometricData)
            throws RegistrationException, DatabaseAccessException;

    /**
     * Method used to save the voice into database.
     * 
     * @param candidateId
     * @param regSysId
     * @param voice
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public void saveVoice(String candidateId, String regSysId, byte[] voice)
            throws RegistrationException, DatabaseAccessException;

    /**
     * Method used to get the voice from the Database.
     * 
     * @param apntmtId
     * @param regSysId
     * @return the voice
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public byte[] getVoice(String apntmtId, String regSysId)
            throws RegistrationException, DatabaseAccessException;

    public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException;
    
    public long getParaProLaunchNextSeqNumber() throws DatabaseAccessException;

    public int getRoundTripNextSeqNumber() throws DatabaseAccessException;

    /**
     * Creates registration data for the appointment and returns its TestAppointmentData.
     */
    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData)
            throws RegistrationException, DatabaseAccessException;
    
    /**
     * By default no registration is created and null is returned. Callers must check for null.
     */
    public default TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password, String vendorId)
            throws RegistrationException, DatabaseAccessException {
    	return null;
    }

    /**
     * Same null default as the overload above; implementations that need a vendor id override it.
     */
    public default TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password
    		                                          ,  String vendorId, RegMiscProperties regMiscProperties, boolean fromATS)
            throws RegistrationException, DatabaseAccessException {
    	return null;
    }
    /**
     * The form the two-argument overload may delegate to. regMiscProp may be null.
     */
    public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, RegMiscProperties regMiscProp, boolean fromATS)
            throws RegistrationException, DatabaseAccessException;

    /**
     * Default does nothing with the connection. Its lifetime stays with the caller.
     */
    public default void createAppointmentRpInfo(RegData regData, String vendorId, String password, String studentId, Connection con) throws SQLException {
    }

    public default String getAppointmentRpVendorId(String toolsServiceId, String apptNumber) {
        return null;
    }

    /**
     * Updates the registration data and extra registration data.
     * 
     * @param regData
     * @param extraData
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public void updateRegistration(RegData regData, ExtraRegData extraData)
            throws RegistrationException, DatabaseAccessException;

    /**
     * A separate overload; implementations may treat it independently of the two-argument form.
     */
    public void updateRegistration(RegData regData, ExtraRegData extraData, boolean isRegSystem)
            throws RegistrationException, DatabaseAccessException;

    /**
     * May return null when no data is stored for the pair.
     */
    public RegData getRegistrationData(String candidateId, String regSysId)
            throws RegistrationException, DatabaseAccessException;

    /**
     * Find the registrations matching the given where clause.
     * 
     * @param whereClause
     *            String
     * @return CompleteRegistrationData[]
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public CompleteRegistrationData[] findRegistrations(String whereClause)
            throws RegistrationException, DatabaseAccessException;
                                                         
	/**
	 * Returns the matching registrations for today; may be null in some implementations.
	 */
	CompleteRegistrationData[] findRegistrationsForToday(String regSysIdIn, String apptIdIn)
		throws RegistrationException, DatabaseAccessException;
	
	/**
	 * The exact meaning and units of from and to are set by each implementation.
	 */
	CompleteRegistrationData[] findRegistrations(String defaultSiteCode, int from, int to)
			throws RegistrationException, DatabaseAccessException;
	    
	CompleteRegistrationData[] findRegistrations(String regSysIdIn, String callerEntityName) throws
			RegistrationException, DatabaseAccessException;
    /**
     * Reads the extra registration data.
     * 
     * @param candidateId
     * @param regSysId
     * @return Reg Extra data.
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public ExtraRegData getExtraRegData(String candidateId, String regSysId)
            throws RegistrationException, DatabaseAccessException;

    /**
     * Deletes the registration.
     * 
     * @param apntmtId
     * @param regSysId
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public void deleteRegistration(String apntmtId, String regSysId)
            throws RegistrationException, DatabaseAccessException;

    /**
     * The returned int is the resulting count; -1 is used where counting is not kept.
     */
    public int incrementPkgRegCountForSite(String sitecode, String pkgId,
            Calendar date) throws RegistrationException, DatabaseAccessException;

    public int decrementPkgRegCountForSite(String sitecode, String pkgId,
            Calendar date) throws RegistrationException, DatabaseAccessException;

    public int setPkgRegCountForSite(String sitecode, String pkgId,
            Calendar date, int setToCount) throws RegistrationException,
            DatabaseAccessException;

    /**
     * May return null where no mapping is kept.
     */
    public List<PackageMapping> loadTestCodeMap()
            throws DatabaseAccessException;

    public long getTestCodeMapUpdateTimestamp() throws DatabaseAccessException;

    /**
     * Keys are prefixes. Null is allowed when no map is available.
     */
    public Map<String, List<Integer>> getSiteTypeMapByPrefixFromPgmDetails();

    /**
     * A null set is possible where site lookup is not supported.
     */
    public Set<String> getAllSiteCodesForAppointments(int startTimeOfRoster,
            int endTimeOfRoster, boolean includeIbt1Sites);

    public String getReqdTextData(String toolsServiceId, String apptNumber)
            throws RegistrationException, DatabaseAccessException;

    public void updateRegDataReqdTxt(String apptNum, String regSysId, String newRegDataReqdTxt) throws RegistrationException;

    public String getExternalApptNum(String toolsServiceId, String apptNumber);

    /**
     * These defaults return null; callers must treat null as "not available".
     */
    default String getAppointmentStudentId(String toolsServiceId, String apptNumber) {
    	return null;
    }

    default String getAppointmentPassword(String toolsServiceId, String apptNumber) {
    	return null;
    }

    default List<String> getRpVendorIdList() {
    	return null;
    }

	/**
	 * Find the remote proctoring registrations for the given test centers and day range.
	 * @param rpTestCenters test centers to use in query filter
	 * @param daysBackToRPLoadAppts days back to use in query filter
	 * @param daysInAdvanceToRPLoadAppts days in advance to use in query filter
	 * @return CompleteRegistrationData[]
	 */
	public CompleteRegistrationData[] findRPRegistrations(String rpTestCenters,
			int daysBackToRPLoadAppts, int daysInAdvanceToRPLoadAppts);

    public void updateRegistrationExtraRegData(String apntmtId, String regSysId, String center,
                             ExtraRegData extraData) throws RegistrationException;

    public void updateRegistrationExtraRegData(
            List<NoteAppointmentData> noteAppointmentDataList) throws RegistrationException;
}
