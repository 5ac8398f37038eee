/*
 * Serves one cache proxy client session. It authenticates the proxy by launch token, by user
 * credentials or by an encrypted payload, builds the launch properties the proxy runs with,
 * registers it at setup and then answers its heartbeats with queued commands. The session identity
 * (center, lab, composite proxy id, url, mode) lives in instance fields that applyLaunchService or
 * reAuthenticate set and later calls read, so a login must succeed before setup, heartbeat or
 * getReAuthToken, which check the authenticated flag. State shared across sessions lives in
 * CacheProxySingleton, which holds per-proxy flags, messages and remote operations, and in
 * CacheProxyRegistry, which holds registrations, status and timestamps. Package lists come from
 * the registration subsystem and are split into immediate and lazy downloads by admin date, while
 * status changes are relayed to remote URLs unless the site is regular or in local mode.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.net.Inet4Address;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.synorel.ibt.cacheserver.common.CacheProxyTokenExpiredException;
import org.synorel.ibt.cacheserver.common.CacheServiceAuthenticateException;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.CacheServiceFatalException;
import org.synorel.ibt.cacheserver.common.DuplicateCacheProxyException;
import org.synorel.ibt.cacheserver.common.IBTServerNotReadyException;
import org.synorel.ibt.cacheserver.common.NoPackagesListException;
import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.cp.IASChallengeHelper;
import org.synorel.ibt.delivery.admin.server.SiteModeMap;
import org.synorel.ibt.delivery.admin.server.cache.STNCache;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyConstants;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyImmediateShutdown;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyMessage;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyMultipleCommands;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxySafeShutdown;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyService;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatistics;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.common.DeleteDeltaCommand;
import org.synorel.ibt.delivery.cacheproxy.common.DeleteFileCommand;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDownloadStatus;
import org.synorel.ibt.delivery.cacheproxy.common.RefreshPackageListRequest;
import org.synorel.ibt.delivery.cacheproxy.common.RefreshPackagesCommand;
import org.synorel.ibt.delivery.cacheproxy.common.ReloadPackagesCommand;
import org.synorel.ibt.delivery.cacheproxy.common.SetPropertyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.SetStatusCommand;
import org.synorel.ibt.delivery.cacheproxy.common.ShutdownTestSessionCommand;
import org.synorel.ibt.delivery.cacheproxy.common.UnlockAdminCommand;
import org.synorel.ibt.delivery.cacheproxy.common.UnlockCandidateCommand;
import org.synorel.ibt.delivery.cacheproxy.common.UploadLogCommand;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.SitePropertiesUtil;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.localserver.common.LSisCPprimary;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.prometric.MessageResponse;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.external.services.prometric.CacheProxyLaunchService;
import org.synorel.ibt.external.services.prometric.CacheProxyTokenService;
import org.synorel.ibt.external.services.prometric.POSTParameter;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.PackageSchedule;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.util.encryption.DigestUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The primary cache proxy server that provides web-services to the Cache proxy client module.
 */
public class CacheProxyServiceServer extends CFServiceServerBase implements CacheProxyConstants, CacheProxyService
{
	private static Logger logger = LoggerFactory.getLogger(CacheProxyServiceServer.class);
	/**
	 * Site code of the session, taken from the launch data or the registry entry; it is used for
	 * site attributes, registration and package lookups.
	 */
	private String centerCode;
	/**
	 * Lab code; user-based logins always get lab "1" through buildLaunchService, while token
	 * logins may take it from the token itself.
	 */
	private String labCode;
	/**
	 * Composite id "center:lab:proxyId" built by applyLaunchService; for example center S01, lab 1
	 * and proxy cp7 give "S01:1:cp7". It keys the CacheProxySingleton flags and the registry
	 * entries, and before applyLaunchService runs it may briefly hold the raw proxy id.
	 */
	private String cacheProxyId;
	/**
	 * Set by setup from the client's local URL or restored by reAuthenticate; checkDuplicateProxy
	 * compares it with the URL registered for the same id.
	 */
	private String url; //the URL is the key to the proxy
	/**
	 * Bare proxy id from the launch data, without center and lab; the remote notifiers are created
	 * with it.
	 */
	private String proxyId;
	/**
	 * 1 for full cache proxy mode and 2 when the launch mode is "lrc_only"; only mode 1 receives
	 * packages in setup.
	 */
	private int proxyMode;
	/**
	 * Last status-alert status reported by the client; isLoadingStatus reads it to decide whether
	 * statusDetail keeps its progress text.
	 */
	private CacheProxyStatus lastStatus;
	/**
	 * Cleared at the start of each login and set only at the end of a successful authenticate,
	 * getPayloadForUser or reAuthenticate; ensureAuthenticated guards the session calls with it.
	 */
	private boolean authenticated;
	/**
	 * Set when a remote notifier answers "0002"; buildHeartbeatCommands turns it into a safe
	 * shutdown command and clears it.
	 */
	private boolean remoteShutdownRequested;
	/**
	 * Per-session copy of the cache proxy properties plus the launch parameters; it is returned to
	 * the client, and notifyRemoteSystem and reAuthenticate read it back.
	 */
	private Properties launchProperties;
	/**
	 * Detail text sent with each remote notification: a package download progress string while
	 * loading, otherwise "NA".
	 */
	private String statusDetail="NA";
	/**
	 * Created on first use by notifyRemoteSystem and reused for the rest of the session;
	 * alertNotifier below works the same way for admin alerts.
	 */
	private PrometricNotifier statusNotifier;
	private PrometricNotifier alertNotifier;
	/**
	 * Random secret issued with each CacheServiceAuthenticateException; reAuthenticate expects a
	 * token derived from the most recent one.
	 */
	private String reAuthSecret;
	/**
	 * True once the pending upload-log commands have been sent and marked in the database; a
	 * ClearCpXbtUploadLogFlag remote operation sets it back to false.
	 */
	private boolean xbtUploadLogRequestSent;
	/**
	 * Upload-log commands loaded from the database by buildHeartbeatCommands, kept until heartbeat
	 * marks them sent and drops them.
	 */
	private List<XbtUploadLogCommand> xbtUploadLogCommands;

    /**
     * True when the launch parameter localMode is "true"; like a regular site, the client then
     * posts status itself and notifyRemoteSystem relays nothing.
     */
    private boolean localMode;
    
    /**
     * Timestamp of the last LSisCPprimary object handled by heartbeat, used to drop a repeated
     * heartbeat message.
     */
    private long lastHeartbeatTime;
		
	public long getLastheartbeattime()
	{
		return lastHeartbeatTime;
	}

