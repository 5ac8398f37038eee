package org.synorel.ibt.cf.client.protocol;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.synorel.ibt.cf.client.protocol.http.CFHttpSession;
import org.synorel.ibt.cf.client.protocol.socket.CFSocketSession;
import org.synorel.ibt.cf.common.CFObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates CFProtocolSession objects matching the protocol of a URL
 * (http, https, sock or pipe).
 * 
 * <PRE>
 * try {
 * 		CFProtocolSession session = CFProtocolController.createSession();
 * 		CFProtocolConnection conn = session.getConnection();
 * 		..communicate with the provider..
 * 		conn.close();
 * } catch(IOException ioException) {
 * 		..handle exception
 * }
 * 
 * </PRE>
 * 
 */
public class CFProtocolController extends CFObject {
	private static Logger LOG = LoggerFactory.getLogger(CFProtocolController.class);
	
	public static final String PROP_IBT_CF_SERVLET_URL = "ets.ibt.client.http.url";	
	
	
	public static CFProtocolSession createSession(String url, boolean stateful, long inactivityTimeout) throws IOException {
		if(url==null)
			url = System.getProperty(PROP_IBT_CF_SERVLET_URL);
		
		URI uri = null;
		try {
			uri = new URI(url);
		} catch(URISyntaxException use) {
			throw new IOException("Failed to parse URL:"+use.toString());
		}
		
		// if this is an http protocol then return a CFHttpSession instance
		if(uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
			return new CFHttpSession(url, stateful, inactivityTimeout);
		} else if(uri.getScheme().equalsIgnoreCase("sock")) {
			return new CFSocketSession(url, stateful, inactivityTimeout);			
		} else if(uri.getScheme().equalsIgnoreCase("pipe")) {
			// this only works if you have IBT jars for both client and server in your classpath
			try {
				// The class is loaded by name so this client compiles and runs without the server
				// classes; it is only found when the server jars are on the classpath too.
				Class cl = Class.forName("org.synorel.ibt.cf.server.local.CFPipeSession");
				// The pipe session is built with its no-argument constructor, so the URL, stateful
				// flag and inactivity timeout are not passed to it.
				return (CFProtocolSession)cl.newInstance();
			} catch(Exception e) {
				LOG.error("Unable to instantiate 'pipe' protocol.",e);
				throw new IOException("Unable to instantiate 'pipe' protocol:"+e.toString());				
			}
		} else {
			// The scheme is matched case-insensitively, so "HTTP" and "Sock" are accepted as well.
			throw new IOException("Unknown protocol "+uri.getScheme()+"in URL ("+url+")");
		}

	}	
	
	public static CFProtocolSession createSession(String url, boolean stateful) throws IOException {
		// Default inactivity timeout of 120000 ms, which is two minutes.
		return createSession(url, stateful, 120000l);
	}

	public static CFProtocolSession createSession() throws IOException {
		// Stateful session to the URL held in the ets.ibt.client.http.url system property.
		return createSession(null, true);
	}

	
}
