/*
 * Keeps the latest status report of each connected station in a map keyed by station id, and
 * answers queries that filter those reports by station type, status or program admin key. A report
 * for a known station replaces its entry, a STOPPED report for a known station removes it, and a
 * STOPPED report for an unknown station is stored like any other status. Each query first purges
 * entries whose timestamp has aged past the configured purge time. Every removal, whether by
 * STOPPED report, explicit removal or purge, also calls WBAAuthTokenManager.removeStation, which
 * drops the station's token and ends its session.
 */
package org.synorel.ibt.delivery.admin.cp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationStatusType;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StationStatus - Maintains the real-time collection of Station Status
 * information.
 */
public class StationStatus implements Serializable {

    private static Logger LOGGER = LoggerFactory.getLogger(StationStatus.class);

    private static final long serialVersionUID = 1898880955122278002L;

    /**
     * Keyed by StationId, so the key's equals and hashCode decide which reports belong to the same
     * station. The query methods put the stored objects themselves into the lists they return, and
     * updateWorkstationInfo changes those objects in place.
     */
    private Map<StationId, StationStatusData> statusList;

    private CacheProxyMode5 parent;

    public StationStatus(CacheProxyMode5 p) {
        super();
        statusList = Collections.synchronizedMap(new HashMap<StationId, StationStatusData>());
        parent = p;
    }

    public CacheProxyMode5 getParent() {
        return parent;
    }

    /**
     * Adds the given {@code newEntry} into the internal {@link Map} of this
     * {@link StationStatus} for the same {@link StationId}. If there is a
     * previous entry with the same {@link StationId} then it is overwritten by
     * {@code newEntry}, unless the new status is STOPPED, in which case the
     * station is removed.
     * 
     * @param newEntry {@link StationStatusData} to add
     */
    public synchronized void addStationStatus(StationStatusData newEntry) {
        // The previous entry decides the branch: a known station is removed on STOPPED or else
        // updated, and an unknown station is added whatever its status.
        StationStatusData previousEntry = statusList.get(newEntry.getStationId());

        LOGGER.info("Received status " + newEntry.getStatus().getName() + " for station: "
                + newEntry.getStationId().getName());

        if (previousEntry != null) {
            if (StationStatusType.STOPPED.equals(newEntry.getStatus())) {

                LOGGER.info("Station: " + newEntry.getStationId().getName()
                        + " reports status of STOPPED. Removing station from the list");
                // The previous entry's id equals the new entry's id, because the lookup matched on
                // it. The return below skips the put, so the stopped station is not stored again.
                statusList.remove(previousEntry.getStationId());
                // removing station from WBAAuthTokenManager
                WBAAuthTokenManager.getInstance().removeStation(previousEntry.getStationId());
                return;
            } else {
                LOGGER.info("Updating status to " + newEntry.getStatus().getName() + "for existing station: "
                        + newEntry.getStationId().getName());
            }
        } else {
            LOGGER.info("Adding new station with status " + newEntry.getStatus().getName() + " to status list: "
                    + newEntry.getStationId().getName());
        }
        // The whole entry is replaced, so values set on the previous object, such as the candidate
        // id, are not carried over to the new one.
        statusList.put(newEntry.getStationId(), newEntry);
    }

    /**
     * The token is dropped and the session ended even when the id is not in the map. In that case
     * the method returns null.
     */
    public synchronized StationStatusData removeStationStatus(String id) {
        StationId sid = new StationId(id);
        // remove station also from WBAAuthTokenManager.
        WBAAuthTokenManager.getInstance().removeStation(sid);
        return statusList.remove(sid);
    }

    /**
     * Returns a new list of every entry left after the purge, in HashMap iteration order, which is
     * unspecified.
     */
    public synchronized List<StationStatusData> getAllStations() {
        purgeDisconnectedStation();
        List<StationStatusData> list = new ArrayList<StationStatusData>();
        for (StationId stationId : statusList.keySet()) {
            list.add(statusList.get(stationId));
        }
        return list;
    }

