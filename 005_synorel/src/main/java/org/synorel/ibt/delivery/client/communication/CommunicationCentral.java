package org.synorel.ibt.delivery.client.communication;

import java.io.IOException;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.client.control.ClientShutdown;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.mediaserver.client.MediaUploadManager;
import org.synorel.ibt.plugin.client.DataFormat;
import org.synorel.ibt.plugin.client.Service;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClient;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClientInterface;
import org.synorel.ibt.resultscollector.common.ResultsCollectorException;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The central hub for communication activities. Factories for communications
 * types reside here since they also provide a globalized configuration for
 * communication objects. This communication central also acts as a
 * centralization point for connectivity status. LRC failover and activity
 * requires success/failure state keeping, which is maintained here.
 */
public class CommunicationCentral implements Service
{

    private final static Logger logger = LoggerFactory
            .getLogger(CommunicationCentral.class);

    /**
     * Not synchronized with the setters; values set from one thread are only guaranteed visible to
     * another through the synchronized getters once a later lock is taken.
     */
    private UtilityServices utilityServices;
    private String serverURL;
    private String mediaServerURL;
    private String errorServerURL;
    private boolean postDirect;
    private boolean postDirectUAS;
    private String statusURL;
    private String alertURL;
    private String printURL;
    private String[] lrcURLs;
    private boolean useLRC;
    private boolean availableLRC;
    private String connectedLRCURL;
    private String candidateID;
    private String registrationSystemId;
    private String packageCode;
    private SecretKey encryptionPassword;
    private String lrcAuthToken;
    private StateCommunication stateCommunication;
    private ErrorCommunication errorCommunication;
    private MediaUploadManager mediaUploadManager;
    private AdminAlertCommunication adminAlertCommunication;
    private StatusAlertCommunication statusAlertCommunication;

    /**
     * Only the server URL is required here; LRC URLs, media URL and identifiers are set later
     * through setters, so members read before they are set are null.
     */
    public CommunicationCentral(UtilityServices utilityServices,
            String serverURL)
    {
        this.utilityServices = utilityServices;
        this.serverURL = serverURL;

        // The state and error objects hold a back reference to this hub so they can reach its URLs
        // and LRC state.
        this.stateCommunication = new StateCommunicationImpl(this);
        this.errorCommunication = new ErrorCommunicationImpl(this);
        this.adminAlertCommunication = new AdminAlertCommunicationImpl();
        this.statusAlertCommunication = new StatusAlertCommunicationImpl();
    }

    @Override
    public void shutdown()
    {
        logger.debug("Shutting down media upload manager.");
        // The upload manager is created lazily, so it may still be null here if no media stream
        // ever opened.
        ClientShutdown.shutdownService(mediaUploadManager);
        mediaUploadManager = null;

        logger.debug("Shutting down state communication.");
        ClientShutdown.shutdownService(stateCommunication);
        stateCommunication = null;

        logger.debug("Shutting down error communication.");
        ClientShutdown.shutdownService(errorCommunication);
        errorCommunication = null;

        logger.debug("Shutting down admin alert communication.");
        ClientShutdown.shutdownService(adminAlertCommunication);
        adminAlertCommunication = null;

        logger.debug("Shutting down status alert communication.");
        ClientShutdown.shutdownService(statusAlertCommunication);
        statusAlertCommunication = null;
    }

    /**
     * Used to deliver Test State data to the server.
     * 
     * @return The state communication.
     */
    public StateCommunication getStateCommunication()
    {
        return stateCommunication;
    }

    public void setStateCommunication(StateCommunication stateCommunication)
    {
        this.stateCommunication = stateCommunication;
    }

    /**
     * Used to deliver error data to the server.
     */
    public ErrorCommunication getErrorCommunication()
    {
        return errorCommunication;
    }

    public void setErrorCommunication(ErrorCommunication errorCommunication)
    {
        this.errorCommunication = errorCommunication;
    }

    /**
     * Used to set up communication with the server for sending binary data such
     * as audio to the server.
     */
    public MediaCommunication createMediaCommunication(long mediaId,
            String mediaName, DataFormat format) throws CommunicationException
    {
        return new MediaCommunicationImpl(this, mediaId, mediaName, format);
    }

