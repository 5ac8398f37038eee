/*
 * Saves a candidate's photo through the registration service from ServerUtility, keyed by
 * appointment number and registration system id, in the same pattern as the biometrics command.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.PostCandidatePhotoMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PostCandidatePhotoMsgCommand
 *
 */
public class PostCandidatePhotoMsgCommand extends AsynchMessageCommand {
	private static final Logger LOG = LoggerFactory.getLogger(PostCandidatePhotoMsgCommand.class);
	private static final long serialVersionUID = -1485362077467957669L;
	
	/**
	 * Constructor
	 * @param msg
	 * @param cacheProxy
	 */
	public PostCandidatePhotoMsgCommand(PostCandidatePhotoMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.cp.msgcommand.AsynchMessageCommand#commandSpecificExecute()
	 */
	@Override
	protected void commandSpecificExecute() {
		PostCandidatePhotoMsg msg =(PostCandidatePhotoMsg) getAsynchMessage();
		// A failure in obtaining the registration service happens outside the try, so it is not
		// caught here.
		Result1AccessRegistrationIF reg =ServerUtility.getResult1AccessRegistration();
		try {
			//TODO: throw exception if this fails
			LOG.info("PostCandidatePhotoMsgCommand: saving photo for candidate [" + msg.getApptNum() + "," + msg.getRegSysId() + "]");
			reg.savePhoto(msg.getApptNum(), msg.getRegSysId(), msg.getPhoto());
		} catch (Exception e) {
			// Exceptions from the save are logged with the appointment number and swallowed, so
			// the method returns normally. Errors are not caught and still propagate.
			LOG.error("error in PostCandidatePhotoMsgCommand for candidate:" + msg.getApptNum(), e);
		}
	}
}
