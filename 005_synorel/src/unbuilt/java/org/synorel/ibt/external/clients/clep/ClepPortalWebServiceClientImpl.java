/*
 * HTTP client that posts XML requests to a portal over HTTPS, presenting a keystore taken from
 * server properties. The constructor turns the configured portal URL into a format template ending
 * in "/%s". checkin, cancel and consume each put the confirmation number into that template and
 * send the body through post and then execute. execute builds a new client for every request. Any
 * exception in these three is turned into an error XML string from ClepWSHelper with code "404"
 * instead of being thrown.
 */
package org.synorel.ibt.external.clients.clep;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

/**
 * Simple class to send a Request and get a Response from the CLEP Portal.
 */
public class ClepPortalWebServiceClientImpl implements ClepPortalWebServiceClient {

	private static final Logger log = LoggerFactory.getLogger(ClepPortalWebServiceClientImpl.class);
	private String keystorePath;
	private String keystorePassword;
	/**
	 * Port on which the https scheme is registered for each new client.
	 */
	private int port = 443;
	private String portalUrl;



	public ClepPortalWebServiceClientImpl() {
		 // The settings are read once here, but the keystore file is loaded again for every
		 // request.
		 keystorePath = ServerProperties.getClepPortalClientKeystoreFullPath();
		 keystorePassword = ServerProperties.getClepPortalClientKeystorePassword();
		 portalUrl = ServerProperties.getClepPortalURL();
		 // Makes sure there is exactly one slash before the placeholder, so a base of "base"
		 // becomes "base/%s".
		 if (!portalUrl.endsWith("/")) {
			portalUrl = portalUrl + "/";
		}
		 portalUrl = portalUrl + "%s";
		}

	/**
	 * Returns the portal's trimmed body, null on HTTP 204, or the helper's error XML if any
	 * exception occurs.
	 */
	@Override
	public String checkin(String confirmationNumber, String checkinRequestXml) throws Exception {




		String response = null;

		try {

			// The confirmation number is put into the path as-is, without any encoding.
			response = this.post(String.format(portalUrl,confirmationNumber), checkinRequestXml);

		} catch(Exception e) {
			log.error("Problem calling doPost for checkin:\n", e);
			response = ClepWSHelper.createErrorResponse("404","An error occured when attempting to connect to the CLEP portal.","The service may not be available at this time.");
		}

		return response;

	}

	/**
	 * Same flow as checkin, with the cancel body.
	 */
	@Override
	public String cancel(String confirmationNumber, String cancelRequestXml) throws Exception {


		String response = null;

		try {

			response = this.post(String.format(portalUrl,confirmationNumber), cancelRequestXml);

		} catch(Exception e) {
			log.error("Problem calling doPost for cancel:\n", e);
			response = ClepWSHelper.createErrorResponse("404","An error occured when attempting to connect to the CLEP portal.","The service may not be available at this time.");
		}

		return response;

	}

	/**
	 * Same flow as checkin, with the consume body.
	 */
	@Override
	public String consume(String confirmationNumber, String consumeRequestXml) throws Exception {


		String response = null;

		try {

			response = this.post(String.format(portalUrl,confirmationNumber), consumeRequestXml);

		} catch(Exception e) {
			log.error("Problem calling doPost for checkin:\n", e);
			response = ClepWSHelper.createErrorResponse("404","An error occured when attempting to connect to the CLEP portal.","The service may not be available at this time.");
		}

		return response;
	}

	/**
	 * Logs the URL and the full body at info level. Both Accept and Content-Type are set to XML,
	 * and the body is encoded with StringEntity's default charset.
	 */
	private String post(final String target, final String body) throws Exception {
		log.info("CLEP POST: url [" + target + "]");
		log.info("CLEP POST: request [");
		log.info(body);
		log.info("]");

		HttpPost post = new HttpPost(target);
		post.addHeader("Accept", "application/xml");
		post.addHeader("Content-Type", "application/xml");
		post.setEntity(new StringEntity(body));

		return this.execute(post);
	}

	/**
	 * Only 204 is handled on its own and returns null before the body is read. Any other status,
	 * including errors, has its body returned trimmed.
	 */
	private String execute(final HttpUriRequest httpUriRequest) throws Exception {
		log.trace("Executing Request: {} ", httpUriRequest.getRequestLine());
		DefaultHttpClient httpClient = createHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpUriRequest);
		HttpEntity httpEntity = httpResponse.getEntity();

		if (204 == httpResponse.getStatusLine().getStatusCode()) {
			return null;
		}

		BasicStatusLine statusLine = (BasicStatusLine) httpResponse.getStatusLine();
		String responseString = EntityUtils.toString(httpEntity);
		log.trace("Response From Clep WebService:\n {} \n {}", statusLine, responseString);
		// The connection manager is shut down only after the entity has been read into a string.
		httpClient.getConnectionManager().shutdown();
		return responseString.trim();
	}

	/**
	 * The store is loaded using the platform's default keystore type. It is passed to
	 * SSLSocketFactory as the key store argument, so it supplies the client's key material.
	 */
	private DefaultHttpClient createHttpClient() throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream instream = new FileInputStream(new File(keystorePath));
		try {
			trustStore.load(instream, keystorePassword.toCharArray());
		} finally {
			try {
				// Errors while closing are ignored, so the exception that propagates is the one
				// from load.
				instream.close();
			} catch (Exception ignore) {
			}
		}
		SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore, keystorePassword);
		// Registering on 443 replaces the client's default https scheme with this socket factory.
		Scheme sch = new Scheme("https", port, socketFactory);
		client.getConnectionManager().getSchemeRegistry().register(sch);
		return client;
	}
}
