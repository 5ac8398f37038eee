/*
 * Posts XML request bodies to the CLEP portal over HTTPS, presenting a client key store, and
 * returns the trimmed response text. The constructor reads the portal URL and key store settings
 * once and turns the URL into a format pattern ending in %s. Each public operation fills that
 * pattern with the paper ticket number and calls doPost. doPost builds the request, and execute
 * sends it through a client built fresh by getSecureHttpClient. Every public operation turns any
 * exception into an error document from ClepWSHelper instead of throwing.
 */
package org.synorel.ibt.external.clients.clep;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.synorel.ibt.delivery.admin.common.clep.ClepWSHelper;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClepPortalWebServiceClientImpl implements ClepPortalWebServiceClient {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClepPortalWebServiceClientImpl.class);

	/**
	 * Every error response built here carries this code, whatever the actual failure was.
	 */
	private static String HTTP_CLIENT_ERROR_NOT_FOUND = "404";
	private static String CHECK_IN_ERROR = "An error occurred when attempting to connect to the CLEP portal while checking-in a candidate.";
	private static String CANCEL_ERROR = "An error occurred when attempting to connect to the CLEP portal while cancelling a ticket.";
	private static String CONSUME_ERROR = "An error occurred when attempting to connect to the CLEP portal while consuming a ticket.";
	private static String SERVICE_NOT_AVAILABLE = "The service may not be available at this time.";
	private static String FINAL_STATUS_ERROR = "An error occurred when attempting to connect to the CLEP portal while sending final status for a ticket.";

	private String clientKeyStoreLocation;
	private String clientKeyStorePassword;
	private int port;
	private String checkInUrl;

	public ClepPortalWebServiceClientImpl() {
		// The https scheme that uses the client key store is registered on this port in
		// getSecureHttpClient.
		port = 443;
		clientKeyStoreLocation = ServerProperties.getClepPortalClientKeystoreFullPath();
		clientKeyStorePassword = ServerProperties.getClepPortalClientKeystorePassword();
		checkInUrl = ServerProperties.getClepPortalURL();

		// Ensures exactly one slash before the ticket placeholder: a URL ending in base/tickets
		// becomes base/tickets/%s, and checkin with ticket 123 then posts to base/tickets/123.
		checkInUrl = !checkInUrl.endsWith("/") ? checkInUrl + "/" : checkInUrl;
		checkInUrl += "%s";
	}

	@Override
	public String checkin(String paperTicketNumber, String request) throws Exception {
		String ret;
		try
		{
			ret = doPost(String.format(checkInUrl, paperTicketNumber), request);
		} catch (Exception ex) {
			LOGGER.error("Problem calling doPost for checkin:\n", ex);
			// The caller never sees the exception; it gets an error document with code 404 and the
			// check-in messages instead.
			ret = ClepWSHelper.createErrorResponse(HTTP_CLIENT_ERROR_NOT_FOUND, CHECK_IN_ERROR, SERVICE_NOT_AVAILABLE);
		}
		return ret;
	}
	
	/*
	*   Checks in through the "tickets/rp" endpoint of the portal.
	*/
	
	public String rpCheckin(String paperTicketNumber, String request) throws Exception {
		String ret;
		try
		{
			// String.replace rewrites every occurrence, so base/tickets/%s becomes
			// base/tickets/rp/%s, and any other tickets text in the URL is rewritten too.
			String rpCheckInUrl = checkInUrl.replace("tickets", "tickets/rp");
			ret = doPost(String.format(rpCheckInUrl, paperTicketNumber), request);
		} catch (Exception ex) {
			LOGGER.error("Problem calling doPost for RPCheckin:\n" , ex);
			ret = ClepWSHelper.createErrorResponse(HTTP_CLIENT_ERROR_NOT_FOUND, CHECK_IN_ERROR, SERVICE_NOT_AVAILABLE);
		}
		return ret;
	}
	

	@Override
	public String cancel(String paperTicketNumber, String request) throws Exception {
		String ret;
		try
		{
			// Posts to the same ticket URL as checkin; only the request body and the error
			// messages differ.
			ret = doPost(String.format(checkInUrl, paperTicketNumber), request);
		} catch (Exception ex) {
			LOGGER.error("Problem calling doPost for cancel:\n", ex);
			ret = ClepWSHelper.createErrorResponse(HTTP_CLIENT_ERROR_NOT_FOUND, CANCEL_ERROR, SERVICE_NOT_AVAILABLE);
		}
		return ret;
	}

	@Override
	public String consume(String paperTicketNumber, String request) throws Exception {
		String ret;
		try
		{
			// Same URL as checkin; only the consume error message is different.
			ret = doPost(String.format(checkInUrl, paperTicketNumber), request);
		} catch (Exception ex) {
			LOGGER.error("Problem calling doPost for consume:\n", ex);
			ret = ClepWSHelper.createErrorResponse(HTTP_CLIENT_ERROR_NOT_FOUND, CONSUME_ERROR, SERVICE_NOT_AVAILABLE);
		}
		return ret;
	}

	//This method is used to make an HTTP POST request.
	private String doPost(final String url, final String request) throws Exception {
		LOGGER.info("CLEP POST url: {}", url);
		LOGGER.info("CLEP POST request: {}", request);
		HttpPost httpPost = new HttpPost(url);
		// Both headers declare XML, so the request string is sent as an XML body.
		httpPost.addHeader("Accept", "application/xml");
		httpPost.addHeader("Content-Type", "application/xml");
		HttpEntity httpEntity = new StringEntity(request);
		httpPost.setEntity(httpEntity);

		return execute(httpPost);
	}

	private String doGet(final String url, final String request) throws Exception {
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Accept", "application/xml");
		httpGet.addHeader("Content-Type", "application/xml");

		return execute(httpGet);
	}

	private String execute(HttpUriRequest request) throws Exception {
		LOGGER.trace("Executing Request: {} ", request);
		// A new client is built for every request, so the key store file is read again on each
		// call.
		DefaultHttpClient httpClient = getSecureHttpClient();
		HttpResponse response = httpClient.execute(request);
		HttpEntity responseEntity = response.getEntity();
		// A 204 reply returns null before any body is read, so callers can receive null as well as
		// a string.
		if(204 == response.getStatusLine().getStatusCode())
			return null;
		
		BasicStatusLine statusLine = (BasicStatusLine) response.getStatusLine();

		// The whole body is read before the connection manager is shut down, so the stream is
		// still open while it is read.
		String responseEntityString = EntityUtils.toString(responseEntity);

		LOGGER.trace("Response From Clep WebService:\n {} \n {}", statusLine, responseEntityString);

		httpClient.getConnectionManager().shutdown();

		return responseEntityString.trim();
	}

	// Builds an HTTP client that presents the client key store on HTTPS connections
	private DefaultHttpClient getSecureHttpClient() throws Exception {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// The key store uses the platform default type, so the file at clientKeyStoreLocation must
		// be in that format and open with clientKeyStorePassword.
		KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream inputStream = new FileInputStream(new File(clientKeyStoreLocation));

		try
		{
			clientKeyStore.load(inputStream, clientKeyStorePassword.toCharArray());
		} finally
		{
			// Close failures are ignored so they cannot hide the outcome of the key store load.
			try
			{
				inputStream.close();
			} catch (Exception ex) { }
		}
		
		// The same key store and password supply the key material the client presents on https
		// connections to the configured port.
		httpClient.getConnectionManager().getSchemeRegistry().register(
				new Scheme("https", port, new SSLSocketFactory(clientKeyStore, clientKeyStorePassword)));
		return httpClient;
	}

	public String finalStatus(String paperTicketNumber, String request) throws Exception {
		String ret;
		try
		{
			ret = doPost(String.format(checkInUrl, paperTicketNumber), request);
		} catch (Exception ex) {
			LOGGER.error("Problem calling doPost for finalStatus:\n", ex);
			ret = ClepWSHelper.createErrorResponse(HTTP_CLIENT_ERROR_NOT_FOUND, FINAL_STATUS_ERROR, SERVICE_NOT_AVAILABLE);
		}
		return ret;
	}

}
