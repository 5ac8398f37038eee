/*
 * Contract for the cache proxy's channel to the state server. It covers several authentication
 * forms, one-time-password steps, registration, heartbeat, timeouts and URL refresh, and it
 * carries the RefreshedURLs value holder. CPCommunicationCentral builds it lazily as
 * CPStateCommunicationImpl from the current server URL. The central passes URL changes to it
 * through setServerURL and calls shutdown once during teardown. The remote operations declare
 * CPCommunicationException. setServerURL instead declares IOException, which the central wraps.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;
import org.synorel.ibt.delivery.localserver.common.LSService;

public interface CPStateCommunication {

    /**
     * Called by CPCommunicationCentral whenever its server URL changes, including after
     * refreshURLs.
     */
    public void setServerURL(String serverURL) throws IOException;

    public String getServerURL();

    /**
     * The central drops its reference in finally even when this throws, so an instance is not
     * reused after shutdown.
     */
    public void shutdown();

    public Properties authenticate(String sessionId,
                                   HashMap<String, String> info)
            throws CPCommunicationException;

    public List<Object> authenticateAndGetSiteAttributes(String sessionId,
            HashMap<String, String> ctx) throws CPCommunicationException;

    /**
     * The list-returning operations give back untyped elements, so each caller must know what each
     * position holds.
     */
    public List<Object> getPayloadForUser(String username, String password,
            String site, HashMap<String, String> info,
            Boolean isAllowSilentRetry) throws CPCommunicationException;

    public Boolean authenticateUser(String username, String password,
            String site, String sessionId) throws CPCommunicationException;

    /**
     * Authenticates the user, taking the given OAAM parameters into account.
     */
    public AuthResponse authenticateUser(String username, String password,
            String site, String sessionId, OAAMParams oaamParams)
                    throws CPCommunicationException;

    public List<Object> authenticate(String username, String password,
            String site, String sessionId, HashMap<String, String> info,
            boolean validate) throws CPCommunicationException;

    /**
     * Same as the previous overload plus OAAM parameters.
     */
    public List<Object> authenticate(String username, String password,
            String site, String sessionId, HashMap<String, String> info,
            boolean validate, OAAMParams oaamParams)
                    throws CPCommunicationException;

    public AuthResponse getOneTimePassowrd(String username, String password,
            String site, String sessionId, OTPRequest otpRequest)
                    throws CPCommunicationException;

    /**
     * Takes the user's otpResponse together with the OTPRequest; the ForUser variant returns an
     * AuthResponse instead of a list.
     */
    public List<Object> verifyOneTimePassword(String username, String password,
            String site, String sessionId, String otpResponse,
            OTPRequest otpRequest) throws CPCommunicationException;

    public AuthResponse verifyOneTimePasswordForUser(String username,
            String password, String site, String sessionId, String otpResponse,
            OTPRequest otpRequest) throws CPCommunicationException;

    /**
     * Fetched remotely and may throw, while setReAuthToken only stores a token and declares no
     * exception.
     */
    public String getReAuthToken() throws CPCommunicationException;

    /**
     * Both register forms return a map of String keys to PackageDataCP; one takes a startup class
     * and port, the other a CacheProxyStartupInfo.
     */
    public HashMap<String, PackageDataCP> register(String startupClass,
            String port) throws CPCommunicationException;

    public HashMap<String, PackageDataCP> register(
            CacheProxyStartupInfo startupInfo) throws CPCommunicationException;

    /**
     * Each heartbeat returns a CacheProxyCommand for the proxy to act on.
     */
    public CacheProxyCommand heartbeat(String cacheProxyId, Object[] info)
            throws CPCommunicationException;

    public long getServerTimeStamp() throws CPCommunicationException;

    /**
     * Asks the state server whether any test sessions are active at the site.
     *
     * @return true/false
     * @throws CPCommunicationException
     */
    public boolean areTestSessionsActiveAtSite()
            throws CPCommunicationException;

    public void setInactivityTimeout(long sessionInactivityTimeout)
            throws CPCommunicationException;

    public void setRequestTimeout(long requestTimeout)
            throws CPCommunicationException;

    /**
     * Used by CPCommunicationCentral.refreshURLs, which passes the returned state URL back into
     * setServerURL on this same instance.
     */
    public RefreshedURLs requestRefreshedURLs()
            throws CPCommunicationException;

    public LSService getLSService() throws CPCommunicationException;

    public void setReAuthToken(String requestReAuthToken);

    public void setCPProperties();

    public boolean keepAlive() throws CPCommunicationException;

    public String getCognitoAuthToken(String secretString)
            throws CPCommunicationException;

    /**
     * Fields are assigned only in the constructor and have no setters, so an instance never
     * changes; CPCommunicationCentral builds a new one to swap hosts.
     */
    public static class RefreshedURLs {

        private String stateServerURL;

        private String cacheServerURL;

        private String httpCacheServerURL;

        private String instanceName;

        public RefreshedURLs(String stateServerURL, String cacheServerURL,
                String httpCacheServerURL, String instanceName) {
            super();

            this.stateServerURL = stateServerURL;
            this.cacheServerURL = cacheServerURL;
            this.httpCacheServerURL = httpCacheServerURL;
            this.instanceName = instanceName;

        }

        public String getStateServerURL() {
            return stateServerURL;
        }

        public String getCacheServerURL() {
            return cacheServerURL;
        }

		public String getHttpCacheServerURL() {
			return httpCacheServerURL;
		}

        public String getInstanceName() {
            return instanceName;
        }

        /**
         * Omits instanceName, which CPCommunicationCentral logs separately.
         */
        @Override
        public String toString() {
            return "Refreshed URLs: state = " + getStateServerURL()
                    + ", cache = " + getCacheServerURL() + ", http cache = "
                    + getHttpCacheServerURL();
        }
    }
}
