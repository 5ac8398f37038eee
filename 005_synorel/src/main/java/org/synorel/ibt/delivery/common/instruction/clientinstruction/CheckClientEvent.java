/*
 * Asks the client to check one client event, named by a ClientEventID. The no-argument constructor
 * leaves that ID null, which myToString prints as "null".
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.ClientEvent;

public class CheckClientEvent extends ClientInstructionBase {

    private static final long serialVersionUID = -5028074717320590443L;

    private ClientEvent.ClientEventID eventToCheck;

    public CheckClientEvent(ClientEvent.ClientEventID eventToCheck) {
        this.eventToCheck = eventToCheck;
    }

    public CheckClientEvent() {
    }

    public ClientEvent.ClientEventID getEventToCheck() {
        return eventToCheck;
    }

    @Override
    public int getType() {
        return 1048;
    }

    @Override
    public String myToString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\t").append("eventToCheck = ").append(
                (eventToCheck == null) ? "null" :
                        eventToCheck.toString().replaceAll("\n", "\n\t").
                                trim()).append("\n");

        return sb.toString();
    }

}
