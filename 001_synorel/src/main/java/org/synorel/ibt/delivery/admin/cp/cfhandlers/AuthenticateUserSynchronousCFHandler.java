/*
 * Answers an AuthenticateUserSynchronous instruction by passing the whole instruction to the
 * OAAMCache singleton and returning its response unchanged. AdminServiceCFHandler finds and
 * instantiates this class reflectively, matching it to the instruction by name.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AuthenticateUserSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.OAAMCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Authenticate the user
 *
 */
public class AuthenticateUserSynchronousCFHandler extends AbstractAdminCFHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticateUserSynchronousCFHandler.class);

	private AuthenticateUserSynchronous inst;

	public AuthenticateUserSynchronousCFHandler(AuthenticateUserSynchronous inst) {
		this.inst = inst;
	}

	@Override
	public AuthenticateUserSynchronousResponse processRequest() throws Exception {
		LOGGER.info("AuthenticateUserSynchronousCFHandler:Authenticating " + inst.getUserId());
		// The instruction object itself goes to authenticateUser, not just the user id. Any
		// exception propagates to the dispatcher, which logs it and rethrows it as a
		// CFAppException.
		return  OAAMCache.getInstance().authenticateUser(inst);

	}
}
