/*
 * Handles a cancel instruction and returns a CancelResponse. AdminServiceCFHandler creates it by
 * reflection, passing the instruction to the one-argument constructor, and then calls
 * processRequest. The response XML comes from one of two places. Normally it comes from the
 * portal's cancel web service, called with XML built from the instruction's request. If either the
 * server-wide skip setting or the request's own skip flag is set, it comes from a template file
 * instead. The XML is parsed into a CancelPortalResponse, and that result becomes either error
 * info or a set of links in the returned CancelResponse.
 */
package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.synorel.ibt.delivery.admin.common.clep.CancelPortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.CancelResponse;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepWSHelper;
import org.synorel.ibt.delivery.localserver.common.instruction.LSClepCancel;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.clep.ClepPortalWebServiceClientImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Catalyst framework handler that will handle a LSClepCancel instruction and will send back
 * a CancelResponse
 */

public class LSClepCancelCFHandler extends AbstractAdminCFHandler {
	private static final Logger logger = LoggerFactory.getLogger(LSClepCancelCFHandler.class);
	/**
	 * The message handed over by the dispatcher; processRequest reads only its request.
	 */
	private LSClepCancel instruction;

    public LSClepCancelCFHandler(LSClepCancel instruction) {
    	this.instruction = instruction;
    }


	@Override
	public CancelResponse processRequest() throws Exception {
		logger.info("Invoked with:" + "\n" + this.instruction.toString());

		ClepRequest clepRequest = instruction.getRequest();

		ClepPortalWebServiceClientImpl clepIntf = new ClepPortalWebServiceClientImpl();

		String xmlResponse = null;
		
		// The portal is called only when both skip switches are false; either one being true
		// switches to the template. The institution code has to be set on the request before the
		// XML is built, because the XML is created from that same request object.
		if (!ServerProperties.isSkipCollegePortalCall() && 
				!clepRequest.getSkipClepPortalCall()) {
			//get the site institution code
			clepRequest.setClepDICode(ServerUtility.getResult1AccessAdmin()
					.getSiteInfoData(clepRequest.getTestCenterCode()).getInstitutionCode());
			
			//create the XML request object
			String xmlRequest =
				ClepWSHelper.createCancelRequestXML(clepRequest);
	
			logger.info("The cancellation request object:" + "\n" + xmlRequest);
	
			//invoke the CLEP cancellation web service
			xmlResponse = clepIntf.cancel(clepRequest.getTicketID(),
											xmlRequest);
		} else {
			// The template is used exactly as read, with no placeholders filled in, so every
			// skipped call gets the same canned answer.
			xmlResponse = loadCancelTemplate();
		}
		
		//get the cancellation contact info object from the response XML
		CancelPortalResponse cancelInfo =
			ClepWSHelper.getCancelObjFromXML(xmlResponse);

		logger.info("XML response received from the CLEP " +
						"cancellation call:" + "\n" +
						cancelInfo.getXml());

	    CancelResponse cancelResponse = null;

		// An error reply carries only the portal's error info; a successful reply carries only the
		// links, and nothing else from the response is passed on.
		if (cancelInfo.isError()) {
			cancelResponse = new CancelResponse(cancelInfo.getCompleteErrorInfo());
		} else {
			//send a response object with the link info
			cancelResponse = new CancelResponse(cancelInfo.getLinks());
		}

		return cancelResponse;
	}
	
	/**
	 * Reads ClepCancelResponseTemplate.xml from the properties folder under the directory named by
	 * the jboss.ibt.conf.dir system property. readLine strips line endings, so each line gets "\n"
	 * added back and the result always ends with a newline.
	 */
	private String loadCancelTemplate() throws Exception {
		StringBuffer templateBuffer = new StringBuffer();
		
		BufferedReader reader = new BufferedReader(
				new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator +
						"properties" + File.separator + "ClepCancelResponseTemplate.xml"));
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			templateBuffer.append(line);
			templateBuffer.append("\n");
		}
		
		reader.close();
		
		return templateBuffer.toString();
	}
}
