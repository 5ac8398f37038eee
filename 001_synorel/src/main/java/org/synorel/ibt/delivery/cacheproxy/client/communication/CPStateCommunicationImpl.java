/*
 * Carries the cache proxy's remote calls to the state server over one lazily created
 * LSServiceClient session, and turns IOException and CacheServiceException from that client into
 * CPCommunicationException. Heartbeat is the exception: its fatal service errors become
 * CPFatalCommunicationException. Remote calls go through getCFSession, which builds the session on
 * first use or after shutdown has cleared it. That makes createCFSession the one place where retry
 * count, fragment size, re-auth token, proxy properties and timeouts are applied to a new session.
 * URL refresh requests use a separate session to the configured front URL.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.CacheServiceFatalException;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFServerUrlRequest;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyServiceClient;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CPStateCommunicationImpl.
 */

public class CPStateCommunicationImpl implements CPStateCommunication {
	
	private static Logger LOGGER = LoggerFactory.getLogger(CPStateCommunicationImpl.class);
		
	/**
	 * URL the session is created against; it must hold its value before createCFSession runs,
	 * because that method reads it through getServerURL.
	 */
	private String serverURL;
	
	/**
	 * Current client session, or null before first creation, after a failed creation, or after
	 * shutdown; getCFSession recreates it whenever it is null.
	 */
	private LSServiceClient cfSession;
	
	/**
	 * Last token given to setReAuthToken, replayed onto each newly created session; while it is
	 * null no token or proxy properties are applied at creation.
	 */
	private String reAuthToken;
			
	/**
	 * The URL is stored before the session is created, since createCFSession reads it. An
	 * IOException here is only logged, so the object is still built and the next remote call
	 * retries creation through getCFSession.
	 */
	public CPStateCommunicationImpl(String stateServerURL) throws CPCommunicationException {
		serverURL = stateServerURL;
		try {
			createCFSession();
		} catch(IOException e) {
			LOGGER.info("IOException while creating CPStateCommunication:" + e);
		}
	}

