/*
 * Delivers a CPR document to the CRDS web service through the CPRLoad locator and stub, and checks
 * documents against an XSD. postCPR returns true only for a Success or TestRecord reply. Any other
 * reply raises an alert; an exception hands the document to the IBT message queue when messaging
 * is enabled. validateDocument feeds the document through a JAXB source into a schema validator.
 * Its ValidationErrorHandler counts problems, and the method throws after logging the formatted
 * XML if any were found.
 */
package org.synorel.ibt.external.clients.cpr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.synorel.ibt.delivery.admin.common.cpr.CPRData;
import org.synorel.ibt.delivery.server.messages.IbtMessagingService;
import org.synorel.ibt.delivery.server.messages.IbtMessagingUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This class provides the mechanisms to post a CPR to the CRDS web service and handle any necessary failure paths
 */
public class CPRWebService implements Serializable {

	/* logger */
	private static final Logger LOG = LoggerFactory.getLogger(CPRWebService.class);

	private static final String POST_SUCCESS = "Success";

	private static final String POST_ERR_DUPLICATE = "Duplicate";
	private static final String POST_ERR_CLIENT = "ClientError";
	private static final String POST_ERR_SERVER = "ServerError";
	private static final String POST_ERR_TESTRECORD = "TestRecord";

	/**
	 * @param doc {@link Document}
	 * @return {@link boolean}
	 */
	public synchronized static boolean postCPR(Document doc) {
		// The method is static and synchronized, so all CPR posts in the JVM run one at a time.
		boolean bRet = false;
		int totalCandidates = 0;
		try {

			// Build our web service to post the CPR
			CPRLoadLocator loc = new CPRLoadLocator();
			String urlToUse = ServerProperties.getCRDSCPRWebServiceUrl();
			LOG.info("url to use for CPRWebService is " + urlToUse);
			// The locator gets the endpoint address, and the same property value is also passed as
			// the service URL.
			loc.setBasicHttpBinding_ICPRLoadEndpointAddress(urlToUse);
			ICPRLoad svc = loc.getBasicHttpBinding_ICPRLoad(new URL(urlToUse));
			BasicHttpBinding_ICPRLoadStub stub = (BasicHttpBinding_ICPRLoadStub) loc.getPort(svc.getClass());

			// Log
			try {
				// A missing candidates section only logs a warning and leaves totalCandidates at 0
				// for the log lines.
				totalCandidates = doc.getCprs().getCpr().getCandidates().getCandidate().length;
			} catch (Exception e) {
				LOG.warn("Candiate Info not available for the CPR with code='{}'", doc.getCprs().getCpr().getAttributes().getCpr_codes().getCode());
			}
			LOG.info("Attempting to post CPR to [{}] for center [{}] with problem [{}] for [{}] candidates reported on [{}/{}/{}]",
					new Object[]{urlToUse, doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter(), doc.getCprs().getCpr().getAttributes().getProblem(), totalCandidates,
							doc.getCprs().getCpr().getAttributes().getCpr_date().getMonth(), doc.getCprs().getCpr().getAttributes().getCpr_date().getDay(),
							doc.getCprs().getCpr().getAttributes().getCpr_date().getYear()});

			// Invoke the post on the web service...Success equates to zero
			String sRet = stub.loadCPRData(doc);
			LOG.info("Return code from CPR data post:[{}]", sRet);
			// The comparison ignores case, so SUCCESS or testrecord also count as posted;
			// Duplicate, ClientError, ServerError and any other reply take the alert path and
			// return false.
			if (0 == sRet.compareToIgnoreCase(POST_SUCCESS) || 0 == sRet.compareToIgnoreCase(POST_ERR_TESTRECORD)) {
				// CPR posted
				bRet = true;
			} else {
				// CPR Failed, process
				LOG.warn("CPR web service call failed for this cpr:{}\n", CPRData.getXMLForLogging(doc));

				// Craft a warning message
				StringBuilder message = new StringBuilder("CPR Host Response: ").append(sRet).append("\n");
				// The alert text holds the host reply and the full CPR XML, and is sent through
				// IbtWSHelpers with the title CPR Post Failure.
				message.append("XML Content: ").append(CPRData.getXMLForLogging(doc)).append("\n");

				// Alert
				IbtWSHelpers.sendMQAlertMessage("CPR Post Failure", message.toString());
			}
		} catch (Exception ex) {
			// Any exception from building the stub or from the call ends here with bRet still
			// false; the document then goes to the message queue only if IBT messaging is enabled.
			LOG.error("CPR Post failure for site [{}]. Problem [{}]. Number of candidates [{}].\n{}:\n{}",
					new Object[]{doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter(), doc.getCprs().getCpr().getAttributes().getProblem(), totalCandidates, ex.getMessage(),
							ex});
			LOG.warn("Failed posting to CPR Web service. Center: [{}]. Problem[{}]. This message will be attempted again later.",
					new Object[]{doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter(), doc.getCprs().getCpr().getAttributes().getProblem()});

			if (IbtMessagingService.getInstance().isIbtMessagingEnabled()) {
				try {
					if (doc != null) {
						new IbtMessagingUtil().sendCPRMessage(doc);
						LOG.warn("Posted CPR [{},{}] to message queue.", new Object[]{doc.getCprs().getCpr().getAttributes().getProblem(),
								doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter()});
					} else {
						LOG.error("CPR Document is NULL, can not send it to Queue ...");
					}
				} catch (Throwable t) {
					// Any Throwable from queueing is logged and swallowed, so postCPR still
					// returns false rather than throwing.
					LOG.error("Failed sending CPR [{},{}] to CPR message queue. Error:\n{}", new Object[]{doc.getCprs().getCpr().getAttributes().getProblem(),
							doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter(), t});
				}
			}
		}
		return bRet;
	}

