package org.synorel.ibt2.cloud.common.service;

/**
 * A FIFO queue (SQS) whose large messages are kept in S3.
 */
public interface SqsFifoExtendedQueueService extends FIFOQueueService {
}
