package org.synorel.ibt2.rest.tc.jwt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single shared instance is created when the class loads, so the expiry hours and the salt are
 * read from the server properties only once.
 */
public class AccessCodeKeyService {
		
	/**
	 * Declare logger
	 */
	private static final Logger log = LoggerFactory.getLogger(AccessCodeKeyService.class);
	
	private static AccessCodeKeyService accessCodeKeyService = new AccessCodeKeyService();
	
	private AccessCodeKeyService() {}
	
	public static AccessCodeKeyService getInstance() {
		return accessCodeKeyService;
	}
	
	/**
	 * The hours are stored as a short and widened to int when passed to the expiry check.
	 */
	private short accessCodeExpiresInHours = ServerProperties.getAdaAccessCodeExpirationHours();
	private String hashAuthKey = ServerProperties.getERegSecretSaltKey();
	
	final int beginIndex = 0;
	/**
	 * The access code is the last 5 hex characters of the truncated hash.
	 */
	final int endIndex = 5; // length of the access code taken from the end of the hash
	
	public String generateAccessCode(String regId, String regSysId, long tokenCreationTime) {

		log.debug("Generating access code for regId={}, regSysId ={}, tokenCreationTime={}", regId, regSysId, tokenCreationTime);

		// The key has the form regId-regSysId-creationTime, for example "123-7-5000". The salt is
		// prepended before hashing.
		String buildAuthKey = buildAccessCodeKey(regId,regSysId, tokenCreationTime);
		String generatedAuthkeyHash = generateAuthkeyHash(buildAuthKey,hashAuthKey);
		
		return generatedAuthkeyHash;

	}


	/**
	 * Builds the Access code key
	 * 
	 * @param regId
	 * @param regSysId
	 * @param creationDatetime
	 * @return
	 */
	private String buildAccessCodeKey(String regId, String regSysId, long creationDatetime){
		return (regId+"-"+regSysId+"-"+creationDatetime);
	}
	
	
	/**
	 * Same layout as the access code key, with the test code inserted before the time.
	 */
	private String buildAuthKey(String regId, String regSysId, String testCode, long creationDatetime){
		return (regId+"-"+regSysId+"-"+testCode+"-"+creationDatetime);
	}

	/**
	 * Generates an authKey hash to be used as access token or assessment key.
	 * 
	 * @param authkey
	 * @param hashAuthKey
	 * @return
	 */
	private String generateAuthkeyHash(String authkey, String hashAuthKey) {
		try {
			// The salt goes first, so the same key with a different salt gives a different code.
			String stringToHash = hashAuthKey + authkey;

			MessageDigest digest = MessageDigest.getInstance("SHA-256");

			byte[] outcome = digest.digest(stringToHash.getBytes());

			// Keep the first 16 bytes
			outcome = Arrays.copyOf(outcome, 16);
			// The 32-byte SHA-256 digest is cut to 16 bytes, which gives 32 hex characters.
			// splitToken then keeps the last 5 of them.
			String fullHashToken = toHex(outcome);
			return splitToken(fullHashToken);
		} catch (NoSuchAlgorithmException e) {

			throw new RuntimeException("generateAuthkeyHash - Failed to load digest", e);

		} 
	}

	private String toHex(byte b) {
		char[] map = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// The mask drops the sign extension of negative bytes. For example, (byte)0xAB becomes 'A'
		// and 'B'.
		char h1 = map[(b >> 4) & 0xf];
		char h2 = map[b & 0xf];
		return "" + h1 + h2;
	}
	
	/**
	 * Compare the access code received in the request with expected value.
	 * 
	 * @param regId
	 * @param regSysId
	 * @param tokenCreationdateTime
	 * @param oldAccessCode
	 * @return
	 */
	public boolean validateAccessCode(String regId, String regSysId, long tokenCreationdateTime, String oldAccessCode) {
		// The expiry is checked before anything else, so an expired code is rejected without
		// hashing. A null received code never matches.
		boolean results = false;
		// check for the access code being expired, then regenerate it and compare.

		results = !isAccessCodeExpired(tokenCreationdateTime, accessCodeExpiresInHours);
		if (results) {
			String genreatedToken = generateAccessCode(regId, regSysId, tokenCreationdateTime);
			// MessageDigest.isEqual compares the bytes without stopping at the first difference.
			results = oldAccessCode != null
					&& MessageDigest.isEqual(genreatedToken.getBytes(StandardCharsets.UTF_8),
							oldAccessCode.getBytes(StandardCharsets.UTF_8));
		} else {
			log.warn("The provided token for regId {} is expired", regId);
		}
		return results;
	}

	private String toHex(byte[] bytes) {
		return toHex(bytes, 0, bytes.length);
	}

	private String toHex(byte[] bytes, int start, int length) {
		StringBuffer buffer = new StringBuffer();
		// The loop also stops at the end of the array, so a length past the end is cut short.
		for (int i = start; i < start + length && i < bytes.length; i++) {
			buffer.append(toHex(bytes[i]));
		}
		return buffer.toString();
	}

	private String splitToken(String inputToken) {
		// The input must be at least 5 characters long. Here it is always 32.
		String splitToken = inputToken.substring(inputToken.length() - endIndex);
		return splitToken;
	}

	/**
	 * 
	 * Returns true if token is expired
	 * @param tokenCreationTime
	 * @param tokenExpiresInHours
	 * @return
	 */
	public static boolean isAccessCodeExpired(long tokenCreationTime,  int tokenExpiresInHours) {
		// Throws only when both the creation time and the hours are zero or less.
		if(tokenCreationTime<=0l && tokenExpiresInHours<=0) {
			throw new IllegalArgumentException("Either tokenCreationTime or tokenExpiresInMins is not valid");
		}
		// The code is expired once creation time plus the given hours lies before now. For
		// example, with 24 hours it expires 24 hours after creation.
		return DateUtils.addHours(new Date(tokenCreationTime), tokenExpiresInHours).before(new Date());
	}


	
	/**
	 * Generates the access code of a registration and checks it back.
	 * <p>
	 * Arguments: {@code <regId> <regSysId> [creationTimeMillis]} (the creation time defaults to
	 * now). The salt and the expiry hours are the server settings ibt.ereg.secret.salt.key and
	 * ibt.delivery.server.ada.accesscode.expiration.hours.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: AccessCodeKeyService <regId> <regSysId> [creationTimeMillis]");
			return;
		}
		// A creation time given on the command line must parse as a long in milliseconds.
		long time = (args.length > 2) ? Long.parseLong(args[2]) : new Date().getTime();
		AccessCodeKeyService eRegJwtToken = getInstance();
		String generateAuthkeyHash = eRegJwtToken.generateAccessCode(args[0], args[1], time);
		boolean valid = eRegJwtToken.validateAccessCode(args[0], args[1], time, generateAuthkeyHash);
		System.out.println("Access code of " + args[0] + "/" + args[1] + " created " + new Date(time) + ": "
				+ generateAuthkeyHash + (valid ? " (valid)" : " (expired)"));
	}

}
