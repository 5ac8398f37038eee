/*
 * Forwards image submissions to a candidate image service built by reflection, turning non-zero
 * results and exceptions into admin alerts. The implementation class is a static that setImplClass
 * can replace. Each constructor reads it at that moment, so a replacement affects only instances
 * created afterwards. Each submit method returns the delegate's integer result and posts
 * REGISTRATION_NOT_AVAILABLE when that result is non-zero. On an exception it posts
 * CACHE_PROXY_ERROR, logs, and rethrows. Alerts go through the cache proxy's status communication,
 * and an admin shutdown reply stops the local cache proxy.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.communication.ShutdownCommandReceived;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.external.services.prometric.CandidateImageService;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPCandidateImageService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CPCandidateImageService.class);

    /**
     * Shared by all instances; defaults to CandidateImageService and is read only in the
     * constructor.
     */
    private static Class implClass = CandidateImageService.class;

    /**
     * To be called if implementation with different class is to be used. This
     * has to be done before the instance of the class is created.
     * 
     * @param clazz
     *            Class to be used to get candidate image service
     */
    public static void setImplClass(Class clazz) {
        // The class must be assignable to CandidateImageService and have a public no-argument
        // constructor, or the next construction fails with a RuntimeException.
        implClass = clazz;
    }

    private CandidateImageService impl;

    public CPCandidateImageService() {
        try {
            LOGGER.info("CPCandidateImageService:creating candidate image service "
                    + implClass.getName());
            // The cast is checked here, so a mismatched class set through setImplClass fails at
            // construction rather than at the first submit.
            this.impl = (CandidateImageService) implClass.newInstance();
        } catch (Exception e) {
            LOGGER.error("CPCandidateImageService:Failed to create instance", e);
            throw new RuntimeException("CPCandidateImageService:Failed to create instance", e);
        }
    }

    public int submitImageNoRegSys(String appointmentId, Object imageData) throws Exception {
        try {
            LOGGER.info("CPCandidateImageService.submitImageNoRegSys(): called with "
                    + appointmentId + ", " + imageData + ")");

            int ret = impl.submitImageNoRegSys(appointmentId, imageData);
            // Any non-zero return, e.g. 2, is taken to mean registration is unavailable: the alert
            // is posted and the value is still returned.
            if (ret != 0) {
                postAlertMessage(AdminAlert.REGISTRATION_NOT_AVAILABLE);
            }
            return ret;
        } catch (RegistrationException e) {
            // CACHE_PROXY_ERROR is posted before logging and rethrowing, so the alert goes out
            // whatever the caller does with the exception.
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("Failed while calling submitImage", e);
            throw e;
        } catch (Exception e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("Failed while calling submitImage", e);
            throw e;
        }
    }

    public int submitImage(String appointmentId, String passedRegSysId, Object imageData)
            throws Exception {
        try {
            LOGGER.info("CPCandidateImageService.submitImage(): called with " + appointmentId
                    + ", " + passedRegSysId + ", " + imageData + ")");

            // Carries the caller's registration system id; the result check and the exception
            // handling match submitImageNoRegSys.
            int ret = impl.submitImage(appointmentId, passedRegSysId, imageData);
            if (ret != 0) {
                postAlertMessage(AdminAlert.REGISTRATION_NOT_AVAILABLE);
            }
            return ret;
        } catch (RegistrationException e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("Failed while calling submitImage", e);
            throw e;
        } catch (Exception e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("Failed while calling submitImage", e);
            throw e;
        }
    }

    public int submitImageWithMasterID(String appointmentId,
            String regSysId, String masterApptId, Object imageData) throws Exception {
        try {
            LOGGER.info("CPCandidateImageService.submitImageWithMasterID(): called with ["
                    + appointmentId
                    + ","
                    + regSysId
                    + ", "
                    + masterApptId + "]");

            // The master appointment id is passed between the registration system id and the image
            // data; the log line above leaves out the image data.
            int ret = impl.submitImageWithMasterID(appointmentId,
                    regSysId, masterApptId, imageData);
            if (ret != 0) {
                postAlertMessage(AdminAlert.REGISTRATION_NOT_AVAILABLE);
            }
            return ret;
        } catch (RegistrationException e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("Failed while calling submitImage", e);
            throw e;
        } catch (Exception e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("Failed while calling submitImage", e);
            throw e;
        }
    }

    /**
     * Posts the alert to the admin, and shutdown the local cache proxy if the
     * admin responds with a SHUTDOWN message.
     */
    private void postAlertMessage(AdminAlert alert) {
        try {
            // The admin's shutdown reply arrives as a thrown ShutdownCommandReceived, so it is
            // caught before the general Exception handler.
            CacheProxy.getInstance().getCommunicationCentral().getStatusCommunication()
                    .postAdminAlert(alert);
        } catch (ShutdownCommandReceived scr) {
            try {
                LOGGER.info("CPCandidateImageService : Received shutdown response when POST'ing status");
                // A failed shutdown is logged and swallowed, so postAlertMessage never throws into
                // the submit methods.
                CacheProxy.getInstance().shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);

            } catch (Exception e) {
                LOGGER.error("CPCandidateImageService : Failed to shutdown CP", e);
            }
        } catch (Exception e) {
            // Other posting failures are logged at info level with the exception text and then
            // dropped; the submit result is unaffected.
            LOGGER.info("Failed to post alert to admin : " + e, e);
        }
    }
}
