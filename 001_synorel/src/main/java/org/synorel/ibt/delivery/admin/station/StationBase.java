package org.synorel.ibt.delivery.admin.station;

import java.net.UnknownHostException;

import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationType;

/**
 * The station this process runs as in the test center administration system (admin station,
 * workstation or local server). The first station created is the instance; a process that
 * created none is the local server (the cache proxy), identified by its host.
 */
public class StationBase {

    private static StationBase instance;

    private final StationId stationId;

    protected StationBase(StationId stationId) {
        this.stationId = stationId;
        synchronized (StationBase.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized StationBase getInstance() throws UnknownHostException {
        if (instance == null) {
            new StationBase(StationId.generateUniqueStationId(StationType.LOCAL_SERVER));
        }
        return instance;
    }

    public StationId getStationId() {
        return stationId;
    }
}
