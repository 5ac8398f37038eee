package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.message.PostStatusMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class process PostStatusMsg and stores the StationStatusData object in
 * cache.
 */
public class PostStatusMsgCommand extends AsynchMessageCommand {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PostStatusMsgCommand.class);

	private static final long serialVersionUID = 510448050904570966L;

	/**
	 * Constructor
	 * 
	 * @param msg
	 * @param cache
	 */
	public PostStatusMsgCommand(PostStatusMsg msg, CacheProxyMode5 cache) {
		super(msg, cache);
	}

	@Override
	protected void commandSpecificExecute() {
		PostStatusMsg msg = (PostStatusMsg) getAsynchMessage();
		StationStatusData statusMsg = msg.getMessage();
		LOGGER.info(
				"PostStatusMsgCommand: recieved status for station ={}, isWbaStaionstatusMsg={}",
				statusMsg.getStationId().getName(),
				statusMsg.isWBA());
		// CacheProxy specific caching of status should be done here
		// Need to write server util to handle this
		statusMsg.setStatusTimestamp(System.currentTimeMillis());
		getCacheProxy().getStationStatus().addStationStatus(statusMsg);
	}
}
