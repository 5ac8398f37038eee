/*
 * Central point for the cache proxy client's connections. It holds the server URL and builds the
 * state, status and results-collector channels lazily, on first request. When the URL changes, it
 * passes the new value to whichever of those channels already exist. It tears everything down
 * once. All three channel getters and setServerURL check the inherited shutdown flag and throw
 * CacheCommunicationException once it is raised. refreshURLs asks the state channel for new state,
 * cache and HTTP cache URLs and swaps in the regional host. It then stores them in
 * CacheProxyConfiguration and feeds them back into this object and the HTTP cache agent. The
 * status channel comes from an overridable factory method.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import java.net.MalformedURLException;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPStateCommunication.RefreshedURLs;
import org.synorel.ibt.delivery.cacheproxy.client.httpcache.HttpCacheAgent;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunication;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationCentral;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.resultscollector.common.upload.ResultsCollectorCommunication;
import org.synorel.ibt.resultscollector.common.upload.ResultsCollectorCommunicationImpl;
import org.synorel.ibt.resultscollector.common.upload.ResultsUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPCommunicationCentral extends CacheCommunicationCentral {

    private static Logger LOGGER = LoggerFactory
            .getLogger(CPCommunicationCentral.class);

    /**
     * cacheProxyID is handed to the results collector channel when that channel is built;
     * serverURL is read when the state and results channels are built and is cleared on shutdown.
     */
    private String cacheProxyID, serverURL;

    /**
     * Each channel field stays null until its getter first builds it, and shutdown sets it back to
     * null.
     */
    private CPStateCommunication stateCommunication;

    private CPStatusCommunication statusCommunication;

    /**
     * The two alert URLs, externalCacheProxyID and localMode are read only when the status channel
     * is built; this class does not pass later changes to a status channel that already exists.
     */
    private String adminAlertURL;

    private String statusAlertURL;

    private String externalCacheProxyID;

    /**
     * Parsed as a boolean: "true" in any letter case gives true, and any other value, including
     * null, gives false.
     */
    private String localMode;

    private ResultsCollectorCommunication resultCommunication;

    /**
     * Supplied from outside; refreshURLs gives it a new remote URL and shutdown stops it.
     */
    private HttpCacheAgent httpCacheAgent;

    public String getLocalMode() {
        LOGGER.info("CPCommunicationCentral : getLocalMode : Returning "
                + localMode);
        return localMode;
    }

    public void setLocalMode(String newLocalMode) {
        this.localMode = newLocalMode;
        LOGGER.info("CPCommunicationCentral : setLocalMode : " + newLocalMode);
    }

    /**
     * A second call returns early. Being synchronized with the getters means no channel can be
     * lazily created while teardown is running.
     */
    @Override
    public synchronized void shutdown() {

        if (getShutdownFlag().get()) {
            LOGGER.info("Cache proxy communication central shutdown called again");
            return;
        }

        super.shutdown();

        // From here on, every channel getter and setServerURL throw instead of rebuilding what is
        // torn down below.
        getShutdownFlag().set(true);

        serverURL = null;

        // The results upload is shut down before the status and state
        // communications.

        LOGGER.info("Shutting down results collector communication.");

        // Each teardown step catches Throwable and clears its field in finally, so a failing
        // channel neither blocks the later steps nor stays referenced.
        if (resultCommunication != null) {
            try {
                resultCommunication.shutdown();
            } catch (Throwable th) {
                LOGGER.error(
                        "Error shutting down result collector communication", th);
            } finally {
                setResultCommunication(null);
            }
        }

        LOGGER.info("Done shutting down result collector communication.");

        LOGGER.info("Shutting down cache proxy status communication.");

        if (statusCommunication != null) {
            try {
                statusCommunication.shutdown();
            } catch (Throwable th) {
                LOGGER.error(
                        "Error shutting down cache proxy status communication",
                        th);
            } finally {
                setStatusCommunication(null);
            }
        }

        setAdminAlertURL(null);

        setStatusAlertURL(null);

        setExternalCacheProxyID(null);

        LOGGER.info("Done shutting down cache proxy status communication.");

        LOGGER.info("Shutting down cache proxy state communication.");

        if (stateCommunication != null) {
            try {
                stateCommunication.shutdown();
            } catch (Throwable th) {
                LOGGER.error(
                        "Error shutting down cache proxy state communication",
                        th);
            } finally {
                setStateCommunication(null);
            }
        }

        LOGGER.info("Done shutting down cache proxy state communication.");

        LOGGER.info("Shutting down http cache server.");

        // The HTTP cache agent is stopped last, after all channels are gone.
        if (httpCacheAgent != null) {
            try {
                httpCacheAgent.stop();
            } catch (Throwable th) {
                LOGGER.error("Error shutting down http cache agent", th);
            } finally {
                setHttpCacheAgent(null);
            }
        }

        LOGGER.info("Done shutting down http cache server.");
    }

    /**
     * The URL is stored even when no channel exists yet, and channels built later read it through
     * getServerURL. State and results channels that already exist get it at once, and any failure
     * there is wrapped as CPCommunicationException. Declared final, so subclasses keep this
     * propagation.
     */
    public final synchronized void setServerURL(String serverURL)
            throws CacheCommunicationException {
        if (getShutdownFlag().get()) {
            throw new CacheCommunicationException(
                    "Communications have been shutdown.");
        }

        LOGGER.info("Setting server URL: " + serverURL);

        this.serverURL = serverURL;

        // Pass the new URL on to the state communication if it already exists.
        if (stateCommunication != null) {
            try {
                stateCommunication.setServerURL(serverURL);
            } catch (Exception e) {
                throw new CPCommunicationException(e);
            }
        }

        // Results collector setting of server URL.

        if (resultCommunication != null) {
            try {
                resultCommunication.setServerURL(serverURL);
            } catch (Exception e) {
                throw new CPCommunicationException(e);
            }
        }
    }

    public final synchronized String getServerURL() {
        return serverURL;
    }

    public synchronized CPStateCommunication getStateCommunication()
            throws CacheCommunicationException {
        if (getShutdownFlag().get()) {
            throw new CacheCommunicationException(
                    "Communications have been shutdown.");
        }

        // The state channel is built with whatever getServerURL returns at this moment.
        if (stateCommunication == null) {
            setStateCommunication(new CPStateCommunicationImpl(getServerURL()));
        }
        return stateCommunication;
    }

    void setStateCommunication(CPStateCommunication stateCommunication) {
        this.stateCommunication = stateCommunication;
    }

    /**
     * authorizationToken is used only when the channel is first built; later calls return the
     * existing channel and ignore the token passed. A ResultsUploadException from construction is
     * wrapped as CacheCommunicationException.
     */
    public synchronized ResultsCollectorCommunication getResultCommunication(
            String authorizationToken) throws CacheCommunicationException {
        if (getShutdownFlag().get()) {
            throw new CacheCommunicationException(
                    "Communications have been shutdown.");
        }

        if (resultCommunication == null) {
            try {
                setResultCommunication(new ResultsCollectorCommunicationImpl(
                        getServerURL(), getCacheProxyID(), authorizationToken));
            } catch (ResultsUploadException e) {
                throw new CacheCommunicationException(e);
            }

        }
        return resultCommunication;
    }

    void setResultCommunication(
            ResultsCollectorCommunication resultCommunication) {
        this.resultCommunication = resultCommunication;
    }

    public synchronized CPStatusCommunication getStatusCommunication()
            throws CacheCommunicationException {
        if (getShutdownFlag().get()) {
            throw new CacheCommunicationException(
                    "Communications have been shutdown.");
        }

        if (statusCommunication == null) {
            // Built through the overridable factory so that a subclass can supply its own channel,
            // as CPCommunicationCentralMode5 does.
            setStatusCommunication(getCPStatusCommunication());
        }

        return statusCommunication;
    }

    protected CPStatusCommunication getCPStatusCommunication() {

        boolean isUAS;

        // Example: localMode "TRUE" gives isUAS true, while "yes" or null gives false.
        isUAS = Boolean.parseBoolean(getLocalMode());

        return new CPStatusCommunicationImpl(getExternalCacheProxyID(),
                getStatusAlertURL(), getAdminAlertURL(), isUAS);
    }

    void setStatusCommunication(CPStatusCommunication statusCommunication) {
        this.statusCommunication = statusCommunication;
    }

    public void setHttpCacheAgent(HttpCacheAgent httpCacheAgent) {
        this.httpCacheAgent = httpCacheAgent;
    }

    public HttpCacheAgent getHttpCacheAgent() {
        return httpCacheAgent;
    }

    /**
     * When the regional launch host differs from the main launch host, the
     * main launch host in each refreshed URL is replaced by the regional one.
     */
    private RefreshedURLs replaceRegionUrlForRefreshURLs(RefreshedURLs refreshURLs) {
        // Both properties default to empty, so with neither set they are equal and the URLs pass
        // through unchanged. Example: main host hostA and regional host hostB turn a state URL on
        // hostA into the same URL on hostB.
        String launchUrlHost = System.getProperty("ibt.unify.launchUrlHost", "");
        String mainlaunchUrlHost = System.getProperty("ibt.unify.mainlaunchUrlHost", "");
        if (!launchUrlHost.equals(mainlaunchUrlHost)) {
            // A new RefreshedURLs is built because the class has no setters; the instance name is
            // carried over unchanged.
            refreshURLs = new RefreshedURLs(
                    refreshURLs.getStateServerURL().replaceAll(mainlaunchUrlHost,
                            launchUrlHost),
                    refreshURLs.getCacheServerURL().replaceAll(mainlaunchUrlHost,
                            launchUrlHost),
                    refreshURLs.getHttpCacheServerURL().replaceAll(mainlaunchUrlHost,
                            launchUrlHost),
                    refreshURLs.getInstanceName());
        }
        return refreshURLs;
    }

    /**
     * Synchronized, so the whole sequence does not interleave with shutdown or other synchronized
     * calls on this object. getStateCommunication may create the state channel here and throws
     * once shut down.
     */
    public final synchronized void refreshURLs()
            throws CacheCommunicationException {
        LOGGER.info("Requesting refreshed state and cache server URLs.");

        RefreshedURLs refreshedURLs = getStateCommunication()
                .requestRefreshedURLs();

        refreshedURLs = replaceRegionUrlForRefreshURLs(refreshedURLs);
        // The state server URL also serves as the configuration's code base.
        CacheProxyConfiguration.setCodeBase(refreshedURLs.getStateServerURL());

        CacheProxyConfiguration.setCacheServerURL(refreshedURLs
                .getCacheServerURL());
        CacheProxyConfiguration.setHttpCacheServerURL(refreshedURLs
                .getHttpCacheServerURL());
        LOGGER.info("Setting refreshed URLs: " + refreshedURLs);
        LOGGER.info("refreshed server instance is: "
                + refreshedURLs.getInstanceName());

        // setServerURL pushes the new state URL into the existing state and results channels;
        // setCacheServerURL is inherited from the superclass.
        setServerURL(refreshedURLs.getStateServerURL());
        setCacheServerURL(refreshedURLs.getCacheServerURL());

        // The agent is optional. When it is present, a malformed HTTP cache URL raises
        // CacheCommunicationException after the other URLs have already been applied.
        if (getHttpCacheAgent() != null) {
            try {
                getHttpCacheAgent().setRemoteUrl(
                        refreshedURLs.getHttpCacheServerURL());
            } catch (MalformedURLException e) {
                throw new CacheCommunicationException(
                        "Invalid refreshed http cache server url", e);
            }
        }
    }

    public String getAdminAlertURL() {
        return adminAlertURL;
    }

    public void setAdminAlertURL(String adminAlertURL) {
        this.adminAlertURL = adminAlertURL;
    }

    public String getStatusAlertURL() {
        return statusAlertURL;
    }

    public void setStatusAlertURL(String statusAlertURL) {
        this.statusAlertURL = statusAlertURL;
    }

    public String getExternalCacheProxyID() {
        return externalCacheProxyID;
    }

    public void setExternalCacheProxyID(String cacheProxyID) {
        this.externalCacheProxyID = cacheProxyID;
    }

    public String getCacheProxyID() {
        return cacheProxyID;
    }

    public void setCacheProxyID(String cacheProxyID) {
        this.cacheProxyID = cacheProxyID;
    }

    /**
     * Overriding these protected setters declares them in this package, so other classes here can
     * call them; the behaviour stays the superclass's.
     */
    @Override
    protected void setImmediateCacheCommunication(
            CacheCommunication immediateCacheCommunication) {
        super.setImmediateCacheCommunication(immediateCacheCommunication);
    }

    @Override
    protected void setPrimaryCacheCommunication(
            CacheCommunication primaryCacheCommunication) {
        super.setPrimaryCacheCommunication(primaryCacheCommunication);
    }

}
