/*
 * Shared names and default values for client sessions: system property keys for retry count, retry
 * wait, request timeout, inactivity timeout and fragment size. Each key is paired with a string
 * default, and the session base parses these defaults as integers when it is constructed.
 */
package org.synorel.ibt.cf.client;

public interface CFClientConstant {
    /** HTTP request header carrying a session's access token */
    String AUTH_TOKEN_HEADER = "X-CF-Auth-Token";

  
  /**
   * Named boolean values for the stateful flag: true means stateful.
   */
  public static interface Statefulness{
    public static final boolean STATEFUL = true;
    public static final boolean STATELESS = false;
  }
  public static final String PROP_CF_MAX_RETRY = "ibt.cf.client.max.retry";
  public static final String DEFAULT_CF_MAX_RETRY = "3";

  public static final String PROP_CF_RETRY_WAIT = "ibt.cf.client.retry.wait";
  /**
   * The session sleeps this many milliseconds between retry attempts.
   */
  public static final String DEFAULT_CF_RETRY_WAIT = "3000";

  public static final String PROP_CF_DEFAULT_SESSION_REQUEST_TIMEOUT = "ibt.cf.default.request.timeout";
  public static final String DEFAULT_SESSION_REQUEST_TIMEOUT = "300000";

  public static final String PROP_CF_DEFAULT_COMM_INACTIVITY_TIMEOUT = "ibt.cf.default.comm.inactivity.timeout";
  public static final String DEFAULT_COMM_INACTIVITY_TIMEOUT = "300000";
  
  public static final String PROP_CF_DEFAULT_FRAGMENT_SIZE ="ibt.cf.default.fragment.size";
  public static final String DEFAULT_FRAGMENT_SIZE ="0";

}
