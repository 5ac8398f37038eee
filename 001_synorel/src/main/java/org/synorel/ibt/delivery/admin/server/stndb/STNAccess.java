package org.synorel.ibt.delivery.admin.server.stndb;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Candidate data of STN appointments, for the remote systems the server reports candidate events to.
 */
public class STNAccess {

    /**
     * The candidate data of an appointment as the ATS event outcome takes it (ATSClient), from the
     * appointment's registration data.
     */
    public Hashtable<String, String> getCandidateInfoForATS(String apptId, String regSysId) throws Exception {
        RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(apptId, regSysId);
        if (regData == null) {
            throw new Exception("No registration data of appointment [" + apptId + ", " + regSysId + "]");
        }
        Hashtable<String, String> data = new Hashtable<String, String>();
        put(data, "CandidateProfileId", apptId);
        if (regData.getTestTakerName() != null) {
            put(data, "First Name", regData.getTestTakerName().getFirstName());
            put(data, "Middle Name", regData.getTestTakerName().getMiddleName());
            put(data, "Last Name", regData.getTestTakerName().getLastName());
        }
        put(data, "TestName", regData.getTestPackageCode());
        put(data, "AlternateTestId", regData.getAdministrationId());
        if (regData.getAdminDate() != null) {
            put(data, "AdminDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(regData.getAdminDate().getTime()));
        }
        if (regData.getTestCenter() != null) {
            put(data, "Sitecode", regData.getTestCenter().getTestCenterCode());
            put(data, "SiteName", regData.getTestCenter().getName());
        }
        return data;
    }

    private static void put(Hashtable<String, String> data, String key, String value) {
        if (value != null) {
            data.put(key, value);
        }
    }
}
