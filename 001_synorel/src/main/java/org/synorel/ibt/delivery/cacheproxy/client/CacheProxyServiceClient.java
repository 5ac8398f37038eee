/*
 * Client side of the cache proxy service: each interface method sends its arguments under a method
 * name through makeRequest, casts the reply and turns transport or application failures into
 * CacheServiceException. Authentication-style calls cache the site Properties from the reply, and
 * setup fetches a reauthentication token; makeRequest uses both to reauthenticate once and retry
 * when the service reports an authentication failure. Reauthentication can therefore only happen
 * after setup (or setReAuthToken) and a successful authentication (or setCacheProxyProp) have
 * filled those two fields. makeRequest is synchronized, so requests on one client run one at a
 * time and share the reauthentication guard flag.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.cacheserver.common.CacheServiceAuthenticateException;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.CacheServiceFatalException;
import org.synorel.ibt.cacheserver.common.IBTServerNotReadyException;
import org.synorel.ibt.cf.client.service.CFServiceClientBase;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyService;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.encryption.DigestUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Service Client providing the interface from CacheProxy to the CacheProxyService
 *
 *
 */
public class CacheProxyServiceClient extends CFServiceClientBase implements CacheProxyService {

  /** Log object for this class */

  private static Logger LOGGER = LoggerFactory.getLogger(CacheProxyServiceClient.class);
  /**
   * Null until setup or setReAuthToken sets it; while null, getReAuthToken throws and makeRequest
   * skips automatic reauthentication.
   */
  private String reAuthToken;
  /**
   * Site properties from the latest authentication reply that carried them; read by getProxyId,
   * the CLEP check and the reauthentication request, and while null reauthentication is skipped.
   */
  private Properties cacheProxyProp;

  private String serverUrl;

  /**
   * Key looked up in cacheProxyProp; its value is parsed with Boolean.valueOf and defaults to
   * "false" when absent.
   */
  private static final String CLEP_SERVER_LESS = "ibt2.cacheproxy.clep.serverless";
  /**
   * True only while makeRequest is running its own reAuthenticate call, so an authentication
   * failure inside that call is rethrown instead of starting another reauthentication.
   */
  private boolean callingReauthenticate;

  /**
   * Constructor.
   *
   * @param url The host url.
   *
   * @throws IOException Any IO Exception
   */
  public CacheProxyServiceClient(String url) throws IOException {
    super(url);
    this.serverUrl = url;
    LOGGER.info("CPSvcClient: Constructing to URL: {}", url);
  }

  /**
   * Return the service name.
   *
   * @return The service name.
   */
  @Override
  public String getServiceName() {
    return "CacheProxyService";
  }

  /* **************************
   * BEGIN IMPLEMENTATION OF interface
   * ************************
   */

  @Override
  public Boolean authenticateUser(String cpId, String stnUsername, String stnPwd, String siteCode)
      throws CacheServiceException {
    try {
      // Both authenticateUser overloads send the same method name; only the argument array differs
      // (four items here, five in the other).
      return (Boolean) makeRequest("authenticateUser", new Object[] {cpId, stnUsername,
          stnPwd, siteCode});
    } catch (CacheServiceException ex) {
      // Passed through as is, so the handlers below never wrap a service exception a second time.
      throw ex;
    } catch (CFAppException e) {
      // handleCFAppException and handleIOException always throw, so the return after this try is
      // never reached from a failure.
      handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }
    // Only satisfies the compiler: a failed request throws, it never yields FALSE.
    return Boolean.FALSE;
  }

  @Override
  public AuthResponse authenticateUser(String cpId, String stnUsername, String stnPwd, String siteCode,
      OAAMParams params) throws CacheServiceException {
    try {
      return (AuthResponse) makeRequest("authenticateUser", new Object[] {cpId,
          stnUsername,
          stnPwd, siteCode, params});
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }
    return null;
  }

