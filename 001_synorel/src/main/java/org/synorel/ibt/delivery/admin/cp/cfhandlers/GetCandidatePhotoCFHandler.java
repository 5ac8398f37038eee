/*
 * Fetches a candidate's photo by appointment number and registration system id from the
 * Result1AccessRegistrationIF that ServerUtility supplies, and returns it inside a
 * GetCandidatePhotoResponse. This handler logs nothing.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetCandidatePhoto;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetCandidatePhotoResponse;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 *
 * Process returns the photo for a given user
 *
 */
public class GetCandidatePhotoCFHandler extends AbstractAdminCFHandler {

	
	private GetCandidatePhoto inst;

	public GetCandidatePhotoCFHandler(GetCandidatePhoto inst) {
		this.inst = inst;
	}

	@Override
	public GetCandidatePhotoResponse processRequest() throws Exception {
		Result1AccessRegistrationIF reg = ServerUtility.getResult1AccessRegistration();
		// Any exception from getPhotoLocal propagates to the dispatcher, which logs it and
		// rethrows it as a CFAppException.
		return new GetCandidatePhotoResponse(reg.getPhotoLocal(inst.getApptNum(),
                inst.getRegSysId()));
	
	}
}
