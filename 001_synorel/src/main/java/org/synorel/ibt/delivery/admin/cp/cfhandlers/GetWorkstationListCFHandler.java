/*
 * Builds the workstation list for the program administration key in the request, then marks up
 * each entry before answering. The station status kept by the cache proxy supplies the entries.
 * For each entry, the persistable object is checked for a lock record on that station and for the
 * roster that holds the candidate seated there. Entries are updated in place, and the list from
 * getStations is what goes into the response.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetWorkstationList;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetWorkstationListResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstruction;
import org.synorel.ibt.delivery.admin.cp.StationStatus;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetWorkstationListCFHandler extends AbstractAdminCFHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetWorkstationListCFHandler.class);
    
    private GetWorkstationList inst = null;

    public GetWorkstationListCFHandler(GetWorkstationList inst) {
        this.inst = inst;
    }

    @Override
    public StationInstruction processRequest() throws Exception {
        StationStatus stationStatus = CacheProxyMode5.getInstance().getStationStatus();
        
        List<StationStatusData> dataList = stationStatus.getStations(inst.getProgAdminKey(), StationType.WORK_STATION);
        LOGGER.info("GetWorkstationListCFHandler: returning list of size " + dataList.size());
    
        // The lock flag is written in both branches, so any value left on an entry from before is
        // replaced by the current lock state.
        for (int i = 0; i < dataList.size(); i++) {
            StationStatusData status = dataList.get(i);
            if (CacheProxyMode5.getInstance().getPersistableObject()
                    .findLockedStation(status.getStationId()) != null)
                status.setLocked(true);
            else
                status.setLocked(false);

            String candID = status.getCandidateId();
            if (candID != null) {
                // The roster is looked up by the entry's own program administration key, not the
                // request's. If the roster is missing or the candidate is not in it, the entry
                // keeps no complete candidate data.
                STNRoster roster = CacheProxyMode5.getInstance().getPersistableObject()
                        .getSTNRoster(status.getProgramAdminKey());
                if (roster != null) {
                   STNCandidate completedData = roster.findCandidate(candID, status.getRegSysId()); 
                   if (completedData != null)
                       status.setCompleteCandidateData(completedData);
                }
            }
        }

        return new GetWorkstationListResponse(dataList);
    }
}
