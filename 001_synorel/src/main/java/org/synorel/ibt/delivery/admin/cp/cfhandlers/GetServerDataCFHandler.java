/*
 * Returns the global server data held by CacheProxyMode5, wrapped in a GetServerDataResponse. The
 * program count that gets logged is taken from the ProgramDataProvider singleton, not from the
 * object being returned.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetServerData;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetServerDataResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetServerDataCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetServerDataCFHandler.class);

    private GetServerData inst;

    public GetServerDataCFHandler(GetServerData inst) {
        this.inst = inst;
    }

    @Override
    public GetServerDataResponse processRequest() throws Exception {
        LOGGER.info("GetProgramDataCFHandler: retrieving program data");
        // No field of the stored instruction is read; the proxy call takes no arguments.
        GlobalServerDataSingleton gsd = CacheProxyMode5.getInstance().getServerData();
        
        // Building this message needs ProgramDataProvider's data and its program list to be
        // non-null, since size is called on them before the info call runs.
        LOGGER.info("GetProgramDataCFHandler: returning program data.  Total Programs =  "
                + ProgramDataProvider.getInstance().getData().getListAllPrograms().size());

        return new GetServerDataResponse(gsd);
    }

}
