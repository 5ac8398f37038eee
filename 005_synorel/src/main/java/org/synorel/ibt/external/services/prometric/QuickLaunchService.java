package org.synorel.ibt.external.services.prometric;

import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Properties;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickLaunchService extends TestLaunchService implements
        LaunchService {
    /** Logger */
    private static final Logger LOG = LoggerFactory
            .getLogger(QuickLaunchService.class);

    /* Special parameter names */
    public static final String PARAM_QLAUNCH = "qlaunch";

    /**
     * Registration system id used for the synthetic registration, its image and its token.
     */
    public static final String QUICK_LAUNCH_REG_SYS_ID = "QUICK";

    /**
     * Returns the value of the qlaunch parameter
     * 
     * @return Value of the qlaunch parameter found or empty string if not found
     */
    public String getQLaunch() {
        // Returns "" when the parameter is absent.
        return this.getParamValueByName(PARAM_QLAUNCH);
    }

    /**
     * Creates the new quick launch service object and adds the quick launch
     * parameter to the parameters inherited from the base class.
     * 
     * @throws Throwable
     *             If some parameters fail to be initialized
     */
    public QuickLaunchService() throws Throwable {
        /*
         * Starting with the abstract class parameters, initialize the base
         * class
         */
        super();		
        /* Now add the special parameters for this launch service */
        this.getParameters().add(new POSTParameter(PARAM_QLAUNCH, "^\\S+$"));
    }

    /**
     * Creates a new quick launch id from the database sequence.
     * 
     * @return A new tracking number to be used with this appointment.
     * 
     */
    private String cleanupExpiredEntries() throws Throwable {
        /*
         * The tracking number is the next sequence value left padded with
         * zeroes to 13 digits and prefixed with "QL0", giving a 16 character
         * string.
         */
        String quickId = "";
        try {
            // Values of zero or below are rejected before any id is built.
            int nextId = ServerUtility.getResult1AccessRegistration()
                    .getQuickLaunchNextSeqNumber();
            if (nextId <= 0) {
                throw new Throwable(
                        "QuickLaunchService : Invalid NEXTVAL when fetching from oracle : "
                                + nextId);
            }
            // Example: 42 becomes "0000000000042", and the method returns "QL00000000000042",
            // which is 16 characters. A value longer than 13 digits is not truncated, and the
            // resulting id would fail the "^QL0\\d{13}$" regex.
            quickId = "" + nextId;
            // Left pad with zeroes until we get to 13 characters
            while (quickId.length() < 13) {
                quickId = "0" + quickId;
            }
        } catch (Throwable e) {
            LOG.error(
                    "QuickLaunchService : Error while generating Id for QuickLaunch",
                    e);
            throw e;
        }

        /* Here is the final result */
        return "QL0" + quickId;
    }

    /**
     * Generate sample image and save to quicklaunch registration
     * 
     * @throws Throwable
     *             If file can not be read or saved correctly
     */
    private void submitSampleImage(String testCode) throws Throwable {
        File file = new File(ServerProperties.getSampleImageLocation()
                + "/qlaunch.jpg");
        // The buffer is sized from the file length, which is cast to int.
        byte[] bytes = new byte[(int) file.length()];

        FileInputStream fis = new FileInputStream(file);
        try {
            fis.read(bytes);
        } finally {
            fis.close();
        }

        CandidateImageService imageService = new CandidateImageService();
        // The registration is created first and handed over. This lets internalSubmitImage skip
        // the 16-digit lookup that a QL0 id would fail.
        RegData tmpRegData = createQuickLaunchRegistration(testCode);
        imageService.internalSubmitImage(this.getParamObjectByName("apntmtID")
                .getParamValue(), QUICK_LAUNCH_REG_SYS_ID, bytes, tmpRegData);
    }

    /**
     * Replace the token on the POST parameter list based on the session
     * information
     * 
     * @throws Throwable
     *             If the token service is not able to re-issue the security
     *             token
     */
    private void refreshToken() throws Throwable {
        /* Sync the symmetric token value */
        TestTokenService tokenService = new TestTokenService();
        TestTokenService toCheck = new TestTokenService();
        // The token is issued for the current apntmtID value, so apntmtID must already hold the
        // quick launch id.
        String newToken = toCheck.getTokenValidate(this.getParamObjectByName(
                "apntmtID").getParamValue(), QUICK_LAUNCH_REG_SYS_ID, false);
        this.getParamObjectByName("token").setParamValue(newToken);
        // The regex is widened so the re-issued QL0-prefixed token passes verification.
        this.getParamObjectByName("token").setRegex("^QL0(\\w|:)+$");

    }

    /**
     * Creates a quick launch registration for the specified admin data
     * 
     * @param content
     *            The content to associate with the registration
     * @return The registration data for the quick launch
     * @throws Throwable
     *             The registration information can not be stored using the
     *             registration system.
     */
    private RegData createQuickLaunchRegistration(String content)
            throws Throwable {
        // apntmtID must already have been replaced with the quick launch id when this runs.
        final String appointmentId = this.getParamObjectByName("apntmtID")
                .getParamValue();
        final String testId = this.getParamObjectByName("regSysID")
                .getParamValue();
        final String testCodeSite = this.getParamObjectByName("sitecode")
                .getParamValue();

        String regSysId = QUICK_LAUNCH_REG_SYS_ID;
        final String newAppointmentId = appointmentId;

        RegData newrd = new RegData();
        newrd.setAppointmentId(newAppointmentId);
        newrd.setRegistrationSystemId(regSysId);

        // Test code for content
        newrd.setTestPackageCode(content);

        newrd.setAdminDate(Calendar.getInstance());
        newrd.setDeliveryGroupId("NA");

        // No authorization id is available for a quick launch, so a fixed
        // administration id is used
        String internalAuthId = "1";

        newrd.setAdministrationId(internalAuthId);
        newrd.setCompletedURL("completedURL");
        newrd.setIncompleteURL("incompleteURL");

        // Get the test center type ready
        RegData.TestCenterType testCenter = new RegData.TestCenterType();
        testCenter.setName("Quick Launch Test Center");
        testCenter.setAddress(new String[] { "Building 1", "Example Street" });
        testCenter.setCity("Sampletown");
        testCenter.setCountryCode("US");
        testCenter.setStateProvince("NJ");
        testCenter.setTimeZone("EDT");
        testCenter.setTestCenterCode(testCodeSite);
        // Needs a system property holding a Properties object. The flag is true only when
        // "ibt.quicklaunch.cp.required" is "true" in any case. If the key is absent, the flag is
        // false.
        Properties properties = (Properties) System.getProperties().get(
                "ibt.server.properties");
        testCenter.setCacheProxyServer(Boolean.valueOf((String) properties
                .get("ibt.quicklaunch.cp.required")));

        /*
         * The site type is derived from the first character of the site code
         */
        String siteType = "";
        if (testCodeSite.startsWith("A")) {
            siteType = "APnC";
        }
        if (testCodeSite.startsWith("I")) {
            siteType = "IT";
        }
        if (testCodeSite.startsWith("S")) {
            siteType = "Strategic";
        }
        testCenter.setSiteType(siteType);

        newrd.setTestCenter(testCenter);

        RegData.PersonName ptName = new RegData.PersonName();
        ptName.setFirstName("Quick");
        ptName.setLastName("Launch");
        newrd.setTestTakerName(ptName);

        // Adds a dummy admin
        try {
            // A RegistrationException is logged and replaced by a generic exception. Other
            // exceptions propagate unchanged.
            ServerUtility.getResult1AccessRegistration().createRegistration(
                    newrd, new ExtraRegData());
        } catch (RegistrationException re) {
            LOG.error(re.getMessage());
            throw new Exception(
                    "An internal error occurred while trying to perform the quicklaunch");
        }
        return newrd;
    }

    /**
     * Calculates the package identifier using the quick launch code specified
     * 
     * @param quickLaunchCode
     *            A quick launch code that maps to a package
     * @return The package id as a string that can be used by the content engine
     */
    public String getPackageId(String quickLaunchCode) throws Throwable {
        /* Content generation details */
        String packageId;
        try {
            // A failed lookup is logged and the original exception is rethrown.
            // Quick launch packages are mapped under the friendly name "QL:<code>".
            String friendlyName = quickLaunchCode.startsWith("QL:") ? quickLaunchCode : "QL:" + quickLaunchCode;
            packageId = TestCodeMapCache.getInstance().lookupTestCode(friendlyName, null);
            if (packageId == null) {
                throw new IllegalArgumentException("No package is mapped to " + friendlyName);
            }
        } catch (Exception e) {
            String error = "Invalid value [" + quickLaunchCode
                    + "] for qlaunch.";
            LOG.error("QuickLaunchService : " + error, e);
            throw e;
        }
        return packageId;
    }

    /**
     * Prepares the request parameters for a quick launch: assigns a new
     * appointment id, registers it with a sample image and re-issues the token.
     * 
     * @param testCode
     *            The test package code for the quick launch registration
     * @throws Throwable
     *             If some error occurs after modifying the request object
     */
    public void makeQuickLaunchModifications(String testCode) throws Throwable {
        String quickTrackingNumber = null;
        // Order matters: the id is assigned first, then the image step creates the registration
        // and saves the photo, and the token is re-issued last.
        quickTrackingNumber = cleanupExpiredEntries();

        /*
         * Now, clean the appointment id and fill with the quick launch
         * reference
         */
        POSTParameter aId = this.getParamObjectByName("apntmtID");
        aId.setParamValue(quickTrackingNumber);
        aId.setRegex("^QL0\\d{13}$");
        // cleanupExpiredEntries throws rather than returning null, so this branch always runs.
        if (quickTrackingNumber != null) {
            // Prepares the image if the quick launch was successful
            // this would save the template as the candidate picture
            submitSampleImage(testCode);

            // Having this synthetic appointment ID, the token has to be
            // re-issued for it
            refreshToken();

        }
    }
}
