package org.synorel.ibt.delivery.admin.common.biometrics;

import org.synorel.util.classutil.ConstantObject;

/**
 * The Class BiometricError.
 */
public class BiometricError extends ConstantObject {

	/** The code. */
	private int code;

	/**
	 * Instantiates a new biometric error.
	 * 
	 * @param code
	 *            the code
	 * @param name
	 *            the name
	 */
	protected BiometricError(int code, String name) {
		// The name is the user-facing message that BiometricsProcessResult.getErrorText returns.
		super(name);
		// The numeric code is stored but never read in this class; instances are compared by
		// identity against the constants below.
		this.code = code;
	}

	/** The Constant NO_INSTALL. */
	public final static BiometricError NO_INSTALL = new BiometricError(1,
			"Biometrics software not installed");

	/** The Constant GENERIC. */
	public final static BiometricError GENERIC = new BiometricError(2,
			"Cannot initialize fingerprint engine");
	
	/** The Constant CANCELLED. */
	public final static BiometricError CANCELLED = new BiometricError(3,
			"Biometric process cancelled");
	
	/** The Constant FINGER_PRINT_NOT_MATCH. */
	public final static BiometricError FINGER_PRINT_NOT_MATCH = new BiometricError(4,
			"Fingerprints verification failed");
	
	/** The Constant IDENTITY_NOT_MATCH. */
	public final static BiometricError IDENTITY_NOT_MATCH = new BiometricError(5,
			"The candidate identity does not match");
}
