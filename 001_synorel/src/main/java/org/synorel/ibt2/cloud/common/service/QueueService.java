package org.synorel.ibt2.cloud.common.service;

/**
 * A message queue (SQS) of the cloud deployment.
 */
public interface QueueService {
}