    UtilityServices getUtilityServices()
    {
        return utilityServices;
    }

    String getCandidateID()
    {
        return candidateID;
    }

    public void setCandidateID(String candidateID)
    {
        this.candidateID = candidateID;
    }

    String getPackageCode()
    {
        return packageCode;
    }

    /**
     * @param packageCode
     *            The package code submitted to the LRC along with results.
     */
    public void setPackageCode(String packageCode)
    {
        this.packageCode = packageCode;
    }

    public synchronized boolean isUseLRC()
    {
        return useLRC;
    }

    private synchronized void setUseLRC(boolean useLRC)
    {
        this.useLRC = useLRC;
    }

    /**
     * Should be called by communication objects when the current communication
     * interaction fails for a transient reason (i.e. an IOException).
     * <P>
     * This method is synchronized so it may only be executed by one thread at a
     * time. This is necessary so that the first failing communication trying to
     * switch to the LRC does so, and other communications trying to mark
     * themselves as failed after do not do anything since the most important
     * thing was to switch the whole system over to the LRC.
     * <P>
     * If no LRC is configured, a fatal error is reported since nothing else
     * can be done anyway.
     */
    public synchronized void notifyCommunicationFailure(Throwable e)
    {
        if (isAvailableLRC())
        {
            if (!isUseLRC())
            {
                logger.error(
                        "Communication with server failed, switching to LRC.",
                        e);
                // The flag is set before the status alert is posted, so a communication checking
                // isUseLRC during the post already sees the switch.
                setUseLRC(true);
                getStatusAlertCommunication().postStatusAlert(
                        StatusAlert.TEST_INTERRUPTED);
            }
            else
            {
                logger.debug("Notified again about communication failure, but "
                        + "already using LRC.");
            }
        }
        else
        {
            // Without LRC URLs there is no fallback, so any transient failure ends the session
            // through the fatal error path.
            utilityServices
                    .fatalError(
                            "Communication with server failed; no LRC is available.",
                            e);
        }
    }

    /**
     * Returns true if an LRC has been configured for failover, false otherwise.
     */
    public synchronized boolean isAvailableLRC()
    {
        return availableLRC;
    }

    private synchronized void setAvailableLRC(boolean availableLRC)
    {
        this.availableLRC = availableLRC;
    }

    synchronized String getServerURL()
    {
        return serverURL;
    }

    synchronized String getMediaServerURL()
    {
        return mediaServerURL;
    }

    synchronized String getErrorServerURL()
    {
        return errorServerURL;
    }

    synchronized boolean isPostDirect()
    {
        return postDirect;
    }

    /**
     * Sets whether or not statuses and alerts should be posted directly to the
     * server.
     * 
     * @param postDirect
     *            true if statuses and alerts should be posted directly.
     */
    public void setPostDirect(boolean postDirect)
    {
        logger.debug("Setting post status/alert direct: {}", postDirect);
        this.postDirect = postDirect;
    }

    synchronized boolean isPostDirectUAS()
    {
        return postDirectUAS;
    }

    /**
     * Sets whether or not statuses and alerts should be posted directly to the
     * UAS.
     * 
     * @param postDirectUAS
     *            true if statuses and alerts should be posted directly to the
     *            UAS.
     */
    public void setPostDirectUAS(boolean postDirectUAS)
    {
        logger.debug("Setting post status/alert direct (UAS) : {}",
                postDirectUAS);
        this.postDirectUAS = postDirectUAS;
    }

    synchronized String getStatusURL()
    {
        return statusURL;
    }

    public void setStatusURL(String statusURL)
    {
        this.statusURL = statusURL;
    }

    synchronized String getAlertURL()
    {
        return alertURL;
    }

    public void setAlertURL(String alertURL)
    {
        this.alertURL = alertURL;
    }

    public void setPrintURL(String printURL)
    {
        this.printURL = printURL;
    }

    public synchronized String[] getLrcURLs()
    {
        return lrcURLs;
    }

    public void setMediaServerURL(String mediaServerURL)
    {
        this.mediaServerURL = mediaServerURL;
    }

    public void setErrorServerURL(String errorServerURL)
    {
        this.errorServerURL = errorServerURL;
    }

