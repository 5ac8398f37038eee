/*
 * Turns a test launch into a quick launch under the QUICK registration system.
 * makeQuickLaunchModifications first replaces apntmtID with a generated QL0-prefixed id. It then
 * creates a registration with fixed test-taker and test-center data, submits a stored sample image
 * for it and fetches a new token. It also narrows the apntmtID and token patterns to the QL0 form.
 * Cloud mode chooses the REST admin client over the Result1 access registration for sequence
 * numbers and registration creation.
 */
package org.synorel.ibt.external.services.prometric;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Properties;

import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.NDCRestServiceLookUp;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickLaunchService extends TestLaunchService implements LaunchService {

    private static final Logger LOG = LoggerFactory.getLogger(QuickLaunchService.class);

	public static final String PARAM_QLAUNCH = "qlaunch";

	/**
	 * Same value as the inherited constant, which it hides within this class.
	 */
	public static final String QUICK_LAUNCH_REG_SYS_ID = "QUICK";

	public String getQLaunch() {
		return getParamValueByName(PARAM_QLAUNCH);
	}

	/**
	 * qlaunch is added after all inherited parameters, so it comes last in getLaunchParameters.
	 */
	public QuickLaunchService() throws Throwable {
		super();

		this.getParameters().add(new POSTParameter(PARAM_QLAUNCH, "^\\S+$"));
	}

	private String generateQuickLaunchId() throws Throwable {
		int seqNo;
		try {
		    if (ServerProperties.isServerCloudMode()) {
		        seqNo = NDCRestServiceLookUp.getIasAdminRestClientImpl().getQuickLaunchNextSeqNumber();
		    } else {
		        seqNo = ServerUtility.getResult1AccessRegistration().getQuickLaunchNextSeqNumber();
		    }
			// A zero or negative sequence number counts as a failure; the catch below logs and
			// rethrows it like any other error.
			if (seqNo <= 0) {
				String e = "QuickLaunchService : Invalid NEXTVAL when fetching from oracle : "
						+ seqNo;
				throw new Throwable(e);
			}
		} catch (Throwable t) {
			LOG.error("QuickLaunchService : Error while generating Id for QuickLaunch", t);
			throw t;
		}

		String retVal = "" + seqNo;

		// Left-pad the sequence number with 0s to 13 digits,
		// then prefix 'QL0'.
		while (retVal.length() < 13) {
			retVal = "0" + retVal;
		}

		retVal = "QL0" + retVal;

		return retVal;
	}

	private void submitQuickLaunchImage(String pkgId) throws Throwable {

		// The image buffer is sized from the file length of qlaunch.jpg in the sample image
		// location.
		File f = new File(ServerProperties.getSampleImageLocation() + "/qlaunch.jpg");

		byte data[] = new byte[(int) f.length()];

		try (FileInputStream fis = new FileInputStream(f)) {
			fis.read(data);
		}
		CandidateImageService cis = new CandidateImageService();
		// The registration is created first and the image is submitted for it, so the apntmtID
		// parameter must already hold the generated id.
		RegData regData = generateAppointment(pkgId);
		cis.internalSubmitImage(this.getParamObjectByName(PARAM_APNTMTID).getParamValue(), QUICK_LAUNCH_REG_SYS_ID, data, regData);
	}

	private void getNewToken() throws Throwable {

		@SuppressWarnings("unused")
		TestTokenService tts = new TestTokenService();

		// Validation uses the new apntmtID with firstAttempt false, and the returned token
		// replaces the token parameter.
		String token = new TestTokenService().getTokenValidate(this.getParamObjectByName(PARAM_APNTMTID).getParamValue(),
				 QUICK_LAUNCH_REG_SYS_ID, false);
		getParamObjectByName(PARAM_TOKEN).setParamValue(token);
		getParamObjectByName(PARAM_TOKEN).setRegex("^QL0(\\w|:)+$");
	}

    private RegData generateAppointment(String pkgId) throws Throwable {
        String apntmtId = getParamObjectByName(TestLaunchService.PARAM_APNTMTID).getParamValue();
        String regSysId = getParamObjectByName(TestLaunchService.PARAM_REGSYSID).getParamValue();
        String sitecode = getParamObjectByName(TestLaunchService.PARAM_SITECODE).getParamValue();
        // Whatever regSysID was supplied, the registration is created under QUICK.
        regSysId = QUICK_LAUNCH_REG_SYS_ID;

        RegData data = new RegData();

        data.setAppointmentId(apntmtId);
        data.setRegistrationSystemId(regSysId);
        data.setTestPackageCode(pkgId);
        // The admin date is the current time.
        data.setAdminDate(Calendar.getInstance());
        data.setDeliveryGroupId("NA");
        data.setAdministrationId("1");
        data.setCompletedURL("completedURL");
        data.setIncompleteURL("incompleteURL");

        RegData.TestCenterType testCenter = new RegData.TestCenterType();

        testCenter.setName("Quick Launch Test Center");
        testCenter.setAddress(new String[]{"Building 1", "Sample Road"});
        testCenter.setCity("Sampletown");
        testCenter.setCountryCode("US");
        testCenter.setStateProvince("NJ");
        testCenter.setTimeZone("EDT");
        testCenter.setTestCenterCode(sitecode);

        // Whether a cache proxy server is required comes from the server properties.
        Properties serverProps = (Properties) System.getProperties().get("ibt.server.properties");
        // Boolean.valueOf yields false when the key is absent, so no cache proxy server is the
        // default.
        boolean cpNeeded = Boolean.valueOf((String)serverProps.get("ibt.quicklaunch.cp.required"));

        testCenter.setCacheProxyServer(cpNeeded);

        // Site type comes from the first letter of sitecode, for example "S12" becomes
        // "Strategic"; other letters leave it empty.
        String sitetype = "";
        if (sitecode.startsWith("A")) {
            sitetype = "APnC";
        }
        if (sitecode.startsWith("I")) {
            sitetype = "IT";
        }
        if (sitecode.startsWith("S")) {
            sitetype = "Strategic";
        }
        testCenter.setSiteType(sitetype);

        data.setTestCenter(testCenter);

        // Nothing really fancy here. Just making up names for
        // the test taker.
        RegData.PersonName testTaker = new RegData.PersonName();
        testTaker.setFirstName("Quick");
        testTaker.setLastName("Launch");
        data.setTestTakerName(testTaker);

        try {
            if (ServerProperties.isServerCloudMode()) {
                NDCRestServiceLookUp.getIasAdminRestClientImpl().createRegistration(data, new ExtraRegData());
            } else {
                ServerUtility.getResult1AccessRegistration().createRegistration(data, new ExtraRegData());
            }
        } catch (RegistrationException e) {
            LOG.error(e.getMessage());
            throw new Exception("An internal error occurred while trying to perform the quicklaunch");
        }
        return data;
    }

	public String getPackageId(String code) throws Throwable {

	    String retVal = null;
	    try {
	        // Resolution failures are logged together with the offending qlaunch value and
	        // rethrown unchanged.
	        retVal = TestCodeMapCache.getInstance().resolvePkgIdByFriendlyNameForQL(code);
	    } catch (Exception e) {
	        String error = "Invalid value [" + code + "] for " + PARAM_QLAUNCH + ".";
	        LOG.error("QuickLaunchService : " + error, e);
	        throw e;
	    }
	    return retVal;
	}

	public void makeQuickLaunchModifications(String pkgId) throws Throwable {

		// Order matters: the id is set first because image submission and token fetching both read
		// the apntmtID parameter.
		String newApntmtId = generateQuickLaunchId();

		POSTParameter apntmtIdParam = this.getParamObjectByName(PARAM_APNTMTID);
		apntmtIdParam.setParamValue(newApntmtId);
		apntmtIdParam.setRegex("^QL0\\d{13}$");

		if (newApntmtId != null) {
			submitQuickLaunchImage(pkgId);
			getNewToken();
		}
	}
}
