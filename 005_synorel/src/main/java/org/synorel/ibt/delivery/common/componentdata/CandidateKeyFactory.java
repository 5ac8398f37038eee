package org.synorel.ibt.delivery.common.componentdata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creating CandidateKey instances.
 * <br>
 * To create new types, add an value to the {@link Type} enumeration and
 * provide an implementation via the {@link CandidateKey} API.
 */
public final class CandidateKeyFactory {

	/** class logger */
	private static final Logger log = LoggerFactory.getLogger(CandidateKeyFactory.class);
	
	/** intuitively named constant for the default siteCode value */
	public static final String DEFAULT_SITECODE = "uknsitecde";
	
	/**
	 * Enumeration of possible types of CandidateKey implementations.
	 */
	public enum Type {
		RNR(false, CandidateKeyRNR.class),
		STANDALONE(true, CandidateKeyStandalone.class),
		STANDALONE_VTOOL(true, CandidateKeyStandaloneVTool.class);
				
		private final boolean isStandalone;
		private final Class implClass;

		/**
		 * @param isBatch boolean flag selecting the standalone default
		 * @return Type.STANDALONE if the flag is set, otherwise Type.RNR
		 */
		public static Type getDefault(final boolean isBatch) {
			// The argument picks STANDALONE, never STANDALONE_VTOOL.
			return isBatch? STANDALONE : RNR;
		}
		
		/**
		 * Constructor
		 * @param isStandalone boolean flag indicating if this type is standalone or not
		 * @param implClass Class reference for the {@link CandidateKeyAbstract} impl class for this type
		 */
		Type(final boolean isStandalone, final Class implClass) {			
			// Checked when the enum is initialised, so a bad impl class fails the whole Type class
			// load.
			if (!CandidateKey.class.isAssignableFrom(implClass)) {
				throw new IllegalArgumentException(new StringBuilder()
					.append("Invalid impl class: ")
					.append(implClass)
					.append(", not assignable from ")
					.append(CandidateKey.class)
					.toString());
			}
			this.isStandalone = isStandalone; 
			this.implClass = implClass;
		}
		
		/** @return boolean flag indicating whether this is a standalone CandidateKey type */
		public boolean isStandalone() {
			return isStandalone;
		}
		
		/** @return Class reference for the CandidateKey impl class associated w/ this type */
		public Class getImplClass() {
			return implClass;
		}
	};
	
	/** private constructor */
	private CandidateKeyFactory() {
		
	}
	
	public static CandidateKey buildKey(
			final String candidateId, 
			final String siteCode, 
			final String regSysId, 
			final Type type) throws IllegalArgumentException {
		
		final String msg = new StringBuilder()
			.append("Creating CandidateKey w/ values: candidateId: ")
			.append(candidateId)
			.append(", siteCode: ")
			.append(siteCode)
			.append(", regSysId: ")
			.append(regSysId)
			.append(", type: ")
			.append(type)
			.toString();
		// If debug logging throws, the message goes to both stdout and stderr instead.
		try {
			log.debug(msg);
		} catch (Exception e) {
			System.out.println(msg);
			System.err.println(msg);
		}

		CandidateKey key = null;
		// Any other type, including null, builds an RNR key.
		if (Type.STANDALONE.equals(type)) {
			key = new CandidateKeyStandalone(candidateId, siteCode, regSysId);
		} else if (Type.STANDALONE_VTOOL.equals(type)) {
			key = new CandidateKeyStandaloneVTool(candidateId, siteCode, regSysId);
		} else {
			key = new CandidateKeyRNR(candidateId, siteCode, regSysId);
		}
		
		return key;
	}
	
	public static CandidateKey buildKey(
			final String candidateId, 
			final String regSysId, 
			final Type type) throws IllegalArgumentException {
		
		// Passes the default site code explicitly, which is the same value a null or empty site
		// code would get.
		return buildKey(candidateId, DEFAULT_SITECODE, regSysId, type);
	}
}
