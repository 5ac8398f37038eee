package org.synorel.ibt2.cloud.heartbeat.services;

/**
 * The heartbeat service of the cloud deployment.
 */
public interface Ibt2HeartBeatService {
}
