package org.synorel.ibt.delivery.admin.station.communication;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.communication.SynchronousComm;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AdminServerInstruction;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstruction;
import org.synorel.ibt.delivery.admin.station.StationBase;

/**
 * Sends a station's instructions to an IAS server (a cache proxy) over a CF session and returns
 * the server's answer. The session is opened on first use and opened again after a failure.
 */
public class SynchCommHandler implements SynchronousComm {

    private static final Logger LOGGER = LoggerFactory.getLogger(SynchCommHandler.class);

    /** The sending station; null when the sender sets the station id of its instructions itself. */
    private final StationBase station;

    private final String serverUrl;

    private CFClientSession session;

    public SynchCommHandler(StationBase station, String serverUrl) {
        this.station = station;
        this.serverUrl = serverUrl;
    }

    @Override
    public synchronized StationInstruction sendInstruction(AdminServerInstruction instruction) throws IASCFException {
        if (station != null && instruction.getStationId() == null) {
            instruction.setStationId(station.getStationId());
        }
        instruction.setTimestampIfNotAlreadySet();
        try {
            if (session == null) {
                session = CFClientSessionFactory.createSession(serverUrl, false);
            }
            return (StationInstruction) session.sendRequest((Serializable) instruction);
        } catch (Exception e) {
            LOGGER.error("Failed to send {} to {}", instruction.getClass().getSimpleName(), serverUrl, e);
            shutdown();
            throw new IASCFException("Failed to send instruction to " + serverUrl, e);
        }
    }

    @Override
    public synchronized void shutdown() {
        if (session != null) {
            try {
                session.close();
            } catch (Exception e) {
                LOGGER.debug("Error closing CF session", e);
            }
            session = null;
        }
    }
}
