/*
 * Drains a shared queue of result-data files, either processing each one in this server or sending
 * it to a remote server, and tallies the outcomes in the in-process status data held by
 * ProcessAllResultDataCFHandler. processMessage reads the remoteURL property of a JMS message and
 * picks the local or the remote path. Both paths take files from the front of the list one at a
 * time until the list is empty or a stopping failure ends the loop. A loop that ends by emptying
 * the list records a status-history entry. When the remote path stops, it puts the failing file
 * back on the list.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.File;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcess;
import org.synorel.ibt.utilities.common.request.ProcessResultData;
import org.synorel.ibt.utilities.server.cfhandlers.ProcessAllResultDataCFHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessResultDataImpl extends ClassBase {
    private static final Logger log = LoggerFactory.getLogger(ProcessResultDataImpl.class);
    
	public void processMessage(Message message) {

		// The cast assumes an ObjectMessage, but only the remoteURL property is read and the
		// message body is not used.
		ObjectMessage obj = (ObjectMessage)message;
	    try {
	    	String remoteHost = obj.getStringProperty("remoteURL");
	    	// The literal "Local" selects in-process handling, and any other value is treated as a
	    	// remote host.
	    	if (remoteHost.equals("Local"))
	            processLocalResultData();
	    	else
	            processRemoteResultData(remoteHost);
	
		} catch (JMSException e) {
			log.error("onMessage(): unable to get message");
			
		}
	    
	}
	
	/**
	 * Continues past ordinary per-file errors, but stops on a fatal ResultDataProcessException or
	 * on any other Throwable.
	 */
	private void processLocalResultData() {
		boolean shouldProcess = true;
		File currFile = null;
		// The list is static state in ProcessAllResultDataCFHandler, so it is checked for
		// emptiness again on every pass.
		while (shouldProcess && !ProcessAllResultDataCFHandler.isProcessListEmpty()) {
			try {
				currFile = ProcessAllResultDataCFHandler.removeProcessList(0);

				log.info("RESULT DATA PROCESS (Local): started processing {}",
						currFile.getName());
				
				// The return code drives the status counters below: 0 counts as completed, 1 as an
				// error and 2 as duplicated, and any other value counts nothing.
				int error = ResultDataProcess.processResultData(currFile, false);

				// Add to in process status
				if (ProcessAllResultDataCFHandler.getInProcessStatusData() != null) {
					if (error == 0)
						ProcessAllResultDataCFHandler.getInProcessStatusData().incCompletedNumber();
					else if (error == 1)
						ProcessAllResultDataCFHandler.getInProcessStatusData().incErrorNumber();
					else if (error == 2)
						ProcessAllResultDataCFHandler.getInProcessStatusData().incDuplicatedNumber();
				}
				
				log.info("RESULT DATA PROCESS (Local): completed processing {}", currFile.getName());

			} catch (ResultDataProcessException e) {
				String fname = (currFile == null) ? "???" : currFile.getAbsolutePath();
				log.error("{}", "RESULT DATA PROCESS (ProcessResultDataBean, Local): Error to process [" + fname + "]", e);
				
			    // A message that starts with the fatal-error prefix stops the whole run. Any other
			    // ResultDataProcessException counts one error, and the loop moves on to the next
			    // file.
			    if (!e.getMessage().startsWith("RESULT DATA PROCESS: Fatal Error")) {
			    	// Add to in process status
					ProcessAllResultDataCFHandler.getInProcessStatusData().incErrorNumber();
			    } else {
					log.info("RESULT DATA PROCESS (ProcessResultDataBean, Local): Result data process is stopped", e);
			    	shouldProcess = false;
	
					// With the cache option LOCAL, the run is marked Error and written to the
					// status history here. This is needed because the normal history entry after
					// the loop is skipped once shouldProcess is false.
					if (ServerProperties.getCacheOption().equals("LOCAL")) {
				    	// Add to process status
						ProcessAllResultDataCFHandler.getInProcessStatusData().setStatus("Error");
						ProcessAllResultDataCFHandler.addProcessStatusHistory();
					}
			    }
	
			} catch (Throwable e) {
				String fname = (currFile == null) ? "???" : currFile.getAbsolutePath();
				
				log.error("{}", "RESULT DATA PROCESS (ProcessResultDataBean, Local): Error to process [" + fname + "]", e);			
				log.info("RESULT DATA PROCESS (ProcessResultDataBean, Local): Result data process is stopped", e);
		    	shouldProcess = false;

				if (ServerProperties.getCacheOption().equals("LOCAL")) {
			    	// Add to process status
					ProcessAllResultDataCFHandler.getInProcessStatusData().setStatus("Error");
					ProcessAllResultDataCFHandler.addProcessStatusHistory();
				}
			}
		}

		if (shouldProcess)
			ProcessAllResultDataCFHandler.addProcessStatusHistory();
	}


	/**
	 * Mirrors the local loop, but sends each file as a ProcessResultData request over a CF session
	 * to the remote host, which replies with the same codes as strings. If the session cannot be
	 * created, the method returns before taking anything from the list.
	 */
	private void processRemoteResultData(String remoteHost) {
		CFClientSession session = null;
		
		try {
			// The session address is built from the host, using the http scheme and the /ibt path.
			session = CFClientSessionFactory.createSession("http://" + remoteHost + "/ibt", false);

		} catch (Exception e) {
			log.error("{}", "RESULT DATA PROCESS (ProcessResultDataBean, " + remoteHost + "): Unable to create CF session", e);
			return;
		}

		boolean shouldProcess = true;
		File currFile = null;
		while (shouldProcess && !ProcessAllResultDataCFHandler.isProcessListEmpty()) {
			try {
				currFile = ProcessAllResultDataCFHandler.removeProcessList(0);
				log.info("{}", "RESULT DATA PROCESS (" + remoteHost + "): " + "started processing " + currFile.getName());
				
				ProcessResultData cfRequest = new ProcessResultData(currFile, false, true);
				// The reply is compared against "0", "1" and "2", which carry the same meanings as
				// the local return codes.
				String error = (String) session.sendRequest(cfRequest);


				// Add to in process status
				if (ProcessAllResultDataCFHandler.getInProcessStatusData() != null) {
					if (error.equals("0"))
						ProcessAllResultDataCFHandler.getInProcessStatusData().incCompletedNumber();
					else if (error.equals("1"))
						ProcessAllResultDataCFHandler.getInProcessStatusData().incErrorNumber();
					else if (error.equals("2"))
						ProcessAllResultDataCFHandler.getInProcessStatusData().incDuplicatedNumber();
				}
				
				log.info("{}", "RESULT DATA PROCESS (" + remoteHost + "): " + "completed processing " + currFile.getName());

			} catch (CFAppException e) {
				String fname = (currFile == null) ? "???" : currFile.getAbsolutePath();
				log.error("{}", "RESULT DATA PROCESS (ProcessResultDataBean, " + remoteHost + "): Error to process [" + fname + "]");
				
			    // Only a remote ResultDataProcessException without the fatal prefix is counted as
			    // an error for that file. A fatal one, a CFAppException with any other cause, or
			    // any other Throwable stops the loop.
			    if (e.getCause() instanceof ResultDataProcessException) {
			    	if (!e.getCause().getMessage().startsWith("RESULT DATA PROCESS: Fatal Error")) {
				    	// Add to in process status
						ProcessAllResultDataCFHandler.getInProcessStatusData().incErrorNumber();
				    } else {
						log.info("{}", "RESULT DATA PROCESS (ProcessResultDataBean, " + remoteHost + "): " + "Result data process is stopped", e);
						shouldProcess = false;
			    		
						//Add as unassigned process
						ProcessAllResultDataCFHandler.addProcessList(currFile);
				    }
				} else {
					log.info("{}", "RESULT DATA PROCESS (ProcessResultDataBean, " + remoteHost + "): " + "Result data process is stopped", e);
					shouldProcess = false;
		    		
					//Add as unassigned process
					ProcessAllResultDataCFHandler.addProcessList(currFile);
				}
			} catch (Throwable e) {
				String fname = (currFile == null) ? "???" : currFile.getAbsolutePath();
				
				log.error("RESULT DATA PROCESS (ProcessResultDataBean, {}): Error to process [{}]", remoteHost, fname);			
				log.info("RESULT DATA PROCESS (ProcessResultDataBean, {}): Result data process is stopped", remoteHost, e);
		    	shouldProcess = false;
	    		
				//Add as unassigned process
				ProcessAllResultDataCFHandler.addProcessList(currFile);
			}
		}

		// shouldProcess is still true here only when the list emptied without a stopping failure.
		if (shouldProcess)
			ProcessAllResultDataCFHandler.addProcessStatusHistory();
	}
	
}
