/*
 * Forwards a station log entry to the local server message queue. For a reset of check-in data, it
 * also queues a check-in reset event for that candidate. Staff photo, voice and check-out entries
 * are first logged as JSON built by convertToJSON.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.StationLogType;
import org.synorel.ibt.delivery.admin.common.message.PostLogMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.programdata.CandidatePostingEventType;
import org.synorel.ibt.delivery.localserver.common.LSCandCheckinEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PostLogMsgCommand
 * 
 */
public class PostLogMsgCommand extends AsynchMessageCommand {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PostLogMsgCommand.class);

	private static final long serialVersionUID = 1691534645073271874L;

	/**
	 * Constructor
	 * 
	 * @param msg
	 * @param cache
	 */
	public PostLogMsgCommand(PostLogMsg msg, CacheProxyMode5 cache) {
		super(msg, cache);
	}

	@Override
	protected void commandSpecificExecute() {
		PostLogMsg msg = (PostLogMsg) getAsynchMessage();
	  /* Log with level as INFO the request JSON message for staff check data*/
	  try {
	      // A catch of Throwable wraps the JSON logging, so a failure while building or logging
	      // the JSON does not prevent the queueing below.
	      if (msg.getMessage().getType().equals(StationLogType.STAFF_PHOTO_BIOMETRICS) ||
	          msg.getMessage().getType().equals(StationLogType.STAFF_VOICE_BIOMETRICS) ||
	          msg.getMessage().getType().equals(StationLogType.STAFF_CHECK_OUT_DATA) ) {
	              LOGGER.info("PostLogMessageJson Staff:" + msg.getMessage().getType() + ":" + convertToJSON(msg));
	      }
	  }catch(Throwable e) {
	      LOGGER.error("Could not get staff biometrics json request");
	  }
		// The log entry is posted before any derived event, so a reset entry goes in ahead of its
		// check-in event.
		LSMessageQueue.getInstance().postMessage(msg.getMessage());
		if (msg.getMessage().getType().equals(StationLogType.RESET_CHECK_IN_DATA)) {
            STNCandidate candidate = msg.getMessage().getCandidate();
            LSCandCheckinEvent checkinEvent = 
                    new LSCandCheckinEvent(candidate.getApptNum(), candidate.getRegSysId(), candidate.getProgram().getProgramCode(), CandidatePostingEventType.CHECKED_IN_RESET);
            LSMessageQueue.getInstance().postMessage(checkinEvent);                
		}
	}
	/**
	 * Serializes fields of any visibility with getter detection turned off, so the output reflects
	 * stored fields rather than getter results. On failure it prints the stack trace and returns
	 * an empty string.
	 */
	public static String convertToJSON(Object obj){
	    ObjectMapper mapper =  new ObjectMapper().
			setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY).
			setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE).
			setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);

		String strJSONRequest ="";
		try  {
		    strJSONRequest = mapper.writeValueAsString(obj);
		}catch(Exception e){
		    e.printStackTrace();
		}
		return strJSONRequest;
	}

}
