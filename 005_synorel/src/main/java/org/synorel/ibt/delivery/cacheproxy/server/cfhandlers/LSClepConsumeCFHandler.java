/*
 * Handles a consume instruction and returns a ConsumeResponse. It is created by
 * AdminServiceCFHandler by reflection and run through processRequest. Unless the server setting or
 * the request flag says to skip, it sets the site institution code on the request, builds consume
 * XML and sends it to the portal's consume web service. Otherwise it reads a fixed template
 * response. The parsed reply becomes either an error response or an empty success response.
 */
package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepWSHelper;
import org.synorel.ibt.delivery.admin.common.clep.ConsumePortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.ConsumeResponse;
import org.synorel.ibt.delivery.localserver.common.instruction.LSClepConsume;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.clep.ClepPortalWebServiceClientImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Catalyst framework handler that will handle a LSClepConsume instruction and will send back
 * a ConsumeResponse
 */

public class LSClepConsumeCFHandler extends AbstractAdminCFHandler {
	private static final Logger logger = LoggerFactory.getLogger(LSClepConsumeCFHandler.class);
	/**
	 * The dispatcher passes this in through the constructor; processRequest uses only its request.
	 */
	private LSClepConsume instruction;

    public LSClepConsumeCFHandler(LSClepConsume instruction) {
    	this.instruction = instruction;
    }


	@Override
	public ConsumeResponse processRequest() throws Exception {
		ClepRequest clepRequest = instruction.getRequest();

		logger.info("Invoked with:" + "\n" + this.instruction.toString());

		ClepPortalWebServiceClientImpl clepIntf = new ClepPortalWebServiceClientImpl();

		String xmlResponse = null;
		
		// Both skip switches must be false for the portal to be called. The institution code is
		// looked up first because the consume XML is built from the request.
		if (!ServerProperties.isSkipCollegePortalCall() && 
				!clepRequest.getSkipClepPortalCall()) {
			//get the site institution code
			clepRequest.setClepDICode(ServerUtility.getResult1AccessAdmin()
					.getSiteInfoData(clepRequest.getTestCenterCode()).getInstitutionCode());

			String xmlRequest =
				ClepWSHelper.createConsumeRequestXML(clepRequest);

			logger.info("The consume request object:" + "\n" + xmlRequest);

			//invoke the CLEP consume web service
			xmlResponse = clepIntf.consume(clepRequest.getTicketID(),
											xmlRequest);
		} else {
			// The template text is used unchanged, so every skipped call parses the same canned
			// reply.
			xmlResponse = loadConsumeTemplate();
		}
		
		ConsumePortalResponse consumeObj =
			ClepWSHelper.getConsumeObjFromXML(xmlResponse);

		logger.info("XML response received from the CLEP " +
						"consume call:" + "\n" +
						consumeObj.getXml());

	    ConsumeResponse consumeResp = null;

		// A successful consume returns a response built with no arguments, so nothing from the
		// portal reply besides the absence of an error reaches the caller.
		if (consumeObj.isError()) {
			consumeResp = new ConsumeResponse(consumeObj.getCompleteErrorInfo());
		} else {
			consumeResp = new ConsumeResponse();
		}

		return consumeResp;
	}

	/**
	 * Reads ClepConsumeResponseTemplate.xml under the jboss.ibt.conf.dir properties folder.
	 * readLine drops line endings, so "\n" is appended after every line.
	 */
	private String loadConsumeTemplate() throws Exception {
		StringBuffer templateBuffer = new StringBuffer();
		
		BufferedReader reader = new BufferedReader(
				new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator +
				"properties" + File.separator + "ClepConsumeResponseTemplate.xml"));
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			templateBuffer.append(line);
			templateBuffer.append("\n");
		}
		
		reader.close();
		
		return templateBuffer.toString();
	}
}
