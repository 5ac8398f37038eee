/*
 * Web service that issues launch tokens for appointments. The public methods work out a
 * registration system id and then call getTokenValidate. That method translates the id, can check
 * its format, and builds the token from the appointment id, the time and a random part. In the
 * test-taker container it requires existing appointment data and writes a session record holding
 * the token. In the servlet container it requires a stored photo and keeps the token in a map that
 * expires entries after ten minutes, which lookupToken reads.
 */
package org.synorel.ibt.external.services.prometric;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegSystemData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
public class TestTokenService {

    private static final Logger LOG = LoggerFactory
            .getLogger(TestTokenService.class);

    // tokens expire after 10 minutes
    private static TimeoutHashtable<String, String> tokenMap = new TimeoutHashtable<String, String>(
            10 * 60 * 1000);

    /**
     * Used for the unpredictable part of each token; one static instance serves every request.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * new BigInteger(1, bytes) reads the 16 bytes as a non-negative number, and %032x pads it to
     * 32 hex digits; for example, a value of 0x1f comes out as 30 zeros followed by 1f.
     */
    private static String randomTokenPart() {
        byte[] bytes = new byte[16];
        TOKEN_RANDOM.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    /**
     * Returns the appointment id for a token, or null once the token has expired or was never
     * stored in this container.
     */
    public static String lookupToken(String token) {
        return tokenMap.get(token);
    }

    private static void setToken(String token, String appointmentId) {
        tokenMap.put(token, appointmentId);
    }

    @WebMethod
    public String getTokenNoRegSys(
            @WebParam(name = "etsAppointmentId") String etsAppointmentId)
            throws Exception {
        RegistrationSubsystem regSvc = new RegistrationSubsystem();

        String regSysId = regSvc.determineRegistrationSystemId(etsAppointmentId);
        return getToken(etsAppointmentId, regSysId);

    }

    /**
     * Create a token for the given appointment, validating the parameters.
     *
     * @param etsAppointmentId the appointment the token is created for
     * @param regSysId the registration system id
     * @return the token
     */
    @WebMethod
    public String getToken(
            @WebParam(name = "etsAppointmentId") String etsAppointmentId,
            @WebParam(name = "regSysId") String regSysId) throws Exception {
        return getTokenValidate(etsAppointmentId, regSysId, true);
    }

    /**
     * The token is issued for masterApptId; etsAppointmentId appears only in the debug log.
     */
    @WebMethod
    public String getTokenWithMasterID(
    		@WebParam(name = "etsAppointmentId") String etsAppointmentId,
            @WebParam(name = "regSysId") String regSysId,
            @WebParam(name = "masterApptId") String masterApptId) throws Exception {
    	LOG.debug("getToken({},{},{})",new Object[] {etsAppointmentId,regSysId,masterApptId});
    	return getTokenValidate(masterApptId, regSysId, true);
    }

    @WebMethod
    public String getTokenNoRegSysValidate(
            @WebParam(name = "etsAppointmentId") String etsAppointmentId,
            @WebParam(name = "validate") boolean validate) throws Exception {
        RegistrationSubsystem regSvc = new RegistrationSubsystem();

        String regSysId = regSvc.determineRegistrationSystemId(etsAppointmentId);
        return getTokenValidate(etsAppointmentId, regSysId, validate);

    }

    @WebMethod
    public String getTokenValidate(
            @WebParam(name = "etsAppointmentId") String etsAppointmentId,
            @WebParam(name = "passedRegSysId") String
            passedRegSysId, @WebParam(name = "validate") boolean validate)
            throws Exception {
        String token = null;

        // translate the passed id to the proper registration system
        String regSysId = RegSystemData.lookup(
                RegistrationSubsystem.determineRegistrationSystemId(etsAppointmentId, passedRegSysId))
        		.getRegistrationSystemId();

        // for debugging
        if (!regSysId.equals(passedRegSysId)) {
            // The translated id replaces the passed one for validation, the appointment lookup and
            // the session record.
            LOG.error("TestTokenService : regSysId was translated from [{}] to [{}]",
                    passedRegSysId, regSysId);
        }

        // When validate is false, the format checks are skipped and the ids go straight to token
        // creation.
        if (validate) {
            try {
                validateParams(etsAppointmentId, regSysId);
            } catch (Exception vEx) {
                LOG.error(vEx.getMessage());
                throw vEx;
            }
        }

        try {
            LOG.debug("TestTokenService : request for [apntmtId,regSysId] : [{},{}]",
                    etsAppointmentId, regSysId);
            // Token format is appointment:millis:random, for example 1234567890123456:<current
            // millis>:<32 hex digits>.
            token = etsAppointmentId + ":" + System.currentTimeMillis() + ":" + randomTokenPart();
            // create a record indicating that this appointment is in
            // session with this token
            if (ServerProperties.getContainerType() == 1) { // test taker container
                // Container type 1 needs appointment data for this appointment to exist already;
                // without it no token is issued.
                if (null == ServerUtility
                        .getResult1AccessTestSession()
                        .getAppointmentData(etsAppointmentId, regSysId, false)) {
                    LOG.debug("TestTokenService : Looks like a token request was made without");
                    LOG.debug("TestTokenService : first submitting a valid image");
                    throw new Exception(
                            "TestTokenService : Error :  A token request was made without first successfully submitting an image.");
                }

                // Asks for the next sequence number for this appointment's session records, so the
                // new record comes after those already stored.
                int nextSeq = ServerUtility.getResult1AccessTestSession()
                        .getSessionRecordNextSeq(etsAppointmentId, regSysId);

                // record type 6: token retrieved
                TestSessionData testSessionData = new TestSessionData(
                        etsAppointmentId, regSysId,
                        6,
                        nextSeq);
                // String.getBytes uses the platform default charset; the token holds only ASCII
                // digits, colons and hex, so its length in bytes equals its number of characters.
                byte tokenBytes[] = token.getBytes();
                testSessionData.setRecoveryData(tokenBytes, tokenBytes.length);
                ServerUtility.getResult1AccessTestSession()
                        .insertSessionRecordData(testSessionData);

            } else if (ServerProperties.getContainerType() == 3) { // servlet container

                // Container type 3 needs a stored photo instead; for any other container type the
                // token is returned without any record or map entry.
                if (null == ServerUtility.getResult1AccessRegistration()
                        .getPhoto(etsAppointmentId, regSysId)) {

                    LOG.debug("TestTokenService : Looks like a token request was made without");
                    LOG.debug("TestTokenService : first submitting a valid image");
                    throw new Exception("TestTokenService : Error :  A token request was made without first successfully submitting an image.");

                }
                // The only place a token enters tokenMap, so lookupToken finds only tokens issued
                // in the servlet container.
                setToken(token, etsAppointmentId);
            }
        } catch (Exception getTokenEx) {
            // Any failure is logged with the appointment id and rethrown, so the caller receives
            // no token.
            LOG.error("TestTokenService : Error : {}  while generating token for [{}]",
                    getTokenEx.getMessage(), etsAppointmentId);
            getTokenEx.printStackTrace();
            throw getTokenEx;
        }

        LOG.debug("TestTokenService : Sending token [{}]", token);
        return token;
    }

    /**
     * Checks run in order: null, then empty, then pattern, for the appointment id first and the
     * registration id second; for example, apptId "123" passes the first two and fails the
     * 16-digit pattern.
     */
    private static void validateParams(String apptId, String regSysId)
            throws Exception {
        if (apptId == null) {
            throw new Exception(
                    "TestTokenService : Appointment ID cannot be null.");
        }
        if ("".equals(apptId)) {
            throw new Exception(
                    "TestTokenService : Appointment ID cannot be empty.");
        }

        if (!checkRegEx(apptId, "^\\d{16}$")) {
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

        if (!checkRegEx(regSysId, "^\\w{1,6}$")) {
            throw new Exception(
                    "TestTokenService : RegSysId asdf [" + regSysId + "] does not conform to valid format.");
        }
    }

    /**
     * Pattern.matches needs the whole input to match; any exception from the match, such as one
     * caused by a bad pattern, is turned into false.
     */
    private static boolean checkRegEx(String input, String pattern) {
        boolean retVal = false;
        try {
            retVal = Pattern.matches(pattern, input);
        } catch (Exception chkRegEx) {
            retVal = false;
        }
        return retVal;
    }

}
