package org.synorel.ibt.delivery.admin.common.communication;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AdminServerInstruction;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstruction;
import org.synorel.ibt.plugin.client.Service;

/**
 * Unlike AsynchMessageComm, this call blocks and returns the StationInstruction produced by the
 * instruction it sends.
 */
public interface SynchronousComm extends Service
{
    /**
     * Sends a synchronous instruction and returns the resulting StationInstruction.
     * 
     * @param adminServerInstruction the instruction to send
     */
    public StationInstruction  sendInstruction(AdminServerInstruction adminServerInstruction) throws IASCFException;
          
}