	public Properties authenticate(String token, HashMap<String, String> versionMap) throws CPCommunicationException {
		try {
			// The last argument is the local UTC offset in minutes at the current instant:
			// getOffset returns milliseconds and dividing by 60000 converts them, e.g. UTC+05:30
			// gives 19,800,000 / 60000 = 330 and UTC-04:00 gives -240. The other authenticate and
			// payload calls use the same expression.
			Properties props = getCFSession().authenticate(token, versionMap, CacheProxyConfiguration.isUnifyCP(),
                    TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
			return props;
		} catch (IOException e) {
			throw new CPCommunicationException("IOException making remote call:" + e, e);
		} catch(CacheServiceException e) {
			throw new CPCommunicationException("Failed to authenticate token", e);
		}
	}

    /**
     * Same call as the token authenticate above, but the server's result comes back as a list
     * rather than Properties; the unify flag comes from configuration here, while
     * getPayloadForUser takes it from the caller.
     */
    public List<Object> authenticateAndGetSiteAttributes(String token, HashMap<String, String> versionMap) throws CPCommunicationException {
        try {
            return getCFSession().authenticateAndGetSiteAttributes(token, versionMap, CacheProxyConfiguration.isUnifyCP(),
                    TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to authenticate token", e);
        }
    }

    @Override
    public List<Object> getPayloadForUser(String encryptedNut, String siteCode,
                                   String cpId, HashMap<String,String> versionMap, Boolean isUnifyCP) throws CPCommunicationException {
        try {
            return getCFSession().getPayloadForUser(encryptedNut, siteCode, cpId, versionMap,
                    isUnifyCP, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to get payload for site: " + siteCode, e);
        }
    }

    public List<Object> authenticate(String stnUsername, String stnPwd, String siteCode, String cpId, HashMap<String,String> versionMap, boolean isUnifyCP) throws CPCommunicationException {
        try {
            // Besides the offset, this overload also sends the isIdaasAuthenticaiton setting from
            // configuration, which the OAAM overload further down does not send.
            return getCFSession().authenticate(stnUsername, stnPwd, siteCode, cpId, versionMap, isUnifyCP, CacheProxyConfiguration.isIdaasAuthenticaiton(),
                    TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to authenticate STN user: " + stnUsername, e);
        }
    }

    public Boolean authenticateUser(String cpId, String stnUsername, String stnPwd, String siteCode) throws CPCommunicationException {
        try {
            return getCFSession().authenticateUser(cpId, stnUsername, stnPwd, siteCode);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to authenticate STN user: " + stnUsername, e);
        }
    }

    /**
     * Registers the proxy through the client's setup call and returns the package map it gets
     * back; the overload below sends a whole startup-info object instead of a URL and proxy
     * string.
     */
    public HashMap<String, PackageDataCP> register(String localCPURL, String proxyUsed) throws CPCommunicationException {
		try {
			return getCFSession().setup(localCPURL, proxyUsed);
		} catch (IOException e) {
			throw new CPCommunicationException("IOException making remote call:" + e, e);
		} catch(CacheServiceException e) {	
			throw new CPCommunicationException("Failed to register cache proxy", e);
		} 
	}

	public HashMap<String, PackageDataCP> register(CacheProxyStartupInfo cpInfoData) throws CPCommunicationException {
		try {
			return getCFSession().setup(cpInfoData);
		} catch (IOException e) {
			throw new CPCommunicationException("IOException making remote call:" + e, e);
		} catch(CacheServiceException e) {
			throw new CPCommunicationException("Failed to register cache proxy", e);
		} 
	}
	
	public String getReAuthToken() throws CPCommunicationException {
		try {
			return getCFSession().getReAuthToken();
		} catch (IOException e) {
			throw new CPCommunicationException("IOException making remote call:" + e, e);
		} catch (CacheServiceException e) {
			throw new CPCommunicationException("Failed to get reauthorization token", e);
		}
	}
	
	/**
	 * The token is stored first so a session created later still gets it; an existing session
	 * receives the token and the current proxy properties at once, as createCFSession does.
	 */
	public void setReAuthToken(String reAuthToken) {
		this.reAuthToken = reAuthToken;
		if (cfSession != null) {
			cfSession.setReAuthToken(this.reAuthToken);
			cfSession.setCacheProxyProp(CacheProxyConfiguration.getCPProperties());
		}
	}
	
	/**
	 * Acts only on an existing session; with none it does nothing, and a later createCFSession
	 * applies the properties only when a re-auth token is set.
	 */
	public void setCPProperties(){
		if (cfSession != null) {
			cfSession.setCacheProxyProp(CacheProxyConfiguration.getCPProperties());
		}
	}
	
	public long getServerTimeStamp() throws CPCommunicationException {
		try {
			return getCFSession().getServerTimeStamp();
		} catch (IOException e) {
			throw new CPCommunicationException("IOException making remote call:" + e, e);
		} catch(CacheServiceException e) {
			throw new CPCommunicationException("Failed to get server timestamp", e);
		} 
	}
	
	/**
	 * Fatal service errors are caught ahead of ordinary ones and rethrown as
	 * CPFatalCommunicationException so callers can treat them apart; network errors become a plain
	 * CPCommunicationException.
	 */
	public CacheProxyCommand heartbeat(String serverVersion, Object[] statsArray) throws CPCommunicationException {
		try {
			return getCFSession().heartbeat(serverVersion, statsArray);
		} catch (CacheServiceFatalException e) {
			throw new CPFatalCommunicationException("CacheServiceFatalException on heartbeat", e);
		} catch (CacheServiceException e) {
			throw new CPCommunicationException("CacheServiceException on heartbeat", e);
		} catch(IOException e) {
			throw new CPCommunicationException("Network error sending heartbeat", e);
		}
	}

	public boolean areTestSessionsActiveAtSite() throws CPCommunicationException {
		try {
			return getCFSession().areTestSessionsActiveAtSite();
		} catch (IOException e) {
			throw new CPCommunicationException("IOException making remote call:" + e, e);
		} catch(CacheServiceException e) {
			throw new CPCommunicationException("Request for active test sessions failed", e);
		}
	}
	
	/**
	 * Any Throwable from closing is logged, and the finally block still nulls the field, so a
	 * later remote call builds a fresh session through getCFSession.
	 */
	@Override
	public void shutdown() {
		// Close the CF session
		if (cfSession != null) {
			LOGGER.info("Closing CF session");
			try {
				cfSession.closeSession();
			} catch (Throwable th) {
				LOGGER.error("Error closing CF session", th);
			} finally {
				cfSession = null;
			}
			LOGGER.info("Done closing CF session");
		}
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) throws IOException {
		LOGGER.info("Setting cache proxy state server URL: " + serverURL);
		// Assigned before updateCFSession so that, if no session exists yet, getCFSession creates
		// it at the new URL; an existing session is redirected with updateUrl.
		this.serverURL = serverURL;
		updateCFSession(serverURL);
	}
		
	/**
	 * Applies the timeout to the underlying session, creating the session if needed; if that
	 * raises IOException the timeout is silently not applied.
	 */
	public void setInactivityTimeout(long inactivityTimeout) {
		try {
			getCFSession().getSession().setInactivityTimeout(inactivityTimeout);
		} catch(IOException e) {}
	}
	
	/**
	 * Same pattern as setInactivityTimeout, for the default per-request timeout.
	 */
	public void setRequestTimeout(long requestTimeout) {
		try {
			getCFSession().getSession().setDefaultRequestTimeout(requestTimeout);
		} catch(IOException e) {}
	}
	
	/**
	 * Lazy accessor behind the remote calls: it creates the session when the field is null, and an
	 * IOException from creation propagates to the caller.
	 */
	private CacheProxyServiceClient getCFSession() throws IOException {
		if (cfSession == null) {
			createCFSession();
		}
		return cfSession;
	}

	private void createCFSession() throws IOException {
		LOGGER.info("Creating cache proxy CF session, URL: " + getServerURL());
		// Assigned before the rest of setup so that setInactivityTimeout and setRequestTimeout
		// below find a non-null field in getCFSession and do not re-enter createCFSession.
		cfSession = new LSServiceClient(getServerURL());
		cfSession.getSession().setSessionRetryCount(1);
		// Default fragment size, may be overridden by a system property
		int fragmentSize = 300000;
		try{
			try{
				// A missing property makes Integer.parseInt(null) throw NumberFormatException, as
				// does a non-numeric value; either case is logged and 300000 stays in effect, e.g.
				// "500000" replaces it while "abc" does not.
				fragmentSize = Integer.parseInt(System.getProperty("ibt.cacheproxy.service.session.fragment.size"));
			} catch (Exception e) {
				LOGGER.info("Exception parsing fragment size property:" + StringHelper.toString(e));			
			}
			cfSession.getSession().setFragmentSize(fragmentSize);
		} catch (Exception e) {
			LOGGER.error("Failed to set fragment size to server.:" + StringHelper.toString(e));
		}
		// Re-applies the stored token and current proxy properties, so a session rebuilt after
		// shutdown or a failed creation carries the same token as before.
		if (reAuthToken != null) {
			cfSession.setReAuthToken(reAuthToken);
			cfSession.setCacheProxyProp(CacheProxyConfiguration.getCPProperties());
		}
		// Both timeouts take the same configured communication timeout.
		setInactivityTimeout(CacheProxyConfiguration.getCacheProxyCommunicationTimeout());
		setRequestTimeout(CacheProxyConfiguration.getCacheProxyCommunicationTimeout());
	}
	
	private void updateCFSession(String url) throws IOException {
		// getCFSession builds a session when none exists, already at the new URL, so this branch
		// runs unless creation throws, in which case the IOException reaches the caller.
		if (getCFSession() != null) {
			LOGGER.info("Updating cache proxy CF session, URL: " + url);
			getCFSession().updateUrl(url);
			setInactivityTimeout(CacheProxyConfiguration.getCacheProxyCommunicationTimeout());
			setRequestTimeout(CacheProxyConfiguration.getCacheProxyCommunicationTimeout());
		}
	}

	/**
	 * A missing key yields null for the matching RefreshedURLs argument, since
	 * Properties.getProperty returns null for an absent key.
	 */
	public CPStateCommunication.RefreshedURLs requestRefreshedURLs() throws CPCommunicationException {
		Properties refreshedProperties = requestURLRefresh();
		return new CPStateCommunication.RefreshedURLs(refreshedProperties.getProperty("cp.code.base"), refreshedProperties.getProperty("cp.ibt.client.cache.cacheserverURL"),
														refreshedProperties.getProperty("cp.ibt.http.cache.serverUrl"), refreshedProperties.getProperty("jboss.server.name"));
	}
	
	private Properties requestURLRefresh() throws CPCommunicationException {
		CFServerUrlRequest request = new CFServerUrlRequest();
		String frontURL = CacheProxyConfiguration.getFrontURL();
		LOGGER.info("Sending request for refreshed URLs:" + frontURL);
		try {
			// Each call opens its own CF client session to the configured front URL, independent
			// of cfSession.
			CFClientSession session = CFClientSessionFactory.createSession(frontURL, false);
			// Any failure, including a reply that is not a Properties object (ClassCastException),
			// is caught by the Exception handler and wrapped.
			return (Properties) session.sendRequest(request);
		}
		catch(Exception e) {
			throw new CPCommunicationException("Request for refreshed URLs failed", e);
		}
	}

    /**
     * Unlike the earlier list-returning overload, this one passes oaamParams after the UTC offset
     * and sends no isIdaasAuthenticaiton setting.
     */
    public List<Object> authenticate(String stnUsername, String stnPwd, String siteCode, String cpId, HashMap<String, String> versionMap, boolean isUnifyCP, OAAMParams oaamParams) throws CPCommunicationException {
        try {
            return getCFSession().authenticate(stnUsername, stnPwd, siteCode, cpId, versionMap,
                    isUnifyCP, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000, oaamParams);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to authenticate STN user: " + stnUsername, e);
        }
    }

    public AuthResponse getOneTimePassowrd(String siteId, String stnCode, String userName, String secondaryUserName, OTPRequest oTPRequest) throws CPCommunicationException {
        try {
            return getCFSession().getOneTimePassowrd(siteId, stnCode, userName, secondaryUserName, oTPRequest);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to get one time password " + siteId, e);
        }
    }

    public List<Object> verifyOneTimePassword(String siteId, String stnCode, String userName, String secondaryUserName, String otp, OTPRequest oTPRequest) throws CPCommunicationException {
        try {
            return getCFSession().verifyOneTimePassword(siteId, stnCode, userName, secondaryUserName, otp, oTPRequest);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to get one time password " + siteId, e);
        }
    }

    /**
     * Takes the same arguments as verifyOneTimePassword but returns an AuthResponse instead of the
     * server's list.
     */
    public AuthResponse verifyOneTimePasswordForUser(String siteId, String stnCode, String userName, String secondaryUserName, String otp, OTPRequest oTPRequest) throws CPCommunicationException {
        try {
            return getCFSession().verifyOneTimePasswordForUser(siteId, stnCode, userName, secondaryUserName, otp, oTPRequest);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to get one time password " + siteId, e);
        }
    }

    @Override
    public LSService getLSService() throws CPCommunicationException {
        try {
            // Exposes the current session as LSService by casting; the only checked failure is
            // session creation, which is mapped to CPCommunicationException.
            return (LSService) getCFSession();
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        }
    }

    @Override
    public AuthResponse authenticateUser(String cpId, String stnUsername, String stnPwd, String siteCode, OAAMParams oaamParams) throws CPCommunicationException {
        try {
            return getCFSession().authenticateUser(cpId, stnUsername, stnPwd, siteCode, oaamParams);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch(CacheServiceException e) {
            throw new CPCommunicationException("Failed to authenticate STN user: " + stnUsername, e);
        }
    }

    @Override
    public boolean keepAlive() throws CPCommunicationException {
        LOGGER.info("Invoking CFSession keepAlive");
        try {
            // Goes through getLSService, so a failed session creation already arrives as
            // CPCommunicationException; the IOException handler here covers the keepAlive call
            // itself.
            return getLSService().keepAlive();
        } catch (CacheServiceException e) {
            throw new CPCommunicationException("Failed to keep session Alive : ", e);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call Keepalive:" + e, e);
        }
    }

    @Override
    public String getCognitoAuthToken(String siteCode) throws CPCommunicationException {
        try {
            return getCFSession().getCognitoAuthToken(siteCode);
        } catch (IOException e) {
            throw new CPCommunicationException("IOException making remote call:" + e, e);
        } catch (CacheServiceException e) {
            throw new CPCommunicationException("Failed to get reauthorization token", e);
        }
    }

}
