package org.synorel.ibt2.cloud.heartbeat.services.impl;

import org.synorel.ibt2.cloud.heartbeat.services.Ibt2HeartBeatService;

/**
 * The implementation of Ibt2HeartBeatService that the cloud deployment registers as the Spring bean
 * "ibt2HeartBeatServiceImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class Ibt2HeartBeatServiceImpl implements Ibt2HeartBeatService {
}
