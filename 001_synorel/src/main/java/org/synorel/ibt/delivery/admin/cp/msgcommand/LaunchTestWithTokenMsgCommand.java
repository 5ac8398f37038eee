/*
 * Launches a test on a workstation in three steps: it records the workstation's appointment
 * locally, obtains a token for the candidate, and sends the candidate back to the workstation in a
 * LaunchTestMsg. When this proxy's own URL matches the candidate's CP URL, the token is generated
 * and attached directly. Otherwise the token is generated here, pushed in a PersistIasTokenMsg to
 * each secondary server whose URL matches, and the thread sleeps before replying. Every failure
 * after the two null checks reaches the caller as a RuntimeException with a fixed message.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.util.ArrayList;

import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.message.LaunchTestMsg;
import org.synorel.ibt.delivery.admin.common.message.LaunchTestWithTokenMsg;
import org.synorel.ibt.delivery.admin.common.message.PersistIasTokenMsg;
import org.synorel.ibt.delivery.admin.launcher.communication.CPFinder;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchTestWithTokenMsgCommand extends AsynchMessageCommand {
	/* Logger */
	private static final Logger LOG = LoggerFactory.getLogger(LaunchTestWithTokenMsgCommand.class);
	private static final long serialVersionUID = -3096308916424621029L;
	
	public LaunchTestWithTokenMsgCommand(LaunchTestWithTokenMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}

	@Override
	protected void commandSpecificExecute() {
		String logMessage = null;
		LaunchTestWithTokenMsg sourceLaunchMsg = (LaunchTestWithTokenMsg)getAsynchMessage();
		// A missing message or candidate fails fast outside the try block, so these exceptions
		// keep their own messages.
		if (sourceLaunchMsg == null) {
			throw new IllegalStateException("Null async message from WKS to CP while launching the test");
		}
		STNCandidate candidate = sourceLaunchMsg.getCandidate();
		if (candidate == null) {
			throw new IllegalStateException("Null STNCandidate in LaunchTestWithTokenMsg from WKS to CP while launching the test");
		}
		
		// Each log line goes to the local logger and also, through sendLogToServer, to the server.
		logMessage = String.format("LaunchTestSequence : message = 'LaunchTestWithTokenMsgCommand : Received.  Before launching a test, request a token from load balanced CP' ");
		logMessage += String.format("for appt-id = '%s', regsys-id = '%s' workStationId = '%s' ", 
				candidate.getApptNum(), candidate.getRegSysId(), sourceLaunchMsg.getWorkstationId());
		LOG.info(logMessage);
		CacheProxyUtil.sendLogToServer(logMessage);				
		
		try {
			//Wrap the candidate in a LaunchTestMsg
			LaunchTestMsg msgToCP = new LaunchTestMsg();
			msgToCP.setCandidate(candidate);
			msgToCP.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
			msgToCP.setTargetStationId(sourceLaunchMsg.getWorkstationId());
			msgToCP.setWorkstationId(sourceLaunchMsg.getWorkstationId());
			
			//Handle the launch msg at CP
			LaunchTestMsgCommand toCP = new LaunchTestMsgCommand(msgToCP, CacheProxyMode5.getInstance());
			// Calling commandSpecificExecute directly runs the workstation-status update
			// synchronously on this thread, before any token work, instead of queueing a message.
			toCP.commandSpecificExecute();
			
			
			CPFinder cpFinder =  CacheProxyMode5.getInstance().getCPFinder();
			CPInfo self = cpFinder.getSelf();
			String token = null;
			if( self.getUrl().equalsIgnoreCase(candidate.getCPurl())){
				// Current CP is the primary CP
				logMessage = String.format("LaunchTestSequence : message = 'LaunchTestWithTokenMsgCommand.  Primary CP is handling the session'.  appt-id = '%s', regsys-id = '%s', workStationId  = '%s'",
								candidate.getApptNum(), candidate.getRegSysId(), sourceLaunchMsg.getWorkstationId());
				LOG.info(logMessage);
				CacheProxyUtil.sendLogToServer(logMessage);				
				
				// Primary case: the token is set on the candidate at once, with no persist message
				// and no wait.
				token = ((CacheProxy)CacheProxyMode5.getInstance()).generateIasToken(candidate.getApptNum(),
																							candidate.getRegSysId());
				candidate.setIasToken(token);
				logMessage = String.format("LaunchTestSequence : message = 'LaunchTestWithTokenMsgCommand.  Token generated from the primaryCP' appt-id = '%s', reg-sysid = '%s' candiate = '%s' cp-url = '%s' for workStationId = '%s'",
							candidate.getApptNum(), candidate.getRegSysId(), candidate, candidate.getCPurl(), sourceLaunchMsg.getWorkstationId());
				LOG.info(logMessage);
				CacheProxyUtil.sendLogToServer(logMessage);				
			} else {
				// current CP is the secondary cp
				logMessage = String.format("LaunchTestSequence : message = 'LaunchTestWithTokenMsgCommand.  SecondaryCP is handling the session' appt-id = '%s', reg-sysid = '%s',cp-url = '%s',  workStationId = '%s'", 				
							candidate.getApptNum(), candidate.getRegSysId(), candidate.getCPurl(), sourceLaunchMsg.getWorkstationId());
				LOG.info(logMessage);
				CacheProxyUtil.sendLogToServer(logMessage);				

				// Generate a token and send it to secondary
				token = ((CacheProxy)CacheProxyMode5.getInstance()).generateIasToken(candidate.getApptNum(),
																							candidate.getRegSysId());
				// Secondary case: the token is built here but is stored by the proxy at the
				// candidate's CP URL. For that it is wrapped together with the appointment number,
				// the registration id and that URL.
				CFMessage msgTokenPersist = new CFMessage( new	PersistIasTokenMsg(token, candidate.getApptNum(), 
																candidate.getRegSysId(), candidate.getCPurl()));
				
				//Lookup cp machine-id for destination cp-url
				ArrayList<CPInfo> cpInfoSecondaryList =  CacheProxyMode5.getInstance().getSecondaryIASSevers();
				String machineId = null;
				boolean secondaryCPMatched = false;
				// The loop does not stop at the first match, so if two secondary entries share the
				// URL, each one receives the persist message.
				for( CPInfo cpInfoSecondary : cpInfoSecondaryList ){
					if( cpInfoSecondary.getUrl().equalsIgnoreCase(candidate.getCPurl())){
						machineId = cpInfoSecondary.getMachineId();
						LOG.info ("LaunchTestSequence : LaunchTestWithTokenMsgCommand.  Sending token persist message to Secondary CP [{}] for appt-id : [{}], reg-sysid : [{}]", 
								machineId, candidate.getApptNum(), candidate.getRegSysId() );
						((CacheProxy)CacheProxyMode5.getInstance()).sendMessageToSecondaryIASServer(msgTokenPersist, machineId);
						secondaryCPMatched = true;
					}
				}
                // If no secondary matches, this plain Exception is thrown inside the try. It
                // reaches the caller as the wrapped RuntimeException, and no launch message goes
                // to the workstation.
                if (!secondaryCPMatched ) {
                	String errorMsg = "LaunchTestSequence : The secondary CP with url '" + candidate.getCPurl() + "' could not be found; while generating token for appt-id = " + candidate.getApptNum() + ", reg-sysid = " + candidate.getRegSysId() +
               					", workStationId = "+ sourceLaunchMsg.getWorkstationId();
                	LOG.error(errorMsg);
                	throw new Exception(errorMsg);
                }
               // Make the current thread wait for some time for token persistence
                int wait = 3000;
                LOG.info("LaunchTestSequence : START waiting for token persistence for appt-id = [{}], reg-sysid = [{}], workStationId = [{}]",
                								candidate.getApptNum(), candidate.getRegSysId(), sourceLaunchMsg.getWorkstationId());
				// A fixed 3000 ms pause gives the secondary time to store the token before the
				// workstation is told to launch. Nothing here confirms that the storage happened.
				Thread.sleep(wait);
				LOG.info("LaunchTestSequence : END waiting for token persistence for appt-id : [{}], reg-sysid : [{}]",
								candidate.getApptNum(), candidate.getRegSysId());
				// The token is attached only after the wait, so in both branches the candidate
				// sent below carries it.
				candidate.setIasToken(token);
			}
			// The reply uses the workstation id as both target and workstation id, with this
			// proxy's station id as sender, the same as the message built for the local status
			// update.
			LaunchTestMsg msgToWS = new LaunchTestMsg();
			msgToWS.setCandidate(candidate);
			msgToWS.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
			msgToWS.setTargetStationId(sourceLaunchMsg.getWorkstationId());
			msgToWS.setWorkstationId(sourceLaunchMsg.getWorkstationId());
			logMessage = String.format("LaunchTestSequence : message = 'LaunchTestWithTokenMsgCommand.  Sending actual launch request message from CP' sender-station-id = '%s' target-station-id = '%s' appt-id = '%s', reg-sysid = '%s'", 
					msgToWS.getSenderStationId(), msgToWS.getTargetStationId(),
					candidate.getApptNum(), candidate.getRegSysId());
			LOG.info(logMessage);
			CacheProxyUtil.sendLogToServer(logMessage);				
			CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(msgToWS);
		}
		catch (Throwable t) {
			// Because Throwable is caught, an InterruptedException from the sleep and errors from
			// the send become this same RuntimeException.
			LOG.error("LaunchTestSequence : Token verification : Response error while requesting a token from load balanced CP.  Error [{}]", t);
			throw new RuntimeException("Token verification : Response error while requesting a token from load balanced CP");
		}
	}
}
