/*
 * Wraps a candidate image service that is created by reflection and forwards each image submission
 * to it, logging every call and raising admin alerts when something goes wrong. Each submit method
 * passes its arguments straight to the wrapped service and returns that service's integer result
 * unchanged. A non-zero result also posts REGISTRATION_NOT_AVAILABLE. If the wrapped call throws,
 * CACHE_PROXY_ERROR is posted first, and then the exception is logged and rethrown. Alerts go
 * through the cache proxy's status communication, and a shutdown reply from the admin stops the
 * local cache proxy.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.communication.ShutdownCommandReceived;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.external.services.prometric.AuthorizedCandidateImageService;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizedCPCandidateImageService {
    private static Logger LOGGER =
            LoggerFactory.getLogger(AuthorizedCPCandidateImageService.class);

    /**
     * The implementation class is fixed here and has no setter, so every instance builds the same
     * service type through its no-argument constructor.
     */
    private static Class implClass =
            org.synorel.ibt.external.services.prometric.AuthorizedCandidateImageService.class;

    /**
     * Set once in the constructor; every submit method delegates to it.
     */
    private AuthorizedCandidateImageService impl;

    public AuthorizedCPCandidateImageService() {
        try {
            LOGGER.info("AuthorizedCPCandidateImageService():Creating candidate image service "
                        + implClass.getName());
            // Reflection needs a public no-argument constructor; any failure, including a failed
            // cast, is wrapped in an unchecked exception, so no instance exists without a
            // delegate.
            this.impl = (AuthorizedCandidateImageService) implClass.newInstance();
        } catch (Exception e) {
            LOGGER.error("AuthorizedCPCandidateImageService():Failed to create instance", e);
            throw new RuntimeException(
                                       "AuthorizedCPCandidateImageService():Failed to create instance",
                                       e);
        }
    }

    public int submitImageNoRegSys(String appointmentId, Object imageData) throws Exception {
        try {
            LOGGER.info("AuthorizedCPCandidateImageService.submitImageNoRegSys(): called with "
                        + appointmentId + ", " + imageData + ")");

            // Zero counts as success; any other value, e.g. 1 or -1, is still returned to the
            // caller but also triggers the registration alert below.
            int ret = impl.submitImageNoRegSys(appointmentId, imageData);
            if (ret != 0) {
                postAlertMessage(AdminAlert.REGISTRATION_NOT_AVAILABLE);
            }
            return ret;
        } catch (RegistrationException e) {
            // The alert is posted before the error is logged and before the exception leaves, so
            // the admin is told whatever the caller then does with the exception.
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("AuthorizedCPCandidateImageService.submitImageNoRegSys(): Failed\n", e);
            throw e;
        } catch (Exception e) {
            // Same handling as for RegistrationException: alert, log, then rethrow the original
            // exception with its type kept.
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("AuthorizedCPCandidateImageService.submitImageNoRegSys(): Failed\n", e);
            throw e;
        }
    }

    public int submitImage(String appointmentId,
                           String passedRegSysId,
                           Object imageData) throws Exception {
        try {
            LOGGER.info("AuthorizedCPCandidateImageService.submitImage(): called with "
                        + appointmentId + ", " + passedRegSysId + ", " + imageData + ")");

            // Carries the caller's registration system id; the result check and the exception
            // handling match submitImageNoRegSys.
            int ret = impl.submitImage(appointmentId, passedRegSysId, imageData);
            if (ret != 0) {
                postAlertMessage(AdminAlert.REGISTRATION_NOT_AVAILABLE);
            }
            return ret;
        } catch (RegistrationException e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("AuthorizedCPCandidateImageService.submitImage(): Failed\n", e);
            throw e;
        } catch (Exception e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("AuthorizedCPCandidateImageService.submitImage(): Failed\n", e);
            throw e;
        }
    }

    public int submitImageWithMasterID(String appointmentId,
                                       String regSysId,
                                       String masterApptId,
                                       Object imageData) throws Exception {
        try {
            // The log line lists the three identifiers but not the image data, unlike the other
            // two submit methods.
            LOGGER.info("AuthorizedCPCandidateImageService.submitImageWithMasterID(): called with ["
                        + appointmentId + "," + regSysId + ", " + masterApptId + "]");

            // The master appointment id travels as the third argument, between the registration
            // system id and the image data.
            int ret =
                    impl.submitImageWithMasterID(appointmentId,
                                                 regSysId,
                                                 masterApptId,
                                                 imageData);
            if (ret != 0) {
                postAlertMessage(AdminAlert.REGISTRATION_NOT_AVAILABLE);
            }
            return ret;
        } catch (RegistrationException e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("AuthorizedCPCandidateImageService.submitImageWithMasterID(): Failed\n",
                         e);
            throw e;
        } catch (Exception e) {
            this.postAlertMessage(AdminAlert.CACHE_PROXY_ERROR);
            LOGGER.error("AuthorizedCPCandidateImageService.submitImageWithMasterID(): Failed\n",
                         e);
            throw e;
        }
    }

    /**
     * Posts the alert to the admin, and shutdown the local cache proxy if the
     * admin responds with a SHUTDOWN message.
     */
    private void postAlertMessage(AdminAlert alert) {
        try {
            // postAdminAlert reports an admin shutdown request by throwing
            // ShutdownCommandReceived, so that case is caught before the general Exception
            // handler.
            CacheProxy.getInstance().getCommunicationCentral().getStatusCommunication().postAdminAlert(alert);
        } catch (ShutdownCommandReceived scr) {
            try {
                LOGGER.info("AuthorizedCPCandidateImageService.postAlertMessage(): Received shutdown response when POST'ing status");
                // A failed shutdown is only logged, so postAlertMessage never throws and the
                // submit method keeps its own result or exception.
                CacheProxy.getInstance().shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);

            } catch (Exception e) {
                LOGGER.error("AuthorizedCPCandidateImageService.postAlertMessage(): Failed to shutdown CP",
                             e);
            }
        } catch (Exception e) {
            // Any other posting failure is logged and dropped; the alert is lost, but the outcome
            // of the image submission does not change.
            LOGGER.error("AuthorizedCPTestTokenService.postAlertMessage(): Failed to post alert to admin\n",
                         e);
        }
    }
}
