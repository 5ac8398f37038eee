/*
 * Stores an updated program admin in the cache proxy's persistable object and relays it to that
 * program admin's other admin stations. Each ADMIN_STATION registered under the admin's key,
 * except the sender, gets a fresh UpdateProgramAdminMsg addressed from this cache proxy's station
 * id. A send failure is logged for that station, and the loop continues with the rest.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.message.UpdateProgramAdminMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateProgramAdminMsgCommand extends AsynchMessageCommand 
{

	private static final Logger LOGGER =LoggerFactory.getLogger(UpdateProgramAdminMsgCommand.class);


	private static final long serialVersionUID = -4691948718132914334L;
	/**
	 * Constructor.
	 * @param msg UpdateProgramAdminMsg
	 * @param context CacheProxyMode5
	 */
	public UpdateProgramAdminMsgCommand(
			UpdateProgramAdminMsg msg, CacheProxyMode5 context) 
	{
		super(msg, context);
	}

	@Override
	public void commandSpecificExecute() 
	{
		UpdateProgramAdminMsg msg = (UpdateProgramAdminMsg) getAsynchMessage();
		LOGGER.info("UpdateProgramAdminMsgCommand: "+ msg.getAdmin().toString());
		// The admin is stored before the fan-out, so the local copy changes even if every relay
		// send fails.
		CacheProxyMode5.getInstance().getPersistableObject().addProgramAdmin(msg.getAdmin());

		List<StationStatusData> adminstationList = CacheProxyMode5.getInstance().getStationStatus().getStations(msg.getAdmin().getProgramAdminKey(),StationType.ADMIN_STATION);
		for(StationStatusData data: adminstationList)
		{
			// Skipping the sender keeps the originating station from receiving its own change
			// back.
			if(!msg.getSenderStationId().equals(data.getStationId()))
			{
				LOGGER.info("UpdateProgramAdminMsgCommand: sending UpdateProgramAdminMsg to station " + data.getStationId().getName());
				// A new message is built per station because each one needs its own target id, and
				// the incoming message's addressing is left untouched.
				UpdateProgramAdminMsg updateMsg = new UpdateProgramAdminMsg(msg.getAdmin());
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
