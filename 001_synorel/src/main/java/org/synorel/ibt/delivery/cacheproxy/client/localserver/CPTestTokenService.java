/*
 * Forwards test token requests to a delegate built by reflection and typed as TestTokenService,
 * returning each token string unchanged. setImplClass can swap the implementation class. The
 * constructor reads that class once, so a swap affects only instances built afterwards. Failures
 * are logged and the original exception is rethrown; no alert is posted.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import org.synorel.ibt.external.services.prometric.TestTokenService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPTestTokenService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CPTestTokenService.class);
    
    /**
     * Static and shared, so setImplClass changes it for every later construction in the process.
     */
    private static Class implClass = TestTokenService.class;

    /**
     * To be called if implementation with different class is to be used. This
     * has to be done before the instance of the class is created.
     * 
     * @param clazz Class to be used to get test token service
     */
    public static void setImplClass(Class clazz) {
        // The class needs a public no-argument constructor and must be assignable to
        // TestTokenService; otherwise constructing CPTestTokenService throws a RuntimeException.
        implClass = clazz;
    }

    private TestTokenService impl;

    public CPTestTokenService() {
        try {
            LOGGER.info("CPTestTokenService:creating test token service "
                    + implClass.getName());
            // The cast is checked here, so a mismatched implClass fails at construction rather
            // than at the first token request.
            this.impl = (TestTokenService) implClass.newInstance();
        } catch (Exception e) {
            LOGGER.error("CPTestTokenService:Failed to create instance", e);
            throw new RuntimeException("CPTestTokenService:Failed to create instance", e);
        }
    }

    public String getTokenNoRegSys(String etsAppointmentId) throws Exception {
        try {
            return this.impl.getTokenNoRegSys(etsAppointmentId);
        } catch (Exception e) {
            // Every method logs this same message, so only the stack trace shows which delegate
            // call failed.
            LOGGER.error("Failed while calling getToken", e);
            throw e;
        }
    }

    public String getToken(String etsAppointmentId, String regSysId) throws Exception {
        try {
            return this.impl.getToken(etsAppointmentId, regSysId);
        } catch (Exception e) {
            LOGGER.error("Failed while calling getToken", e);
            throw e;
        }
    }

    public String getTokenNoRegSysValidate(String etsAppointmentId,
            boolean validate) throws Exception {
        try {
            return this.impl.getTokenNoRegSysValidate(etsAppointmentId, validate);
        } catch (Exception e) {
            LOGGER.error("Failed while calling getToken", e);
            throw e;
        }
    }

    public String getTokenValidate(String etsAppointmentId, String passedRegSysId,
            boolean validate) throws Exception {
        try {
            // The registration system id and the validate flag are passed on as given; nothing is
            // logged on success.
            return this.impl.getTokenValidate(etsAppointmentId, passedRegSysId, validate);
        } catch (Exception e) {
            LOGGER.error("Failed while calling getToken", e);
            throw e;
        }
    }

    public String getTokenWithMasterID(String etsAppointmentId, String regSysId,
            String masterApptId) throws Exception {
        try {
            return this.impl.getTokenWithMasterID(etsAppointmentId, regSysId,
                    masterApptId);
        } catch (Exception e) {
            LOGGER.error("Failed while calling getToken", e);
            throw e;
        }
    }
}
