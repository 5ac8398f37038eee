/*
 * Asks the biometric service from the CacheProxy singleton whether biometrics are available for
 * the instruction's program code. It logs the overall flag and the FACE and VOICE entries of the
 * per-modality map, then wraps the service's answer in a GetBioServiceAvailabilityResponse.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetBioServiceAvailability;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetBioServiceAvailabilityResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricServiceAvailabilityResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.localserver.common.LSBiometricService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Is the Bio service available ? 
 *
 */
public class GetBioServiceAvailabilityCFHandler extends AbstractAdminCFHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetBioServiceAvailabilityCFHandler.class);

	private GetBioServiceAvailability inst;

	public GetBioServiceAvailabilityCFHandler(GetBioServiceAvailability inst) {
		this.inst = inst;
	}

	@Override
	public Object processRequest() throws Exception {
		
		LOGGER.info("uisp : GetBioServiceAvailabilityCFHandler: checking if service is available");
		LSBiometricService bioService = CacheProxy.getInstance().getBiometricService();
		// The result is dereferenced in the log call below, so it must be non-null and
		// getMapServiceSupported() must return a map. A missing FACE or VOICE key just logs null.
		BiometricServiceAvailabilityResponse response = bioService.serviceAvailable(inst.getProgramCode());
		
		// The Object[] form hands three arguments to SLF4J, which fills the three placeholders in
		// order.
		LOGGER.info("uisp : GetBioServiceAvailabilityCFHandler: Service Availability = {}, FACE = {}, VOICE = {}",  
				new Object[] { response.isSupported(), response.getMapServiceSupported().get("FACE"), response.getMapServiceSupported().get("VOICE") });
		
		return new GetBioServiceAvailabilityResponse(response);
		
	}
}
