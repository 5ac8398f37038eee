/*
 * Wraps a test token service created by reflection and forwards each token request to it,
 * returning the token string unchanged. Each method logs a failure under its own name and rethrows
 * the original exception; unlike the image service wrappers, it posts no admin alert.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import org.synorel.ibt.external.services.prometric.TestTokenService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizedCPTestTokenService {
    private static final Logger LOG =
            LoggerFactory.getLogger(AuthorizedCPTestTokenService.class);

    /**
     * There is no setter, so the delegate type is always TestTokenService.
     */
    private static Class implClass = TestTokenService.class;

    private TestTokenService impl;

    public AuthorizedCPTestTokenService() {
        try {
            LOG.info("AuthorizedCPTestTokenService(): Creating test token service {}",
                     implClass.getName());
            // Built through the class's public no-argument constructor; any reflection or cast
            // failure becomes an unchecked exception, so construction either yields a delegate or
            // fails outright.
            this.impl = (TestTokenService) implClass.newInstance();
        } catch (Exception e) {
            LOG.error("AuthorizedCPTestTokenService(): Failed to create instance", e);
            throw new RuntimeException("AuthorizedCPTestTokenService():Failed to create instance",
                                       e);
        }
    }

    public String getTokenNoRegSys(String etsAppointmentId) throws Exception {
        try {
            // Nothing is logged on success; whatever the delegate returns, including null, is
            // passed straight through.
            return this.impl.getTokenNoRegSys(etsAppointmentId);
        } catch (Exception e) {
            LOG.error("AuthorizedCPTestTokenService.getTokenNoRegSys(): Failed\n", e);
            throw e;
        }
    }

    public String getToken(String etsAppointmentId, String regSysId) throws Exception {
        try {
            return this.impl.getToken(etsAppointmentId, regSysId);
        } catch (Exception e) {
            LOG.error("AuthorizedCPTestTokenService.getToken(): Failed\n", e);
            throw e;
        }
    }

    public String getTokenNoRegSysValidate(String etsAppointmentId,
                                           boolean validate) throws Exception {
        try {
            // The validate flag is passed on untouched; what it changes is up to the delegate.
            return this.impl.getTokenNoRegSysValidate(etsAppointmentId, validate);
        } catch (Exception e) {
            LOG.error("AuthorizedCPTestTokenService.getTokenNoRegSysValidate(): Failed\n", e);
            throw e;
        }
    }

    public String getTokenValidate(String etsAppointmentId,
                                   String passedRegSysId,
                                   boolean validate) throws Exception {
        try {
            // Same as getTokenNoRegSysValidate, with the caller's registration system id added
            // between the appointment id and the flag.
            return this.impl.getTokenValidate(etsAppointmentId, passedRegSysId, validate);
        } catch (Exception e) {
            LOG.error("AuthorizedCPTestTokenService.getTokenValidate(): Failed\n", e);
            throw e;
        }
    }

    public String getTokenWithMasterID(String etsAppointmentId,
                                       String regSysId,
                                       String masterApptId) throws Exception {
        try {
            // The master appointment id is passed as the third argument, after the registration
            // system id.
            return this.impl.getTokenWithMasterID(etsAppointmentId, regSysId, masterApptId);
        } catch (Exception e) {
            LOG.error("AuthorizedCPTestTokenService.getTokenWithMasterID(): Failed\n", e);
            throw e;
        }
    }
}
