package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetAdminAlerts;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetAdminAlertsResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Clep-CP(Admin/CP Server) request handler for {@link  GetAdminAlerts}
 * 
 */
public class GetAdminAlertsCFHandler extends AbstractAdminCFHandler
{
    private GetAdminAlerts inst;
    private static Logger LOGGER = LoggerFactory.getLogger(GetAdminAlertsCFHandler.class);

	/**
	 * @param inst
	 *            the GetAdminAlerts instruction
	 * 
	 */
	public GetAdminAlertsCFHandler(GetAdminAlerts inst)
	{

		this.inst = inst;

	}

	/**
	 * Process instruction and collect the admin alerts from the Cache proxy.
	 * 
	 * @return the alerts for the program admin together with the common alerts
	 */
	@Override
	public GetAdminAlertsResponse processRequest() throws Exception
	{
        // get data from CP persistance
	    List<AdminAlertQueueEntry> adminAlertList = null;
	    //retrieving alerts for the Program Admin first. Then the CP-Common ones
	    List<AdminAlertQueueEntry> listWithProgramAdminKey =
	            CacheProxyMode5.getInstance().getPersistableObject().getAdminAlertQueueEntry(inst.getProgAdminKey());
	    // The list is copied so appending common alerts never alters the list the persistence
	    // layer returned.
	    if(listWithProgramAdminKey != null ){
	        adminAlertList = new ArrayList<AdminAlertQueueEntry>();
	    	adminAlertList.addAll(listWithProgramAdminKey);
	    }
	    // A null key fetches the alerts shared by all program admins; these always follow the
	    // admin-specific ones.
	    List<AdminAlertQueueEntry> adminAlertListWithNoProgramAdminKey = CacheProxyMode5.getInstance().getPersistableObject().getAdminAlertQueueEntry(null);
	    if(adminAlertListWithNoProgramAdminKey != null){	    
	        // With no admin-specific list a fresh one is created so the common alerts still go
	        // out.
	        if(adminAlertList == null){
	        	LOGGER.info("No AdminAlerts available in CP for program key={} ",inst.getProgAdminKey());
	            adminAlertList = new ArrayList<AdminAlertQueueEntry>();
	            
	        }else{
	        	LOGGER.info("AdminAlerts available in CP for programAdmin key={} Alertcount={}",inst.getProgAdminKey(), adminAlertList.size());
	        }
	       
	        adminAlertList.addAll(adminAlertListWithNoProgramAdminKey);
	    }
		// Null when both lookups return null; an admin list with no common list is returned
		// unchanged.
		return new GetAdminAlertsResponse(adminAlertList);

	}

}
