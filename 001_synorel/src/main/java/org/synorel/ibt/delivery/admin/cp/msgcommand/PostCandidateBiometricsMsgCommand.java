/*
 * Saves a candidate's biometric data through the registration service obtained from ServerUtility,
 * keyed by appointment number and registration system id.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.PostCandidateBiometricsMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostCandidateBiometricsMsgCommand extends AsynchMessageCommand {
	private static final Logger LOG = LoggerFactory.getLogger(PostCandidateBiometricsMsgCommand.class);
	private static final long serialVersionUID = -1485362077467957669L;
	
	/**
	 * Constructor
	 * @param msg
	 * @param cacheProxy
	 */
	public PostCandidateBiometricsMsgCommand(PostCandidateBiometricsMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.cp.msgcommand.AsynchMessageCommand#commandSpecificExecute()
	 */
	@Override
	protected void commandSpecificExecute() {
		PostCandidateBiometricsMsg msg =(PostCandidateBiometricsMsg) getAsynchMessage();
		// The registration service is fetched on each execution rather than held in a field. A
		// failure in obtaining it happens outside the try, so it is not caught.
		Result1AccessRegistrationIF reg =ServerUtility.getResult1AccessRegistration();
		try {
			LOG.info("PostCandidateBiometricsMsgCommand: saving biometric data for candidate [" + msg.getApptNum() + "," + msg.getRegSysId() + "]");
			reg.saveBiometricData(msg.getApptNum(), msg.getRegSysId(), msg.getBiometricData());
		} catch (Exception e) {
			// A failed save is only logged and not rethrown, so commandSpecificExecute returns
			// normally even when nothing was saved. Errors are not caught.
			LOG.error("PostCandidateBiometricsMsgCommand error for candidate:" + msg.getApptNum(), e);
		}
	}
}
