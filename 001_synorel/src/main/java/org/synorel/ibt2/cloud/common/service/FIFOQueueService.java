package org.synorel.ibt2.cloud.common.service;

/**
 * A FIFO message queue (SQS): messages of one group are delivered in order.
 */
public interface FIFOQueueService extends QueueService {

	/**
	 * @param queueUrl the queue
	 * @param message the message body
	 * @param messageGroupId the group the message is ordered in
	 */
	void push(String queueUrl, String message, String messageGroupId);
}
