package org.synorel.ibt2.cloud.services.hb.queue.services;

/**
 * The heartbeat messages of the test centers, queued in the cloud. A Spring bean of the cloud
 * deployment.
 */
public interface HeartBeatMessagesManager {
}
