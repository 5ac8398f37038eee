/*
 * Runs on the proxy that receives the token persist message sent by LaunchTestWithTokenMsgCommand
 * in its secondary branch. It stores the token under the appointment and registration id the
 * message carries.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.PersistIasTokenMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistIasTokenMsgCommand extends AsynchMessageCommand {
	private static final Logger LOG = LoggerFactory.getLogger(PersistIasTokenMsgCommand.class);
	private static final long serialVersionUID = -1485362077467957669L;

	public PersistIasTokenMsgCommand(PersistIasTokenMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}

	@Override
	protected void commandSpecificExecute() {
		PersistIasTokenMsg msg = (PersistIasTokenMsg)getAsynchMessage();
		LOG.info("LaunchTestSequence : PersistIasTokenMsgCommand.  Received token persist message [{}]", msg);
		try {
			// Any failure during storage, including an Error, propagates out of
			// commandSpecificExecute as a RuntimeException with the original throwable as its
			// cause.
			getCacheProxy().storeIasToken(msg.getIasToken(), msg.getApptId(), msg.getRegSysId());
		}
		catch (Throwable t) {
			throw new RuntimeException ("LaunchTestSequence : Ias-token can not be stored.  Error : {}", t);			
		}
	}

}