    public synchronized List<StationStatusData> getAllWorkstation() {
        purgeDisconnectedStation();
        List<StationStatusData> list = new ArrayList<StationStatusData>();
        for (StationId stationId : statusList.keySet()) {
            if (stationId.getType().equals(StationType.WORK_STATION)) {
                list.add(statusList.get(stationId));
            }
        }
        return list;
    }

    public synchronized List<StationStatusData> getAllAdminstation() {
        purgeDisconnectedStation();
        List<StationStatusData> list = new ArrayList<StationStatusData>();
        for (StationId stationId : statusList.keySet()) {
            if (stationId.getType().equals(StationType.ADMIN_STATION)) {
                list.add(statusList.get(stationId));
            }
        }
        return list;
    }

    /**
     * Only work stations whose current status equals st are returned. Other station types are
     * skipped even when their status matches.
     */
    public synchronized List<StationStatusData> getWorkstation(StationStatusType st) {
        purgeDisconnectedStation();
        List<StationStatusData> list = new ArrayList<StationStatusData>();
        for (StationId stationId : statusList.keySet()) {
            if (stationId.getType().equals(StationType.WORK_STATION)) {
                StationStatusType s = statusList.get(stationId).getStatus();
                if (s.equals(st)) {
                    list.add(statusList.get(stationId));
                }
            }
        }
        return list;
    }

    /**
     * st must not be null, because its name is logged before the loop. Entries without a program
     * admin key never match.
     */
    public synchronized List<StationStatusData> getStations(ProgramAdminKey progAdmKey, StationType st) {
        purgeDisconnectedStation();
        List<StationStatusData> list = new ArrayList<StationStatusData>();

        LOGGER.info("For ProgramAdmin:[" + progAdmKey + "]" + " and Type:[" + st.getName() + "]");

        for (StationId stationId : statusList.keySet()) {

            LOGGER.info("Checking station " + stationId.getName() + " with type " + stationId.getType().getName());

            ProgramAdminKey key = statusList.get(stationId).getProgramAdminKey();

            if (stationId.getType().equals(st) && key != null && key.equals(progAdmKey)) {
                LOGGER.info("Found match, adding to station list");
                list.add(statusList.get(stationId));
            }
        }

        LOGGER.info("Returning list of size " + list.size());

        return list;
    }

    /**
     * Changes the stored entry in place, so later queries return the new candidate and
     * registration ids. An unknown station is only logged.
     */
    public synchronized void updateWorkstationInfo(StationId stationId, String candidateId, String regSysId) {
        StationStatusData data = statusList.get(stationId);
        if (data == null) {
            LOGGER.info("StationStatus: unable to find " + stationId);
            return;
        }

        data.setCandidateId(candidateId);
        data.setRegSysId(regSysId);
    }

    /**
     * Expired ids are collected first and removed in a second loop, because removing from the map
     * while iterating its key set would throw ConcurrentModificationException. The comparison is
     * strict: with a purge time of 60000, an entry stamped 60001 ms ago is purged and one stamped
     * exactly 60000 ms ago is kept.
     */
    public synchronized void purgeDisconnectedStation() {
        List<StationId> purgeList = new ArrayList<StationId>();
        long currTime = System.currentTimeMillis();

        // Get list
        for (StationId stationId : statusList.keySet()) {
            if ((currTime - statusList.get(stationId).getStatusTimestamp()) > AdminUtilities.getIASStatusPurgeTime()) {
                LOGGER.info("Adding expired station: " + stationId.getName() + " to purge list.");
                purgeList.add(stationId);
            }
        }

        // Purge Disconnected ones
        for (StationId stationId : purgeList) {
            LOGGER.info("Purging expired station : " + stationId.getName() + " from station list.");
            statusList.remove(stationId);
            // remove station also from WBAAuthTokenManager.
            WBAAuthTokenManager.getInstance().removeStation(stationId);
        }
    }

}
