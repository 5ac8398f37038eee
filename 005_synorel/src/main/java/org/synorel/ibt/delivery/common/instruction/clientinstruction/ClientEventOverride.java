/*
 * Collects client events into a list, either from an array passed to the constructor or one at a
 * time through addClientEvent, and hands them back as an array. Its three log-event methods return
 * 0, 0 and null.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.util.str.StringHelper;

/**
 * This client instruction contains the client events which will be
 * sent with the server index for synchronization on the server side.
 *
 *
 */
public class ClientEventOverride extends ClientInstructionBase {
    private static final long serialVersionUID = 6505223158614584765L;

    /**
     * Set at declaration, so both constructors start with an empty list.
     */
    private ArrayList<ClientEvent> clientEventList = new ArrayList<ClientEvent>();

    public ClientEventOverride(ClientEvent[] clientEvents) {
        super();

        // Copies the array's elements into the list; a null array throws here, and null elements
        // are kept, unlike in addClientEvent, which skips null.
        clientEventList.addAll(Arrays.asList(clientEvents));
    }

    public ClientEventOverride() {
    }

    /** @inheritDoc */
    @Override
    public int getType() {
        return 1041;
    }

    public int getStartedInstructionLogEvent() {
        return 0;
    }

    public int getFinishedInstructionLogEvent() {
        return 0;
    }

    public String getLogComponentID() {
        return null;
    }

    public void addClientEvent(ClientEvent clientEvent) {
        if (clientEvent != null)
            clientEventList.add(clientEvent);
    }

    public ClientEvent [] getClientEvents() {
        // Stays null when no events are held, so callers get null rather than an empty array and
        // must check before iterating.
        ClientEvent[] eventsAry = null;

        if (clientEventList.size() > 0) {
            eventsAry = new ClientEvent[clientEventList.size()];
            clientEventList.toArray(eventsAry);
        }

        return eventsAry;
    }

    @Override
    public String myToString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\t").append(
                StringHelper.listToString("clientEventList", clientEventList)).
                append("\n");

        return sb.toString();
    }
}
