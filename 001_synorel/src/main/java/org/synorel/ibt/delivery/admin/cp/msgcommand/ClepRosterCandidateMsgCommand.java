/*
 * Parses a CLEP roster candidate's XML to get its appointment number. It then writes the unchanged
 * XML, encrypted, into a ClepRoster directory that sits beside the test launch data root. The
 * appointment number is used for both the key and the file name. Any failure is logged as a
 * warning and the message is dropped.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.io.File;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateSaxParser;
import org.synorel.ibt.delivery.admin.common.message.ClepRosterCandidateMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command writes the CLEP roster candidate's XML, encrypted with a key
 * derived from the appointment number, to the ClepRoster directory.
 */
public class ClepRosterCandidateMsgCommand extends AsynchMessageCommand {
	
    private static final long serialVersionUID = 115209132012L;
    private static Logger Log = LoggerFactory.getLogger(ClepRosterCandidateMsgCommand.class);

	public ClepRosterCandidateMsgCommand(ClepRosterCandidateMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}
	
	@Override
	protected void commandSpecificExecute() {
		try {
			ClepRosterCandidateMsg msg = (ClepRosterCandidateMsg) getAsynchMessage();
		    STNCandidateSaxParser parser = new STNCandidateSaxParser();
		    // Parsing is needed only to read the appointment number. The file receives
		    // msg.getXml() as received, not a re-serialized candidate.
		    STNCandidate candidate = parser.parse(msg.getXml());
		    String apptId = candidate.getApptNum();
		    SecretKey secretKey = ServerUtility.generateSecretKey(apptId);
		    // The "/../" step puts ClepRoster in the parent of the test launch data root, as a
		    // sibling of it.
		    File clepDir = new File(ServerProperties.getTestLaunchDataRootDirectory() + "/../ClepRoster");
		    if (clepDir.exists() == false) {
		    	// mkdir creates only the last directory and its result is ignored. If the parent
		    	// is missing, the directory is not created, and the write below then fails into
		    	// the catch.
		    	clepDir.mkdir();
		    }
		    // One file per appointment. For example, appointment A123 is written to
		    // ClepRoster/A123.dat.
		    File rosterFile =
		        new File(clepDir,
		        		apptId + ".dat");
		    ServerUtility.writeXMLFile(rosterFile, msg.getXml(), secretKey, false);
		}
		catch (Exception e) {
			// Only the exception's toString is logged, without a stack trace.
			Log.warn(e.toString());
		}
	}

}
