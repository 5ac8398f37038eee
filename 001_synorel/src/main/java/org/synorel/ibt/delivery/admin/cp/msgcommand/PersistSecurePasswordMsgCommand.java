/*
 * Receives a secure password message and hands the password to the cache proxy as its secured
 * disconnected password, passing true as the second argument.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.PersistSecurePasswordMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistSecurePasswordMsgCommand extends AsynchMessageCommand {
	private static final Logger LOG = LoggerFactory.getLogger(PersistSecurePasswordMsgCommand.class);
	private static final long serialVersionUID = -1485362077467957669L;

	public PersistSecurePasswordMsgCommand(PersistSecurePasswordMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}

	@Override
	protected void commandSpecificExecute() {
		PersistSecurePasswordMsg msg = (PersistSecurePasswordMsg)getAsynchMessage();
		LOG.info("PersistSecurePasswordMsg.  Received PersistSecurePasswordMsg message [{}]", msg);
		try {
			// Any failure here, including an Error, is rethrown as an unchecked RuntimeException
			// with the original throwable as its cause, so the command does not complete quietly.
			getCacheProxy().setSecuredDisconnectedPassword(msg.getSecurePasswd(), true);
		}
		catch (Throwable t) {
			throw new RuntimeException ("LaunchTestSequence : Ias-token can not be stored.  Error : {}", t);			
		}
	}

}
