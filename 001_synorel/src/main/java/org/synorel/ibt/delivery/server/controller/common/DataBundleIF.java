package org.synorel.ibt.delivery.server.controller.common;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * This interface defines the functionalities of
 * DataBundleIF implementation objects.
 */
public interface DataBundleIF {

    /**
     * Return the ServerInstruction sent from client to server.
     * @return ServerInstruction object, client-server information transmitter.
     */
    public ServerInstruction getProcessInstruction();

    /**
     * Set the ServerInstruction sent from client to server.
     * @param inst The ServerInstruction object.
     */
    public void setProcessInstruction(ServerInstruction inst);

    /**
     * Add a ClientInstruction object into the instruction list.
     * @param inst The ClientInstruction object,
     *                     sent from server to client.
     */
    public void addInstruction(ClientInstruction inst);

    /**
     * Add an array of ClientInstruction objects into the instruction list.
     * @param inst An array of ClientInstruction objects.
     */
    public void addInstruction(ClientInstruction[] inst);

    /**
     * Return the list of ClientInstruction objects.
     * @return An array of ClientInstruction objects.
     */
    public ClientInstruction[] getInstruction();
}
