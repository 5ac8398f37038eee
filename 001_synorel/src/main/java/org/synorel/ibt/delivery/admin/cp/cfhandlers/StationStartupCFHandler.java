/*
 * Accepts a station's startup request after two checks and then returns the cache proxy's startup
 * response. The jar versions the station reports are compared first, and a mismatch ends the
 * request with a response whose mismatch flag is set. Next, the station clock must lie within the
 * configured allowed difference of the server clock; otherwise an exception carrying both times is
 * thrown. Only a station passing both checks gets the response from stationStartUp, which may be
 * null.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.sql.Timestamp;
import java.util.HashMap;

import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.StationStartup;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationStartupResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.synorel.ibt.delivery.common.serverdata.JarVersionDataProvider;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationStartupCFHandler extends AbstractAdminCFHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(StationStartupCFHandler.class);
    
    private StationStartup inst = null;
    
    public StationStartupCFHandler(StationStartup inst) {
        this.inst = inst;
    }

    @Override
    public StationStartupResponse processRequest() throws Exception {
        LOGGER.info("StationStartup request received from AdminStation : " + inst.getStationId());
        
        // Identify if the jar versions of the station differ from those of the server.
        // On a mismatch a response with the mismatch flag set is returned instead of an error.
        if (!compareJarVersions(inst.getJarVersionMap())) {
            return new StationStartupResponse(true);
        }
        
        long currTime = System.currentTimeMillis();
        // The difference is taken as an absolute value, so a station clock running ahead or behind
        // is rejected alike. Both sides are millisecond times, as Timestamp's constructor also
        // uses.
        if (Math.abs(currTime - inst.getTimestamp()) > ServerProperties.getWorkstationTimeDifferenceAllowed()) {
            StringBuffer buffer = new StringBuffer("Client station's date/time is set incorrectly");
            buffer.append("\nServer time = ");
            buffer.append(new Timestamp(currTime));
            buffer.append("\nClient station time = ");
            buffer.append(new Timestamp(inst.getTimestamp()));
            buffer.append("\nAllowed time difference = ");
            // This is integer division to whole minutes. An allowance of 90000 ms prints as 1
            // minutes, since 90000 / 1000 = 90 and 90 / 60 = 1.
            buffer.append(ServerProperties.getWorkstationTimeDifferenceAllowed() / 1000L / 60L + " minutes");
            
            LOGGER.info(buffer.toString());
            throw new Exception(buffer.toString());
        }
        
        StationStartupResponse response = CacheProxyMode5.getInstance().stationStartUp();
        LOGGER.info("StationStartup response : " + (response == null ? "null" : response.toString()));
        
        return response;
    }
    
    /**
     * Returns true when the versions are acceptable and false on a mismatch. Comparison turned
     * off, or an empty map, counts as a match; a null map counts as a mismatch. Any station type
     * other than ADMIN_STATION is compared against the workstation versions. A non-null message
     * from compareJarVersions means a mismatch.
     */
    private boolean compareJarVersions(HashMap<String, String> versionMap) {
        if (!CacheProxyConfiguration.isJarVersionComparison()) {
            LOGGER.info("Jar version comparison is disabled, skipping the jar version comparison");
            return true;
        }
        
        if (versionMap == null) {
            LOGGER.info("Jar version map is null, returning vresion mismatch exception");
            return false;
        }
        
        if (versionMap.isEmpty()) {
            LOGGER.info("Got empty jar version map from Station, skipping the jar version comparison");
            return true;
        }
        
        StationType stationType = inst.getStationId().getType();
        String clientType = stationType.equals(StationType.ADMIN_STATION) ? JarVersionData.ADMIN_STATION : JarVersionData.WORK_STATION;
        String errorMessage = JarVersionDataProvider.getInstance().getData().compareJarVersions(clientType, versionMap);
        if (errorMessage != null) {
            LOGGER.error(errorMessage);
            return false;
        }
        
        return true;
    }
}
