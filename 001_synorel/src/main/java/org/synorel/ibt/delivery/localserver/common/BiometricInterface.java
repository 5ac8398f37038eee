/*
 * Contract for biometric checks, with one call to validate a sample request and one to report
 * which services are available for a program code, as LSBiometricService implements it.
 */
package org.synorel.ibt.delivery.localserver.common;

import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricServiceAvailabilityResponse;

public interface BiometricInterface {
	public BiometricResponse validateSample(BiometricRequest qualityRequest);
	public BiometricServiceAvailabilityResponse serviceAvailable(String program);
}
