/*
 * Passes the HD check info from a PostHDInfoMsg to the cache proxy, stored under the cache proxy
 * id that the message names.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.PostHDInfoMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class process PostHdInfoMsg to store the hd check info in the cache proxy.
 */
public class PostHDInfoMsgCommand extends AsynchMessageCommand {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PostHDInfoMsgCommand.class);

	private static final long serialVersionUID = -1201752373939306816L;

	public PostHDInfoMsgCommand(PostHDInfoMsg aMsg, CacheProxyMode5 aCache) {
		super(aMsg, aCache);
	}

	@Override
	protected void commandSpecificExecute() {
		PostHDInfoMsg msg = (PostHDInfoMsg) getAsynchMessage();
		LOGGER.info("PostHDInfoMsgCommand: executing PostHDInfoMsg = " + msg);
		
		// The info is stored against the id the message carries, not this proxy's own station id.
		getCacheProxy().addHDCheckInfo(msg.getCacheProxyId(),
				msg.getHDInfo());
	}
}