	public void setLastheartbeattime(long lastheartbeattime)
	{
		this.lastHeartbeatTime = lastheartbeattime;
	}

	
	public boolean isLocalMode() {
        return localMode;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

	/**
	 * Mode 1 is what applyLaunchService assigns to every launch mode except "lrc_only".
	 */
	private boolean isFullProxyMode()
	{
		return proxyMode == 1;
	}

    /**
     * Adapter for the newer interface: it picks the version out of the version map and does not
     * use the unify flag or the timezone offset.
     */
    public List<Object> authenticateAndGetSiteAttributes(String token, HashMap<String, String> versionMap, Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException
	{
		return authenticateAndGetSiteAttributes(token, getVersion(versionMap));
	}

    public Properties authenticate(String token, HashMap<String, String> versionMap, Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException
	{
		return authenticate(token, getVersion(versionMap));
	}

    /**
     * Both newer user-login variants drop their extra flags and parameters, run the same
     * credential authenticate and then append the PIN entries.
     */
    public List<Object> authenticate(String user, String passwd, String siteCode, String cpId, HashMap<String, String> versionMap,
    		Boolean isUnifyCP, Boolean isIdaasAuthentication, Integer timezoneOffset) throws CacheServiceException
	{
		return addUserPins(authenticate(user, passwd, siteCode, cpId, getVersion(versionMap)));
	}

    public List<Object> authenticate(String user, String passwd, String siteCode, String cpId, HashMap<String, String> versionMap,
    		Boolean isUnifyCP, Integer timezoneOffset, OAAMParams params) throws CacheServiceException
	{
		return addUserPins(authenticate(user, passwd, siteCode, cpId, getVersion(versionMap)));
	}

	/**
	 * After the data of an authenticated user, the user's PIN and the PINs of the site's users, which the staff
	 * check-in issues; this server issues none.
	 */
	private static List<Object> addUserPins(List<Object> list)
	{
		// Error results are one-element lists holding only a message, so only a successful result
		// of four elements gets the two extra entries and grows to six.
		if(list.size() > 1) {
			list.add(null);
			list.add(new ArrayList<Object>());
		}
		return list;
	}

    public List<Object> getPayloadForUser(String encryptedNut, String siteCode, String cpId, HashMap<String, String> versionMap,
    		Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException
	{
		return getPayloadForUser(encryptedNut, siteCode, cpId, getVersion(versionMap));
	}

	/**
	 * The version a cache proxy sends in its jar version map: the system version, or the version of the server jar.
	 */
	private static String getVersion(HashMap<String, String> versionMap)
	{
		// Example: a map with system.version "42" gives "42"; without that key the
		// server_common.jar entry is used, and the result is null when neither key is present.
		String version = versionMap.get("system.version");
		return version != null ? version : versionMap.get("server_common.jar");
	}

	/**
	 * One time passwords are sent by the OAAM service, which this server has no client of.
	 */
	public AuthResponse getOneTimePassowrd(String siteId, String cpId, String userId, String passwd, OTPRequest otpRequest) throws CacheServiceException
	{
		throw new CacheServiceException("One time passwords are not supported by this server");
	}

	/**
	 * Rejected in the same way as getOneTimePassowrd; the verification below is rejected as well.
	 */
	public List<Object> verifyOneTimePassword(String siteCode, String cpId, String userId, String passwd, String otp, OTPRequest otpRequest) throws CacheServiceException
	{
		throw new CacheServiceException("One time passwords are not supported by this server");
	}

	public AuthResponse verifyOneTimePasswordForUser(String siteCode, String cpId, String userId, String passwd, String otp, OTPRequest otpRequest) throws CacheServiceException
	{
		throw new CacheServiceException("One time passwords are not supported by this server");
	}

    /**
     * Token login that also returns the center attributes and the global server data, in the order
     * properties, site attributes, global data.
     */
    public List<Object> authenticateAndGetSiteAttributes(String containerVersion, String clientVersion) throws CacheServiceException
	{
		// The token login sets centerCode, so it has to run before getCenterAttributes(centerCode)
		// below.
		Properties props=authenticate(containerVersion, clientVersion);
		List list=new ArrayList();
				
		list.add(props);
		list.add(getCenterAttributes(centerCode));
		
	     logger.info("CODE MAP DATA : Transfer Code Maps to Client Side");
	     list.add(GlobalServerDataSingleton.getInstance());

		return list;
	}
	
	/**
	 * Authenticates a launch token and returns the proxy launch properties.
	 */
	public Properties authenticate(String container, String cpVersion ) throws CacheServiceException
	{
		// The version check runs before any state changes, so a mismatch leaves the previous
		// session fields and flags untouched.
		validateVersion(cpVersion);
		
		// Cleared first so that a failure anywhere below leaves the session unauthenticated.
		authenticated=false;
		CacheProxySingleton.remove(cacheProxyId); //remove existing flags (if any)

		logger.info("CacheProxyServiceServer authenticating token: " + container);
		try {
			// Resolves the token to launch data and then fixes the session identity; the log label
			// uses the composite id that applyLaunchService has just built.
			CacheProxyLaunchService clps= getLaunchData(container);
			
			applyLaunchService(clps);
			CFSessionContext.getContext().setLogLabel(cacheProxyId + "-cp");
			buildProperties(clps);
			
			// The token is checked only after identity and properties are set, so the failure
			// notifications below already know the center and proxy id.
			validateToken(container);
			
			// A duplicate proxy throws here, before the proxy is flagged and before authenticated
			// is set.
			checkDuplicateProxy();
			authenticated=true;
			CacheProxySingleton.add(cacheProxyId);
			return launchProperties;
		} catch (CacheServiceException cse) {
			//do not tag as fatal
			logger.error("CacheProxy Authentication failed. " + describeProxy() + "\n" + cse.toString());
			// Each failure sends both a status and an alert notification; notifyRemoteSystem
			// swallows its own errors, so the original exception is still rethrown.
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw cse;
		} catch (Throwable t) {
			//do not tag as fatal
			logger.error("CacheProxy Authentication failed. " + describeProxy(), t);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			// Any other error is wrapped, so callers only ever see CacheServiceException or one of
			// its subtypes.
			throw new CacheServiceException("CacheProxy Authentication Failed:" + t, t);
		}
	}

	private void validateVersion(String clientVersion) throws IBTServerNotReadyException, VersionMismatchException, CacheServiceException
	{
		// Throws VersionMismatchException naming both versions; isVersionMatch decides which
		// server version the client string is compared with.
		if(!isVersionMatch(clientVersion)) {
			String msg="Version mismatch, version: " + clientVersion + ", server version: " + ServerProperties.getServerVersion();
			logger.warn("CacheProxyServiceServer.authenticate:" + msg + ". " + describeProxy());
			throw new VersionMismatchException(msg);
		}
	}
	
	/**
	 * Authenticates a user for a site and returns the data needed by the cache proxy.
	 */
	public List<Object> authenticate(String user, String passwd, String siteCode, String cpId, String clientVersion) throws CacheServiceException
	{
		// Site, certification and password failures do not throw here; each one returns a
		// one-element list that holds only the message.
		validateVersion(clientVersion);

		authenticated=false;
		logger.info("CacheProxyServiceServer authenticating user = " + user);		

	     // Only sites registered under mode 5 in SiteModeMap may log in with user credentials.
	     if (!SiteModeMap.getInstance().isSiteExist(5, siteCode)) { 
	                
	         String errorMsg ="The site code [" + siteCode + "] is not a mode 5 type.";
	         logger.info("CacheProxyServiceServer: " + errorMsg);     
	         List list=new ArrayList();
	         list.add(errorMsg);
             return list;            
	     }
		
	     SiteAttributes centerAttrs = SitePropertiesUtil.getSiteAttributes(siteCode);
	     
	     String siteForUser=null;
		// Sites whose admin source is IBT are certified through the admin access service and other
		// sites through the STN cache; in both cases a null result means the user is not certified
		// for the site.
		if(centerAttrs.isAdminSourceIBT()) {
			siteForUser=ServerUtility.getResult1AccessAdmin().certifySiteAndTca(siteCode,  user);
		}
		else {
			siteForUser=STNCache.getInstance().checkTCARoleCertificationDB(siteCode,  user);
		}
		
		
		// The certification check and the password check apply only when admin authentication is
		// on; with it off, every user passes and siteForUser may stay null.
		if(ServerProperties.isAdminAuthentication() && siteForUser == null)
	    {
	        String errorMsg ="Username is not authorized";
	    	 logger.info("CacheProxyServiceServer: " + errorMsg + " user = " + user + ", site code = " + siteCode);     
	         List list=new ArrayList();
	         list.add(errorMsg);
             return list;      
	    }
	     
		String url = ServerProperties.getActiveDirectoryURL();
    	String basedn = ServerProperties.getActiveDirectoryBase();
    	
    	// The password is checked against the configured directory URL and base DN.
    	if(ServerProperties.isAdminAuthentication() && !AdminUtilities.authenticate(user, passwd, url, basedn))
    	{
    	     String errorMsg ="Invalid "+" Username"+"/"+" Password.";
    		 logger.info("CacheProxyServiceServer: " + errorMsg + "  user = " + user);     
    	     List list=new ArrayList();
    	     list.add(errorMsg);
             return list;
    	}
	     
	     // Certification may return a site code different from the requested one, and that code
	     // then replaces it for the launch data.
	     if(siteForUser != null)
			siteCode = siteForUser;

		try {
			// Set before buildLaunchService, which copies it into the cpID parameter;
			// applyLaunchService then replaces it with the composite id.
			cacheProxyId=cpId;
			// Flags are removed under the raw client id here, because the composite id is built
			// only afterwards.
			CacheProxySingleton.remove(cacheProxyId);
			CacheProxyLaunchService clps=buildLaunchService(siteCode);
			applyLaunchService(clps);
			
			CFSessionContext.getContext().setLogLabel(cacheProxyId + "-cp");
			buildProperties(clps);

			// No token check on this path; the credential checks above take its place.
			checkDuplicateProxy();

			CacheProxySingleton.add(cacheProxyId);
			
			TCAProfile profile = null;
			// With admin authentication off an empty profile is used; in both cases an IBT-source
			// profile carries the user name and password the client supplied.
			if(centerAttrs.isAdminSourceIBT())
			{
				if(!ServerProperties.isAdminAuthentication())
					profile = new TCAProfile();
				else
					profile=ServerUtility.getResult1AccessAdmin().getTCAProfile(siteCode, user);
			    profile.setStnUsername(user); 
			    profile.setStnPassword(passwd);
				
			}
			else
			{
				// Other sites take the profile from the STN cache by user name only.
				profile=STNCache.getInstance().getTCAProfileDB(user);
			}

			// Success list, in this order: launch properties, TCA profile, center attributes,
			// global server data.
			List list=new ArrayList();
			list.add(launchProperties);			
			list.add(profile);
			list.add(getCenterAttributes(centerCode)); 
			
		     logger.info("CODE MAP DATA : Transfer Code Maps to Client Side");   
		     list.add(GlobalServerDataSingleton.getInstance());
		     
		    logger.info("CacheProxyServiceServer:  user = [" + user + ", " + siteCode + "] is authenticated\n" + profile.toString());
		    
		    // Set only after the whole list has been built, so an exception while building it
		    // leaves the session unauthenticated.
		    authenticated=true;
		    
			return list;
		} catch (CacheServiceException cse) {
			//do not tag as fatal
			logger.error("CacheProxyServiceServer authenticate failed. " + describeProxy(), cse);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw cse;
		} catch (Throwable t) {
			//do not tag as fatal
			logger.error("CacheProxyServiceServer authenticate failed. " + describeProxy(), t);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw new CacheServiceException("CacheProxy authenticate failed: " + t, t);
		}
	}

	/**
	 * Maps the boolean onto an AuthResponse: 0 with UNIFY_SUCCESS on success, and PROFILE_NOT_SET
	 * with a null third field otherwise.
	 */
	@Override
	public AuthResponse authenticateUser(String cpId, String user, String passwd, String siteCode, OAAMParams params) throws CacheServiceException {
		boolean ok = authenticateUser(cpId, user, passwd, siteCode);
		return new AuthResponse(ok ? 0 : AuthResponse.PROFILE_NOT_SET, 0, ok ? AuthResponse.UNIFY_SUCCESS : null, null);
	}

	/**
	 * Checks credentials only: unlike authenticate, it changes no session fields or flags and
	 * skips the mode 5 site check.
	 */
	@Override
	public Boolean authenticateUser(String cpId, String user, String passwd, String siteCode) throws CacheServiceException {

		logger.info("CacheProxyServiceServer authenticating user = " + user);		

        SiteAttributes centerAttrs = SitePropertiesUtil.getSiteAttributes(siteCode);
        
        String siteForUser=null;
		if(centerAttrs.isAdminSourceIBT()) {
			siteForUser=ServerUtility.getResult1AccessAdmin().certifySiteAndTca(siteCode,  user);
		} else {
			siteForUser=STNCache.getInstance().checkTCARoleCertificationDB(siteCode,  user);
		}
		

		if(ServerProperties.isAdminAuthentication() && siteForUser == null) {
			logger.info("CacheProxyServiceServer: not authenticated user = " + user + ", site code = " + siteCode);     
	    	return false;
	    }
		
		String url = ServerProperties.getActiveDirectoryURL();
    	String basedn = ServerProperties.getActiveDirectoryBase();
    	
    	if(ServerProperties.isAdminAuthentication() && !AdminUtilities.authenticate(user, passwd, url, basedn)) {
		     String errorMsg ="Invalid "+" Username"+"/"+" Password.";
			 logger.info("CacheProxyServiceServer: " + errorMsg + "  user = " + user);     
		     return false;
    	}
		// Reached when admin authentication is off, or when both the certification and the
		// password check passed.
		return true;
	}

	/**
	 * The timestamp argument is an encrypted payload that carries a timestamp, a user and a
	 * password; the credentials are read only while the timestamp is within the configured
	 * authentication time.
	 */
	@Override
	public List<Object> getPayloadForUser(String timestamp, String siteCode, String cpId, String clientVersion) throws CacheServiceException {

	   String user = null;
	   String passwd = null;

		// A missing or stale payload returns null rather than an error list, and this happens
		// before the version check.
		if (timestamp == null)
		{
			return null;
		}
		
		if (IASChallengeHelper.isTimestampValid(timestamp, ServerProperties.getClepTcaAuthAuthTime()))
		{
			user = IASChallengeHelper.getUserFromEncryptedPayload(timestamp);
			passwd = IASChallengeHelper.getPasswordFromEncryptedPayload(timestamp);
		}
		else
		{
			return null;
		}
		// From here the flow matches the credential login, except that no certification or
		// password check is made.
		validateVersion(clientVersion);

		authenticated=false;

	     if (!SiteModeMap.getInstance().isSiteExist(5, siteCode)) { 
	                
	         String errorMsg ="The site code [" + siteCode + "] is not a mode 5 type.";
	         logger.info("CacheProxyServiceServer: " + errorMsg);     
	         List list=new ArrayList();
	         list.add(errorMsg);
             return list;
	     }
		
		try {
			cacheProxyId=cpId;
			CacheProxySingleton.remove(cacheProxyId);
			CacheProxyLaunchService clps=buildLaunchService(siteCode);
			applyLaunchService(clps);
			
			CFSessionContext.getContext().setLogLabel(cacheProxyId + "-cp");
			buildProperties(clps);

			checkDuplicateProxy();

			CacheProxySingleton.add(cacheProxyId);
			
			TCAProfile profile = null;
			// The profile is chosen as in authenticate, with the user and password taken from the
			// payload.
			if(SitePropertiesUtil.getSiteAttributes(siteCode).isAdminSourceIBT())
			{
				if(!ServerProperties.isAdminAuthentication())
					profile = new TCAProfile();
				else
					profile=ServerUtility.getResult1AccessAdmin().getTCAProfile(siteCode, user);
			    profile.setStnUsername(user); 
			    profile.setStnPassword(passwd);
				
			}
			else
			{
				profile=STNCache.getInstance().getTCAProfileDB(user);
			}

			List list=new ArrayList();
			list.add(launchProperties);			
			list.add(profile);
			list.add(getCenterAttributes(centerCode)); 
			
		     logger.info("CODE MAP DATA : Transfer Code Maps to Client Side");   
		     list.add(GlobalServerDataSingleton.getInstance());
		     
		    logger.info("CacheProxyServiceServer:  user = [" + user + ", " + siteCode + "] is authenticated\n" + profile.toString());
		    
		    authenticated=true;
		    
			return list;

		} catch (CacheServiceException cse) {
			//do not tag as fatal
			logger.error("CacheProxyServiceServer authenticate failed. " + describeProxy(), cse);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw cse;
		} catch (Throwable t) {
			//do not tag as fatal
			logger.error("CacheProxyServiceServer authenticate failed. " + describeProxy(), t);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw new CacheServiceException("CacheProxy authenticate failed: " + t, t);
		
		}
	}

	/**
	 * Builds the launch data for a user-authenticated cache proxy at the given site.
	 */
	private CacheProxyLaunchService buildLaunchService(String siteCode)
	{
		// Fixed values: lab "1" and mode "cache_lrc", which applyLaunchService turns into full
		// proxy mode because it is not "lrc_only".
		HashMap hm=new HashMap();
		hm.put("cpID", cacheProxyId);
		hm.put("sitecode", siteCode);
		hm.put("labcode", "1");
		hm.put("cpmode", "cache_lrc");
		
		CacheProxyLaunchService clps=new CacheProxyLaunchService();
		Vector<POSTParameter> arr=clps.getParameters();
		// Each parameter of the launch service gets the map value for its name; a parameter whose
		// name is not a key gets null, and buildProperties later skips null values.
		for (POSTParameter var : arr) {
			String val=(String)hm.get(var.getParamName());
			var.setParamValue(val);
		}
		return clps;
	}

	private void applyLaunchService(CacheProxyLaunchService clps) 
	{
		centerCode=clps.getSiteCode();
		labCode = clps.getLabCode();
		proxyId=clps.getCacheProxyId();
		// Every mode other than "lrc_only", including "cache_lrc", becomes full mode 1.
		proxyMode=(clps.getCacheProxyMode().equals("lrc_only")?2 : 1);
		// Example: site S01, lab 1 and proxy cp7 give "S01:1:cp7".
		cacheProxyId=centerCode + ":" + labCode + ":" + proxyId;
		// Only the exact, case-sensitive string "true" turns local mode on here, whereas
		// reAuthenticate compares the stored property ignoring case.
		setLocalMode("true".equals(clps.getLocalMode()));
	}
	
	private void checkDuplicateProxy() throws CacheServiceException, DuplicateCacheProxyException 
	{
		// No check is made when the registry reports no running proxy for this center and lab.
		if(!CacheProxyRegistry.isCacheProxyRunning(centerCode, labCode)) {
			return;
		}
		
		String[] ids=CacheProxyRegistry.getCacheProxyIds(centerCode, labCode);
		if(ids != null && ids.length > 0) {
			for (String id : ids) {
				// Only the same composite id at a different URL counts as a duplicate; the same id
				// at the same URL passes, and other ids at the same center and lab are allowed.
				if(cacheProxyId.equals(id) && (!CacheProxyRegistry.getRegistrationEntry(id).getUrl().equals(url))) {
					logger.error("Error:failed to start duplicate Cache Proxy:ProxyId: " + describeProxy());
					authenticated=false;
					// The retry hint is the heartbeat period in whole seconds; for example, a
					// period of 60000 ms gives "retry after 60 seconds".
					DuplicateCacheProxyException dcpe=new DuplicateCacheProxyException("Warning: A second cache Proxy with the same ID cannot be started unless the first one is shutdown.\nIf you are restarting the cache proxy, retry after " 
					       + (CacheProxyRegistry.getHeartbeatPeriod()/1000) + " seconds.");
					dcpe.setCenterDetails(describeProxy());
					throw dcpe;
				}
			}
		}
	}

	private void validateToken(String container) throws CacheServiceException 
	{
		if(!CacheProxyTokenService.isValid(container)) {
			throw new CacheProxyTokenExpiredException("Failed to authenticate: Token has expired. Please retry launching Cache Proxy.");
		}
	}	
	
	private CacheProxyLaunchService getLaunchData(String container) throws CacheServiceException
	{
		// Launch data stored for the token is preferred; the fields inside the token are used only
		// when no such data is found.
		CacheProxyLaunchService clps= CacheProxyLaunchService.getCacheProxyLaunchData(container);
		String[] ids=container.split(":");
		if(clps == null && ids.length >= 4) {
			//no launch page data for a token of the token service (proxy:site:lab:time:signature): the token names them
			cacheProxyId=ids[0];
			// Example: a token whose first three fields are cp7, S01 and 2 gives proxy cp7 at site
			// S01, the lab parameter changes from the default "1" to "2", and applyLaunchService
			// then builds "S01:2:cp7".
			clps=buildLaunchService(ids[1]);
			clps.getParamObjectByName(CacheProxyLaunchService.PARAM_LAB_CODE).setParamValue(ids[2]);
		}
		// A token that has no stored launch data and fewer than four colon-separated fields fails
		// here.
		if(clps == null) {
			throw new CacheServiceException("Cannot find CacheProxy launch data. Authentication Failed: token not found: " + container);
		}
		
		return clps;
	}

	/**
	 * Populate the launch properties from the system properties.
	 */
	private void buildProperties(CacheProxyLaunchService clps) throws IBTServerNotReadyException
	{
		//make a copy of the cache proxy properties
		launchProperties=(Properties)(((Properties)System.getProperties().get("ibt.cacheproxy.properties"))).clone();
		// The clone keeps per-proxy values out of the shared template properties; the composite id
		// and the lower-cased center are added to it first.
		launchProperties.setProperty("ibt.cacheproxy.id", cacheProxyId);
		launchProperties.setProperty("ibt.client.center", centerCode.toLowerCase());
		
		Vector<POSTParameter> clpsProps=clps.getParameters();
		// Each non-null launch parameter is stored as ibt.cplaunch.param.<name>; reAuthenticate
		// later reads cpID and localMode back from these keys.
		for (POSTParameter var:clpsProps) {
			if(var.getParamValue() != null) {
				launchProperties.setProperty("ibt.cplaunch.param." + var.getParamName(), var.getParamValue());
			}
		}
		
		if(clps.getResultsDir() != null) {
			launchProperties.setProperty("ibt.testlaunch.param.cachedir", clps.getResultsDir());
		}
		
		// May block while fetchSystemVersionId waits for the server; the value has no dot, so
		// isVersionMatch compares it with the system version when reAuthenticate checks it.
		launchProperties.setProperty("ibt.cacheproxy.server.version", Integer.toString(fetchSystemVersionId(true)));

		launchProperties.setProperty("ibt.cache.auth.token", buildAuthToken(getCacheProxyId()));

		// Regular sites and local mode let the client post status and alerts itself, so the alert
		// and status URLs are handed over; notifyRemoteSystem returns early in exactly these
		// cases, so the server relays nothing for them.
		if(getCenterAttributes(centerCode).isRegular() || isLocalMode())
		{
			launchProperties.setProperty("ibt.testlaunch.param.postDirect", "true");
			if(clps.getAlertUrl() != null) {
				launchProperties.setProperty("ibt.testlaunch.param.alertURL", clps.getAlertUrl());
			}
			if(clps.getStatusUrl() != null) {
				launchProperties.setProperty("ibt.testlaunch.param.statusURL", clps.getStatusUrl());
			}
		}
		else
		{
			launchProperties.setProperty("ibt.testlaunch.param.postDirect", "false");			
		}

		// Passes the site's DA2 flag as the text "true" or "false".
		launchProperties.setProperty("ibt.cp.da2mode", "" + SiteModeMap.getInstance().isDa2Site(centerCode));
		logger.info("F5 = "+System.getProperty("ibt.server.loadbalancer.F5"));
		// These server system properties are passed to the client unchanged.
		launchProperties.setProperty("ibt.server.loadbalancer.F5", System.getProperty("ibt.server.loadbalancer.F5"));
		launchProperties.setProperty("jboss.server.name", System.getProperty("jboss.server.name"));
		launchProperties.setProperty("full.server.version", ServerProperties.getServerVersion());
						
		launchProperties.setProperty("ibt.pkg.subversion.number", String.valueOf(ServerProperties.getSystemPkgSubversion()));

		// Runs last so that macro processing sees every property set above.
		ServerUtility.processSystemMacro(launchProperties);
	}

	public static int getCacheProxyType(SiteAttributes centerAttrs) 
	{
		// The center type is passed to the registration subsystem when package schedules are
		// fetched.
		return centerAttrs.getCenterType();
	}
	
	private String buildAuthToken(String cpId)
	{
		// Appends the given proxy id to a fixed prefix.
		return "http://localhost:8001/ibt|UTEST_CACHE_ID$" + cpId;
	}
	
	/**
	 * Prepares all packages for cache proxy client to download.
	 */
	private HashMap<String, PackageDataCP> downloadPackages() throws CacheServiceException
	{
		logger.info("CacheProxyServiceServer.downloadPackages START: " + describeProxy());
		try {
			// Package lists are only served to an authenticated session; otherwise
			// CacheServiceAuthenticateException is thrown with a fresh re-auth secret.
			ensureAuthenticated();
			
			return obtainPackages();
		} catch (CacheServiceException cse) {
			logger.error("CacheProxyServiceServer.setup: Failed to get Packages. " + describeProxy(), cse);
			throw cse;
		} catch (RemoteException re) {
			logger.error("CacheProxyServiceServer.setup: Failed to get Packages. " + describeProxy(), re);
			// Remote and other checked failures are wrapped with their message, so callers handle
			// a single exception type.
			throw new CacheServiceException(re.getMessage(),re);
		} catch (Exception ex) {
			logger.error("CacheProxyServiceServer.setup: Failed to get Packages. " + describeProxy(), ex);
			throw new CacheServiceException(ex.getMessage(),ex);
		}
	}

	/**
	 * Gets the packages for the center, separates them into an immediate and a lazy download list,
	 * and returns them as a HashMap<String,PackageDataCP> keyed by package code.
	 */
	private HashMap<String, PackageDataCP> obtainPackages() throws CacheServiceException, RemoteException, Exception
	{
	     // Read once, so every expiry check in this call uses the same moment as now.
	     long timeMillis=System.currentTimeMillis();
	     
	     // Sites of the isCLEP kind take their packages from the test code map instead of the
	     // registration schedules, and all of those packages go into the immediate list.
	     if(getCenterAttributes(centerCode).isCLEP()) {
	    		List<PackageMapping> archiveMtList = TestCodeMapCache.getInstance().getTestCodeMap();
	    		if(archiveMtList == null){
	    			throw new CacheServiceException("there is no CLEP package loaded on server.");
	    		}
	    			    		
	    		Vector<PackageSchedule> packageScheduleList=new Vector<PackageSchedule>();
	    		Iterator<PackageMapping> itr = archiveMtList.iterator();
	    		while(itr.hasNext())
	    		{
	    			PackageMapping pm = itr.next();
	    			//If a clep package is expired do not push it into the schedule list
	    			if (pm.getExpirationDate() < timeMillis)
	    			{
	    				//The clep package is expired.
	    				logger.info(pm.getFriendlyName() + " expired");
	    				continue;
	    			}
	    			// Only packages whose friendly name starts with "CLI" are scheduled; the
	    			// others in the map are ignored.
	    			if (pm.getFriendlyName().startsWith("CLI"))
	    			{
	    				Calendar cal = Calendar.getInstance();
	    				if(pm.getExpirationDate() != 0)
	    					cal.setTimeInMillis(pm.getExpirationDate());
	    		    	// The schedule's admin date is set to the package's expiration time, so
	    		    	// its roster date in PackageDataCP is that time plus the expiration hours.
	    		    	packageScheduleList.addElement(new PackageSchedule(pm.getPkgId(), cal));
	    			}
	    		}	
	    		
	    		HashMap<String, PackageDataCP> hm=new HashMap<String, PackageDataCP>();
	    		// List type 0 marks the immediate download list.
	    		addPackagesToMap(hm, packageScheduleList, 0);
	    		return hm;
	     }
	     else
	     {
	 		//get package test codes with expiration dates
			Vector<PackageSchedule> packageScheduleList=getPackageSchedules();
	
			// **********************
			// process immediate list 		
			// **********************
			
			Calendar immediateTimeLine = Calendar.getInstance();
			// With the defaults of 4 immediate and 4 lazy days, and today as day 0: admin dates
			// before day 4 are immediate, dates after day 4 and before day 8 are multi-day and
			// also immediate, and later dates are lazy.
			immediateTimeLine.add(Calendar.DATE, getDefaultImmediateDays());
			Calendar multiDayTimeLimit = Calendar.getInstance();
			multiDayTimeLimit.add(Calendar.DATE, getDefaultLazyDays());
			
			Calendar multiDayCalendar = Calendar.getInstance();
			// The multi-day window always ends 8 days from now, whatever the configured day
			// counts.
			multiDayCalendar.add(Calendar.DATE, 8);
			Vector<PackageSchedule> immediateDownloadList = new Vector<PackageSchedule>();
			Vector<PackageSchedule> lazyDownloadList = new Vector<PackageSchedule>();

			logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: Separating " + packageScheduleList.size()
						+ " packages in lazy and immediate lists. Immediate time upto " + immediateTimeLine.getTime().toString()); 
			for  (PackageSchedule packageSchedule : packageScheduleList)
			{
				
				// A null schedule, or one without a package code, triggers an email alert and is
				// skipped; the rest of the list is still processed.
				if (packageSchedule == null || packageSchedule.getTestPackageCode() == null)
				//alert and continue with the other packages
				{
					String errorDetail =  "host = "
							+ Inet4Address.getLocalHost().getHostAddress() + "\n"
							+ "address = "
							+ Inet4Address.getLocalHost().getHostName() + "\n"
							+ "cacheproxy = " + getCacheProxyId() + "\n"
							+ "serverid = " + ServerProperties.getServerId()
							+ "\npossible cause: 1.R&R sending a null pkg, 2.pkg friendly name not resolved";
					String badPackageCode = (packageSchedule == null ? null : packageSchedule.getTestPackageCode());
					ServerUtility.sendEmailAlert("Urgent: problem obtaining pkg "+badPackageCode, errorDetail);
					logger.info("Urgent: problem obtaining pkg "+badPackageCode+ " "+errorDetail);
					continue;
				}
				// Example with 48 expiration hours: an admin date 3 days ago expired a day ago and
				// is skipped, while one a day ago expires tomorrow and is kept.
				Date roster = addExpirationHours(packageSchedule.getAdminDate());
				logger.info(" pkg Code = "+packageSchedule.getTestPackageCode());
				logger.info(" currentDate = "+new Timestamp(timeMillis)+"\n");
				logger.info(" pkg expiryDate = "+roster+"\n");
				if(roster.getTime() < timeMillis) //if the roster expired
				{
					logger.info(" pkg expired, skip \n");
					continue;
				}
				logger.info(" not expired, process \n");
				
				//search if it's in the immediate download list, keeping the later admin date
				PackageSchedule packageScheduleImmediateList = null; 
				// A package already in the immediate list keeps the later of the two admin dates;
				// the existing entry is changed in place, and the search stops at the first match.
				for (PackageSchedule element : immediateDownloadList) {
					if (element.getTestPackageCode().equals(packageSchedule.getTestPackageCode())) {
						packageScheduleImmediateList = element;
						if(packageScheduleImmediateList.getAdminDate().before(packageSchedule.getAdminDate()))
						{
							logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: updating Admin Date in Immediate Download List to: "
									+ packageSchedule.toString());
							packageScheduleImmediateList.setAdminDate(packageSchedule.getAdminDate());
						}
						else
						{
							logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: same package exists with a later admin date. Ignoring addition to immediate list: "
									+ packageSchedule.toString());
						}
						break;
					}
				}
				
				//search if it's in the lazy download list, keeping the later admin date
				PackageSchedule packageScheduleLazyList = null;
				// The same merge for the lazy list, so after both searches any existing entry
				// already holds the later admin date.
				for (PackageSchedule element : lazyDownloadList) {
					if (element.getTestPackageCode().equals(packageSchedule.getTestPackageCode())) {
						packageScheduleLazyList = element;
						if(packageScheduleLazyList.getAdminDate().before(packageSchedule.getAdminDate()))
						{
							logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: updating Admin Date in Lazy Download List to: "
									+ packageSchedule.toString());
							packageScheduleLazyList.setAdminDate(packageSchedule.getAdminDate());
						}
						else
						{
							logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: same package exists with a later admin date. Ignoring addition to lazy list: "
									+ packageSchedule.toString());
						}
						break;
					}
				}
				
				//a package with testing appointments on several days (several rosters)
				//within the multi-day window goes to the immediate download list.
				boolean multiDay = false;
				// Both bounds are exclusive: a date exactly on either limit is not multi-day.
				if(packageSchedule.getAdminDate().after(multiDayTimeLimit) && packageSchedule.getAdminDate().before(multiDayCalendar))
				{
					multiDay = true;
					logger.debug(packageSchedule.getTestPackageCode()+" is a multiday pkg that has been testing,"+
							" add to immediate download list. ");
				}
				
				// Immediate branch: a package not yet in the immediate list moves there, taking a
				// later admin date from any lazy entry, and that lazy entry is removed, so a code
				// never sits in both lists.
				if(packageSchedule.getAdminDate().before(immediateTimeLine) || multiDay == true)
				{
					// When the package is already in the immediate list, the merge above has
					// already done everything needed.
					if(packageScheduleImmediateList == null)
					{
						if(packageScheduleLazyList != null)
						{
							if(packageSchedule.getAdminDate().before(packageScheduleLazyList.getAdminDate()))
							{
								logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: Package exists in lazy list, setting expiry to: "
										+ packageScheduleLazyList.toString());
								packageSchedule.setAdminDate(packageScheduleLazyList.getAdminDate());
							}
			
							logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: removing from Lazy Download List: "
									+ packageScheduleLazyList.toString());
							lazyDownloadList.remove(packageScheduleLazyList);
						}					
					
						logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: adding to Immediate Download List: "
								+ packageSchedule.toString());
						immediateDownloadList.add(packageSchedule);
					}
				}
				else
				{
					// Lazy branch: a package already in the immediate list stays there with the
					// later date; otherwise it is added to the lazy list unless it is already
					// present.
					if(packageScheduleLazyList == null)
					{
						if(packageScheduleImmediateList != null)
						{
							if(packageScheduleImmediateList.getAdminDate().before(packageSchedule.getAdminDate()))
							{
								logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: updating Admin Date in Immediate Download List to: "
										+ packageSchedule.toString());
								packageScheduleImmediateList.setAdminDate(packageSchedule.getAdminDate());
							}
							else
							{
								logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: same package exists in immediate list with a later admin date. Ignoring addition to lazy list: "
										+ packageSchedule.toString());
							}
							//no need to add, we already have that package in immediate download list
						}					
						else
						{								
							logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: adding to Lazy Download List: "
									+ packageSchedule.toString());
							lazyDownloadList.add(packageSchedule);
						}
					}
				}
			}
	
			logger.info("CacheProxyServiceServer.obtainPackageInfoFromRegSubsystem: Separation complete. Immediate list package count: "
					+ immediateDownloadList.size() + ", Lazy list package count: " + lazyDownloadList.size());
			
    		// Immediate entries go in first with type 0 and lazy entries after them with type 1;
    		// since each code is in at most one list, no entry overwrites another.
    		HashMap<String, PackageDataCP> hm=new HashMap<String, PackageDataCP>();
    		addPackagesToMap(hm, immediateDownloadList, 0);
    		addPackagesToMap(hm, lazyDownloadList, 1);
    	
	        return hm;
	    }	     
	}
	    
	/**
	 * Asks for schedules up to the lazy-day horizon; any failure, including a runtime one, becomes
	 * NoPackagesListException with the cause kept.
	 */
	private Vector<PackageSchedule> getPackageSchedules() throws NoPackagesListException
	{
		
		Vector<PackageSchedule> packageScheduleList=null;
		
		Calendar targetDate = Calendar.getInstance();
		targetDate.add(Calendar.DATE, getDefaultLazyDays());
	
		try {
			packageScheduleList=getPackageListFromRegSubsystem(centerCode,targetDate.getTime());
		} catch (Throwable t) {
			NoPackagesListException nple=new NoPackagesListException("No packages found.", t);
			logger.error(nple.getMessage(), nple);
			throw nple;
		}
		return packageScheduleList;
	}
	
	//Initial setup msg
	public HashMap<String, PackageDataCP>  setup(String localURL, String proxyUsed) throws CacheServiceException
	{
		// Stays -1 in the final log when packages were not counted, either because the proxy is
		// not in full mode or because a step failed.
		int packageCount=-1;
		try {
			logger.info("CacheProxyServiceServer.setup START: " + describeProxy());
			ensureAuthenticated();
			// The URL is stored before registration; checkDuplicateProxy and reAuthenticate rely
			// on the URL registered for this proxy.
			url=localURL;
			
			CacheProxyRegistry.registerCacheProxy(centerCode, labCode, cacheProxyId,getCenterAttributes(centerCode), url);
			
			// Only full-mode proxies get package lists; an lrc_only proxy is still registered but
			// gets an empty map.
			if(isFullProxyMode()) {
				HashMap<String, PackageDataCP> hm=obtainPackages();
				packageCount=hm.size();
				return hm;
			} else {
				logger.info("CacheProxy not enabled (perhaps only LRC mode started), skipping packages check for " + describeProxy());
				return new HashMap<String, PackageDataCP>();
			}
		} catch (CacheServiceException cse) {
			logger.error("CacheProxyServiceServer.setup: Failed to setup cache proxy. " + describeProxy(), cse);
			throw cse;
		} catch (Throwable t) {
			logger.error("CacheProxyServiceServer.setup: Failed to setup cache proxy. " + describeProxy(), t);
			// Other errors are rethrown with their text only; the original is logged just above.
			throw new CacheServiceException("Failed to setup cache proxy:" + t);
		} finally {
			logger.info("CacheProxyServiceServer.setup END. packageCount: " + packageCount + ". " + describeProxy());
		}
	}
		
	public HashMap<String, PackageDataCP>  setup(CacheProxyStartupInfo startupInfo) throws CacheServiceException
	{
		logger.info("CacheProxyServiceServer.setup(CacheProxyStartupInfo)");
		// setup runs with a null second argument, and the composite id it produced is then stamped
		// onto the startup info before the registry is updated.
		HashMap<String, PackageDataCP> hm=setup(startupInfo.getLocalURL(), null);
		startupInfo.setCpId(cacheProxyId);
		CacheProxyRegistry.updateCacheProxyStartup(startupInfo);
		
		logger.info("CP STARTUP: " + startupInfo);		
		return hm;
	}

	private void addPackagesToMap(HashMap<String, PackageDataCP> hm, Vector<PackageSchedule> packageList, int packageListType) throws Exception 
	{
		// A null list adds nothing to the map.
		if(packageList == null) {
			return;
		}

		CacheAccessIF cf = ServerUtility.getCacheAccessCF();
		
		for (PackageSchedule packageSchedule : packageList) {
			String testPackageCode = packageSchedule.getTestPackageCode();
			// Each entry's roster date is its admin date plus the expiration hours.
			Date roster = addExpirationHours(packageSchedule.getAdminDate());
			PackageDataCP pdcp=null;
			try {
				PackageAdminData padAdminData = cf.getLoadedPackage(testPackageCode);
				// ensurePackageLoaded is called for packages that are loaded and not
				// load-on-demand, before their dependencies and checksums are read.
				if (padAdminData != null && !padAdminData.isLoadOnDemand())
					cf.ensurePackageLoaded(testPackageCode, true);
				
				DependencyData[] dDatas  = cf.getAllDependencyData(testPackageCode);
				List<DependencyData> dDataList = new ArrayList<DependencyData>();
				for(DependencyData dData: dDatas){
					dDataList.add(dData);
				}
				java.util.Map map = CacheServiceHandler.getDataManager().getMD5Checksum(testPackageCode);
				// A missing checksum map is treated the same way as an unloaded package.
				if (map == null)
				{
					throw new PackageNotLoadedException("MD5 checksum is null");
				}
				pdcp = new PackageDataCP(testPackageCode, roster, dDataList, packageListType, map);
				logger.info("Adding package to cache proxy download list: " + pdcp);				
			} catch (PackageNotLoadedException pnle)
			{
				// An unloaded package is still listed, with no dependencies and an empty checksum
				// map; any other exception leaves this method and aborts the whole map.
				logger.info("Package Not Loaded for package:" + testPackageCode,pnle);
			    List<DependencyData> dDataList = new ArrayList<DependencyData>();
			    pdcp = new PackageDataCP(testPackageCode, roster, dDataList, packageListType, new HashMap());
			    logger.error("WARNING...Adding unavailable package to cache proxy download list: " + pdcp);
			}
			// Keyed by package code, so a later entry with the same code replaces an earlier one.
			hm.put(testPackageCode, pdcp);
		}
	}
	
	private Date addExpirationHours(Calendar d)
	{
		// Works on a clone so the caller's schedule date is not moved; Calendar.HOUR adds whole
		// hours, for example 48.
		Calendar ret=(Calendar)d.clone();
		ret.add(Calendar.HOUR, getDefaultPackageExpirationHours());
		return ret.getTime();
	}
	
	/** 
	 * Processes the objects sent with a heartbeat and returns the pending commands, or null if there are none.
	 */
	public CacheProxyCommand heartbeat(String clientVersion, Object[] arr) throws CacheServiceException
	{	
		// A version or authentication failure ends the heartbeat before any flags or commands are
		// touched.
		validateVersion(clientVersion);
		ensureAuthenticated();
		
		//make sure this is flagged -- so we can detect if the client goes down w/o the server initiating a shutdown
		CacheProxySingleton.add(cacheProxyId);

		// Commands are gathered before the client's objects are processed, so a shutdown that a
		// remote system requests in reply to a status in this heartbeat goes out on the next
		// heartbeat.
		CacheProxyMultipleCommands cpmc=buildHeartbeatCommands();

		if(arr != null) 
		{
			for (Object obj : arr) {
				if(obj==null) {
					continue;
				}else if (obj instanceof LSisCPprimary)
				{
					// A timestamp equal to the last one marks a repeated message; the loop stops
					// there, so objects after it in the array are not processed.
					long heartbeattime=((LSisCPprimary)obj).getTimestamp();
		    		if(heartbeattime == this.getLastheartbeattime())
		    		{
		    			logger.info("duplicated heartbeat message due to slow network, ignore ...");
		    			break;
		    		}
		    		// Records this proxy's primary flag and update time in the registry before the
		    		// timestamp is remembered.
		    		CacheProxyRegistry.updateLastUpdateTimestamp(cacheProxyId, ((LSisCPprimary)obj).isCPprimary());
		    		this.setLastheartbeattime(heartbeattime);
				}
				else
				{
					handleHeartbeatObject(cpmc, obj);
				}
			}
		}//if(arr != null)
		
		// Upload-log commands loaded by buildHeartbeatCommands are marked sent in the database one
		// by one; a failure is only logged, and the flag is set and the list dropped either way,
		// so they are not resent until a ClearCpXbtUploadLogFlag operation arrives.
		if(false == xbtUploadLogRequestSent && xbtUploadLogCommands != null && xbtUploadLogCommands.size() != 0)
		{
			//mark as sent in db
			try
			{
				for (XbtUploadLogCommand cmd : xbtUploadLogCommands) 
				{
					logger.info("markXbtUploadLogRequestSent: "+cmd);
					ServerUtility.getResult1AccessUtilities().markXbtUploadLogRequestSent(cmd);
				}
			}
			catch (Exception e)
			{
				logger.warn("error markXbtUploadLogRequestSent: ", e);
			}
			xbtUploadLogRequestSent = true;
			xbtUploadLogCommands = null;
			logger.info("xbtUploadLogRequestSent for CP "+cacheProxyId);
		}
		
		// Null, rather than an empty command set, tells the client there is nothing to do.
		return cpmc.getCommands().size()>0?cpmc:null;
	}//heartbeat

	protected void handleHeartbeatObject(CacheProxyMultipleCommands cpmc, Object obj) throws CacheServiceException
	{
		// Statistics and download status both go through statistics(); a refresh request
		// immediately returns a full new package list as a reload command.
		if(obj instanceof CacheProxyStatistics) {
			statistics(obj);
		} else if (obj instanceof CacheProxyStatus) {
			setStatus((CacheProxyStatus)obj);
		} else if (obj instanceof PackageDownloadStatus) {
			statistics(obj);			
		} else if (obj instanceof RefreshPackageListRequest) {			
			cpmc.addCommand(new ReloadPackagesCommand(downloadPackages()));
		} else {
			// An unsupported type throws, which fails the whole heartbeat.
			throw new CacheServiceException("Unsupported data type on heartbeat: " + obj.getClass().getName());
		}
	}

	private CacheProxyMultipleCommands buildHeartbeatCommands() throws CacheServiceException
	{
		CacheProxyMultipleCommands cpmc=new CacheProxyMultipleCommands();
		// While upload logs are not marked sent, pending ones are reloaded from the database on
		// every heartbeat; a read failure leaves the previous list in place.
		if(false == xbtUploadLogRequestSent)
		{
			//load per cp
			try
			{
				xbtUploadLogCommands = loadXbtUploadLogCommands(cacheProxyId);
			}
			catch(Exception e)
			{
				logger.warn("could not get xbtUploadRequestFromDB", e);
			}
			//may return multiple commands
			
			if(xbtUploadLogCommands != null && xbtUploadLogCommands.size() != 0)
			{
				for (XbtUploadLogCommand cmd : xbtUploadLogCommands) 
				{
					cpmc.addCommand(cmd);
					logger.info("adding "+cmd.toString());
				}
			}
		}
		// Each flag is read and then cleared, so its command goes out on a single heartbeat.
		if(CacheProxySingleton.isSetForUploadLog(cacheProxyId)) {
			logger.info("CacheProxyServiceServer.heartbeat: Found flagged for upload logs, Sending UploadLogCommand to " + describeProxy());
			CacheProxySingleton.removeFromUploadLogList(cacheProxyId);
			cpmc.addCommand(new UploadLogCommand());
		}
		
		// A server-side shutdown flag wins over a remote request; remoteShutdownRequested then
		// stays set and yields another safe shutdown on the next heartbeat.
		if(CacheProxySingleton.isSetForShutdown(cacheProxyId)) {
			logger.warn("CacheProxyServiceServer.heartbeat: Found flagged for shutdown, Sending SafeShutdownCommand to " + describeProxy());
			CacheProxySingleton.removeFromShutdownList(cacheProxyId);
			cpmc.addCommand(new CacheProxySafeShutdown("Server initiated safe shutdown"));
		}
		else if(remoteShutdownRequested) {
			logger.warn("CacheProxyServiceServer.heartbeat: Remote system requested shutdown, sending safe shutdown to " + describeProxy());
			remoteShutdownRequested=false;
			cpmc.addCommand(new CacheProxySafeShutdown("Remote system initiated safe shutdown"));
		} 
		
		// Immediate shutdown, with or without package unload, is checked separately and can be
		// sent together with a safe shutdown.
		if(CacheProxySingleton.isSetForImmediateShutdown(cacheProxyId)) {
			logger.warn("CacheProxyServiceServer.heartbeat: Found flagged for immediate shutdown, Sending CacheProxyImmediateShutdown to " + describeProxy());
			CacheProxySingleton.removeFromImmediateShutdownList(cacheProxyId);
			cpmc.addCommand(new CacheProxyImmediateShutdown(false)); 
		}
		
		if(CacheProxySingleton.isSetForImmediateShutdownAndUnloadPkg(cacheProxyId)) {
			logger.warn("CacheProxyServiceServer.heartbeat: Found flagged for immediate shutdown and Unload Pkg, Sending CacheProxyImmediateShutdown to " + describeProxy());
			CacheProxySingleton.removeFromImmediateShutdownAndUnloadPkgList(cacheProxyId);
			cpmc.addCommand(new CacheProxyImmediateShutdown(true)); 
		}
		
		// Refresh and reload both build a new package list, and any error from downloadPackages
		// propagates out of the heartbeat.
		if(CacheProxySingleton.isSetForRefresh(cacheProxyId)) {
			logger.info("CacheProxyServiceServer.heartbeat: Found flagged for Refresh Packages. Sending RefreshPackagesCommand " + describeProxy());
			CacheProxySingleton.removeFromRefreshList(cacheProxyId);
			cpmc.addCommand(new RefreshPackagesCommand(downloadPackages()));
		}
		
		if(CacheProxySingleton.isSetForReload(cacheProxyId)) {
			logger.info("CacheProxyServiceServer.heartbeat: Found flagged for Reload Packages. Sending ReloadPackagesCommand " + describeProxy());
			CacheProxySingleton.removeFromReloadList(cacheProxyId);
			cpmc.addCommand(new ReloadPackagesCommand(downloadPackages()));		
		}
		
		// Queued messages are copied into message commands with their admin and program codes, and
		// then this proxy's message queue is removed.
		if(CacheProxySingleton.isIASMessage(cacheProxyId)) {
			logger.info("CacheProxyServiceServer.heartbeat: IAS message to be send " + describeProxy());
			List<IASMessage> iasMessageArr=CacheProxySingleton.getIASMessages(cacheProxyId);
			for (IASMessage test : iasMessageArr) {
				CacheProxyMessage cpm=new CacheProxyMessage(test.getAdminCode(), test.getSubject(), test.getMessageText());
				cpm.setStnProgramCode(test.getStnProgramCode());
				cpmc.addCommand(cpm);
			}			
			CacheProxySingleton.removeIASMessage(cacheProxyId);
		}
		
		if(CacheProxySingleton.isRemoteOperation(cacheProxyId)) {
			logger.info("CacheProxyServiceServer.heartbeat: remote operation to be send " + describeProxy());
			List<Object> remoteOperationArr=CacheProxySingleton.getRemoteOperation(cacheProxyId);
			// Each queued operation maps to its command type; ClearCpXbtUploadLogFlag produces no
			// command and only reopens upload-log loading, which starts on the next heartbeat, and
			// any other type is ignored.
			for (Object remoteOperation : remoteOperationArr) {
				logger.info("CacheProxyServiceServer.heartbeat: set command for remote operation = " + remoteOperation);
				if(remoteOperation instanceof UnlockAdmin) {
					UnlockAdmin ua = (UnlockAdmin) remoteOperation;
					UnlockAdminCommand uac = new UnlockAdminCommand(ua.getAdminCode());
					cpmc.addCommand(uac);
				} else if(remoteOperation instanceof UnlockCandidate) {
					UnlockCandidate uc = (UnlockCandidate) remoteOperation;
					UnlockCandidateCommand ucc = new UnlockCandidateCommand(uc.getCandidateId(), uc.getRegSysId());
					cpmc.addCommand(ucc);
				} else if(remoteOperation instanceof SetStatus) {
					SetStatus ss = (SetStatus) remoteOperation;
					SetStatusCommand ssc = new SetStatusCommand(ss.getCandidateId(), ss.getRegSysId(), ss.getStatus(), ss.getSubstatus());
					ssc.setAdminCode(ss.getAdminCode());
					ssc.setStnProgramCode(ss.getStnProgramCode());
					cpmc.addCommand(ssc);					
				} else if(remoteOperation instanceof DeleteDelta) {
					DeleteDelta dd = (DeleteDelta) remoteOperation;
					DeleteDeltaCommand ddc = new DeleteDeltaCommand(dd.getCandidateId(), dd.getRegSysId(), dd.getFileName());
					cpmc.addCommand(ddc);
				} else if(remoteOperation instanceof DeleteFile) {
					DeleteFile df = (DeleteFile) remoteOperation;
					DeleteFileCommand dfc = new DeleteFileCommand(df.getFileName());
					cpmc.addCommand(dfc);
				} else if(remoteOperation instanceof ShutdownTestSession) {
					ShutdownTestSession sts = (ShutdownTestSession) remoteOperation;
					ShutdownTestSessionCommand stsc = new ShutdownTestSessionCommand(sts.getCandidateId(), sts.getRegSysId(), sts.isPrompt());
					stsc.setMsgText(sts.getMsgText());
					cpmc.addCommand(stsc);
				} else if (remoteOperation instanceof SetProperty) {
					SetProperty sp = (SetProperty) remoteOperation;
					SetPropertyCommand spc = new SetPropertyCommand(sp.getPropertyName(), sp.getPropertyValue());
					cpmc.addCommand(spc);
				}
		         else if (remoteOperation instanceof ClearCpXbtUploadLogFlag) {
		             xbtUploadLogRequestSent = false;
		             logger.info("xbtUploadLogRequestSent = "+xbtUploadLogRequestSent+" for "+cacheProxyId);
		         }

			}
			// The whole queue is removed after the loop, so each operation is delivered once.
			CacheProxySingleton.removeRemoteOperation(cacheProxyId);
		}
		
		return cpmc;
	}
	
    private List<XbtUploadLogCommand> loadXbtUploadLogCommands(String cpID) throws RemoteException, DatabaseAccessException
    {
        List<XbtUploadLogCommand> xbtUplaodLogCommands = new ArrayList<XbtUploadLogCommand>();
        // The site code is the first field of the composite id; for example "S01" from
        // "S01:1:cp7".
        String siteCode = cpID.split(":")[0];
        List<CommandInfoData> arr = ServerUtility.getResult1AccessUtilities().getCommandInfoDataList(siteCode, cpID);
        for (CommandInfoData commandInfoData : arr) {
            // Only commands with status INIT and type UPLD become upload-log commands, each
            // carrying its station, end time, reason and sequence.
            if(commandInfoData.getCommandStatus().equals("INIT") && commandInfoData.getCommandType().equals("UPLD"))
            {
                XbtUploadLogCommand cmd = new XbtUploadLogCommand(cpID, commandInfoData.getStationId(), commandInfoData.getCommandEnd().getTime(), commandInfoData.getReason());
                cmd.setCommandSeq(commandInfoData.getCommandSeq());
                xbtUplaodLogCommands.add(cmd);
                logger.info("xbtUplaodLogCommand added:"+cmd);
            }
        }
        return xbtUplaodLogCommands;
    }

	private boolean isVersionMatch(String clientVersionStr) throws IBTServerNotReadyException, NumberFormatException
	{
		// A client version without a dot is compared with the numeric system version, for example
		// "42", and a dotted version with the full server version string; both comparisons are
		// exact.
		if(!clientVersionStr.contains("."))
			return clientVersionStr.equals("" + ServerProperties.getSystemVersion());
		else
			return clientVersionStr.equals(ServerProperties.getServerVersion());
	}

	/**
	 * Returns the version id or throws an exception.
	 */
	private int fetchSystemVersionId(boolean waitForServer) throws IBTServerNotReadyException
	{
		try {
			// The first attempt does not wait.
			return ServerUtility.getSystemVersionId();
		} catch (Throwable t) {
			if (waitForServer) {
				//retry until the server version is available or the maximum wait time elapses
				long now=System.currentTimeMillis();
				// With the default limit of 5000 ms and 200 ms sleeps there are about 25 retries;
				// an interrupt ends the waiting at once, and the not-ready exception is thrown.
				while(System.currentTimeMillis()-now < getMaxWaitServerVersionMillis()) {
					try {
						Thread.sleep(200);
						return ServerUtility.getSystemVersionId();
					} catch (InterruptedException ie) {
						break;
					} catch (Throwable t2) {}
				}
			}

			String msg="IBT Server not yet ready. Please retry again later.";
			// The exception keeps the first failure as its cause.
			logger.info("CP.validateIBTServerReady: Throwing exception with message: " + msg + " :and cause: " + t.getMessage());
			throw new IBTServerNotReadyException(msg, t);
		}
	}
	
	private long getMaxWaitServerVersionMillis()
	{
		try {
			// Read at every loop check; when the property is missing or not a number, the warning
			// is logged each time and 5000 ms is used.
			return Long.parseLong(System.getProperty("ibt.cacheproxy.maxwait.serverversion"));
		} catch (Throwable t) {
			logger.warn("CacheProxyServiceServer could not read the property ibt.cacheproxy.maxwait.serverversion using default...", t);
			return 5000;
		}
	}

	/**
	 * Handles statuses that arrive on a heartbeat, checking authentication again before acting.
	 */
	private Boolean setStatus(CacheProxyStatus status) throws CacheServiceException
	{
		ensureAuthenticated();
		logger.info("CacheProxyServiceServer.setStatus: " + describeProxy() + ", [" + status + "]");
		// Only statuses that are status alerts update the stored status and the registry; every
		// status is still passed to notifyRemoteSystem.
		if(status.isStatusAlert()) {
			lastStatus=status;
			// The progress detail is kept only while the last status is loading.
			if(!isLoadingStatus()) {
				statusDetail="NA";
			}
			
			CacheProxyRegistry.updateCacheProxyStatus(centerCode, labCode, cacheProxyId, status);
			
			// A stopped status removes the proxy from CacheProxySingleton; a later heartbeat adds
			// it back.
			if(isStoppedStatus(status)) {
				CacheProxySingleton.remove(cacheProxyId);
			}
		}
		
		notifyRemoteSystem(status);
		return Boolean.TRUE;
	}

	private boolean isStoppedStatus(CacheProxyStatus status) 
	{
		if(status.equals(CacheProxyStatus.STATUS_STOPPED_USER)) {
			return true;
		}
		if(status.equals(CacheProxyStatus.STATUS_STOPPED_SERVER)) {
			return true;
		}
		if(status.equals(CacheProxyStatus.STATUS_STOPPED_TIMEOUT)) {
			return true;
		}
		return false;
	}

	public Long getServerTimeStamp()
	{
		logger.info("CacheProxyServiceServer.getServerTimeStamp:id=" + cacheProxyId + ", center=" + centerCode + ", lab=" + labCode);
		return System.currentTimeMillis();
	}
	
	/**
	 * If any test sessions are active at the site then return true.
	 */
	public Boolean areTestSessionsActiveAtSite() throws CacheServiceException
	{
		logger.info("CacheProxyServiceServer.areTestSessionsActiveAtSite: id = " + cacheProxyId + ", center = " + centerCode + ", lab = " + labCode);
		try {
			// Any registry error is rethrown as CacheServiceException with its message.
			int appCountWithStatus=CacheProxyRegistry.countAppointmentsInProgress(cacheProxyId);
			return (appCountWithStatus > 0);
			
		} catch (Exception e) {
			throw new CacheServiceException(e.getMessage(), e);
		}
	}
	
	public Boolean statistics(Object obj) throws CacheServiceException
	{
		String statistics=null;
		// Plain statistics are only logged, and they reset the detail unless the proxy is loading.
		if(obj instanceof CacheProxyStatistics) {
			statistics=obj.toString();
			logger.info("CacheProxyServiceServer.statistics:id=" + cacheProxyId + ", center=" + centerCode + ", lab=" + labCode + ": " + statistics);
			if(!isLoadingStatus()) {
				statusDetail="NA";
			}
		} else if (obj instanceof PackageDownloadStatus) {
			PackageDownloadStatus pds=(PackageDownloadStatus)obj;
			statistics=pds.toString();
			
			logger.info("CacheProxyServiceServer.uploadStatus:id=" + cacheProxyId + ", center=" + centerCode + ", lab=" + labCode + ": " + pds);
			
			// This progress text becomes the detail sent with later remote notifications.
			statusDetail=pds.getXSlashYColonASlashBFormatString();
		
			CacheProxyRegistry.setPackageStatus(cacheProxyId,statistics);
			
			if(pds.isLoadingComplete()) 
			{
				logger.info(pds.getPackageLoadString());
			}						
		} else {
			// An unknown object returns FALSE and resets the detail.
			logger.info("CacheProxyServiceServer.statistics: Invalid object passed for stats. Type: " + obj.getClass().getName());
			statusDetail="NA";
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
	
	private boolean isLoadingStatus() 
	{
		// Before any status has arrived, the proxy does not count as loading.
		if(lastStatus==null) {
			return false;
		}
		return CacheProxyStatus.STATUS_LOADING.equals(lastStatus);
	}
	
	/**
	 * Returns a list of packages for a given A&A Center ID
	 * @param centerCode
	 * @return Vector<PackageSchedule>
	 */
	public static Vector<PackageSchedule> getPackageListFromRegSubsystem(String centerCode, Date adminTimeline)
	{
		logger.info("CacheProxyServiceServer.setup.getPackageList: center: " + centerCode + ", target Date: " + adminTimeline.toString());
		RegistrationSubsystem rs = new RegistrationSubsystem();
		Vector<PackageSchedule> packageScheduleList=rs.getPackageScheduleListForSite(centerCode, getCacheProxyType(getCenterAttributes(centerCode)), adminTimeline);
		logger.info("CacheProxyServiceServer.setup.getPackageList: center ID: " + centerCode + ". Package count: " + (packageScheduleList==null ? "list is null!!" : ""+packageScheduleList.size()));
		// A null result from the registration subsystem becomes an empty list so that callers can
		// iterate over it.
		if(packageScheduleList == null) {
			packageScheduleList=new Vector<PackageSchedule>();
		}
		return packageScheduleList;		
	}

	public String getReAuthToken() throws CacheServiceException
	{
		// The token is the registration timestamp in decimal; reAuthenticate combines it with the
		// re-auth secret to check the client.
		ensureAuthenticated();
		long ts=CacheProxyRegistry.getRegistrationTimestamp(cacheProxyId);
		return ts+"";
	}

	/**
	 * Restores a session after ensureAuthenticated rejected a call: the client sends back its
	 * launch properties and a token made from the issued secret, and the identity comes from the
	 * registry entry created at setup.
	 */
	public Boolean reAuthenticate(String reauthToken, String proxyID, Properties props) throws CacheServiceException
	{
		try {
			logger.info("CacheProxyServiceServer.reAuthenticate:id=" + proxyID + ",reAuthToken=" + reauthToken);
			CFSessionContext.getContext().setLogLabel(proxyID + "-cp");
			// Cleared first so that any failure below leaves the session unauthenticated.
			authenticated=false;
			CacheProxySingleton.remove(cacheProxyId);
			this.launchProperties=props;
			
			//re-apply server properties
			CacheProxyRegistry.RegistrationEntry cpre=CacheProxyRegistry.getRegistrationEntry(proxyID);
			this.cacheProxyId=cpre.getProxyId();
			this.centerCode=cpre.getCenterCode();
			this.labCode=cpre.getLabCode();
			this.url=cpre.getUrl();
			this.proxyId=launchProperties.getProperty("ibt.cplaunch.param.cpID");
			
			this.setLocalMode("true".equalsIgnoreCase(launchProperties.getProperty("ibt.cplaunch.param.localMode")));
			
			//obtain the server re-auth token
			String serverReauthToken = generateReAuthToken(Long.toString(cpre.getRegistrationTimestamp()), reAuthSecret);
			if(reauthToken == null || !reauthToken.equals(serverReauthToken)) {
				logger.error("Re-Authentication failure, Bad reauth token: " + reauthToken + ". " + describeProxy());
				throw new CacheServiceFatalException("Re-authentication error");
			}
		
			// The server version stored in the launch properties must still match; a mismatch ends
			// with validateVersion throwing VersionMismatchException.
			String versionFromProperties = launchProperties.getProperty("ibt.cacheproxy.server.version");
			//Throw exception if invalid
			if(!isVersionMatch(versionFromProperties)) {
				int serverVersion=-1;
				try {
					serverVersion=fetchSystemVersionId(true);
				} catch (Throwable ibtSvrNotRdy) {}
				validateVersion(versionFromProperties);
			}
						
			// Authenticated again and flagged in CacheProxySingleton, so heartbeats are accepted
			// once more.
			authenticated=true;
			CacheProxySingleton.add(cacheProxyId);
						
			return Boolean.TRUE;
		} catch (CacheServiceException cse) {
			logger.error("CacheProxyServiceServer.reAuthenticate:Failed to reauthenticate. " + describeProxy(), cse);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw cse;
		} catch (Throwable t) {
			logger.error("CacheProxyServiceServer.reAuthenticate:Failed to reauthenticate. " + describeProxy(), t);
			notifyRemoteSystem(CacheProxyStatus.STATUS_ERROR);
			notifyRemoteSystem(CacheProxyStatus.ALERT_ERROR);
			throw new CacheServiceException("Failed to authenticate Cache Proxy (reauthenticate). " + describeProxy(), t);
		}
	}
	
	protected static int getDefaultPackageExpirationHours()
	{
		// Hours added to an admin date to get its roster expiry, 48 by default; a value that is
		// not a number throws NumberFormatException.
		String prop=getServerProperties().getProperty("ibt.cacheproxy.default.package.expiration.hours", "48");
		return Integer.parseInt(prop);
	}

	/**
	 * For packages closest to being tested
	 */
	protected static int getDefaultImmediateDays()
	{
		// Days ahead within which an admin date puts a package on the immediate list, 4 by
		// default.
		String prop=getServerProperties().getProperty("ibt.cacheproxy.default.numberOfDays.CBSRAppintments.Immediate", "4");
		return Integer.parseInt(prop);
	}

	
	/**
	 * Lower this to get less non essential packages.
	 */
	protected static int getDefaultLazyDays()
	{
		// Days ahead used both as the schedule fetch horizon and as the start of the multi-day
		// window, 4 by default.
		String prop=getServerProperties().getProperty("ibt.cacheproxy.default.numberOfDays.CBSRAppintments", "4");
		return Integer.parseInt(prop);
	}
	
	/**
	 * Roster look-ahead in days, 10 by default; the look-back below has the same default.
	 */
	public static int getNumberOfRosterDaysAhead()
	{
		String prop=getServerProperties().getProperty("ibt.cacheproxy.default.numberOfDaysAhead.roster", "10");
		return Integer.parseInt(prop);
	}

	public static int getNumberOfRosterDaysBack()
	{
		String prop=getServerProperties().getProperty("ibt.cacheproxy.default.numberOfDaysBack.roster", "10");
		return Integer.parseInt(prop);
	}
	
	private static Properties getServerProperties() 
	{
		// The server properties are a Properties object stored inside the system properties under
		// this key.
		return (Properties)System.getProperties().get("ibt.server.properties");		
	}
	
	/**
	 * Sends a notification to the Prometric remote server.
	 */
	private void notifyRemoteSystem(CacheProxyStatus status) 
	{
		//only non-regular sites that are not in local mode notify the remote system
        if(getCenterAttributes(centerCode).isRegular() || isLocalMode())
        {
            return;
        }
        
        // Notification needs a proxy id; when none has been set yet, nothing is sent.
        if(cacheProxyId == null) {
            logger.info("CacheProxyServiceServer.notifyRemoteSystem: null CP ID, nothing to notify");
        	return;
        }

    	try {
    		//send a message to all of the registered handlers
    		if(status.getStatusAlert() != null) {
    			// Each notifier is created once per session from its launch property URL and then
    			// reused.
    			if(statusNotifier == null) {
    				String url=launchProperties.getProperty("ibt.cplaunch.param.statusURL");
    				logger.info("CacheProxyServiceServer:Creating PrometricNotifier:cpid=" + proxyId + ", status alert url=" + url);
    				statusNotifier = new PrometricNotifier(url, "STATUS", centerCode,labCode,"CACHE",proxyId);
    			}
    			
    			logger.debug("CacheProxyServiceServer.notifyRemoteSystem: " + describeProxy() + ", [" + status.getStatusAlert() + "]");
    			// The status code is sent with statusDetail; a reply of "0000" means success,
    			// "0001" failure and "0002" a shutdown request, which the next heartbeat turns
    			// into a safe shutdown, and any other code is ignored.
    			MessageResponse mr=statusNotifier.sendMessage(status.getStatusAlert().getPrometricCode(),statusDetail);
    			if(mr != null) {
    				if(mr.getResponseCode().equals("0000")) {
    					logger.debug("CacheProxyServiceServer.notifyRemoteSystem: successful");
    				} else if(mr.getResponseCode().equals("0001")){
    					logger.warn("CacheProxyServiceServer.notifyRemoteSystem: failed");
    				} else if(mr.getResponseCode().equals("0002")){
    					logger.warn("CacheProxyServiceServer.notifyRemoteSystem:shutdown requested by remote system");
    					remoteShutdownRequested=true;
    				}
    			}
    		}
    		
    		// A status can also carry an admin alert, which goes through a separate notifier to
    		// the alert URL with the same detail and the same reply handling.
    		if(status.getAdminAlert() != null) {
    			if(alertNotifier == null) {
    				String url=launchProperties.getProperty("ibt.cplaunch.param.alertURL");
    				logger.info("CacheProxyServiceServer:Creating PrometricNotifier:cpid=" + proxyId + ", admin alert url=" + url);
    				alertNotifier = new PrometricNotifier(url, "ALERT", centerCode,labCode,"CACHE",proxyId);
    			}
    			
    			logger.debug("CacheProxyServiceServer.notifyRemoteSystem: " + describeProxy() + ", [" + status.getAdminAlert() + "]");
    			MessageResponse mr=alertNotifier.sendMessage(status.getAdminAlert().getPrometricCode(),statusDetail);
    			if(mr != null) {
    				if(mr.getResponseCode().equals("0000")) {
    					logger.debug("CacheProxyServiceServer.notifyRemoteSystem: successful");
    				} else if(mr.getResponseCode().equals("0001")){
    					logger.warn("CacheProxyServiceServer.notifyRemoteSystem: failed");
    				} else if(mr.getResponseCode().equals("0002")){
    					logger.warn("CacheProxyServiceServer.notifyRemoteSystem:shutdown requested by remote system");
    					remoteShutdownRequested=true;
    				}
    			}
    		}
    	} catch (Throwable t) {
    		// Errors are logged and not rethrown, so a notification never changes the outcome of
    		// the calling method.
    		logger.error("CacheProxyServer: Failed to notify remote system: proxy Id=" + cacheProxyId + ", url=" + launchProperties.getProperty("ibt.cplaunch.param.statusURL"), t);
    	}
	}
	
	protected void ensureAuthenticated() throws CacheServiceException
	{
		if(!authenticated) {
			logger.warn("CacheProxy NOT Authenticated, reauthentication required " + describeProxy());
			// A new secret is made on every rejected call and sent in the exception;
			// reAuthenticate must use that latest secret.
			generateReAuthSecret();
			throw new CacheServiceAuthenticateException("Authentication Failed: Server not initialized!", reAuthSecret);
		}
	}

	protected void generateReAuthSecret() 
	{
		// Eight bytes from SecureRandom, stored as hex text.
		byte[] barr=new byte[8];
		Random r=new SecureRandom();
		r.nextBytes(barr);
		reAuthSecret=StringHelper.toHex(barr);
	}

	protected String getReAuthSecret() 
	{
		return reAuthSecret;
	}

	private String describeProxy() 
	{
		SiteAttributes centerAttrs=getCenterAttributes(centerCode);
		StringBuffer cpInfo=new StringBuffer("[CacheProxy:");
		cpInfo.append("id=");cpInfo.append(cacheProxyId);
		cpInfo.append(", center=");cpInfo.append(centerCode);
		cpInfo.append(", lab=");cpInfo.append(labCode);
		// Null site attributes give an empty type instead of a failure.
		cpInfo.append(", type=");cpInfo.append(centerAttrs != null ? centerAttrs.getDescription() : "");
		cpInfo.append(", url=");cpInfo.append(url);
		cpInfo.append(']');
		
		return cpInfo.toString();
	}	

	protected String getCacheProxyId()
	{
		return cacheProxyId;
	}
	
	protected String getCenterCode()
	{
		return centerCode;
	}
	
	private static String generateReAuthToken(String ts, String reauthSecret)
	{
		// The token is the MD5 digest of the secret, a dash and the timestamp.
		return DigestUtil.md5(reauthSecret + "-" + ts);
	}
		
	public static boolean isCenterRegular(String centerCode) 
	{
		return getCenterAttributes(centerCode).isRegular();
	}
	
	public static SiteAttributes getCenterAttributes(String siteCode)
	{
		return SitePropertiesUtil.getSiteAttributes(siteCode);
	}
	
}