  /**
   * Method to authenticate a a cache proxy and a site. Although authentication of a client
   * application is typically performed by explicit calls to authenticate and
   * getPayLoadAndProperties in the same step, authentication fails if the user password is expired.
   * In some cases the expiration of the user password should not block authentication. This calls
   * performs site authentication as well as user period mode preloading. If the call returns, then
   * authentication of site and user have succeeded.
   *
   * @param token The authentication token.
   * @return The Properties of the site.
   * @throws CacheServiceException Any exception
   */
  @Override
  public List<Object> authenticateAndGetSiteAttributes(String token, HashMap<String, String> versionMap,
      Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException {
    try {
      versionMapCheck(versionMap);
      // The reply is expected to be a list; a three-element reply carries the site Properties at
      // index 0.
      List<Object> properties = (List<Object>) makeRequest("authenticateAndGetSiteAttributes", new Object[] {
          token, versionMap, isUnifyCP, timezoneOffset});
      // Any other size leaves the previously cached properties untouched, e.g. a two-element reply
      // keeps the old cacheProxyProp.
      if (properties.size() == 3) {
        this.cacheProxyProp = (Properties) properties.get(0);
      }
      return properties;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return null;
  }

  @Override
  public Properties authenticate(String token, HashMap<String, String> versionMap, Boolean isUnifyCP,
      Integer timezoneOffset) throws CacheServiceException {
    try {
      versionMapCheck(versionMap);
      // The reply itself is the Properties, so whatever comes back, including null, replaces the
      // cached properties.
      this.cacheProxyProp = (Properties) makeRequest("authenticate", new Object[] {token, versionMap,
          isUnifyCP, timezoneOffset});
      return this.cacheProxyProp;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return null;
  }

  @Override
  public List<Object> authenticate(String stnUsername, String stnPwd, String siteCode, String cpId,
      HashMap<String, String> versionMap, Boolean isUnifyCP, Boolean isIdaasAuthentication,
      Integer timezoneOffset)
      throws CacheServiceException {
    try {
      versionMapCheck(versionMap);
      List<Object> dataList = (List<Object>) makeRequest("authenticate", new Object[] {stnUsername,
          stnPwd, siteCode, cpId, versionMap, isUnifyCP, isIdaasAuthentication, timezoneOffset});
      // This overload's full reply has four elements; only then is element 0 taken as the site
      // Properties.
      if (dataList.size() == 4) {
        this.cacheProxyProp = (Properties) dataList.get(0);
      }
      return dataList;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return null;
  }

  @Override
  public List<Object> authenticate(String stnUsername, String stnPwd, String siteCode, String cpId,
      HashMap<String, String> versionMap, Boolean isUnifyCP, Integer timezoneOffset,
      OAAMParams params) throws CacheServiceException {
    try {
      versionMapCheck(versionMap);
      List<Object> dataList = (List<Object>) makeRequest("authenticate", new Object[] {stnUsername,
          stnPwd, siteCode, cpId, versionMap, isUnifyCP, timezoneOffset, params});
      // Here the full reply has five elements, one more than the overload without OAAM parameters.
      if (dataList.size() == 5) {
        this.cacheProxyProp = (Properties) dataList.get(0);
      }
      return dataList;

    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return null;
  }

  @Override
  public AuthResponse getOneTimePassowrd(String siteId, String cpId, String userId, String passwd,
      OTPRequest otpRequest) throws CacheServiceException {
    try {
      return (AuthResponse) makeRequest("getOneTimePassowrd", new Object[] {siteId, cpId,
          userId, passwd, otpRequest});
    } catch (CacheServiceException ex) {
      throw ex;

    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return null;
  }

  @Override
  public List<Object> verifyOneTimePassword(String siteCode, String cpId, String userId, String passwd, String otp,
      OTPRequest otpRequest)
      throws CacheServiceException {
    try {
      List<Object> dataList = (List<Object>) makeRequest("verifyOneTimePassword", new Object[] {siteCode,
          cpId, userId, passwd, otp, otpRequest});
      // A five-element verification reply carries the site Properties at index 0, so a successful
      // OTP check also enables reauthentication.
      if (dataList.size() == 5) {
        this.cacheProxyProp = (Properties) dataList.get(0);
      }
      return dataList;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return null;

  }

  @Override
  public AuthResponse verifyOneTimePasswordForUser(String siteCode, String cpId, String userId,
      String passwd, String otp, OTPRequest otpRequest) throws CacheServiceException {
    try {
      return (AuthResponse) makeRequest("verifyOneTimePasswordForUser", new Object[] {siteCode,
          cpId, userId, passwd, otp, otpRequest});
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    } // end catch

    return null;
  }

  @Override
  public List<Object> getPayloadForUser(String encryptedNut, String siteCode, String cpId,
      HashMap<String, String> versionMap, Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException {
    try {
      versionMapCheck(versionMap);
      List<Object> dataList = (List<Object>) makeRequest("getPayloadForUser", new Object[] {encryptedNut, siteCode,
          cpId, versionMap, isUnifyCP, timezoneOffset});
      // Unlike the authenticate overloads, a null reply is tolerated here and returned to the
      // caller as is.
      if (dataList != null && dataList.size() == 4) {
        this.cacheProxyProp = (Properties) dataList.get(0);
      }
      return dataList;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    } // end catch

    return null;
  }

  @Override
  public HashMap<String, PackageDataCP> setup(String url, String proxyUsed) throws CacheServiceException {
    try {
      HashMap<String, PackageDataCP> pkgList = (HashMap<String, PackageDataCP>) makeRequest("setup",
          new Object[] {url, proxyUsed});

      // Setup is followed by a second round trip for the reauthentication token; if that fetch
      // fails, setup throws even though the package list was already received.
      this.reAuthToken = this.implGetReAuthToken();

      return pkgList;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    } // end catch

    return null;
  }

  @Override
  public HashMap<String, PackageDataCP> setup(CacheProxyStartupInfo cpInfo) throws CacheServiceException {
    try {
      HashMap<String, PackageDataCP> pkgList = (HashMap<String, PackageDataCP>) makeRequest(
          "setup", new Object[] {cpInfo});

      this.reAuthToken = this.implGetReAuthToken();

      return pkgList;
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    } // end catch

    return null;
  }

  @Override
  public CacheProxyCommand heartbeat(String version, Object[] data) throws CacheServiceFatalException, CacheServiceException, IOException {
    // heartbeat declares IOException, so transport failures reach the caller unwrapped rather than
    // as CacheServiceException.
    try {
      return (CacheProxyCommand) makeRequest("heartbeat", new Object[] {version,
          data});
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch

    return null;
  }

  @Override
  public Long getServerTimeStamp() throws CacheServiceException {
    try {
      // No separate CacheServiceException branch here; only CFAppException and IOException are
      // converted.
      return (Long) makeRequest("getServerTimeStamp", new Object[] {});
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } catch (IOException e) {
      this.handleIOException(e);
    }
    return null;
  }

  @Override
  public Boolean areTestSessionsActiveAtSite() throws CacheServiceException {
    try {
      return (Boolean) makeRequest("areTestSessionsActiveAtSite", new Object[] {});
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }
    // Never reached after a failure, since both handlers throw.
    return Boolean.TRUE;
  }

  /* **************************
   * END IMPLEMENTATION OF interface
   * ************************
   */

  /**
   * Common IOException handler
   */
  private void handleIOException(IOException e) throws CacheServiceException {
    // Keeps the original exception as the cause and prefixes its message with "IOException:".
    throw new CacheServiceException("IOException:" + e.getMessage(), e);
  }

  /**
   * Common CFException handler
   */
  private void handleCFAppException(CFAppException e) throws CacheServiceException {
    // When the remote failure already carries a CacheServiceException as its cause, that exception
    // is rethrown itself so callers see the service's own type; anything else is wrapped with the
    // CFAppException as cause.
    if ((e.getCause() != null) && (e.getCause() instanceof CacheServiceException)) {
      throw (CacheServiceException) e.getCause();
    } else {
      throw new CacheServiceException(e.getMessage(), e);
    }
  }

  @Override
  public Boolean reAuthenticate(String reAuthToken, String proxyId, Properties proxyProp)
      throws CacheServiceException {
    // A successful request may still return null, which is passed on as is.
    Boolean ret = null;
    try {
      ret = (Boolean) makeRequest("reAuthenticate", new Object[] {reAuthToken, proxyId, proxyProp});
    } catch (CacheServiceException ex) {
      throw ex;
    } catch (CFAppException e) {
      this.handleCFAppException(e);
    } // end catch
    catch (IOException e) {
      handleIOException(e);
    }

    return ret;
  }

  /**
   * Get reAuthenticate Token.
   *
   * @throws CacheServiceException If setup has not set the token
   *
   * @return The reauth token, if it's been set
   */
  @Override
  public String getReAuthToken() throws CacheServiceException {
    // Throws instead of returning null so a caller that skipped setup finds out at once.
    if (this.reAuthToken == null) {
      throw new CacheServiceException("Invalid state:setup has not been called.");
    }

    return this.reAuthToken;
  }

  /**
   * Fetches the reauth token from the server; used by setup.
   *
   * @throws CacheServiceException
   * @return The reauth token
   */
  public String implGetReAuthToken() throws CacheServiceException {
    try {
      // Same unwrapping rule as handleCFAppException, but the wrapped messages say "Failed to
      // reauthenticate:".
      return (String) makeRequest("getReAuthToken", new Object[] {});
    } catch (CFAppException e) {
      if ((e.getCause() != null) && (e.getCause() instanceof CacheServiceException)) {
        throw (CacheServiceException) e.getCause();
      } else {
        throw new CacheServiceException("Failed to reauthenticate:" + e, e);
      }
    } // end catch
    catch (IOException e) {
      throw new CacheServiceException("Failed to reauthenticate:" + e, e);

    }
  }

  @Override
  protected synchronized Object makeRequest(String methodName, Object[] params) throws IOException, CFAppException,
      CacheServiceException {
    try {
      return super.makeRequest(methodName, params);
    } catch (IBTServerNotReadyException ex) {
      // Rethrown before the CFAppException branch, so a not-ready server never triggers
      // reauthentication.
      throw ex;
    } catch (CFAppException ex) {

      // test for reauthentication
      if ((ex instanceof CacheServiceAuthenticateException) && !callingReauthenticate) {
        // Both the token from setup and the cached properties are needed: the token feeds the hash
        // and the properties supply the proxy id and are sent along.
        if (this.reAuthToken != null && this.cacheProxyProp != null) {
          // set so only call once
          callingReauthenticate = true;
          // reAuthenticate goes back through this synchronized method on the same thread; the
          // guard flag makes an authentication failure there rethrow instead of looping. The retry
          // after a successful reauthentication calls the base class directly, so a second
          // authentication failure propagates with no further attempt.
          try {
            String reAuthHash = generateReauthHash(this.reAuthToken, ((CacheServiceAuthenticateException) ex)
                .getSeed());

            // getProxyId reads cacheProxyProp, which the check above found set by an
            // authenticate call or setCacheProxyProp.
            this.reAuthenticate(reAuthHash, this.getProxyId(), this.cacheProxyProp);
          } catch (CacheServiceException ex1) {
            // A failed reauthentication replaces the original error; the finally block clears the
            // guard either way, so a later authentication failure can reauthenticate again.
            throw ex1;
          } finally {
            // reset so any failures are handled properly
            callingReauthenticate = false;
          }

          // retry
          return super.makeRequest(methodName, params);
        } else {
          // Falls through to rethrow the original authentication exception.
          LOGGER.info("Reauthentication needed, but reAuthToken or proxy properties are null");
        }
      }
      // Reached for errors that are not authentication failures, for authentication failures
      // during reauthentication and when the token or properties are missing.
      throw ex;
    }
  }

  public String getUrl() {
    // The URL given to the constructor.
    return serverUrl;
  }

  /**
   * Sets the re authentication token.
   *
   * @param reAuthToken the re authentication token to set
   */
  public void setReAuthToken(String reAuthToken) {
    // Lets a caller enable reauthentication without going through setup.
    this.reAuthToken = reAuthToken;
  }

  public void setCacheProxyProp(Properties cacheProxyProp) {
    // Lets a caller supply site properties without an authentication call, which also enables
    // reauthentication and the CLEP check.
    this.cacheProxyProp = cacheProxyProp;
  }

  /**
   * @return the cacheProxyProp
   */
  protected Properties getCacheProxyProp() {
    return this.cacheProxyProp;
  }

  /**
   * Get cache proxy id.
   *
   * @return The id.
   */
  protected String getProxyId() {
    // Needs cacheProxyProp to be non-null; makeRequest only calls it after checking that. Returns
    // null when the key is absent.
    return this.cacheProxyProp.getProperty("ibt.cacheproxy.id");
  }

  /**
   * Generate the reauthentication hash.
   *
   * @param reAuthToken The re authentication token
   * @param seed The seed sent by the server
   *
   * @return Hashed string
   */
  protected static String generateReauthHash(String reAuthToken, String seed) {
    // The seed comes first, then a hyphen, then the token: seed "s1" with token "t" hashes the
    // string "s1-t". Changing the order or the separator changes the hash.
    return DigestUtil.md5(seed + "-" + reAuthToken);
  }

  /**
   * Method to authenticate a cache proxy. Not supported.
   *
   * @param token The token.
   * @param version The version of the caller.
   * @return Never returns
   * @throws CacheServiceException Always
   */
  @Override
  public Properties authenticate(String token, String version) throws CacheServiceException {
    // The version-string overloads all throw at once without contacting the server.
    throw new CacheServiceException("This method not supported");
  }

  @Override
  public List<Object> authenticateAndGetSiteAttributes(String token, String version)
      throws CacheServiceException {
    throw new CacheServiceException("This method not supported");
  }

  @Override
  public List<Object> getPayloadForUser(String encrypyedNut, String siteId, String cpId, String version)
      throws CacheServiceException {
    throw new CacheServiceException("This method not supported");
  }

  @Override
  public List<Object> authenticate(String stnId, String stnPwd, String siteId, String cpId, String version)
      throws CacheServiceException {
    throw new CacheServiceException("This method not supported");
  }

  /**
   * Checks the version map to ensure that it's correct.
   *
   * @param versionMap The version map to check
   */
  private void versionMapCheck(HashMap<String, String> versionMap) {
    // An empty map passed in gets a "server_common.jar" entry holding the system version before it
    // is sent, e.g. {} becomes {"server_common.jar": version}; a non-empty map is sent unchanged.
    if (versionMap == null || versionMap.size() == 0) {
      if (versionMap == null) {
        versionMap = new HashMap<String, String>();
      }
      versionMap.put("server_common.jar", String.valueOf(ServerProperties.getSystemVersion()));
    }
  }

  public String getCognitoAuthToken(String siteCode) throws CacheServiceException {
    // Ignores siteCode and makes no service request; the token comes from the CogAuthTokenManager
    // singleton.
    return CogAuthTokenManager.getInstance().getToken();
  }

  public String getGetCognitoAuthToken(String siteCode) throws CacheServiceException {
    try {

      LOGGER.info("getGetCognitoAuthToken");

      // Ignoring since properties are not set
      if (this.cacheProxyProp == null) {
        return null;
      } else {
        boolean isClepserverless = Boolean.valueOf(this.cacheProxyProp.getProperty(CLEP_SERVER_LESS, "false"));
        // Upper-casing makes the prefix test case-insensitive: "clep01" becomes "CLEP01" and
        // matches, while "XCLEP1" does not.
        boolean isClepSite = siteCode != null && siteCode.toUpperCase().startsWith("CLEP");
        // A request goes out only when the site has the serverless flag set to true and the site
        // code starts with CLEP; otherwise the result is null.
        if (!isClepserverless || !isClepSite) {
          return null;
        }
      }

      LOGGER.info("getGetCognitoAuthToken - Making Request to get CognitoToken");
      return (String) makeRequest("getCognitoAuthToken", new Object[] {siteCode});
    } catch (CFAppException e) {
      if ((e.getCause() != null) && (e.getCause() instanceof CacheServiceException)) {
        throw (CacheServiceException) e.getCause();
      } else {
        throw new CacheServiceException("Failed to refresh cognitoToken:" + e, e);
      }
    } // end catch
    catch (IOException e) {
      throw new CacheServiceException("Failed to refresh ctoken:" + e, e);

    }
  }
}