	/**
	 * This method will validate a generated CPR against the expected XSD schema.
	 * @param doc {@link Document}
	 * @throws Exception
	 */
	public static void validateDocument(Document doc) throws Exception {

		// Build a JAXB context for validation
		JAXBContext jc = JAXBContext.newInstance(Document.class);
		// The marshaller is used only to print the document when validation finds problems.
		Marshaller marsh = jc.createMarshaller();

		// Build a validator based on the provided XSD, need the filename...
		String xsdFile = ServerProperties.getXSDDirectory() + File.separator + ServerProperties.getXSDFilename();
		// The schema path is the XSD directory and the XSD file name from server properties,
		// joined with the platform separator.
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(xsdFile));
		ValidationErrorHandler newHandler = new ValidationErrorHandler();
		Validator validator = schema.newValidator();
		validator.setErrorHandler(newHandler);
		// JAXBSource hands the document to the validator as XML events, so no text copy is
		// produced unless validation fails.
		Source src = new JAXBSource(jc, doc);
		validator.validate(src);

		// Validation errors
		if (newHandler.getErrorCount() > 0) {
			// Build an XML Marshaller
			marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marsh.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The document is marshalled under a root element named document, with formatted UTF-8
			// output, only for the log message.
			marsh.marshal(new JAXBElement(new QName("document"), doc.getClass(), doc), bos);

			// Log
			LOG.info("An error exists within this CPR XML:\n{}", bos.toString());

			// Throw
			throw new Exception("CPR XML validation error. See iBT log for details.");
		}
	}

	/**
	 * Simple class to provide an XML error handler
	 */
	static class ValidationErrorHandler implements ErrorHandler {

		private int warningCount;
		private int errorCount;
		private int fatalCount;

		public ValidationErrorHandler() {
			this.warningCount = 0;
			this.errorCount = 0;
			this.fatalCount = 0;
		}

		/**
		 * Warnings and fatal errors count as well as errors, so a single warning is enough to make
		 * validateDocument throw.
		 */
		public int getErrorCount() {
			return (this.warningCount + this.errorCount + this.fatalCount);
		}

		public void warning(SAXParseException ex) {
			this.warningCount++;
			LOG.info("CPR XML Validation Warning: {}", ex.getMessage());
		}

		/**
		 * Returning instead of throwing lets validation continue, so each further error is also
		 * counted and logged.
		 */
		public void error(SAXParseException ex) {
			this.errorCount++;
			LOG.info("CPR XML Validation Error: {}", ex.getMessage());

		}

		public void fatalError(SAXParseException ex) {
			this.fatalCount++;
			LOG.info("CPR XML Validation Fatal Error: {}", ex.getMessage());
		}
	}
}
