/*
 * Wraps a CPR document in an external event message and pushes it as JSON to an SQS queue,
 * reporting the outcome as a boolean. postCPR reads the queue root URL and queue name from the
 * server properties. It fills the DTO with the document, a type, a fresh id, a title and the
 * instance name, serialises it with Jackson, and passes it to the queue service obtained from
 * SpringServiceLookup. Failures are logged and end in false rather than being thrown.
 */
package org.synorel.ibt.external.clients.cpr;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.UUID;

import org.synorel.ibt.external.clients.dto.ExternalEventRequestDTO;
import org.synorel.ibt2.cloud.common.service.SqsFifoExtendedQueueService;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;
import org.synorel.ibt2.services.common.configuration.NDCServerPropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class posts a CPR as an external event message to the SQS queue
 */
public class CPRPostSQSServices implements Serializable {

	private static final long serialVersionUID = -4454579160948292596L;

	/* logger */
	private static final Logger LOG = LoggerFactory.getLogger(CPRPostSQSServices.class);

	/**
	 * Message type written into every DTO this class sends.
	 */
	private static final String CPR_MSG_TYPE = "CPR";

	/**
	 * @param doc {@link Document}
	 * @return {@link boolean}
	 */
	public synchronized static boolean postCPR(Document doc) {
		// The method is static and synchronized, so posts from all threads in the JVM run one at a
		// time; a null document returns false without touching SQS.
		boolean bRet = false;
		int totalCandidates = 0;
		String cprQueueName = null;
		try {
			if (doc != null) {
				String sqsRootUrl = (String) NDCServerPropertiesConfiguration.getProperties().get("sqs_root_url");
				LOG.info("CPRPostSQSServices : postCPR  : SQS root url:" + sqsRootUrl);
				cprQueueName = (String) NDCServerPropertiesConfiguration.getProperties().get(EnvironmentPropertiesLoader.EXTERNAL_EVENT_SQS);

				SqsFifoExtendedQueueService queueService = SpringServiceLookup.getSqsFifoExtendedQueueServiceImpl();

				ExternalEventRequestDTO dto = new ExternalEventRequestDTO();
				ObjectMapper mapper = new ObjectMapper();

				dto.setReqCprBody(doc);
				dto.setMsgType(CPR_MSG_TYPE);
				dto.setUniqueId(UUID.randomUUID().toString());
				// The title is center/code/problem, so center C1, code 7 and problem P give
				// C1/7/P.
				dto.setMsgTitle(doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter() + "/" + doc.getCprs().getCpr().getAttributes().getCpr_codes().getCode() + "/" + doc.getCprs().getCpr().getAttributes().getProblem());
				// Falls back to unknown when the instance.name system property is not set.
				dto.setInstance(System.getProperty("instance.name", "unknown"));

				String requestJson = mapper.writeValueAsString(dto);

				LOG.info("CPRPostSQSServices : postCPR  : Message  : requestJson : {}", requestJson);
				// The queue URL is the root URL and the queue name joined with no separator; bRet
				// becomes true only after push returns without an exception.
				queueService.push(sqsRootUrl + cprQueueName, requestJson, doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter());
				bRet = true;
			} else {
				LOG.info("Document is Null");
				bRet = false;
			}
		} catch (AmazonServiceException ase) {
			// Service errors are logged with their status, AWS error code, type and request id,
			// and the method then returns false.
			LOG.error("Failed to send the message to queue={} ", cprQueueName);
			LOG.info("Error Message:     {}", ase.getMessage());
			LOG.info("HTTP Status Code:  {}", ase.getStatusCode());
			LOG.info("AWS Error Code:    {}", ase.getErrorCode());
			LOG.info("Error Type:        {}", ase.getErrorType());
			LOG.info("Request ID:        {}", ase.getRequestId());
		} catch (AmazonClientException ace) {
			LOG.error("Failed to send the message to queue={}", cprQueueName);
			LOG.info("Error Message:     {}", ace.getMessage());
		} catch (Exception ex) {
			LOG.error("CPR Post failure for site [{}]. Problem [{}]. Number of candidates [{}].\n{}:\n{}",
					new Object[]{doc.getCprs().getCpr().getAttributes().getCpr_codes().getCenter(), doc.getCprs().getCpr().getAttributes().getProblem(), totalCandidates, ex.getMessage(),
							ex});
		}
		return bRet;
	}
}
