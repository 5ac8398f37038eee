/*
 * Adds a status to a cached program admin and relays the same status to that admin's other admin
 * stations. The message is first logged as JSON and through myToString. The admin is fetched by
 * key from the persistable object, given the status with addStatus, and stored again with
 * addProgramAdmin. Each ADMIN_STATION for the key other than the sender gets a new
 * UpdateProgramAdminStatusMsg from this cache proxy's station id, and failed sends are logged per
 * station.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.message.UpdateProgramAdminStatusMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute a UpdateProgramAdminStatusMsg.
 *
 */
public class UpdateProgramAdminStatusMsgCommand extends AsynchMessageCommand
{
	private static final long serialVersionUID = 4062820958672652084L;

	private static final Logger LOGGER =
		                          LoggerFactory.getLogger(UpdateProgramAdminStatusMsgCommand.class);

    /**
     * Constructor.
     * @param msg
     *            the UpdateProgramAdminStatusMsg
     * @param context
     *            the cache proxy
     */
    public UpdateProgramAdminStatusMsgCommand(final UpdateProgramAdminStatusMsg msg,
            final CacheProxyMode5 context)
    {
        super(msg, context);
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
	public void commandSpecificExecute()
    {
        UpdateProgramAdminStatusMsg msg = (UpdateProgramAdminStatusMsg) getAsynchMessage();
        String json = convertToJSON(msg);
        LOGGER.info("UpdateProgramAdminStatusMsg JSON : {}", json);

        LOGGER.info("UpdateProgramAdminStatusMsgCommand: " + msg.myToString());
        
        // A null admin key is only logged; execution still goes on to the admin lookup and the
        // station query with that null key.
        if(msg.getAdminKey() == null)
        {
        	LOGGER.info("UpdateProgramAdminStatusMsgCommand: Unable to process this command Admin" + msg.myToString());
        }

        ProgramAdmin pa = CacheProxyMode5.getInstance().getPersistableObject().getProgramAdmin(msg.getAdminKey());
        
        // If no admin is cached for the key, none is created and nothing is stored, but the relay
        // below still runs.
        if (pa != null)
        {
        	pa.addStatus(msg.getStatus());
    		CacheProxyMode5.getInstance().getPersistableObject().addProgramAdmin(pa);	
        }

        List<StationStatusData> adminstationList = CacheProxyMode5.getInstance().getStationStatus().getStations(msg.getAdminKey(),StationType.ADMIN_STATION);
		for(StationStatusData data: adminstationList)
		{
			if(!msg.getSenderStationId().equals(data.getStationId()))
			{
				LOGGER.info("UpdateProgramAdminMsgCommand: sending UpdateProgramAdminMsg to station " + data.getStationId().getName());
				// Only the key and status are copied into each relay, so every station gets its
				// own target id and the sender's message is not changed.
				UpdateProgramAdminStatusMsg updateMsg = new UpdateProgramAdminStatusMsg(msg.getAdminKey(),msg.getStatus());
				updateMsg.setTargetStationId(data.getStationId());
				updateMsg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
				try
				{
					CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(updateMsg);
				}
				catch(IASCFException e)
				{
					LOGGER.error("UpdateProgramAdminMsgCommand: unable to post UpdateProgramAdminMsg to "
							                   + data.getStationId(),e);
				}
			}
		}
     }


}
