package org.synorel.ibt.external.services.prometric;

import java.util.regex.Pattern;

import org.synorel.ibt.delivery.common.CommonUtil;
import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.NDCRestServiceLookUp;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegSystemData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestTokenManagerImp implements TestTokenManager {

	/** Reference to the log. */
	private static final Logger LOG = LoggerFactory.getLogger(TestTokenManagerImp.class);

	public static final int TOKEN_TIMEOUT_SHORT_TEN_MINUTES = 10*60*1000;

	private static TokenTimoutHashtable tokenMap = new TokenTimoutHashtable(TOKEN_TIMEOUT_SHORT_TEN_MINUTES);

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Return a secure token for the appointment.
	 * @param etsAppointmentId ETS Appointment ID.
	 * @param passedRegSysId The registration system passed in by the caller.
	 * @param validate Whether to validate the input parameters.
	 * @return Secure token.
	 * @throws Exception Unable to generate token.
	 */
	@Override
	public String getTokenValidate(String etsAppointmentId,  String passedRegSysId, boolean validate) throws Exception {

		LOG.info("LaunchTestSequence : Token requested for appt-id : [{}], regsys-id [{}], validate : [{}]", etsAppointmentId, passedRegSysId, validate);

		String regSysId = RegistrationSubsystem.determineRegistrationSystemId(
				etsAppointmentId, passedRegSysId);

		// The registration system data may translate the regSysId.
		RegSystemData regSystemData = RegSystemData.lookup(regSysId);
		if (regSystemData != null) {
			regSysId = regSystemData.getRegistrationSystemId();
			if (! regSysId.equals(passedRegSysId)) {
				LOG.error("TestTokenService : regSysId was translated from [{}] to [{}]", passedRegSysId, regSysId);
			}
		}


		if (validate)  {
			try {
				// Simple checks on input parameters.
				validateParams(etsAppointmentId, regSysId);
			} catch (Exception e) {
				LOG.error(e.getMessage());
				throw(e);
			}
		}

		String token;
		try {

			LOG.debug("TestTokenService : request for [apntmtId,regSysId] : [{},{}]", etsAppointmentId, regSysId);

			// Generate the secure token
			token = generateSecureToken(etsAppointmentId);

			// Record the token according to the container mode
			if ( ServerProperties.getContainerType() == 1 ) {

            // Appointment data must exist before a token can be issued.
            TestAppointmentData apntmtData = null;

            if (ServerProperties.isServerCloudMode()) {
                apntmtData = NDCRestServiceLookUp
                  .getRegistrationRestClientServiceImpl()
                  .getAppointmentData(etsAppointmentId, regSysId, false);
            } else {
               apntmtData = ServerUtility
                  .getResult1AccessTestSession().getAppointmentData(
                     etsAppointmentId, regSysId, false);
            }

            if (apntmtData == null) {
					LOG.debug("TestTokenService : Looks like a token request was made without");
					LOG.debug("TestTokenService : first submitting a valid image");
					throw new Exception(
							"TestTokenService : Error : A token request was made but appointment data not found");
				}

        int seq = 0;

        if (ServerProperties.isServerCloudMode()) {
                seq = NDCRestServiceLookUp.getIasAdminRestClientImpl()
                    .getSessionRecordNextSeq(etsAppointmentId,
                        regSysId, 6);
        } else {
             seq = ServerUtility
                    .getResult1AccessTestSession().getSessionRecordNextSeq(
                              etsAppointmentId, regSysId);
        }


        TestSessionData recoveryData = new TestSessionData(
								etsAppointmentId, regSysId, 6, seq);
        byte[] launchDataAsBytes = token.getBytes();
        recoveryData.setRecoveryData(launchDataAsBytes,
              launchDataAsBytes.length);

        if (ServerProperties.isServerCloudMode()) {
           NDCRestServiceLookUp.getIasAdminRestClientImpl().insertSessionRecordData(recoveryData);
        } else {
           ServerUtility.getResult1AccessTestSession().insertSessionRecordData(recoveryData);
        }


			} else if ( ServerProperties.getContainerType() == 3 ) {
            // Keep the token in memory for the configured live duration.
            long iasTokenLiveDuration = Long.parseLong(System.getProperty(
                  "ibt.cacheproxy.iastoken.liveduration", "3600000")); // default
                                                                       // 1
                                                                       // hr
            setTokenWithTimeOut(token, etsAppointmentId,
                  iasTokenLiveDuration);
			}

		} catch (Exception thrown) {
			LOG.error("TestTokenService : Error : {}  while generating token for [{}]",
					thrown.getMessage(), etsAppointmentId);
			thrown.printStackTrace();
			throw thrown;
		}

		LOG.info("LaunchTestSequence : Token returned [{}] for appt-id : [{}], regsys-id [{}], validate : [{}]",
				SystemUtils.obfuscateString(token), etsAppointmentId, passedRegSysId, validate);
		return token;
	}

	/**
	 * Return a secure token for the appointment.
	 * @param etsAppointmentId ETS Appointment ID.
	 * @param passedRegSysId The registration system passed in by the caller.
	 * @param validate Whether to validate the input parameters and require a candidate photo.
	 * @return Secure token.
	 * @throws Exception Unable to generate token.
	 */
	@Override
	public String getMode1TokenValidate(String etsAppointmentId,  String passedRegSysId, boolean validate) throws Exception {

		String regSysId = RegistrationSubsystem.determineRegistrationSystemId(
				etsAppointmentId, passedRegSysId);

		// The registration system data may translate the regSysId.
		RegSystemData regSystemData = RegSystemData.lookup(regSysId);
		if (regSystemData != null) {
			regSysId = regSystemData.getRegistrationSystemId();
			if ( (regSysId != null) && (! regSysId.equals(passedRegSysId)) ) {
				LOG.error("TestTokenService : regSysId was translated from [{}] to [{}]", passedRegSysId, regSysId);
			}
		}


		if (validate)  {
			try {
				// Simple checks on input parameters.
				validateParams(etsAppointmentId, regSysId);
			} catch (Exception e) {
				LOG.error(e.getMessage());
				throw(e);
			}
		}

		String token;
		try {

			LOG.debug("TestTokenService : request for [apntmtId,regSysId] : [{},{}]", etsAppointmentId, regSysId);

			// Generate the secure token
			token = generateSecureToken(etsAppointmentId);

			// Record the token according to the container mode
			if ( ServerProperties.getContainerType() == 1 ) {

            // Appointment data must exist before a token can be issued.
            TestAppointmentData apntmtData = ServerUtility
                  .getResult1AccessTestSession().getAppointmentData(
                        etsAppointmentId, regSysId, false);

				if (apntmtData == null) {
					LOG.debug("TestTokenService : Looks like a token request was made without");
					LOG.debug("TestTokenService : first submitting a valid image");
					throw new Exception(
							"TestTokenService : Error :  A token request was made without first " +
							"successfully submitting an image.");
				}

            int seq = ServerUtility
                  .getResult1AccessTestSession().getSessionRecordNextSeq(
                        etsAppointmentId, regSysId,
                        6);

				TestSessionData recoveryData = new TestSessionData(
								etsAppointmentId, regSysId, 6, seq);
            byte[] launchDataAsBytes = token.getBytes();
            recoveryData.setRecoveryData(launchDataAsBytes,
                  launchDataAsBytes.length);

				ServerUtility.getResult1AccessTestSession().insertSessionRecordData(recoveryData);
			} else if ( ServerProperties.getContainerType() == 3 ) {
				byte[] photo =  ServerUtility.getResult1AccessRegistration().getPhoto(etsAppointmentId, regSysId);

				if (photo == null) {
					if (validate) {
						LOG.debug("TestTokenService : Looks like a token request was made without");
						LOG.debug("TestTokenService : first submitting a valid image");
						throw new Exception(
								"TestTokenService : Error :  A token request was made without first " +
								"successfully submitting an image.");
					}
					LOG.warn("TestTokenService : Candidate photo not found.  Validate false, " +
							"so continue without candidate image ...");
				}
				setToken(token, etsAppointmentId);
			}

		} catch (Exception thrown) {
			LOG.error("TestTokenService : Error : {}  while generating token for [{}]",
					thrown.getMessage(), etsAppointmentId);
			thrown.printStackTrace();
			throw thrown;
		}


		LOG.debug("TestTokenService : Sending token [{}]", SystemUtils.obfuscateString(token));
		return token;
	}

	private static void validateParams(String etsAppointmentId,
			String regSysId) throws Exception {
		if (etsAppointmentId == null) {
			throw new Exception(
					"TestTokenService : Appointment ID cannot be null.");
		}

		if ("".equals(etsAppointmentId)) {
			throw new Exception(
					"TestTokenService : Appointment ID cannot be empty.");
		}

		if (! checkRegEx(etsAppointmentId, "^\\d{16}$")) {
			throw new Exception(
					"TestTokenService : Appointment ID does not conform to valid format.");
		}

		if (regSysId == null) {
			throw new Exception(
					"TestTokenService : RegSysId cannot be null.");
		}

		if ("".equals(regSysId)) {
			throw new Exception(
					"TestTokenService : RegSysId cannot be empty.");
		}

		if (! checkRegEx(regSysId, "^\\w{1,6}$")) {
			throw new Exception(
			"TestTokenService : RegSysId asdf [" + regSysId + "] does not conform to valid format.");
		}

		return;
	}

	private static boolean checkRegEx(String value, String pattern) {
		boolean result;

		try {
			result = Pattern.matches(pattern, value);
		} catch (Exception e) {
			result = false;
		}

		return(result);
	}

	/**
	 * The mapping of token to candidate ID.
	 * @param token The key to the mapping.
	 * @return The candidate ID.
	 */
	@Override
	public String lookupToken(String token) {
		return(tokenMap.get(token));
	}

	/**
	 * Store a token for a candidate.
	 * @param token The token.
	 * @param candId The candidate ID to which the token applies.
	 */
	@Override
	public void setToken(String token, String candId) {
		tokenMap.put(token, candId);

		return;
	}

	@Override
	public void setTokenWithTimeOut(String token, String candId, long timeout) {
		tokenMap.put(token, candId, timeout);

		return;
	}

	@Override
	public String getToken(String etsAppointmentId, String regSysId)
			throws Exception {
		return getTokenValidate(etsAppointmentId, regSysId, true);
	}


	@Override
	public String getMode1Token(String etsAppointmentId, String regSysId)
			throws Exception {
		return getMode1TokenValidate(etsAppointmentId, regSysId, false);
	}


	public String generateSecureToken(String etsAppointmentId) throws Exception {
		String randomToken;
		String token;

		randomToken = CommonUtil.getSecuredRandomNumber();

		// Secure token covers appointment ID, current time in
		// milliseconds, and a random number.
		token = etsAppointmentId + ":" +
				String.valueOf(System.currentTimeMillis()) + ":" +
				randomToken;

		return token;
	}

}