    /**
     * Sets the comma-separated LRC URLs to fail over to in the event the main
     * URL fails. If not set, a communication failure with the server is
     * reported as a fatal error instead of switching to the LRC.
     * 
     * @param urls
     *            the LRC URLs. If null or blank, it is ignored and effectively
     *            treated as if it were not set at all.
     */
    public void setLrcURLs(String urls)
    {
        // A blank string such as "  " is ignored like null; the LRC stays unavailable and any
        // earlier URL list is kept.
        if (urls != null && !urls.trim().equals(""))
        {
            setAvailableLRC(true);
            // Entries are not trimmed here; connectToLRC trims each one, so "a, b" yields hosts
            // "a" and "b".
            this.lrcURLs = StringHelper.getArray(urls, ",");
        }
    }

    /**
     * The first successful URL is remembered, so later connections go straight to it without
     * trying the rest of the list.
     */
    synchronized ResultsCollectorClientInterface connectToLRC()
            throws IOException
    {
        ResultsCollectorClient client = null;
        if (connectedLRCURL == null)
        {
            String[] lrcURLs = getLrcURLs();
            // URLs are tried in the configured order; any failure on one moves on to the next.
            for (int i = 0; i < lrcURLs.length; i++)
            {
                logger.info("LRC connecting to {} ...", lrcURLs[i].trim());
                try
                {
                    client = new ResultsCollectorClient(lrcURLs[i].trim(),
                            getLrcAuthToken());
                    connectedLRCURL = lrcURLs[i].trim();
                    break;
                }
                catch (Throwable e)
                {
                    logger.debug(
                            "Communication central failed to connect to LRC: {}",
                            lrcURLs[i].trim(), e);
                    client = null;
                }
            }
            if (client == null)
            {
                // Reached when every URL failed; callers see an IOException, the same type as
                // other transient failures.
                throw new IOException(
                        "Communication central failed to connect to any of the LRC URL's");
            }
            else
            {
                return client;
            }
        }
        else
        {
            // Once a URL has been chosen, a failure is not retried against the other LRC URLs.
            try
            {
                client = new ResultsCollectorClient(connectedLRCURL,
                        getLrcAuthToken());
                return client;
            }
            catch (ResultsCollectorException e)
            {
                throw new IOException("Failed to connect to LRC:"
                        + e.toString());
            }
        }
    }

    String getConnectedLRCURL()
    {
        return connectedLRCURL;
    }

    /**
     * @param encryptionPassword
     *            The secret key used for encryption.
     */
    public void setEncryptionPassword(SecretKey encryptionPassword)
    {
        this.encryptionPassword = encryptionPassword;
    }

    SecretKey getEncryptionPassword()
    {
        return encryptionPassword;
    }

    public String getLrcAuthToken()
    {
        return lrcAuthToken;
    }

    public void setLrcAuthToken(String lrcAuthToken)
    {
        this.lrcAuthToken = lrcAuthToken;
    }

    /**
     * Synchronized so that two streams opening at once cannot create two managers.
     */
    synchronized MediaUploadManager getMediaUploadManager()
    {
        if (mediaUploadManager == null)
        {
            mediaUploadManager = MediaUploadManager.createManager();
        }
        return mediaUploadManager;
    }

    /**
     * Returns the admin alert communication object.
     */
    public synchronized AdminAlertCommunication getAdminAlertCommunication()
    {
        return adminAlertCommunication;
    }

    public void setAdminAlertCommunication(
            AdminAlertCommunication adminAlertCommunication)
    {
        this.adminAlertCommunication = adminAlertCommunication;
    }

    /**
     * Returns the status alert communication object, which is used to post
     * statuses and alerts.
     */
    public synchronized StatusAlertCommunication getStatusAlertCommunication()
    {
        return statusAlertCommunication;
    }

    public void setStatusAlertCommunication(
            StatusAlertCommunication statusAlertCommunication)
    {
        this.statusAlertCommunication = statusAlertCommunication;
    }

    public String getRegistrationSystemId()
    {
        return registrationSystemId;
    }

    public void setRegistrationSystemId(String registrationSystemId)
    {
        this.registrationSystemId = registrationSystemId;
    }
}
