package org.synorel.ibt.cf.client.protocol.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.client.protocol.CFProtocolSession;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.util.str.StringHelper;

/**
 * An active HTTP connection session.
 */
public class CFHttpSession extends CFObject implements CFProtocolSession {
	
	private HashMap<String,String> cookies = new HashMap();

	private String url;
	
	private boolean stateful;
	
	/**
	 * Shared by every session in the JVM, keyed by routeKey.
	 */
	private static Hashtable routes = new Hashtable();
	
	/**
	 * Used as the key for the session route: this session, or the URL when routes
	 * are sticky per client.
	 */
	private Object routeKey = null;
	
	private long inactivityTimeout = 120000l;
	
	public static final String CF_ROUTE_STICKY_PER_CLIENT_PROP = "ibt.cf.client.http.routeSticky";
	
	public static final String CF_ROUTE_INITIAL_PROP = "ibt.cf.client.http.initial.route";		
	
	public CFHttpSession(String url, boolean stateful, long inactivityTimeout) {
		this.url = url;
		this.stateful = stateful;
		this.inactivityTimeout = inactivityTimeout;
		// With the per-session key each session keeps its own route; with the URL as key all
		// sessions to the same URL share one.
		this.routeKey = this;
		
		if( "true".equalsIgnoreCase( System.getProperty(CF_ROUTE_STICKY_PER_CLIENT_PROP) ) )
			this.routeKey = url;
		
		// if the initial route has been set explicitly, then set it using the routeKey
		// in this instance
		if(	System.getProperty(CF_ROUTE_INITIAL_PROP)!=null &&
			System.getProperty(CF_ROUTE_INITIAL_PROP).length()>0 ) {
			// The configured initial route is only used while no route is stored, so it does not
			// replace a route already stored under a shared URL key.
			if(getRoute()==null)
				setRoute( System.getProperty(CF_ROUTE_INITIAL_PROP) );
		}
	}

	
	public CFProtocolConnection getConnection() throws IOException {
		return new CFHttpConnection(this, url);
	}

	/** access token sent as a request header, or null */
	private volatile String authToken;

	@Override
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	protected String getAuthToken() {
		return authToken;
	}

	
	/**
	 * Retrieves the session cookie contents.
	 */
	protected String getSessionCookie() {
		// Builds the Cookie header value, e.g. cookies {JSESSIONID=abc} and route r1 give
		// "JSESSIONID=abc; IBT-ROUTE=r1; ". Cookie order follows HashMap iteration and is not
		// fixed.
		String cookiestr = "";
		for(String key : cookies.keySet())
			cookiestr += key + "=" + cookies.get(key) + "; ";
		
		// Only add an "IBT-ROUTE" value to the cookie if a route has been set.
		if( getRoute() != null )
			cookiestr += "IBT-ROUTE=" + getRoute() + "; ";
		
		// null when there are no cookies and no route, so no Cookie header is sent.
		return (cookiestr.equals("") ? null : cookiestr); 
	}

	
	/**
	 * Sets the session cookie contents from the Set-Cookie HTTP header.
	 */
	protected void setSessionCookie(String val) {
		// Attributes without "=" and the path and expires attributes are dropped. A later value
		// for the same name replaces the earlier one.
		String[] array = StringHelper.getArray(val, ";");
		for(String av : array) {
			String[] keyvalue = StringHelper.getArray(av,"=");
			if(keyvalue.length < 2 || keyvalue[0].equalsIgnoreCase("path") || keyvalue[0].equalsIgnoreCase("expires"))
				;
			else {
				// If the cookie IBT-ROUTE is found, then set/replace the one 
				// on the client alone with the latest one from the server
				if(keyvalue[0].equalsIgnoreCase("IBT-ROUTE")) {
					// The route goes into the shared table, not into this session's cookies.
					setRoute(keyvalue[1]);
				} else {
					// set all other key/values as they come
					cookies.put(keyvalue[0],keyvalue[1]);
				}
			}
		}
	}

	
	/**
	 * Retrieves the IBT-ROUTE session info from a table shared among 
	 * clients in the JVM. The key used is the routeKey, as set in the Constructor.
	 */
	private String getRoute() {
		return (String)routes.get(routeKey);
	}
	
	
	/**
	 * Sets the IBT-ROUTE session info in a table shared among 
	 * clients in the JVM. The key used is the routeKey, as set in the Constructor.
	 */
	private void setRoute(String route) {
		routes.put(routeKey, route);
	}
	
	
	protected boolean isStateful() {
		return stateful;
	}
	
	/**
	 * Nothing is held open between requests, so close and reset do nothing; cookies and route are
	 * kept.
	 */
	public void close() throws IOException {
	}

	public void reset() throws IOException {
	}
	
	public String getProtocolSessionId() throws IOException {
		return cookies.get( "jsessionid" );
	}


	public long getInactivityTimeout() {
		return inactivityTimeout;
	}
	
}
