package org.synorel.ibt.external.services.prometric;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * CacheProxyToken creation and validation service.
 * 
 * 
 */
@WebService
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class CacheProxyTokenService {

	private static final Logger LOG = LoggerFactory
			.getLogger(CacheProxyTokenService.class);
	private static long cacheProxyTokenLifetime = -1;

	// the tokens are signed with a secret of this server, which both issues
	// and validates them
	private static final String TOKEN_MAC_ALGORITHM = "HmacSHA256";
	private static final byte[] TOKEN_KEY = new byte[32];

	static {
		new SecureRandom().nextBytes(TOKEN_KEY);
	}

	/**
	 * Get CP token.
	 * @param cacheProxyId CacheProxy ID
	 * @param siteCode SiteCode
	 * @param labCode LabCode
	 * @return string
	 * @throws Exception if any of the parameters is null, empty or malformed
	 */
	@WebMethod
	public String getCPToken(
			@WebParam(name = "cacheProxyId") String cacheProxyId,
			@WebParam(name = "siteCode") String siteCode,
			@WebParam(name = "labCode") String labCode) throws Exception {
		// check input args, throw exception if any/all are bad.
		try {
			validateParams(cacheProxyId, siteCode, labCode);
		} catch (Exception e) {
			LOG.error(e.getMessage());
			throw e;
		}

		String token = cacheProxyId + ":" + siteCode + ":" + labCode + ":"
				+ System.currentTimeMillis();
		token += ":" + sign(token);

		LOG.info(
				"CacheProxyTokenService : Received token request"
						+ " for cacheproxy id {}, siteCode {}, labcode {}",
				new Object[] { cacheProxyId, siteCode, labCode });

		LOG.info("CacheProxyTokenService : Sending token [{}]", token);

		return token;

	}

	/**
	 * Gets the cacheproxy token lifetime.
	 * 
	 * @return the cacheproxy token life time
	 */
	public static long getCacheProxyTokenLifetime() {
		if (cacheProxyTokenLifetime == -1) {
			try {
				final Properties serverProp = (Properties) System.getProperties().get("ibt.server.properties");
				cacheProxyTokenLifetime = Long.parseLong(serverProp
						.getProperty("ibt.cacheproxy.token.lifetime"));
			} catch (RuntimeException e) { // default to three minutes
				cacheProxyTokenLifetime = 3 * 60 * 1000;
			}
			LOG.info("Setting CacheProxyTokenService's token's valid life time to (ms):{} ",
					cacheProxyTokenLifetime);
		}

		return cacheProxyTokenLifetime;
	}

	/**
	 * Validate params.
	 * 
	 * @param cacheProxyId
	 *            the cacheproxy id
	 * @param siteCode
	 *            the site code
	 * @param labCode
	 *            the lab code
	 * 
	 * @throws Exception
	 *             the exception
	 */
	private static void validateParams(String cacheProxyId, String siteCode,
			String labCode) throws Exception {
		// validate that the cacheproxyid, sitecode, and lab code conform to
		// rules
		if (cacheProxyId == null) {
			throw new Exception(
					"CacheProxyTokenService : CacheProxy ID cannot be null.");
		}
		if ("".equals(cacheProxyId)) {
			throw new Exception(
					"CacheProxyTokenService : CacheProxy ID cannot be empty.");
		}
		if (!checkRegEx(cacheProxyId, "^\\w{1,16}$")) {
			throw new Exception("CacheProxyTokenService : CacheProxy ID does"
					+ " not conform to valid format.");
		}

		if (siteCode == null) {
			throw new Exception(
					"CacheProxyTokenService : SiteCode cannot be null.");
		}
		if ("".equals(siteCode)) {
			throw new Exception(
					"CacheProxyTokenService : SiteCode cannot be empty.");
		}
		if (!checkRegEx(siteCode, "^(\\w|-){1,10}$")) {
			throw new Exception(
					"CacheProxyTokenService : SiteCode does not"
							+ " conform to valid format.");
		}

		if (labCode == null) {
			throw new Exception("CacheProxyTokenService : LabCode cannot"
					+ " be null.");
		}
		if ("".equals(labCode)) {
			throw new Exception("CacheProxyTokenService : LabCode cannot"
					+ " be empty.");
		}
		if (!checkRegEx(labCode, "^\\w{1,10}$")) {
			throw new Exception(
					"CacheProxyTokenService : LabCode does not conform to"
							+ " valid format.");
		}
	}

	/**
	 * Checks the token's signature, gets the cacheproxy token lifetime and
	 * checks that the session hasn't expired.
	 * 
	 * @param token
	 *            the token
	 * 
	 * @return true, if is valid
	 */
	public static boolean isValid(String token) {
		try {
			final String[] parts = StringHelper.getArray(token, ":");
			final long tokenTimeStamp = Long.parseLong(parts[3]);
			final long tokenAge = System.currentTimeMillis() - tokenTimeStamp;
			final int signatureStart = token.lastIndexOf(':');

			if (parts.length == 5
					&& MessageDigest.isEqual(sign(token.substring(0, signatureStart)).getBytes("UTF-8"),
							token.substring(signatureStart + 1).getBytes("UTF-8"))
					&& tokenAge >= 0 && tokenAge <= getCacheProxyTokenLifetime()) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			LOG.error("CacheProxyTokenService : Failed to validate token", e);
			return false;
		}
	}

	/**
	 * Signs the token text with this server's secret.
	 * 
	 * @param text
	 *            the token text (cacheproxy id:site code:lab code:time)
	 * 
	 * @return the signature (hex)
	 * 
	 * @throws Exception
	 *             the exception
	 */
	private static String sign(String text) throws Exception {
		Mac mac = Mac.getInstance(TOKEN_MAC_ALGORITHM);
		mac.init(new SecretKeySpec(TOKEN_KEY, TOKEN_MAC_ALGORITHM));
		return StringHelper.toHex(mac.doFinal(text.getBytes("UTF-8")));
	}

	/**
	 * Check reg ex.
	 * 
	 * @param value
	 *            the value
	 * @param pattern
	 *            the pattern
	 * 
	 * @return true, if successful
	 */
	private static boolean checkRegEx(String value, String pattern) {
		boolean result;
		try {
			result = Pattern.matches(pattern, value);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
