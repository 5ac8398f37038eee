package org.synorel.ibt.external.services.prometric;

import java.util.regex.Pattern;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SOAP 1.2 over HTTP binding; every token call delegates to the shared manager singleton.
 */
@WebService
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class TestTokenService {

    /** Reference to the log. */
    private static final Logger LOG = LoggerFactory.getLogger(TestTokenService.class);

    /**
     * Five word characters, so it meets the one-to-six regSysId rule.
     */
    public static final String QUICK_LAUNCH_REG_SYS_ID = "QUICK";

    /**
     * Returns the candidate identified with the key.
     *
     * @param token
     *            The key.
     * @return The candidate identified with the key.
     */
    public static String lookupToken(String token) {
        // Static methods are not exposed as web operations by JAX-WS, so this is reachable only
        // from Java callers.
        return TestTokenManagerSingleton.getInstance().lookupToken(token);
    }

    public static void storeToken(String token, String candidateId, long timeout) {
        TestTokenManagerSingleton.getInstance().setTokenWithTimeOut(token, candidateId, timeout);
    }

    /**
     * Return a secure token. The registration system is determined from the
     * appointment ID.
     *
     * @param etsAppointmentId ETS Appointment ID.
     * @return Secure token.
     * @throws Exception
     *             Unable to generate token.
     */
    @WebMethod
    public String getTokenNoRegSys(@WebParam(name = "etsAppointmentId") String etsAppointmentId) throws Exception {
        RegistrationSubsystem regSystem = new RegistrationSubsystem();
        // The id is resolved here and then resolved again inside the manager with both arguments.
        return this.getToken(etsAppointmentId, regSystem.determineRegistrationSystemId(etsAppointmentId));
    }

    /**
     * Return a secure token.
     *
     * @param etsAppointmentId
     *            ETS Appointment ID.
     * @param regSysId
     *            The registration system for the appointment.
     * @return Secure token.
     * @throws Exception
     *             Unable to generate token.
     */
    @WebMethod
    public String getToken(@WebParam(name = "etsAppointmentId") String etsAppointmentId,
            @WebParam(name = "regSysId") String regSysId) throws Exception {
        // Validation is always on for this operation.
        return this.getTokenValidate(etsAppointmentId, regSysId, true);
    }

    @WebMethod
    public String getTokenWithMasterID(@WebParam(name = "etsAppointmentId") String etsAppointmentId, @WebParam(name = "regSysId") String regSysId,
            @WebParam(name = "masterApptId") String masterApptId) throws Exception {
        // etsAppointmentId is only logged; the token is validated, issued and recorded for
        // masterApptId.
        LOG.debug("getToken({},{},{})", etsAppointmentId, regSysId, masterApptId);
        return this.getTokenValidate(masterApptId, regSysId, true);
    }

    /**
     * Return a secure token.
     *
     * @param etsAppointmentId
     *            ETS Appointment ID.
     * @param validate
     *            Whether or not to validate the input parameters.
     * @return Secure token.
     * @throws Exception
     *             Unable to generate token.
     */
    @WebMethod
    public String getTokenNoRegSysValidate(@WebParam(name = "etsAppointmentId") String etsAppointmentId, @WebParam(name = "validate") boolean validate)
            throws Exception {
        RegistrationSubsystem regSystem = new RegistrationSubsystem();
        // With validate false the format checks are skipped, but registration system translation
        // still applies.
        return this.getTokenValidate(etsAppointmentId, regSystem.determineRegistrationSystemId(etsAppointmentId), validate);
    }

    /**
     * Return a secure token.
     *
     * @param etsAppointmentId
     *            ETS Appointment ID.
     * @param passedRegSysId
     *            The registration system for the appointment.
     * @param validate
     *            Whether or not to validate the input parameters.
     * @return Secure token.
     * @throws Exception
     *             Unable to generate token.
     */
    @WebMethod
    public String getTokenValidate(@WebParam(name = "etsAppointmentId") String etsAppointmentId, @WebParam(name = "passedRegSysId") String passedRegSysId,
            @WebParam(name = "validate") boolean validate) throws Exception {
        // passedRegSysId may be null or blank; the manager determines the registration system from
        // the appointment ID.
        return TestTokenManagerSingleton.getInstance().getTokenValidate(etsAppointmentId, passedRegSysId, validate);
    }

    private static void validateParams(String etsAppointmentId, String regSysId) throws Exception {
        if (etsAppointmentId == null) {
            throw new Exception("TestTokenService : Appointment ID cannot be null.");
        }

        if ("".equals(etsAppointmentId)) {
            throw new Exception("TestTokenService : Appointment ID cannot be empty.");
        }

        if (!checkRegEx(etsAppointmentId, "^\\d{16}$")) {
            throw new Exception("TestTokenService : Appointment ID does not conform to valid format.");
        }

        if (regSysId == null) {
            throw new Exception("TestTokenService : RegSysId cannot be null.");
        }

        if ("".equals(regSysId)) {
            throw new Exception("TestTokenService : RegSysId cannot be empty.");
        }

        if (!checkRegEx(regSysId, "^\\w{1,6}$")) {
            throw new Exception("TestTokenService : RegSysId asdf [" + regSysId + "] does not conform to valid format.");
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

        return (result);
    }

}
