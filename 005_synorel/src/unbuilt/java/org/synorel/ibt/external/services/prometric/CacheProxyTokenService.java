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

import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
public class CacheProxyTokenService {
	private static final Logger logger = LoggerFactory.getLogger(CacheProxyTokenService.class);
	private static long tokenLifetime = -1;
	// the tokens are signed with a secret of this server, which both issues and validates them
	private static final String TOKEN_MAC_ALGORITHM = "HmacSHA256";
	private static final byte[] TOKEN_KEY = new byte[32];

	static {
		new SecureRandom().nextBytes(TOKEN_KEY);
	}
	
	/**
	 * Get a service token for the given cache proxy id.
	 *
	 * @param	cacheProxyId Identifier for the cachproxy.
	 * @return	Token for the cache proxy.
	 */
	@WebMethod
	public static String getCPToken(@WebParam(name="cacheProxyId") String cacheProxyId,
			                        @WebParam(name="siteCode")    String siteCode,
			                        @WebParam(name="labCode")     String labCode) throws Exception {
	     try {
	    	 validateParams(cacheProxyId, siteCode, labCode);
	     } catch (Exception ex) {
	    	 logger.error(ex.getMessage());
	    	 throw ex;
	     }
	    String token = cacheProxyId + ":" + siteCode + ":" + labCode + ":" + System.currentTimeMillis(); 
	    token += ":" + sign(token);
		logger.debug("CacheProxyTokenService : Received token request for cacheproxy id {}, siteCode {}, labcode {}", cacheProxyId, siteCode, labCode);
	    logger.debug("CacheProxyTokenService : Sending token [{}]", token);
		return token;
	}
	
	/**
	 * Get the lifetime (in ms) of a token
	 */
	public static long getCacheProxyTokenLifetime(){
		if(tokenLifetime == -1) {
			try {
				Properties props = (Properties)System.getProperties().get("ibt.server.properties");
				tokenLifetime = Long.parseLong(props.getProperty("ibt.cacheproxy.token.lifetime"));
			} catch (RuntimeException ex) {
				tokenLifetime = 180000L; // default if no valid property set: 3 min
			}
			logger.info("Setting CacheProxyTokenService's token's valid life time to (ms):{} ", tokenLifetime);
		} 
			
		return tokenLifetime;
	}
	
        private static void validateParams(String cacheProxyId, String siteCode, String labCode) throws Exception {
	        if (cacheProxyId == null) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : CacheProxy ID cannot be null.");
	        } else if ("".equals(cacheProxyId)) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : CacheProxy ID cannot be empty.");
	        } else if(!matchesPattern(cacheProxyId,"^\\w{1,16}$")) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : CacheProxy ID does not conform to valid format.");
	        }
	        if (siteCode == null) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : SiteCode cannot be null.");
	        } else if ("".equals(siteCode)) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : SiteCode cannot be empty.");
	        } else if(!matchesPattern(siteCode,"^(\\w|-){1,10}$")) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : SiteCode does not conform to valid format.");
	        }
	        if (labCode == null) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : LabCode cannot be null.");
	        } else if ("".equals(labCode)) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : LabCode cannot be empty.");
	        } else if(!matchesPattern(labCode,"^\\w{1,10}$")) {
	        	throw new Exception(CacheProxyTokenService.class.getSimpleName() + " : LabCode does not conform to valid format.");
	        }
	}

	/**
	 * Determine if the given string matches the pattern.
	 *
	 * @param str String to test.
	 * @param pattern Expression written in the Pattern language.
	 * @return true if the string matches the given pattern.
	 */
	private static boolean matchesPattern(String str, String pattern)
	{
	   try
	   {
		   return Pattern.matches(pattern,str);
	   }
	   catch(Exception e)
	   {
		   return false;
	   }
	}

	/**
	 * Sign the token text with this server's secret.
	 *
	 * @param text Token text (cacheproxy id:site code:lab code:time).
	 * @return Signature (hex) of the text.
	 */
	private static String sign(String text) throws Exception {
		Mac mac = Mac.getInstance(TOKEN_MAC_ALGORITHM);
		mac.init(new SecretKeySpec(TOKEN_KEY, TOKEN_MAC_ALGORITHM));
		return StringHelper.toHex(mac.doFinal(text.getBytes("UTF-8")));
	}

	public static boolean isValid(String token) {
		try {
			String [] parts = StringHelper.getArray(token,":");
			long time = Long.parseLong(parts[3]);
			long age = System.currentTimeMillis() - time;
			int signatureStart = token.lastIndexOf(':');
			if (parts.length == 5
					&& MessageDigest.isEqual(sign(token.substring(0, signatureStart)).getBytes("UTF-8"), token.substring(signatureStart + 1).getBytes("UTF-8"))
					&& age >= 0 && age <= getCacheProxyTokenLifetime()) {
				return true;
			}
			return false;
		} catch (Throwable ex) {
			logger.error(CacheProxyTokenService.class.getSimpleName() + " : Failed to validate token", ex);
			return false;
		}
	}

}
