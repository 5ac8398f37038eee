/*
 * Sends one CF request as an HTTP POST to a servlet path chosen by the session's stateful flag,
 * with the session's cookie and auth token set as request headers. The caller writes the request
 * into getSendStream and then reads the reply from getRecieveStream. Reading the reply also copies
 * any Set-Cookie headers back into the session, so the next connection sends them again. Each
 * stream is fetched on a helper thread, and the wait for it is bounded by the session's inactivity
 * timeout.
 */
package org.synorel.ibt.cf.client.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.client.protocol.CFProtocolController;
import org.synorel.ibt.cf.common.CFObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An HTTP implementation of CFProtocolConnection.
 * 
 */
public class CFHttpConnection extends CFObject implements CFProtocolConnection {
	private static Logger LOG = LoggerFactory.getLogger(CFHttpConnection.class);
	
	protected static final String PROP_REQUEST_COOKIE = "Cookie";
	
	protected static final String PROP_REPLY_COOKIE = "Set-Cookie";

	/**
	 * Server certificates logged by this process (name to description), which a cache proxy reports
	 * to the server; nothing in this code base adds to it yet.
	 */
	public static final java.util.Hashtable<String, String> loggedCerts = new java.util.Hashtable<String, String>();

	private HttpURLConnection connection;
	
	private OutputStream sendStream;
	
	private InputStream receiveStream;

	private CFHttpSession session;
	
	private String url;

	
	CFHttpConnection(CFHttpSession session, String url) throws IOException {
		this.session = session;
		
		if(url==null)
			url = System.getProperty(CFProtocolController.PROP_IBT_CF_SERVLET_URL);		

		// add servlet name, based on stateful or not
		String surl = url;
		if(session.isStateful())
			surl += "/CFHttpStatefulServlet";
		else
			surl += "/CFHttpStatelessServlet";
		this.url = surl;
		
		URL u = new URL(surl);
		
		// Request method and headers are set here, before either stream is fetched, because
		// fetching a stream connects and headers can no longer be changed after that.
		connection = (HttpURLConnection)u.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Connection", "Keep-Alive");

		// See if a cookie/session needs to be sent
		if( session.getSessionCookie() != null )
			applyCookie(session.getSessionCookie());		

		if( session.getAuthToken() != null )
			connection.setRequestProperty(org.synorel.ibt.cf.client.CFClientConstant.AUTH_TOKEN_HEADER, session.getAuthToken());
	}

	
	public OutputStream getSendStream() throws IOException {
		// Retrieve the stream in a separate thread, waiting at most the session's
		// inactivity timeout for it.
		
		final IOException[] errors = new IOException[1];
		
		Thread t = new Thread() {
			public void run() {

				try {
					sendStream = connection.getOutputStream();
					
				} catch (IOException e) {
					errors[0] = e;
				}
			}
		};
		
		t.setName(Thread.currentThread().getName()+"StreamRetriever");		
		t.start();
		try {
			// Waits at most the inactivity timeout; a timeout of 0 makes join wait without limit.
			// If the helper has not finished in time, sendStream is still null and the check below
			// throws.
			t.join(session.getInactivityTimeout());
		} catch(InterruptedException e) {
			LOG.error("InterruptedException waiting for "+t.getName());
		}
		// Interrupts the helper in case it is still blocked.
		t.interrupt();		
		
		if(errors[0]!=null)
			throw new IOException("Failed to retrieve request stream to "+url+":"+errors[0]);
		if(sendStream==null)
			throw new IOException("Failed to retrieve request stream to "+url);
		return sendStream;
	}

	
	public InputStream getRecieveStream() throws IOException {	

		final IOException[] errors = new IOException[1];
		
		Thread t = new Thread() {
			public void run() {

				try {
					receiveStream = connection.getInputStream();
					
				} catch (IOException e) {
					errors[0] = e;
				}
			}
		};
		
		t.setName(Thread.currentThread().getName()+"StreamRetriever");		
		t.start();
		try {
			t.join(session.getInactivityTimeout());
		} catch(InterruptedException e) {
			LOG.error("InterruptedException waiting for "+t.getName());
		}
		t.interrupt();		
		
		if(errors[0]!=null)
			throw new IOException("Failed to retrieve response stream to "+url+":"+errors[0]);
		if(receiveStream==null)
			throw new IOException("Failed to retrieve response stream to "+url);


		// See if a cookie/session needs to be received
		String cookie = readSetCookie();
		// Set-Cookie headers can only be read once the response has arrived, which is why this
		// runs after the response stream is fetched.
		if(cookie != null)
			session.setSessionCookie(cookie);

		return receiveStream;		
	}
	
	
	private void applyCookie(String cookie) throws IOException {
		connection.setRequestProperty(PROP_REQUEST_COOKIE, cookie);
	}	
	
	/**
	 * Scans the header fields from index 1, because HttpURLConnection gives the status line at
	 * index 0 with a null key. Every Set-Cookie value is joined with ";". For example, "a=1;
	 * Path=/" and "b=2" give "a=1; Path=/;b=2". Returns "" when there is none.
	 */
	private String readSetCookie() throws IOException {
		String cookie = "";
		int i = 1;
		while(true) {
			String key = connection.getHeaderFieldKey(i);
			if(key==null) 
				break;
			String value = connection.getHeaderField(i);
			if(key.equalsIgnoreCase(PROP_REPLY_COOKIE)) {
				if(cookie.length()>0 && !cookie.endsWith(";"))
					cookie += ";";
				cookie += value;
				cookie = cookie.trim();
			}
			i++;
		}
		
		return cookie;
	}

	public void close() throws IOException {
		// Only one request per connection, so the streams are closed after the response.
		
		if(sendStream!=null) {
			// Close errors are ignored so that the other stream is still released; nulling the
			// fields makes a second close do nothing.
			try { sendStream.close(); } catch(Exception e){}
			sendStream = null;
		}			
		if(receiveStream!=null) {
			try { receiveStream.close(); } catch(Exception e){}
			receiveStream = null;
		}
		
	}
}
